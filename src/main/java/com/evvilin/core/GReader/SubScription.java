/*
 * A Reader subscription record with helpers that derive the feed's site address and a favicon file
 * name from its id.
 */
package com.evvilin.core.GReader;

import android.net.Uri;

/**
 * A Reader subscription; its id is "feed/" and the feed's address.
 */
public class SubScription {
	public String id = "";
	public String title = "";
	public String categories_id = "";
	public String categories_label = "";
	public String sortid = "";
	public String count = "0";
	public String firstitemmsec = "";
	public String newestItemTimestampUsec = "";

	/** The feed's site: scheme://host[:port], from "feed/<feed url>". */
	public static String getUrl(String subScriptionId) {
		Uri feed = Uri.parse(subScriptionId.replaceFirst("^feed/", ""));
		return feed.getScheme() + "://" + feed.getEncodedAuthority();
	}

	/** The cache file name of the site's favicon. */
	public static String getFaviconName(String url) {
		return "favicon_" + url.replaceFirst("^[a-z]+://", "").replaceAll("[^A-Za-z0-9.]", "_") + ".png";
	}

	/**
	 * Instance forms of the static helpers, applied to this id.
	 */
	public String getUrl() {
		return getUrl(id);
	}

	public String getFaviconName() {
		return getFaviconName(getUrl());
	}
}
