/*
 * STAND-IN for the in-app billing helper's purchase record (see IabHelper): its sku and the
 * developer payload the app sent with it.
 */
package com.solnorio.celestialclock.billing.util;

public class Purchase {

	String mSku;
	String mDeveloperPayload;

	public Purchase(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	@Override
	public String toString() {
		return "Purchase: " + mSku;
	}
}
