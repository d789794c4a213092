/*
 * Refreshes every instance of this home-screen widget with a PNG read from the Download folder of
 * external storage, or with a bundled placeholder when that read fails. onUpdate throttles itself
 * with a timestamp kept under "lastImageTime3" in the "myPrefs" preferences. When the throttle
 * allows it, onUpdate starts WidgetUpdateService, builds the views and attaches a tap action. The
 * tap action broadcasts ACTION_APPWIDGET_UPDATE back to this provider. onReceive turns that
 * broadcast into another onUpdate call, so tapping the image asks for a refresh. The static
 * wpstampnumber is loaded from "stampnumber" in onUpdate and only logged in onReceive.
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

public class CCWidgetProvider3 extends AppWidgetProvider
{

    private static final String ACTION_CLICK = "ACTION_CLICK";

    public static int wpstampnumber = 0;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds)
    {

        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        Calendar calendar = GregorianCalendar.getInstance();
        long currenttime = calendar.getTimeInMillis();
        // The default of 1 makes the first update always pass the throttle, because the current
        // epoch time in milliseconds is far larger than any widget-count window.
        long lastimagetime = sharedPref.getLong("lastImageTime3", 1);

        Log.d("LSC", "w- currenttime: " + Long.toString(currenttime) );
        Log.d("LSC", "w- lastimagetime: " + Long.toString(lastimagetime) );
        Log.d("LSC", "w- difference: " + Long.toString(currenttime - lastimagetime) );

        ComponentName thisWidget = new ComponentName(context, CCWidgetProvider3.class);
        // Ids are looked up again from the ComponentName, not taken from the appWidgetIds
        // parameter, so both the throttle window and the push cover every placed instance.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        int lengthofallwidgetids = allWidgetIds.length;
        // The window grows with the widget count. With 3 widgets, more than 3000 ms must have
        // passed since lastImageTime3.
        Log.i("LSC", "number of widgets out: " +  Integer.toString(lengthofallwidgetids));
        //update all widgets at most once per second per widget
        if ((currenttime - lastimagetime) > (lengthofallwidgetids * 1000)) {

            // Each pass starts the service and sends the same RemoteViews to the whole
            // allWidgetIds array. With N widgets, the service is therefore started N times per
            // allowed update.
            for (int widgetId : allWidgetIds)
            {
                // Falls back to -1 when "stampnumber" has never been written.
                wpstampnumber = sharedPref.getInt("stampnumber", -1);
                Log.d("LSC", "onupdate stampnum is: " + Integer.toString(wpstampnumber));

                Intent WUSintent = new Intent(context, WidgetUpdateService.class);
                WUSintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(WUSintent);

                RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                        R.layout.widget_layout01);

                Uri uri = Uri.parse("file://" + Environment.getExternalStorageDirectory().getPath() + "/Download/screenshottest.png");
                // The placeholder is decoded first so that bmp still holds an image when getBitmap
                // below throws. Both exceptions are only printed, and the placeholder is then
                // shown.
                Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.onemoment);
                try {
                    bmp = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                remoteViews.setImageViewBitmap(R.id.IV_widget_image_4,
                        bmp);


                Intent intent = new Intent(context, CCWidgetProvider3.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                // With request code 0 and FLAG_UPDATE_CURRENT, one PendingIntent is reused across
                // updates, and its extras are replaced by the latest appWidgetIds.
                PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.IV_widget_image_4, pIntent);
                Log.d("LSC", "onupdate onclick set");

                appWidgetManager.notifyAppWidgetViewDataChanged(allWidgetIds, remoteViews.getLayoutId());
                // Passing the array replaces the full layout on every instance in a single call.
                appWidgetManager.updateAppWidget(allWidgetIds, remoteViews);

                // Each provider has its own key in "myPrefs", so an update from another
                // provider does not throttle this one. apply() changes the in-memory value at
                // once.
                editor.putLong("lastImageTime3", currenttime);
                editor.apply();
            }
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        super.onReceive(context, intent);

        Log.d("LSC", "onrecieve stampnum is: " + Integer.toString(wpstampnumber));

        // The tap broadcast and system update broadcasts both arrive here. super.onReceive already
        // calls onUpdate for update broadcasts that carry widget ids. This second call is then
        // normally stopped by the throttle, because apply() has already changed the stored time.
        if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            ComponentName thisWidget = new ComponentName(context,
                    CCWidgetProvider3.class);
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = mgr.getAppWidgetIds(thisWidget);
            onUpdate(context, mgr, appWidgetIds);
        }
    }
}
