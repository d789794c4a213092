/*
 * Robolectric tests for the three home-screen widget providers and the service that renders their
 * image. Each test creates a widget through the shadowed AppWidgetManager, checks that the
 * provider started WidgetUpdateService, and either inspects the widget's placeholder or runs the
 * service with runService and decodes the PNG file at png. The update throttle reads
 * "lastImageTime" from the "myPrefs" preferences, so timePasses is called before each widget
 * creation or tap that should start the service.
 */
package com.solnorio.celestialclock;

import static com.solnorio.celestialclock.ClockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.solnorio.celestialclock.billing.util.IabHelper;
import com.solnorio.celestialclock.billing.util.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;

/** The three home-screen widgets and their render service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A phone's screen: the service's 700 px renders fit its drawing cache.
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {ShadowFileContentResolver.class, ShadowFileContentResolver.RealGetBitmap.class})
public class WidgetTest {

	// Both fields are set again before each test by deviceStorage.
	AppWidgetManager widgets;
	File png;

	@Before
	public void deviceStorage() {
		widgets = AppWidgetManager.getInstance(app());
		File download = new File(Environment.getExternalStorageDirectory(), "Download");
		download.mkdirs();
		// runService reads the service's render back from this file; the Download folder is
		// created first so the path exists.
		png = new File(download, "screenshottest.png");
	}

	Bitmap shown(int widgetId) {
		// Reads the image view inside the RemoteViews the shadow manager holds for this widget;
		// the cast requires the view's drawable to be a BitmapDrawable.
		ImageView image = shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.IV_widget_image_4);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	// Runs the next started service as the system does: onStartCommand, then its worker thread.
	Bitmap runService() throws Exception {
		Intent started = shadowOf(app()).getNextStartedService();
		assertNotNull("the provider started the service", started);
		assertEquals(WidgetUpdateService.class.getName(), started.getComponent().getClassName());
		ServiceController<WidgetUpdateService> service = Robolectric.buildService(WidgetUpdateService.class, started);
		// Start flags 0 and start id 1, as for a first start of the service.
		service.create().startCommand(0, 1);
		// Polls up to 600 times at 50 ms, about 30 s, until the service has called stopSelf.
		for (int i = 0; i < 600 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
			Thread.sleep(50);
		}
		assertTrue("the service finished", shadowOf(service.get()).isStoppedBySelf());
		try (FileInputStream in = new FileInputStream(png)) {
			return BitmapFactory.decodeStream(in);
		}
	}

	static void assertColour(int expected, int actual) {
		// Compares each 8-bit channel, alpha included, within a tolerance of 4; for example, an
		// expected red of 0xE0 accepts 0xDC through 0xE4.
		for (int shift = 0; shift < 32; shift += 8) {
			assertEquals(Integer.toHexString(actual), expected >>> shift & 0xFF, actual >>> shift & 0xFF, 4);
		}
	}

	// The throttle counts real time since the last image; this stands for time passing.
	static void timePasses() {
		// A last-image time of 1 ms after the epoch lies far behind any real clock, so the
		// throttle window has passed.
		app().getSharedPreferences("myPrefs", 0).edit().putLong("lastImageTime", 1).commit();
	}

	@Test
	public void eachProviderUpdatesItsOwnWidgetWithThePlaceholder() {
		for (Class<? extends AppWidgetProvider> provider : new Class[] {CCWidgetProvider1.class, CCWidgetProvider2.class, CCWidgetProvider3.class}) {
			timePasses();
			int id = shadowOf(widgets).createWidget(provider, R.layout.widget_layout01);
			Intent started = shadowOf(app()).getNextStartedService();
			assertNotNull(provider.getSimpleName() + " started the service", started);
			assertEquals(WidgetUpdateService.class.getName(), started.getComponent().getClassName());
			Bitmap placeholder = shown(id);
			// The placeholder's centre pixel must be exactly this opaque grey.
			assertEquals(0xFF5A5A5A, placeholder.getPixel(placeholder.getWidth() / 2, placeholder.getHeight() / 2));
		}
	}

	@Test
	public void unpaidTheServiceRendersThePurchaseImageWithRoundedCorners() throws Exception {
		timePasses();
		shadowOf(widgets).createWidget(CCWidgetProvider2.class, R.layout.widget_layout01);
		Bitmap render = runService();
		assertEquals(700, render.getWidth());
		assertColour(0xFFE0B030, render.getPixel(350, 350));
		assertEquals(0xFF000000, render.getPixel(350, 30));
		// An alpha of zero at (3, 3) shows the corner was cut away by the rounding.
		assertEquals(0, render.getPixel(3, 3) >>> 24);
		assertEquals(0, app().getSharedPreferences("myPrefs", 0).getInt("stampnumber", -1));

	}

	@Test
	public void withTheUpgradeTheServiceRendersTheClockFromTheWidgetSettings() throws Exception {
		// The purchase is added before launch so the inventory query made at startup reports it,
		// and the list is cleared afterwards because it is static and would otherwise carry over
		// into later tests.
		IabHelper.testPurchases.add(new Purchase("key01", "20240301101500"));
		launch();
		IabHelper.testPurchases.clear();
		timePasses();
		shadowOf(widgets).createWidget(CCWidgetProvider3.class, R.layout.widget_layout01);
		Bitmap render = runService();
		assertEquals(3, app().getSharedPreferences("myWidgetPrefs", 0).getInt("detaillevel", 0));
		// the earth, with its shadow over it, in the middle of the sky
		int earth = render.getPixel(350, 350);
		// The centre pixel must be reddish, with red above blue but below 0x7A.
		assertTrue(Integer.toHexString(earth), (earth >> 16 & 0xFF) > (earth & 0xFF) && (earth >> 16 & 0xFF) < 0x7A);
		int sky = render.getPixel(350, 40);
		// Near the top edge, blue must outweigh red.
		assertTrue(Integer.toHexString(sky), (sky & 0xFF) > (sky >> 16 & 0xFF));
		assertEquals(0, render.getPixel(3, 3) >>> 24);
	}

	@Test
	public void aTapUpdatesAgainButNotInsideTheThrottleWindow() throws Exception {
		timePasses();
		int id = shadowOf(widgets).createWidget(CCWidgetProvider1.class, R.layout.widget_layout01);
		runService();

		// at once: inside the window, nothing happens
		shadowOf(widgets).getViewFor(id).findViewById(R.id.IV_widget_image_4).performClick();
		advance(16);
		assertNull(shadowOf(app()).getNextStartedService());

		// Resetting the time puts the second tap outside the window, so this time it starts the
		// service.
		timePasses();
		shadowOf(widgets).getViewFor(id).findViewById(R.id.IV_widget_image_4).performClick();
		advance(16);
		assertNotNull(shadowOf(app()).getNextStartedService());
		// The widget still shows an image of the render's 700 px width.
		assertEquals(700, shown(id).getWidth());
	}
}
