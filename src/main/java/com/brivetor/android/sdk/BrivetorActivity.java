package com.brivetor.android.sdk;

import android.content.Intent;
import android.os.Bundle;

import com.common.lib.support.RequestParams;
import com.brivetor.android.sdk.model.BrivetorResponse;
import com.brivetor.android.sdk.model.BrivetorResponseHandler;
import com.brivetor.android.sdk.model.PayRequest;
import com.brivetor.android.sdk.model.PayResponse;
import com.brivetor.android.sdk.ui.Fillform;
import com.brivetor.android.sdk.util.SignUtils;

/**
 * Started for result with a PayRequest under "request": asks for the payer's e-mail or reference
 * when the request lacks one (Fillform.show, whose pay button submits them), then creates the
 * payment at the gateway and shows its page. Answers 770 with the PayResponse under "data" when
 * the page ends with RESULT_OK, 771 when it is cancelled, and 772 with "description" when the
 * gateway or the network fails.
 */
public class BrivetorActivity extends BrivetorBaseActivity {

    private static final int REQUEST_PAYMENT_PAGE = 1;

    private PayRequest request;

    private PayResponse response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The "request" extra must hold a PayRequest, or this cast throws.
	request = (PayRequest) getIntent().getSerializableExtra("request");
	// Either field missing sends the payer to the form, even when the other is set.
	if (SignUtils.isEmpty(request.getPayerEmail()) || SignUtils.isEmpty(request.getPayerRef())) {
	    new Fillform().show(this, request);
	} else {
	    // Here "request" holds a PayRequest, not a PayResponse, so this form starts empty.
	    submit(getRequestParams());
	}
    }

    /** Creates the payment with the payer's fields the form gathered. */
    @Override
    public void submit(RequestParams payer) {
	Brivetor.create(request, payer, new BrivetorResponseHandler() {

	    @Override
	    public void onStart() {
	    }

	    @Override
	    public void onSuccess(BrivetorResponse r) {
		// Kept so onActivityResult can return it under "data".
		response = (PayResponse) r;
		Intent intent = new Intent(BrivetorActivity.this, PaymentPageActivity.class);
		// The page reads this PayResponse from "request" and starts its form with the transaction
		// id.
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
	// Results of any other request are not part of this flow.
	if (requestCode != REQUEST_PAYMENT_PAGE) {
	    return;
	}
	if (resultCode == RESULT_OK) {
	    Intent result = new Intent();
	    result.putExtra("data", response);
	    setResult(770, result);
	} else {
	    // Any result other than RESULT_OK, a press of back included, counts as cancelled.
	    setResult(771);
	}
	finish();
    }
}
