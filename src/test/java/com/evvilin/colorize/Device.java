/*
 * Builds rows in the phone's content providers for tests, all through the application's
 * ContentResolver. setUp registers DeviceProvider under each authority given, so the insert
 * helpers below reach it. Each helper that returns an id parses it from the last path segment of
 * the URI that insert hands back. contact and group both chain into data, which ties a row to a
 * contact through contact_id and a mimetype.
 */
package com.evvilin.colorize;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import java.io.ByteArrayOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.DeviceProvider;

/** The phone's own data for a test: the device provider stand-ins and rows in them. */
public class Device {

	public static final Uri CONTACTS = Uri.parse("content://com.android.contacts/contacts");
	public static final Uri DATA = Uri.parse("content://com.android.contacts/data");
	public static final Uri GROUPS = Uri.parse("content://com.android.contacts/groups");

	/**
	 * Every helper goes through this resolver, so rows land in whatever provider Robolectric has
	 * registered for the URI's authority.
	 */
	public static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * Call this before any insert, once for each authority the test uses. With no arguments,
	 * nothing is registered.
	 */
	public static void setUp(String... authorities) {
		for (String authority : authorities)
			Robolectric.setupContentProvider(DeviceProvider.class, authority);
	}

	/** A solid square picture, as PNG bytes. */
	public static byte[] picture(int color) {
		// An 8x8 ARGB_8888 bitmap is filled with one color. PNG is lossless, so the bytes decode
		// back to that exact color, and the quality value of 100 does not change the output.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static long contact(String name, boolean starred, String phone, byte[] photo) {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		// The lookup key is built from the name, so a contact named X gets key-X, and two contacts
		// with the same name share a key.
		values.put("lookup", "key-" + name);
		// starred is stored as the integer 1 or 0, not as a boolean.
		values.put("starred", starred ? 1 : 0);
		// The new contact id is the last path segment of the inserted URI; for example,
		// .../contacts/5 gives 5.
		long id = Long.parseLong(resolver().insert(CONTACTS, values).getLastPathSegment());
		// A null phone or a null photo adds no data row for it.
		if (phone != null)
			data(id, "vnd.android.cursor.item/phone_v2", "data1", phone);
		if (photo != null) {
			ContentValues row = new ContentValues();
			row.put("contact_id", id);
			row.put("mimetype", "vnd.android.cursor.item/photo");
			// The photo goes into data15 as a byte blob. That is why this row is built here: data
			// only takes a String value.
			row.put("data15", photo);
			resolver().insert(DATA, row);
		}
		return id;
	}

	public static void data(long contactId, String mimetype, String column, String value) {
		ContentValues row = new ContentValues();
		row.put("contact_id", contactId);
		row.put("mimetype", mimetype);
		row.put(column, value);
		resolver().insert(DATA, row);
	}

	/**
	 * The group is inserted first so its id can be written, as text in data1, into each member's
	 * group_membership row. With no members, only the group row is made.
	 */
	public static long group(String title, long... members) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		long id = Long.parseLong(resolver().insert(GROUPS, values).getLastPathSegment());
		for (long member : members)
			data(member, "vnd.android.cursor.item/group_membership", "data1", String.valueOf(id));
		return id;
	}

	public static final Uri INBOX = Uri.parse("content://sms/inbox");

	public static long sms(long thread, String address, String body, long date, boolean read) {
		ContentValues values = new ContentValues();
		values.put("thread_id", thread);
		values.put("address", address);
		values.put("body", body);
		values.put("date", date);
		values.put("read", read ? 1 : 0);
		// Returns the inbox row's id, parsed from the inserted URI. read is stored as 1 or 0.
		return Long.parseLong(resolver().insert(INBOX, values).getLastPathSegment());
	}

	public static final Uri BOOKMARKS = Uri.parse("content://browser/bookmarks");

	public static void bookmark(String title, String url, int visits, long date, long created, byte[] favicon) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("url", url);
		values.put("visits", visits);
		values.put("date", date);
		values.put("created", created);
		values.put("bookmark", 1);
		// The same favicon bytes fill both favicon and thumbnail, and bookmark is always 1. A null
		// favicon leaves both columns null.
		values.put("favicon", favicon);
		values.put("thumbnail", favicon);
		resolver().insert(BOOKMARKS, values);
	}

	public static final Uri CALENDARS = Uri.parse("content://com.android.calendar/calendars");
	public static final Uri EVENTS = Uri.parse("content://com.android.calendar/events");

	public static long calendar(int color) {
		ContentValues values = new ContentValues();
		// Every calendar gets the same name, is visible and uses the default time zone, so only
		// its color differs between calls.
		values.put("calendar_displayName", "Home");
		values.put("visible", 1);
		values.put("calendar_color", color);
		values.put("calendar_timezone", java.util.TimeZone.getDefault().getID());
		return Long.parseLong(resolver().insert(CALENDARS, values).getLastPathSegment());
	}

	public static long event(long calendar, String title, long start, long end, boolean allDay, String location) {
		ContentValues values = new ContentValues();
		values.put("calendar_id", calendar);
		values.put("title", title);
		values.put("dtstart", start);
		values.put("dtend", end);
		// allDay is stored as 1 or 0. start and end go in unchanged as dtstart and dtend.
		values.put("allDay", allDay ? 1 : 0);
		values.put("eventLocation", location);
		return Long.parseLong(resolver().insert(EVENTS, values).getLastPathSegment());
	}

	static final int RED = Color.rgb(200, 30, 30);
}
