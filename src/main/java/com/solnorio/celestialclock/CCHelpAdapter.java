/*
 * Builds and shows six title-less tutorial dialogs. Each dialog is created once in the constructor
 * and filled with its own layout every time its show method is called. Every show method runs in
 * the same order: set the content view, adjust the window (the fourth skips this step), show the
 * dialog, then look up the continue button and checkbox in that layout and wire them up. All six
 * checkboxes read and write the same boolean key in one private preferences file, so toggling it
 * in any tutorial changes what the others display the next time they open.
 */
package com.solnorio.celestialclock;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

//control of ALL help 
public class CCHelpAdapter {
	/**
	 * Used to build the dialogs, resolve colors and open preferences, and held for the lifetime of
	 * this object.
	 */
	Context mContext;
	/**
	 * The dialogs are created once and reused, so calling a show method again reuses the same
	 * window and only replaces its content and listeners.
	 */
	Dialog D_Tut01,D_Tut02,D_Tut03,D_Tut04,D_Tut05,D_Tut06,D_HelpDialogMain;

	Boolean[] tutorialshownonce = {false,false,false,false,false,false,false};
	
	/**
	 * The constructor only creates the dialogs; nothing is shown until a show method is called.
	 */
	CCHelpAdapter(Context c)	{
		mContext=c;
		
		// This dialog gets no window feature request, so unlike the tutorial dialogs it keeps its
		// default title area.
		D_HelpDialogMain = new Dialog(c);
		
		D_Tut01 = new Dialog(c);
        // requestWindowFeature must run before any content is set, which is why it happens here
        // rather than in the show methods that later call setContentView.
        D_Tut01.requestWindowFeature(Window.FEATURE_NO_TITLE);    
        D_Tut02 = new Dialog(c);
        D_Tut02.requestWindowFeature(Window.FEATURE_NO_TITLE);        
        D_Tut03 = new Dialog(c);
        D_Tut03.requestWindowFeature(Window.FEATURE_NO_TITLE);        
        D_Tut04 = new Dialog(c);
        D_Tut04.requestWindowFeature(Window.FEATURE_NO_TITLE);        
        D_Tut05 = new Dialog(c);
        D_Tut05.requestWindowFeature(Window.FEATURE_NO_TITLE);        
        D_Tut06 = new Dialog(c);
        D_Tut06.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	/**
	 * The content view is set first because the window changes, the show call and both
	 * findViewById lookups all depend on the inflated layout.
	 */
	public void showTut01Dialog(){
		D_Tut01.setContentView(R.layout.tut01dialog);
		Window dialogWindow = D_Tut01.getWindow();      
		// Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog at full brightness, and the
		// color drawable replaces the dialog's default frame background.
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
		dialogWindow.setBackgroundDrawable(new  ColorDrawable(mContext.getResources().getColor(R.color.tuturial_trans01)));
		D_Tut01.show();
		
		// The id lookups search this dialog's current content, so each method must use the ids
		// from its own layout; an id from another layout returns null and the following
		// setOnClickListener call throws.
		Button b_continue = (Button) D_Tut01.findViewById(R.id.b_tut01_continue);
		b_continue.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				D_Tut01.dismiss();
			}
		});
		
		final CheckBox cb_enable = (CheckBox)  D_Tut01.findViewById(R.id.cb_tut01_enable);
		// All six methods open the same file, "helpPrefs", in private mode, so they all share the
		// one "tutorialEnabled" key.
		final SharedPreferences sp = mContext.getSharedPreferences("helpPrefs", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp.edit();
		// A missing key defaults to true, so the box starts ticked until the user unticks it. The
		// box is set before the listener is attached, so loading the initial state triggers no
		// write.
		cb_enable.setChecked(sp.getBoolean("tutorialEnabled", true));
		cb_enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){	
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// This reads the box itself rather than the isChecked argument; both hold the
					// same value. commit writes synchronously on the UI thread before returning.
					if(cb_enable.isChecked()){
						editor.putBoolean("tutorialEnabled", true);
						editor.commit();
					}
					else{
						editor.putBoolean("tutorialEnabled", false);
						editor.commit();
					}					
				}		
		});
	}
	
	/**
	 * Same sequence as the first tutorial, using the tut02 layout and its ids.
	 */
	public void showTut02Dialog(){
		D_Tut02.setContentView(R.layout.tut02dialog);
		Window dialogWindow = D_Tut02.getWindow();      
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
		dialogWindow.setBackgroundDrawable(new  ColorDrawable(mContext.getResources().getColor(R.color.tuturial_trans01)));
		D_Tut02.show();
		
		Button b_continue = (Button) D_Tut02.findViewById(R.id.b_tut02_continue);
		b_continue.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				D_Tut02.dismiss();
			}
		});
		
		final CheckBox cb_enable = (CheckBox)  D_Tut02.findViewById(R.id.cb_tut02_enable);
		final SharedPreferences sp = mContext.getSharedPreferences("helpPrefs", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp.edit();
		cb_enable.setChecked(sp.getBoolean("tutorialEnabled", true));
		cb_enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){	
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(cb_enable.isChecked()){
						editor.putBoolean("tutorialEnabled", true);
						editor.commit();

					}
					else{
						editor.putBoolean("tutorialEnabled", false);
						editor.commit();
					}					
				}		
		});
	}
	
	/**
	 * Same sequence as the first tutorial, using the tut03 layout and its ids.
	 */
	public void showTut03Dialog(){
		D_Tut03.setContentView(R.layout.tut03dialog);
		Window dialogWindow = D_Tut03.getWindow();      
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
		dialogWindow.setBackgroundDrawable(new  ColorDrawable(mContext.getResources().getColor(R.color.tuturial_trans01)));
		D_Tut03.show();
		
		Button b_continue = (Button) D_Tut03.findViewById(R.id.b_tut03_continue);
		b_continue.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				D_Tut03.dismiss();
			}
		});
		
		final CheckBox cb_enable = (CheckBox)  D_Tut03.findViewById(R.id.cb_tut03_enable);
		final SharedPreferences sp = mContext.getSharedPreferences("helpPrefs", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp.edit();
		cb_enable.setChecked(sp.getBoolean("tutorialEnabled", true));
		cb_enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){	
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(cb_enable.isChecked()){
					editor.putBoolean("tutorialEnabled", true);
					editor.commit();
				}
				else{
					editor.putBoolean("tutorialEnabled", false);
					editor.commit();
				}					
			}		
		});
	}
	
	/**
	 * Unlike the other five, this one skips the window changes, so it keeps the default dimming
	 * and background.
	 */
	public void showTut04Dialog(){
		D_Tut04.setContentView(R.layout.tut04dialog);
		D_Tut04.show();
		
		Button b_continue = (Button) D_Tut04.findViewById(R.id.b_tut04_continue);
		b_continue.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				D_Tut04.dismiss();
			}
		});
		
		final CheckBox cb_enable = (CheckBox)  D_Tut04.findViewById(R.id.cb_tut04_enable);
		final SharedPreferences sp = mContext.getSharedPreferences("helpPrefs", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp.edit();
		cb_enable.setChecked(sp.getBoolean("tutorialEnabled", true));
		cb_enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){							
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(cb_enable.isChecked()){
					editor.putBoolean("tutorialEnabled", true);
					editor.commit();
				}
				else{
					editor.putBoolean("tutorialEnabled", false);
					editor.commit();
				}					
			}		
		});
	}
	
	/**
	 * Same sequence as the first tutorial, using the tut05 layout and its ids.
	 */
	public void showTut05Dialog(){
		D_Tut05.setContentView(R.layout.tut05dialog);
		Window dialogWindow = D_Tut05.getWindow();      
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
		dialogWindow.setBackgroundDrawable(new  ColorDrawable(mContext.getResources().getColor(R.color.tuturial_trans01)));
		D_Tut05.show();
		
		Button b_continue = (Button) D_Tut05.findViewById(R.id.b_tut05_continue);
		b_continue.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				D_Tut05.dismiss();
			}
		});
		
		final CheckBox cb_enable = (CheckBox)  D_Tut05.findViewById(R.id.cb_tut05_enable);
		final SharedPreferences sp = mContext.getSharedPreferences("helpPrefs", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp.edit();
		cb_enable.setChecked(sp.getBoolean("tutorialEnabled", true));
		cb_enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(cb_enable.isChecked()){
					editor.putBoolean("tutorialEnabled", true);
					editor.commit();
				}
				else{
					editor.putBoolean("tutorialEnabled", false);
					editor.commit();
				}					
			}		
		});
	}
	
	/**
	 * Same sequence as the first tutorial, using the tut06 layout and its ids.
	 */
	public void showTut06Dialog(){
		D_Tut06.setContentView(R.layout.tut06dialog);
		Window dialogWindow = D_Tut06.getWindow();      
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
		dialogWindow.setBackgroundDrawable(new  ColorDrawable(mContext.getResources().getColor(R.color.tuturial_trans01)));
		D_Tut06.show();
		
		Button b_continue = (Button) D_Tut06.findViewById(R.id.b_tut06_continue);
		b_continue.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				D_Tut06.dismiss();
			}
		});
		
		final CheckBox cb_enable = (CheckBox)  D_Tut06.findViewById(R.id.cb_tut06_enable);
		final SharedPreferences sp = mContext.getSharedPreferences("helpPrefs", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp.edit();
		cb_enable.setChecked(sp.getBoolean("tutorialEnabled", true));
		cb_enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(cb_enable.isChecked()){
					editor.putBoolean("tutorialEnabled", true);
					editor.commit();
				}
				else{
					editor.putBoolean("tutorialEnabled", false);
					editor.commit();
				}					
			}		
		});
	}
}
