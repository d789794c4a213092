/*
 * Settings screen for the live wallpaper, built from the wallpaper_prefs XML. A change listener on
 * the "numberOfCircles" entry rejects any value that is not made only of digits and shows a short
 * toast instead.
 */
package com.solnorio.celestialclock;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

public class CCWallpaperPrefsActivity extends PreferenceActivity 
{

	Preference.OnPreferenceChangeListener numberCheckListener = new Preference.OnPreferenceChangeListener() 
	{
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) 
		{
			boolean input = false;

			// The length check together with \d* means one or more digits: "12" passes, while "",
			// "-3" and "1.5" fail. Returning false makes the preference keep its old value.
			if(newValue != null && newValue.toString().length()>0 && newValue.toString().matches("\\d*")) 
			{
				input = true;
			}
			else
			{
				Toast.makeText(CCWallpaperPrefsActivity.this, "Invalid Input", Toast.LENGTH_SHORT).show();
			}

			return input;
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.wallpaper_prefs);

		// Fails with a null pointer if wallpaper_prefs has no preference with this key.
		Preference numberCirclePref = getPreferenceScreen().findPreference("numberOfCircles");
		numberCirclePref.setOnPreferenceChangeListener(numberCheckListener);

	}
}
