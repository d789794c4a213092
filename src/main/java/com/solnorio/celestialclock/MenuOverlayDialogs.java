/*
 * Builds and shows the clock's menu dialogs, each of which copies values from the ClockAdapter's
 * shared settings object into checkboxes, radio groups and text fields and writes changes back to
 * that same object. The stars, sun, moon and info dialogs push each checkbox change through
 * applySettings at once, and their Save buttons open the save-target dialog with no restart. The
 * general settings dialog copies its radio and text values only when Save is pressed, then opens
 * the save-target dialog with a restart requested. The save-target dialog persists the shared
 * settings for the app, the wallpaper and the widget as chosen. The help and settings dialogs
 * share one tutorial flag stored in the helpPrefs preferences.
 */
package com.solnorio.celestialclock;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class MenuOverlayDialogs {
	Context mContext;
	/**
	 * One Dialog per menu, created once in the constructor and given its layout again on every
	 * show call, so a second show replaces the views and listeners set up by the first.
	 */
	Dialog D_SettingsDialog;
	Dialog D_SaveDialog;
	Dialog D_HelpDialog;
	Dialog D_StarsDialog;
	Dialog D_SunDialog;
	Dialog D_MoonDialog;
	Dialog D_InfoDialog;
	Dialog D_SettingsSaveDialog;
	/**
	 * Shared owner of the settings, help, billing and location objects. Every dialog reads and
	 * writes through it, so a change made in one dialog is visible to the others and to the clock
	 * straight away.
	 */
	ClockAdapter mClockAdapter;
	
	/**
	 * Only creates empty dialogs; none has a layout until its show method runs, so they have to be
	 * opened through these methods.
	 */
	public MenuOverlayDialogs(Context context, ClockAdapter clockadapter) {
		mContext = context;
		mClockAdapter = clockadapter;
		D_SettingsDialog = new Dialog(context);
		D_SaveDialog = new Dialog(context);
		D_HelpDialog = new Dialog(context);
		D_StarsDialog = new Dialog(context);
		D_SunDialog = new Dialog(context);
		D_MoonDialog = new Dialog(context);
		D_InfoDialog = new Dialog(context);
		D_SettingsSaveDialog = new Dialog(context);
	}
	
	/**
	 * Opens the stars layer menu with four toggles. Each toggle writes one flag in the shared
	 * settings and calls applySettings immediately, so the clock previews the change while the
	 * dialog is open.
	 */
	public void showStarsDialog(){
		D_StarsDialog.setContentView(R.layout.starsdialog);
		D_StarsDialog.setTitle("Stars Layer");
		Window starwindow = D_StarsDialog.getWindow();
		// Clearing the dim flag and setting a translucent background leaves the clock behind the
		// dialog undarkened, so each live layer change can be seen while toggling.
		starwindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		starwindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.tuturial_trans01)));
		// findViewById on the dialog only finds views after setContentView, which is why the
		// lookups come after the layout is set.
		D_StarsDialog.show();
		
		final CheckBox cb_stars = (CheckBox) D_StarsDialog.findViewById(R.id.cb_stars);
		// The stored state is set before the listener is attached, so opening the dialog does not
		// trigger applySettings. Attaching the listener first would re-apply settings once per
		// checkbox on every open.
		cb_stars.setChecked(mClockAdapter.mCCSettings.STARS);
		cb_stars.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Both branches write the flag and then re-apply the whole settings object; the
				// box's own state is read, which matches isChecked here.
				if(cb_stars.isChecked()){
					mClockAdapter.mCCSettings.STARS=true;
					mClockAdapter.applySettings();
				} else {
					mClockAdapter.mCCSettings.STARS=false;
					mClockAdapter.applySettings();
				}
			}
		});
		
		// Same pattern for asterisms: stored flag shown first, then each change written and
		// applied live.
		final CheckBox cb_asterisms = (CheckBox) D_StarsDialog.findViewById(R.id.cb_asterisms);
		cb_asterisms.setChecked(mClockAdapter.mCCSettings.ASTERISMS);
		cb_asterisms.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(cb_asterisms.isChecked()){
					mClockAdapter.mCCSettings.ASTERISMS=true;
					mClockAdapter.applySettings();
				} else {
					mClockAdapter.mCCSettings.ASTERISMS=false;
					mClockAdapter.applySettings();
				}
			}
		});
		
		// Same live pattern for the ecliptic flag.
		final CheckBox cb_ecliptic = (CheckBox) D_StarsDialog.findViewById(R.id.cb_ecliptic);
		cb_ecliptic.setChecked(mClockAdapter.mCCSettings.ECLIPTIC);
		cb_ecliptic.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(cb_ecliptic.isChecked()){
					mClockAdapter.mCCSettings.ECLIPTIC=true;
					mClockAdapter.applySettings();
				} else {
					mClockAdapter.mCCSettings.ECLIPTIC=false;
					mClockAdapter.applySettings();
				}
			}
		});
		
		// Same live pattern for the zodiac label flag.
		final CheckBox cb_zodiaclabels = (CheckBox) D_StarsDialog.findViewById(R.id.cb_zodiaclabels);
		cb_zodiaclabels.setChecked(mClockAdapter.mCCSettings.ZODIACLABELS);
		cb_zodiaclabels.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(cb_zodiaclabels.isChecked()){
					mClockAdapter.mCCSettings.ZODIACLABELS=true;
					mClockAdapter.applySettings();
				} else {
					mClockAdapter.mCCSettings.ZODIACLABELS=false;
					mClockAdapter.applySettings();
				}
			}
		});
		
		// Closes without reverting; flags already written and applied stay in the shared settings.
		Button b_cancel = (Button) D_StarsDialog.findViewById(R.id.B_starsdialog_cancel);
		b_cancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				D_StarsDialog.dismiss();
			}
		});
		
		Button b_save = (Button) D_StarsDialog.findViewById(R.id.B_starsdialog_save);
		b_save.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first so only the save-target dialog is showing. Passing false means
				// no restart follows the save, since these layers were already applied live.
				D_StarsDialog.dismiss();
				showSettingsSaveDialog(false);
			}
		});
	}
	
	/**
	 * Sun layer menu, built the same way as the stars menu: translucent undimmed window, four live
	 * toggles, Cancel that keeps changes, and Save that opens the save-target dialog without a
	 * restart.
	 */
	public void showSunDialog() {
		D_SunDialog.setContentView(R.layout.sundialog);
		D_SunDialog.setTitle("Sun Layers");
		Window sunwindow = D_SunDialog.getWindow();
		sunwindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		sunwindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.tuturial_trans01)));
		D_SunDialog.show();
		
		final CheckBox cb_sun = (CheckBox) D_SunDialog.findViewById(R.id.cb_sun);
		cb_sun.setChecked(mClockAdapter.mCCSettings.SUN);
		cb_sun.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(cb_sun.isChecked()){
					mClockAdapter.mCCSettings.SUN=true;
					mClockAdapter.applySettings();
				} else {
					mClockAdapter.mCCSettings.SUN=false;
					mClockAdapter.applySettings();
				}
			}
		});
		
		// Same live pattern for the corona flag.
		final CheckBox cb_corona = (CheckBox) D_SunDialog.findViewById(R.id.cb_corona);
		cb_corona.setChecked(mClockAdapter.mCCSettings.SUNCORONA);
		cb_corona.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(cb_corona.isChecked()){
					mClockAdapter.mCCSettings.SUNCORONA=true;
					mClockAdapter.applySettings();
				} else {
					mClockAdapter.mCCSettings.SUNCORONA=false;
					mClockAdapter.applySettings();
				}
			}
		});
		
		// Sky flag toggle; checking writes the flag and applies it like the others.
		final CheckBox cb_bluesky = (CheckBox) D_SunDialog.findViewById(R.id.cb_bluesky);
		cb_bluesky.setChecked(mClockAdapter.mCCSettings.BLUESKY);
		cb_bluesky.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(cb_bluesky.isChecked()){
					mClockAdapter.mCCSettings.BLUESKY=true;
					mClockAdapter.applySettings();
				} else {
					mClockAdapter.mCCSettings.WIDGETTRANSPARENCY = !mClockAdapter.mCCSettings.WIDGETTRANSPARENCY;
					mClockAdapter.mCCSettings.BLUESKY=false;
					mClockAdapter.applySettings();
				}
			}
		});
		
		// Same live pattern for the earth shadow flag.
		final CheckBox cb_earthshadow = (CheckBox) D_SunDialog.findViewById(R.id.cb_earthshadow);
		cb_earthshadow.setChecked(mClockAdapter.mCCSettings.EARTHSHADOW);
		cb_earthshadow.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(cb_earthshadow.isChecked()){
					mClockAdapter.mCCSettings.EARTHSHADOW=true;
					mClockAdapter.applySettings();
				} else {
					mClockAdapter.mCCSettings.EARTHSHADOW=false;
					mClockAdapter.applySettings();
				}
			}
		});
		
		Button b_cancel = (Button) D_SunDialog.findViewById(R.id.B_sundialog_cancel);
		b_cancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				D_SunDialog.dismiss();
			}
		});
		
		// As in the stars dialog, Save only moves on to choosing where the already-applied
		// settings are persisted.
		Button b_save = (Button) D_SunDialog.findViewById(R.id.B_sundialog_save);
		b_save.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				D_SunDialog.dismiss();
				showSettingsSaveDialog(false);
			}
		});
	}
	
	/**
	 * Moon layer menu, built the same way as the stars and sun menus, with four live toggles.
	 */
	public void showMoonDialog() {
		D_MoonDialog.setContentView(R.layout.moondialog);
		D_MoonDialog.setTitle("Moon Layers");
		Window moonwindow = D_MoonDialog.getWindow();
		moonwindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		moonwindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.tuturial_trans01)));
		D_MoonDialog.show();
		
		final CheckBox cb_moon = (CheckBox) D_MoonDialog.findViewById(R.id.cb_moon);
		cb_moon.setChecked(mClockAdapter.mCCSettings.MOON);
		cb_moon.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(cb_moon.isChecked()){
					mClockAdapter.mCCSettings.MOON=true;
					mClockAdapter.applySettings();
				} else {
					mClockAdapter.mCCSettings.MOON=false;
					mClockAdapter.applySettings();
				}
			}
		});
		
		// Same live pattern for the moon shadow flag.
		final CheckBox cb_moonshadow = (CheckBox) D_MoonDialog.findViewById(R.id.cb_moonshadow);
		cb_moonshadow.setChecked(mClockAdapter.mCCSettings.MOONSHADOW);
		cb_moonshadow.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(cb_moonshadow.isChecked()){
					mClockAdapter.mCCSettings.MOONSHADOW=true;
					mClockAdapter.applySettings();
				} else {
					mClockAdapter.mCCSettings.MOONSHADOW=false;
					mClockAdapter.applySettings();
				}
			}
		});
		
		// Same live pattern for the moon phase flag.
		final CheckBox cb_moonphase = (CheckBox) D_MoonDialog.findViewById(R.id.cb_moonphase);
		cb_moonphase.setChecked(mClockAdapter.mCCSettings.MOONPHASE);
		cb_moonphase.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(cb_moonphase.isChecked()){
					mClockAdapter.mCCSettings.MOONPHASE=true;
					mClockAdapter.applySettings();
				} else {
					mClockAdapter.mCCSettings.MOONPHASE=false;
					mClockAdapter.applySettings();
				}
			}
		});
		
		// Same live pattern for the tide flag.
		final CheckBox cb_tide= (CheckBox) D_MoonDialog.findViewById(R.id.cb_tide);
		cb_tide.setChecked(mClockAdapter.mCCSettings.TIDE);
		cb_tide.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(cb_tide.isChecked()){
					mClockAdapter.mCCSettings.TIDE=true;
					mClockAdapter.applySettings();
				} else {
					mClockAdapter.mCCSettings.TIDE=false;
					mClockAdapter.applySettings();
				}
			}
		});
		
		Button b_cancel = (Button) D_MoonDialog.findViewById(R.id.B_moondialog_cancel);
		b_cancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				D_MoonDialog.dismiss();
			}
		});
		
		Button b_save = (Button) D_MoonDialog.findViewById(R.id.B_moondialog_save);
		b_save.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				D_MoonDialog.dismiss();
				showSettingsSaveDialog(false);
			}
		});
	}
	
	/**
	 * Informative layer menu with six live toggles, built the same way as the other layer menus.
	 */
	public void showInfoDialog() {
		D_InfoDialog.setContentView(R.layout.infodialog);
		D_InfoDialog.setTitle("Informative Layers");
		Window infowindow = D_InfoDialog.getWindow();
		infowindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		infowindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.tuturial_trans01)));
		D_InfoDialog.show();
		
		// Horizon line and its labels are separate flags, each applied on its own.
		final CheckBox cb_horizon = (CheckBox) D_InfoDialog.findViewById(R.id.cb_horizon);
		cb_horizon.setChecked(mClockAdapter.mCCSettings.HORIZON);
		cb_horizon.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(cb_horizon.isChecked()){
					mClockAdapter.mCCSettings.HORIZON=true;
					mClockAdapter.applySettings();
				} else {
					mClockAdapter.mCCSettings.HORIZON=false;
					mClockAdapter.applySettings();
				}
			}
		});
		
		final CheckBox cb_horizonlabels = (CheckBox) D_InfoDialog.findViewById(R.id.cb_horizonlabels);
		cb_horizonlabels.setChecked(mClockAdapter.mCCSettings.HORIZONLABELS);
		cb_horizonlabels.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(cb_horizonlabels.isChecked()){
					mClockAdapter.mCCSettings.HORIZONLABELS=true;
					mClockAdapter.applySettings();
				} else {
					mClockAdapter.mCCSettings.HORIZONLABELS=false;
					mClockAdapter.applySettings();
				}
			}
		});
		
		// Zenith marker and its label are likewise separate flags.
		final CheckBox cb_zenith = (CheckBox) D_InfoDialog.findViewById(R.id.cb_zenith);
		cb_zenith.setChecked(mClockAdapter.mCCSettings.ZENITH);
		cb_zenith.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(cb_zenith.isChecked()){
					mClockAdapter.mCCSettings.ZENITH=true;
					mClockAdapter.applySettings();
				} else {
					mClockAdapter.mCCSettings.ZENITH=false;
					mClockAdapter.applySettings();
				}
			}
		});
		
		final CheckBox cb_zenithlabel = (CheckBox) D_InfoDialog.findViewById(R.id.cb_zenithlabel);
		cb_zenithlabel.setChecked(mClockAdapter.mCCSettings.ZENITHLABEL);
		cb_zenithlabel.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(cb_zenithlabel.isChecked()){
					mClockAdapter.mCCSettings.ZENITHLABEL=true;
					mClockAdapter.applySettings();
				} else {
					mClockAdapter.mCCSettings.ZENITHLABEL=false;
					mClockAdapter.applySettings();
				}
			}
		});
		
		// The two PERSONONE and PERSONTWO flags follow the same write-and-apply pattern.
		final CheckBox cb_person1= (CheckBox) D_InfoDialog.findViewById(R.id.cb_person1);
		cb_person1.setChecked(mClockAdapter.mCCSettings.PERSONONE);
		cb_person1.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(cb_person1.isChecked()){
					mClockAdapter.mCCSettings.PERSONONE=true;
					mClockAdapter.applySettings();
				} else {
					mClockAdapter.mCCSettings.PERSONONE=false;
					mClockAdapter.applySettings();
				}
			}
		});
		
		final CheckBox cb_person2= (CheckBox) D_InfoDialog.findViewById(R.id.cb_person2);
		cb_person2.setChecked(mClockAdapter.mCCSettings.PERSONTWO);
		cb_person2.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(cb_person2.isChecked()){
					mClockAdapter.mCCSettings.PERSONTWO=true;
					mClockAdapter.applySettings();
				} else {
					mClockAdapter.mCCSettings.PERSONTWO=false;
					mClockAdapter.applySettings();
				}
			}
		});
		
		Button b_cancel = (Button) D_InfoDialog.findViewById(R.id.B_infodialog_cancel);
		b_cancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				D_InfoDialog.dismiss();
			}
		});
		
		// Save leads to the save-target dialog without a restart, as in the other layer menus.
		Button b_save = (Button) D_InfoDialog.findViewById(R.id.B_infodialog_save);
		b_save.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				D_InfoDialog.dismiss();
				showSettingsSaveDialog(false);
			}
		});
	}
	
	/**
	 * Help menu with one checkbox that mirrors the tutorialEnabled flag in the private helpPrefs
	 * preferences, which reads as true when the key is absent. Unlike the layer menus it keeps the
	 * default dimmed window, and it has no Save button because the flag is committed on every
	 * change.
	 */
	public void showHelpDialog() {
		D_HelpDialog.setContentView(R.layout.helpdialog);
		D_HelpDialog.setTitle("Help");
		D_HelpDialog.show();
		
		final CheckBox cb_tutorial = (CheckBox) D_HelpDialog.findViewById(R.id.cb_help_tutorialenable);
		SharedPreferences sp = mContext.getSharedPreferences("helpPrefs",Context.MODE_PRIVATE);
		// One editor is created per show and reused by the listener for every toggle. commit
		// writes synchronously on the thread handling the click.
		final SharedPreferences.Editor editor = sp.edit();
		cb_tutorial.setChecked(sp.getBoolean("tutorialEnabled", true));
		cb_tutorial.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(cb_tutorial.isChecked()){
					// Turning the tutorial back on clears the shown-once markers at indices 0 to
					// 6, so each of those tutorial steps can appear again. Turning it off only
					// stores false and leaves the markers as they are.
					mClockAdapter.mCCHelpAdapter.tutorialshownonce[0] = false;
					mClockAdapter.mCCHelpAdapter.tutorialshownonce[1] = false;
					mClockAdapter.mCCHelpAdapter.tutorialshownonce[2] = false;
					mClockAdapter.mCCHelpAdapter.tutorialshownonce[3] = false;
					mClockAdapter.mCCHelpAdapter.tutorialshownonce[4] = false;
					mClockAdapter.mCCHelpAdapter.tutorialshownonce[5] = false;
					mClockAdapter.mCCHelpAdapter.tutorialshownonce[6] = false;
					editor.putBoolean("tutorialEnabled", true);
					editor.commit();
				} else {
					editor.putBoolean("tutorialEnabled", false);
					editor.commit();
				}
			}
		});
		
		// Only a Cancel button is wired. The preference is already committed by the checkbox, so
		// closing loses nothing.
		Button b_cancel = (Button) D_HelpDialog.findViewById(R.id.B_helpdialog_cancel);
		b_cancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				D_HelpDialog.dismiss();
			}
		});
		
	}
	
	/**
	 * Asks where to persist the current shared settings. All three targets start unchecked on
	 * every show, so pressing Save with nothing ticked writes nothing and schedules no restart. In
	 * this class the general settings dialog passes NEEDRESET as true and the layer dialogs pass
	 * false.
	 */
	public void showSettingsSaveDialog(final boolean NEEDRESET) {
		D_SettingsSaveDialog.setContentView(R.layout.settingssavedialog);
		D_SettingsSaveDialog.setTitle("Save These Settings Where?");
		
		final CheckBox cb_app = (CheckBox) D_SettingsSaveDialog.findViewById(R.id.cb_ssd_app);
		cb_app.setChecked(false);
		
		final CheckBox cb_wallpaper = (CheckBox) D_SettingsSaveDialog.findViewById(R.id.cb_ssd_wallpaper);
		cb_wallpaper.setChecked(false);
		
		final CheckBox cb_widget = (CheckBox) D_SettingsSaveDialog.findViewById(R.id.cb_ssd_widget);
		cb_widget.setChecked(false);
		
		D_SettingsSaveDialog.show();
		
		// Both branches apply the same undimmed translucent window and blue checkbox text; they
		// differ only in the log message.
		if(!NEEDRESET){
			Window savewindow = D_SettingsSaveDialog.getWindow();
			savewindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			savewindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.tuturial_trans01)));
			cb_app.setTextColor(mContext.getResources().getColor(R.color.system_blue_text));
			cb_wallpaper.setTextColor(mContext.getResources().getColor(R.color.system_blue_text));
			cb_widget.setTextColor(mContext.getResources().getColor(R.color.system_blue_text));
			Log.v("LSC","in settings save dialog NEEDRESET is OFF");
		} else {
			Window saveresetwindow = D_SettingsSaveDialog.getWindow();
			saveresetwindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			saveresetwindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.tuturial_trans01)));
			Log.v("LSC","in settings save dialog NEEDRESET is ON");
			cb_app.setTextColor(mContext.getResources().getColor(R.color.system_blue_text));
			cb_wallpaper.setTextColor(mContext.getResources().getColor(R.color.system_blue_text));
			cb_widget.setTextColor(mContext.getResources().getColor(R.color.system_blue_text));
		}
		
		Button b_save = (Button) D_SettingsSaveDialog.findViewById(R.id.b_ssd_save);
		b_save.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Counts the targets actually saved; zero means nothing was written, which also
				// suppresses the restart below.
				int numberofsaves = 0;
				// save settings for application
				if(cb_app.isChecked()){
					// The app copy is saved first, with whatever detail level the user chose.
					mClockAdapter.mCCSettings.save(CCSettings.FORAPP);
					numberofsaves++;
				}
				
				// save settings for live wallpaper
				if(cb_wallpaper.isChecked()){
					// detaillevel in the shared object is overwritten before each later save, so
					// the wallpaper copy always gets level 1 and the widget copy level 3. Order
					// matters: with all three boxes ticked and level 2 chosen, the app keeps 2,
					// the wallpaper gets 1, the widget gets 3, and the in-memory value is left at
					// 3 afterwards.
					mClockAdapter.mCCSettings.detaillevel = 1;
					mClockAdapter.mCCSettings.save(CCSettings.FORWALLPAPER);
					numberofsaves++;
				}
				
				// save settings for widget
				if(cb_widget.isChecked()){
					mClockAdapter.mCCSettings.detaillevel = 3;
					mClockAdapter.mCCSettings.save(CCSettings.FORWIDGET);
					numberofsaves++;
				}
				
				// The dialog closes whether or not anything was saved.
				D_SettingsSaveDialog.dismiss();
				
				// Without braces the inner if is the whole body of the outer one, so the restart
				// needs both at least one save and a caller that asked for a reset.
				if(numberofsaves > 0)
					if(NEEDRESET){
						// delay restart
						final Handler handler = new Handler();
						// The Handler is created on the thread running onClick, the UI thread for
						// a click, so the restart runs there about one second after the dialog
						// closes.
						handler.postDelayed(new Runnable() {
							  @Override
							  public void run() {
								  mClockAdapter.restart(mContext,1000);
							  }
							}, 1000);
					}
			}
		});
		
		// Cancelling saves nothing and restarts nothing. Values the settings dialog already copied
		// into the shared object stay in memory.
		Button b_cancel = (Button) D_SettingsSaveDialog.findViewById(R.id.b_ssd_cancel);
		b_cancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				D_SettingsSaveDialog.dismiss();
			}
		});
	}
	
	/**
	 * General settings: purchase state, three four-way radio groups, latitude and UTC offset
	 * fields with auto-detect boxes, a half-hour box, a tidal offset field and the tutorial flag.
	 * Radio and text values reach the shared settings only on Save, while the auto-detect and
	 * half-hour boxes write their flags at once. applySettings is not called here.
	 */
	public void showSettingsDialog() {
		D_SettingsDialog.setContentView(R.layout.settingsdialog);
		D_SettingsDialog.setTitle("Settings");
		D_SettingsDialog.show();
		
		Button b_purchase = (Button) D_SettingsDialog.findViewById(R.id.B_settingsdialog_purchase);
		// When the upgrade is known locally the button is disabled and gets no listener; otherwise
		// each press opens the billing adapter's purchase dialog.
		if(mClockAdapter.mCCBillingAdapter.HASUPGRADELOCAL){
			b_purchase.setEnabled(false);
			b_purchase.setText("Upgrade Already Purchased, THANK YOU!!");
		} else {
			b_purchase.setOnClickListener(new Button.OnClickListener(){
				@Override
				public void onClick(View v) {
					mClockAdapter.mCCBillingAdapter.showPurchaseDialog();
				}
			});
		}
		
		final RadioGroup rg_detailgroup = (RadioGroup) D_SettingsDialog.findViewById(R.id.RG_settingsdialog_detail_group);
		// Maps stored levels 1 to 4 onto the high, medium, low and 8bit buttons. Any other value
		// only logs an error and checks nothing from here.
		switch(mClockAdapter.mCCSettings.detaillevel) {
		case 1:
			rg_detailgroup.check(R.id.RB_settingsdialog_detail_high);
			break;
		case 2:
			rg_detailgroup.check(R.id.RB_settingsdialog_detail_med);
			break;
		case 3:
			rg_detailgroup.check(R.id.RB_settingsdialog_detail_low);
			break;
		case 4:
			rg_detailgroup.check(R.id.RB_settingsdialog_detail_8bit);
			break;
		default:
			Log.e("LSC","no detail level in settings dialog");
		}
		
		final RadioGroup rg_sundistgroup = (RadioGroup) D_SettingsDialog.findViewById(R.id.RG_settingsdialog_sundistance_group);
		// Sun and moon distances use the same 1 to 4 encoding (close, near, ecliptic, far) and the
		// same logging fallback.
		switch(mClockAdapter.mCCSettings.sundistance) {
		case 1:
			rg_sundistgroup.check(R.id.RB_settingsdialog_sundistance_close);
			break;
		case 2:
			rg_sundistgroup.check(R.id.RB_settingsdialog_sundistance_near);
			break;
		case 3:
			rg_sundistgroup.check(R.id.RB_settingsdialog_sundistance_ecliptic);
			break;
		case 4:
			rg_sundistgroup.check(R.id.RB_settingsdialog_sundistance_far);
			break;
		default:
			Log.e("LSC","no sun distance in settings dialog");
		}
		
		final RadioGroup rg_moondistgroup = (RadioGroup) D_SettingsDialog.findViewById(R.id.RG_settingsdialog_moondistance_group);
		switch(mClockAdapter.mCCSettings.moondistance) {
		case 1:
			rg_moondistgroup.check(R.id.RB_settingsdialog_moondistance_close);
			break;
		case 2:
			rg_moondistgroup.check(R.id.RB_settingsdialog_moondistance_near);
			break;
		case 3:
			rg_moondistgroup.check(R.id.RB_settingsdialog_moondistance_ecliptic);
			break;
		case 4:
			rg_moondistgroup.check(R.id.RB_settingsdialog_moondistance_far);
			break;
		default:
			Log.e("LSC","no moon distance in settings dialog");
		}
		
		final EditText et_Latitude = (EditText) D_SettingsDialog.findViewById(R.id.et_settings_latitude);
		// The field shows the stored latitude and is editable only while LATITUDEOVERRIDE is true.
		et_Latitude.setText(Integer.toString(mClockAdapter.mCCSettings.latitude));
		et_Latitude.setEnabled(mClockAdapter.mCCSettings.LATITUDEOVERRIDE);
		
		final CheckBox cb_LatitudeOverride = (CheckBox) D_SettingsDialog.findViewById(R.id.cb_settings_latitudedetect);
		// The box means auto-detect, so it shows the inverse of LATITUDEOVERRIDE: an override of
		// false appears checked with the field disabled. Setting it before attaching the listener
		// keeps the location adapter from being queried on open.
		cb_LatitudeOverride.setChecked(!mClockAdapter.mCCSettings.LATITUDEOVERRIDE);
		cb_LatitudeOverride.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// Checking fetches the current latitude and writes it into the field as text;
					// the stored latitude itself changes only when Save parses the field.
					// Disabling, unclickable and unfocusable together stop editing while
					// auto-detect is on.
					int latitude = mClockAdapter.mCCLocationAdapter.getLatitude();
					et_Latitude.setEnabled(false);
					et_Latitude.setClickable(false);
					et_Latitude.setFocusable(false);
					et_Latitude.setText(Integer.toString(latitude));
					mClockAdapter.mCCSettings.LATITUDEOVERRIDE = false;
				} else {
					// Unchecking re-enables editing but keeps the number in the field, so a
					// detected value becomes the starting point of the manual one.
					et_Latitude.setEnabled(true);
					et_Latitude.setClickable(true);
					et_Latitude.setFocusable(true);
					mClockAdapter.mCCSettings.LATITUDEOVERRIDE = true;
				}	
			}
		});
		
		final EditText et_UTCOffset = (EditText) D_SettingsDialog.findViewById(R.id.et_settings_utcoffset);
		et_UTCOffset.setText(Integer.toString(mClockAdapter.mCCSettings.utcoffset));
		et_UTCOffset.setEnabled(mClockAdapter.mCCSettings.UTCOVERRIDE);
		
		final CheckBox cb_UTCOverride = (CheckBox) D_SettingsDialog.findViewById(R.id.cb_settings_utcdetect);
		cb_UTCOverride.setChecked(!mClockAdapter.mCCSettings.UTCOVERRIDE);
		cb_UTCOverride.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					Calendar cal = GregorianCalendar.getInstance();
					// getRawOffset is in milliseconds and excludes daylight saving, and integer
					// division to hours truncates toward zero. For example +5:30 is 19800000 ms,
					// giving 5, and -3:30 is -12600000 ms, giving -3, so the half hour is dropped
					// here.
					int offset = cal.getTimeZone().getRawOffset()/1000/60/60;
					et_UTCOffset.setEnabled(false);
					et_UTCOffset.setClickable(false);
					et_UTCOffset.setFocusable(false);
					et_UTCOffset.setText(Integer.toString(offset));
					mClockAdapter.mCCSettings.UTCOVERRIDE = false;
				} else {
					et_UTCOffset.setEnabled(true);
					et_UTCOffset.setClickable(true);
					et_UTCOffset.setFocusable(true);
					mClockAdapter.mCCSettings.UTCOVERRIDE = true;
				}	
			}
		});
		
		final CheckBox cb_UTChalfhour = (CheckBox) D_SettingsDialog.findViewById(R.id.cb_settings_utchalfhour);
		// This box also shows the inverse of its flag: checked stores UTCHALFHOUR as false,
		// unchecked as true. The flag is written at once, not on Save.
		cb_UTChalfhour.setChecked(!mClockAdapter.mCCSettings.UTCHALFHOUR);
		cb_UTChalfhour.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mClockAdapter.mCCSettings.UTCHALFHOUR = false;
				} else {
					mClockAdapter.mCCSettings.UTCHALFHOUR = true;
				}	
			}
		});
		
		final EditText et_TidalOffset = (EditText) D_SettingsDialog.findViewById(R.id.et_settings_tidaloffset);
		// The tidal offset has no auto-detect box, so it stays editable and is read back on Save.
		et_TidalOffset.setText(Integer.toString(mClockAdapter.mCCSettings.tidaloffset));
		
		final CheckBox cb_tutorial = (CheckBox) D_SettingsDialog.findViewById(R.id.cb_settings_tutorialeanable);
		// Same helpPrefs flag and the same reset of the seven shown-once markers as in the help
		// dialog, so either dialog can turn the tutorial back on.
		SharedPreferences sp = mContext.getSharedPreferences("helpPrefs",Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp.edit();
		cb_tutorial.setChecked(sp.getBoolean("tutorialEnabled", true));
		cb_tutorial.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(cb_tutorial.isChecked()){
					mClockAdapter.mCCHelpAdapter.tutorialshownonce[0] = false;
					mClockAdapter.mCCHelpAdapter.tutorialshownonce[1] = false;
					mClockAdapter.mCCHelpAdapter.tutorialshownonce[2] = false;
					mClockAdapter.mCCHelpAdapter.tutorialshownonce[3] = false;
					mClockAdapter.mCCHelpAdapter.tutorialshownonce[4] = false;
					mClockAdapter.mCCHelpAdapter.tutorialshownonce[5] = false;
					mClockAdapter.mCCHelpAdapter.tutorialshownonce[6] = false;
					editor.putBoolean("tutorialEnabled", true);
					editor.commit();
				} else {
					editor.putBoolean("tutorialEnabled", false);
					editor.commit();
				}
			}
		});
		
		// Cancel discards the radio and text edits, which were never copied, but not the override
		// and half-hour flags, which their boxes already wrote.
		Button b_cancel = (Button) D_SettingsDialog.findViewById(R.id.B_settingsdialog_cancel);
		b_cancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				D_SettingsDialog.dismiss();
			}
		});
		
		Button b_save = (Button) D_SettingsDialog.findViewById(R.id.B_settingsdialog_save);
		b_save.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before its views are read; the final local references
				// keep those views readable after dismissal.
				D_SettingsDialog.dismiss();
				
				// getCheckedRadioButtonId returns -1 when nothing is checked, which matches no
				// case, so the stored level stays unchanged.
				switch(rg_detailgroup.getCheckedRadioButtonId()) {
				case R.id.RB_settingsdialog_detail_high:
					mClockAdapter.mCCSettings.detaillevel = 1;
					Log.d("LSC","detail to 1 and 'saved'");
					break;
				case R.id.RB_settingsdialog_detail_med:
					mClockAdapter.mCCSettings.detaillevel = 2;
					Log.d("LSC","detail to 2 and 'saved'");
					break;
				case R.id.RB_settingsdialog_detail_low:
					mClockAdapter.mCCSettings.detaillevel = 3;
					Log.d("LSC","detail to 3 and 'saved'");
					break;
				case R.id.RB_settingsdialog_detail_8bit:
					mClockAdapter.mCCSettings.detaillevel = 4;
					Log.d("LSC","detail to 4 and 'saved'");
					break;
				}
				
				switch(rg_sundistgroup.getCheckedRadioButtonId()) {
				case R.id.RB_settingsdialog_sundistance_close:
					mClockAdapter.mCCSettings.sundistance = 1;
					Log.d("LSC","sundistance to 1 and 'saved'");
					break;
				case R.id.RB_settingsdialog_sundistance_near:
					mClockAdapter.mCCSettings.sundistance = 2;
					Log.d("LSC","sundistance to 2 and 'saved'");
					break;
				case R.id.RB_settingsdialog_sundistance_ecliptic:
					mClockAdapter.mCCSettings.sundistance = 3;
					Log.d("LSC","sundistance to 3 and 'saved'");
					break;
				case R.id.RB_settingsdialog_sundistance_far:
					mClockAdapter.mCCSettings.sundistance = 4;
					Log.d("LSC","sundistance to 4 and 'saved'");
					break;
				}
				
				switch(rg_moondistgroup.getCheckedRadioButtonId()) {
				case R.id.RB_settingsdialog_moondistance_close:
					mClockAdapter.mCCSettings.moondistance = 1;
					Log.d("LSC","moondistance to 1 and 'saved'");
					break;
				case R.id.RB_settingsdialog_moondistance_near:
					mClockAdapter.mCCSettings.moondistance = 2;
					Log.d("LSC","moondistance to 2 and 'saved'");
					break;
				case R.id.RB_settingsdialog_moondistance_ecliptic:
					mClockAdapter.mCCSettings.moondistance = 3;
					Log.d("LSC","moondistance to 3 and 'saved'");
					break;
				case R.id.RB_settingsdialog_moondistance_far:
					mClockAdapter.mCCSettings.moondistance = 4;
					Log.d("LSC","moondistance to 4 and 'saved'");
					break;
				}
				
				// a field that is not a number keeps its previous value
				try {
					// parseInt accepts a leading minus, so an entry like -3 is stored as is, while
					// an empty field or a value such as 5.5 throws and is skipped.
					mClockAdapter.mCCSettings.utcoffset = Integer.parseInt(et_UTCOffset.getText().toString());
				} catch (NumberFormatException e) {
				}
				try {
					mClockAdapter.mCCSettings.tidaloffset = Integer.parseInt(et_TidalOffset.getText().toString());
				} catch (NumberFormatException e) {
				}
				try {
					// In auto-detect mode the field holds the detected latitude, so Save stores
					// that value as the latitude too.
					mClockAdapter.mCCSettings.latitude = Integer.parseInt(et_Latitude.getText().toString());
				} catch (NumberFormatException e) {
				}
				// Opens the save-target dialog with a reset requested, so a save there is followed
				// by the delayed restart. The values copied above stay in the shared settings even
				// if that dialog is cancelled.
				showSettingsSaveDialog(true);
			}
		});
		
	}

}
