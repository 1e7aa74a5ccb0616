/*
 * Converts JSON arrays from the Twitter API into lists of TwitterStatusItem, one for statuses and
 * one for direct messages. Each static entry point creates an instance and hands the array to a
 * loop that parses element by element. Each element is inserted at the front, so the output is in
 * reverse order. Per-item parsing catches its own errors and still returns the item, so fields
 * absent from the JSON keep their defaults. Text fields have single quotes doubled before they are
 * returned.
 */
package com.evvilin.core.twitter;

import android.util.Log;

import com.evvilin.core.Date.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterStreamTransforms {
	private static final String TAG = "Twitter-TwitterStreamTransforms";

	public static List<TwitterStatusItem> transformStatus(JSONArray data) {
		TwitterStreamTransforms renderer = new TwitterStreamTransforms();
		return renderer.doTransformStatusData(data);
	}

	private List<TwitterStatusItem> doTransformStatusData(JSONArray posts) {
		List<TwitterStatusItem> list = new ArrayList<TwitterStatusItem>();

		// Each item goes to index 0, so an input [A, B, C] yields [C, B, A]. An element that is
		// not a JSON object is printed and skipped, leaving the list shorter than the array.
		for (int i = 0; i < posts.length(); i++) {
			TwitterStatusItem item;
			try {
				item = transformStatusData(posts.getJSONObject(i));
				list.add(0, item);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return list;
	}

	/**
	 * Reads the top-level fields, then the author from "user". For a retweet, the author and text
	 * are then replaced by those of the original status, and the retweeter's names move to the
	 * Retweet fields.
	 */
	private TwitterStatusItem transformStatusData(JSONObject post) throws JSONException {

		TwitterStatusItem item = new TwitterStatusItem();
		try {
			// A missing id_str makes optString return "", so Long.valueOf throws. Control jumps to
			// the outer catch, and every later field keeps its default.
			item.id = Long.valueOf(post.optString("id_str"));
			item.Text = post.optString("text");

			// Twitpic support
			Pattern p1 = Pattern.compile("twitpic.com/([A-Za-z0-9_-]+)");
			Matcher m1 = p1.matcher(item.Text);
			if (m1.find()) {
				item.twitpicURL = "http://twitpic.com/show/thumb/"
						+ m1.group(1);
			}
			
			//yfrog support
			Pattern p12 = Pattern.compile("yfrog.com/([A-Za-z0-9_-]+)");
			Matcher m12 = p12.matcher(item.Text);
			// The yfrog check runs after the twitpic one, so a text with both links ends up with
			// the yfrog thumbnail in twitpicURL.
			if (m12.find()) {
				item.twitpicURL = "http://yfrog.com/" + m12.group(1) + ":small";
			}

			if (post.has("created_at")) {
				Date createdAt = TimeUtils.getTwitterTimeStamp(post
						.optString("created_at"));
				// If neither parse yields a date, CreatedAt stays -1.
				if (createdAt != null)
					item.CreatedAt = createdAt.getTime();
				else {
					createdAt = TimeUtils.getTwitterTimeStamp(post
							.optString("created_at"), true);
					if (createdAt != null)
						item.CreatedAt = createdAt.getTime();
				}
			}

			if (post.has("source")) {
				item.Source = post.optString("source");
			}

			// This inner try keeps a missing or malformed user object from discarding the id,
			// text, date and source already read.
			try {
				JSONObject user = post.getJSONObject("user");
				// user object
				item.UserID = Long.valueOf(user.getString("id_str"));
				item.UserName = user.getString("name");
				item.ProfileImageURL = user.getString("profile_image_url");
				item.ScreenName = user.getString("screen_name");

			} catch (Exception ex) {
				Log.d(TAG, post.toString());
				ex.printStackTrace();
			}

			// isRetweet is 8 for every status. It becomes 0 only if the whole retweeted_status
			// block below completes.
			item.isRetweet = 8;

			if (post.has("retweeted_status")) {
				try {
					// Retweets
					item.RetweetScreenName = item.ScreenName;
					item.RetweetUserName = item.UserName;
					JSONObject retweet = post.getJSONObject("retweeted_status");
					JSONObject user = retweet.getJSONObject("user");
					// user object
					item.UserID = Long.valueOf(user.getString("id_str"));
					item.UserName = user.getString("name");
					item.ProfileImageURL = user.getString("profile_image_url");
					item.ScreenName = user.getString("screen_name");
					item.Text = retweet.optString("text");
					item.isRetweet = 0;
				} catch (Exception ex) {
					Log.d(TAG, post.toString());
					ex.printStackTrace();
				}
			}

		} catch (Exception ex) {
			Log.d(TAG, post.toString());
			ex.printStackTrace();
		}

		// These calls run even after an exception, which works because the defaults and optString
		// both give non-null strings.
		item.Text = clearNewLine(item.Text);
		item.Source = clearNewLine(item.Source);
		item.ScreenName = clearNewLine(item.ScreenName);
		item.UserName = clearNewLine(item.UserName);
		
		return item;
	}

	private String clearNewLine(String src) {
		// Doubles every single quote, so "it's" becomes "it''s", then trims surrounding
		// whitespace.
		String str = src.replace("'", "''").trim();

		while (str.endsWith("\n"))
			str = str.substring(0, str.length() - 2);

		while (str.startsWith("\n"))
			str = str.substring(2, str.length() - 2);

		// Blank lines collapse: "a\n\nb\nc" becomes "a\nb\nc", while "a\nb" is kept.
		while (str.indexOf("\n\n") != -1)
			str = str.replace("\n\n", "\n");

		return str;
	}

	public static List<TwitterStatusItem> transformMessage(JSONArray data) {
		TwitterStreamTransforms renderer = new TwitterStreamTransforms();
		return renderer.doTransformMessageData(data);
	}

	/**
	 * Uses the same reverse-order loop as statuses. On failure the whole input array is logged,
	 * not only the bad element.
	 */
	private List<TwitterStatusItem> doTransformMessageData(JSONArray posts) {
		List<TwitterStatusItem> list = new ArrayList<TwitterStatusItem>();

		for (int i = 0; i < posts.length(); i++) {
			TwitterStatusItem item;
			try {
				item = transformMessageData(posts.getJSONObject(i));
				list.add(0, item);
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.d(TAG, posts.toString());
			}
		}

		return list;
	}

	/**
	 * Sender and recipient ids and screen names come from top-level keys, and only the profile
	 * image comes from the nested sender object. Quotes are doubled, but whitespace and newlines
	 * are left as they are.
	 */
	private TwitterStatusItem transformMessageData(JSONObject post)
			throws JSONException {
		TwitterStatusItem item = new TwitterStatusItem();
		try {
			item.id = Long.valueOf(post.optString("id"));
			item.Text = post.optString("text");

			// As for statuses, a second parse with the extra flag is tried; if both return null,
			// CreatedAt keeps its default.
			Date createdAt = TimeUtils.getTwitterTimeStamp(post.optString("created_at"));
			if (createdAt == null)
				createdAt = TimeUtils.getTwitterTimeStamp(post.optString("created_at"), true);
			if (createdAt != null)
				item.CreatedAt = createdAt.getTime();
			// If any of these numeric conversions meets a missing key, it throws. That skips the
			// remaining fields and the quote doubling, and the item is returned partly filled.
			item.RecipientId = Long.valueOf(post.optString("recipient_id"));
			item.RecipientScreenName = post.optString("recipient_screen_name");
			item.UserID = Long.valueOf(post.optString("sender_id"));
			item.ScreenName = post.optString("sender_screen_name");

			try {
				JSONObject sender = post.getJSONObject("sender");
				item.ProfileImageURL = sender.getString("profile_image_url");
			} catch (Exception ex) {
				Log.d(TAG, post.toString());
				ex.printStackTrace();
			}

			item.Text = item.Text.replace("'", "''");
			item.RecipientScreenName = item.RecipientScreenName.replace("'",
					"''");
			item.ScreenName = item.ScreenName.replace("'", "''");
		} catch (Exception ex) {
			Log.d(TAG, post.toString());
			ex.printStackTrace();
		}

		return item;
	}
}
