// Stand-in for the Google Play in-app billing helper's inventory (Inventory), which can't be had
// here: the purchases IabHelper.queryPurchases put in it.
package cn.calbefen.android.billing.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {

	private final List<Purchase> purchases = new ArrayList<Purchase>();

	public Inventory() {
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchases);
	}

	void addPurchase(Purchase p) {
		// Duplicates of one sku are all kept here, while Google's Inventory keeps one purchase per
		// sku.
		purchases.add(p);
	}
}
