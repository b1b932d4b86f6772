// Stand-in for the MyCard payment SDK's pay screen (tw.com.mycard.paymentsdk.PSDKActivity), which
// can't be had here: no UI; it returns RESULT_OK with the result JSON under Config.PaySDK_Result
// and finishes. payResult is "3" (paid) only for an auth code a test named in MyCardSDK.setPaid,
// else "0" with returnMsg "Payment not completed".
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class PSDKActivity extends Activity {

	private static final String TAG = "PSDKActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String authCode = getIntent().getStringExtra(MyCardSDK.EXTRA_AUTH_CODE);
		boolean sandBox = getIntent().getBooleanExtra(MyCardSDK.EXTRA_SANDBOX, false);
		JSONObject js = new JSONObject();
		try {
			js.put("returnCode", "1");
			if (MyCardSDK.isPaid(authCode)) {
				js.put("returnMsg", "Payment successful");
				js.put("payResult", "3");
			} else {
				js.put("returnMsg", "Payment not completed");
				js.put("payResult", "0");
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Log.d(TAG, "authCode=" + authCode + " sandBoxMode=" + sandBox + " result=" + js);
		Intent data = new Intent();
		data.putExtra(Config.PaySDK_Result, js.toString());
		setResult(RESULT_OK, data);
		finish();
	}
}
