/*
 * Replaces WallpaperService.Engine's surface holder under Robolectric, so the engine draws into
 * the static surface bitmap and every unlockCanvasAndPost is counted. Both fields are static and
 * outlive any engine, so a test must set surface before the engine locks a canvas and reset posts
 * to count frames from zero.
 */
package com.solnorio.celestialclock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part of a live wallpaper, which Robolectric lacks: the engine's SurfaceHolder, here a
 * bitmap whose canvas the engine locks. Everything the engine draws lands in {@link #surface}.
 */
@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {

	/**
	 * Set by the test before drawing; lockCanvas and getSurfaceFrame both read it.
	 */
	public static Bitmap surface;
	public static int posts;

	@Implementation
	protected SurfaceHolder getSurfaceHolder() {
		// A new holder on each call is harmless, since all of its state lives in the static
		// fields.
		return new BitmapHolder();
	}

	static class BitmapHolder implements SurfaceHolder {
		@Override public Canvas lockCanvas() { return new Canvas(surface); }
		@Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
		/**
		 * Counting posts tells tests how many frames the engine finished.
		 */
		@Override public void unlockCanvasAndPost(Canvas canvas) { posts++; }
		@Override public Rect getSurfaceFrame() { return new Rect(0, 0, surface.getWidth(), surface.getHeight()); }
		/**
		 * There is no real Surface, so callers get null.
		 */
		@Override public Surface getSurface() { return null; }
		@Override public boolean isCreating() { return false; }
		@Override public void addCallback(Callback callback) { }
		@Override public void removeCallback(Callback callback) { }
		@Override public void setType(int type) { }
		@Override public void setFixedSize(int width, int height) { }
		@Override public void setSizeFromLayout() { }
		@Override public void setFormat(int format) { }
		@Override public void setKeepScreenOn(boolean screenOn) { }
	}
}
