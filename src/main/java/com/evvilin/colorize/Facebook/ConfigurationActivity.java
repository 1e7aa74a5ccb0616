/*
 * Settings screen for the widget type Preferences.FACEBOOK, built on BaseConfigurationActivity.
 * onCreate selects the preference XML and type, may show a clear-cache notice, then renames
 * template preferences to per-type keys and loads their stored values. A LOGIN tap opens the login
 * activity for the current widget. SAVE returns the widget id as an OK result, resets the widget,
 * registers UpdateService and closes the screen.
 */
package com.evvilin.colorize.Facebook;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.evvilin.colorize.BaseConfigurationActivity;
import com.evvilin.colorize.R;
import com.evvilin.core.Preferences;
import com.evvilin.core.Utils;

public class ConfigurationActivity extends BaseConfigurationActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both fields are set before super.onCreate so they are already in place when the base
		// class's onCreate runs.
		mPreferenceID = R.xml.preferences_facebook;
		mWidgetType = Preferences.FACEBOOK;
		super.onCreate(savedInstanceState);

		// The alert only informs the user, and OK just dismisses it.
		if (Utils.getShouldNotificationClearCache(mContext)){
			final AlertDialog alertDialog = new AlertDialog.Builder(ConfigurationActivity.this).create();
		    
			alertDialog.setTitle("Clear cache");
			alertDialog.setMessage(getString(R.string.clear_cache_alert));
		    alertDialog.setButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            dialog.cancel();
		        }
		    });
		 
		    alertDialog.show();
		}
		// The XML declares keys with a %d placeholder. Each is renamed to the key for this widget
		// type and seeded with its stored value, so edits land on the per-type preference.
		ListPreference listPref = (ListPreference) findPreference("PREF_UPDATE_INTERVAL_%d");
		listPref.setKey(Preferences.getUpdateIntervalKey(Preferences.FACEBOOK));
		listPref.setValue(String.valueOf(Preferences.getUpdateInterval(this,Preferences.FACEBOOK)));

		CheckBoxPreference showLastRefreshTime = (CheckBoxPreference) findPreference("PREF_SHOW_LAST_REFRESH_TIME");
		showLastRefreshTime.setKey("PREF_SHOW_LAST_REFRESH_TIME");
		showLastRefreshTime.setChecked(Preferences.getShowLastRefreshTimeVal(this)); 
		
		listPref = (ListPreference) findPreference("PREF_MAX_LOAD_ITEM_%d");
		listPref.setKey(Preferences.getMaxLoadKey(Preferences.FACEBOOK));
		listPref.setValue(String.valueOf(Preferences.getMaxLoadVal(this,Preferences.FACEBOOK)));
		listPref.setDefaultValue("0");
		
		initIntCheckBoxPreference("PREF_TIME_FORMAT", "PREF_SHOW_LAST_REFRESH_TIME", mWidgetType);

		prepareBtn("LOGIN");
		prepareBtn("SAVE");
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		
		if (key.equals("LOGIN")) {
			Intent intent = new Intent(this,FacebookLogin.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,  mAppWidgetId);
			// SkipUpdate is passed as true to the login activity along with the widget id.
			intent.putExtra("SkipUpdate",true);
			startActivity(intent);
		}else if(key.equals("SAVE")){
			// Returning the widget id with RESULT_OK reports configuration as finished. The screen
			// then resets the widget, registers the update service and closes, and the base click
			// handling is skipped.
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			setResult(RESULT_OK, resultValue);
			
			resetWidget();
            
            
			UpdateService.registerService(mContext);
			
			finish();
			return false;
		}
		// Keys other than LOGIN and SAVE are handled by the base class.
		return super.onPreferenceClick(preference);
	}
}
