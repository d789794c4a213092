/*
 * Drives the Layers submenu of the clock screen under Robolectric. It checks that each checkbox in
 * the stars, sun, moon and info dialogs shows or hides its layer view at once, and that some boxes
 * swap a layer's drawable instead of hiding it. It also checks that Save leads to a where-to-save
 * dialog that writes only the ticked preference files. Every test starts with layersMenu so the
 * category buttons exist before they are clicked, then acts on whichever dialog latestDialog
 * returns, so each step must follow the click that opened that dialog.
 */
package com.solnorio.celestialclock;

import static com.solnorio.celestialclock.ClockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The layer dialogs, opened from Menu > Layers. */
@RunWith(RobolectricTestRunner.class)
public class LayerDialogsTest {

	/**
	 * Starts a fresh clock activity and opens the menu first, because the Layers button sits
	 * inside the shown menu.
	 */
	static MainActivity layersMenu() {
		MainActivity main = startClock();
		ClockScreenTest.menuShown(main);
		click(main.findViewById(R.id.B_menu03_layers));
		return main;
	}

	// Each box and the layer it shows or hides at once.
	void assertBoxesToggle(MainActivity main, int button, int[][] boxes) {
		// Opens the category dialog; each row of boxes pairs a checkbox id at index 0 with the id
		// of the layer view it controls at index 1.
		click(main.findViewById(button));
		Dialog dialog = latestDialog();
		for (int[] box : boxes) {
			View layer = main.findViewById(box[1]);
			CheckBox checkbox = (CheckBox) dialog.findViewById(box[0]);
			// The box must start in step with its layer, ticked exactly when the layer is VISIBLE.
			assertEquals(View.VISIBLE == layer.getVisibility(), checkbox.isChecked());
			click(checkbox);
			boolean shown = checkbox.isChecked();
			// A hidden layer is GONE, not INVISIBLE; the message names the layer by its resource
			// entry name, so a failure shows which one.
			assertEquals("layer " + main.getResources().getResourceEntryName(box[1]), shown ? View.VISIBLE : View.GONE, layer.getVisibility());
			// Each box is clicked twice so the layer ends as it began; this matters because
			// cb_horizon appears in two rows, and the second row must start from the untoggled
			// state.
			click(checkbox);
			assertEquals(shown ? View.GONE : View.VISIBLE, layer.getVisibility());
		}
		// Each category has its own cancel button, chosen from the button that opened the dialog;
		// any button other than info, moon or sun is taken as the stars dialog.
		click(dialog, button == R.id.B_menu32_info ? R.id.B_infodialog_cancel : button == R.id.B_menu32_moon
				? R.id.B_moondialog_cancel : button == R.id.B_menu32_sun ? R.id.B_sundialog_cancel : R.id.B_starsdialog_cancel);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void eachBoxShowsOrHidesItsLayerAtOnce() {
		MainActivity main = layersMenu();
		// All four categories are checked in turn on one activity, each dialog closed by cancel
		// before the next opens.
		assertBoxesToggle(main, R.id.B_menu32_stars, new int[][] {{R.id.cb_stars, R.id.IV_stars},
				{R.id.cb_asterisms, R.id.IV_asterisms}, {R.id.cb_ecliptic, R.id.IV_ecliptic}, {R.id.cb_zodiaclabels, R.id.IV_zodiac_labels}});
		assertBoxesToggle(main, R.id.B_menu32_sun, new int[][] {{R.id.cb_sun, R.id.IV_sun},
				{R.id.cb_corona, R.id.IV_suncorona}, {R.id.cb_earthshadow, R.id.IV_earthcrustshadow}});
		assertBoxesToggle(main, R.id.B_menu32_moon, new int[][] {{R.id.cb_moon, R.id.IV_moon}, {R.id.cb_tide, R.id.IV_tide}});
		// The horizon box drives both the east and the west horizon views, hence its two rows.
		assertBoxesToggle(main, R.id.B_menu32_info, new int[][] {{R.id.cb_horizon, R.id.IV_horizoneast},
				{R.id.cb_horizon, R.id.IV_horizonwest}, {R.id.cb_horizonlabels, R.id.IV_horizon_labeleast},
				{R.id.cb_zenith, R.id.IV_zenith}, {R.id.cb_zenithlabel, R.id.IV_zenith_label},
				{R.id.cb_person1, R.id.IV_person1}, {R.id.cb_person2, R.id.IV_person2}});
	}

	@Test
	public void imageLayersSwapTheirPictures() {
		MainActivity main = layersMenu();
		// The adapter gives access to the moon phaser's bitmap view, which is checked after the
		// phase box is clicked.
		ClockAdapter clock = adapter(main);
		click(main.findViewById(R.id.B_menu32_sun));
		// Unticking blue sky keeps its view but swaps the picture for a black pixel; ticking it
		// again brings back the sky image.
		click(latestDialog(), R.id.cb_bluesky);
		assertEquals(R.drawable.black_pixel, drawableOf(main, R.id.IV_blueskybig));
		click(latestDialog(), R.id.cb_bluesky);
		assertEquals(R.drawable.blueskybigflat01, drawableOf(main, R.id.IV_blueskybig));

		click(main.findViewById(R.id.B_menu32_moon));
		// The moon shadow likewise swaps to an empty pixel, while the phase box hides the phaser's
		// bitmap outright as GONE.
		click(latestDialog(), R.id.cb_moonshadow);
		assertEquals(R.drawable.empty_pixel, drawableOf(main, R.id.IV_moonshadow));
		click(latestDialog(), R.id.cb_moonphase);
		assertEquals(View.GONE, clock.mMoonPhaser.iv_bitmap.getVisibility());
		click(latestDialog(), R.id.cb_moonshadow);
		assertEquals(R.drawable.moonshadow01, drawableOf(main, R.id.IV_moonshadow));
	}

	static int drawableOf(MainActivity main, int id) {
		// Reads which drawable resource an ImageView shows through Robolectric's shadow of the
		// drawable; TimeControlsTest uses it too.
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void saveWritesTheTickedDestinationsOnly() {
		MainActivity main = layersMenu();
		click(main.findViewById(R.id.B_menu32_stars));
		// Unticking stars makes the saved value false, and the reads below default to true, so
		// false proves the save happened.
		click(latestDialog(), R.id.cb_stars);
		click(latestDialog(), R.id.B_starsdialog_save);

		Dialog where = latestDialog();
		assertEquals("Save These Settings Where?", shadowOf(where).getTitle().toString());
		// App and widget are ticked and wallpaper is left unticked, which is why myWallpaperPrefs
		// must not gain a STARS key.
		click(where, R.id.cb_ssd_app);
		click(where, R.id.cb_ssd_widget);
		click(where, R.id.b_ssd_save);
		assertFalse(where.isShowing());

		SharedPreferences appPrefs = main.getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);
		SharedPreferences widgetPrefs = main.getSharedPreferences("myWidgetPrefs", Context.MODE_PRIVATE);
		assertFalse(appPrefs.getBoolean("STARS", true));
		assertFalse(widgetPrefs.getBoolean("STARS", true));
		// The widget save also writes a detaillevel of 3.
		assertEquals(3, widgetPrefs.getInt("detaillevel", 0));
		assertFalse(main.getSharedPreferences("myWallpaperPrefs", 0).contains("STARS"));

		// Cancel saves nothing.
		click(main.findViewById(R.id.B_menu32_stars));
		// This click turns stars back on, so a save would write true; the app prefs staying false
		// shows that cancel wrote nothing.
		click(latestDialog(), R.id.cb_stars);
		click(latestDialog(), R.id.B_starsdialog_save);
		click(latestDialog(), R.id.cb_ssd_app);
		click(latestDialog(), R.id.b_ssd_cancel);
		assertFalse(appPrefs.getBoolean("STARS", true));
	}
}
