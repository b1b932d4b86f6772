// Stand-in for the MyCard payment SDK (tw.com.mycard.paymentsdk.MyCardSDK), which can't be had
// here: starts the stand-in pay screen PSDKActivity for request code 9999. That screen answers
// "not paid" unless a test's own call MyCardSDK.setPaid(authCode) named the auth code.
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class MyCardSDK {

	private static final String TAG = "MyCardSDK";
	static final int REQUEST_CODE = 9999;
	static final String EXTRA_AUTH_CODE = "authCode";
	static final String EXTRA_SANDBOX = "sandBoxMode";

	private static final Set<String> paidAuthCodes = new HashSet<String>();

	private final Activity activity;

	public MyCardSDK(Activity activity) {
		this.activity = activity;
	}

	public void StartPayActivityForResult(boolean sandBoxMode, String authCode) {
		Log.d(TAG, "StartPayActivityForResult sandBoxMode=" + sandBoxMode + " authCode=" + authCode);
		Intent intent = new Intent(activity, PSDKActivity.class);
		intent.putExtra(EXTRA_AUTH_CODE, authCode);
		intent.putExtra(EXTRA_SANDBOX, sandBoxMode);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	/** Test hook: the payment with this auth code is paid. */
	public static synchronized void setPaid(String authCode) {
		paidAuthCodes.add(authCode);
	}

	/** Test hook: forgets the paid auth codes. */
	public static synchronized void reset() {
		paidAuthCodes.clear();
	}

	static synchronized boolean isPaid(String authCode) {
		return authCode != null && paidAuthCodes.contains(authCode);
	}
}
