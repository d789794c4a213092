/*
 * Exercises the Settings dialog and the latitude detection behind it. settings opens Menu >
 * Settings and takes the dialog from the menu overlay's field. deviceAt plants a GPS last-known
 * fix in Robolectric's LocationManager, and it must run before startClock or init so the first run
 * reads that fix. Saving goes through the same where-to-save dialog as the layer dialogs and then
 * exits the process with a relaunch alarm, so the test catches the exit before reading myAppPrefs.
 */
package com.solnorio.celestialclock;

import static com.solnorio.celestialclock.ClockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Settings dialog, from Menu > Settings; and the device's latitude (CCLocationAdapter). */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {

	/**
	 * The dialog comes from its owning field, so the same object can be clicked again after it
	 * closes and reopens.
	 */
	static Dialog settings(MainActivity main) {
		ClockScreenTest.menuShown(main);
		click(main.findViewById(R.id.B_menu03_settings));
		Dialog dialog = adapter(main).mMenuOverlay.mMenuOverlayDialogs.D_SettingsDialog;
		assertTrue(dialog.isShowing());
		return dialog;
	}

	static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	static void deviceAt(double latitude) {
		// Longitude and time are filled in alongside the latitude, with the time set to now; only
		// the latitude is asserted.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(-70.2);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	@Test
	public void saveStoresTheValuesAndRestarts() {
		MainActivity main = startClock();
		Dialog dialog = settings(main);
		// These choices are stored as numbers: low detail 3, far sun 4, near moon 2, as read back
		// below.
		click(dialog, R.id.RB_settingsdialog_detail_low);
		click(dialog, R.id.RB_settingsdialog_sundistance_far);
		click(dialog, R.id.RB_settingsdialog_moondistance_near);
		// Clicking a detect box turns detection off, which enables the field beside it; the typed
		// value is then saved with its override flag true.
		click(dialog, R.id.cb_settings_utcdetect);
		type(dialog, R.id.et_settings_utcoffset, "5");
		click(dialog, R.id.cb_settings_latitudedetect);
		type(dialog, R.id.et_settings_latitude, "-33");
		type(dialog, R.id.et_settings_tidaloffset, "two");
		click(dialog, R.id.B_settingsdialog_save);
		assertFalse(dialog.isShowing());

		Dialog where = latestDialog();
		click(where, R.id.cb_ssd_app);
		// The time taken before the save is the base for the relaunch alarm, which is expected a
		// second later.
		long before = System.currentTimeMillis();
		click(where, R.id.b_ssd_save);
		// The save ends the process while the looper runs 1000 ms; expectExit catches that exit.
		expectExit(() -> advance(1000));
		ClockScreenTest.assertRelaunchAlarm(before + 1000);

		SharedPreferences prefs = main.getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);
		assertEquals(3, prefs.getInt("detaillevel", 0));
		assertEquals(4, prefs.getInt("sundistance", 0));
		assertEquals(2, prefs.getInt("moondistance", 0));
		assertEquals(5, prefs.getInt("utcoffset", 0));
		assertTrue(prefs.getBoolean("UTCOVERRIDE", false));
		assertEquals(-33, prefs.getInt("latitude", 0));
		assertTrue(prefs.getBoolean("LATITUDEOVERRIDE", false));
		// "two" is not a number: the tidal offset keeps its old value
		assertEquals(0, prefs.getInt("tidaloffset", -1));
	}

	@Test
	public void cancelChangesNothingAndPurchaseOpensThePurchaseDialog() {
		MainActivity main = startClock();
		Dialog dialog = settings(main);
		click(dialog, R.id.RB_settingsdialog_detail_8bit);
		click(dialog, R.id.B_settingsdialog_cancel);
		assertFalse(dialog.isShowing());
		// Cancel leaves the adapter's detail level at 1 even though 8-bit was clicked.
		assertEquals(1, adapter(main).mCCSettings.detaillevel);

		// The settings button is clicked directly because the menu is still up after cancel, and
		// the reopened dialog is the same object.
		click(main.findViewById(R.id.B_menu03_settings));
		click(dialog, R.id.B_settingsdialog_purchase);
		assertTrue(adapter(main).mCCBillingAdapter.D_PurchaseDialog.isShowing());
	}

	@Test
	public void firstRunTakesTheDeviceLatitudeCutTowardZero() {
		// A latitude of 40.9 is cut to 40, not rounded to 41.
		deviceAt(40.9);
		MainActivity main = startClock();
		assertEquals(40, main.getSharedPreferences("myAppPrefs", 0).getInt("latitude", 0));
		assertEquals(0.5f, adapter(main).PPF, 0f);
	}

	@Test
	public void southernLatitudeAndNoFix() {
		deviceAt(-33.8);
		// Here -33.8 becomes -33, also toward zero, not -34.
		CCLocationAdapter location = new CCLocationAdapter(app());
		location.init();
		assertEquals(-33, location.getLatitude());

		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// With no fix, the first run stores latitude 0; the default of 99 in the read shows that a
		// value was written.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		MainActivity main = startClock();
		assertEquals(0, main.getSharedPreferences("myAppPrefs", 0).getInt("latitude", 99));
	}

	@Test
	public void detectBoxFillsTheFieldWithTheDetectedLatitude() {
		deviceAt(52.3);
		MainActivity main = startClock();
		Dialog dialog = settings(main);
		EditText latitude = (EditText) dialog.findViewById(R.id.et_settings_latitude);
		// The field starts disabled while detection is on. The first click turns detection off and
		// enables it, and the second turns detection back on, disables the field and replaces the
		// typed 10 with the detected 52.
		click(dialog, R.id.cb_settings_latitudedetect);
		assertTrue(latitude.isEnabled());
		latitude.setText("10");
		click(dialog, R.id.cb_settings_latitudedetect);
		assertFalse(latitude.isEnabled());
		assertEquals("52", latitude.getText().toString());
	}
}
