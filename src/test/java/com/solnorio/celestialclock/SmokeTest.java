package com.solnorio.celestialclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.solnorio.celestialclock");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launch).setup();
		MainActivity a = c.get();
		a.findViewById(R.id.IV_cjm).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNotNull(a.findViewById(R.id.IV_sun));
		System.out.println("scale " + MainActivity.ZVG_outer.mScaleFactor + " pos " + MainActivity.ZVG_outer.mPosX + "," + MainActivity.ZVG_outer.mPosY + " screen " + MainActivity.screenWidth + "x" + MainActivity.screenHeight);
	}
}
