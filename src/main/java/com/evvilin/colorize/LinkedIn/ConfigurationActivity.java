/*
 * Configures one LinkedIn widget instance. onCreate fills the preference screen from saved
 * LinkedIn values and shows a cache-clearing notice when Utils asks for it. onPreferenceClick
 * handles the LOGIN and SAVE buttons and passes every other click to the base class.
 */
package com.evvilin.colorize.LinkedIn;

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
		// Both are assigned before super.onCreate so they are already set while the base class's
		// onCreate runs.
		mPreferenceID = R.xml.preferences_linkedin;
		mWidgetType = Preferences.LINKEDIN;
		 
		super.onCreate(savedInstanceState);

		if (Utils.getShouldNotificationClearCache(mContext)) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Clear cache");
			alertDialog.setMessage(getString(R.string.clear_cache_alert));
			alertDialog.setButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alertDialog.show();
		}

		//-------------------- Update interval
		ListPreference updateInterval = (ListPreference)findPreference("PREF_UPDATE_INTERVAL_%d");
		// The XML preference carries a placeholder key; renaming it to the LinkedIn-specific key
		// makes the list read and write this widget type's own setting, and setValue shows the
		// stored value.
		updateInterval.setKey(Preferences.getUpdateIntervalKey(Preferences.LINKEDIN));
		updateInterval.setValue(String.valueOf(Preferences.getUpdateInterval(this, Preferences.LINKEDIN)));
		
		//-------------------- Max load item
		ListPreference maxLoad = (ListPreference)findPreference("PREF_MAX_LOAD_ITEM_%d");
		maxLoad.setKey(Preferences.getMaxLoadKey(Preferences.LINKEDIN));
		maxLoad.setValue(String.valueOf(Preferences.getMaxLoadVal(this,Preferences.LINKEDIN)));
		maxLoad.setDefaultValue("0");
		
		//-------------------- Show last refresh time
		CheckBoxPreference showLastRefreshTime= (CheckBoxPreference)findPreference("PREF_SHOW_LAST_REFRESH_TIME");
		showLastRefreshTime.setKey("PREF_SHOW_LAST_REFRESH_TIME");
		showLastRefreshTime.setChecked(Preferences.getShowLastRefreshTimeVal(this));
		
		initIntCheckBoxPreference("PREF_TIME_FORMAT", "PREF_SHOW_LAST_REFRESH_TIME", mWidgetType);
		
		prepareBtn("LOGIN");
		prepareBtn("SAVE");
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		String key = preference.getKey();
		
		// LOGIN opens the login screen for this widget with SkipUpdate set, and this screen stays
		// open.
		if(key.equals("LOGIN")) {
			Intent intent = new Intent(this, LinkedInLogin.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			intent.putExtra("SkipUpdate", true);
			startActivity(intent);	
		}
		else if(key.equals("SAVE")) {
			// SAVE returns RESULT_OK with the widget ID, as the widget host expects from a
			// configuration activity, then resets the widget, registers the update service and
			// closes; it returns false without calling the base handler.
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			setResult(RESULT_OK, resultValue);
			super.resetWidget();
			UpdateService.registerService(mContext);
			finish();
			return false;
		}
		return super.onPreferenceClick(preference);
	}
}
