// Stand-in for the Google Play in-app billing helper (IabHelper), which can't be had here. Setup
// succeeds; nothing is owned and every purchase ends unpaid (response 6) unless a test's own call
// (setPaid / addOwnedPurchase) says otherwise. Owned purchases are static: they belong to the
// device's account, not to one helper.
package cn.calbefen.android.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class IabHelper {

	private static final String TAG = "IabHelper";

	// Response codes: 6 = the purchase was not paid, 8 = the item is not owned.
	private static final int RESPONSE_NOT_PAID = 6;
	private static final int RESPONSE_ITEM_NOT_OWNED = 8;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** Thrown by consume() for a purchase that is not owned. */
	public static class IabException extends Exception {
		public IabException(String message) {
			super(message);
		}
	}

	// Owned, unconsumed purchases, oldest first.
	private static final List<Purchase> owned = new ArrayList<Purchase>();
	// Skus a test has marked paid: sku -> number of marks left.
	private static final Map<String, Integer> paidMarks = new HashMap<String, Integer>();
	private static final AtomicLong orderSeq = new AtomicLong();

	private boolean debugLog = false;

	public IabHelper(Context context) {
	}

	// ---- static test hooks ----

	/** The next purchase of this sku is paid (the mark is used up by that purchase). */
	public static synchronized void setPaid(String sku) {
		Integer n = paidMarks.get(sku);
		paidMarks.put(sku, n == null ? 1 : n + 1);
	}

	/** Adds an owned, unconsumed purchase, as if bought earlier; returns it. */
	public static synchronized Purchase addOwnedPurchase(String sku, String developerPayload) {
		Purchase p = newPurchase(sku, developerPayload);
		owned.add(p);
		return p;
	}

	/** Forgets owned purchases and paid marks. */
	public static synchronized void reset() {
		owned.clear();
		paidMarks.clear();
	}

	private static Purchase newPurchase(String sku, String developerPayload) {
		String orderId = "GPA.STANDIN-" + orderSeq.incrementAndGet();
		return new Purchase(orderId, sku, developerPayload, UUID.randomUUID().toString());
	}

	private static synchronized boolean takePaidMark(String sku) {
		Integer n = paidMarks.get(sku);
		if (n == null) {
			return false;
		}
		if (n <= 1) {
			paidMarks.remove(sku);
		} else {
			paidMarks.put(sku, n - 1);
		}
		return true;
	}

	private static synchronized boolean removeOwned(Purchase p) {
		for (int i = 0; i < owned.size(); i++) {
			if (owned.get(i).getOrderId().equals(p.getOrderId())) {
				owned.remove(i);
				return true;
			}
		}
		return false;
	}

	// ---- the calls the app makes ----

	public void enableDebugLogging(boolean enable) {
		debugLog = enable;
		Log.d(TAG, "enableDebugLogging " + enable);
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		log("startSetup");
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	/** Puts the owned, unconsumed purchases into inv; returns 0. */
	public int queryPurchases(Inventory inv, String itemType) {
		synchronized (IabHelper.class) {
			for (Purchase p : owned) {
				inv.addPurchase(p);
			}
			log("queryPurchases " + itemType + ": " + owned.size() + " owned");
		}
		return 0;
	}

	public void launchPurchaseFlow(Activity act, final String sku, String itemType, int requestCode,
			final OnIabPurchaseFinishedListener listener, final String developerPayload) {
		log("launchPurchaseFlow sku=" + sku + " type=" + itemType + " rc=" + requestCode
				+ " payload=" + developerPayload);
		final IabResult result;
		final Purchase purchase;
		if (takePaidMark(sku)) {
			purchase = newPurchase(sku, developerPayload);
			synchronized (IabHelper.class) {
				owned.add(purchase);
			}
			result = new IabResult(0, "Success");
		} else {
			purchase = null;
			result = new IabResult(RESPONSE_NOT_PAID, "Purchase not paid");
		}
		log("purchase answer: " + result + " " + purchase);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(result, purchase);
			}
		});
	}

	public void consume(Purchase purchase) throws IabException {
		if (!removeOwned(purchase)) {
			log("consume: not owned " + purchase);
			throw new IabException("Purchase not owned: " + purchase.getOrderId());
		}
		log("consumed " + purchase);
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final IabResult result = removeOwned(purchase)
				? new IabResult(0, "Successful consume of sku " + purchase.getSku())
				: new IabResult(RESPONSE_ITEM_NOT_OWNED, "Purchase not owned: " + purchase.getOrderId());
		log("consumeAsync " + purchase + ": " + result);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	/** No purchase screen is started by this stand-in, so no result is ever its own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		log("handleActivityResult " + requestCode + " " + resultCode);
		return false;
	}

	public void dispose() {
		log("dispose");
	}

	private void log(String msg) {
		if (debugLog) {
			Log.d(TAG, msg);
		}
	}
}
