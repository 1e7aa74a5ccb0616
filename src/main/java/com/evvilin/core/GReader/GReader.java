/*
 * Wraps the Reader endpoints: each method fetches one JSON document through get, which signs it
 * with the auth key, and maps its array into SubScription or Feed objects. A missing array gives
 * an empty list rather than an error.
 */
package com.evvilin.core.GReader;

import com.evvilin.core.Google.GoogleAPI;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Reader API: subscriptions, unread counts and each subscription's items.
 */
public class GReader {

	public static List<SubScription> getSubscriptionList(String authKey) throws IOException {
		List<SubScription> list = new ArrayList<SubScription>();
		JSONArray subscriptions = get("subscription/list?output=json", authKey).optJSONArray("subscriptions");
		for (int i = 0; subscriptions != null && i < subscriptions.length(); i++) {
			JSONObject s = subscriptions.optJSONObject(i);
			SubScription item = new SubScription();
			item.id = s.optString("id");
			item.title = s.optString("title");
			JSONArray categories = s.optJSONArray("categories");
			// Only the first category is kept; with none, both category fields stay empty.
			if (categories != null && categories.length() > 0) {
				item.categories_id = categories.optJSONObject(0).optString("id");
				item.categories_label = categories.optJSONObject(0).optString("label");
			}
			item.sortid = s.optString("sortid");
			item.firstitemmsec = s.optString("firstitemmsec");
			list.add(item);
		}
		return list;
	}

	/**
	 * Returns one entry per id in the response, with only id and count set.
	 */
	public static List<SubScription> getSubscriptionUnreadCount(String authKey) throws IOException {
		List<SubScription> list = new ArrayList<SubScription>();
		JSONArray counts = get("unread-count?output=json", authKey).optJSONArray("unreadcounts");
		for (int i = 0; counts != null && i < counts.length(); i++) {
			SubScription item = new SubScription();
			item.id = counts.optJSONObject(i).optString("id");
			// A missing count reads as "0", the same as SubScription's default.
			item.count = counts.optJSONObject(i).optString("count", "0");
			list.add(item);
		}
		return list;
	}

	/**
	 * Up to limit items of the subscription newer than its newestItemTimestampUsec, oldest
	 * first, so the last one is the newest.
	 */
	public static List<Feed> getFeed(String authKey, SubScription subScription, int limit) throws IOException {
		// The id is URL-encoded whole, so its "/" and ":" become %2F and %3A and the id stays one
		// path segment.
		String path = "stream/contents/" + URLEncoder.encode(subScription.id, "UTF-8") + "?output=json&n=" + limit;
		// Only an all-digit timestamp is sent, as whole seconds: 2500000 microseconds becomes 2.
		if (subScription.newestItemTimestampUsec != null && subScription.newestItemTimestampUsec.matches("\\d+"))
			path += "&ot=" + Long.parseLong(subScription.newestItemTimestampUsec) / 1000000;
		List<Feed> list = new ArrayList<Feed>();
		JSONArray items = get(path, authKey).optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			Feed feed = new Feed();
			feed.id = item.optString("id");
			feed.subScriptionID = subScription.id;
			feed.subScriptionName = subScription.title;
			feed.crawlTimeMsec = item.optString("crawlTimeMsec", "0");
			feed.timestampUsec = item.optString("timestampUsec");
			feed.title = item.optString("title");
			feed.published = item.optString("published");
			JSONArray alternate = item.optJSONArray("alternate");
			if (alternate != null && alternate.length() > 0)
				feed.alternate_href = alternate.optJSONObject(0).optString("href");
			// Items without content fall back to their summary; with neither, content stays empty.
			JSONObject content = item.has("content") ? item.optJSONObject("content") : item.optJSONObject("summary");
			if (content != null)
				feed.content = content.optString("content");
			// Inserting at the front reverses the response's order.
			list.add(0, feed);
		}
		return list;
	}

	/**
	 * A body that isn't JSON is rethrown as IOException, so callers catch one exception type; HTTP
	 * failures already arrive as IOException from GoogleAPI.request.
	 */
	private static JSONObject get(String path, String authKey) throws IOException {
		try {
			return new JSONObject(GoogleAPI.request(GoogleAPI.getReaderUrl() + path, authKey, null));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
