/*
 * Keeps the clock's display settings (which sky elements to draw, distances, offsets, latitude and
 * detail level) in public fields and copies them to and from one of three SharedPreferences
 * stores, chosen by a destination code. initPrefs is the entry point: on a store's first use it
 * fills the fields from getDefaults, writes them with save, and marks the store initialized. load
 * reads a store back into the fields, and clearAll wipes every store so the next initPrefs starts
 * again from defaults. The field `prefs` is shared by all of these methods, and each of them
 * repoints it to the store it works on.
 */
package com.solnorio.celestialclock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.GregorianCalendar;

public class CCSettings {
	
	/**
	 * Destination codes for initPrefs, save, load and getDefaults, and for the ClockAdapter and
	 * MoonPhaser that draw for each destination.
	 */
	public final static int FORAPP = 1;
	public final static int FORWIDGET = 2;
	public final static int FORWALLPAPER = 3; 
		
	/**
	 * Needed for every store lookup and passed to the location adapter.
	 */
	Context mContext;

	/**
	 * Used only by getDefaults, which must call init before reading the latitude from it.
	 */
	CCLocationAdapter mCCLA;
	/**
	 * Holds whichever store the most recent initPrefs, save, load or clearAll selected; after
	 * clearAll it points at "myPrefs".
	 */
	SharedPreferences prefs;

	// INITIALIZED SETTINGS TO HELP IN PRELIMINARY CHECKS	
	boolean PREFSINITIALIZED = false;

	/**
	 * Each flag is written and read under a key spelled exactly like the field, so renaming a key
	 * in save or load alone breaks the round trip.
	 */
	boolean SUN = false;				
	boolean SUNCORONA = false;			
	boolean BLUESKY = false;			
	boolean MOON = false;				
	boolean MOONSHADOW = false;
	boolean MOONPHASE = false;		
	boolean STARS = false;				
	boolean ASTERISMS = false;			
	boolean ECLIPTIC = false;			
	boolean ZODIACLABELS = false;		
	boolean EARTH = false;				
	boolean EARTHSHADOW = false;		
	boolean TIDE = false;				
	boolean PERSONONE = false;			
	boolean PERSONTWO = false;			
	boolean HORIZON = false;			
	boolean ZENITH = false;			
	boolean HORIZONLABELS = false;		
	boolean ZENITHLABEL = false;		
	boolean UTCOVERRIDE = false;		
	boolean LATITUDEOVERRIDE = false;	
	boolean UTCHALFHOUR = false;		
	boolean WIDGETTRANSPARENCY = false;

	/**
	 * These initial values apply only until getDefaults or load runs; when a key is missing, load
	 * falls back to 4 for both sundistance and moondistance, not to 1 and 3.
	 */
	int moondistance= 1;	
	int sundistance = 3;		
	int tidaloffset = 0;			
	int utcoffset = 0;			
	int latitude = 0;				
	int detaillevel = 4;			


	/**
	 * The constructor touches no store; call initPrefs or load before relying on the fields.
	 */
	public CCSettings(Context context) {
		mContext = context;
		mCCLA = new CCLocationAdapter(mContext);
	}
	
	/**
	 * On a store that is already initialized this only selects the store and leaves the fields as
	 * they are, so callers still need load to read saved values.
	 */
	public void initPrefs(int destination) 
	{
		//called with an int indicating destination (app, widget, wallpaper)
		switch(destination)
		{
		case FORAPP :
			prefs = mContext.getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);
			break;
		case FORWIDGET :
			prefs = mContext.getSharedPreferences("myWidgetPrefs", Context.MODE_PRIVATE);
			break;
		case FORWALLPAPER :
			prefs = mContext.getSharedPreferences("myWallpaperPrefs", Context.MODE_PRIVATE);
			break;
		// An unknown code is logged and falls back to the app store, so such settings share the
		// app's values.
		default: 
			prefs = mContext.getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);
			Log.e("LSC","settings destination error");
			break;
		}
		// This editor only writes the initialized flag; save opens its own editor on the same
		// store, so the settings are applied first and the flag after them.
		SharedPreferences.Editor editor = prefs.edit();
		
		// A missing key reads as false, so a new store or one emptied by clearAll takes the
		// defaults path.
		PREFSINITIALIZED = prefs.getBoolean("PREFSINITIALIZED",false);
		if(!PREFSINITIALIZED)
		{
			//prefs have not been initialized, so use the defaults
			//defaults are based on app/widget/wallpaper variation
			getDefaults(destination);
			//set default values and save them
			save(destination);
			//dont forget to save the initialized state of the preferences as well
			PREFSINITIALIZED = true;
			editor.putBoolean("PREFSINITIALIZED", PREFSINITIALIZED);
			editor.apply();
		}
	} 
	
	/**
	 * Writes every field to the chosen store; apply updates the in-memory store at once and writes
	 * to disk in the background.
	 */
	public void save(int destination) 
	{
		switch(destination)
		{
		case FORAPP :
			prefs = mContext.getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);
			break;
		case FORWIDGET :
			prefs = mContext.getSharedPreferences("myWidgetPrefs", Context.MODE_PRIVATE);
			break;
		case FORWALLPAPER :
			prefs = mContext.getSharedPreferences("myWallpaperPrefs", Context.MODE_PRIVATE);
			break;
		default: 
			prefs = mContext.getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);
			Log.e("LSC","settings destination error");
			break;
		}
		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean("SUN", SUN);
		editor.putBoolean("SUNCORONA", SUNCORONA);
		editor.putBoolean("BLUESKY", BLUESKY);
		editor.putBoolean("MOON", MOON);
		editor.putBoolean("MOONSHADOW", MOONSHADOW);
		editor.putBoolean("MOONPHASE", MOONPHASE);
		editor.putBoolean("STARS", STARS);
		editor.putBoolean("ASTERISMS", ASTERISMS);
		editor.putBoolean("ECLIPTIC", ECLIPTIC);
		editor.putBoolean("ZODIACLABELS", ZODIACLABELS);
		editor.putBoolean("EARTH", EARTH);
		editor.putBoolean("EARTHSHADOW", EARTHSHADOW);
		editor.putBoolean("TIDE", TIDE);
		editor.putBoolean("PERSONONE", PERSONONE);
		editor.putBoolean("PERSONTWO", PERSONTWO);
		editor.putBoolean("HORIZON", HORIZON);
		editor.putBoolean("ZENITH", ZENITH);
		editor.putBoolean("HORIZONLABELS", HORIZONLABELS);
		editor.putBoolean("ZENITHLABEL", ZENITHLABEL);
		editor.putBoolean("UTCOVERRIDE", UTCOVERRIDE);
		editor.putBoolean("UTCHALFHOUR", UTCHALFHOUR);
		editor.putBoolean("LATITUDEOVERRIDE", LATITUDEOVERRIDE);
		editor.putBoolean("WIDGETTRANSPARENCY", WIDGETTRANSPARENCY);

		// Integer keys use lowercase names, unlike the boolean keys above.
		editor.putInt("sundistance", sundistance);
		editor.putInt("moondistance", moondistance);
		editor.putInt("tidaloffset", tidaloffset);
		editor.putInt("utcoffset", utcoffset);
		editor.putInt("latitude", latitude);
		editor.putInt("detaillevel", detaillevel);

		//lastly we commit all the saved information
		editor.apply();
	}

	/**
	 * Missing keys give false for every flag, 4 for both distances and the detail level, and 0 for
	 * the offsets and latitude.
	 */
	public void load(int destination) 
	{
		switch(destination)
		{
		case FORAPP :
			prefs = mContext.getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);
			break;
		case FORWIDGET :
			prefs = mContext.getSharedPreferences("myWidgetPrefs", Context.MODE_PRIVATE);
			break;
		case FORWALLPAPER :
			prefs = mContext.getSharedPreferences("myWallpaperPrefs", Context.MODE_PRIVATE);
			break;
		default: 
			prefs = mContext.getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);
			Log.e("LSC","settings destination error");
			break;
		}

		SUN = prefs.getBoolean("SUN", false);
		SUNCORONA = prefs.getBoolean("SUNCORONA", false);
		BLUESKY = prefs.getBoolean("BLUESKY", false);
		MOON = prefs.getBoolean("MOON", false);
		MOONSHADOW = prefs.getBoolean("MOONSHADOW", false);
		MOONPHASE = prefs.getBoolean("MOONPHASE", false);
		STARS = prefs.getBoolean("STARS", false);
		ASTERISMS = prefs.getBoolean("ASTERISMS", false);
		ECLIPTIC = prefs.getBoolean("ECLIPTIC", false);
		ZODIACLABELS = prefs.getBoolean("ZODIACLABELS", false);
		EARTH = prefs.getBoolean("EARTH", false);
		EARTHSHADOW = prefs.getBoolean("EARTHSHADOW", false);
		TIDE = prefs.getBoolean("TIDE", false);
		PERSONONE = prefs.getBoolean("PERSONONE", false);
		PERSONTWO = prefs.getBoolean("PERSONTWO", false);
		HORIZON = prefs.getBoolean("HORIZON", false);
		ZENITH = prefs.getBoolean("ZENITH", false);
		HORIZONLABELS = prefs.getBoolean("HORIZONLABELS", false);
		ZENITHLABEL = prefs.getBoolean("ZENITHLABEL", false);
		UTCOVERRIDE = prefs.getBoolean("UTCOVERRIDE", false);
		UTCHALFHOUR = prefs.getBoolean("UTCHALFHOUR", false);
		LATITUDEOVERRIDE = prefs.getBoolean("LATITUDEOVERRIDE", false);
		WIDGETTRANSPARENCY = prefs.getBoolean("WIDGETTRANSPARENCY", false);

		sundistance = prefs.getInt("sundistance", 4);
		moondistance = prefs.getInt("moondistance", 4);
		tidaloffset = prefs.getInt("tidaloffset", 0);
		utcoffset = prefs.getInt("utcoffset", 0);
		latitude = prefs.getInt("latitude", 0);
		detaillevel = prefs.getInt("detaillevel", 4);
	}

	/**
	 * Empties the three destination stores and also "myPrefs", which the widget provider uses for
	 * its throttle time and stamp number. Because PREFSINITIALIZED is removed too, the next
	 * initPrefs reapplies defaults.
	 */
	public void clearAll()
	{

		prefs = mContext.getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.apply();

		prefs = mContext.getSharedPreferences("myWidgetPrefs", Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.clear();
		editor.apply();

		prefs = mContext.getSharedPreferences("myWallpaperPrefs", Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.clear();
		editor.apply();

		prefs = mContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.clear();
		editor.apply();

	}


	/**
	 * Sets the fields in memory but does not persist them; initPrefs calls save afterward. Every
	 * call also turns the tutorial flag in "helpPrefs" back on, even for an unknown destination.
	 */
	public void getDefaults(int destination)
	{
		SharedPreferences sp = mContext.getSharedPreferences("helpPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean("tutorialEnabled", true);
		e.apply();


		switch(destination)
		{
		case FORAPP :
			SUN = true;
			SUNCORONA = true;
			BLUESKY = true;
			MOON = true;
			MOONSHADOW = true;
			MOONPHASE = true;
			STARS = true;
			ASTERISMS = true;
			ECLIPTIC = false;
			ZODIACLABELS = true;
			EARTH = true;
			EARTHSHADOW = true;
			TIDE = true;
			PERSONONE = true;
			PERSONTWO = true;
			HORIZON = true;
			ZENITH = false;
			HORIZONLABELS = false;
			ZENITHLABEL = false;
			UTCOVERRIDE = false;
			UTCHALFHOUR = true;
			LATITUDEOVERRIDE = false;
			WIDGETTRANSPARENCY = false;

			moondistance = 1;
			sundistance = 3;
			tidaloffset = 0;
			// Raw offset in ms cut to whole hours by integer division, with daylight saving
			// excluded: +5:30 is 19800000 ms, which gives 5, and -3:30 gives -3.
			utcoffset = GregorianCalendar.getInstance().getTimeZone().getRawOffset() / 1000 / 60 / 60; //system time
			mCCLA.init();
			latitude = mCCLA.getLatitude(); //system location

			// Only the app default depends on the device; the widget uses a fixed 3 and the
			// wallpaper a fixed 1.
			detaillevel = getRecommendedDetailLevel();
			break;
		case FORWIDGET :
			SUN = true;
			SUNCORONA = true;
			BLUESKY = true;
			MOON = true;
			MOONSHADOW = true;
			MOONPHASE = true;
			STARS = true;
			ASTERISMS = true;
			ECLIPTIC = false;
			ZODIACLABELS = false;
			EARTH = true;
			EARTHSHADOW = true;
			TIDE = true;
			PERSONONE = true;
			PERSONTWO = true;
			HORIZON = true;
			ZENITH = false;
			HORIZONLABELS = false;
			ZENITHLABEL = false;
			UTCOVERRIDE = false;
			UTCHALFHOUR = true;
			LATITUDEOVERRIDE = false;
			WIDGETTRANSPARENCY = false;

			moondistance = 1;
			sundistance = 3;
			tidaloffset = 0;
			utcoffset = GregorianCalendar.getInstance().getTimeZone().getRawOffset() / 1000 / 60 / 60; //system time
			mCCLA.init();
			latitude = mCCLA.getLatitude(); //system location

			detaillevel = 3;
			break;
		case FORWALLPAPER :
			// Unlike the app, the wallpaper defaults leave the moon phase, stars and horizon off.
			SUN = true;
			SUNCORONA = true;
			BLUESKY = true;
			MOON = true;
			MOONSHADOW = true;
			MOONPHASE = false;
			STARS = false;
			ASTERISMS = true;
			ECLIPTIC = false;
			ZODIACLABELS = false;
			EARTH = true;
			EARTHSHADOW = true;
			TIDE = true;
			PERSONONE = true;
			PERSONTWO = true;
			HORIZON = false;
			ZENITH = false;
			HORIZONLABELS = false;
			ZENITHLABEL = false;
			UTCOVERRIDE = false;
			UTCHALFHOUR = true;
			LATITUDEOVERRIDE = false;
			WIDGETTRANSPARENCY = false;

			moondistance = 1;
			sundistance = 3;
			tidaloffset = 0;
			utcoffset = GregorianCalendar.getInstance().getTimeZone().getRawOffset() / 1000 / 60 / 60; //system time
			mCCLA.init();
			latitude = mCCLA.getLatitude(); //system location

			detaillevel = 1;
			break;
		// An unknown destination leaves every field unchanged.
		default: 
			Log.e("LSC","settings get defaults error");
			break;
		}
	}

	// picks a detail level from the device's API level
	public int getRecommendedDetailLevel() 
	{
		Log.e("LSC","RECOMMENDATION CALLED!");
		// 4 is kept for API levels below Ice Cream Sandwich (14). Levels 14–15 give 3, 16–18 give
		// 2, and KitKat (19) or later gives 1. For example, API 16 passes the first test, is not
		// below 16, is below 19, and so gets 2.
		int Recommendation = 4;
		int myVer = android.os.Build.VERSION.SDK_INT;
		if (myVer >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
		{
			if (myVer < Build.VERSION_CODES.JELLY_BEAN) 
			{
				Recommendation = 3;
			}
			else if (myVer < Build.VERSION_CODES.KITKAT) 
			{
				Recommendation = 2;
			}
			else if (myVer >= Build.VERSION_CODES.KITKAT) 
			{
				Recommendation = 1;
			}
		}
		return Recommendation;
	}
}
