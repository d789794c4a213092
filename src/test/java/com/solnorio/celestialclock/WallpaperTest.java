/*
 * Runs the live wallpaper engine against ShadowWallpaperEngine's bitmap surface with native
 * graphics, so real pixels can be read back from what the engine drew. Before each test,
 * aPhoneSurface provides a fresh 1080 x 1920 surface and resets the post count, and firstDraw
 * creates the engine, runs due tasks and expects exactly one frame. The tests cover the unpaid
 * image and its half-hour redraw, the paid clock's scale and centre, and the settings screen's
 * number check.
 */
package com.solnorio.celestialclock;

import static com.solnorio.celestialclock.ClockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import com.solnorio.celestialclock.billing.util.IabHelper;
import com.solnorio.celestialclock.billing.util.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The live wallpaper's engine and its settings screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A phone's screen, as big as the wallpaper's surface: the engine's render fits its drawing cache.
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ShadowWallpaperEngine.class)
public class WallpaperTest {

	@Before
	public void aPhoneSurface() {
		// 1080 x 1920 is 360 x 640 dp at xxhdpi's 3x, the screen that the class config sets.
		ShadowWallpaperEngine.surface = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		ShadowWallpaperEngine.posts = 0;
	}

	WallpaperService.Engine firstDraw() {
		WallpaperService.Engine engine = Robolectric.setupService(CCWallpaperService.class).onCreateEngine();
		// Running the due tasks draws the first frame, and exactly one post is expected from
		// creation.
		runDue();
		assertEquals(1, ShadowWallpaperEngine.posts);
		return engine;
	}

	@Test
	public void unpaidItDrawsThePurchaseImageThenEveryHalfHourWhileVisible() {
		WallpaperService.Engine engine = firstDraw();
		Bitmap drawn = ShadowWallpaperEngine.surface;
		// Without the upgrade, the centre pixel must match the purchase image's colour under
		// assertColour's check, and both corners stay opaque black.
		WidgetTest.assertColour(0xFFE0B030, drawn.getPixel(540, 960));
		assertEquals(0xFF000000, drawn.getPixel(5, 5));
		assertEquals(0xFF000000, drawn.getPixel(1075, 1915));

		long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
		// The next task is due 30 minutes (1800000 ms) from now, within 100 ms, and running that
		// long draws a second frame.
		assertEquals(SystemClock.uptimeMillis() + 1800000, next, 100);
		advance(1800000);
		assertEquals(2, ShadowWallpaperEngine.posts);

		// Once the engine is hidden, an hour passes with no new post.
		engine.onVisibilityChanged(false);
		advance(3600000);
		assertEquals(2, ShadowWallpaperEngine.posts);
	}

	@Test
	public void withTheUpgradeItDrawsTheClockAtTheScaleAndFocusItSets() {
		// The test purchase exists only while launch runs and is then cleared, so later tests
		// start unpaid.
		IabHelper.testPurchases.add(new Purchase("key01", "20240301101500"));
		launch();
		IabHelper.testPurchases.clear();
		firstDraw();
		// The wallpaper prefs hold detaillevel 1.
		assertEquals(1, app().getSharedPreferences("myWallpaperPrefs", 0).getInt("detaillevel", 0));
		// The layout's centre, the earth's, at the surface's centre. The earth's disc, 62/64 of its
		// 440 px image, at 1080 / 6000 / 0.22 = 0.818 is 349 px across.
		Bitmap drawn = ShadowWallpaperEngine.surface;
		int left = 540, right = 540;
		// Scans outward from the centre along row 960 while the pixels count as earth, to measure
		// the disc's width.
		while (isEarth(drawn.getPixel(left - 1, 960))) { left--; }
		while (isEarth(drawn.getPixel(right + 1, 960))) { right++; }
		assertEquals(349, right - left + 1, 4);
		assertEquals(540, (left + right) / 2, 6);
	}

	// brown earth, where the sky and the tide around it are blue
	static boolean isEarth(int pixel) {
		// Compares the red byte (bits 16 to 23) with the blue byte (bits 0 to 7) of the ARGB
		// colour.
		return (pixel >> 16 & 0xFF) > (pixel & 0xFF);
	}

	@Test
	public void settingsScreenTakesDigitsOnly() {
		CCWallpaperPrefsActivity settings = Robolectric.buildActivity(CCWallpaperPrefsActivity.class,
				new Intent(app(), CCWallpaperPrefsActivity.class)).setup().get();
		EditTextPreference circles = (EditTextPreference) settings.getPreferenceScreen().findPreference("numberOfCircles");
		enter(circles, "12");
		assertEquals("12", PreferenceManager.getDefaultSharedPreferences(settings).getString("numberOfCircles", null));
		// A negative number and an empty string are each refused with a toast and leave the stored
		// 12; the toast is reset first so an older one cannot match.
		for (String wrong : new String[] {"-3", ""}) {
			ShadowToast.reset();
			enter(circles, wrong);
			assertEquals("Invalid Input", ShadowToast.getTextOfLatestToast());
			assertEquals("12", PreferenceManager.getDefaultSharedPreferences(settings).getString("numberOfCircles", null));
		}
	}

	// What the preference's dialog does on OK: the listener decides, then the value is stored.
	static void enter(EditTextPreference preference, String value) {
		// The text is stored only if the change listener accepts it, so a refusal leaves the old
		// value in place.
		if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
			preference.setText(value);
		}
	}
}
