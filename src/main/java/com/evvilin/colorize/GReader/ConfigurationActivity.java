/*
 * Sets up the configuration screen for the Google Reader widget. It picks the preference resource
 * and widget type, shows a one-time notice and limits a pro-only option. It also gives the
 * update-interval preference its real key and sends the login, subscription and save buttons to
 * their actions.
 */
package com.evvilin.colorize.GReader;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.evvilin.colorize.BaseConfigurationActivity;
import com.evvilin.colorize.R;
import com.evvilin.core.Preferences;
import com.evvilin.core.Verify.VerifyService;

public class ConfigurationActivity extends BaseConfigurationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both fields are assigned before super.onCreate, so they are in place when the base setup
		// runs.
		mPreferenceID = R.xml.preferences_greader;
		mWidgetType = Preferences.GOOGLEREADER;
		super.onCreate(savedInstanceState);

		// The GREADER flag is stored before the dialog is shown, so the notice appears only on the
		// first visit.
		if (!Preferences.getBoolean(mContext, "GREADER")) {
			Preferences.setPref(mContext, "GREADER", true);
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("NOTICCE");
			alertDialog.setMessage(mContext.getString(R.string.greader));
			alertDialog.setButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alertDialog.show();
		}

		// Without pro status, the internal-browser option stays visible but is disabled, with an
		// explanatory summary.
		if (!VerifyService.IsPro(getApplicationContext())) {
			findPreference("PREF_INTERNAL_BROWSER").setEnabled(false);
			findPreference("PREF_INTERNAL_BROWSER").setSummary(R.string.require_pro_version);
		}
		// The XML declares a placeholder key, which is replaced with the Google Reader interval
		// key, and the stored interval is loaded as the current value.
		ListPreference updateInterval = (ListPreference) findPreference("PREF_UPDATE_INTERVAL_%d");
		updateInterval.setKey(Preferences.getUpdateIntervalKey(Preferences.GOOGLEREADER));
		updateInterval.setValue(String.valueOf(Preferences.getUpdateInterval(this, Preferences.GOOGLEREADER)));

		prepareBtn("SUBSCRIPTION");
		prepareBtn("SAVE");
		prepareBtn("LOGIN");

	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		final String key = preference.getKey();
		if (key.equals("LOGIN")) {
			Intent intent = new Intent(this, GReaderLogin.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			startActivity(intent);
		} else if (key.equals("SAVE")) {
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			setResult(RESULT_OK, resultValue);
			resetWidget();
			this.finish();
			return false;
		} else if (key.equals("SUBSCRIPTION")) {
			Intent intent = new Intent(this, GReaderSubScription.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			startActivity(intent);
		}
		// LOGIN and SUBSCRIPTION open their activities with the widget id and then fall through to
		// the base handler, as any other key does.
		return super.onPreferenceClick(preference);
	}

}
