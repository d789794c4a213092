/*
 * STAND-IN for the in-app billing helper, which talks to the app store's billing service. These
 * machines have no store, so it answers unpaid: setup succeeds, the inventory holds only what a
 * test has put into testPurchases, and every purchase flow finishes with a failure and no
 * purchase. It holds no key and checks none: the app's own checks decide on what it returns.
 */
package com.solnorio.celestialclock.billing.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// Purchases the store would report. Only a test's own call puts any here.
	public static final List<Purchase> testPurchases = new ArrayList<Purchase>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful (stand-in)."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Inventory inventory = new Inventory();
		for (Purchase purchase : testPurchases) {
			inventory.addPurchase(purchase);
		}
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
				"No billing service here (stand-in): " + sku + " not purchased."), null);
	}

	// Nothing is bound to a service, so nothing is released.
	public void dispose() {
	}
}
