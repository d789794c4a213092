package com.solnorio.celestialclock;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

/**
 * The pannable, zoomable frame of the clock. It holds one child, the full clock layout, laid out
 * at its own LayoutParams size (6000 or 3000 px square) and drawn translated by (mPosX, mPosY) and
 * then scaled by mScaleFactor. One finger drags the clock; two fingers pinch-zoom it about the
 * pinch's focal point.
 */
public class ZoomableViewGroup extends ViewGroup {

	// Screen position, in px, of the child's top left corner. MainActivity reads and moves these
	// on rotation.
	public float mPosX = 0f;
	public float mPosY = 0f;
	float mScaleFactor = 1f;

	/**
	 * Fraction of the scaled layout's width that the screen's short side spans at full zoom-out,
	 * as MainActivity's DESIREDRATIO (0.22) is at start. The smallest scale is therefore
	 * shortside / viewsize / ratio: for a 1080 px screen and the 6000 px layout, 1080 / 6000 /
	 * 0.86 = 0.209, below the start scale of 0.818. MainActivity sets 0.43 for the half-size
	 * 3000 px layout.
	 */
	public float zoomoutscaletoscreensizeratio = 0.86f;
	float mMinScaleFactor = 0f;

	int screenWidth, screenHeight;
	float viewSize = 0f;

	boolean BOUNDARYENABLED = false;
	float boundarySize = 0f;

	private static final int INVALID_POINTER_ID = -1;
	private int mActivePointerId = INVALID_POINTER_ID;
	private float mLastTouchX, mLastTouchY;
	private ScaleGestureDetector mScaleDetector;

	public ZoomableViewGroup(Context context) {
		super(context);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	/**
	 * With updatelimit the zoom-out limit is worked out again for the new size (both callers pass
	 * true). The limit needs the view size too, so until setViewSize has run it stays at 0.
	 */
	public void setScreenSize(int width, int height, boolean updatelimit) {
		screenWidth = width;
		screenHeight = height;
		if (updatelimit) { setMinScaleFactor(); }
	}

	// Side length in px of the square child layout.
	public void setViewSize(float size) {
		viewSize = size;
		setMinScaleFactor();
	}

	private void setMinScaleFactor() {
		if (viewSize > 0) {
			int shortside = Math.min(screenWidth, screenHeight);
			mMinScaleFactor = (float) shortside / viewSize / zoomoutscaletoscreensizeratio;
		}
	}

	/**
	 * Sets the child's screen offset directly. Neither this nor setScaleFactor is held to the zoom
	 * limit or the boundary: only drags and pinches are.
	 */
	public void setFocus(float x, float y) {
		mPosX = x;
		mPosY = y;
		invalidate();
	}

	public void setScaleFactor(float scale) {
		mScaleFactor = scale;
		invalidate();
	}

	public void setBoundaryEnabled(boolean enabled) {
		BOUNDARYENABLED = enabled;
	}

	/**
	 * Side, in layout px, of the square centred on the layout's centre that the layout point under
	 * the screen's centre must stay inside. MainActivity gives one fifth of the layout (1200 of
	 * 6000), so its start focus at 50% across and 53% down (180 px below the centre) is inside.
	 */
	public void setSquareBoundaries(int size) {
		boundarySize = size;
	}

	private void keepInBoundary() {
		if (!BOUNDARYENABLED) { return; }
		float low = (viewSize - boundarySize) / 2f;
		float high = (viewSize + boundarySize) / 2f;
		// the layout point now at the screen's centre, held inside the square
		float centrex = ((screenWidth / 2f) - mPosX) / mScaleFactor;
		float centrey = ((screenHeight / 2f) - mPosY) / mScaleFactor;
		centrex = Math.max(low, Math.min(high, centrex));
		centrey = Math.max(low, Math.min(high, centrey));
		mPosX = (screenWidth / 2f) - centrex * mScaleFactor;
		mPosY = (screenHeight / 2f) - centrey * mScaleFactor;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The child keeps its own size, however small the screen.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(mPosX, mPosY);
		canvas.scale(mScaleFactor, mScaleFactor);
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mScaleDetector.onTouchEvent(ev);

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastTouchX = ev.getX();
			mLastTouchY = ev.getY();
			mActivePointerId = ev.getPointerId(0);
			break;
		case MotionEvent.ACTION_MOVE: {
			int index = ev.findPointerIndex(mActivePointerId);
			if (index < 0) { break; }
			float x = ev.getX(index);
			float y = ev.getY(index);
			// Only one finger drags. Two fingers pinch, and the scale listener moves the clock.
			if (ev.getPointerCount() == 1) {
				mPosX += x - mLastTouchX;
				mPosY += y - mLastTouchY;
				keepInBoundary();
				invalidate();
			}
			mLastTouchX = x;
			mLastTouchY = y;
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			// If the dragging finger lifts, the other one takes over the drag.
			int index = ev.getActionIndex();
			if (ev.getPointerId(index) == mActivePointerId) {
				int newindex = (index == 0) ? 1 : 0;
				mLastTouchX = ev.getX(newindex);
				mLastTouchY = ev.getY(newindex);
				mActivePointerId = ev.getPointerId(newindex);
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mActivePointerId = INVALID_POINTER_ID;
			break;
		}
		return true;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float newscale = Math.max(mScaleFactor * detector.getScaleFactor(), mMinScaleFactor);
			float focusx = detector.getFocusX();
			float focusy = detector.getFocusY();
			// The layout point under the focal point stays under it.
			mPosX = focusx - (focusx - mPosX) * newscale / mScaleFactor;
			mPosY = focusy - (focusy - mPosY) * newscale / mScaleFactor;
			mScaleFactor = newscale;
			keepInBoundary();
			invalidate();
			return true;
		}
	}
}
