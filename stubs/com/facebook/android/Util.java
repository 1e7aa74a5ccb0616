/*
 * Stand-in for the old Facebook Android SDK (no registry serves that line): the Graph server's
 * answers read as JSON, its errors raised as FacebookError.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	/** "true" reads as {"value":true}; "false" and an "error" object raise FacebookError. */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		if (response.equals("false"))
			throw new FacebookError("request failed");
		if (response.equals("true"))
			response = "{\"value\" : true}";
		JSONObject json = new JSONObject(response);
		// Only the Graph "error" object is checked here; the SDK's parseJson also raises
		// FacebookError for the REST API's error_code and error_msg fields.
		if (json.has("error")) {
			JSONObject error = json.getJSONObject("error");
			throw new FacebookError(error.optString("message"), error.optString("type"));
		}
		return json;
	}

	/** The bundle's string values as an application/x-www-form-urlencoded query. */
	public static String encodeUrl(Bundle parameters) {
		StringBuilder sb = new StringBuilder();
		for (String key : parameters.keySet()) {
			Object value = parameters.get(key);
			if (!(value instanceof String))
				continue;
			try {
				sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode((String) value, "UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}

	/** GET with the parameters in the query, or POST with them as a form; returns the body. */
	public static String openUrl(String url, String method, Bundle params) throws IOException {
		String query = encodeUrl(params);
		if (!method.equals("POST") && query.length() > 0)
			url = url + (url.contains("?") ? "&" : "?") + query;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		if (method.equals("POST")) {
			conn.setDoOutput(true);
			// POST parameters go out as a URL-encoded form here, whereas the SDK's openUrl posts
			// multipart/form-data.
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(query.getBytes("UTF-8"));
			}
		}
		int status = conn.getResponseCode();
		// A 404 throws here; the SDK's openUrl instead returns the body of the error stream.
		if (status == HttpURLConnection.HTTP_NOT_FOUND)
			throw new FileNotFoundException(url);
		InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				body.write(buffer, 0, n);
			in.close();
		}
		return body.toString("UTF-8");
	}
}
