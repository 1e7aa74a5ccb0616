/*
 * Configures a Message widget through a preference screen. It selects the message preference
 * layout and widget type for the base activity and rebinds the item-limit preference to the
 * message-specific key. On a non-pro build it disables three pro-only checkboxes, and it adds a
 * save button whose click returns the widget id as a successful result and closes the screen.
 */
package com.evvilin.colorize.Message;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import com.evvilin.colorize.BaseConfigurationActivity;
import com.evvilin.colorize.R;
import com.evvilin.core.Preferences;

public class ConfigurationActivity extends BaseConfigurationActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both fields are assigned before super.onCreate, so the base setup runs with the message
		// layout and the message widget type.
		mPreferenceID = R.xml.preferences_message;
		mWidgetType = Preferences.MESSAGE;
		super.onCreate(savedInstanceState);
		
		// The key in the XML is a template; setKey swaps it for the message-specific key, and
		// setValue shows the limit that is currently stored.
		ListPreference itemLimit = (ListPreference) findPreference("PREF_ITEM_LIMIT_%d");
		itemLimit.setKey(Preferences.getItemLimitKey(Preferences.MESSAGE));
		itemLimit.setValue(String.valueOf(Preferences.getItemLimitVal(this, Preferences.MESSAGE)));
		itemLimit.setDefaultValue("100");
		
		Preference mNewApi = findPreference("PREF_MESSAGE_NEW_API");
		OnPreferenceClickListener mNewApiListener = new OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				return false;
			}
		};
		mNewApi.setOnPreferenceClickListener(mNewApiListener);
		
		CheckBoxPreference checkBoxShowPic = (CheckBoxPreference) findPreference("PREF_HIDE_PROFILE_PIC");
		if (!IsProversion){
			CheckBoxPreference checkBoxUnread = (CheckBoxPreference) findPreference("PREF_UNREAD");
			CheckBoxPreference checkBoxThread = (CheckBoxPreference) findPreference("PREF_SMS_THREAD");
			checkBoxUnread.setEnabled(false);
			checkBoxUnread.setSummary(R.string.require_pro_version);
			checkBoxShowPic.setEnabled(false);
			checkBoxShowPic.setSummary(R.string.require_pro_version);
			checkBoxThread.setEnabled(false);
			checkBoxThread.setSummary(R.string.require_pro_version);

		}		
		
		super.prepareBtn("SAVE");
	}	
	
	@Override
	public boolean onPreferenceClick(Preference preference){
		boolean res = true;
		// Only the key "SAVE" ends configuration with RESULT_OK and the widget id; every other
		// click goes to the base class handler.
		if (preference.getKey().equals("SAVE")){
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			setResult(RESULT_OK, resultValue);
			resetWidget();
			finish();
			res = false;
		}else{
			res = super.onPreferenceClick(preference);
		}
		return res;
	}

	
}
