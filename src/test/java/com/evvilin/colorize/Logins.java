/*
 * Drives each account's log-in screen the way a user would, then waits until the app has stored
 * the credential that marks the log-in as done. Every method builds its activity through
 * Robolectric, fills or clicks the real views, and hands a condition to HomeScreenRule.until, so a
 * caller continues only after the asynchronous answer has landed. The LinkedIn flow also plays the
 * browser's part: it fetches the authorize address without following redirects and feeds the
 * Location header back to the running activity.
 */
package com.evvilin.colorize;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.widget.EditText;

import com.evvilin.colorize.Facebook.FacebookLogin;
import com.evvilin.colorize.GReader.GReaderLogin;
import com.evvilin.colorize.LinkedIn.LinkedInLogin;
import com.evvilin.colorize.Twitter.TwitterLogin;
import com.evvilin.core.facebook.SessionStore;
import com.facebook.android.Facebook;

import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Log-ins the way a user does them, against the stand-ins. */
public class Logins {

	/** xAuth with the user's name and password on the Twitter log-in screen. */
	public static void twitter(String user, String password) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TwitterLogin login = Robolectric.buildActivity(TwitterLogin.class).setup().get();
		((EditText) login.findViewById(R.id.username_textbox)).setText(user);
		((EditText) login.findViewById(R.id.password_textbox)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		// The wait ends once the stored access secret is no longer empty; an empty secret means
		// the xAuth answer has not been saved yet.
		HomeScreenRule.until("the xAuth log-in", () -> !TwitterLogin.getAccessSecret(context).equals(""));
	}

	/** The log-in entry of the given settings screen, then the Facebook log-in button. */
	public static void facebook(Class<? extends BaseConfigurationActivity> settingsScreen, String entry) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		BaseConfigurationActivity settings = Robolectric.buildActivity(settingsScreen,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1)).setup().get();
		Preference login = settings.findPreference(entry);
		// The preference's listener is called directly rather than through the list; it starts the
		// Facebook log-in screen, whose intent is then taken from the started-activity queue.
		login.getOnPreferenceClickListener().onPreferenceClick(login);
		Intent open = shadowOf(settings).getNextStartedActivity();
		FacebookLogin screen = Robolectric.buildActivity(FacebookLogin.class, open).setup().get();
		screen.findViewById(R.id.login).performClick();
		// Done when SessionStore.restore finds a saved session for a new Facebook object built
		// with the app id.
		HomeScreenRule.until("the log-in", () -> SessionStore.restore(new Facebook(FacebookLogin.APP_ID()), context));
	}

	/** The LinkedIn log-in through the browser: the test opens the authorize page and follows it back. */
	public static void linkedIn() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ActivityController<LinkedInLogin> controller = Robolectric.buildActivity(LinkedInLogin.class).setup();
		controller.get().findViewById(R.id.login).performClick();
		// A one-element array lets the lambda hand back the intent it finds, since a lambda cannot
		// assign a local variable.
		final Intent[] browser = new Intent[1];
		HomeScreenRule.until("the authorize page", () -> (browser[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		HttpURLConnection page = (HttpURLConnection) new URL(browser[0].getDataString()).openConnection();
		// Redirects are not followed, so the Location header, the address the authorize page sends
		// the browser back to, can be read.
		page.setInstanceFollowRedirects(false);
		// newIntent delivers that address to the LinkedInLogin that is already running, as a
		// browser returning to the app would.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(page.getHeaderField("Location"))));
		HomeScreenRule.until("the access token", () -> !LinkedInLogin.getAccessSecret(context).equals(""));
	}

	/** The Google Reader log-in with the phone account's e-mail and this password; returns the screen. */
	public static GReaderLogin google(String password) throws Exception {
		GReaderLogin login = Robolectric.buildActivity(GReaderLogin.class).setup().get();
		((EditText) login.findViewById(R.id.password_textbox)).setText(password);
		// Clearing toasts first makes the wait below end only on a toast raised by this click, not
		// on one left over from earlier.
		ShadowToast.reset();
		login.findViewById(R.id.login_button).performClick();
		HomeScreenRule.until("the log-in answer", () -> ShadowToast.getTextOfLatestToast() != null);
		return login;
	}
}
