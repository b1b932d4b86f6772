// Stand-in for the MOL payment SDK (com.jalbenex.payment.MOLPayment), which can't be had here. No
// payment screen: every payment answers "not completed" (A19999) unless a test's own call
// MOLPayment.setPaid(amount, currencyCode) came first, or setCancelled() (the user backs out,
// A10002); the mark is used up by the next payment.
package com.jalbenex.payment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MOLPayment {

	private static final String TAG = "MOLPayment";
	private static final String RESULT_PAID = "A10000";
	private static final String RESULT_NOT_PAID = "A19999";
	private static final String RESULT_CANCELLED = "A10002";

	private static boolean testMode;
	// The test's paid mark: amount and currency to report; null when unset.
	private static Integer paidAmount;
	private static String paidCurrency;
	private static boolean cancelled;

	private final String secretKey;
	private final String applicationCode;

	public MOLPayment(Context context, String secretKey, String applicationCode) {
		this.secretKey = secretKey;
		this.applicationCode = applicationCode;
	}

	public static synchronized void setTestMode(boolean on) {
		Log.d(TAG, "setTestMode " + on);
		testMode = on;
	}

	/** Test hook: the next payment is paid, with this amount and currency where the input has none. */
	public static synchronized void setPaid(int amount, String currencyCode) {
		paidAmount = amount;
		paidCurrency = currencyCode;
	}

	/** Test hook: the user backs out of the next payment. */
	public static synchronized void setCancelled() {
		cancelled = true;
	}

	/** Test hook: forgets the marks. */
	public static synchronized void reset() {
		paidAmount = null;
		paidCurrency = null;
		cancelled = false;
	}

	public void pay(Context context, Bundle input, final PaymentListener listener) throws Exception {
		Log.d(TAG, "pay applicationCode=" + applicationCode + " secretKey set=" + (secretKey != null)
				+ " testMode=" + testMode + " input=" + input);
		Integer amount;
		String currency;
		boolean backedOut;
		synchronized (MOLPayment.class) {
			amount = paidAmount;
			currency = paidCurrency;
			backedOut = cancelled;
			reset();
		}
		final Bundle out = new Bundle();
		out.putString("referenceId", input.getString("referenceId"));
		if (amount != null) {
			out.putString("result", RESULT_PAID);
			out.putString("resultInfo", "Payment successful");
			out.putInt("amount", input.containsKey("amount") ? (int) input.getLong("amount") : amount);
			out.putString("currencyCode",
					input.containsKey("currencyCode") ? input.getString("currencyCode") : currency);
		} else if (backedOut) {
			out.putString("result", RESULT_CANCELLED);
			out.putString("resultInfo", "Payment cancelled");
		} else {
			out.putString("result", RESULT_NOT_PAID);
			out.putString("resultInfo", "Payment not completed");
		}
		Log.d(TAG, "pay answer " + out);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onBack(0, out);
			}
		});
	}
}
