/*
 * Preference screen for a bookmark widget. It sets the preference XML and the widget type before
 * the base activity's onCreate runs, then re-keys the templated checkbox preferences to their
 * per-type keys and loads their stored values. The SAVE button returns RESULT_OK with the widget
 * id and resets the widget before closing.
 */
package com.evvilin.colorize.Bm;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.evvilin.colorize.BaseConfigurationActivity;
import com.evvilin.colorize.R;
import com.evvilin.core.Preferences;

public class ConfigurationActivity extends BaseConfigurationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//Set Preference
		mPreferenceID = R.xml.preferences_bookmark;
		mWidgetType = Preferences.BOOKMARK;
		
		// Both fields are assigned before this call, so the base setup runs with the bookmark
		// values in place.
		super.onCreate(savedInstanceState);
		
		String showFaviconKey = Preferences.getPreferences("PREF_SHOW_FAVICON_%d", mWidgetType);
		// The XML key is the literal template; setKey swaps it for the formatted key, so the
		// checkbox reads and writes the same key BookmarkWidget reads.
		CheckBoxPreference cbp = (CheckBoxPreference) this.findPreference("PREF_SHOW_FAVICON_%d");
		cbp.setKey(showFaviconKey);
		cbp.setChecked(Preferences.getBoolean(mContext, showFaviconKey));
		
		CheckBoxPreference textPosition = (CheckBoxPreference) this.findPreference("PREF_THUMBNAIL_POSITION_%d");
		textPosition.setKey(Preferences.getTextPositionKey(Preferences.BOOKMARK));
		textPosition.setChecked(Preferences.getTextPositionVal(mContext, Preferences.BOOKMARK));
		
		ListPreference bookmarkSort = (ListPreference) this.findPreference("PREF_BOOKMARK_SORT");
		bookmarkSort.setValue(Preferences.getBookmarkSort(this));
				
		// Without the pro flag, the text-position and sort options stay visible but disabled, with
		// a summary explaining why.
		if (!IsProversion) {
			textPosition.setEnabled(false);
			textPosition.setSummary(R.string.require_pro_version);
			
			
			bookmarkSort.setEnabled(false);
			bookmarkSort.setSummary(R.string.require_pro_version);
		}
		// The "SAVE" key created here is the one onPreferenceClick checks.
		prepareBtn("SAVE");
	}
	
	/**
	 * Handles the save button; other keys go to the base class.
	 */
	@Override
	public  boolean onPreferenceClick(Preference preference) {
		boolean ret;


		if (preference.getKey().equals("SAVE") ){

			// Set the result
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			setResult(RESULT_OK, resultValue);

			// The widget is reset before finish, so it redraws with the saved options.
			resetWidget();

			finish();
			ret = false;
		}else{
			ret = super.onPreferenceClick(preference);	
		}
		return ret;
	}

	

}
