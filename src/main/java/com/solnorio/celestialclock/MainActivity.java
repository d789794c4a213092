/*
 * Runs the clock screen. On first entry it creates the ClockAdapter and the shared zoomable view,
 * reads the screen size and loads saved settings, then shows a splash layout. A tap or a 4000 ms
 * timer re-enters onCreate, which inflates a large layout picked by detail level, wraps it in the
 * zoomable view, sets a starting scale and focus, and hands everything to the adapter's outer
 * layout before calling init(). Rotation re-measures the screen and shifts the focus, pause and
 * resume stop and restart the adapter's date display, and the options menu handles about,
 * purchase, settings reset and a timed app restart.
 */
package com.solnorio.celestialclock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

public class MainActivity extends Activity {
	
	static final String version = "1.00";
	static int CURRENTORIENT = 0;
	/**
	 * Shared by every method and by other classes; filled in by getScreenSize() and updated on
	 * each rotation.
	 */
	static int screenWidth,screenHeight;
	
	/**
	 * Static, so one zoomable view is shared across instances; it is created only on the first
	 * pass through onCreate.
	 */
	static ZoomableViewGroup ZVG_outer;
	static LayoutParams ZVGLP_outer;

	static int OPTION_MENU_GROUP_ONE = 1;
	static int OPTION_MENU_BUTTON_ONE = 1;
	static int OPTION_MENU_BUTTON_TWO = 2;
	static int OPTION_MENU_BUTTON_THREE = 3;
	static int OPTION_MENU_BUTTON_FOUR = 4;
	static int OPTION_MENU_BUTTON_FIVE = 5;
	static int OPTION_MENU_BUTTON_SIX = 6;
	static int OPTION_MENU_BUTTON_SEVEN = 7;
	static int OPTION_MENU_BUTTON_EIGHT = 8;
	static int OPTION_MENU_BUTTON_NINE = 9;
	static int OPTION_MENU_BUTTON_TEN = 10;
	static int OPTION_MENU_BUTTON_ELEVEN = 11;
	static int OPTION_MENU_BUTTON_TWELVE = 12;
	
	int tutorialtest = 0;
	
	/**
	 * Side length in pixels of the inflated clock layout, halved to 3000 in onCreate for detail
	 * levels above 2.
	 */
	int OUTERLAYOUTSIZE = 6000;
	int BOUNDARYSIZE = 1200;
	
	/**
	 * Share of the scaled layout's short side that the screen's short side should cover at start.
	 */
	float DESIREDRATIO = 0.22f;
	final float DESIREDRATIOLOFI = 0.11f; 
	
	static int STANDARD_SCREENSIZE = 1800;
	
	final int kicktimeout = 4000;
	
	/**
	 * Also acts as the guard that stops onCreate re-entries from rebuilding the adapter and view
	 * or re-reading preferences.
	 */
	Boolean SPLASHSHOWNONCE = false;
	Boolean USERSKIPPEDSPLASH = false;
	final int SPLASHDELAY = 4000;
	boolean IABISSETUP= false;
	
	boolean isHighRes = false;
	Menu mOptionsMenu;
	
	Context mContext;
	ClockAdapter mClockAdapter;
	
	/**
	 * Set only when onPause stops the date display, so onResume restarts only what was stopped.
	 */
	boolean DISPLAYHANDLERWASSTOPPED = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Skipped when the splash timer or tap calls onCreate again, so the adapter built here is
		// kept and reused.
		if(!SPLASHSHOWNONCE){
			mContext = this;	
	    	mClockAdapter = new ClockAdapter(mContext);		
	    	ZVG_outer = new ZoomableViewGroup(mContext);
			
	    	
			getScreenSize();
			
			mClockAdapter.setScreenSize(screenWidth, screenHeight,false);
			
			
			SharedPreferences prefs;
			prefs = getApplicationContext().getSharedPreferences("myAppPrefs", MODE_PRIVATE); 			
			
			boolean prefsinit = prefs.getBoolean("PREFSINITIALIZED", false);

	    	// PREFSINITIALIZED marks that settings were saved before; if it is set they are loaded
	    	// into the adapter's settings, otherwise the recommended detail level is used.
	    	if(prefsinit){
	    		
	    		//prefs init now load into classserver
	    		Log.e("LSC", "dtl in main top before load is: "+Integer.toString(mClockAdapter.mCCSettings.detaillevel));
	    		Log.e("LSC", "mps in main top before load is: "+Boolean.toString(mClockAdapter.mCCSettings.MOONPHASE));
	    		mClockAdapter.mCCSettings.load(CCSettings.FORAPP);
	    		Log.e("LSC", "dtl in main top after load is: "+Integer.toString(mClockAdapter.mCCSettings.detaillevel));
	    		Log.e("LSC", "mps in main top before load is: "+Boolean.toString(mClockAdapter.mCCSettings.MOONPHASE));
	
			       
					Log.e("LSC", "prefs are init true!");

					// These reads exist only for the log lines below; the defaults 10 and true
					// show up only when the keys are absent.
					int testdtl=prefs.getInt("detaillevel", 10); 
					boolean testmps = prefs.getBoolean("MOONPHASE", true);
					
					Log.e("LSC", "SHAREDPREFSTEST after main load, detail is: "+Integer.toString(testdtl));
					Log.e("LSC", "SHAREDPREFSTEST after main load, moonps is: "+Boolean.toString(testmps));
					 
	    		
	    	}else{
	    		
	    		//init not true, preferences are unset so use the recommended detail level.
	    		mClockAdapter.mCCSettings.detaillevel = mClockAdapter.mCCSettings.getRecommendedDetailLevel();
	    		
			
				Log.e("LSC", "prefs are NOT INIT FALSE...");
	    		Log.e("LSC", "dtl in main top pre init is: "+Integer.toString(mClockAdapter.mCCSettings.detaillevel));
	    		Log.e("LSC", "mps in main top pre init is: "+Boolean.toString(mClockAdapter.mCCSettings.MOONPHASE));
	    		
	    		
	    	}
		}
		  
    	
    	// The billing query runs only while no upgrade is recorded locally.
    	if(!mClockAdapter.mCCBillingAdapter.HASUPGRADELOCAL ){
    		mClockAdapter.mCCBillingAdapter.runiabquery();
    	}
    	  
    	   Bundle extras = getIntent().getExtras();

	        if (extras != null) {

	            // A launching intent can carry SplashShownOnce to go straight to the clock layout.
	            if(extras.getBoolean("SplashShownOnce")){
	            	SPLASHSHOWNONCE = true;
	            }
	        }
		
		if(!SPLASHSHOWNONCE){
			setContentView(R.layout.cjmsplash);		
			
			final ImageView cjmlogo_IV = (ImageView)findViewById(R.id.IV_cjm);
			final Handler handler = new Handler();
			// After 4000 ms this re-enters onCreate to show the clock, unless a tap has already
			// done so or the user has left the app.
			handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(!USERSKIPPEDSPLASH && !isFinishing())  {
						SPLASHSHOWNONCE = true;
						Bundle b = new Bundle();
						onCreate(b);
						}
					}
			}, SPLASHDELAY);

			cjmlogo_IV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {		
				
					// Marking the skip here makes the pending 4000 ms task do nothing when it
					// fires, so onCreate is re-entered only once.
					USERSKIPPEDSPLASH=true;
					SPLASHSHOWNONCE = true;
					Bundle b = new Bundle();
					onCreate(b);

				}
			});

		}else{
			
			ZVGLP_outer = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    	RelativeLayout RL_mainxml;

			ZVG_outer.setBackgroundColor(getResources().getColor(R.color.black));
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Detail levels 3 and 4 use a layout half as large and a boundary half as wide, which
			// doubles the start scale below.
			if (mClockAdapter.mCCSettings.detaillevel > 2) {
				OUTERLAYOUTSIZE = 3000;
				BOUNDARYSIZE = 600;
				ZVG_outer.zoomoutscaletoscreensizeratio = 0.43f;

			}

			// Levels 1 to 4 each have their own layout; 0 and any other value fall back to an
			// empty RelativeLayout and log an error.
			switch (mClockAdapter.mCCSettings.detaillevel) {//inflate the full layout xml for us to use in our zoomable view

			case 0: {
				RL_mainxml = new RelativeLayout(mContext);//TO BE REVISITED
				Log.d("LSC", "renderlevel error");
				break;
			}
			case 1: {
				RL_mainxml = (RelativeLayout) inflater.inflate(R.layout.activity_main01, null);//use the preconfigured xml info to get the layout params of the 'full zoom' full size.
				break;
			}
			case 2: {
				RL_mainxml = (RelativeLayout) inflater.inflate(R.layout.activity_main02, null);//use the preconfigured xml info to get the layout params of the 'full zoom' full size.
				break;
			}
			case 3: {
				RL_mainxml = (RelativeLayout) inflater.inflate(R.layout.activity_main03, null);//use the preconfigured xml info to get the layout params of the 'full zoom' full size.
				break;
			}
			case 4: {
				RL_mainxml = (RelativeLayout) inflater.inflate(R.layout.activity_main04, null);//use the preconfigured xml info to get the layout params of the 'full zoom' full size.
				break;
			}

			default: {
				RL_mainxml = new RelativeLayout(mContext);//TO BE REVISITED
				Log.d("LSC", "renderlevel error");
				break;
			}
			}

			LayoutParams RLLP_mainxml = new LayoutParams(OUTERLAYOUTSIZE,OUTERLAYOUTSIZE);


			ZVG_outer.addView(RL_mainxml, RLLP_mainxml); // hand it a prebaked xml to inflate from

			
			// calculate the initial postion/ takes width height and ratio
			// onscreen versus zoomable pane.
			

			    float startScale;
				
				CURRENTORIENT = getResources().getConfiguration().orientation; //landscape or portrait
			
				// Example: a 1080-wide portrait screen with a 6000 layout gives 1080 / 6000 / 0.22
				// = 0.818, so the layout draws about 4909 px wide and the screen shows 22% of it.
				startScale = (float) screenWidth / OUTERLAYOUTSIZE/ DESIREDRATIO;
	
				// In landscape the height is the short side, so it sets the scale.
				if (CURRENTORIENT == Configuration.ORIENTATION_LANDSCAPE) {
					startScale = (float) screenHeight / OUTERLAYOUTSIZE/ DESIREDRATIO;
				}
			

			ZVG_outer.setScreenSize(screenWidth, screenHeight,true);
			ZVG_outer.setViewSize(OUTERLAYOUTSIZE);
			
				
				// Centres the layout horizontally and a point 53% of the way down vertically; for
				// 1080x1920 at scale 0.818 this gives x = -2454 + 540 = -1914 and y = -2602 + 960
				// = -1642.
				ZVG_outer.setFocus(
						OUTERLAYOUTSIZE * -0.5f * startScale + (screenWidth / 2.0f),
						OUTERLAYOUTSIZE * (-0.53f) * startScale + (screenHeight / 2.0f));
				

			ZVG_outer.setScaleFactor(startScale);

			// The square boundary is 1200 for levels up to 2 and 600 above, matching the layout
			// size chosen earlier.
			ZVG_outer.setBoundaryEnabled(true);
			ZVG_outer.setSquareBoundaries(BOUNDARYSIZE);
			

			LayoutParams RLLP_outer = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			// The zoomable view must be inside the adapter's outer layout and set as content
			// before init() runs.
			mClockAdapter.RL_outer.addView(ZVG_outer, ZVGLP_outer);
			setContentView(mClockAdapter.RL_outer, RLLP_outer);
			 
			mClockAdapter.init();
			
		}
	}
	
	@SuppressLint("NewApi")
	public void getScreenSize(){
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		
		 // Display.getSize needs API 13; older devices use the deprecated getWidth and getHeight.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){         
		     wm.getDefaultDisplay().getSize(size);   
		     screenWidth = size.x;
		     screenHeight = size.y;
		} else{
			screenWidth= display.getWidth();
			screenHeight= display.getHeight();
		}
		 
		// Width plus height above 1800 counts as high resolution, for example 1080 + 1920 = 3000;
		// 480 + 800 = 1280 does not. The flag is only ever set to true here.
		if(screenWidth + screenHeight > STANDARD_SCREENSIZE){
			isHighRes = true;
		}
		 		 
	}

	// Here be Actions to be performed when the rotation has changed.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
  
		// Acts only when the orientation really changed, so a repeated orientation leaves the
		// focus alone.
		if(CURRENTORIENT!=newConfig.orientation){
			Log.d("LSC", "configchange to" );
		   if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			   getScreenSize();
			   ZVG_outer.setScreenSize(screenWidth, screenHeight,true);
			   mClockAdapter.setScreenSize(screenWidth, screenHeight,false);
			   // Moving to portrait shifts the focus by 35% of the new width and 20% of the new
			   // height from the values in mPosX and mPosY; for 1080x1920 that is -378 and +384.
			   ZVG_outer.setFocus(ZVG_outer.mPosX-(screenWidth*.35f), ZVG_outer.mPosY+(screenHeight*.2f));
				Log.d("LSC", "portrait"); 
				CURRENTORIENT = newConfig.orientation;
	
			   
		    } else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){	   
		    	getScreenSize();
		    	ZVG_outer.setScreenSize(screenWidth, screenHeight,true);
		    	 mClockAdapter.setScreenSize(screenWidth, screenHeight,false);
		    	 // The reverse shift for landscape; for 1920x1080 that is +672 and -216, so
		    	 // rotating back and forth keeps the view near the same spot.
		    	 ZVG_outer.setFocus(ZVG_outer.mPosX+(screenWidth*.35f), ZVG_outer.mPosY-(screenHeight*.2f));
		    	 Log.d("LSC", "landscape"); 
				 CURRENTORIENT = newConfig.orientation;		    
		    }
		}
	   	    
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The helper is nulled after disposal so a later check sees it gone; the two caught
		// exceptions are only logged.
		if (mClockAdapter.mCCBillingAdapter.mIabHelper != null){
			 
			try {
				mClockAdapter.mCCBillingAdapter.mIabHelper.dispose();
			} catch (IllegalArgumentException e) { 
				Log.d("LSC", "Caught Argument Exception on IabHelper.Dispose");		
			} catch (IllegalStateException e) { 
				Log.d("LSC", "Caught Argument Exception on IabHelper.Dispose");		

			}
		    mClockAdapter.mCCBillingAdapter.mIabHelper = null;
		 }

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d("DS02", "onActivityResult(" + requestCode + "," + resultCode
				+ "," + data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
	
		mOptionsMenu = menu;
		// The third argument sets the order in which the items appear in the menu.
		menu.add(OPTION_MENU_GROUP_ONE, OPTION_MENU_BUTTON_ONE, 1, "About");
		
		menu.add(OPTION_MENU_GROUP_ONE, OPTION_MENU_BUTTON_TEN, 10, "Purchase Upgrade");
		menu.add(OPTION_MENU_GROUP_ONE,
				OPTION_MENU_BUTTON_ELEVEN, 11, "Restore Default Settings");
		menu.add(OPTION_MENU_GROUP_ONE, OPTION_MENU_BUTTON_TWELVE, 12, "Reset");
	
		return true;
	}
	
	@Override
	public void onResume() {
		// Needs init() to have run, which happens only after the splash, and restarts with the
		// adapter's stored dateDisplayMillis.
		if(mClockAdapter.ISINITIALIZED && DISPLAYHANDLERWASSTOPPED ){
			 mClockAdapter.startDateDisplayHandler(mClockAdapter.dateDisplayMillis);
			 DISPLAYHANDLERWASSTOPPED = false;
		}
		super.onResume();
		
	
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(mClockAdapter.ISINITIALIZED && mClockAdapter.DATEDISPLAYSTARTED){
			mClockAdapter.stopDateDisplayHandler();
			DISPLAYHANDLERWASSTOPPED = true;
			
		}
	}
	
	
	
	  /**
	   * Schedules the app's launch intent through AlarmManager, then ends the process with
	   * System.exit(2) so the alarm relaunches a fresh process; a delay of 0 is raised to 1 ms.
	   */
	  public static void restart(Context context, int delay)
	  {
		if (delay == 0) {
		  delay = 1;
		}
		Log.e("", "restarting app");
		Intent restartIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent intent = PendingIntent.getActivity(context, 0, restartIntent, 0);
		AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		manager.set(AlarmManager.RTC,  System.currentTimeMillis() + delay, intent);
		System.exit(2);
	  }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	 
		// Each id is checked in its own if, so exactly one branch matches a given item before the
		// call to super.
		if (item.getItemId() == OPTION_MENU_BUTTON_ONE) {
	
			Toast.makeText(getApplicationContext(), "Version: "+ version,Toast.LENGTH_LONG).show();
			Toast.makeText(getApplicationContext(), "x: "+  Integer.toString(screenWidth)+" y: "+Integer.toString(screenHeight),Toast.LENGTH_LONG).show();
			Toast.makeText(getApplicationContext(), "Detail Level is: "+  Integer.toString(mClockAdapter.mCCSettings.detaillevel),Toast.LENGTH_LONG).show();			
			Toast.makeText(getApplicationContext(), "www.appmaker.example",Toast.LENGTH_LONG).show();
		
		}
		
		if (item.getItemId() == OPTION_MENU_BUTTON_TWO) {
		
			mClockAdapter.mCCSettings.load(CCSettings.FORAPP);
		}
		
		if (item.getItemId() == OPTION_MENU_BUTTON_THREE) {
		
			mClockAdapter.mCCSettings.getDefaults(CCSettings.FORAPP);
	
		}

		if (item.getItemId() == OPTION_MENU_BUTTON_FOUR) {
		
			mClockAdapter.mCCSettings.clearAll();

		}
		
		if (item.getItemId() == OPTION_MENU_BUTTON_FIVE) {
		
			mClockAdapter.mCCSettings.save(CCSettings.FORAPP);

		}
	
		if (item.getItemId() == OPTION_MENU_BUTTON_SIX) {

			 mClockAdapter.applySettings();
		}
		
		if (item.getItemId() == OPTION_MENU_BUTTON_SEVEN) {

			 mClockAdapter.mCCSettings.sundistance--;
			 Log.d("LSC", "sundepth is"+Integer.toString(mClockAdapter.mCCSettings.sundistance));
		}
		
		if (item.getItemId() == OPTION_MENU_BUTTON_EIGHT) {

			 mClockAdapter.mCCSettings.sundistance++;
			 Log.d("LSC", "sundepth is"+Integer.toString(mClockAdapter.mCCSettings.sundistance));
		}
		
		if (item.getItemId() == OPTION_MENU_BUTTON_NINE) {

			 // Each press shows the next of six tutorial dialogs; the seventh press resets the
			 // counter to 0 and shows nothing, so the eighth starts again at the first.
			 tutorialtest++;
			 switch (tutorialtest) {
			 
			 case 1:{
				 mClockAdapter.mCCHelpAdapter.showTut01Dialog();
				 break;
			 }
			 case 2:{
				 mClockAdapter.mCCHelpAdapter.showTut02Dialog();
				 break;
			 }
			 case 3:{
				 mClockAdapter.mCCHelpAdapter.showTut03Dialog();
				 break;
			 }
			 case 4:{
				 mClockAdapter.mCCHelpAdapter.showTut04Dialog();
				 break;
			 }
			 case 5:{
				 mClockAdapter.mCCHelpAdapter.showTut05Dialog();
				 break;
			 }
			 
			 case 6:{
				 mClockAdapter.mCCHelpAdapter.showTut06Dialog();
				 break;
			 }
			 
			 default:{
				 tutorialtest = 0;
				 break;		 
		 }
			 }
		}
		
		if (item.getItemId() == OPTION_MENU_BUTTON_TEN) {
			
			// The upgrade flag decides between a thank-you toast and the purchase dialog.
			if(mClockAdapter.mCCBillingAdapter.HASUPGRADELOCAL){
				Toast.makeText(getApplicationContext(), "Upgrade Already Purchased! THANK YOU!!",Toast.LENGTH_LONG).show();
			}
			else{
				mClockAdapter.mCCBillingAdapter.showPurchaseDialog();
			}
		}
		
		if (item.getItemId() == OPTION_MENU_BUTTON_ELEVEN) {
			// Clears the settings object and then empties the myPrefs and helpPrefs preference
			// files, committing each one synchronously.
			mClockAdapter.mCCSettings.clearAll();
			
			SharedPreferences sp = mContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
			 SharedPreferences.Editor editor = sp.edit();
			 editor.clear();
			 editor.commit();
			 
			 sp = mContext.getSharedPreferences("helpPrefs", Context.MODE_PRIVATE);
			 editor = sp.edit();
			 editor.clear();
			 editor.commit();

			 
		}
		
		if(item.getItemId() == OPTION_MENU_BUTTON_TWELVE){
			
			// Restarts the app 3000 ms after the process exits.
			restart(mContext,3000);
			
		}
		
		
		return super.onOptionsItemSelected(item);
	}

}
