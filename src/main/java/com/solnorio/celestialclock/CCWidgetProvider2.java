/*
 * Home-screen widget provider that shows an image file read from the Download folder on external
 * storage, or a "one moment" drawable if that file cannot be read. Each update also starts
 * WidgetUpdateService. Updates are throttled by a timestamp in the "myPrefs" store. Tapping the
 * widget sends an update broadcast back to this provider, and onReceive turns that into another
 * onUpdate.
 */
package com.solnorio.celestialclock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CCWidgetProvider2 extends AppWidgetProvider {

	private static final String ACTION_CLICK = "ACTION_CLICK";
	/**
	 * Static and shared by every instance in the process; refreshed from "stampnumber" in onUpdate
	 * and logged in onReceive.
	 */
	public static int wpstampnumber = 0;
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, final int[] appWidgetIds) 
	{
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		Calendar cal = GregorianCalendar.getInstance();
		long currenttime = cal.getTimeInMillis();
		// Defaults to 1 so that the first update after install or clearAll passes the throttle.
		long lastimagetime = prefs.getLong("lastImageTime2",1);
		Log.d("LSC","w- currenttime: "+ Long.toString(currenttime));
		Log.d("LSC","w- lastimagetime: "+ Long.toString(lastimagetime));
		Log.d("LSC","w- difference: "+ Long.toString(currenttime-lastimagetime));
   		
		ComponentName thisWidget = new ComponentName(context, CCWidgetProvider2.class);
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        // The throttle window grows with the widget count: with 3 widgets, at least 3001 ms must
        // have passed since the last image.
        final int N = allWidgetIds.length;
        Log.i("LSC","number of widgets out: "+Integer.toString(N));
        // throttle updates: at least one second per widget since the last image
        if(currenttime - lastimagetime > N *1000)
        {
        	// Each pass of the loop updates every widget, so with N widgets the same image goes to
        	// all of them N times and the service is started N times.
        	for (int widgetId : allWidgetIds) 
        	{
        		wpstampnumber = prefs.getInt("stampnumber",-1);
        		Log.d("LSC", "onupdate stampnum is: "+Integer.toString(wpstampnumber));
        		
        		Intent intent = new Intent(context, WidgetUpdateService.class);
        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		context.startService(intent);

        		RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widget_layout01);
        		Uri imageuri = Uri.parse("file://"+ Environment.getExternalStorageDirectory().getPath() +"/Download/screenshottest.png");

        		// The placeholder stays if reading the file throws, since both exceptions are
        		// caught and only logged.
        		Bitmap bmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.onemoment);
        		try
        		{
        			bmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageuri);
        		} 
        		catch (FileNotFoundException e){
        			e.printStackTrace();
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        		views.setImageViewBitmap(R.id.IV_widget_image_4, bmap);      
        		Intent clickintent = new Intent(context, CCWidgetProvider2.class);
        		clickintent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        		// Puts the ids this call received into the click intent; request code 0 with
        		// FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras.
        		clickintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);       
        		PendingIntent pendingintent  = PendingIntent.getBroadcast(context, 0, clickintent, PendingIntent.FLAG_UPDATE_CURRENT);
        		views.setOnClickPendingIntent(R.id.IV_widget_image_4, pendingintent);
        		Log.d("LSC","onupdate onclick set");
        		// Notifies, then pushes the same RemoteViews to all of this provider's widgets.
        		appWidgetManager.notifyAppWidgetViewDataChanged(allWidgetIds,views.getLayoutId());
        		appWidgetManager.updateAppWidget(allWidgetIds, views);

        		// Each pass restarts the throttle window from this update. The key is this
        		// provider's own, so the other providers' updates do not throttle it.
        		editor.putLong("lastImageTime2", currenttime);
				// apply makes the new time visible to later reads in this process at once, so a
				// repeat onUpdate right after this is throttled.
				editor.apply();
        	}	
        }
        
	}
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// For an update broadcast that carries widget ids, super.onReceive already calls onUpdate.
		// The explicit call below then usually finds lastImageTime2 just written and is held back
		// by the throttle.
		super.onReceive(context, intent);
		
		Log.d("LSC", "onrecieve stampnum is: "+Integer.toString(wpstampnumber));
		
		if(intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
		{
			ComponentName thisWidget = new ComponentName(context, CCWidgetProvider2.class);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			int[] widgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			onUpdate(context, appWidgetManager, widgetIds);	
		}
	} 
}
