/*
 * STAND-IN for the in-app billing helper's inventory (see IabHelper): the purchases the store
 * reports, by sku.
 */
package com.solnorio.celestialclock.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		mPurchaseMap.put(purchase.getSku(), purchase);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
