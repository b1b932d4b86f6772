package com.brivetor.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivetor.android.sdk.model.BrivetorResponse;
import com.brivetor.android.sdk.model.BrivetorResponseHandler;
import com.brivetor.android.sdk.model.PayRequest;
import com.brivetor.android.sdk.model.PayResponse;

/**
 * Started for result with a PayRequest under "request": creates the payment at the gateway and
 * shows its page. Answers 770 with the PayResponse under "data" when the page ends with RESULT_OK,
 * 771 when it is cancelled, and 772 with "description" when the gateway or the network fails.
 */
public class BrivetorActivity extends Activity {

    private static final int REQUEST_PAYMENT_PAGE = 1;

    private PayResponse response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	PayRequest request = (PayRequest) getIntent().getSerializableExtra("request");
	Brivetor.create(request, new BrivetorResponseHandler() {

	    @Override
	    public void onStart() {
	    }

	    @Override
	    public void onSuccess(BrivetorResponse r) {
		response = (PayResponse) r;
		Intent intent = new Intent(BrivetorActivity.this, PaymentPageActivity.class);
		intent.putExtra("request", response);
		startActivityForResult(intent, REQUEST_PAYMENT_PAGE);
	    }

	    @Override
	    public void onError(int errorCode, String errorMsg, Throwable throwable) {
		Intent result = new Intent();
		result.putExtra("description", errorMsg);
		setResult(772, result);
		finish();
	    }

	    @Override
	    public void onFinish() {
	    }
	});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	if (requestCode != REQUEST_PAYMENT_PAGE) {
	    return;
	}
	if (resultCode == RESULT_OK) {
	    Intent result = new Intent();
	    result.putExtra("data", response);
	    setResult(770, result);
	} else {
	    setResult(771);
	}
	finish();
    }
}
