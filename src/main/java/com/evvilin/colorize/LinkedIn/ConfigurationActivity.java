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
		mPreferenceID = R.xml.preferences_linkedin;
		mWidgetType = 15;
		 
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
		ListPreference selectGroup = (ListPreference)findPreference("PREF_UPDATE_INTERVAL_%d");
		selectGroup.setKey(Preferences.getUpdateIntervalKey(15));
		selectGroup.setValue(String.valueOf(Preferences.getUpdateInterval(this, 15)));
		
		//-------------------- Max load item
		ListPreference selectGroup1 = (ListPreference)findPreference("PREF_MAX_LOAD_ITEM_%d");
		selectGroup1.setKey(Preferences.getMaxLoadKey(15));
		selectGroup1.setValue(String.valueOf(Preferences.getMaxLoadVal(this,15)));
		selectGroup1.setDefaultValue("0");
		
		//-------------------- Show last refresh time
		CheckBoxPreference chkbShowTimePast= (CheckBoxPreference)findPreference("PREF_SHOW_LAST_REFRESH_TIME");
		chkbShowTimePast.setKey("PREF_SHOW_LAST_REFRESH_TIME");
		chkbShowTimePast.setChecked(Preferences.getShowLastRefreshTimeVal(this));
		
		initIntCheckBoxPreference("PREF_TIME_FORMAT", "PREF_SHOW_LAST_REFRESH_TIME", mWidgetType);
		
		prepareBtn("LOGIN");
		prepareBtn("SAVE");
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		String key = preference.getKey();
		
		if(key.equals("LOGIN")) {
			Intent intent = new Intent(this, LinkedInLogin.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			intent.putExtra("SkipUpdate", true);
			startActivity(intent);	
		}
		else if(key.equals("SAVE")) {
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
