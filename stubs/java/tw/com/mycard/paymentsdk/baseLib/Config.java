// Stand-in for the MyCard payment SDK's constants (tw.com.mycard.paymentsdk.baseLib.Config), which
// can't be had here.
package tw.com.mycard.paymentsdk.baseLib;

public class Config {
	/** Key of the result extra (a JSON text) that the pay screen returns. */
	public static final String PaySDK_Result = "PaySDK_Result";
}
