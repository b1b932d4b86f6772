package com.brivetor.android.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.common.lib.support.RequestParams;
import com.brivetor.android.sdk.model.BrivetorResponse;
import com.brivetor.android.sdk.model.BrivetorResponseHandler;
import com.brivetor.android.sdk.model.PayResponse;

import java.io.Serializable;
import java.util.Locale;

/**
 * What the gateway's screens share: sizes, texts, dialogs, and the form a payment page submits.
 */
public class BrivetorBaseActivity extends Activity {

    private RequestParams params;

    public int toPixels(float dp) {
	// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 + 0.5 = 5
	// px.
	return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public Locale getLocale() {
	return getResources().getConfiguration().locale;
    }

    /** Android shows a toast either short (2 s) or long (3.5 s); a longer duration gets the long one. */
    public void showToast(String msg, int durationMs) {
	Toast.makeText(this, msg, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public void showAlert(String title, String msg, DialogInterface.OnClickListener listener) {
	// A null listener just closes the dialog on OK.
	new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
		.setPositiveButton(android.R.string.ok, listener).show();
    }

    public void showError(String title, String msg, DialogInterface.OnClickListener listener) {
	// The same dialog as showAlert, under a name of its own.
	showAlert(title, msg, listener);
    }

    /**
     * The form this activity submits, made on the first call; for a payment page (a PayResponse
     * under "request") it starts with the payment's transaction id. (Not named getParams: since
     * API 31 Context has a getParams() returning the final ContextParams.)
     */
    public RequestParams getRequestParams() {
	// Made once and then reused, so fields put into it stay for later submits.
	if (params == null) {
	    params = new RequestParams();
	    Serializable extra = getIntent().getSerializableExtra("request");
	    if (extra instanceof PayResponse) {
		params.put("transaction_id", ((PayResponse) extra).getTransactionId());
	    }
	}
	return params;
    }

    /** Remembers a field's value in this activity's preferences. */
    public void putValue(String key, String value) {
	// apply() writes in the background; getPreferences keeps one file per activity class.
	getPreferences(MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** Posts the form to the gateway; on success the activity ends with RESULT_OK. */
    public void submit(RequestParams params) {
	Brivetor.submit(params, new BrivetorResponseHandler() {

	    @Override
	    public void onStart() {
	    }

	    @Override
	    public void onSuccess(BrivetorResponse response) {
		setResult(RESULT_OK);
		finish();
	    }

	    @Override
	    public void onError(int errorCode, String errorMsg, Throwable throwable) {
		// After an error the activity stays open, so the payer can submit again.
		showError("Error", errorMsg, null);
	    }

	    @Override
	    public void onFinish() {
	    }
	});
    }
}
