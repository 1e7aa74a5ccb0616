/*
 * Runs a three-legged OAuth 1.0 sign-in through the signpost library and keeps the resulting
 * access token and secret in the default shared preferences. Tapping login starts a background
 * task that builds the consumer and provider, fetches a request token and opens the browser at the
 * returned authorization URL. The browser returns through the callback URI, which arrives as a new
 * intent in onNewIntent. A second task then trades the verifier for an access token, reusing the
 * mConsumer and mProvider that the first task set, so both steps must run on the same activity
 * instance. Logout clears both stored values, and the static getters let other screens read them.
 */
package com.evvilin.colorize.LinkedIn;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.evvilin.colorize.R;
import com.evvilin.core.LinkedIn.LinkedIn;

import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

public class LinkedInLogin extends Activity {
	/**
	 * Id shared by showDialog, dismissDialog and onCreateDialog for the progress dialog shown
	 * while either task runs.
	 */
	private static final int DIALOG_LOGIN_KEY = 0;

	/**
	 * Preference keys that saveAuthInformation writes and that getAccessToken and getAccessSecret
	 * read.
	 */
	private static final String USER_TOKEN = "LinkedInUserKey";
	private static final String USER_SECRET = "LinkedInUserSecret";
	/**
	 * Passed as the OAuth callback and matched as a prefix in onNewIntent, so the two must agree
	 * for the browser return to be recognized.
	 */
	private final String CALLBACKURL = "colorize://LinkedInauthen";

	/**
	 * Built on each call from LinkedIn.getHostUrl(), so the endpoints use whatever host that
	 * returns at the moment the request task runs.
	 */
	private static String LINKEDIN_REQUEST_TOKEN_URL() { return LinkedIn.getHostUrl() + "uas/oauth/requestToken"; }
	private static String LINKEDIN_ACCESS_TOKEN_URL() { return LinkedIn.getHostUrl() + "uas/oauth/accessToken"; }
	private static String LINKEDIN_AUTHORIZE_URL() { return LinkedIn.getHostUrl() + "uas/oauth/authorize"; }

	public static final String TAG_SKIP_UPDATE = "SkipUpdate";
	static final String TAG = "LinkedInWidgetConfigure";

	private CommonsHttpOAuthConsumer mConsumer;
	private OAuthProvider mProvider;

	private SharedPreferences mSettings;
	private Context mContext;

	/**
	 * Save closes the screen with RESULT_OK and an empty result intent.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent resultValue = new Intent();
			setResult(RESULT_OK, resultValue);
			finish();
		}
	};

	View.OnClickListener mLoginOnClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			doOAuth();
		}
	};

	/**
	 * Passing nulls makes saveAuthInformation remove both keys; the buttons then switch back to
	 * the logged-out state.
	 */
	View.OnClickListener mLogoutOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			saveAuthInformation(mSettings, null, null);

			setButton(false);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.linkedin_login);

		// Get context
		mContext = getApplicationContext();

		// Get prefs
		mSettings = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// Buttons
		findViewById(R.id.save_button).setOnClickListener(mOnClickListener);
		findViewById(R.id.login).setOnClickListener(mLoginOnClickListener);
		findViewById(R.id.logout).setOnClickListener(mLogoutOnClickListener);
		// An empty stored token counts as logged out; empty is also the getter's default when the
		// key is absent.
		boolean isLoggedin = !getAccessToken(getApplicationContext()).equals(
				"");
		setButton(isLoggedin);

	}

	// Display the right login button
	private void setButton(boolean isLogIn) {
		// Exactly one of login and logout is visible at a time, and login_button is shown and
		// hidden together with login.
		if (!isLogIn) {
			findViewById(R.id.login_button).setVisibility(View.VISIBLE);
			findViewById(R.id.login).setVisibility(View.VISIBLE);
			findViewById(R.id.logout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.login_button).setVisibility(View.GONE);
			findViewById(R.id.login).setVisibility(View.GONE);
			findViewById(R.id.logout).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A fresh task is created on each tap because an AsyncTask instance can be executed only once.
	 */
	private void doOAuth() {
		OAuthRetrieveRequestTokenAsyncTask webServiceTask = new OAuthRetrieveRequestTokenAsyncTask();
		webServiceTask.execute(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Uri uri = intent.getData();
		// The browser returns here through the callback URL. Other URIs are ignored.
		if (uri != null && uri.toString().startsWith(CALLBACKURL)) {
			// A missing oauth_verifier parameter yields null, and that null is passed on to
			// retrieveAccessToken.
			String oaVerifier = uri.getQueryParameter("oauth_verifier");

			OAuthRetrieveAccessTokenAsyncTask webServiceTask = new OAuthRetrieveAccessTokenAsyncTask();
			webServiceTask.execute(oaVerifier, this);
		}
	}

	/**
	 * First OAuth leg: creates the consumer and provider kept in the activity fields, then
	 * requests a token.
	 */
	public class OAuthRetrieveRequestTokenAsyncTask extends
			AsyncTask<Object, Boolean, String> {

		@Override
		protected String doInBackground(Object... params) {

			String authUrl = null;

			try {
				mConsumer = new CommonsHttpOAuthConsumer(
						Keys.LINKEDIN_CONSUMER_KEY,
						Keys.LINKEDIN_CONSUMER_SECRET);
				mProvider = new CommonsHttpOAuthProvider(
						LINKEDIN_REQUEST_TOKEN_URL(), LINKEDIN_ACCESS_TOKEN_URL(),
						LINKEDIN_AUTHORIZE_URL());
				// Returns the URL the user must open to authorize; any exception leaves authUrl
				// null, which onPostExecute treats as failure.
				authUrl = mProvider.retrieveRequestToken(mConsumer, CALLBACKURL);

			} catch (Exception e) {
			}

			return authUrl;
		}

		@Override
		protected void onPostExecute(final String authUrl) {
			// Null means the request-token call threw, so the user gets a toast instead of the
			// browser.
			if (authUrl != null) {

				// Open a webbrowser to authenticate the user
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri
								.parse(authUrl));
						startActivity(i);
						// The dialog is closed once the browser is launched; the flow continues in
						// onNewIntent.
						dismissDialog(DIALOG_LOGIN_KEY);

					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, "Login failed.",
								Toast.LENGTH_LONG).show();
						dismissDialog(DIALOG_LOGIN_KEY);
					}
				});
			}

			super.onPostExecute(authUrl);
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialog(DIALOG_LOGIN_KEY);
				}
			});

		}

	}

	/**
	 * Second OAuth leg: params[0] is the verifier. If mProvider is still null, the call throws,
	 * the exception is caught and the result is false.
	 */
	public class OAuthRetrieveAccessTokenAsyncTask extends
			AsyncTask<Object, Boolean, Boolean> {

		@Override
		protected Boolean doInBackground(Object... params) {

			try {
				// On success the library stores the access token and secret on mConsumer, and
				// onPostExecute reads them back from there.
				mProvider.retrieveAccessToken(mConsumer, (String) params[0]);
			} catch (Exception e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Save the access tokens
				String token = mConsumer.getToken();
				String secret = mConsumer.getTokenSecret();
				// Stored before the screen finishes, so getAccessToken reports logged in the next
				// time onCreate runs.
				saveAuthInformation(mSettings, token, secret);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.login_button).setVisibility(
								View.GONE);
						Toast.makeText(mContext,
								"Login succeeded. Please close your browser.",
								Toast.LENGTH_LONG).show();
						finish();
						dismissDialog(DIALOG_LOGIN_KEY);
					}
				});

			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(mContext, "Login failed.",
								Toast.LENGTH_LONG).show();
						dismissDialog(DIALOG_LOGIN_KEY);
					}
				});

			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialog(DIALOG_LOGIN_KEY);
				}
			});
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// Helpers

	// Save user info
	private static void saveAuthInformation(SharedPreferences settings,
			String token, String secret) {
		// A null argument removes its key instead of storing null, and commit writes the changes
		// synchronously.
		SharedPreferences.Editor editor = settings.edit();
		// Save or Delete token and secret

		if (token == null) {
			editor.remove(USER_TOKEN);
		} else {
			editor.putString(USER_TOKEN, token);
		}

		if (secret == null) {
			editor.remove(USER_SECRET);
		} else {
			editor.putString(USER_SECRET, secret);
		}
		editor.commit();

	}

	// Get the access token
	public static String getAccessToken(Context ct) {
		SharedPreferences mSettings = PreferenceManager
				.getDefaultSharedPreferences(ct);
		String retVal = "";
		try {
			// If a value of another type is stored under the key, ClassCastException is swallowed
			// and the caller gets the empty default.
			retVal = mSettings.getString(USER_TOKEN, "");
		} catch (ClassCastException cce1) {
		}
		return retVal;
	}

	// Get the access secret
	public static String getAccessSecret(Context ct) {
		SharedPreferences mSettings = PreferenceManager
				.getDefaultSharedPreferences(ct);
		String retVal = "";
		try {
			retVal = mSettings.getString(USER_SECRET, "");
		} catch (ClassCastException cce1) {
		}
		return retVal;
	}

	// LOADING DIALOG
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Only DIALOG_LOGIN_KEY builds a dialog; any other id returns null.
		switch (id) {
		case (DIALOG_LOGIN_KEY):
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(getString(R.string.login));
			((ProgressDialog) dialog).setIndeterminate(true);
			((ProgressDialog) dialog).setCancelable(true);
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

}
