/*
 * Turns a calendar time into rotation angles for the sun, sky, moon, moon-shadow and star layers
 * of a sky clock, and puts those angles on screen. In widget and wallpaper mode it sets the
 * rotations directly; in the activity it builds and runs RotateAnimations. One of init,
 * initForWidget or initForWallpaper must run first, because each fills CVL_MasterArray in a fixed
 * order that every later method indexes: 0 sun layer, 1 sky, 2 moon layer, 3 moon shadow, 4 star
 * layer. The offset setters fill shared correction fields from mCalendar and CCSettings, and the
 * layer builders read those fields. faster and slower change the continuous speed and direction,
 * and stopping settles every layer with an adjust animation onto dateDisplayMillis, which a looper
 * loop advances and shows in a date label.
 */
package com.solnorio.celestialclock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class ClockAdapter {
	
	// CONTEXT AND ACTIVITY
	Context mContext;
	/**
	 * Set only by the single-argument constructor, which casts the context. The three-argument
	 * constructor leaves it null, so init and the FORAPP branch of setHorizon need an instance
	 * built from an Activity.
	 */
	Activity mActivity;
	/**
	 * Root layout handed to the three-argument constructor. Every widget and wallpaper view lookup
	 * searches under it instead of the activity.
	 */
	public RelativeLayout RL_widgetservice;
	
	//  MAIN OVERLAY AND SUB ADAPTERS 
	public RelativeLayout RL_outer; // holds all stacked UI layers
		/**
		 * Built only by the single-argument constructor. setScreenSize calls it whenever
		 * isforwallpaper is false, and init adds its menu area to RL_outer.
		 */
		public MenuOverlay mMenuOverlay;
		CCBillingAdapter mCCBillingAdapter;
		CCHelpAdapter mCCHelpAdapter;
	
	//INTERFACE
	TextView TV_Date; // for live updating
	/**
	 * Created in both constructors. showDatePickerDialog sets its content view again on every
	 * call, so its listeners always attach to freshly inflated views.
	 */
	Dialog D_DatePickerDialog; // for manual date selection
	/**
	 * Built in initDateDisplay and pinned to the top right of RL_outer. A click stops any
	 * continuous run, then opens the picker.
	 */
	public View V_DateTouchBox; // invisible touch area to call dialog
	/**
	 * Share of screen height used as the date text size in pixels. For example, a height of 1920
	 * gives floor(1920 * 0.025) = 48 px.
	 */
	final float dateDisplayScreenPercent = 0.025f;
	/**
	 * Set by setScreenSize. initDateDisplay sizes the label and the touch box from these, so the
	 * screen size has to be set before it runs or both come out as 0.
	 */
	int screenWidth;
	int screenHeight;
	
	// SETTINGS
	CCSettings mCCSettings;
	/**
	 * Holds 0, 1 or -1. The Set button fills it by comparing the picked time with the displayed
	 * one, and stopAllContinuousAnim fills it from continuousDirection. MODE_ADJUST uses it to
	 * force the direction of travel or to add a whole extra turn. Both callers put it back to 0
	 * afterwards.
	 */
	int adjustmentMode = 0;
	
	// LOCATION
	CCLocationAdapter mCCLocationAdapter;
	
	// MOON PHASER FRAMES
	
	MoonPhaser mMoonPhaser;

	
	// ANIMATION
	
	public List<ClockViewLayer> CVL_MasterArray = new ArrayList<ClockViewLayer>();
	/**
	 * Values accepted by the three create*LayerAnim builders. Any other value only logs. The sun
	 * builder then keeps its previous sunstart and sundelta fields, while the moon and star
	 * builders fall back to a start and span of 0.
	 */
	public static final int MODE_INITIALIZE = 1;
	public static final int MODE_CONTINUOUS = 3;
	public static final int MODE_ADJUST = 4;
	public static final int MODE_STOP = 5;
	/**
	 * Durations in milliseconds. Stars take 5000 and sun and moon 7000 for the opening spin and
	 * for an adjust outside the after-stop path. Every layer takes 4000 when adjusting after a
	 * continuous run is stopped.
	 */
	public static final int INITSEQUENCETIMESTARS = 5000;
	public static final int INITMOONSEQUENCETIME = 7000;
	public static final int INITSUNSEQUENCETIME = 7000;
	public static final int ADJUSTSEQUENCETIME = 4000;
	
	// INTERFACE
	
		// date picker
		final float dateDispTouchBoxXPercent = 0.35f;
		final float dateDispTouchBoxYPercent = 0.1f;
		/**
		 * Each of the three init methods sets this once it has filled the layer list.
		 */
		public boolean ISINITIALIZED = false;
	
	// WIDGET
		
	boolean FORWIDGET = false; // sets widget mode on/off
	boolean FORWALLPAPER = false; // sets wallpaper mode
	
	// DATE/TIME SYSTEM MANAGEMENT
	
		boolean DATEDISPLAYSTARTED = false;
		/**
		 * The calendar that the offset setters read. A MODE_INITIALIZE sun build resets it to now,
		 * and a MODE_ADJUST sun build sets it to dateDisplayMillis. Since createAllAnim builds the
		 * sun first, the moon and star builds see the updated time and the DST value that comes
		 * with it.
		 */
		Calendar mCalendar = GregorianCalendar.getInstance();
		/**
		 * The simulated time shown in the label, in epoch milliseconds. The display loop moves it
		 * at the current speed, and the picker and adjust builds read it.
		 */
		long dateDisplayMillis = 0;	
		/**
		 * Wall-clock time of the previous display tick. Each tick scales only the real time
		 * elapsed since then.
		 */
		long lastRealTimeMillis = 0;
		/**
		 * The no-argument Handler binds to the looper of the thread that constructs the adapter,
		 * so the date runnable runs on that thread.
		 */
		Handler dateDisplayHandler = new Handler();
		Handler updateHandler = new Handler();
		int intervalAnimationLength = 2000;
		int updateTimeInterval = 5;
		final int updateTimeIntervalUnit = 1000*60; // 1 minute
		
		// FASTER/SLOWER
		int timeControlExponent = 0;
		final int timeControlBaseUnit = 1500;
		final float timeControlMultiplier = 4f;
				
	// CONTINUOUS ANIMATION MANAGEMENT
	
		
		long continuousStartTime = 0; // time from start of current sequence
		/**
		 * True while the MODE_CONTINUOUS animations run. faster and slower check it to fold the
		 * rotation elapsed so far into the stored angles before they rebuild.
		 */
		boolean isContinuous = false;
		/**
		 * +1 plays time forward and -1 plays it backward. It multiplies every continuous span,
		 * every angle advance and the display clock step.
		 */
		int continuousDirection = 1; // direction in terms of +/-
		
	
	// EPHEMERIS
	
		// model code
		
		DateTable mDateTable = new DateTable();
		
		// fudge factors
		
		final float sundayinmillis = 86400000f;
		/**
		 * Time in milliseconds for one full turn of the moon and star layers. Elapsed time is
		 * wrapped by these to get the fraction of a turn, and continuous durations divide them by
		 * the speed factor. The sun uses an exact 24 hours.
		 */
		final float moondayinmillis = 89421800f ;
		final float stellardayinmillis = 86157000f;
		
		final float sunDegPerMin = 0.25f;
		final float moonDegPerMin = 0.241536f;
		final float starDegPerMin = 0.250681f;
		
		/**
		 * setFudgeFactors adds this into STARFUDGE whenever FORWIDGET is set, so widget and
		 * wallpaper stars sit at a different offset than in the activity.
		 */
		final float STARFUDGEWIDGET = 20f;
		/**
		 * Fixed degree offsets added to the computed star, sun and moon angles before they are
		 * applied.
		 */
		float STARFUDGE = -5f;
		float SUNFUDGE = -5;
		float MOONFUDGE = 10f;
		/**
		 * HORIZONANGLEFUDGE is added in setHorizon. EARTHFUDGE is added to the earth rotation in
		 * setFudgeFactors.
		 */
		float HORIZONANGLEFUDGE = 0f;
		float EARTHFUDGE = 35f;
		
		// animation control
		
		RotateAnimation starAnim;
		/**
		 * Built by the create*LayerAnim methods and started by the run* methods. They are only
		 * built when FORWIDGET is false, and sky and sun always share the same start and span.
		 */
		RotateAnimation sunAnim;
		RotateAnimation skyAnim;
		RotateAnimation moonAnim;
		RotateAnimation moonShadowAnim;
		
		// temp values
		final long millisinquarteryear = 7889400000L;

		// setTotalOffset

			// offset types
			float sunangle = 0f;
			/**
			 * sunstart and sundelta hold the start and span of the last sun build. The moon-shadow
			 * rotation subtracts the moon from their sum, so the sun has to be built before the
			 * moon in every mode.
			 */
			float sunstart = 0f;
			float sundelta = 0f;
			/**
			 * Current moon and star rotations in degrees. The continuous update methods and the
			 * adjust builds treat them as the starting point of the next animation.
			 */
			float moonangle = 0f;
			float starangle = 0f;
		
			// correction factors
			float UTCO = 0f; // timezone
			/**
			 * PPF is latitude / 80, so it is negative in the south. SPF runs from -1 at the winter
			 * marker to +1 at the summer marker. DDPF runs from +1 at dawn to -1 at dusk.
			 */
			float PPF = 0f ; // polar
			float SPF = 0f ; // solstice
			float DDPF = 0f ;// diurnal polar
			final float PPFscale = 1f;
			final float SPFscale = 1f;
			final float DDPFscale = 1f;
			/**
			 * DST is -15 while the calendar's timezone reports daylight time and 0 otherwise. It
			 * is added to each layer angle.
			 */
			Boolean isDST = false;
			int DST = 0;
			
		// horizon
		float horizonangle = 0f;
		final float horizonanglescale = 0.7f;	
			
		// demo fudge
		final float TIMEZONEOFFSET = 7.75f;


		
	// MULTIMODE MANAGEMENT
		
		int mDestination = 0; // default 0, 1 for activity, 2 for widget, 3 for wallpaper
	
		
	// ANIM TO ADJUSTANIM TRANSITION MANAGEMENT
		
		boolean ADJUSTAFTERSTOPANIM = false;
	
	// USER OFFSET MANAGEMENT
		int utcOverrideOffset = 0;
		
	// CONSTRUCTORS AND SET UP
		
		public ClockAdapter () {
			
		}
		
		/**
		 * Activity constructor. The context must be an Activity because of the cast below. It also
		 * builds the menu, billing and help adapters that the widget constructor skips.
		 */
		public ClockAdapter ( Context context ) {
			
		// set up context and corresponding Views
			mContext = context;
			
			// activity destination
			mDestination = CCSettings.FORAPP;
			// The destination is assigned first because MoonPhaser receives it.
			mMoonPhaser = new MoonPhaser (context, mDestination);
			mActivity = (Activity) mContext;
			
		// set up menu overlay and sub adapters
			mMenuOverlay = new MenuOverlay(context, this);
			mCCBillingAdapter = new CCBillingAdapter(mContext);
			mCCHelpAdapter = new CCHelpAdapter(mContext);
			
			RL_outer = new RelativeLayout(context);
			
		// set up dialogs
			D_DatePickerDialog = new Dialog(context);
		// set up settings
			mCCSettings = new CCSettings(context);
			
		// set up location
			mCCLocationAdapter = new CCLocationAdapter(context);
			
		}
		
		/**
		 * Widget and wallpaper constructor. It has no activity, menu overlay, billing or help
		 * adapter, so every later lookup has to go through rl or RL_outer.
		 */
		public ClockAdapter ( Context context, RelativeLayout rl, int destination) {
		
		// set up context and corresponding Views
			mContext = context;
			 
			
			// set destination before using it
			mDestination = destination;
			mMoonPhaser = new MoonPhaser (context, mDestination);
		 	
			// use rl that was passed in for initial access
			RL_widgetservice = rl;
			
			RL_outer = new RelativeLayout(context);
			
		// set up dialogs
			D_DatePickerDialog = new Dialog(context);
		// set up settings
			mCCSettings = new CCSettings(context);
			
		// set up location
			mCCLocationAdapter = new CCLocationAdapter(context);
			
		}
		
		/**
		 * Stores the screen size for initDateDisplay. For anything other than wallpaper it also
		 * passes the size to the menu overlay, which exists only on the activity path.
		 */
		public void setScreenSize ( int x, int y, boolean isforwallpaper ) {
			screenWidth = x;
			screenHeight = y;
			if ( ! isforwallpaper ) { mMenuOverlay.setScreenSize( x, y ); }
			
		}
		
		/**
		 * Rotates the earth and tide images from the settings. FUDGE is (UTCO + 6) * 15 degrees.
		 * For example, utcoffset -5 without UTCHALFHOUR gives UTCO 2.5, so FUDGE = 8.5 * 15 =
		 * 127.5, and the earth ends up at 35 + 127.5 = 162.5. Settings have to be loaded before
		 * this runs.
		 */
		public void setFudgeFactors() {
				
			// set up UTCO value
			setUTCO();
			
			// add in GMT offset correction
			float FUDGE = 0;
			FUDGE = ( UTCO + 6f ) * 15f;

			// load widget coords
			ImageView iv_earth = (ImageView) RL_outer.findViewById(R.id.IV_earthcrust);
			ImageView iv_tide = (ImageView) RL_outer.findViewById(R.id.IV_tide);

			if ( FORWIDGET ) {
				STARFUDGE = STARFUDGE + STARFUDGEWIDGET;
				if (! FORWALLPAPER ) {
					iv_earth = (ImageView) RL_widgetservice.findViewById(R.id.IV_earthcrust_w);
					iv_tide = (ImageView) RL_widgetservice.findViewById(R.id.IV_tide_w);
				}
			}
			
			// set earth and tide rendering
			if ( mCCSettings.detaillevel < 4 ) { iv_earth.setRotation( EARTHFUDGE + FUDGE); }
			
			// Each unit of tidaloffset turns the tide image by 15 degrees. For example, 2 gives
			// 30.
			iv_tide.setRotation( mCCSettings.tidaloffset*15 );
			
		}
		
	// LOCATION 
		public void setUTCO () {
		
			// For example, utcoffset 3 gives UTCO 10.5 when UTCHALFHOUR is false and stays 3 when
			// it is true.
			UTCO = mCCSettings.utcoffset;
			if ( ! mCCSettings.UTCHALFHOUR ) { UTCO = UTCO + 7.5f; }
			
		}
		
		/**
		 * PPF is the latitude truncated to an int and divided by 80. For example, 40.7 becomes 40
		 * and gives 0.5, while -20 gives -0.25. The location adapter is initialised before the
		 * stored latitude is read.
		 */
		public void setPPF () {
			
		// get latitude 
			
			mCCLocationAdapter.init();
			int latitude = (int) mCCSettings.latitude; // for latitude dialog
			Log.i ( "LSC", "Latitude in app is: " + Integer.toString(latitude) );		
			
		// model Polar placement factor
			
			PPF = ( latitude / 80f ); // 0 at equator, 1 at 80 degrees
			PPF = PPF * PPFscale;
			
		}
		
		/**
		 * Sets SPF from mCalendar against midnight markers built in the default timezone
		 * (GregorianCalendar months start at 0). Before verequi, SPF is minus (1 - distance from
		 * lastwinsol / quarter year). Between the equinox markers it is 1 - distance from sumsol /
		 * quarter year. After autequi it is minus (1 - distance from winsol / quarter year). About
		 * 45 days from sumsol gives 1 - 3.89e9 / 7.89e9 ≈ 0.51. At exactly verequi or autequi no
		 * branch matches, so SPF keeps its earlier value.
		 */
		public void setSPF () {
			
		// get current date
 			Date today = mCalendar.getTime();
 			
 		// extract ongoing seasonal time markers
			int thisyear = mCalendar.get(Calendar.YEAR);
 			Date lastwinsol = new GregorianCalendar ( thisyear-1, 11, 21 ).getTime();
 			Date verequi = new GregorianCalendar ( thisyear, 2, 21 ).getTime();
 			Date sumsol = new GregorianCalendar ( thisyear, 5, 21 ).getTime();
 			Date autequi = new GregorianCalendar ( thisyear, 8, 21 ).getTime();
 			Date winsol = new GregorianCalendar ( thisyear, 11, 21 ).getTime();

		// model seasonal place propensity factor
 			
 			if ( today.before(verequi)) {
				SPF = ( 1f - ((float) Math.abs(today.getTime()-lastwinsol.getTime()) / millisinquarteryear)) * -1f; // WINTER -> SPRING
 			}
 			
 			if ( today.after(verequi) && today.before(autequi)) { 
				SPF = ( 1f - ((float) Math.abs(today.getTime()-sumsol.getTime()) / millisinquarteryear)); // SPRING -> SUMMER
 			}
 			
 			if ( today.after(autequi)) {
				SPF = ( 1f - ((float) Math.abs(today.getTime()-winsol.getTime()) / millisinquarteryear)) * -1f; // AUTUMN -> WINTER
 			}
 			
			SPF = SPF * SPFscale;
			Log.i ( "LSC", "Solstice Proximity: " + Float.toString(SPF));
		
		}
		
		/**
		 * Sets DDPF from the hour of mCalendar. Before noon it is 1 - |now - 06:00| / 6 h, so
		 * 09:00 gives 0.5 and 00:00 gives 0. After noon it is the negative of 1 - |now - 18:00| /
		 * 6 h, so 15:00 gives -0.5 and 23:00 gives about -0.17. At exactly noon it keeps its
		 * earlier value. setOffsets logs it.
		 */
		public void setDDPF () {
			
		// get current date
			
			Date today = mCalendar.getTime();
			
		// extract day markers
 			int year = mCalendar.get(Calendar.YEAR);
 			int month = mCalendar.get(Calendar.MONTH);
 			int day = mCalendar.get(Calendar.DAY_OF_MONTH);
			Date dawn = new GregorianCalendar ( year, month, day, 6, 0 ).getTime();
			Date noon = new GregorianCalendar ( year, month, day, 12, 0 ).getTime();
			Date dusk = new GregorianCalendar ( year, month, day, 18, 0 ).getTime();
		// daily propensity factor
			
			if ( today.before(noon)) {
				DDPF = ( 1f - ( (float) Math.abs(today.getTime() - dawn.getTime()) / 21600000f )); // DAWN -> NOON
			}
			
			if ( today.after(noon)) {
				DDPF = ( 1f - ( (float) Math.abs(today.getTime() - dusk.getTime()) / 21600000f )) * -1f; // NOON -> DUSK
			}
			
			DDPF = DDPF * DDPFscale;
					
			
		}
		
		public void setDST () {
			
			// Asks the calendar's own timezone whether daylight time applies at the calendar's
			// time, so an adjusted date gets the DST state of that date and not of today.
			isDST = mCalendar.getTimeZone().inDaylightTime(mCalendar.getTime());
			if ( isDST ) {
				DST = -15;
			}
			else {
				DST = 0;
			}
		
		}
		
		/**
		 * Tilts the horizon pair from PPF and SPF, so both must be current first. For example,
		 * latitude 40 (PPF 0.5) with SPF 1 gives 0.5 * 1 * 0.7 * 90 = 31.5: east and its label
		 * turn to -31.5 and west and its label to +31.5. Each case looks the views up in a
		 * different root, so FORAPP needs mActivity and the other two need RL_widgetservice.
		 */
		public void setHorizon () {
			
			horizonangle = ( PPF * SPF * horizonanglescale * 90f ) + HORIZONANGLEFUDGE;
			
			switch ( mDestination ) {
			
			case CCSettings.FORAPP:
				ImageView iv_horizoneast = (ImageView) mActivity.findViewById(R.id.IV_horizoneast);
				ImageView iv_horizonwest = (ImageView) mActivity.findViewById(R.id.IV_horizonwest);
				ImageView iv_horizonlabel1 = (ImageView) mActivity.findViewById(R.id.IV_horizon_labeleast);
				ImageView iv_horizonlabel2 = (ImageView) mActivity.findViewById(R.id.IV_horizon_labelwest);
				
				iv_horizoneast.setRotation( - 1*horizonangle );
				iv_horizonwest.setRotation( 1*horizonangle );
				iv_horizonlabel1.setRotation( - 1*horizonangle );
				iv_horizonlabel2.setRotation( 1*horizonangle );
				
				break;
				
			case CCSettings.FORWIDGET:
				ImageView iv_horizoneast_w = (ImageView) RL_widgetservice.findViewById(R.id.IV_horizoneast_w);
				ImageView iv_horizonwest_w = (ImageView) RL_widgetservice.findViewById(R.id.IV_horizonwest_w);
				ImageView iv_horizonlabel1_w = (ImageView) RL_widgetservice.findViewById(R.id.IV_horizon_labeleast_w);
				ImageView iv_horizonlabel2_w = (ImageView) RL_widgetservice.findViewById(R.id.IV_horizon_labelwest_w);

				iv_horizoneast_w.setRotation( - 1*horizonangle );
				iv_horizonwest_w.setRotation( 1*horizonangle );
				iv_horizonlabel1_w.setRotation( - 1*horizonangle );
				iv_horizonlabel2_w.setRotation( 1*horizonangle );
				
				break;
				
			case CCSettings.FORWALLPAPER:
				ImageView iv_horizoneast_o = (ImageView) RL_widgetservice.findViewById(R.id.IV_horizoneast);
				ImageView iv_horizonwest_o = (ImageView) RL_widgetservice.findViewById(R.id.IV_horizonwest);
				ImageView iv_horizonlabel1_o = (ImageView) RL_widgetservice.findViewById(R.id.IV_horizon_labeleast);
				ImageView iv_horizonlabel2_o = (ImageView) RL_widgetservice.findViewById(R.id.IV_horizon_labelwest);

				iv_horizoneast_o.setRotation( - 1*horizonangle );
				iv_horizonwest_o.setRotation( 1*horizonangle );
				iv_horizonlabel1_o.setRotation( - 1*horizonangle );
				iv_horizonlabel2_o.setRotation( 1*horizonangle );
				
				break;
				
			default:
				Log.e ( "LSC", "Horizon destination error" );
				break;
			
			}
			
		}
		
		/**
		 * Runs every correction setter against the current mCalendar. setHorizon goes last because
		 * it reads the PPF and SPF computed just before it. Callers set mCalendar first, as the
		 * MODE_INITIALIZE and MODE_ADJUST sun builds do.
		 */
		public void setOffsets () {
			
			setUTCO();
			setPPF();
			setSPF();
			setDDPF();
			setDST();
			setHorizon();
			
			Log.i ( "LSC", "settotaloffset UTCO is: "  + Float.toString(UTCO));
			Log.i ( "LSC", "settotaloffset DST is: "  + Integer.toString(DST));
			Log.i ( "LSC", "settotaloffset PPF is: "  + Float.toString(PPF));
			Log.i ( "LSC", "settotaloffset SPF is: "  + Float.toString(SPF));
			Log.i ( "LSC", "settotaloffset DDPF is: "  + Float.toString(DDPF));
			Log.i ( "LSC", "settotaloffset horizonangle is: " + Float.toString(horizonangle));
			
		}
		
	// MANAGE ANIMATION
		
		// INITIALIZATION
		
		public void initForWallpaper () {
			
			// Sun Layer
			
				CVL_MasterArray.add(new ClockViewLayer());
				// The add-then-get pairs depend on the list starting empty, so that index 0 to 4
				// match the order used everywhere else. A second init call would append another
				// five layers while every method kept using the first five.
				CVL_MasterArray.get(0).mView = RL_widgetservice.findViewById(R.id.RL_sunlayer);
				CVL_MasterArray.add(new ClockViewLayer());
				CVL_MasterArray.get(1).mView = RL_widgetservice.findViewById(R.id.IV_blueskybig);
				
			// Moon Layer
			
				CVL_MasterArray.add(new ClockViewLayer());
				CVL_MasterArray.get(2).mView = RL_widgetservice.findViewById(R.id.RL_moonlayer);
				CVL_MasterArray.add(new ClockViewLayer());
				CVL_MasterArray.get(3).mView = RL_widgetservice.findViewById(R.id.IV_moonshadow);
				
			// Star Layer
				
				CVL_MasterArray.add(new ClockViewLayer());
				CVL_MasterArray.get(4).mView = RL_widgetservice.findViewById(R.id.RL_starlayer);
				
			// SETTINGS
			mCCSettings.initPrefs(CCSettings.FORWALLPAPER);
			mCCSettings.load(CCSettings.FORWALLPAPER);	
			
			// Overrides the saved detail level with 1 after loading. At level 1 setFudgeFactors
			// still rotates the earth.
			mCCSettings.detaillevel = 1;
			
			ISINITIALIZED = true;
			// Both flags are set before setFudgeFactors, which reads them to choose views and to
			// add the widget star offset.
			FORWIDGET = true; // FORWIDGET is used throughout to test for either main layout or widget layout
			FORWALLPAPER = true;
			
			setFudgeFactors();
			setOffsets();
			
		}
		
		public void initForWidget () {
			
			// Sun Layer
			
				CVL_MasterArray.add(new ClockViewLayer());
				// Same five-slot order as the activity, using the _w widget ids.
				CVL_MasterArray.get(0).mView = RL_widgetservice.findViewById(R.id.RL_sunlayer_w);
				CVL_MasterArray.add(new ClockViewLayer());
				CVL_MasterArray.get(1).mView = RL_widgetservice.findViewById(R.id.IV_blueskybig_w);
				
			// Moon Layer
			
				CVL_MasterArray.add(new ClockViewLayer());
				CVL_MasterArray.get(2).mView = RL_widgetservice.findViewById(R.id.RL_moonlayer_w);
				CVL_MasterArray.add(new ClockViewLayer());
				CVL_MasterArray.get(3).mView = RL_widgetservice.findViewById(R.id.IV_moonshadow_w);
				
			// Star Layer
				
				CVL_MasterArray.add(new ClockViewLayer());
				CVL_MasterArray.get(4).mView = RL_widgetservice.findViewById(R.id.RL_starlayer_w);
				
			// SETTINGS
			mCCSettings.initPrefs(CCSettings.FORWIDGET);
			mCCSettings.load(CCSettings.FORWIDGET);	
			
			// Level 3 makes applySettings halve the sun and moon layer sizes and pick the second
			// sky image, and it keeps the earth rotation in setFudgeFactors.
			mCCSettings.detaillevel = 3;
			
			ISINITIALIZED = true;
			// FORWALLPAPER stays false here, so setFudgeFactors looks up the _w earth and tide
			// views under RL_widgetservice.
			FORWIDGET = true; // FORWIDGET is used throughout to test for either main layout or widget layout

			setFudgeFactors();
			setOffsets();
			
		}
		
		
		public void init () {
			
		// set up Views and adapter references to animate
			
			// Sun Layer
			
				CVL_MasterArray.add(new ClockViewLayer());
				// The activity path finds the layers through mActivity, while applySettings later
				// looks up the single images inside RL_outer.
				CVL_MasterArray.get(0).mView = mActivity.findViewById(R.id.RL_sunlayer);
				CVL_MasterArray.add(new ClockViewLayer());
				CVL_MasterArray.get(1).mView = mActivity.findViewById(R.id.IV_blueskybig);
				
			// Moon Layer
			
				CVL_MasterArray.add(new ClockViewLayer());
				CVL_MasterArray.get(2).mView = mActivity.findViewById(R.id.RL_moonlayer);
				CVL_MasterArray.add(new ClockViewLayer());
				CVL_MasterArray.get(3).mView = mActivity.findViewById(R.id.IV_moonshadow);
				
			// Star Layer
				
				CVL_MasterArray.add(new ClockViewLayer());
				CVL_MasterArray.get(4).mView = mActivity.findViewById(R.id.RL_starlayer);
				
				ISINITIALIZED = true;
				
			// menu overlay
				
				mMenuOverlay.init();
				// The menu overlay has to be initialised before its area and layout params are
				// read here.
				RL_outer.addView( mMenuOverlay.RL_MenuArea, mMenuOverlay.RLLP_MenuArea );

			// load settings
				mCCSettings.initPrefs(CCSettings.FORAPP);
				Log.d ( "LSC", "prefsinit in init is: "  + Boolean.toString( mCCSettings.PREFSINITIALIZED) );
				mCCSettings.load(CCSettings.FORAPP);
				// Settings are applied before the offsets are computed. applySettings may build
				// the moon phaser, which reads sunangle and moonangle as they stand at that
				// moment.
				applySettings();
				
			// set up utc, dst, and all other offsets
				setFudgeFactors();
				setOffsets();
				
		}
		
		
		/**
		 * The order matters. The sun build refreshes mCalendar, DST and the other offsets used by
		 * the moon and star builds, and the moon shadow needs sunstart and sundelta from the sun
		 * build. Angles should be current before this is called.
		 */
		public void createAllAnim ( int mode ) {
			
			// Udpate Theta values for all layers, then call this function.
			
			createSunLayerAnim(mode);
			createMoonLayerAnim(mode);
			createStarLayerAnim(mode);
			
		}
		
	// SINGLE LAYER ANIMATION MANAGEMENT
		
		// SUN LAYER
		
		public void createSunLayerAnim ( int mode ) {
			
			// Defaults used unless the mode changes them: one non-repeating pass of 1000 ms.
			int repeatcount = Animation.ABSOLUTE;
			int duration = 1000;
			
			// set ending theta
			
			switch ( mode )
			{
			
				case MODE_INITIALIZE:
					// update date to get correct offsets
					mCalendar = GregorianCalendar.getInstance();
					setOffsets();
					int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
					int minutes = mCalendar.get(Calendar.MINUTE);
					// Fraction of the day from the hour and minute, for example 14:30 gives 14/24
					// + 30/1440 = 0.604, so the sun sits at about 217.5 degrees before DST and
					// fudge.
					float percentofday = ( hour / 24f ) + ( minutes / 60f / 24f );
					
					sunangle = percentofday * 360f;
					sunangle = sunangle + DST; // DST quarter hour delay
					sunangle = sunangle + SUNFUDGE; // fudge offset
					
					Log.i ( "LSC", "sunangle is :" + Float.toString(sunangle) );
					Log.i ( "LSC", "horizonangle is :" + Float.toString(horizonangle) );
					Log.i ( "LSC", "DST is :" + Float.toString(DST) );
					
					
	
					sunstart = 0f;
					sundelta = sunangle;
					// With 14:30 and no DST the angle is 212.5, so the spin runs from 0 through
					// 212.5. With 06:00 it is 85, so it starts at -360 and spans 445. Either way
					// the opening spin covers at least 180 degrees.
					if (sunangle < 180 ) { sunstart = -360; sundelta = sundelta+360; } // if less that 180, start instead at -360 degrees and continue on from there
					duration = INITSUNSEQUENCETIME;
					
					isContinuous = false;
					break;
						
				case MODE_CONTINUOUS:
					
					sunstart = sunangle;
					sundelta = 360*continuousDirection;
					// One turn takes a sun day divided by the speed factor. At exponent 1 that is
					// 86400000 / 6000 = 14400 ms. At exponent 0 the duration is 0.
					if ( timeControlExponent != 0 ) { duration = (int) Math.floor ( sundayinmillis / (float) ( timeControlBaseUnit * Math.pow(timeControlMultiplier, timeControlExponent))); }
					else { duration = 0; }
					repeatcount = Animation.INFINITE;
					// Each continuous build resets the start time. updateSunAngle and the other
					// angle updates measure elapsed rotation from this instant.
					continuousStartTime = SystemClock.uptimeMillis();
					isContinuous = true;
					break;
					
				case MODE_ADJUST: // ADJUST OFFSET
					// Offsets are computed from the raw display time, but the sun angle itself is
					// read from a copy shifted back by utcOverrideOffset.
					mCalendar.setTimeInMillis(dateDisplayMillis);
					setOffsets();
					Log.w ( "LSC", "#### year :" + Integer.toString(mCalendar.get(Calendar.YEAR)));
					Log.w ( "LSC", "#### month :" + Integer.toString(mCalendar.get(Calendar.MONTH)));
					Log.w ( "LSC", "#### date :" + Integer.toString(mCalendar.get(Calendar.DATE)));
					Log.w ( "LSC", "#### hour :" + Integer.toString(mCalendar.get(Calendar.HOUR_OF_DAY)));
					Log.w ( "LSC", "#### minute :" + Integer.toString(mCalendar.get(Calendar.MINUTE)));

					Calendar a_mCalendar = GregorianCalendar.getInstance();
					a_mCalendar.setTimeInMillis ( dateDisplayMillis - utcOverrideOffset );
					
					int a_hour = a_mCalendar.get(Calendar.HOUR_OF_DAY);
					int a_minutes = a_mCalendar.get(Calendar.MINUTE);
					float newsunangle = 360f * ( ( a_hour / 24f ) + ( a_minutes / 60f  / 24f ) );
					newsunangle = newsunangle + DST;
					newsunangle = newsunangle + SUNFUDGE;
					Log.i ( "LSC", "newsunangle is :" + Float.toString(newsunangle) );
					Log.i ( "LSC", "horizonangle is :" + Float.toString(horizonangle) );
					Log.i ( "LSC", "DST is :" + Float.toString(DST) );
					
					sunstart = sunangle;
					sundelta = newsunangle - sunangle;
					// Example with sunangle 350 and a new angle of 20, giving a delta of -330.
					// After a stop with mode 0 the delta becomes -330 + 360 = 30, so the sun takes
					// the short way. With mode 1 it is 30, and with mode -1 it becomes 30 - 360 =
					// -330.
					if ( ADJUSTAFTERSTOPANIM ) {
						if ( adjustmentMode == 0 ) {
							if ( Math.abs(sundelta) > 180f ) {
								if ( sundelta > 0f ) { sundelta = sundelta - 360f; } // sundelta positive and greater than 180: need to go negative by 360
								else { sundelta = sundelta + 360f ; } // sundelta negative and greater than 180: need to go positive by 360
							}
						}
						else { 
							if ( adjustmentMode > 0 ) {
								if ( sundelta < 0f ) { sundelta = sundelta + 360f; } // ensure sundelta is positive by adding 360 to negative angles
							}
							if ( adjustmentMode < 0 ) {
								if ( sundelta > 0f ) { sundelta = sundelta - 360f; } // ensure sundelta is negative by removing 360 from positive angles
							}
						}
						duration = ADJUSTSEQUENCETIME;
					}
					else {
						// Outside the after-stop path the same -330 first becomes 30. Set-button
						// mode 1 then adds a full turn, giving 390, and mode -1 gives -330.
						if ( sundelta > 180f ) { sundelta = sundelta - 360f; } // if a shiftforward that is greater than 180, just go backwards to new position by subtracting 360
						if ( sundelta < -180f ) { sundelta = sundelta + 360f; } // if a shiftback that is less than 180, just go forward to new position by adding 360
						sundelta += adjustmentMode * 360; // if adjustMode is 0, this has no effect. if it is -1 or 1, add 360 in direction of adjustMode.
						duration = INITSUNSEQUENCETIME;
					}
					// The target becomes the new stored angle right away, so later builds and
					// updates start from where this animation ends.
					sunangle = newsunangle;				
					// SET ANIMATION TO ADJUST AND LAND ON POSITION - NOT STOP
					
					isContinuous = false;
					break;
					
				case MODE_STOP: // STOP, DO NOTHING BUT STOP AND REMAIN WHERE STOPPED
					
					// take advantage of what should be identical rotation values across all anim
					sunstart = sunangle;
					// A zero span over the default duration holds the sun at its stored angle.
					sundelta = 0f;
					isContinuous = false;
					break;
					
				default:
					Log.d ( "LSC", "animate mode failure");
					break;
				
			}
			
			// Widgets and wallpaper just jump to the final angle. sunAnim and skyAnim are not
			// rebuilt, so the run methods are meant for the activity.
			if ( FORWIDGET) { 
				
				CVL_MasterArray.get(0).mView.setRotation (sunstart+sundelta);
				CVL_MasterArray.get(1).mView.setRotation (sunstart+sundelta);
				
			}
			else {
				
				// Pivot is the view centre. Fill-after keeps the end rotation once the animation
				// finishes. Linear pacing is used for continuous runs and ease in and out
				// otherwise. When ADJUSTAFTERSTOPANIM is set the interpolator is replaced by a
				// decelerating one.
				sunAnim = new RotateAnimation( sunstart, sunstart+sundelta, Animation.RELATIVE_TO_SELF,	0.5f, Animation.RELATIVE_TO_SELF, 0.5f ); // RELATIVE_TO_SELF important here
				if ( mode == MODE_CONTINUOUS ) { sunAnim.setInterpolator ( new LinearInterpolator() );}
				else { sunAnim.setInterpolator ( new AccelerateDecelerateInterpolator() ); }
				if ( ADJUSTAFTERSTOPANIM ) { sunAnim.setInterpolator ( new DecelerateInterpolator() ); }
				sunAnim.setRepeatCount( repeatcount );
				sunAnim.setDuration ( duration );
				sunAnim.setFillEnabled(true);
				sunAnim.setFillAfter(true);
				// ACTIVITY ONLY
				skyAnim = new RotateAnimation( sunstart, sunstart+sundelta, Animation.RELATIVE_TO_SELF,	0.5f, Animation.RELATIVE_TO_SELF, 0.5f ); // RELATIVE_TO_SELF important here
				if ( mode == MODE_CONTINUOUS ) { skyAnim.setInterpolator ( new LinearInterpolator() );}
				else { skyAnim.setInterpolator ( new AccelerateDecelerateInterpolator() ); }
				if ( ADJUSTAFTERSTOPANIM ) { skyAnim.setInterpolator ( new DecelerateInterpolator() ); }
				skyAnim.setRepeatCount( repeatcount );
				skyAnim.setDuration ( duration );
				skyAnim.setFillEnabled(true);
				skyAnim.setFillAfter(true);
			}
			
			
		}
	
		/**
		 * Requires a prior non-widget createSunLayerAnim. It starts the sun layer and the sky with
		 * the same span.
		 */
		public void runSunAnim () {
			
			CVL_MasterArray.get(0).mView.startAnimation(sunAnim);
			CVL_MasterArray.get(1).mView.startAnimation(skyAnim);
		}
		
		/**
		 * Adds the rotation played since continuousStartTime: elapsed ms * 360 / 86400000 * speed
		 * * direction. For example, 10000 ms at exponent 1 gives 10000 * 0.0041667 * 6000 = 250
		 * degrees. Java's % keeps the sign of the left side, so playing in reverse can leave a
		 * negative angle, such as (10 - 250) % 360 = -240.
		 */
		public void updateSunAngle () {
			
			if ( timeControlExponent != 0 )
			{
			
			float rundelta = ( SystemClock.uptimeMillis() - continuousStartTime ) 
					* ( 360f / sundayinmillis)
					* ( (float) ( timeControlBaseUnit * Math.pow(timeControlMultiplier, timeControlExponent) ))
					* continuousDirection;
			sunangle = ( sunangle + rundelta ) % 360f;
			
			}
			
		}
		
		/**
		 * Same formula, but the result goes to the moon phaser and sunangle is left alone. The
		 * display loop can call it on every tick because each call measures from the same base.
		 */
		public void updateSunAngleForMoonPhaser () {
			
			if ( timeControlExponent != 0 )
			{
			
			float rundelta = ( SystemClock.uptimeMillis() - continuousStartTime ) 
					* ( 360f / sundayinmillis)
					* ( (float) ( timeControlBaseUnit * Math.pow(timeControlMultiplier, timeControlExponent) ))
					* continuousDirection;
			mMoonPhaser.sunangle = ( sunangle + rundelta ) % 360f;
			
			}
			
		}
		
		// MOON LAYER
		
		public void createMoonLayerAnim ( int mode ) {
			
			int repeatcount = Animation.ABSOLUTE;
			int duration = 1000;
			float moonstart = 0;
			float moondelta = 0;
			
			switch ( mode )
			{
			
				case MODE_INITIALIZE:
					
					// Takes the elapsed time from a fixed reference instant, wraps it by the moon
					// period, and scales it to degrees.
					Calendar mooncalendar = new GregorianCalendar ( 2015, 11, 3, 19, 45 );
					Date today = mCalendar.getTime();
					Date moondate = mooncalendar.getTime();
					// get time since last check date
					float sincelastevent = ( today.getTime() - moondate.getTime() );
					float moonmod = sincelastevent % moondayinmillis;
					float percentofmoonday = moonmod / moondayinmillis;
					
					moonangle = 360f * percentofmoonday;
					// Also adds half a degree per hour of UTCO + 6. For example, UTCO 2.5 adds
					// 4.25.
					moonangle = moonangle + DST + MOONFUDGE + ( ( UTCO + 6f ) * 0.5f ); // GMT offset correction
					
					Log.d ( "LSC", "sincelast: " + Float.toString(sincelastevent));
					Log.d ( "LSC", "moonmod: "  + Float.toString(moonmod));
					Log.d ( "LSC", "percentofmoonday: "  + Float.toString(percentofmoonday));
					Log.d ( "LSC", "moonangle: "  + Float.toString(moonangle));
	
					moonstart = 360f;
					moondelta = -( 360f - moonangle );
					// The moon spins backward into place. Angle 100 starts at 360 with a span of
					// -260, and angle 250 starts at 720 with a span of -470. Both end on the angle
					// after turning at least 180 degrees.
					if (moonangle > 180 ) { moonstart = 720; moondelta = -( 360f - moonangle + 360 ); } // if more than 180, start instead at 720 degrees and continue on from there
					duration = INITMOONSEQUENCETIME;
					
					
					isContinuous = false;
					break;
					
				case MODE_CONTINUOUS:
					
					moonstart = moonangle;
					moondelta = 360*continuousDirection;
					// At exponent 1 one turn takes floor(89421800 / 6000) = 14903 ms.
					if ( timeControlExponent != 0 ) { duration = (int) Math.floor ( moondayinmillis / (float) ( timeControlBaseUnit * Math.pow(timeControlMultiplier, timeControlExponent))); }
					else { duration = 0; }
					
					repeatcount = Animation.INFINITE;
					continuousStartTime = SystemClock.uptimeMillis();
					isContinuous = true;
					break;
					
				case MODE_ADJUST: // ADJUST OFFSET
					
					Calendar a_mooncalendar = new GregorianCalendar ( 2015, 11, 3, 19, 45 );
					Date a_moondate = a_mooncalendar.getTime();
					// get time since last check date
					float a_sincelastevent = ( dateDisplayMillis - utcOverrideOffset - a_moondate.getTime() );
					// Same wrap as MODE_INITIALIZE, but taken from the displayed time minus
					// utcOverrideOffset.
					float a_moonmod = a_sincelastevent % moondayinmillis;
					float a_percentofmoonday = a_moonmod / moondayinmillis;
					
					float newmoonangle = a_percentofmoonday * 360f;
					newmoonangle = newmoonangle + DST + MOONFUDGE;
					
					Log.d ( "LSC", "a_ sincelast: " + Float.toString(a_sincelastevent));
					Log.d ( "LSC", "a_ moonmod: "  + Float.toString(a_moonmod));
					Log.d ( "LSC", "a_ percentofmoonday: "  + Float.toString(a_percentofmoonday));
					Log.d ( "LSC", "a_ newmoonangle: "  + Float.toString(newmoonangle));

					moonstart = moonangle;
					moondelta = newmoonangle - moonangle;
					// Same shortest-path and forced-direction rules as the sun adjust, applied to
					// the moon span.
					if ( ADJUSTAFTERSTOPANIM ) {
						if ( adjustmentMode == 0 ) {
							if ( Math.abs(moondelta) > 180f ) {
								if ( moondelta > 0f ) { moondelta = moondelta - 360f; } // moondelta positive and greater than 180: need to go negative by 360
								else { moondelta = moondelta + 360f ; } // moondelta negative and greater than 180: need to go positive by 360
							}
						}
						else { 
							if ( adjustmentMode > 0 ) {
								if ( moondelta < 0f ) { moondelta = moondelta + 360f; } // ensure moondelta is positive by adding 360 to negative angles
							}
							if ( adjustmentMode < 0 ) {
								if ( moondelta > 0f ) { moondelta = moondelta - 360f; } // ensure moondelta is negative by removing 360 from positive angles
							}
						}
						duration = ADJUSTSEQUENCETIME;
					}
					else {
						if ( moondelta > 180f ) { moondelta = moondelta - 360f; } // if a shiftforward that is greater than 180, just go backwards to new position by subtracting 360
						if ( moondelta < -180f ) { moondelta = moondelta + 360f; } // if a shiftback that is less than 180, just go forward to new position by adding 360
						moondelta += adjustmentMode * 360;
						duration = INITMOONSEQUENCETIME;
					}
					moonangle = newmoonangle;				
				
					// SET ANIMATION TO ADJUST AND LAND ON POSITION - NOT STOP

					isContinuous = false;
					break;
					
				case MODE_STOP: // STOP, DO NOTHING BUT STOP AND REMAIN WHERE STOPPED
					
					// take advantage of what should be identical rotation values across all anim
					moonstart = moonangle;
					moondelta = 0;
					isContinuous = false;
					break;
					
				default:
					Log.d ( "LSC", "animate mode failure");
					break;
				
			}
			
			if (FORWIDGET) {
				
				// The shadow is set to minus the moon plus the sun, so it shows the sun-moon angle
				// in the moon layer's frame. For example, sun 212.5 and moon 100 give 112.5.
				CVL_MasterArray.get(2).mView.setRotation (moonstart+moondelta);
				
				CVL_MasterArray.get(3).mView.setRotation ( (-1* ( moonstart+moondelta )) + ( sunstart+sundelta));
			}
			
			else {
				
				moonAnim = new RotateAnimation( moonstart, moonstart+moondelta, Animation.RELATIVE_TO_SELF, 0.5f,	Animation.RELATIVE_TO_SELF, 0.5f ); // RELATIVE_TO_SELF important here
				if ( mode == MODE_CONTINUOUS ) { moonAnim.setInterpolator ( new LinearInterpolator() );}
				else { moonAnim.setInterpolator ( new AccelerateDecelerateInterpolator() ); }
				if ( ADJUSTAFTERSTOPANIM ) { moonAnim.setInterpolator ( new DecelerateInterpolator() ); }
				moonAnim.setRepeatCount( repeatcount );
				moonAnim.setDuration ( duration );
				moonAnim.setFillEnabled(true);
				moonAnim.setFillAfter(true);
				
				if ( mode == MODE_CONTINUOUS ) {
					// In continuous mode the shadow turns one full revolution in the moon duration
					// times a fixed factor, starting at the current sun minus moon.
					moonShadowAnim = new RotateAnimation( (-1* moonstart) + (sunstart), (-1* moonstart) + (sunstart) + continuousDirection*360, Animation.RELATIVE_TO_SELF,	0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
					moonShadowAnim.setInterpolator ( new LinearInterpolator() );
					moonShadowAnim.setDuration( (int) Math.floor( duration*28.3963861 ) );
					moonShadowAnim.setRepeatCount( repeatcount );
					moonShadowAnim.setFillEnabled(true);
					moonShadowAnim.setFillAfter(true);
				}
				
				else {
					// The shadow animates from the old sun minus moon to the new one. The moon
					// phaser gets the same span and duration so that its image stays in step.
					float anim_start = (-1*(moonstart)) + (sunstart) ;
					float anim_end =  (-1*(moonstart+moondelta)) + (sunstart+sundelta) ;
					Log.e ( "LSC", "-----------------********* before mp.initanimation");
					mMoonPhaser.initAnimation ( duration, anim_start, anim_end );
					
					moonShadowAnim = new RotateAnimation( anim_start, anim_end, Animation.RELATIVE_TO_SELF, 0.5f,	Animation.RELATIVE_TO_SELF, 0.5f );
					moonShadowAnim.setInterpolator ( new AccelerateDecelerateInterpolator() );
					if ( ADJUSTAFTERSTOPANIM ) { moonShadowAnim.setInterpolator ( new DecelerateInterpolator() ); }
					moonShadowAnim.setDuration ( duration );
					moonShadowAnim.setRepeatCount( repeatcount );
					moonShadowAnim.setFillEnabled(true);
					moonShadowAnim.setFillAfter(true);
				}
				
			}
			
		}
		
		/**
		 * Requires a prior non-widget createMoonLayerAnim. It starts the moon layer and its
		 * shadow.
		 */
		public void runMoonAnim () {

			CVL_MasterArray.get(2).mView.startAnimation(moonAnim);
			CVL_MasterArray.get(3).mView.startAnimation(moonShadowAnim);
		}
		
		/**
		 * Moves the stored moon angle by elapsed ms * rate * speed * direction, wrapped with the
		 * same sign rule as the sun. For example, 10000 ms at exponent 1 gives 10000 * 4.0256e-6 *
		 * 6000 ≈ 241.5 degrees.
		 */
		public void updateMoonAngle () {
			
			if ( timeControlExponent != 0 )
			{
			long runningtime = SystemClock.uptimeMillis() - continuousStartTime;
			Log.d( "LSC", "time passed for moon secs :" + (runningtime)/1000);
			
			float rundelta = runningtime 
					* 4.0256e-06f // degrees per millisecond
					* ( (float) ( timeControlBaseUnit * Math.pow(timeControlMultiplier, timeControlExponent) ))
					* continuousDirection;
			Log.d( "LSC", "moon rundelta :" + Float.toString(rundelta));
			Log.d( "LSC", "moonangle+rundelta :" + Float.toString(moonangle+rundelta));
			float cursa = ( moonangle + rundelta ) % 360f;
			Log.d( "LSC", "moonangle :" + Float.toString(moonangle));
			moonangle = cursa;
			Log.d( "LSC", "moonangle after :" + Float.toString(moonangle));

			Log.d( "LSC", "cursa" + Float.toString(cursa));
			}
		}
		
		/**
		 * Same advance, but written to the moon phaser only. moonangle is left alone, so repeated
		 * calls from the display loop do not pile up.
		 */
		public void updateMoonAngleForMoonPhaser () {
			
			if ( timeControlExponent != 0 )
			{
			long runningtime = SystemClock.uptimeMillis() - continuousStartTime;
			
			float rundelta = runningtime 
					* 4.0256e-06f // degrees per millisecond
					* ( (float) ( timeControlBaseUnit * Math.pow(timeControlMultiplier, timeControlExponent) ))
					* continuousDirection;
			
			float cursa = ( moonangle + rundelta ) % 360f;
			
			Log.d( "LSC", "time passed for moon secs :" + (runningtime)/1000);
			Log.d( "LSC", "moon rundelta :" + Float.toString(rundelta));
			Log.d( "LSC", "moonangle+rundelta :" + Float.toString(moonangle+rundelta));
			Log.d( "LSC", "moonangle :" + Float.toString(moonangle));
			Log.d( "LSC", "moonangle after :" + Float.toString(moonangle));
			Log.d( "LSC", "cursa" + Float.toString(cursa));
			mMoonPhaser.moonangle = cursa;
			}
			
		}
		
		// STAR LAYER
		
		public void createStarLayerAnim ( int mode ) {
			
			int repeatcount = Animation.ABSOLUTE;
			int duration = 1000;
			float starstart = 0;
			float stardelta = 0;
			
			switch ( mode )
			{
			
				case MODE_INITIALIZE:
	
					// Star angle is the wrapped elapsed time since a fixed reference instant as a
					// fraction of the stellar period, plus DST and STARFUDGE.
					Calendar starcalendar = new GregorianCalendar ( 2015, 11, 4, 8, 35 );
					Date today = mCalendar.getTime();
					Date stardate = starcalendar.getTime();
					// get time since last check date
					float sincelaststarevent = ( today.getTime() - stardate.getTime() );
					float starmod = sincelaststarevent % stellardayinmillis;
					float percentofstellarday = ( starmod / stellardayinmillis );
					
					starangle = 360f * percentofstellarday;
					starangle = starangle + DST + STARFUDGE;
					starstart = 0;
					stardelta = starangle;
					// For example, a computed angle of 165 starts at -360 with a span of 525. An
					// angle of 200 starts at 0 with a span of 200. This build does not touch
					// isContinuous.
					if (starangle < 180 ) { starstart = -360; stardelta = starangle+360; } // if less that 180, start instead at -360 degrees and continue on from there
					
					duration = INITSEQUENCETIMESTARS;
					break;
						
				case MODE_CONTINUOUS:
				
					starstart = starangle;
					stardelta = 360*continuousDirection;
					// At exponent 1 one turn takes floor(86157000 / 6000) = 14359 ms.
					if ( timeControlExponent != 0 ) { duration = (int) Math.floor ( stellardayinmillis / (float) ( timeControlBaseUnit * Math.pow(timeControlMultiplier, timeControlExponent))); }
					else { duration = 0; }
					repeatcount = Animation.INFINITE;
					continuousStartTime = SystemClock.uptimeMillis();
					isContinuous = true;
					break;
					
				case MODE_ADJUST: // ADJUST OFFSET
					Calendar a_starcalendar = new GregorianCalendar ( 2015, 11, 4, 8, 35 );
					Date a_stardate = a_starcalendar.getTime();
					float a_sincelaststarevent = ( dateDisplayMillis - utcOverrideOffset - a_stardate.getTime() );
					float a_starmod = a_sincelaststarevent % stellardayinmillis;
					float a_percentofstellarday = a_starmod / stellardayinmillis;
						
					float newstarangle = a_percentofstellarday * 360f;
					newstarangle = newstarangle + DST + STARFUDGE;
				
					starstart = starangle;
					stardelta = newstarangle - starangle;
					// Same shortest-path and forced-direction rules as the sun and moon, applied
					// to the star span.
					if ( ADJUSTAFTERSTOPANIM ) {
						if ( adjustmentMode == 0 ) {
							if ( Math.abs(stardelta) > 180f ) {
								if ( stardelta > 0f ) { stardelta = stardelta - 360f; } // stardelta positive and greater than 180: need to go negative by 360
								else { stardelta = stardelta + 360f ; } // stardelta negative and greater than 180: need to go positive by 360
							}
						}
						else { 
							if ( adjustmentMode > 0 ) {
								if ( stardelta < 0f ) { stardelta = stardelta + 360f; } // ensure stardelta is positive by adding 360 to negative angles
							}
							if ( adjustmentMode < 0 ) {
								if ( stardelta > 0f ) { stardelta = stardelta - 360f; } // ensure stardelta is negative by removing 360 from positive angles
							}
						}
						duration = ADJUSTSEQUENCETIME;
					}
					else {
						if ( stardelta > 180f ) { stardelta = stardelta - 360f; } // if a shiftforward that is greater than 180, just go backwards to new position by subtracting 360
						if ( stardelta < -180f ) { stardelta = stardelta + 360f; } // if a shiftback that is less than 180, just go forward to new position by adding 360
						stardelta += adjustmentMode * 360;
						repeatcount = Animation.ABSOLUTE;
						duration = INITSEQUENCETIMESTARS;
					}
					
					isContinuous = false;
					starangle = newstarangle;
					
					break;
					
				case MODE_STOP: // STOP - DO NOTHING BUT STOP AND REMAIN WHERE STOPPED
				
					// take advantage of what should be identical rotation values across all anim
					starstart = starangle;
					stardelta = 0f;
					// Stopping stars uses a zero duration, while sun and moon keep the 1000 ms
					// default.
					duration = 0;
					repeatcount = Animation.ABSOLUTE;					
					isContinuous = false;
					break;
					
				default:
					Log.d ( "LSC", "animate mode failure");
					break;
				
			}
	
			// Widget and wallpaper mode set the final star rotation directly.
			if ( FORWIDGET ) {

				CVL_MasterArray.get(4).mView.setRotation (starstart+stardelta);
				
			}
			
			else {
				
				starAnim = new RotateAnimation( starstart, starstart+stardelta, Animation.RELATIVE_TO_SELF, 0.5f,	Animation.RELATIVE_TO_SELF, 0.5f ); // RELATIVE_TO_SELF important here
				if ( mode == MODE_CONTINUOUS ) { starAnim.setInterpolator ( new LinearInterpolator() );}
				else { starAnim.setInterpolator ( new AccelerateDecelerateInterpolator() ); }
				if ( ADJUSTAFTERSTOPANIM ) { starAnim.setInterpolator ( new DecelerateInterpolator() ); }
				starAnim.setRepeatCount( repeatcount );
				starAnim.setDuration ( duration );
				starAnim.setFillEnabled(true);
				starAnim.setFillAfter(true);
				
			}
			
		}
	
		/**
		 * Requires a prior non-widget createStarLayerAnim.
		 */
		public void runStarAnim () {
			
			CVL_MasterArray.get(4).mView.startAnimation(starAnim);
			
		}
		
		/**
		 * Advances starangle by elapsed ms * rate * speed * direction. For example, 10000 ms at
		 * exponent 1 gives 10000 * 4.178e-6 * 6000 ≈ 250.7 degrees.
		 */
		public void updateStarAngle () {
			float rundelta = ( SystemClock.uptimeMillis() - continuousStartTime ) 
					* 4.1780168e-06f // degrees per millisecond
					* ( (float) ( timeControlBaseUnit * Math.pow(timeControlMultiplier, timeControlExponent) ))
					* continuousDirection;
			starangle = ( starangle + rundelta ) % 360f;
		}

	// GLOBAL SUBROUTINE ANIMATION MANAGEMENT COMMANDS
		
		public boolean faster () {
			
			// Folds the rotation played so far into the stored angles, so the rebuilt animations
			// pick up where the old ones were.
			if ( isContinuous ) {
				updateAllAngle();
			}
			
			
			
			// From rest it starts forward at exponent 1. Going forward it raises the exponent, for
			// example 1 to 2 takes the sun from 14400 to 3600 ms per turn. Going backward it
			// lowers the exponent, and on reaching 0 it stops and returns false.
			if ( timeControlExponent == 0 ) { continuousDirection = 1; timeControlExponent++; }
			else {
				if ( continuousDirection > 0 ) { timeControlExponent++; }
				else { 
					if ( continuousDirection < 0 ) {
						timeControlExponent--;
						if ( timeControlExponent == 0 ) {
							Log.e( "LSC", "\tFASTER STOPS!" );
							stopAllContinuousAnim();
							return false;
						}
					}
				}
			}
			
			// Old animations are cleared before rebuilding. Each rebuild resets
			// continuousStartTime.
			clearAllAnim();
			createSunLayerAnim(MODE_CONTINUOUS);
			createMoonLayerAnim(MODE_CONTINUOUS);
			createStarLayerAnim(MODE_CONTINUOUS);
			runAllAnim();
			
			return true;
		}
		
		public boolean slower () {
			
			if ( isContinuous ) {
				updateAllAngle();
			}
			
			// Mirror of faster. From rest it starts backward at exponent 1. Going backward it
			// raises the exponent, and going forward it lowers it, stopping and returning false at
			// 0.
			if ( timeControlExponent == 0 ) { continuousDirection = -1; timeControlExponent++; }
			else {
				if ( continuousDirection < 0 ) { timeControlExponent++; }
				else { 
					if ( continuousDirection > 0 ) {
						timeControlExponent--;
						if ( timeControlExponent == 0  ) {
							Log.e( "LSC", "\tSLOWER STOPS!" );
							stopAllContinuousAnim();
							return false;
						}
					}
				}
			}
			clearAllAnim();
			createSunLayerAnim(MODE_CONTINUOUS);
			createMoonLayerAnim(MODE_CONTINUOUS);
			createStarLayerAnim(MODE_CONTINUOUS);
			runAllAnim();
			
			return true;
		}
		
		/**
		 * Only meaningful while continuous animations run, since each update measures from the
		 * last continuous build's start time.
		 */
		public void updateAllAngle () {
			
			updateSunAngle();
			updateMoonAngle();
			updateStarAngle();
			
		}
		
		/**
		 * Requires all three animations to have been built in non-widget mode.
		 */
		public void runAllAnim () {
			runSunAnim();
			runMoonAnim();
			runStarAnim();
		}
		
		/**
		 * Settles every layer on the displayed time with an adjust build from the stored angles.
		 * It clears isContinuous first and does not call updateAllAngle.
		 */
		public void stopAllContinuousAnim () {
			
			isContinuous = false;
			
			clearAllAnim();
			// Above exponent 2 the settle keeps spinning in the play direction. For example,
			// exponent 3 going forward sets mode 1, so every span is made positive.
			if (timeControlExponent>2) { adjustmentMode = continuousDirection; } // user went to a high speed - go fast
			else { adjustmentMode = 0; } // for low speed setting, go to position, not full rotation to new position
			// The flag is only true while the three MODE_ADJUST builds run. During that window they
			// take the short or forced-direction path, ADJUSTSEQUENCETIME and a
			// DecelerateInterpolator. It is cleared afterwards so a later date change gets the
			// normal adjust behaviour.
			ADJUSTAFTERSTOPANIM = true;
			createSunLayerAnim(MODE_ADJUST);
			createMoonLayerAnim(MODE_ADJUST);
			createStarLayerAnim(MODE_ADJUST);
			ADJUSTAFTERSTOPANIM = false;
			adjustmentMode = 0;
			// Zeroing the exponent also stops the display loop from advancing dateDisplayMillis.
			timeControlExponent = 0;
			runAllAnim();
			
		}
		
		public void clearAllAnim () {
			
			// Walks every stored layer. A null mView from a failed lookup would throw here.
			for ( int x = 0; x < CVL_MasterArray.size(); x++ ) {
				CVL_MasterArray.get(x).mView.clearAnimation();
			}
		}
	//  LUNAR PHASING
		
		public void initMoonPhaser () {
		
			// Phase is the sun angle minus the moon angle at the moment this is called.
			mMoonPhaser.init();
			mMoonPhaser.setPhase ( sunangle - moonangle, mDestination );
			
			Log.d ( "LSC", "moonphaseangle =" + Float.toString(sunangle - moonangle));
			
			// set layout parameters for stacking
			
			RelativeLayout.LayoutParams ivlp_bitmap = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT );
			// The phase bitmap is pinned to the top-left corner. In widget mode it goes into the
			// widget's take layout, and otherwise into RL_outer.
			ivlp_bitmap.addRule( RelativeLayout.ALIGN_PARENT_TOP );
			ivlp_bitmap.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
			
			if ( mDestination == CCSettings.FORWIDGET ) {
				// WIDGET
				RelativeLayout rl_take = (RelativeLayout) RL_widgetservice.findViewById(R.id.RL_widget_main02_take);
				rl_take.addView( mMoonPhaser.iv_bitmap , ivlp_bitmap );
			}
			else {
				// ACTIVITY OR WALLPAPER
				RL_outer.addView( mMoonPhaser.iv_bitmap , ivlp_bitmap );
			}

		}
		
		
	// CALENDAR
	
		public void initDateDisplay () {
			
			// load datedisplay
			
			TV_Date = new TextView(mContext);
			// The text size in pixels comes from the screen height, so setScreenSize must run
			// before this.
			TV_Date.setTextColor( mContext.getResources().getColor(R.color.grey_middle));
			TV_Date.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.floor(screenHeight * dateDisplayScreenPercent));
			
			// add to screen
			RelativeLayout.LayoutParams tvlp_date = new RelativeLayout.LayoutParams (
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT );
			tvlp_date.addRule( RelativeLayout.ALIGN_PARENT_TOP );
			tvlp_date.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
			
			RL_outer.addView(TV_Date, tvlp_date);
			TV_Date.setText ( "date" );
			
			// touch box
			
			V_DateTouchBox = new View(mContext);
			// Both sides come from screenWidth. For example, a width of 1080 gives a 378 by 108
			// touch area at the top right, over the date label.
			RelativeLayout.LayoutParams ivlp_datetouchbox = new RelativeLayout.LayoutParams (
					(int) Math.floor(screenWidth * dateDispTouchBoxXPercent),
					(int) Math.floor(screenWidth * dateDispTouchBoxYPercent)
				);
			ivlp_datetouchbox.addRule( RelativeLayout.ALIGN_PARENT_TOP );
			ivlp_datetouchbox.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
			RL_outer.addView(V_DateTouchBox, ivlp_datetouchbox);
			
		// set up UTC override
				
			if ( mCCSettings.UTCOVERRIDE ) {
			// getRawOffset leaves out daylight time. For example, a setting of 9 on a device at -5
			// h gives 9 * 3600000 + 18000000 = 50400000 ms, which is 14 hours. It must be set
			// before startDateDisplayHandler seeds the display from now.
			int localutcoffset = GregorianCalendar.getInstance().getTimeZone().getRawOffset(); // Get local timezone Offset in milliseconds
			utcOverrideOffset = ( mCCSettings.utcoffset * 1000 * 60 * 60 ) - localutcoffset; // utc offset in milliseconds - local timezone offset in milliseconds
			}
		
		// set up touch listener
			
			V_DateTouchBox.setOnClickListener (
				
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							Log.d ( "LSC", "DATEPICKER???!!!!");
							// Stopping first settles the layers on the displayed time, so the
							// picker opens on a still clock.
							stopAllContinuousAnim();
							showDatePickerDialog();
							
						}
						
					}
					
			);
				
		}
		
		
		/**
		 * Formats with the default locale and the default timezone.
		 */
		public static String getDateString(long milliSeconds, String dateFormat) 
		{
		    // Create a DateFormatter object for displaying date in specified format.
		    SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
	
		    // Create a calendar object that will convert the date and time value in milliseconds to date. 
		     Calendar calendar = Calendar.getInstance();
		     calendar.setTimeInMillis(milliSeconds);
		     return formatter.format(calendar.getTime());
		}
	
		/**
		 * Each run moves the display by the real time elapsed times the speed. For example, 16 ms
		 * at exponent 1 and direction +1 adds 6000 * 16 = 96000 ms. At exponent 0 the displayed
		 * time does not move.
		 */
		public Runnable updateDateDisplayThread = new Runnable()
		{
				@Override
				public void run() {
						
						// check current time
						
						Calendar dispcal = new GregorianCalendar ();
						long realtime = dispcal.getTimeInMillis();
						long diff = realtime - lastRealTimeMillis;
						lastRealTimeMillis = realtime;
						if ( timeControlExponent != 0 ) {
							dateDisplayMillis = dateDisplayMillis + ((long) (timeControlBaseUnit * Math.pow(timeControlMultiplier, timeControlExponent)) * continuousDirection * diff );
						}
						// format and display date
						
						String datestring = getDateString ( dateDisplayMillis, "MM/dd/yyyy HH:mm:ss" );
						
						if ( timeControlExponent != 0 ) { 
							updateMoonAngleForMoonPhaser();
							updateSunAngleForMoonPhaser();
							Log.d ( "LSC", "update moon phase- sunangle nothing? :" + Float.toString(mMoonPhaser.sunangle));
							Log.d ( "LSC", "update moon phase- moonangle :" + Float.toString(mMoonPhaser.moonangle));
							// The phase is always set with FORAPP here, whatever mDestination is.
							mMoonPhaser.setPhase ( mMoonPhaser.sunangle - mMoonPhaser.moonangle, CCSettings.FORAPP );
						}
						TV_Date.setText(datestring);
					 
					// Re-posts itself with no delay, so it runs on every pass of the looper until
					// stopDateDisplayHandler removes it. TV_Date has to exist, which means
					// initDateDisplay must run first.
					dateDisplayHandler.postDelayed(this, 0);
				}
		};
		
		/**
		 * A positive argument is shown as given. Zero or a negative value seeds the display from
		 * now plus the UTC override. The last-tick time is set 1 ms back, so the first tick sees a
		 * 1 ms step.
		 */
		public void startDateDisplayHandler ( long newdatemillis ) {
			
			Calendar dispcal = new GregorianCalendar();
			
			if ( newdatemillis > 0 ) {
			
				dateDisplayMillis = newdatemillis;
			
			}
			else {
				Log.w ( "LSC", "utcoverrideoffset is:" + Float.toString(utcOverrideOffset/1000/60/60));
				dateDisplayMillis = dispcal.getTimeInMillis() + utcOverrideOffset; // override UTC for current date as needed
			}
			
			lastRealTimeMillis = dispcal.getTimeInMillis() - 1;
			// Each call posts the runnable again. removeCallbacks in stopDateDisplayHandler takes
			// off every pending post of it.
			dateDisplayHandler.postDelayed(updateDateDisplayThread, 0);
		
		}
		
		public void stopDateDisplayHandler () {
			
			// Stops the display loop without changing dateDisplayMillis.
			dateDisplayHandler.removeCallbacks(updateDateDisplayThread);
			
		}
		
		public void showDatePickerDialog () {
	        
	        D_DatePickerDialog.setContentView(R.layout.datepickerdialog);
	        D_DatePickerDialog.setTitle("Choose A Date");
	        D_DatePickerDialog.show();
	        
	        Calendar calfordatepick = GregorianCalendar.getInstance();
	        // The picker starts at the displayed time.
	        calfordatepick.setTimeInMillis( dateDisplayMillis );
	        
	        final DatePicker datepicker = (DatePicker) D_DatePickerDialog.findViewById(R.id.DP_datepicker);
	        // Date and time pickers start from the displayed time. The time picker stays hidden
	        // until its button is pressed, but Set reads it either way, so an untouched hour and
	        // minute keep the displayed ones.
	        datepicker.updateDate( calfordatepick.get(Calendar.YEAR), calfordatepick.get(Calendar.MONTH), calfordatepick.get(Calendar.DAY_OF_MONTH) );

	        final TimePicker timepicker = (TimePicker) D_DatePickerDialog.findViewById(R.id.TP_timepicker);
	        timepicker.setIs24HourView(true);
	        timepicker.setCurrentHour( calfordatepick.get(Calendar.HOUR_OF_DAY) );
	        timepicker.setCurrentMinute( calfordatepick.get(Calendar.MINUTE) );
	        timepicker.setVisibility( View.GONE );
	        
	        final Button b_picktimetoo = (Button) D_DatePickerDialog.findViewById(R.id.B_datepickerdialog_picktimetoo);
	        b_picktimetoo.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	
	            	// set to visible and hide toggler button
	            	timepicker.setVisibility( View.VISIBLE );
	            	b_picktimetoo.setVisibility( View.GONE );
	            	
	            }
	        });
	        
	        final Button b_settocurrenttime = (Button) D_DatePickerDialog.findViewById( R.id.B_datepickerdialog_settocurrenttime );
	        b_settocurrenttime.setOnClickListener ( new View.OnClickListener() {
	        	@Override
	        	public void onClick(View v) {
	        		
	        		// The MODE_INITIALIZE builds read the live system time. dateDisplayMillis is then reset
	        		// to now plus the override.
	        		createAllAnim ( MODE_INITIALIZE );
	        		// Runs the opening spin for every layer plus the phaser animation.
	        		runAllAnim();
	        		mMoonPhaser.startAnimation();
        			dateDisplayMillis = GregorianCalendar.getInstance().getTimeInMillis()
	    				+ utcOverrideOffset;
					
        			D_DatePickerDialog.dismiss();
	        		
	        	}
	        });
	        
	        Button b_cancel = (Button) D_DatePickerDialog.findViewById(R.id.B_datepickerdialog_cancel);
	        b_cancel.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                
	            	// no changes necessary
	            	D_DatePickerDialog.dismiss();
	                
	            }
	        });
	        
	        Button b_set = (Button) D_DatePickerDialog.findViewById(R.id.B_datepickerdialog_set);
	        b_set.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                
	            	// The picked date and time are read in the default timezone without the UTC
	            	// override.
	            	Calendar calendar = new GregorianCalendar ( datepicker.getYear(), datepicker.getMonth(), datepicker.getDayOfMonth(), timepicker.getCurrentHour(), timepicker.getCurrentMinute() );
	            	
	    			long newdatemillis = calendar.getTimeInMillis();
        			
        			// A later pick makes the adjust spans go forward with an extra full turn, and
        			// an earlier pick backward. An equal time leaves the mode at 0.
        			if ( newdatemillis > dateDisplayMillis ) { adjustmentMode = 1; }
        			if ( newdatemillis < dateDisplayMillis ) { adjustmentMode = -1; }
        		
	    			// The displayed time has to be set first, because the MODE_ADJUST builds below read
	    			// dateDisplayMillis.
	    			startDateDisplayHandler( newdatemillis );
	    			
	        		createAllAnim ( MODE_ADJUST );
	        		runAllAnim();
	        		mMoonPhaser.startAnimation();
	        		// The mode is reset after the builds that use it.
	        		adjustmentMode = 0;
	        		
	        		D_DatePickerDialog.dismiss();
	                
	            }
	        });
	        
	    }
		
		/**
		 * Builds the moon phaser once, when its setting is on, then shows or hides each layer
		 * image according to settings and detail level. It also resizes the sun and moon layers.
		 * The views are found in RL_widgetservice for the widget and in RL_outer otherwise.
		 */
		public void applySettings () {
			
			if ( mCCSettings.MOONPHASE && ! mMoonPhaser.INITIALIZED ) {
				initMoonPhaser();
				mMoonPhaser.INITIALIZED = true;
			}
			
				ImageView iv_sun;
				ImageView iv_suncorona;
				ImageView iv_bluesky;
				ImageView iv_moon;
				ImageView iv_moonshadow;
				ImageView iv_moonphase;
				ImageView iv_stars;
				ImageView iv_asterisms;
				ImageView iv_ecliptic;
				ImageView iv_zodiaclabels;
				ImageView iv_earthcrust;
				ImageView iv_earthcrustshadow;
				ImageView iv_tide;
				ImageView iv_person1;
				ImageView iv_person2;
				ImageView iv_horizoneast;
				ImageView iv_horizonwest;
				ImageView iv_horizonlabeleast;
				ImageView iv_horizonlabelwest;
				ImageView iv_zenith;
				ImageView iv_zenithlabel;
			if ( mDestination == CCSettings.FORWIDGET ) {
				iv_sun = (ImageView) RL_widgetservice.findViewById(R.id.IV_sun_w);
				Log.w("LSC", "iv1 is sun_w");
				iv_suncorona = (ImageView) RL_widgetservice.findViewById(R.id.IV_suncorona_w);
				iv_bluesky = (ImageView) RL_widgetservice.findViewById(R.id.IV_blueskybig_w);
				iv_moon = (ImageView) RL_widgetservice.findViewById(R.id.IV_moon_w);
				iv_moonshadow = (ImageView) RL_widgetservice.findViewById(R.id.IV_moonshadow_w);
				// skip modeled moon phase	
				iv_moonphase = new ImageView(mContext);  // placeholder - real moonphase image will be set separately
				// The placeholder is only swapped for the phaser's bitmap once that has been
				// built.
				if ( mMoonPhaser.INITIALIZED ) { iv_moonphase = mMoonPhaser.iv_bitmap; }
				iv_stars = (ImageView) RL_widgetservice.findViewById(R.id.IV_stars_w);
				iv_asterisms = (ImageView) RL_widgetservice.findViewById(R.id.IV_asterisms_w);
				iv_ecliptic = (ImageView) RL_widgetservice.findViewById(R.id.IV_ecliptic_w);
				iv_zodiaclabels = (ImageView) RL_widgetservice.findViewById(R.id.IV_zodiac_labels_w);
				iv_earthcrust = (ImageView) RL_widgetservice.findViewById(R.id.IV_earthcrust_w);
				iv_earthcrustshadow = (ImageView) RL_widgetservice.findViewById(R.id.IV_earthcrustshadow_w);
				iv_tide = (ImageView) RL_widgetservice.findViewById(R.id.IV_tide_w);
				iv_person1 = (ImageView) RL_widgetservice.findViewById(R.id.IV_person1_w);
				iv_person2 = (ImageView) RL_widgetservice.findViewById(R.id.IV_person2_w);
				iv_horizoneast = (ImageView) RL_widgetservice.findViewById(R.id.IV_horizoneast_w);
				iv_horizonwest = (ImageView) RL_widgetservice.findViewById(R.id.IV_horizonwest_w);
				iv_horizonlabeleast = (ImageView) RL_widgetservice.findViewById(R.id.IV_horizon_labeleast_w);
				iv_horizonlabelwest = (ImageView) RL_widgetservice.findViewById(R.id.IV_horizon_labelwest_w);
				iv_zenith = (ImageView) RL_widgetservice.findViewById(R.id.IV_zenith_w);
				iv_zenithlabel = (ImageView) RL_widgetservice.findViewById(R.id.IV_zenith_label_w);
			}
			else {
				iv_sun = (ImageView) RL_outer.findViewById(R.id.IV_sun);
				iv_suncorona = (ImageView) RL_outer.findViewById(R.id.IV_suncorona);
				iv_bluesky = (ImageView) RL_outer.findViewById(R.id.IV_blueskybig);
				iv_moon = (ImageView) RL_outer.findViewById(R.id.IV_moon);
				iv_moonshadow = (ImageView) RL_outer.findViewById(R.id.IV_moonshadow);
				// skip modeled moon phase
				iv_moonphase = new ImageView(mContext);  // placeholder - real moonphase image will be set separately
				if ( mMoonPhaser.INITIALIZED ) { iv_moonphase = mMoonPhaser.iv_bitmap; }
				iv_stars = (ImageView) RL_outer.findViewById(R.id.IV_stars);
				iv_asterisms = (ImageView) RL_outer.findViewById(R.id.IV_asterisms);
				iv_ecliptic = (ImageView) RL_outer.findViewById(R.id.IV_ecliptic);
				iv_zodiaclabels = (ImageView) RL_outer.findViewById(R.id.IV_zodiac_labels);
				iv_earthcrust = (ImageView) RL_outer.findViewById(R.id.IV_earthcrust);
				iv_earthcrustshadow = (ImageView) RL_outer.findViewById(R.id.IV_earthcrustshadow);
				iv_tide = (ImageView) RL_outer.findViewById(R.id.IV_tide);
				iv_person1 = (ImageView) RL_outer.findViewById(R.id.IV_person1);
				iv_person2 = (ImageView) RL_outer.findViewById(R.id.IV_person2);
				iv_horizoneast = (ImageView) RL_outer.findViewById(R.id.IV_horizoneast);
				iv_horizonwest = (ImageView) RL_outer.findViewById(R.id.IV_horizonwest);
				iv_horizonlabeleast = (ImageView) RL_outer.findViewById(R.id.IV_horizon_labeleast);
				iv_horizonlabelwest = (ImageView) RL_outer.findViewById(R.id.IV_horizon_labelwest);
				iv_zenith = (ImageView) RL_outer.findViewById(R.id.IV_zenith);
				iv_zenithlabel = (ImageView) RL_outer.findViewById(R.id.IV_zenith_label);
				
			}
			
			// apply invisibility settings
				
				if ( mCCSettings.SUN ) 
				{ iv_sun.setVisibility(View.VISIBLE); } else { iv_sun.setVisibility(View.GONE); }
				
				Log.e ( "LSC", "dtl in clockadapt apply is: "  + Integer.toString(mCCSettings.detaillevel) );
				Log.e ( "LSC", "mps in clockadapt apply is :"  + Boolean.toString(mCCSettings.MOONPHASE) );
				
				// At detail level 4 the corona's visibility is left as it was.
				if ( mCCSettings.detaillevel != 4 ) {
					if ( mCCSettings.SUNCORONA ) 
					{ iv_suncorona.setVisibility(View.VISIBLE); } else { iv_suncorona.setVisibility(View.GONE); }
				}
				
				if ( mCCSettings.BLUESKY ) {
			
				// Levels 2 and 3 share the same sky image, and level 4 and any other value use the
				// third one.
				switch ( mCCSettings.detaillevel) {
				case 1:
					iv_bluesky.setImageResource(R.drawable.blueskybigflat01);
					break;
				case 2:
					iv_bluesky.setImageResource(R.drawable.blueskybigflat02);
					break;
				case 3:
					iv_bluesky.setImageResource(R.drawable.blueskybigflat02);
					break;
				case 4:
					iv_bluesky.setImageResource(R.drawable.blueskybigflat03);
					break;
				default:
					iv_bluesky.setImageResource(R.drawable.blueskybigflat03);
					break;
				}
				
				} else { iv_bluesky.setImageResource(R.drawable.black_pixel); }
				
				if (mCCSettings.MOONSHADOW) {
					// Level 4 swaps in whole moon images, a compound one with shadow or a plain
					// one. The other levels toggle between a shadow image and an empty pixel.
					if ( mCCSettings.detaillevel == 4 ) {
						iv_moonshadow.setImageResource(R.drawable.mooncompound03);
					} else {
						iv_moonshadow.setImageResource(R.drawable.moonshadow01);
					}
				} else {
					if ( mCCSettings.detaillevel == 4 ) {
						iv_moonshadow.setImageResource(R.drawable.moon03);
					} else {
						iv_moonshadow.setImageResource(R.drawable.empty_pixel);
					}
				}
				
				if (mCCSettings.MOON) { 
					iv_moon.setVisibility(View.VISIBLE);
					if ( mCCSettings.detaillevel == 4 && !mCCSettings.MOONSHADOW ) {
						iv_moon.setImageResource(R.drawable.moon03);
					}
				} else { 
					// With the moon off, the shadow image is also blanked, overriding the choice
					// made above.
					iv_moon.setVisibility(View.GONE);
					iv_moonshadow.setImageResource(R.drawable.empty_pixel);
				}
				
				if ( mMoonPhaser.INITIALIZED ) {
				
				if ( mCCSettings.MOONPHASE ) {
					iv_moonphase.setVisibility(View.VISIBLE);
					}
				else {
					iv_moonphase.setVisibility(View.GONE);
				}
				
				}
				
				if ( mCCSettings.STARS ) { iv_stars.setVisibility(View.VISIBLE); } else { iv_stars.setVisibility(View.GONE); }
				if ( mCCSettings.ASTERISMS ) { iv_asterisms.setVisibility(View.VISIBLE); } else { iv_asterisms.setVisibility(View.GONE); }
				if ( mCCSettings.ECLIPTIC ) { iv_ecliptic.setVisibility(View.VISIBLE); } else { iv_ecliptic.setVisibility(View.GONE); }
				if ( mCCSettings.ZODIACLABELS ) { iv_zodiaclabels.setVisibility(View.VISIBLE); } else { iv_zodiaclabels.setVisibility(View.GONE); }
				if ( mCCSettings.EARTH ) { iv_earthcrust.setVisibility(View.VISIBLE); } else { iv_earthcrust.setVisibility(View.GONE); }
				
				if ( mCCSettings.EARTHSHADOW ) {
					// At level 4 the earth shadow setting swaps images. Below 4 it toggles
					// visibility.
					if ( mCCSettings.detaillevel == 4 ) {
						iv_earthcrustshadow.setImageResource(R.drawable.earthcrustcompound03);
					} else {
						iv_earthcrustshadow.setVisibility(View.VISIBLE); 
					}
				} else {
					if ( mCCSettings.detaillevel == 4 ) {
						iv_earthcrustshadow.setImageResource(R.drawable.earthcrust03);
					} else {
						iv_earthcrustshadow.setVisibility(View.GONE); }}
				
				if ( mCCSettings.TIDE ) { iv_tide.setVisibility(View.VISIBLE); } else { iv_tide.setVisibility(View.GONE); }
				if ( mCCSettings.PERSONONE ) { iv_person1.setVisibility(View.VISIBLE); } else { iv_person1.setVisibility(View.GONE); }
				if ( mCCSettings.PERSONTWO ) { iv_person2.setVisibility(View.VISIBLE); } else { iv_person2.setVisibility(View.GONE); }
				if ( mCCSettings.HORIZON ) { iv_horizoneast.setVisibility(View.VISIBLE); } else { iv_horizoneast.setVisibility(View.GONE); }
				if ( mCCSettings.HORIZON ) { iv_horizonwest.setVisibility(View.VISIBLE); } else { iv_horizonwest.setVisibility(View.GONE); }
				if ( mCCSettings.HORIZONLABELS ) { iv_horizonlabeleast.setVisibility(View.VISIBLE); } else { iv_horizonlabeleast.setVisibility(View.GONE); }
				if ( mCCSettings.HORIZONLABELS ) { iv_horizonlabelwest.setVisibility(View.VISIBLE); } else { iv_horizonlabelwest.setVisibility(View.GONE); }
				if ( mCCSettings.ZENITH ) { iv_zenith.setVisibility(View.VISIBLE); } else { iv_zenith.setVisibility(View.GONE); }
				if ( mCCSettings.ZENITHLABEL ) { iv_zenithlabel.setVisibility(View.VISIBLE); } else { iv_zenithlabel.setVisibility(View.GONE); }
				
			// apply scale settings
				
				// sun
				
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)CVL_MasterArray.get(0).mView.getLayoutParams();
				
				// Distances 1 to 4 map to 940, 1170, 1400 and 1700 px, halved with integer
				// division above detail level 2. For example, distance 2 at level 3 gives 585. Any
				// other value leaves the size alone.
				switch ( mCCSettings.sundistance ) {
				
				case 1:
					params.width = 940; 
					params.height = 940; 
					if ( mCCSettings.detaillevel > 2 )
					{ params.width = 940/2; params.height = 940/2; }
					break;
				case 2:
					params.width = 1170; 
					params.height = 1170; 
					if ( mCCSettings.detaillevel > 2 )
					{ params.width = 1170/2; params.height = 1170/2; }
					break;
				case 3:
					params.width = 1400; 
					params.height = 1400; 
					if ( mCCSettings.detaillevel > 2 )
					{ params.width = 1400/2; params.height = 1400/2; }
					break;
				case 4:
					params.width = 1700; 
					params.height = 1700; 
					if ( mCCSettings.detaillevel > 2 )
					{ params.width = 1700/2; params.height = 1700/2; }
					break;
				default:
					break;
				
				}
				
				CVL_MasterArray.get(0).mView.setLayoutParams(params);
				
				// moon
				
				params = (RelativeLayout.LayoutParams)CVL_MasterArray.get(2).mView.getLayoutParams();
				
				// Distances 1 to 4 map to 600, 830, 1058 and 1356 px, halved above level 2. For
				// example, 1058 / 2 = 529.
				switch ( mCCSettings.moondistance ) {
				
				case 1:
					params.width = 600; 
					params.height = 600; 
					if ( mCCSettings.detaillevel > 2 )
					{ params.width = 600/2; params.height = 600/2; }
					break;
				case 2:
					params.width = 830; 
					params.height = 830; 
					if ( mCCSettings.detaillevel > 2 )
					{ params.width = 830/2; params.height = 830/2; }
					break;
				case 3:
					params.width = 1058; 
					params.height = 1058; 
					if ( mCCSettings.detaillevel > 2 )
					{ params.width = 1058/2; params.height = 1058/2; }
					break;
				case 4:
					params.width = 1356; 
					params.height = 1356; 
					if ( mCCSettings.detaillevel > 2 )
					{ params.width = 1356/2; params.height = 1356/2; }
					break;
				default:
					break;
				
				}
				
				CVL_MasterArray.get(2).mView.setLayoutParams(params);
			
				RL_outer.invalidate();
			
		}
		
		/**
		 * Schedules the app's launch intent through AlarmManager for delay ms from now, raising a
		 * delay of 0 to 1. It then ends the process with status 2, so nothing after this call
		 * runs.
		 */
		public void restart(Context context, int delay) {
		
	      if (delay == 0) {
	          delay = 1;
	      }
	      Log.e("", "restarting app");
	      Intent restartIntent = context.getPackageManager()
	              .getLaunchIntentForPackage(context.getPackageName() );
	      restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	      PendingIntent intent = PendingIntent.getActivity(
	              context, 0,
	              restartIntent, 0);
	      AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	      manager.set(AlarmManager.RTC, System.currentTimeMillis()+delay, intent);
	      System.exit(2);
		
	    }

	

	// UTILITIES
		
		class DateTable {
				
			/**
			 * Reference lists filled once in the constructor with one moon entry and one USA start
			 * and end entry. The EU lists stay empty.
			 */
			List<Date> gmt_moon_midnights = new ArrayList<Date>();
			List<Date> usa_dst_starts = new ArrayList<Date>();
			List<Date> usa_dst_ends = new ArrayList<Date>();
			List<Date> eu_dst_starts = new ArrayList<Date>();
			List<Date> eu_dst_ends = new ArrayList<Date>();
			
			public DateTable () {

				// moon midnight reference
					
					gmt_moon_midnights.add( new GregorianCalendar( 2014,7,17, 8, 19 ).getTime() );

					// ====================================================================================
								
				// USA daylight saving time start and end
					
					usa_dst_starts.add( new GregorianCalendar( 2014,2,9, 2, 00 ).getTime() );
					
					usa_dst_ends.add( new GregorianCalendar( 2014,10,2, 2, 00 ).getTime() );
					
					// ====================================================================================
			
			}
			
		}
		
		/**
		 * Holds one animated view per layer slot. As an inner class it builds its default View
		 * from the outer mContext, which is only valid once a constructor has set that context.
		 */
		class ClockViewLayer {
			
		    View mView = new View(mContext);
		    
		}
		
		

}
