/*
 * Checks CCSettings against the SharedPreferences files it writes: myWidgetPrefs, myWallpaperPrefs
 * and myAppPrefs for the three destinations, plus myPrefs and helpPrefs. Values are read straight
 * from the files through file(), so each test sees what a later run would load.
 */
package com.solnorio.celestialclock;

import static com.solnorio.celestialclock.ClockTestSupport.app;
import static org.junit.Assert.*;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings each destination keeps in its own file. */
@RunWith(RobolectricTestRunner.class)
public class CCSettingsTest {

	static SharedPreferences file(String name) {
		return app().getSharedPreferences(name, 0);
	}

	@Test
	public void eachDestinationGetsItsOwnDefaultsOnce() {
		CCSettings settings = new CCSettings(app());
		settings.initPrefs(CCSettings.FORWIDGET);
		settings.initPrefs(CCSettings.FORWALLPAPER);
		// Widget and wallpaper defaults differ from each other, and setting them up writes nothing
		// into the app's file.
		assertEquals(3, file("myWidgetPrefs").getInt("detaillevel", 0));
		assertFalse(file("myWidgetPrefs").getBoolean("ZODIACLABELS", true));
		assertTrue(file("myWidgetPrefs").getBoolean("MOONPHASE", false));
		assertEquals(1, file("myWallpaperPrefs").getInt("detaillevel", 0));
		assertFalse(file("myWallpaperPrefs").getBoolean("STARS", true));
		assertFalse(file("myWallpaperPrefs").getBoolean("HORIZON", true));
		assertFalse(file("myAppPrefs").contains("detaillevel"));

		// a later run keeps what was saved
		settings.load(CCSettings.FORWIDGET);
		settings.sundistance = 1;
		settings.save(CCSettings.FORWIDGET);
		// A second initPrefs on a fresh instance keeps the saved 1 rather than restoring the
		// default 3, and the wallpaper file keeps its own 3.
		new CCSettings(app()).initPrefs(CCSettings.FORWIDGET);
		assertEquals(1, file("myWidgetPrefs").getInt("sundistance", 0));
		assertEquals(3, file("myWallpaperPrefs").getInt("sundistance", 0));
	}

	@Test
	public void loadFallsBackForMissingKeysAndUnknownDestinations() {
		CCSettings settings = new CCSettings(app());
		// Nothing has been saved for the app, so each field takes load's fallback: 4 for the two
		// distances and the detail level, false for SUN.
		settings.load(CCSettings.FORAPP);
		assertEquals(4, settings.sundistance);
		assertEquals(4, settings.moondistance);
		assertEquals(4, settings.detaillevel);
		assertFalse(settings.SUN);

		settings.detaillevel = 2;
		// Destination 7 is none of the three, yet the save lands in myAppPrefs.
		settings.save(7);
		assertEquals(2, file("myAppPrefs").getInt("detaillevel", 0));
	}

	@Test
	public void clearAllEmptiesTheSettingsFilesButNotHelp() {
		CCSettings settings = new CCSettings(app());
		settings.initPrefs(CCSettings.FORAPP);
		file("myPrefs").edit().putInt("stampnumber", 4).commit();
		file("helpPrefs").edit().putBoolean("tutorialEnabled", false).commit();
		// helpPrefs keeps its false through clearAll; only getDefaults sets tutorialEnabled back
		// to true.
		settings.clearAll();
		assertTrue(file("myAppPrefs").getAll().isEmpty());
		assertTrue(file("myPrefs").getAll().isEmpty());
		assertFalse(file("helpPrefs").getBoolean("tutorialEnabled", true));

		// defaults turn the tutorials back on
		settings.getDefaults(CCSettings.FORAPP);
		assertTrue(file("helpPrefs").getBoolean("tutorialEnabled", false));
		assertEquals(1, settings.detaillevel);
	}
}
