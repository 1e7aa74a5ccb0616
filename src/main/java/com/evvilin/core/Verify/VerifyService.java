/*
 * Each request asks the server over a plain GET with URL-encoded parameters and, on a granted
 * answer, writes Preferences; the checks then read only those Preferences, with no network call.
 */
package com.evvilin.core.Verify;

import android.content.Context;
import android.net.Uri;

import com.evvilin.core.Preferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * The pro licence: an unlock or a trial that the licence server granted. Only a granted
 * answer is stored, and IsPro/IsProVersion read that stored state.
 */
public class VerifyService {

	/** The licence server; the system property colorize.licence.url points it elsewhere. */
	public static String getServerUrl() {
		return System.getProperty("colorize.licence.url", "https://www.shop.example/proversion/");
	}

	public static boolean IsProVersion(Context ctx) {
		// True when unlocked, or when the stored trial expiry in milliseconds is later than now;
		// with no trial stored, the default 0 is always past.
		return Preferences.getBoolean(ctx, Preferences.VERIFY_UNLOCKED)
				|| Preferences.getLong(ctx, Preferences.VERIFY_EXPIRED, 0L) > new Date().getTime();
	}

	public static boolean IsPro(Context ctx) {
		return IsProVersion(ctx);
	}

	/**
	 * Asks the server to unlock this account and device with the code. The server answers
	 * "OK" when it accepts.
	 */
	public static boolean Verify(Context ctx, String account, String code, String deviceId) throws IOException {
		String answer = request(Uri.parse(getServerUrl() + "verify").buildUpon()
				.appendQueryParameter("account", account).appendQueryParameter("code", code)
				.appendQueryParameter("deviceid", deviceId).build().toString());
		// A refusal, any other text, or "" from a failed status returns false and stores nothing.
		if (!answer.trim().equals("OK"))
			return false;
		Preferences.setPref(ctx, Preferences.VERIFY_UNLOCKED, true);
		// The accepted code is stored alongside the flag.
		Preferences.setPref(ctx, Preferences.VERIFY_DATA, code);
		return true;
	}

	/**
	 * Asks the server for a trial of this device. The server answers "OK <expiry ms>" when it
	 * grants one.
	 */
	public static boolean TrialRequest(Context ctx, String deviceId) throws IOException {
		String[] answer = request(Uri.parse(getServerUrl() + "trial").buildUpon()
				.appendQueryParameter("deviceid", deviceId).build().toString()).trim().split(" ");
		// "OK 12345\n" trims and splits to ["OK", "12345"]; any other shape is a refusal. A
		// non-numeric second part makes parseLong throw NumberFormatException.
		if (answer.length != 2 || !answer[0].equals("OK"))
			return false;
		Preferences.setPref(ctx, Preferences.VERIFY_EXPIRED, Long.parseLong(answer[1]));
		return true;
	}

	private static String request(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any status but 200 gives "" instead of an exception, which callers treat as a
			// refusal.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "";
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (String line; (line = in.readLine()) != null;)
				sb.append(line).append('\n');
			return sb.toString();
		} finally {
			conn.disconnect();
		}
	}
}
