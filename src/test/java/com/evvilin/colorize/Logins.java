package com.evvilin.colorize;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.widget.EditText;

import com.evvilin.colorize.Facebook.FacebookLogin;
import com.evvilin.colorize.Twitter.TwitterLogin;
import com.evvilin.core.facebook.SessionStore;
import com.facebook.android.Facebook;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Log-ins the way a user does them, against the stand-ins. */
public class Logins {

	/** xAuth with the user's name and password on the Twitter log-in screen. */
	public static void twitter(String user, String password) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TwitterLogin login = Robolectric.buildActivity(TwitterLogin.class).setup().get();
		((EditText) login.findViewById(R.id.username_textbox)).setText(user);
		((EditText) login.findViewById(R.id.password_textbox)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		HomeScreenRule.until("the xAuth log-in", () -> !TwitterLogin.getAccessSecret(context).equals(""));
	}

	/** The log-in entry of the given settings screen, then the Facebook log-in button. */
	public static void facebook(Class<? extends BaseConfigurationActivity> settingsScreen, String entry) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		BaseConfigurationActivity settings = Robolectric.buildActivity(settingsScreen,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1)).setup().get();
		Preference login = settings.findPreference(entry);
		login.getOnPreferenceClickListener().onPreferenceClick(login);
		Intent open = shadowOf(settings).getNextStartedActivity();
		FacebookLogin screen = Robolectric.buildActivity(FacebookLogin.class, open).setup().get();
		screen.findViewById(R.id.login).performClick();
		HomeScreenRule.until("the log-in", () -> SessionStore.restore(new Facebook(FacebookLogin.APP_ID()), context));
	}
}
