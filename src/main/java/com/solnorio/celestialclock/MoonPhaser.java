/*
 * Draws a moon-phase disc by stacking masking images over a moon face inside rl_holder, resizing
 * them for a phase angle, and then rendering that layout to a circular bitmap shown in iv_bitmap.
 * The constructor reads the display size, shrinks it to a small even square, and calls init to
 * build the layers with only the two shadows visible. setPhase hides every mask, then changePhase
 * picks the quarter the angle falls in, shows the pair of masks that quarter uses and resizes
 * them. The render either runs at once or is posted to anim_handler. initAnimation followed by
 * startAnimation steps the angle over time through the same path.
 */
package com.solnorio.celestialclock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class MoonPhaser {
	/**
	 * Builds the layer tree once. The order of the addView calls sets the drawing order: the moon
	 * face is at the bottom, the left-half group sits above the right shadow, and the right
	 * cutaway and block are on top. All sizes come from screenx and screeny, so the constructor
	 * must set those first.
	 */
	public void init() {
		rl_holder = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams rllp_holder = 
				new RelativeLayout.LayoutParams(screenx, screeny);
		rllp_holder.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// Half-width group pinned to the left edge. The left shadow, cutaway and block live inside
		// it, so ALIGN_PARENT_RIGHT on them means the centre line of the dial.
		RelativeLayout rl_leftholder = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams rllp_leftholder = 
				new RelativeLayout.LayoutParams(screenx / 2, screeny);
		rllp_leftholder.addRule(RelativeLayout.CENTER_IN_PARENT);
		rllp_leftholder.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		ImageView iv_moon = new ImageView(mContext);
		RelativeLayout.LayoutParams ivlp_moon = 
				new RelativeLayout.LayoutParams(screenx, screeny);
		ivlp_moon.addRule(RelativeLayout.CENTER_IN_PARENT);
		iv_moon.setImageResource(R.drawable.moonphaser_moonface);
		iv_moon.setScaleType(ScaleType.FIT_XY);
		
		// std layer
		iv_shadowleft = new ImageView(mContext);
		RelativeLayout.LayoutParams ivlp_shadowleft = 
				new RelativeLayout.LayoutParams(screenx / 2, screeny);
		ivlp_shadowleft.addRule(RelativeLayout.CENTER_VERTICAL);
		ivlp_shadowleft.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		iv_shadowleft.setImageResource(R.drawable.moonphaser_shadowleft);
		iv_shadowleft.setScaleType(ScaleType.FIT_XY);
		iv_shadowleft.setTranslationX(0);
		
		iv_shadowright = new ImageView(mContext);
		RelativeLayout.LayoutParams ivlp_shadowright = 
				new RelativeLayout.LayoutParams(screenx / 2, screeny);
		ivlp_shadowright.addRule(RelativeLayout.CENTER_VERTICAL);
		iv_shadowright.setImageResource(R.drawable.moonphaser_shadowright);
		iv_shadowright.setScaleType(ScaleType.FIT_XY);
		// Offsetting by half the side puts this half-width shadow's left edge on the centre line.
		// changePhase keeps this offset and changes only the width.
		iv_shadowright.setTranslationX(screenx / 2);
		
		// high layer
		iv_cutawayleft = new ImageView(mContext);
		RelativeLayout.LayoutParams ivlp_cutawayleft = 
				new RelativeLayout.LayoutParams(screenx / 2, screeny);
		ivlp_cutawayleft.addRule(RelativeLayout.CENTER_VERTICAL);
		ivlp_cutawayleft.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		iv_cutawayleft.setImageResource(R.drawable.moonphaser_cutawayleft);
		iv_cutawayleft.setScaleType(ScaleType.FIT_XY);
		
		iv_cutawayright = new ImageView(mContext);
		RelativeLayout.LayoutParams ivlp_cutawayright = 
				new RelativeLayout.LayoutParams(screenx / 4, screeny);
		ivlp_cutawayright.addRule(RelativeLayout.CENTER_VERTICAL);
		iv_cutawayright.setImageResource(R.drawable.moonphaser_cutawayright);
		iv_cutawayright.setScaleType(ScaleType.FIT_XY);
		// The same offset puts the right cutaway's left edge on the centre line. The quarter width
		// set above is replaced by changePhase.
		iv_cutawayright.setTranslationX(screenx / 2);
		
		iv_blockleft = new ImageView(mContext);
		// The view has not been laid out yet, so this logs 0.
		Log.d("LSC","cutawayleft width: " + Integer.toString(
				iv_cutawayleft.getWidth()));
		RelativeLayout.LayoutParams ivlp_blockleft = 
				new RelativeLayout.LayoutParams(screenx / 2, screeny);
		ivlp_blockleft.addRule(RelativeLayout.CENTER_VERTICAL);
		ivlp_blockleft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iv_blockleft.setImageResource(R.drawable.moonphaser_block);
		iv_blockleft.setScaleType(ScaleType.FIT_XY);
		
		iv_blockright = new ImageView(mContext);
		RelativeLayout.LayoutParams ivlp_blockright = 
				new RelativeLayout.LayoutParams(screenx / 4, screeny);
		ivlp_blockright.addRule(RelativeLayout.CENTER_VERTICAL);
		ivlp_blockright.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		iv_blockright.setImageResource(R.drawable.moonphaser_block);
		iv_blockright.setScaleType(ScaleType.FIT_XY);
		
		// The cutaways and blocks stay GONE until setPhase makes them take part.
		iv_cutawayleft.setVisibility(View.GONE);
		iv_cutawayright.setVisibility(View.GONE);
		iv_blockleft.setVisibility(View.GONE);
		iv_blockright.setVisibility(View.GONE);
		
		iv_shadowleft.setVisibility(View.VISIBLE);
		iv_shadowright.setVisibility(View.VISIBLE);
		
		rl_holder.addView(iv_moon, ivlp_moon);
		rl_leftholder.addView(iv_shadowleft, ivlp_shadowleft);
		rl_holder.addView(iv_shadowright, ivlp_shadowright);
		rl_holder.addView(rl_leftholder, rllp_leftholder);
		rl_leftholder.addView(iv_cutawayleft, ivlp_cutawayleft);
		rl_leftholder.addView(iv_blockleft, ivlp_blockleft);
		rl_holder.addView(iv_cutawayright, ivlp_cutawayright);
		rl_holder.addView(iv_blockright, ivlp_blockright);
		
		iv_bitmap = new ImageView(mContext);
		// Padding is a fraction of the square's side. For example, a side of 154 gives ceil(0.2 ×
		// 154) = ceil(30.8) = 31 px, applied on the left and top only.
		int padding = (int) Math.ceil(MOONPHASESCREENPADDING * screeny);
		iv_bitmap.setPadding(padding, padding, 0, 0);
		Log.e("LSC","moonphase padding is: " + 
				Integer.toString(padding));
		// This image stays in iv_bitmap until the first render replaces it with a drawn bitmap.
		iv_bitmap.setImageResource(R.drawable.crap);
	}

	float moonangle;
	float moonphaseangle;
	
	Calendar mCalendar; 
	Context mContext;
	
	RelativeLayout rl_holder;
	
	ImageView iv_cutawayleft;
	ImageView iv_cutawayright;
	ImageView iv_blockleft;
	ImageView iv_blockright;
	
	ImageView iv_shadowleft;
	ImageView iv_shadowright;
	
	ImageView iv_bitmap;
	RelativeLayout.LayoutParams ivlp_bitmap;
	
	float sunangle;
	/**
	 * Phase angle in degrees, read by changePhase. changePhase wraps it in place, so after a call
	 * it holds the wrapped value.
	 */
	public float deltaangle = 0;
					// 0.08f in main container
	float MOONPHASESCREENPERCENTAGE = 0.08f;
	final float MOONPHASESCREENPADDING = 0.2f;
	
	/**
	 * Each instance keeps its own size, so a widget's dial and the main dial do not resize each
	 * other.
	 */
	int screenx;
	int screeny;
	
	public boolean INITIALIZED = false;
	public boolean WALLPAPERINITIALIZED = false;
	public boolean WIDGETINITIALIZED = false;
	
	/**
	 * Sizes the dial from the display height only. A 1920 px tall screen at 0.08 gives
	 * floor(153.6) = 153, which is odd and becomes 154; screenx is then set equal, so the dial is
	 * square.
	 */
	MoonPhaser(Context context, int destination) {
		mContext = context;
		if (destination == CCSettings.FORWIDGET) {			// for widget, use percentage at 0.06f
			MOONPHASESCREENPERCENTAGE = 0.06f;  // otherwise 0.08 happens
		}
		// Fills both fields with the full display size; only screeny is used before both are
		// replaced below.
		getScreenSize();
		
		// MOONPHASESCREENPERCENTAGE is set in constructor
		screeny = 
				(int) Math.floor(screeny * MOONPHASESCREENPERCENTAGE);
		// An even side keeps screenx / 2 exact, so the left and right halves together span the
		// whole square.
		if (screeny % 2 == 1) screeny++;
		screenx = screeny;
		// Must run after the size is settled, since every layer size derives from it.
		init();
		
	}
	
	/**
	 * Bound to the thread that constructs this object; posted renders and animation frames run
	 * there.
	 */
	Handler anim_handler = new Handler();
	float anim_startangle;
	float anim_endangle;
	long anim_starttime;
	long anim_currenttime;
	long anim_timelength;
	
	final float degtorad = 0.01745329252f;
	
	/**
	 * angle is in degrees; changePhase wraps it into 0..360. FORWIDGET and FORWALLPAPER redraw
	 * immediately on the calling thread. FORAPP and any other value post the redraw to
	 * anim_handler, so iv_bitmap changes later.
	 */
	public void setPhase(float angle, int destination) {
		deltaangle = angle;
		// Hiding every mask first means only the pair changePhase shows for the new quarter is
		// drawn. Masks from the previous quarter would otherwise stay on screen.
		invisibilize();
		switch(destination) {
			case CCSettings.FORAPP:
				anim_handler.post(runChangePhase);
				break;
			case CCSettings.FORWIDGET:
				// For the widget and wallpaper, the change and render run synchronously, so
				// iv_bitmap holds the new image when setPhase returns.
				changePhase();
	    		iv_bitmap.setImageBitmap(
	    				circleCrop(drawToBitmap(rl_holder, screenx, screeny)));
				break;
			case CCSettings.FORWALLPAPER:
		    	changePhase();
	    		iv_bitmap.setImageBitmap(
	    				circleCrop(drawToBitmap(rl_holder, screenx, screeny)));
				break;
			default:
				anim_handler.post(runChangePhase);
		}
	}
	
	/**
	 * Leaves all six mask views INVISIBLE, which keeps their layout space but skips drawing them,
	 * unlike the GONE used in init.
	 */
	public void invisibilize() {
		iv_cutawayleft.setVisibility(View.VISIBLE);
		iv_cutawayright.setVisibility(View.VISIBLE);
		iv_blockleft.setVisibility(View.VISIBLE);
		iv_blockright.setVisibility(View.VISIBLE);
		
		iv_shadowleft.setVisibility(View.VISIBLE);
		iv_shadowright.setVisibility(View.VISIBLE);
		
		iv_cutawayleft.setVisibility(View.INVISIBLE);
		iv_cutawayright.setVisibility(View.INVISIBLE);
		iv_blockleft.setVisibility(View.INVISIBLE);
		iv_blockright.setVisibility(View.INVISIBLE);
		
		iv_shadowleft.setVisibility(View.INVISIBLE);
		iv_shadowright.setVisibility(View.INVISIBLE);
	}

	/**
	 * Keeps source pixels only inside a circle of radius screenx / 2 at the centre. The opaque
	 * circle is drawn first, then SRC_IN paints the source only where the destination already has
	 * alpha, leaving the corners transparent. The output is always screenx by screeny, so a larger
	 * source is cut off at the right and bottom.
	 */
	public Bitmap circleCrop(Bitmap sourceBitmap) {
	    Bitmap clippedBitmap = Bitmap.createBitmap(screenx, screeny, 
	    		Bitmap.Config.ARGB_8888); // ensure transparent background
	    Paint paint = new Paint();
	    Canvas canvas = new Canvas(clippedBitmap);

	    // apply circular mask
	    paint.setStyle(Paint.Style.FILL);
	    paint.setFilterBitmap(true);
	    canvas.drawCircle(screenx / 2, screeny / 2, 
	    		screenx/2, paint);

	    // apply clipping mask
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(sourceBitmap, 0, 0, paint);

	    return clippedBitmap;
	}
	
    /**
     * Renders a view at an exact size. It measures the view with EXACTLY specs equal to the
     * bitmap, lays it out at the origin, and copies its drawing cache onto the bitmap. This fresh
     * layout is what makes changed LayoutParams on the mask views take effect before drawing.
     */
    public static Bitmap 
    		drawToBitmap(View viewToDrawFrom, int width, int height)
    {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        viewToDrawFrom.setDrawingCacheEnabled(true);
        viewToDrawFrom.measure(View.MeasureSpec.makeMeasureSpec(canvas.getWidth(),
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
                canvas.getHeight(), View.MeasureSpec.EXACTLY));
        viewToDrawFrom.layout(0, 0, viewToDrawFrom.getMeasuredWidth(),
                viewToDrawFrom.getMeasuredHeight());
        canvas.drawBitmap(viewToDrawFrom.getDrawingCache(), 0, 0,
                new Paint());
        return bmp;
    }
	
	/**
	 * Reads deltaangle when it runs, not when it is posted, so each queued render draws whatever
	 * angle was set last.
	 */
	Runnable runChangePhase = new Runnable() {
		@Override
		public void run() {
	    	changePhase();
    		iv_bitmap.setImageBitmap(
    				circleCrop(drawToBitmap(rl_holder, screenx, screeny)));
		}
	};
	
	/**
	 * Maps deltaangle to mask widths in four quarters. Within a quarter, the progress (angle −
	 * start) / 90 is raised to 1.75 or to 1 / 1.75, so the edge moves unevenly across the quarter.
	 * Half widths use the integer screenx / 2, so with side 154 every example below uses 77.
	 */
	void changePhase() {
		
		float compexp = 1.75f;
		// Values above 360 lose 360 and are handled by the recursive call, so 725 becomes 365 and
		// then 5. Exactly 360 falls to the next branch and gives a full-width left shadow.
		if (deltaangle > 360) {
			deltaangle -= 360;
			changePhase();
		}
		
		else if (deltaangle > 270) {
			// deltaangle = 270 -> 360

			float shadowrightpreangle = 
					90 * (float) Math.pow((deltaangle - 270) / 90 , (1/compexp));

			iv_shadowleft.setVisibility(View.VISIBLE);
			iv_shadowright.setVisibility(View.VISIBLE);
			
			// At 315, (45 / 90)^(1 / 1.75) ≈ 0.673 gives a pre-angle of about 60.6. The left
			// shadow is then ceil(77 × 0.673) = 52 px wide, pinned to the centre line, while the
			// right shadow covers its whole half.
			RelativeLayout.LayoutParams ivlp_shadowleft = 
					new RelativeLayout.LayoutParams(
							(int) Math.ceil(((screenx / 2) * (shadowrightpreangle / 90))), 
							screeny);
			ivlp_shadowleft.addRule(RelativeLayout.CENTER_VERTICAL);
			ivlp_shadowleft.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			iv_shadowleft.setLayoutParams(ivlp_shadowleft);
			
			RelativeLayout.LayoutParams ivlp_shadowright = 
					new RelativeLayout.LayoutParams(
							(int) Math.ceil((screenx / 2)), 
							screeny);
			ivlp_shadowright.addRule(RelativeLayout.CENTER_VERTICAL);
			iv_shadowright.setLayoutParams(ivlp_shadowright);
		}
		else if (deltaangle > 180) {
			// deltaangle = 180 -> 270
			
			iv_cutawayright.setVisibility(View.VISIBLE);
			iv_blockright.setVisibility(View.VISIBLE);
			// At 225, 0.5^1.75 ≈ 0.297 gives about 26.8. The right block is ceil(77 × 0.297) = 23
			// px at the outer edge, and the cutaway fills the other 54 px from the centre line;
			// the two always add up to screenx / 2.
			float rectangleangle = 
					90 * (float) Math.pow((deltaangle - 180) / 90 , compexp);
			int blockrightwidth = (int) Math.ceil((screenx / 2) * (rectangleangle / 90));
			
			RelativeLayout.LayoutParams ivlp_blockright = 
					new RelativeLayout.LayoutParams(blockrightwidth, 
							screeny);
			ivlp_blockright.addRule(RelativeLayout.CENTER_VERTICAL);
			ivlp_blockright.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			iv_blockright.setLayoutParams(ivlp_blockright);
			
			RelativeLayout.LayoutParams ivlp_cutawayright = 
					new RelativeLayout.LayoutParams(
					(screenx / 2) - blockrightwidth, screeny);
			ivlp_cutawayright.addRule(RelativeLayout.CENTER_VERTICAL);
			// ALIGN_PARENT_LEFT together with the translation set in init places the cutaway's
			// left edge on the centre line.
			ivlp_cutawayright.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			iv_cutawayright.setLayoutParams(ivlp_cutawayright);
			
		}
		else if (deltaangle > 90) {
			// angle == 90 -> 180
			
			iv_cutawayleft.setVisibility(View.VISIBLE);
			iv_blockleft.setVisibility(View.VISIBLE);
			// At 135, 0.5^(1 / 1.75) ≈ 0.673 gives about 60.6. The left block is ceil(77 × 29.4 /
			// 90) = 26 px at the outer edge, and the cutaway takes the other 51 px up to the
			// centre line; the block narrows as the angle grows.
			float rectangleangle = 
					90 * (float) Math.pow((deltaangle - 90) / 90 , (1/compexp));

			int blockleftwidth = 
					(int) Math.ceil((screenx / 2) * ((90 - rectangleangle)/90));
			RelativeLayout.LayoutParams ivlp_blockleft = 
					new RelativeLayout.LayoutParams(blockleftwidth, 
							screeny);
			ivlp_blockleft.addRule(RelativeLayout.CENTER_VERTICAL);
			ivlp_blockleft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			iv_blockleft.setLayoutParams(ivlp_blockleft);
			
			RelativeLayout.LayoutParams ivlp_cutawayleft = 
					new RelativeLayout.LayoutParams(
					(screenx / 2) - blockleftwidth, screeny);
			ivlp_cutawayleft.addRule(RelativeLayout.CENTER_VERTICAL);
			ivlp_cutawayleft.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			iv_cutawayleft.setLayoutParams(ivlp_cutawayleft);

		}
		else if (deltaangle >= 0) {
			// angle == 0 -> 90
			
			float shadowleftpreangle = 
					90 * (float) Math.pow((deltaangle / 90) , compexp);
			
			iv_shadowleft.setVisibility(View.VISIBLE);
			iv_shadowright.setVisibility(View.VISIBLE);
			
			RelativeLayout.LayoutParams ivlp_shadowleft = 
					new RelativeLayout.LayoutParams(
							(int) Math.ceil(screenx / 2), 
							screeny);
			ivlp_shadowleft.addRule(RelativeLayout.CENTER_VERTICAL);
			iv_shadowleft.setLayoutParams(ivlp_shadowleft);
			
			// At 45, 0.5^1.75 ≈ 0.297 gives about 26.8, so the right shadow is ceil(77 × 63.2 /
			// 90) = 55 px wide from the centre line. It shrinks to 0 at 90, while the left shadow
			// keeps its full half.
			RelativeLayout.LayoutParams ivlp_shadowright = 
					new RelativeLayout.LayoutParams(
							(int) Math.ceil(((screenx / 2) * ((90 - shadowleftpreangle) / 90))), 
							screeny);
			ivlp_shadowright.addRule(RelativeLayout.CENTER_VERTICAL);
			iv_shadowright.setLayoutParams(ivlp_shadowright);
		}
		else {
			// Negative angles gain 360 and are handled again, so −30 becomes 330.
			deltaangle += 360;
			changePhase();
		}
	}
	
	/**
	 * One frame computes angle = start + (end − start) × elapsed fraction. For example, 0 to 180
	 * over 2000 ms gives 45 at 500 ms. Each frame reposts itself with no delay. Once the elapsed
	 * time reaches the length, removeCallbacks drops that repost, so the last frame drawn is the
	 * end angle.
	 */
	Runnable runAnimation = new Runnable() {
	    public void run() {
			mCalendar = GregorianCalendar.getInstance();
	    	// This local hides the field of the same name, which this code never updates.
	    	long anim_currenttime = mCalendar.getTimeInMillis() - anim_starttime;
	    	
	    	float anglerange = anim_endangle - anim_startangle;
	    	// anim_timelength must be positive; 0 makes this fraction non-finite.
	    	// The last frame, at or past the interval, stops on the end angle.
	    	float elapsedfraction = Math.min(1f, (float) anim_currenttime / anim_timelength);
	    	float currentangle = anim_startangle + anglerange * elapsedfraction;
	    	
	    	// FORAPP makes the render itself a posted task, queued behind this frame's repost.
	    	setPhase(currentangle, CCSettings.FORAPP);
	        anim_handler.post(this);
	        if (anim_currenttime >= anim_timelength) {
	        	anim_handler.removeCallbacks(runAnimation);
	        }
	    }
	};
	
	/**
	 * Only stores the range and length. Nothing runs until startAnimation, and every frame rereads
	 * these fields.
	 */
	public void initAnimation(int intervalmillis, float startangle, float endangle) {
		anim_startangle = startangle;
		anim_endangle = endangle;
    	anim_timelength = intervalmillis;
	}
	/**
	 * Records the start time and runs the first frame on the calling thread. Later frames run
	 * through anim_handler.
	 */
	public void startAnimation() {
		mCalendar = GregorianCalendar.getInstance(); // update time
		anim_starttime = mCalendar.getTimeInMillis();
		runAnimation.run();
	}
	
	/**
	 * Fills screenx and screeny with the default display's size in pixels. It uses getSize from
	 * HONEYCOMB_MR2 on and the older getWidth and getHeight before that; the SuppressLint covers
	 * the newer call inside the version check.
	 */
	@SuppressLint("NewApi")
	public void getScreenSize() {
  		// check screen size so image display is proper
    	WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
    	Point size = new Point();
    	if(Build.VERSION.SDK_INT >= 
    			Build.VERSION_CODES.HONEYCOMB_MR2) {
    		wm.getDefaultDisplay().getSize(size);
    		screenx = size.x;
    		screeny = size.y;
    	} else {
    		screenx = display.getWidth();
    		screeny = display.getHeight();
    	}
	}
}
