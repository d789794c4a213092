package com.solnorio.celestialclock;

import static com.solnorio.celestialclock.ClockTestSupport.app;
import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The moon's phase: each quarter of the sun-minus-moon angle moves its own layers. */
@RunWith(RobolectricTestRunner.class)
public class MoonPhaserTest {

	// The widget's dial: 6% of the 470 px screen height, made even: 28 px, 14 px a half.
	MoonPhaser phaser = new MoonPhaser(app(), 2);

	void assertLayers(float angle, int shadowLeft, int shadowRight, int blockLeft, int cutawayLeft, int blockRight, int cutawayRight) {
		phaser.setPhase(angle, 2);
		assertEquals(28, phaser.screenx);
		assertWidth(phaser.iv_shadowleft, shadowLeft);
		assertWidth(phaser.iv_shadowright, shadowRight);
		assertWidth(phaser.iv_blockleft, blockLeft);
		assertWidth(phaser.iv_cutawayleft, cutawayLeft);
		assertWidth(phaser.iv_blockright, blockRight);
		assertWidth(phaser.iv_cutawayright, cutawayRight);
		assertNotNull(phaser.iv_bitmap.getDrawable());
	}

	// -1: the layer is not shown in this quarter
	static void assertWidth(View layer, int width) {
		if (width < 0) {
			assertEquals(View.INVISIBLE, layer.getVisibility());
		} else {
			assertEquals(View.VISIBLE, layer.getVisibility());
			assertEquals(width, layer.getLayoutParams().width);
		}
	}

	@Test
	public void eachQuarterSizesItsLayers() {
		// 0 to 90: the right shadow narrows, 14 * (1 - 0.5^1.75) at 45
		assertLayers(45, 14, 10, -1, -1, -1, -1);
		// 90 to 180: the left block narrows, 14 * (1 - 0.5^(1/1.75)) at 135
		assertLayers(135, -1, -1, 5, 9, -1, -1);
		// 180 to 270: the right block grows, 14 * 0.5^1.75 at 225
		assertLayers(225, -1, -1, -1, -1, 5, 9);
		// 270 to 360: the left shadow grows, 14 * 0.5^(1/1.75) at 315
		assertLayers(315, 10, 14, -1, -1, -1, -1);
	}

	@Test
	public void anglesWrapIntoOneTurn() {
		assertLayers(405, 14, 10, -1, -1, -1, -1);
		assertLayers(-45, 10, 14, -1, -1, -1, -1);
		assertLayers(0, 14, 14, -1, -1, -1, -1);
		assertLayers(90, 14, 0, -1, -1, -1, -1);
	}

	@Test
	public void aSecondDialOfAnotherSizeLeavesTheFirstOnesSize() {
		// the main dial: 8% of the 470 px screen height, made even: 38 px
		MoonPhaser mainDial = new MoonPhaser(app(), 1);
		assertEquals(38, mainDial.screenx);
		assertLayers(45, 14, 10, -1, -1, -1, -1);
	}
}
