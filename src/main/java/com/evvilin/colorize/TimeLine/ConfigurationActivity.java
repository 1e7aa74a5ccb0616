/*
 * Settings screen for the timeline widget, built on BaseConfigurationActivity. It loads
 * preferences_timeline, gives the generic preferences timeline- or network-specific keys, and
 * fills them with stored values. It also handles the login and save clicks; any other click goes
 * to the base class.
 */
package com.evvilin.colorize.TimeLine;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.evvilin.colorize.BaseConfigurationActivity;
import com.evvilin.colorize.Facebook.FacebookLogin;
import com.evvilin.colorize.R;
import com.evvilin.colorize.Twitter.TwitterLogin;
import com.evvilin.core.Preferences;

public class ConfigurationActivity extends BaseConfigurationActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both fields are set before super.onCreate, so they are already in place when the base
		// setup runs.
		mPreferenceID = R.xml.preferences_timeline;
		mWidgetType = Preferences.TIMELINE;

		super.onCreate(savedInstanceState);


		// The XML key is a template. setKey swaps in the key that Preferences builds for the
		// timeline type, so changes are stored under that key.
		ListPreference updateInterval = (ListPreference) findPreference("PREF_UPDATE_INTERVAL_%d");
		updateInterval.setKey(Preferences.getUpdateIntervalKey(Preferences.TIMELINE));
		updateInterval.setValue(String.valueOf(Preferences.getUpdateInterval(this, Preferences.TIMELINE)));

		CheckBoxPreference showLastRefreshTime = (CheckBoxPreference) findPreference("PREF_SHOW_LAST_REFRESH_TIME");
		showLastRefreshTime.setKey("PREF_SHOW_LAST_REFRESH_TIME");
		showLastRefreshTime.setChecked(Preferences.getShowLastRefreshTimeVal(this));

		//max item loading facebook
		ListPreference maxLoadFacebook = (ListPreference) findPreference("PREF_MAX_LOAD_ITEM_FACEBOOK");
		maxLoadFacebook.setKey(Preferences.getMaxLoadKey(Preferences.FACEBOOK));
		maxLoadFacebook.setValue(String.valueOf(Preferences.getMaxLoadVal(this,Preferences.FACEBOOK)));
		maxLoadFacebook.setDefaultValue("0");
		
		ListPreference maxLoadTwitter = (ListPreference) findPreference("PREF_MAX_LOAD_ITEM_TWITTER");
		maxLoadTwitter.setKey(Preferences.getMaxLoadKey(Preferences.TWITTER));
		maxLoadTwitter.setValue(String.valueOf(Preferences.getMaxLoadVal(this, Preferences.TWITTER)));
		maxLoadTwitter.setDefaultValue("0");
		

		initIntCheckBoxPreference("PREF_TIME_FORMAT", "PREF_SHOW_LAST_REFRESH_TIME", mWidgetType);
		prepareBtn("FACEBOOK_LOGIN");
		prepareBtn("TWITTER_LOGIN");
		prepareBtn("SAVE");
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		String prefKey = preference.getKey();
		// Each login screen receives the widget id and SkipUpdate set to true, and this screen
		// stays open.
		if (prefKey.equals("FACEBOOK_LOGIN")){
			Intent intent = new Intent(ConfigurationActivity.this, FacebookLogin.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			intent.putExtra("SkipUpdate", true);
			startActivity(intent);
		}else if(prefKey.equals("TWITTER_LOGIN"))	{
			Intent intent = new Intent(ConfigurationActivity.this, TwitterLogin.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			intent.putExtra("SkipUpdate", true);
			startActivity(intent);
		}else if(prefKey.equals("SAVE"))
		{
			// The RESULT_OK intent carrying the widget id tells the widget host that configuration
			// succeeded. The widget is then reset and the timeline update service is scheduled
			// before the screen closes.
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			setResult(RESULT_OK, resultValue);
			resetWidget(); 

			
			UpdateService.registerService(mContext);
			finish();
			// False is returned without consulting the base class, since the activity is already
			// finishing.
			return false;
		}

		return super.onPreferenceClick(preference);
	}

}
