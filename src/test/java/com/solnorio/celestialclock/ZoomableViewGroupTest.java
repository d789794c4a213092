package com.solnorio.celestialclock;

import static com.solnorio.celestialclock.ClockTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Pan and pinch-zoom the clock on the screen MainActivity builds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZoomableViewGroupTest {

	ZoomableViewGroup zoom;
	float startScale = 320f / 6000f / 0.22f;

	@Before
	public void startTheClock() {
		startClock();
		zoom = MainActivity.ZVG_outer;
	}

	void touch(int action, float... xy) {
		int pointers = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1f;
			coords[i].size = 1f;
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, pointers, props, coords, 0, 0, 1f, 1f, 0, 0, 0x1002, 0);
		zoom.dispatchTouchEvent(event);
		event.recycle();
		advance(20);
	}

	void drag(float dx, float dy) {
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		touch(MotionEvent.ACTION_MOVE, 100 + dx / 2, 200 + dy / 2);
		touch(MotionEvent.ACTION_MOVE, 100 + dx, 200 + dy);
		touch(MotionEvent.ACTION_UP, 100 + dx, 200 + dy);
	}

	// Two fingers on a diagonal through (cx, cy), moved from span `from` to span `to`.
	void pinch(float cx, float cy, float from, float to) {
		float d = from / 2.8284f;
		touch(MotionEvent.ACTION_DOWN, cx - d, cy - d);
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - d, cy - d, cx + d, cy + d);
		for (int step = 1; step <= 10; step++) {
			d = (from + (to - from) * step / 10) / 2.8284f;
			touch(MotionEvent.ACTION_MOVE, cx - d, cy - d, cx + d, cy + d);
		}
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - d, cy - d, cx + d, cy + d);
		touch(MotionEvent.ACTION_UP, cx - d, cy - d);
	}

	// Screen x of the sun's centre row, as drawn.
	int sunX() {
		Bitmap drawn = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		zoom.draw(new Canvas(drawn));
		int[] pos = new int[2];
		int sumx = 0, count = 0;
		for (int y = 0; y < 470; y++) {
			for (int x = 0; x < 320; x++) {
				if (drawn.getPixel(x, y) == 0xFFFFD740) { sumx += x; count++; }
			}
		}
		assertTrue("the sun is drawn", count > 0);
		return Math.round((float) sumx / count);
	}

	@Test
	public void oneFingerDragMovesTheDrawnClock() {
		float x = zoom.mPosX, y = zoom.mPosY;
		int sunBefore = sunX();
		drag(40, -30);
		assertEquals(x + 40, zoom.mPosX, 0.5f);
		assertEquals(y - 30, zoom.mPosY, 0.5f);
		assertEquals(startScale, zoom.mScaleFactor, 1e-5);
		assertEquals(sunBefore + 40, sunX(), 1);
	}

	@Test
	public void pinchScalesAboutTheFocalPoint() {
		float cx = 160, cy = 200;
		float layoutX = (cx - zoom.mPosX) / zoom.mScaleFactor;
		float layoutY = (cy - zoom.mPosY) / zoom.mScaleFactor;
		pinch(cx, cy, 200, 400);
		// the detector starts once the span has grown past its slop, so a little under 2x
		assertTrue(zoom.mScaleFactor > startScale * 1.6f && zoom.mScaleFactor <= startScale * 2f);
		// the layout point under the fingers stays under them
		assertEquals(layoutX, (cx - zoom.mPosX) / zoom.mScaleFactor, 1f);
		assertEquals(layoutY, (cy - zoom.mPosY) / zoom.mScaleFactor, 1f);
	}

	@Test
	public void zoomOutStopsAtTheLimit() {
		for (int i = 0; i < 3; i++) {
			pinch(160, 235, 540, 180);
		}
		// the 6000 px layout spans at most the short side / 0.86
		assertEquals(320f / 6000f / 0.86f, zoom.mScaleFactor, 1e-5);
	}

	@Test
	public void dragsStayInsideTheSquareBoundary() {
		drag(3000, 3000);
		// the screen's centre can go no further than 600 px up and left of the layout's centre
		assertEquals(2400f, (160f - zoom.mPosX) / zoom.mScaleFactor, 0.5f);
		assertEquals(2400f, (235f - zoom.mPosY) / zoom.mScaleFactor, 0.5f);
		drag(-6000, -6000);
		assertEquals(3600f, (160f - zoom.mPosX) / zoom.mScaleFactor, 0.5f);
	}
}
