/*
 * Every Google call goes through request, which sends an optional form, signs with a key when
 * given, and returns the body as text; the other methods build addresses from getGoogleUrl and
 * pull one value from the answer.
 */
package com.evvilin.core.Google;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google sign-in (ClientLogin, or the phone's Google account) for the Reader API. The system
 * property colorize.google.url points every Google address at another server.
 */
public class GoogleAPI {

	public static String getGoogleUrl() {
		// Must end in "/", as paths are appended to it directly.
		return System.getProperty("colorize.google.url", "https://www.google.com/");
	}

	public static String getReaderUrl() {
		return getGoogleUrl() + "reader/api/0/";
	}

	public static Account[] getGmailAccounts(Context context) {
		return AccountManager.get(context).getAccountsByType("com.google");
	}

	/** The ClientLogin "Auth" key for the account, or "" when the log-in is refused. */
	public static String getGoogleAuthKey(String email, String password) throws IOException {
		String form = "accountType=HOSTED_OR_GOOGLE&service=reader&source=colorize&Email="
				+ URLEncoder.encode(email, "UTF-8") + "&Passwd=" + URLEncoder.encode(password, "UTF-8");
		try {
			// The answer is key=value lines; substring(5) drops "Auth=".
			for (String line : request(getGoogleUrl() + "accounts/ClientLogin", null, form).split("\n"))
				if (line.startsWith("Auth="))
					return line.substring(5).trim();
		} catch (IOException refused) {
		}
		return "";
	}

	/** The phone account's token for the Reader service (the user may be asked to allow it). */
	public static String getAuthToken(Activity activity, Account account) throws Exception {
		// getResult blocks until the account manager answers, and throws if it fails or is
		// cancelled.
		return AccountManager.get(activity).getAuthToken(account, "reader", null, activity, null, null)
				.getResult().getString(AccountManager.KEY_AUTHTOKEN);
	}

	public static String getGoogleToken(String authKey) throws IOException {
		return request(getReaderUrl() + "token", authKey, null).trim();
	}

	public static String getGoogleUserID(String authKey) throws IOException, JSONException {
		// Null when the answer has no userId.
		return new JSONObject(request(getReaderUrl() + "user-info?output=json", authKey, null)).optString("userId", null);
	}

	/**
	 * GET (or POST of the form, when given) signed with "GoogleLogin auth=<authKey>" when a key
	 * is given; returns the body. A status of 400 or more throws.
	 */
	public static String request(String url, String authKey, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (authKey != null)
			conn.setRequestProperty("Authorization", "GoogleLogin auth=" + authKey);
		if (form != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The form is written before the status is read, since reading the status sends the
			// request.
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
		}
		try {
			if (conn.getResponseCode() >= 400)
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buffer = new byte[8192];
				// All bytes are gathered before decoding, so a UTF-8 character split across reads
				// stays whole.
				for (int n; (n = in.read(buffer)) > 0;)
					body.write(buffer, 0, n);
			}
			return body.toString("UTF-8");
		} finally {
			// The connection is closed on every path, including the thrown status.
			conn.disconnect();
		}
	}
}
