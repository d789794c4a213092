package com.solnorio.celestialclock;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * What the tests share: the app started from its launcher intent, and the host's clock. The app
 * reposts some runnables at zero delay for as long as they run (the date display, the moon-phase
 * animation), so the main looper is stepped a bounded number of tasks, never idled to empty.
 */
class ClockTestSupport {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static ActivityController<MainActivity> launch() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return Robolectric.buildActivity(MainActivity.class, launch).setup();
	}

	// Launches the app and taps the splash, as a user does, to reach the clock screen.
	static MainActivity startClock() {
		MainActivity main = launch().get();
		click(main.findViewById(R.id.IV_cjm));
		return main;
	}

	// Runs the tasks that are due now, at most a bounded number of them. Running a frame moves the
	// host's clock on, so what falls due after that waits for the next call.
	static void runDue() {
		runDue(100);
	}

	static void runDue(int most) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i < most && looper.getNextScheduledTaskTime().toMillis() != 0
				&& looper.getNextScheduledTaskTime().toMillis() <= now; i++) {
			looper.runOneTask();
		}
	}

	/**
	 * Moves the host's clock on by millis, running what falls due on the way as a device would:
	 * a runnable that reposts itself at zero delay runs a few times in each 16 ms frame.
	 */
	static void advance(long millis) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + millis;
		while (true) {
			runDue(10);
			long now = SystemClock.uptimeMillis();
			if (now >= end) { break; }
			long next = looper.getNextScheduledTaskTime().toMillis();
			long target = (next == 0 || next > now) ? Math.min(end, next == 0 ? end : next) : Math.min(end, now + 16);
			ShadowSystemClock.advanceBy(Duration.ofMillis(target - now));
		}
		runDue(10);
	}

	static void click(View view) {
		assertTrue("a view to tap", view != null && view.isShown());
		view.performClick();
		// a frame, so that what the tap posts behind the next layout runs too
		advance(16);
	}

	static void click(Dialog dialog, int id) {
		click(dialog.findViewById(id));
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	static ClockAdapter adapter(MainActivity main) {
		return main.mClockAdapter;
	}

	/**
	 * Runs a step that ends in restart(): its alarm is set, then System.exit(2) is refused so the
	 * test goes on.
	 */
	@SuppressWarnings("removal")
	static void expectExit(Runnable step) {
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			step.run();
			fail("restart should end the process");
		} catch (SecurityException e) {
			assertTrue(e.getMessage(), e.getMessage().equals("exit 2"));
		} finally {
			System.setSecurityManager(before);
		}
	}
}
