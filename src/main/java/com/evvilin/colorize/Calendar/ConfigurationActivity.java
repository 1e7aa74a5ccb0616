/*
 * Configuration screen for the calendar widget. It sets the preference layout and widget type,
 * lets the base class build the screen, then binds the item-limit and fix-method lists to their
 * saved values. Pressing the SAVE entry returns the widget id as an OK result, resets the widget
 * and closes the screen; any other click goes to the base class.
 */
package com.evvilin.colorize.Calendar;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.evvilin.colorize.BaseConfigurationActivity;
import com.evvilin.colorize.R;
import com.evvilin.core.Preferences;

public class ConfigurationActivity extends BaseConfigurationActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both fields are assigned before super.onCreate so they are already in place while the
		// base class runs its own onCreate.
		mPreferenceID=R.xml.preferences_calendar;
		mWidgetType=Preferences.CALENDAR;
		super.onCreate(savedInstanceState);
		
		// The XML key is a template containing "%d"; setKey swaps it for the calendar-specific
		// key, and the shown value is the stored limit, falling back to 3.
		ListPreference itemLimit=(ListPreference)findPreference("PREF_ITEM_LIMIT_%d");
        itemLimit.setKey(Preferences.getItemLimitKey(Preferences.CALENDAR));
        itemLimit.setValue(String.valueOf(Preferences.getItemLimitVal(this,Preferences.CALENDAR,3)));
        itemLimit.setDefaultValue("3");
        
        ListPreference selectFix= (ListPreference)findPreference("PREF_FIX");
        selectFix.setValue(String.valueOf(Preferences.getFixMethod(this)));
        selectFix.setDefaultValue("1");


        // The key passed here is the one onPreferenceClick compares against.
        prepareBtn("SAVE");

	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean ret=false;
		// SAVE is handled entirely here and returns false after finish(); every other key is
		// passed to the base class.
		if(preference.getKey().equals("SAVE")) {
			Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);
            resetWidget();
            finish();
            return false;
		}
		else {
			ret= super.onPreferenceClick(preference);
		}
		return ret;
	}
	

}
