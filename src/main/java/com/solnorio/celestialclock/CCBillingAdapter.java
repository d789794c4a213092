/*
 * Sells and records a single in-app upgrade with SKU "key01", and offers a promo-code route. The
 * constructor loads the cached "hasUpgrade" flag from "billingPrefs" and builds an IabHelper.
 * runiabquery sets billing up once, and mGotInventoryListener range-checks the payload of any
 * owned purchase before saving the flag. showPurchaseDialog prepares billing, and its confirm
 * button launches a purchase whose timestamp payload must come back unchanged before the flag is
 * saved and restart relaunches the app. Promo codes go to CCPromoAdapter, whose static GOODCODE
 * flag decides whether the app relaunches.
 */
package com.solnorio.celestialclock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorio.celestialclock.billing.util.IabHelper;
import com.solnorio.celestialclock.billing.util.IabResult;
import com.solnorio.celestialclock.billing.util.Inventory;
import com.solnorio.celestialclock.billing.util.Purchase;

import java.util.Calendar;

public class CCBillingAdapter {
	
	/**
	 * Replaced with a new instance before each run, since an AsyncTask instance can be executed
	 * only once.
	 */
	CCPromoAdapter mCCPromoAdapter;
	/**
	 * Stays empty until a promo code is submitted; the purchase dialog's promo button reuses
	 * whatever value was set last.
	 */
	String urlVars = "";
	
	//activity level
	Context mContext;
	
	//dialog level
	Dialog D_PurchaseDialog;
	Dialog D_PromoDialog;
	
	SharedPreferences mSharedPrefs;
	
	//billing public key, stored in parts
	String iabk01 = "YOUR_BASE64_KEY_PART_1"; 
	String iabk02 = "YOUR_BASE64_KEY_PART_2"; 
	String iabk03 = "YOUR_BASE64_KEY_PART_3";
	String iabk04 = "YOUR_BASE64_KEY_PART_4";
	String iabk05 = "YOUR_BASE64_KEY_PART_5";
	String iabk06 = "YOUR_BASE64_KEY_PART_6";
	
	/**
	 * The parts are joined in order during field initialization, before the constructor body runs,
	 * so the helper built there gets the full key.
	 */
	String iab64key = iabk01+iabk02+iabk03+iabk04+iabk05+iabk06;
	
	IabHelper mIabHelper;
	final int kicktimeout = 4000;
	/**
	 * Read from preferences at construction, then set true after a verified inventory check or a
	 * successful purchase.
	 */
	Boolean HASUPGRADELOCAL = false;
	Boolean VERIFIED = false;
	Boolean IABISSETUP = false;
	/**
	 * Once a purchase flow has been launched, the next showPurchaseDialog discards this helper and
	 * builds a fresh one.
	 */
	Boolean PURCHASEATTEMPTED = false;
	
	//generic constructor
	CCBillingAdapter(Context context) {
		// mContext is cast to Activity when launching a purchase and when relaunching from the
		// promo dialog, so those paths require an Activity here.
		mContext = context;
		mSharedPrefs = context.getSharedPreferences("billingPrefs", 0);
		mIabHelper = new IabHelper(context, iab64key);
		D_PurchaseDialog = new Dialog(context);
		D_PromoDialog = new Dialog(context);
		HASUPGRADELOCAL = mSharedPrefs.getBoolean("hasUpgrade", false);
	}
	
	IabHelper.QueryInventoryFinishedListener
	mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d("DS02", "Query inventory finished.");
			if (mIabHelper == null) return;

			// Is it a failure?
			if (result.isFailure()) {
				Log.d("DS02", "Failed to query inventory");
				return;
			}

			Log.d("DS02", "Query inventory was successful.");
			String returned_payload = "0", sp_payload = "0";
			Purchase k1purchase = inventory.getPurchase("key01");
			
			// Used only in the log output below; the stored payload is not compared with the
			// returned one here.
			sp_payload = mSharedPrefs.getString("key01payload", " ");
			
			if(k1purchase!=null) {
				if(k1purchase.getDeveloperPayload() != null)
				{
					returned_payload = k1purchase.getDeveloperPayload();
					
				// payload is a yyyyMMddHHmmss timestamp; accept only a plausible range
				Long value01 = 20131227000000L;
				// Example: payload "20140309070503" lies between the two bounds, so VERIFIED
				// becomes true; "20120101000000" fails the lower bound.
				Long value02 = 30000000000000L;
				
				// A payload that is not all digits makes parseLong throw NumberFormatException
				// inside this listener.
				Long longrp = Long.parseLong(returned_payload);
				int retval01 = value01.compareTo(longrp);
				int retval02 = longrp.compareTo(value02);
				// compareTo is negative only when the left value is smaller, so both results
				// negative means the payload is strictly inside the range.
				if(retval01<0 && retval02<0) VERIFIED=true;
				else VERIFIED= false;
				if (VERIFIED == true){
					HASUPGRADELOCAL = VERIFIED;
					SharedPreferences.Editor editor = mSharedPrefs.edit();
					editor.putBoolean("hasUpgrade",true);
					editor.commit();
				}
				else VERIFIED= false;
				}
			}
			else Log.d("DS02", "purchase is null");
			
			
			// Read back from preferences, so the log shows the persisted flag, including one saved
			// by an earlier purchase.
			boolean sp_hasUpgrade = mSharedPrefs.getBoolean("hasUpgrade", false);
			Log.d("DS02","sp_hasUPgrade is: "+Boolean.toString(sp_hasUpgrade));
			Log.d("DS02","sp_payload is: "+ sp_payload);
			Log.d("DS02","returned_payload is: "+ returned_payload);
			Log.d("DS02","Verified is: "+ Boolean.toString(VERIFIED));

			
		Log.d("DS02","Initial inventory query finished; enabling main UI.");
		}
	};
	
	
	public void runiabquery() {
		// After a successful setup this method does nothing, so the inventory query runs at most
		// once per setup.
		if(!IABISSETUP) {
			mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					if(!result.isSuccess())
						Log.d("DS02","Problem setting up In-app Billing: " + result);
					else {
						IABISSETUP = true;
						Log.d("DS02","IAB is setup? running query...");
						try { mIabHelper.queryInventoryAsync(mGotInventoryListener);
						} catch (java.lang.IllegalStateException e) {
							Log.d("DS02","Alleged iabsetupsuccess, but threw illegealstateexception!!!");
						}
					}
				}
			});
		}
	}

	public void showPurchaseDialog() {
		D_PurchaseDialog.setContentView(R.layout.purchasedialog);
		D_PurchaseDialog.setTitle("Purchase Content");
		D_PurchaseDialog.show();
		// Resetting IABISSETUP forces setup to run again on the replacement helper below.
		if(PURCHASEATTEMPTED && mIabHelper != null) {
			mIabHelper.dispose();
			mIabHelper=null;
			IABISSETUP = false;
			mIabHelper = new IabHelper(mContext, iab64key);
		}
		// Setup finishes asynchronously, and confirm checks IABISSETUP at click time, so a click
		// made before setup completes shows the failure toast.
		if(!IABISSETUP) {
			mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			   public void onIabSetupFinished(IabResult result) 
			   {
			      if (!result.isSuccess()) {
			         Log.d("DS02", "Problem setting up In-app Billing: " + result);
			      }
			      // Hooray, IAB is fully set up!
			      else {
			    	  Log.d("DS02", "IAB setup complete");
			    	  IABISSETUP = true;
			    	  			    	  }
			   }
			});
		}
		
		Button b_back = (Button) D_PurchaseDialog.findViewById(R.id.B_purchase_back);
		b_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				D_PurchaseDialog.dismiss();
				}
			});
		Button b_confirm = (Button) D_PurchaseDialog.findViewById(R.id.B_purchase_confirm);
		b_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				
				D_PurchaseDialog.dismiss();
				if(!IABISSETUP) Toast.makeText(mContext, "Billing failed to set up, confirm network connection and try again.", Toast.LENGTH_LONG).show();

				else {
					Calendar mCalendar = Calendar.getInstance();
					String year = Integer.toString(mCalendar.get(Calendar.YEAR));
					// Calendar.MONTH is zero-based, hence the +1. Each part is padded to two
					// digits, so the payload is always 14 digits long.
					String month = Integer.toString(mCalendar.get(Calendar.MONTH)+1);
					if(month.length() < 2) month = "0"+month;
					String day = Integer.toString(mCalendar.get(Calendar.DATE));
					if(day.length() < 2) day = "0"+day;
					String hour = Integer.toString(mCalendar.get(Calendar.HOUR_OF_DAY));
					if(hour.length() < 2) hour = "0"+hour;
					String minute = Integer.toString(mCalendar.get(Calendar.MINUTE));
					if(minute.length() < 2) minute = "0"+minute;
					String second = Integer.toString(mCalendar.get(Calendar.SECOND));
					if(second.length() < 2) second = "0"+second;
					
					// Example: 9 March 2014 at 07:05:03 gives "20140309070503", which passes the
					// range check in mGotInventoryListener.
					String final_payload =year+month+day+hour+minute+second;
					Log.d("DS02","Payload was: "+final_payload);
					
				IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener 
				   = new IabHelper.OnIabPurchaseFinishedListener() 
				   {
				      public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
				      {
				         Log.d("DS02", "Purchase finished: " + result + ", purchase: " + purchase);

				         // if we were disposed of in the meantime, quit.
				         if (mIabHelper == null) return;

				         if (result.isFailure()) {
				            Log.d("DS02", "Error purchasing: " + result);
				            return;
				         }
				         else 
				         {
				 			String returned_payload = purchase.getDeveloperPayload();
				 			// Any mismatch, including a null payload, returns here without
				 			// recording the upgrade.
				 			if (!final_payload.equals(returned_payload)) {
				 				Log.d("DS02", "Error purchasing. Authenticity verification failed.");
				 				return;
				 			}

				            Log.d("DS02", "Purchase successful.");

				            // Only the "key01" SKU grants the upgrade; a successful purchase of
				            // any other SKU is logged and nothing more.
				            if (purchase.getSku().equals("key01")) {
				               // bought the premium upgrade!
				               Log.d("DS02", "Purchase is premium upgrade. Congratulating user.");
				               Toast.makeText(mContext, "Thank you for your purchase!", Toast.LENGTH_LONG).show();
				               Toast.makeText(mContext, "Restarting...", Toast.LENGTH_LONG).show();
				               
				               HASUPGRADELOCAL = true;
				      			SharedPreferences.Editor editor = mSharedPrefs.edit();
				      			editor.putBoolean("hasUpgrade",true);
				      			editor.putString("key01payload", final_payload);
				      			// commit writes synchronously, so the flag and payload are stored
				      			// before restart ends the process.
				      			editor.commit();
				      			restart(mContext,1);
				            }
				         }
				      }
				   };
				// 10001 is the request code for this flow, and final_payload is sent as the
				// developer payload that the listener above checks.
				mIabHelper.launchPurchaseFlow((Activity)mContext, "key01", 10001,   
				   mPurchaseFinishedListener, final_payload);
				// This is set as soon as the flow is launched, whatever its outcome.
				PURCHASEATTEMPTED = true;
				}
			}
			});
		Button b_promo = (Button) D_PurchaseDialog.findViewById(R.id.B_purchase_promo);
		b_promo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
					D_PurchaseDialog.dismiss();
					Log.d("DS02","kicking from purchasekey before promo");
					// Runs the task with the current urlVars, which is empty unless a code was
					// submitted earlier, before the promo dialog opens.
					mCCPromoAdapter = new CCPromoAdapter(mContext, D_PromoDialog, true);
					mCCPromoAdapter.execute(urlVars);
					
					// Created on the thread handling the click, so the check runs there after
					// kicktimeout milliseconds and cancels the task only if it is still RUNNING.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() { 
						public void run() { 
							if (mCCPromoAdapter.getStatus() == AsyncTask.Status.RUNNING) {
								mCCPromoAdapter.cancel(true);
								Log.d("DS02","kick canceled");
							}
						}
					}, kicktimeout);
					
					showpromodialog();
			}
		});
		
	}
	
	public void showpromodialog(){
		D_PromoDialog.setContentView(R.layout.promodialog);
		D_PromoDialog.setTitle("Enter Promo Code");
		D_PromoDialog.show();
		
		Button b_cancel = (Button) D_PromoDialog.findViewById(R.id.B_promo_cancel);
		b_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// GOODCODE is static, so a code accepted by any CCPromoAdapter instance triggers
				// the relaunch here. It is cleared before the activity starts.
				if (CCPromoAdapter.GOODCODE==true){
				Intent i = ((Activity)mContext).getBaseContext().getPackageManager()
						.getLaunchIntentForPackage( ((Activity)mContext).getBaseContext().getPackageName() );
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					CCPromoAdapter.GOODCODE=false;
					((Activity)mContext).startActivity(i);
				} else D_PromoDialog.dismiss();}});
		
		Button b_submit = (Button) D_PromoDialog.findViewById(R.id.B_promo_submit);
		b_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
					mCCPromoAdapter = new CCPromoAdapter(mContext, D_PromoDialog, false);
					// If a code was already accepted on an earlier submit, this click restarts the
					// app instead of sending another request.
					if (CCPromoAdapter.GOODCODE==true){
						CCPromoAdapter.GOODCODE=false;
						restart(mContext,1);
					} else if (mContext.getSharedPreferences("billingPrefs", 0).getBoolean("hasUpgrade", false)==true) {
						TextView tv_CJMinfo = (TextView) D_PromoDialog.findViewById(R.id.TV_promo_cjminfo);
						tv_CJMinfo.setBackgroundColor(mContext.getResources()
								.getColor(R.color.background_light_blue));
						tv_CJMinfo.setText("You already have the upgrade! (give this code to a friend!)");
					} else {
						EditText et_code = (EditText) D_PromoDialog.findViewById(R.id.ET_promo_code);
						String code = et_code.getText().toString();
						// Example: entering ABC12 gives "?v01=ABC12", which stays in urlVars for
						// later runs started from the purchase dialog.
						urlVars = "?v01=" + code;
						mCCPromoAdapter.execute(urlVars);
					}
			}
		});
	}
	public static void restart(Context context, int delay) {
		// The delay is in milliseconds. Zero is raised to 1, so the alarm is always set after the
		// current time.
		if (delay == 0)
		    delay = 1;
		
		Log.e("", "restarting app");
		
		Intent restartIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName() );
		restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent intent = PendingIntent.getActivity(context, 0, restartIntent, 0);
		AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		manager.set(AlarmManager.RTC, System.currentTimeMillis()+delay, intent);
		// The process ends right after the alarm is scheduled, so the app comes back only when the
		// alarm fires the launch intent.
		System.exit(2);
	}
	
}
