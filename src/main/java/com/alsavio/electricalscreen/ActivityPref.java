/*
 * Shows the preference screen defined in R.xml.prefs and copies every change into the
 * SharedPreferences file named by R.string.preference_name. The color list uses a listener that
 * mirrors its value into the summary and stores it as a string. The three checkboxes share a
 * second listener that stores booleans. Both listeners write through one editor made in onCreate
 * and commit at once.
 */
package com.alsavio.electricalscreen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;

public class ActivityPref extends PreferenceActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
		// One editor serves both listeners, so each commit writes to the named private file rather
		// than only the screen's own store.
		final SharedPreferences.Editor editor = getSharedPreferences(
				getString(R.string.preference_name), MODE_PRIVATE).edit();
		
		OnPreferenceChangeListener preferenceChangeListener = new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference pref, Object newValue) {
				
				pref.setSummary(newValue.toString());
				editor.putString(pref.getKey(), newValue.toString());
				editor.commit();
				// Returning true lets the preference also keep the new value itself.
				return true;
			}
		};
		
		OnPreferenceChangeListener booleanPreferenceChangeListener = new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference pref, Object newValue) {
				
				// The cast holds because only checkbox preferences get this listener, and they
				// report Boolean values.
				editor.putBoolean(pref.getKey(), (Boolean) newValue);
				editor.commit();
				return true;
			}
		};
		
		ListPreference colorPref = (ListPreference) findPreference(getString(R.string.preference_color));

		// With nothing saved yet, the first entry is picked so the summary below never shows null.
		if(colorPref.getValue()==null)
				colorPref.setValueIndex(0);
		colorPref.setSummary(colorPref.getValue());
		colorPref.setOnPreferenceChangeListener(preferenceChangeListener);
		
		CheckBoxPreference soundPref = (CheckBoxPreference) findPreference(getString(R.string.preference_sound));
		soundPref.setOnPreferenceChangeListener(booleanPreferenceChangeListener);
		
		CheckBoxPreference vibrationPref = (CheckBoxPreference) findPreference(getString(R.string.preference_vibration));
		vibrationPref.setOnPreferenceChangeListener(booleanPreferenceChangeListener);
		
		CheckBoxPreference borderPref = (CheckBoxPreference) findPreference(getString(R.string.preference_borders_effect));
		borderPref.setOnPreferenceChangeListener(booleanPreferenceChangeListener);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		

	}

}
