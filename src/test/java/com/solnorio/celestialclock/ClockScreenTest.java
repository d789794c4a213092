/*
 * Drives MainActivity from its launcher intent through the splash, the first-run build of the
 * zoomable clock, the play animation, the staged menu, the tutorials, the options items, pause and
 * resume, rotation and destroy. Time moves only through ClockTestSupport.advance, so delays such
 * as the 4000 ms splash and the 5000 ms play sequence are checked on each side of their deadline.
 */
package com.solnorio.celestialclock;

import static com.solnorio.celestialclock.ClockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** The clock screen started from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ClockScreenTest {

	@Test
	public void splashTapBuildsTheClockAndSavesFirstRunDefaults() {
		MainActivity main = launch().get();
		assertNotNull(main.findViewById(R.id.IV_cjm));
		assertNull(main.findViewById(R.id.IV_sun));
		click(main.findViewById(R.id.IV_cjm));

		ClockAdapter clock = adapter(main);
		// SDK 35 recommends detail level 1: the 6000 px layout at 22% of the screen width.
		assertEquals(1, clock.mCCSettings.detaillevel);
		View layout = MainActivity.ZVG_outer.getChildAt(0);
		assertEquals(6000, layout.getLayoutParams().width);
		assertNotNull(layout.findViewById(R.id.IV_sun));
		// The scale makes the 320 px screen width span 22% of the 6000 px layout: 320 / 6000 /
		// 0.22 = 0.2424, so the layout is drawn 1454.5 px wide.
		float scale = 320f / 6000f / 0.22f;
		assertEquals(scale, MainActivity.ZVG_outer.mScaleFactor, 1e-4);
		// The layout point 53% down (3180 px, or 770.9 px once scaled) sits at the screen's
		// vertical centre, 235 of 470, which gives a mPosY of about -535.9.
		assertEquals(6000 * -0.53f * scale + 235f, MainActivity.ZVG_outer.mPosY, 1e-2);
		assertSame(clock.mMenuOverlay.iv_button01, clock.mMenuOverlay.RL_MenuArea.getChildAt(0));

		// The first run saves its defaults and the initialized flag to myAppPrefs.
		SharedPreferences prefs = main.getSharedPreferences("myAppPrefs", 0);
		assertTrue(prefs.getBoolean("PREFSINITIALIZED", false));
		assertEquals(1, prefs.getInt("detaillevel", 0));
		assertTrue(prefs.getBoolean("SUN", false));
	}

	@Test
	public void splashGivesWayToTheClockAfterFourSeconds() {
		MainActivity main = launch().get();
		// Without a tap, the splash gives way at the 4000 ms mark: the clock is absent at 3900 ms
		// and present at 4100 ms.
		advance(3900);
		assertNull(main.findViewById(R.id.IV_sun));
		advance(200);
		assertNotNull(main.findViewById(R.id.IV_sun));
	}

	@Test
	public void laterRunLoadsTheSavedDetailLevelAndItsHalfSizeLayout() {
		// With the initialized flag seeded, this counts as a later run, so the saved level 3 is
		// loaded and SUN false hides the sun.
		app().getSharedPreferences("myAppPrefs", 0).edit()
				.putBoolean("PREFSINITIALIZED", true).putInt("detaillevel", 3)
				.putInt("sundistance", 3).putBoolean("SUN", false).commit();
		MainActivity main = startClock();
		assertEquals(3, adapter(main).mCCSettings.detaillevel);
		assertEquals(3000, MainActivity.ZVG_outer.getChildAt(0).getLayoutParams().width);
		assertEquals(0.43f, MainActivity.ZVG_outer.zoomoutscaletoscreensizeratio, 0f);
		// above level 2 the sun layer is halved: 1400 / 2
		assertEquals(700, main.findViewById(R.id.RL_sunlayer).getLayoutParams().width);
		assertEquals(View.GONE, main.findViewById(R.id.IV_sun).getVisibility());
	}

	@Test
	public void playRunsTheAnimationsAndShowsMenuFiveSecondsLater() {
		MainActivity main = startClock();
		ClockAdapter clock = adapter(main);
		click(clock.mMenuOverlay.iv_button01);

		// Play starts an animation on each of the first five layers. The sun's animation lasts
		// INITSUNSEQUENCETIME and ends at sunstart + sundelta, the value kept in sunangle.
		for (int layer = 0; layer < 5; layer++) {
			Animation anim = clock.CVL_MasterArray.get(layer).mView.getAnimation();
			assertNotNull("layer " + layer + " animates", anim);
		}
		assertEquals(ClockAdapter.INITSUNSEQUENCETIME, clock.sunAnim.getDuration());
		assertEquals(clock.sunangle, clock.sundelta + clock.sunstart, 1e-3);
		assertEquals(View.GONE, clock.mMenuOverlay.iv_button01.getVisibility());
		// The second button joins the menu area between 4900 ms and 5100 ms after the tap.
		advance(4900);
		assertNull(clock.mMenuOverlay.iv_button02.getParent());
		advance(200);
		assertSame(clock.mMenuOverlay.iv_button02, clock.mMenuOverlay.RL_MenuArea.getChildAt(0));
	}

	/**
	 * Reaches menu stage 3: play, wait out the 5000 ms sequence, then tap the second button.
	 */
	static MenuOverlay menuShown(MainActivity main) {
		MenuOverlay menu = adapter(main).mMenuOverlay;
		click(menu.iv_button01);
		advance(5000);
		click(menu.iv_button02);
		return menu;
	}

	@Test
	public void menuStagesSwitchAndBackButtonsReturn() {
		MainActivity main = startClock();
		MenuOverlay menu = menuShown(main);
		assertEquals(3, menu.menuStage);
		assertSame(menu.VG_Menu03, menu.RL_MenuArea.getChildAt(0));

		// Each sub-menu replaces stage 3 in the menu area, and its back button brings stage 3
		// back. The back button of stage 3 returns to the second button.
		click(main.findViewById(R.id.B_menu03_layers));
		assertSame(menu.VG_Menu32, menu.RL_MenuArea.getChildAt(0));
		click(main.findViewById(R.id.B_menu32_back));
		assertSame(menu.VG_Menu03, menu.RL_MenuArea.getChildAt(0));

		click(main.findViewById(R.id.B_menu03_timecontrol));
		assertSame(menu.VG_Menu33, menu.RL_MenuArea.getChildAt(0));
		click(main.findViewById(R.id.B_menu33_back));
		assertEquals(3, menu.menuStage);

		click(main.findViewById(R.id.B_menu03_back));
		assertSame(menu.iv_button02, menu.RL_MenuArea.getChildAt(0));
	}

	@Test
	public void tutorialsShowOnceEachUntilUnticked() {
		MainActivity main = startClock();
		CCHelpAdapter help = adapter(main).mCCHelpAdapter;
		// Tutorial 1 shows as soon as the clock starts, and tutorial 2 shows when the play
		// sequence ends.
		assertTrue(help.D_Tut01.isShowing());
		click(help.D_Tut01, R.id.b_tut01_continue);
		assertFalse(help.D_Tut01.isShowing());

		MenuOverlay menu = adapter(main).mMenuOverlay;
		click(menu.iv_button01);
		advance(5000);
		assertTrue(help.D_Tut02.isShowing());
		// Unticking the box turns every later tutorial off.
		click(help.D_Tut02, R.id.cb_tut02_enable);
		assertFalse(main.getSharedPreferences("helpPrefs", 0).getBoolean("tutorialEnabled", true));
		click(help.D_Tut02, R.id.b_tut02_continue);

		click(menu.iv_button02);
		click(main.findViewById(R.id.B_menu03_settings));
		assertFalse(help.D_Tut03.isShowing());
		assertFalse(help.D_Tut04.isShowing());
		// The Settings tutorial while they are on: shown on the first tap only.
		main.getSharedPreferences("helpPrefs", 0).edit().putBoolean("tutorialEnabled", true).commit();
		// Closed so that the next tap opens Settings afresh.
		menu.mMenuOverlayDialogs.D_SettingsDialog.dismiss();
		click(main.findViewById(R.id.B_menu03_settings));
		assertTrue(help.D_Tut04.isShowing());
		help.D_Tut04.dismiss();
		click(main.findViewById(R.id.B_menu03_settings));
		assertFalse(help.D_Tut04.isShowing());
	}

	/**
	 * Calls onOptionsItemSelected directly with the item from the options menu, after checking
	 * that an item with this id exists.
	 */
	static void selectOption(MainActivity main, int id) {
		Menu options = shadowOf(main).getOptionsMenu();
		assertNotNull("options menu item " + id, options.findItem(id));
		main.onOptionsItemSelected(options.findItem(id));
	}

	@Test
	public void aboutToastsVersionScreenAndDetailLevel() {
		MainActivity main = startClock();
		selectOption(main, MainActivity.OPTION_MENU_BUTTON_ONE);
		// About shows four toasts; three of them are checked: the version, the screen size in px
		// and the detail level.
		assertEquals(4, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast("Version: 1.00"));
		assertTrue(ShadowToast.showedToast("x: 320 y: 470"));
		assertTrue(ShadowToast.showedToast("Detail Level is: 1"));
	}

	@Test
	public void restoreDefaultSettingsClearsTheSettingsFiles() {
		MainActivity main = startClock();
		// The value put into myPrefs shows that restore clears that file as well as the settings
		// files.
		main.getSharedPreferences("myPrefs", 0).edit().putLong("lastImageTime", 5).commit();
		selectOption(main, MainActivity.OPTION_MENU_BUTTON_ELEVEN);
		for (String file : new String[] {"myAppPrefs", "myPrefs", "helpPrefs"}) {
			assertTrue(file, main.getSharedPreferences(file, 0).getAll().isEmpty());
		}
	}

	@Test
	public void resetSchedulesTheLaunchIntentThenExits() {
		MainActivity main = startClock();
		long before = System.currentTimeMillis();
		// The reset item ends in exit status 2, which expectExit refuses. The relaunch alarm must
		// then fall at least 3000 ms after the time taken before the call.
		expectExit(() -> selectOption(main, MainActivity.OPTION_MENU_BUTTON_TWELVE));
		assertRelaunchAlarm(before + 3000);
	}

	static void assertRelaunchAlarm(long atLeast) {
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertNotNull("relaunch alarm", alarm);
		assertEquals(AlarmManager.RTC, alarm.getType());
		assertTrue(alarm.getTriggerAtMs() >= atLeast);
		assertEquals(MainActivity.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void pauseStopsAndResumeRestartsTheDateDisplay() {
		ActivityController<MainActivity> controller = launch();
		MainActivity main = controller.get();
		click(main.findViewById(R.id.IV_cjm));
		menuShown(main);
		click(main.findViewById(R.id.B_menu03_timecontrol));
		ClockAdapter clock = adapter(main);
		// Forward sets the date display running, and its text is taken after 100 ms.
		click(main.findViewById(R.id.B_menu33_forward));
		advance(100);
		String shown = clock.TV_Date.getText().toString();

		// While paused, neither the text nor dateDisplayMillis moves during a whole minute.
		controller.pause();
		assertTrue(main.DISPLAYHANDLERWASSTOPPED);
		long paused = clock.dateDisplayMillis;
		advance(60000);
		assertEquals(shown, clock.TV_Date.getText().toString());
		assertEquals(paused, clock.dateDisplayMillis);

		controller.resume();
		assertFalse(main.DISPLAYHANDLERWASSTOPPED);
		advance(10);
		// It goes on from where it stopped, at the running speed, with no jump.
		assertTrue(clock.dateDisplayMillis > paused);
		// 10 ms after resume, the date has moved on from the paused value by less than a day, so
		// it did not jump.
		assertTrue(clock.dateDisplayMillis - paused < 24L * 3600 * 1000);
	}

	@Test
	public void rotationMovesTheFocusAndDestroyDisposesBilling() {
		ActivityController<MainActivity> controller = launch();
		MainActivity main = controller.get();
		click(main.findViewById(R.id.IV_cjm));
		float x = MainActivity.ZVG_outer.mPosX;
		float y = MainActivity.ZVG_outer.mPosY;

		// Landscape moves the focus right by 35% of the screen width and up by 20% of the screen
		// height, as MainActivity holds those sizes after the change.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, MainActivity.CURRENTORIENT);
		assertEquals(x + MainActivity.screenWidth * .35f, MainActivity.ZVG_outer.mPosX, 1e-2);
		assertEquals(y - MainActivity.screenHeight * .2f, MainActivity.ZVG_outer.mPosY, 1e-2);

		// Destroy releases the billing helper and leaves mIabHelper null.
		assertNotNull(adapter(main).mCCBillingAdapter.mIabHelper);
		controller.destroy();
		assertNull(adapter(main).mCCBillingAdapter.mIabHelper);
	}
}
