/*
 * Drives MainActivity's billing adapter through the purchases listed in IabHelper.testPurchases,
 * and checks the hasUpgrade flag in billingPrefs and the purchase dialog opened by options item
 * ten. The list is static and shared by every test, so each test seeds it before startClock and
 * noPurchases empties it afterwards.
 */
package com.solnorio.celestialclock;

import static com.solnorio.celestialclock.ClockTestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.Button;

import com.solnorio.celestialclock.billing.util.IabHelper;
import com.solnorio.celestialclock.billing.util.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The upgrade check at start, and the purchase dialog, through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	/**
	 * Without this, a purchase seeded by one test would unlock the upgrade in the next.
	 */
	@After
	public void noPurchases() {
		IabHelper.testPurchases.clear();
	}

	static boolean hasUpgrade() {
		return app().getSharedPreferences("billingPrefs", 0).getBoolean("hasUpgrade", false);
	}

	/**
	 * Opens the dialog through options item ten and fails unless it is showing.
	 */
	static Dialog purchaseDialog(MainActivity main) {
		ClockScreenTest.selectOption(main, MainActivity.OPTION_MENU_BUTTON_TEN);
		Dialog dialog = adapter(main).mCCBillingAdapter.D_PurchaseDialog;
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void startChecksBillingAndStaysUnpaid() {
		MainActivity main = startClock();
		assertTrue(adapter(main).mCCBillingAdapter.IABISSETUP);
		assertFalse(adapter(main).mCCBillingAdapter.HASUPGRADELOCAL);
		assertFalse(hasUpgrade());
	}

	@Test
	public void confirmRunsThePurchaseFlowAndNothingUnlocks() {
		MainActivity main = startClock();
		Dialog dialog = purchaseDialog(main);
		click(dialog, R.id.B_purchase_confirm);
		assertFalse(dialog.isShowing());
		assertTrue(adapter(main).mCCBillingAdapter.PURCHASEATTEMPTED);
		assertFalse(hasUpgrade());

		// Opened again, the dialog's back button just closes it, and the upgrade stays locked.
		dialog = purchaseDialog(main);
		click(dialog, R.id.B_purchase_back);
		assertFalse(dialog.isShowing());
		assertFalse(adapter(main).mCCBillingAdapter.HASUPGRADELOCAL);
	}

	@Test
	public void aVerifiedPurchaseUnlocksTheUpgradeAtTheNextStart() {
		IabHelper.testPurchases.add(new Purchase("key01", "20240301101500"));
		MainActivity main = startClock();
		assertTrue(hasUpgrade());
		ClockScreenTest.selectOption(main, MainActivity.OPTION_MENU_BUTTON_TEN);
		// With the upgrade held, item ten shows a toast instead of the dialog, and the settings
		// dialog's purchase button is disabled.
		assertEquals("Upgrade Already Purchased! THANK YOU!!", ShadowToast.getTextOfLatestToast());
		assertFalse(adapter(main).mCCBillingAdapter.D_PurchaseDialog.isShowing());

		Dialog settings = SettingsDialogTest.settings(main);
		assertFalse(((Button) settings.findViewById(R.id.B_settingsdialog_purchase)).isEnabled());
	}

	@Test
	public void payloadsOutsideThePlausibleRangeUnlockNothing() {
		// Each payload in turn is the only entry in the list, and each must leave the flag false.
		// The payload is the assertion message, so a failure names it.
		for (String payload : new String[] {"20131226235959", "20131227000000", "30000000000000"}) {
			IabHelper.testPurchases.clear();
			IabHelper.testPurchases.add(new Purchase("key01", payload));
			startClock();
			assertFalse(payload, hasUpgrade());
		}
		// The payload that unlocks under key01 unlocks nothing under key02.
		IabHelper.testPurchases.clear();
		IabHelper.testPurchases.add(new Purchase("key02", "20240301101500"));
		startClock();
		assertFalse(hasUpgrade());
	}
}
