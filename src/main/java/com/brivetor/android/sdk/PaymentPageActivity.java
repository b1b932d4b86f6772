/*
 * Builds a payment view from a PayResponse passed as the "request" extra, and forwards each touch
 * that reaches the activity to that view's back handling before default processing.
 */
package com.brivetor.android.sdk;

import android.os.Bundle;
import android.view.MotionEvent;

import com.norsarix.http.client.AsyncHttpClient;
import com.brivetor.android.sdk.model.PayResponse;
import com.brivetor.android.sdk.ui.PayPageBase;

import java.io.Serializable;

public class PaymentPageActivity extends BrivetorBaseActivity {

    private PayPageBase paymentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	Serializable serializable = getIntent().getSerializableExtra("request");
	// A missing extra or one of another type leaves paymentView null, so touches then go only to
	// the superclass.
	if (serializable != null && serializable instanceof PayResponse) {
	    PayResponse response = (PayResponse) serializable;
	    paymentView = AsyncHttpClient.createTodoView(this, response);
	}
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	if (paymentView != null) {
	    paymentView.handleBack();
	}
	return super.onTouchEvent(event);
    }
}
