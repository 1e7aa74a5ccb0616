/*
 * Stand-in for the old Facebook Android SDK's session (no registry serves that line): a sign-in
 * stand-in. authorize() asks the Graph server's token endpoint for a token for the app id, and
 * request() sends Graph requests with that token. The Graph address is read from the system
 * property colorize.facebook.url (default the real Graph host).
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {

	public static final int FORCE_DIALOG_AUTH = -1;
	public static final String TOKEN = "access_token";
	public static final String EXPIRES = "expires_in";

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final String mAppId;
	private String mAccessToken = null;
	private long mAccessExpires = 0;

	public Facebook(String appId) {
		if (appId == null)
			throw new IllegalArgumentException("You must specify your application ID");
		mAppId = appId;
	}

	public static String getGraphUrl() {
		return System.getProperty("colorize.facebook.url", "https://graph.facebook.com/");
	}

	/** The old REST API (FQL); a stand-in set by colorize.facebook.url serves it too. */
	public static String getRestUrl() {
		return System.getProperty("colorize.facebook.url", "https://api.facebook.com/");
	}

	/**
	 * Asks the token endpoint for a token with the permissions and reports to the listener on the
	 * activity's thread.
	 */
	public void authorize(final Activity activity, final String[] permissions, int activityCode,
			final DialogListener listener) {
		// activityCode is ignored and no screen is shown here, whereas the SDK's authorize uses it
		// to start single sign-on, or opens a login dialog when it is FORCE_DIALOG_AUTH.
		new Thread() {
			public void run() {
				Bundle params = new Bundle();
				params.putString("client_id", mAppId);
				params.putString("scope", android.text.TextUtils.join(",", permissions));
				String answer = null;
				FacebookError error = null;
				try {
					answer = Util.openUrl(getGraphUrl() + "oauth/access_token", "POST", params);
					Util.parseJson(answer);
				} catch (FacebookError e) {
					error = e;
				} catch (Exception e) {
					error = new FacebookError(String.valueOf(e.getMessage()));
				}
				final FacebookError failed = error;
				final String body = answer;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (failed != null) {
							listener.onFacebookError(failed);
							return;
						}
						try {
							org.json.JSONObject json = new org.json.JSONObject(body);
							setAccessToken(json.getString(TOKEN));
							setAccessExpiresIn(json.optString(EXPIRES, "0"));
							Bundle values = new Bundle();
							values.putString(TOKEN, getAccessToken());
							listener.onComplete(values);
						} catch (org.json.JSONException e) {
							listener.onError(new DialogError(e.getMessage(), -1, null));
						}
					}
				});
			}
		}.start();
	}

	/** Nothing to do: authorize() reports straight to its listener. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		return getAccessToken() != null
				&& (getAccessExpires() == 0 || System.currentTimeMillis() < getAccessExpires());
	}

	public String request(String graphPath) throws MalformedURLException, IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	public String request(String graphPath, Bundle params) throws MalformedURLException, IOException {
		return request(graphPath, params, "GET");
	}

	public String request(String graphPath, Bundle params, String httpMethod)
			throws java.io.FileNotFoundException, MalformedURLException, IOException {
		params.putString("format", "json");
		if (isSessionValid())
			params.putString(TOKEN, getAccessToken());
		return Util.openUrl(getGraphUrl() + graphPath, httpMethod, params);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	/** Seconds from now; "0" means the token does not expire. */
	public void setAccessExpiresIn(String expiresIn) {
		if (expiresIn != null && !expiresIn.equals("0"))
			setAccessExpires(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
	}

	public String getAppId() {
		return mAppId;
	}
}
