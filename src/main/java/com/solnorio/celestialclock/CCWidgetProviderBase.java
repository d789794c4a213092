/*
 * Refreshes all instances of whichever provider class it runs as, using a PNG from the
 * external-storage Download folder or a bundled placeholder. onUpdate allows a refresh only after
 * a window that grows with the instance count, measured against "lastImageTime" in "myPrefs". When
 * allowed, it starts WidgetUpdateService, sets the image and attaches a tap action that broadcasts
 * ACTION_APPWIDGET_UPDATE to the runtime class. onReceive sends that broadcast back into onUpdate.
 * Because getClass() is used, the ComponentName and the tap target follow the runtime class, but
 * the throttle key stays fixed.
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

public class CCWidgetProviderBase extends AppWidgetProvider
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
        // A default of 1 lets the first update through. For example, with two instances the window
        // is 2000 ms, and any real clock value minus 1 exceeds it.
        long lastimagetime = sharedPref.getLong("lastImageTime", 1);

        Log.d("LSC", "w- currenttime: " + Long.toString(currenttime) );
        Log.d("LSC", "w- lastimagetime: " + Long.toString(lastimagetime) );
        Log.d("LSC", "w- difference: " + Long.toString(currenttime - lastimagetime) );

        // getClass() resolves to the runtime class, so a subclass looks up its own instances
        // rather than this base class's.
        ComponentName thisWidget = new ComponentName(context, getClass());
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        int lengthofallwidgetids = allWidgetIds.length;
        // With zero instances the window is 0, and the loop below has nothing to iterate.
        Log.i("LSC", "number of widgets out: " +  Integer.toString(lengthofallwidgetids));
        //update all widgets at most once per second per widget
        if ((currenttime - lastimagetime) > (lengthofallwidgetids * 1000)) {

            for (int widgetId : allWidgetIds)
            {
                // -1 is returned when "stampnumber" has never been stored.
                wpstampnumber = sharedPref.getInt("stampnumber", -1);
                Log.d("LSC", "onupdate stampnum is: " + Integer.toString(wpstampnumber));

                Intent WUSintent = new Intent(context, WidgetUpdateService.class);
                WUSintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(WUSintent);

                RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                        R.layout.widget_layout01);

                Uri uri = Uri.parse("file://" + Environment.getExternalStorageDirectory().getPath() + "/Download/screenshottest.png");
                // Decoded before the file read so the view still gets an image when getBitmap
                // throws.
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

                // The tap target is the runtime class, so the click comes back through that
                // class's onReceive.
                Intent intent = new Intent(context, getClass());
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                // Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent per target
                // class and overwrites its id extras on each update.
                PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.IV_widget_image_4, pIntent);
                Log.d("LSC", "onupdate onclick set");

                appWidgetManager.notifyAppWidgetViewDataChanged(allWidgetIds, remoteViews.getLayoutId());
                // One call pushes the same views to every instance.
                appWidgetManager.updateAppWidget(allWidgetIds, remoteViews);

                // CCWidgetProvider2 and 3 keep their own keys in the same preferences file, so
                // the providers do not throttle each other.
                editor.putLong("lastImageTime", currenttime);
                editor.apply();
            }
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        super.onReceive(context, intent);

        Log.d("LSC", "onrecieve stampnum is: " + Integer.toString(wpstampnumber));

        if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            ComponentName thisWidget = new ComponentName(context,
                    getClass());
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = mgr.getAppWidgetIds(thisWidget);
            // super.onReceive may already have called onUpdate for this broadcast. The throttle
            // normally absorbs this repeat call, because apply() updates the stored time at once.
            onUpdate(context, mgr, appWidgetIds);
        }
    }
}
