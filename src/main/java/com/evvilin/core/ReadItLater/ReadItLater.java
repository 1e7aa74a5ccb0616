/*
 * Fetches an article's text from the Read It Later service through GoogleAPI.request.
 */
package com.evvilin.core.ReadItLater;

import com.evvilin.core.Google.GoogleAPI;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Read It Later's text service: an article reduced to its readable HTML. The system property
 * colorize.readitlater.url points it at another server.
 */
public class ReadItLater {

	public static final String API_KEY = "YOUR_READITLATER_API_KEY";

	/**
	 * A GET with no key and no form; the page address is URL-encoded, and a status of 400 or more
	 * throws.
	 */
	public static String Text(String url) throws IOException {
		return GoogleAPI.request(System.getProperty("colorize.readitlater.url", "https://text.readitlaterlist.com/")
				+ "v2/text?apikey=" + API_KEY + "&url=" + URLEncoder.encode(url, "UTF-8"), null, null);
	}
}
