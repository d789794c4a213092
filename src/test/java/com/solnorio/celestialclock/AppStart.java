package com.solnorio.celestialclock;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.service.wallpaper.WallpaperService;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts the app in Robolectric, its host here, and does the host's part only:
 * mvn test -Dtest=AppStart
 * It launches MainActivity from the package's launch intent and taps the splash, updates one
 * widget through its provider and runs WidgetUpdateService as the system would, and draws the
 * live wallpaper once. The three screens are written to target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {ShadowWallpaperEngine.class,
		ShadowFileContentResolver.class, ShadowFileContentResolver.RealGetBitmap.class})
public class AppStart {

	final File out = new File("target/screenshots");

	@Test
	public void start() throws Exception {
		out.mkdirs();
		Context app = RuntimeEnvironment.getApplication();

		// The app: launcher intent, then a tap on the splash.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		main.findViewById(R.id.IV_cjm).performClick();
		ClockTestSupport.advance(16);
		save(draw(main.getWindow().getDecorView()), "app.png");

		// A home-screen widget: the launcher adds it, its provider updates it and starts the
		// render service, which the system then runs on its worker thread.
		new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		shadowOf(widgets).createWidget(CCWidgetProvider1.class, R.layout.widget_layout01);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		ServiceController<WidgetUpdateService> service = Robolectric.buildService(WidgetUpdateService.class, started);
		service.create().startCommand(0, 1);
		for (int i = 0; i < 600 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
			Thread.sleep(50);
		}
		Files.copy(new File(Environment.getExternalStorageDirectory(), "Download/screenshottest.png").toPath(),
				new File(out, "widget.png").toPath(), StandardCopyOption.REPLACE_EXISTING);

		// The live wallpaper: the engine's first draw, on a phone-sized surface.
		ShadowWallpaperEngine.surface = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		WallpaperService.Engine engine = Robolectric.setupService(CCWallpaperService.class).onCreateEngine();
		ClockTestSupport.runDue();
		save(ShadowWallpaperEngine.surface, "wallpaper.png");
		engine.onVisibilityChanged(false);
		System.out.println("AppStart: screenshots in " + out.getAbsolutePath());
	}

	static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	void save(Bitmap bitmap, String name) throws Exception {
		try (FileOutputStream stream = new FileOutputStream(new File(out, name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
	}
}
