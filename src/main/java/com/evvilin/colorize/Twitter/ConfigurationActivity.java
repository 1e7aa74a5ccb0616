/*
 * Builds the settings screen for a Twitter widget and finishes it with a result for that widget.
 * onCreate sets the preference XML and widget type, then runs the base setup. It may show a
 * clear-cache alert, then binds the templated preference keys and their stored values and prepares
 * the LOGIN and SAVE entries. onPreferenceClick opens the login screen for LOGIN. For SAVE it
 * returns the widget id, resets the widget, registers the update service and closes the screen.
 */
package com.evvilin.colorize.Twitter;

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
    protected void onCreate(Bundle savedInstanceState) {
        // Both fields are assigned before super.onCreate, so the base setup already sees the
        // Twitter preference XML and widget type.
        mPreferenceID = R.xml.preferences_twitter;
        mWidgetType = Preferences.TWITTER;
        super.onCreate(savedInstanceState);
        // The alert does not block: show returns at once, setup below carries on, and its OK
        // button only cancels the dialog.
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
        // The XML keys hold a %d template. Each is renamed to the key for TWITTER, matching
        // mWidgetType, and then shown with the value stored under that key.
        ListPreference updateInterval = (ListPreference) findPreference("PREF_UPDATE_INTERVAL_%d");
        updateInterval.setKey(Preferences.getUpdateIntervalKey(Preferences.TWITTER));
        updateInterval.setValue(String.valueOf(Preferences.getUpdateInterval(this, Preferences.TWITTER)));
        ListPreference maxLoad = (ListPreference) findPreference("PREF_MAX_LOAD_ITEM_%d");
        maxLoad.setKey(Preferences.getMaxLoadKey(Preferences.TWITTER));
        maxLoad.setValue(String.valueOf(Preferences.getMaxLoadVal(this, Preferences.TWITTER)));
        maxLoad.setDefaultValue("0");
        CheckBoxPreference showLastRefreshTime = (CheckBoxPreference) findPreference("PREF_SHOW_LAST_REFRESH_TIME");
        // Unlike the two lists, this key has no type template, and its stored value is read
        // without a widget type.
        showLastRefreshTime.setKey("PREF_SHOW_LAST_REFRESH_TIME");
        showLastRefreshTime.setChecked(Preferences.getShowLastRefreshTimeVal(this));
        initIntCheckBoxPreference("PREF_TIME_FORMAT", "PREF_SHOW_LAST_REFRESH_TIME", this.mWidgetType);
        // LOGIN and SAVE are the keys that onPreferenceClick handles itself.
        prepareBtn("LOGIN");
        prepareBtn("SAVE");
    }

    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (key.equals("LOGIN")) {
            // The widget id and a true SkipUpdate flag go to the login screen, and this screen
            // stays open beneath it.
            Intent loginIntent = new Intent(this, TwitterLogin.class);
            loginIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.mAppWidgetId);
            loginIntent.putExtra("SkipUpdate", true);
            startActivity(loginIntent);
        } else if (key.equals("SAVE")) {
            Intent result = new Intent();
            result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.mAppWidgetId);
            // The extra returns the widget id along with the result.
            setResult(RESULT_OK, result);
            // The OK result is set before finish, so the caller receives it once the widget is
            // reset and the service registered.
            resetWidget();
            UpdateService.registerService(mContext);
            finish();
            // Returning here keeps SAVE from reaching the base handler, while LOGIN falls through
            // to it after starting the login screen.
            return false;
        }
        return super.onPreferenceClick(preference);
    }
}
