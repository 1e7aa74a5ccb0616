/*
 * Turns Graph JSON answers into item lists. Each transform walks the "data" array, skips entries
 * that are not objects and copies fields with optString, so absent keys become "" and a missing
 * array gives an empty list. Posts go through transformPostData, whose count helper reads the
 * comment and like totals; groups and comments are built inline. Only the post list is reversed;
 * groups and comments keep the answer's order.
 */
package com.evvilin.core.facebook;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Graph answers ("data" lists of posts, groups and comments) turned into items. Lists come
 * back in reverse order, oldest post first.
 */
public class FacebookStreamTransforms {

	public static List<FacebookStatusItem> transformData(JSONObject feed) {
		// Posts are inserted at index 0 below, so data [A, B, C] comes out as [C, B, A].
		List<FacebookStatusItem> list = new ArrayList<FacebookStatusItem>();
		JSONArray data = feed.optJSONArray("data");
		// Testing data for null in the loop condition makes a feed without "data" return an empty
		// list instead of failing.
		for (int i = 0; data != null && i < data.length(); ++i) {
			JSONObject post = data.optJSONObject(i);
			// An entry that is not an object is left out.
			if (post != null)
				list.add(0, transformPostData(post));
		}
		return list;
	}

	public static FacebookStatusItem transformPostData(JSONObject post) {
		FacebookStatusItem item = new FacebookStatusItem();
		item.id = post.optString("id");
		item.message = post.optString("message");
		item.link = post.optString("link");
		item.caption = post.optString("caption");
		item.icon = post.optString("icon");
		item.type = post.optString("type");
		item.picture = post.optString("picture");
		item.created_time = post.optString("created_time");
		// When the answer omits updated_time, the item takes created_time, so both fields then
		// hold the same value.
		item.updated_time = post.optString("updated_time", item.created_time);
		item.name = post.optString("name");
		item.description = post.optString("description");
		// Without a "from" object the three from_ fields keep their "" defaults.
		JSONObject from = post.optJSONObject("from");
		if (from != null) {
			item.from_name = from.optString("name");
			item.from_id = from.optString("id");
			item.from_category = from.optString("category");
		}
		JSONObject attribution = post.optJSONObject("application");
		// The application's name wins over a plain "attribution" field, which is read only when
		// "application" is absent or not an object.
		item.attribution = attribution != null ? attribution.optString("name") : post.optString("attribution");
		item.photo_id = post.optString("object_id");
		// Both totals go through count, so for example {"data":[{},{}]} with no "count" key gives
		// "2".
		item.comment_count = count(post.optJSONObject("comments"));
		item.likes = count(post.optJSONObject("likes"));
		return item;
	}

	/** The "count" of a comments or likes object, else the length of its "data", else "". */
	private static String count(JSONObject summary) {
		if (summary == null)
			return "";
		// An explicit count is taken even when a shorter data page sits beside it:
		// {"count":7,"data":[{}]} gives "7".
		if (summary.has("count"))
			return summary.optString("count");
		JSONArray data = summary.optJSONArray("data");
		return data == null ? "" : String.valueOf(data.length());
	}

	public static List<FacebookGroupItem> transformGroupsData(JSONObject groups) {
		List<FacebookGroupItem> list = new ArrayList<FacebookGroupItem>();
		JSONArray data = groups.optJSONArray("data");
		for (int i = 0; data != null && i < data.length(); ++i) {
			JSONObject group = data.optJSONObject(i);
			if (group == null)
				continue;
			FacebookGroupItem item = new FacebookGroupItem();
			item.id = group.optString("id");
			item.name = group.optString("name");
			// The fallback matches the field's own "0", so a group without the key reads as having
			// no unread items.
			item.unread = group.optString("unread", "0");
			item.bookmark_order = group.optString("bookmark_order");
			list.add(item);
		}
		return list;
	}

	public static List<FacebookCommentItem> transformCommentsData(JSONObject comments) {
		List<FacebookCommentItem> list = new ArrayList<FacebookCommentItem>();
		JSONArray data = comments.optJSONArray("data");
		for (int i = 0; data != null && i < data.length(); ++i) {
			JSONObject comment = data.optJSONObject(i);
			if (comment == null)
				continue;
			FacebookCommentItem item = new FacebookCommentItem();
			JSONObject from = comment.optJSONObject("from");
			if (from != null) {
				item.from_name = from.optString("name");
				item.from_id = from.optString("id");
			}
			item.created_time = comment.optString("created_time");
			item.message = comment.optString("message");
			// likes is tried first, then like_count, then "". For example {"like_count":3} gives
			// "3".
			item.likes = comment.optString("likes", comment.optString("like_count"));
			list.add(item);
		}
		return list;
	}
}
