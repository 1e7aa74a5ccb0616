/*
 * Settings screen for the agenda widget. It sets the agenda preference XML and widget type before
 * the base builds the screen, and re-keys the item-limit list to the agenda type. Its SAVE button
 * returns the widget id as an OK result and resets the widget.
 */
package com.evvilin.colorize.Agenda;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.evvilin.colorize.BaseConfigurationActivity;
import com.evvilin.colorize.R;
import com.evvilin.core.Preferences;

/**
 * Settings of the agenda widget (type 2).
 */
public class ConfigurationActivity extends BaseConfigurationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mPreferenceID = R.xml.preferences_agenda;
		mWidgetType = Preferences.AGENDA;
		super.onCreate(savedInstanceState);

		ListPreference itemLimit = (ListPreference) findPreference("PREF_ITEM_LIMIT_%d");
		// The XML key holds a %d placeholder, so the key is replaced with the agenda key and the
		// stored limit is shown, defaulting to 3.
		itemLimit.setKey(Preferences.getItemLimitKey(Preferences.AGENDA));
		itemLimit.setValue(String.valueOf(Preferences.getItemLimitVal(this, Preferences.AGENDA, 3)));
		itemLimit.setDefaultValue("3");

		prepareBtn("SAVE");
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference.getKey().equals("SAVE")) {
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			// RESULT_OK with EXTRA_APPWIDGET_ID is the result a widget host expects from a
			// configuration activity before it keeps the widget.
			setResult(RESULT_OK, resultValue);
			resetWidget();
			finish();
			// SAVE is not passed on to the base class.
			return false;
		}
		return super.onPreferenceClick(preference);
	}
}
