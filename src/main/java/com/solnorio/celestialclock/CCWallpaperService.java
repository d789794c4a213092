/*
 * Live wallpaper whose engine redraws on a handler: one draw is posted on creation, another each
 * time the wallpaper becomes visible, and after each draw the next one is scheduled half an hour
 * later while it stays visible. Every draw inflates a new 6000×6000 clock layout and wraps it in a
 * ZoomableViewGroup, scaled and centered to the surface. A ClockAdapter set for FORWALLPAPER then
 * fills the layout. Unless the billing store reports an upgrade, a purchase image is drawn instead
 * of the clock.
 */
package com.solnorio.celestialclock;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

//Wallpaper service class
//detects start and stop of the live wallpaper
//builds the clock through a clock adapter, renders it to a bitmap and draws it on the wallpaper surface

public class CCWallpaperService extends WallpaperService 
{
	/**
	 * Replaced with a new adapter on every draw; nothing persists between redraws.
	 */
	ClockAdapter mClockAdapter;
	
	Context mContext;
	
	@Override
	public Engine onCreateEngine() 
	{
		mContext = this;
		return new MyWallpaperEngine();
	}

	private class MyWallpaperEngine extends Engine
	{
		/**
		 * 30 × 60 × 1000 = 1800000 ms.
		 */
		private final int drawdelay = 1800000; //half hour in milliseconds
		private final Handler handler = new Handler();

		private final Runnable drawRunnable = new Runnable() 
		{
			@Override
			public void run() 
			{
				draw();
			}
		};
		private int width;
		private int height;

		private boolean visible = true;
		

		public MyWallpaperEngine() 
		{ 
			// Queues the first draw before any visibility callback arrives; draw reads its size
			// from the surface frame, not from onSurfaceChanged.
			handler.post(drawRunnable);
		}

		@Override
		public void onVisibilityChanged(boolean visible) 
		{
			// The flag is read at the end of draw, so a draw already running when the wallpaper
			// hides does not schedule another.
			this.visible = visible;
			if (visible) 
			{
				handler.post(drawRunnable);
			} 
			else 
			{
				handler.removeCallbacks(drawRunnable);
			}
		}
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) 
		{
			super.onSurfaceDestroyed(holder);
			this.visible = false;
			// Cancels any pending draw so nothing tries to lock a surface that is gone.
			handler.removeCallbacks(drawRunnable);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) 
		{
			this.width = width;
			this.height = height;
			super.onSurfaceChanged(holder, format, width, height);
		}
		@Override
		public void onDestroy() 
		{
			handler.removeCallbacks(drawRunnable);
			super.onDestroy();
		}
		/**
		 * If lockCanvas returns null nothing is drawn, but the next draw is still scheduled.
		 */
		private void draw() 
		{
			SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = null;
			try 
			{
				canvas = holder.lockCanvas();
				if (canvas != null) 
				{
					Rect surfaceRect = holder.getSurfaceFrame();
					
					int screenwidth = surfaceRect.right;
					int screenheight = surfaceRect.bottom;
					Log.d("LSC", "Screensize from CCWallPaperService: "+Integer.toString(screenwidth)+"," +Integer.toString(screenheight));

					int CURRENTORIENT = mContext.getResources().getConfiguration().orientation;

					//CREATION OF ZOOMABLEVIEWGROUP
					LayoutInflater inflaterxml = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					RelativeLayout RL_mainxml = (RelativeLayout) inflaterxml.inflate(R.layout.activity_main01, null);
					RelativeLayout.LayoutParams RLLP_mainxml = new RelativeLayout.LayoutParams(6000,6000);
					ZoomableViewGroup zvg_outer = new ZoomableViewGroup(mContext);
					zvg_outer.setBackgroundResource(R.drawable.crap2);
					zvg_outer.addView(RL_mainxml, RLLP_mainxml);
					zvg_outer.setLayoutParams(new RelativeLayout.LayoutParams(screenwidth, screenheight));
					// The scale makes 22% of the 6000 px view span the screen width, or the height
					// in landscape. For a 1080 px wide portrait screen that is 1080/6000/0.22 ≈
					// 0.818.
					float startscale = screenwidth/6000f/0.22f;
					if(CURRENTORIENT == Configuration.ORIENTATION_LANDSCAPE) startscale = screenheight/6000f/0.22f;
					zvg_outer.setScreenSize(screenwidth, screenheight, true);
					zvg_outer.setViewSize(6000f);
					// Puts the view's center (3000, 3000) at the screen's center. With scale 0.818
					// on a 1080×1920 screen, x = -2454 + 540 = -1914 and y = -2454 + 960 = -1494.
					zvg_outer.setFocus(-3000f*startscale + (screenwidth/2f), -3000f*startscale + (screenheight/2f));
					zvg_outer.setScaleFactor(startscale );

					RelativeLayout.LayoutParams planetParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					// The adapter needs the screen size and the outer view attached before
					// initForWallpaper, createAllAnim and applySettings run, in that order.
					mClockAdapter = new ClockAdapter(mContext, RL_mainxml, CCSettings.FORWALLPAPER);
					mClockAdapter.setScreenSize(screenwidth, screenheight,true);
					mClockAdapter.RL_outer.addView(zvg_outer);
					mClockAdapter.initForWallpaper();
					mClockAdapter.createAllAnim(ClockAdapter.MODE_INITIALIZE);
					mClockAdapter.applySettings();

					Bitmap bm_main;
					SharedPreferences mSharedPrefs = mContext.getSharedPreferences("billingPrefs",Context.MODE_PRIVATE);
					boolean hasupgrade = mSharedPrefs.getBoolean("hasUpgrade",false);
					// Reads the purchase flag from "billingPrefs"; if it is absent it counts as
					// not purchased.
					if(!hasupgrade)
					{
						ImageView iv_main = new ImageView(mContext);
						iv_main.setBackgroundColor(Color.BLACK);
						iv_main.setImageResource(R.drawable.purchase);
						iv_main.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
						bm_main = CustomView.drawToBitmap(iv_main,screenwidth,screenheight);
					}
					else
					{
						bm_main = CustomView.drawToBitmap(mClockAdapter.RL_outer,screenwidth,screenheight);
					}

					canvas.save();
					// Offsets drawing to the frame's origin, because the bitmap is sized to the
					// frame's right and bottom edges.
					canvas.translate(surfaceRect.left, surfaceRect.top);
					canvas.drawBitmap(bm_main, 0, 0, null);
					canvas.restore();
				}
			} 
			finally 
			{
				// The canvas is unlocked and posted only if it was locked, even when drawing
				// throws.
				if (canvas != null) 
				{
					holder.unlockCanvasAndPost(canvas);
				}
			}
			// Dropping any queued draw first leaves at most one pending draw.
			handler.removeCallbacks(drawRunnable);
			if (visible) 
			{
				handler.postDelayed(drawRunnable, drawdelay);
			}
		}
		
		/**
		 * Renders a view at its natural, unconstrained size into a new ARGB bitmap; measuring and
		 * layout must come before draw.
		 */
		public Bitmap getBitmapFromView(View view) 
		{ 
			view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		    Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
		    Canvas canvas = new Canvas(bitmap); 
		    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight()); 
		    view.draw(canvas); 
		    return bitmap; 
		}  
	}
}
