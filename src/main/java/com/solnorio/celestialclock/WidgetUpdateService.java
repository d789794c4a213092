/*
 * Renders the clock face off-screen on the IntentService worker thread and saves it as a rounded
 * PNG. Each run bumps a counter in shared preferences and builds a ClockAdapter over a freshly
 * inflated widget layout. It then paints a rotated sky square behind the layout's non-sky part and
 * swaps in a purchase image when no upgrade is recorded. Finally it rounds the corners and writes
 * the result to the Download folder on external storage.
 */
package com.solnorio.celestialclock;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class WidgetUpdateService extends IntentService {

       static int stampnumber;
       public WidgetUpdateService() {
             super("WidgetUpdateService");
       }
       Context mContext;
       RelativeLayout RL_mainxml;
       ClockAdapter mClockAdapter;

       /**
        * Runs once for each started intent, on the service's single worker thread, so runs never
        * overlap one another.
        */
       @Override
       protected void onHandleIntent(Intent intent) {
             // get shared preferences and an incremented "stamp number"
             SharedPreferences prefs = getApplicationContext()
          		   .getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
             
     		 SharedPreferences.Editor editor = prefs.edit();
     		 // Starts at −1 on the first run and hides the static field of the same name; the
     		 // stored preference is the real counter.
     		 int stampnumber = prefs.getInt("stampnumber", -1);
             
           	 mContext = this;
           	 LayoutInflater inflater = (LayoutInflater) 
           			 getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	 RL_mainxml = 
           			 (RelativeLayout) inflater.inflate(
           					 R.layout.widget_main01, null);  
        	
        	 // Outer size is 250 × 4 + 50 = 1050 px square.
        	 RelativeLayout.LayoutParams RLLP_mainxml = 
        			  new RelativeLayout.LayoutParams(
        			  250 * 4 + 50, 250 * 4 + 50);
        	 
        	 
        	 // make RL_mainxml centered
        	 RL_mainxml.setGravity(Gravity.CENTER);
        	 
             TextView tv_stamp = new TextView(mContext);
     		 RelativeLayout.LayoutParams rllp_stamp = 
    					 new RelativeLayout.LayoutParams(
    							 RelativeLayout.LayoutParams.WRAP_CONTENT,
    							 RelativeLayout.LayoutParams.WRAP_CONTENT);
     		 rllp_stamp.addRule(RelativeLayout.CENTER_IN_PARENT);
     		 String str_stamp = "                " + Integer.toString(stampnumber);
    		 tv_stamp.setText(str_stamp);
    		 tv_stamp.setTextColor(mContext.getResources().getColor(R.color.grey_middle));
    		 tv_stamp.setTextSize(24f);
     		 
     		 Log.d("LSC","service stampnum is: " + Integer.toString(stampnumber));
     		 // Stored one higher for the next run; apply writes in the background.
     		 stampnumber++; editor.putInt("stampnumber", stampnumber); editor.apply();   		 
     		
     		 // The inflated layout is handed to the adapter and also added to its RL_outer before
     		 // the widget setup calls. The findViewById calls below search RL_outer for views from
     		 // that layout.
     		 mClockAdapter = new ClockAdapter(mContext, RL_mainxml, CCSettings.FORWIDGET);
     		 mClockAdapter.RL_outer.addView(RL_mainxml, RLLP_mainxml);
     		 mClockAdapter.initForWidget();
     		 mClockAdapter.createAllAnim(ClockAdapter.MODE_INITIALIZE);
     		 mClockAdapter.applySettings();
     		 
             new CustomView(mContext);
             RelativeLayout RL_main02 = 
         			 (RelativeLayout) 
         			 mClockAdapter.RL_outer
         			 .findViewById(R.id.RL_widget_main02);
             RelativeLayout RL_notsky = 
            			 (RelativeLayout) 
            			 mClockAdapter.RL_outer
            			 .findViewById(R.id.RL_widget_main02_take);
             
             
             RelativeLayout RL_take = new RelativeLayout(mContext);
             RL_take.setLayoutParams(new RelativeLayout.LayoutParams(
            		 RelativeLayout.LayoutParams.WRAP_CONTENT, 
            		 RelativeLayout.LayoutParams.WRAP_CONTENT));
             RL_take.setGravity(Gravity.CENTER);
             
             
             RelativeLayout RL_sky;
             RL_sky = new RelativeLayout(mContext);
             RL_sky.setLayoutParams(new RelativeLayout.LayoutParams(
            		 250, 250));
             RL_sky.setGravity(Gravity.CENTER);
               
    		 ImageView iv_sky = new ImageView(mContext);
    		 iv_sky.setLayoutParams(new RelativeLayout.LayoutParams(
    				 250, 250));
    		 iv_sky.setImageResource(R.drawable.blueskybigflat02);
    		 iv_sky.setScaleType(ScaleType.CENTER);
    		 // Rotates the 250 px sky by the adapter's sun start plus delta, in degrees as
    		 // setRotation takes them.
    		 iv_sky.setRotation(mClockAdapter.sunstart 
					   + mClockAdapter.sundelta);
    	
			 // Without BLUESKY the sky becomes a stretched black pixel. With WIDGETTRANSPARENCY
			 // on, it is GONE and not drawn at all.
			 if (!mClockAdapter.mCCSettings.BLUESKY) {
				 Log.w("LSC","not bluesky in widgservice");
				 iv_sky.setImageResource(R.drawable.black_pixel);
				 iv_sky.setScaleType(ScaleType.FIT_XY);
				 if (mClockAdapter.mCCSettings.WIDGETTRANSPARENCY) 
					 iv_sky.setVisibility(View.GONE);
				 else
					 iv_sky.setVisibility(View.VISIBLE);

			 } else {
				 iv_sky.setVisibility(View.VISIBLE);
			 }
			 
             RL_sky.addView(iv_sky);
             
             // convert RL_sky to a bitmap
             Bitmap bm_sky = CustomView.drawToBitmap(RL_sky, 250, 250); 
             				  // width and height must match sky layoutparams
             BitmapFactory.decodeResource(getResources(), 
           		   R.drawable.ic_launcher);
             
             // Cuts the central 166 px square out of the 250 px sky, leaving 42 px on each side
             // (42 + 166 + 42 = 250).
             Bitmap bm_skycenter = Bitmap.createBitmap(bm_sky, 42, 42,
            		 166, 166);
             // above line crops the centre of the sky
             
             ImageView iv_skycenter = new ImageView(mContext);
             // The crop is stretched to 700 × 700, the size the final bitmaps use.
             iv_skycenter.setLayoutParams(new RelativeLayout.LayoutParams(
            		 700, 700));
             iv_skycenter.setImageBitmap(bm_skycenter);
             iv_skycenter.setScaleType(ScaleType.FIT_XY);
             
             RL_take.addView(iv_skycenter);
             // ... at which point we add the new backdrop imageview to RL_take
             
             RL_main02.removeView(RL_notsky);
             // A view can have only one parent, so RL_notsky must leave RL_main02 before joining
             // RL_take. Added after the sky, it draws on top of it.
             RL_take.addView(RL_notsky);
             // and move RL_notsky into RL_take. then we round the edges
             // of RL_take by converting it into a Bitmap and drawing that
             // bitmap through a RoundedCornersDrawable.
         	 SharedPreferences mSharedPrefs = 
        			 mContext.getSharedPreferences("billingPrefs", Context.MODE_PRIVATE);
             
             // below lines put the "buy me" logo if non purchased
             
        	 Bitmap bm_test; 
         	 // Reads hasUpgrade from billingPrefs, defaulting to false. Without it, the saved
         	 // image is the purchase artwork, centred on black, instead of the clock.
         	 boolean BM_hasUpgrade = mSharedPrefs.getBoolean("hasUpgrade", false);
         	 if (!BM_hasUpgrade) {
         		ImageView iv_main = new ImageView(mContext);
         		iv_main.setBackgroundColor(0xff000000);
   			 	iv_main.setImageResource(R.drawable.purchase);
   			 	iv_main.setScaleType(
   			 	ImageView.ScaleType.CENTER_INSIDE);
   			 	
   			 	bm_test = CustomView.drawToBitmap(iv_main, 700, 700);
         	 } else {
                 bm_test = CustomView.drawToBitmap(RL_take, 700, 700);
         	 }             
             
             
             
             Log.d("LSC","bm_test width is:" + Integer.toString(bm_test.getWidth()));
             // Radius of 100 px on a 700 px bitmap.
             RoundedCornersDrawable RCD_rounded = new RoundedCornersDrawable(
            		 mContext.getResources(), bm_test, 100);
             Log.d("LSC","RCD_rounded width is:" + Integer.toString(RCD_rounded.getIntrinsicWidth()));
             
             
             
             
             // RL_take is emptied and reused to hold only the rounded drawable, which is then
             // rendered at bm_test's size.
             RL_take.removeAllViews();
             
             ImageView iv_justRCD = new ImageView(mContext);
             iv_justRCD.setImageDrawable(RCD_rounded);
             RL_take.addView(iv_justRCD);
             
             Bitmap bm_rounded = 
            		 CustomView.drawToBitmap(iv_justRCD, bm_test.getWidth(), bm_test.getHeight());
             
             final OutputStream stream;
             try {
                 // Marks the bitmap as having alpha so the PNG keeps the rounded corners
                 // transparent.
                 bm_rounded.setHasAlpha(true);
                 // The same file is truncated and rewritten on every run. A failed open or write
                 // is only printed, and the service still logs that it is done.
                 stream =
                         new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/Download/screenshottest.png");
                 Log.e("LSC","service path is: " 
                 		+ Environment.getExternalStorageDirectory().getPath());
                 bm_rounded.compress(Bitmap.CompressFormat.PNG, 100, stream);
                 stream.close();
             } catch (IOException e) {
                 e.printStackTrace();
             }

       	 Log.i("LSC", "Service Done.");
       }
       
       /**
        * Draws a view at its current laid-out size, filling first with its background or with
        * white. A view not yet laid out has width 0, and createBitmap rejects a zero size.
        */
       public static Bitmap getBitmapFromView(View view) {
      	    Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
      	    Canvas canvas = new Canvas(returnedBitmap);
      	    Drawable bgDrawable =view.getBackground();
      	    if (bgDrawable!=null) 	bgDrawable.draw(canvas);
      	    else 					canvas.drawColor(Color.WHITE);
      	    view.draw(canvas);
      	     
      	    return returnedBitmap;
      	}
 }
