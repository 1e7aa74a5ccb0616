/*
 * Stand-in for the phone's own content providers that the app reads: contacts
 * (com.android.contacts), text messages (sms), browser bookmarks (browser) and the calendar
 * (com.android.calendar; one instance per event, its days computed as the platform does). One SQLite
 * database per authority holds the rows a run inserts; queries run the app's own projections,
 * selections and sort orders on it. Runs register it under each authority with
 * Robolectric.setupContentProvider(DeviceProvider.class, authority).
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.List;

public class DeviceProvider extends ContentProvider {

	public static final String CONTACTS = "com.android.contacts";
	public static final String SMS = "sms";
	public static final String BROWSER = "browser";
	public static final String CALENDAR = "com.android.calendar";

	static final String PHOTO = "vnd.android.cursor.item/photo";
	static final String PHONE = "vnd.android.cursor.item/phone_v2";

	private static final String DATA_COLUMNS = "data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, "
			+ "data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 BLOB";

	/**
	 * There is no raw-contact layer: the data view gives each row's contact_id as its
	 * raw_contact_id too, and the presence, status and account columns are always NULL, unlike the
	 * platform, which aggregates raw contacts into contacts with their own ids.
	 */
	private static final String[][] SCHEMAS = {
		{ CONTACTS,
			"CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT, starred INTEGER DEFAULT 0, "
				+ "has_phone_number INTEGER DEFAULT 0, photo_id INTEGER, in_visible_group INTEGER DEFAULT 1)",
			"CREATE TABLE data_rows (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0, "
				+ "is_super_primary INTEGER DEFAULT 0, " + DATA_COLUMNS + ")",
			"CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT)",
			// data rows as the platform shows them: joined with their contact
			"CREATE VIEW data AS SELECT d._id AS _id, d.contact_id AS contact_id, d.contact_id AS raw_contact_id, d.mimetype AS mimetype, "
				+ "d.is_primary AS is_primary, d.is_super_primary AS is_super_primary, d.data1 AS data1, d.data2 AS data2, "
				+ "d.data3 AS data3, d.data4 AS data4, d.data5 AS data5, d.data6 AS data6, d.data7 AS data7, d.data8 AS data8, "
				+ "d.data9 AS data9, d.data10 AS data10, d.data11 AS data11, d.data12 AS data12, d.data13 AS data13, "
				+ "d.data14 AS data14, d.data15 AS data15, c.display_name AS display_name, c.starred AS starred, c.lookup AS lookup, "
				+ "c.photo_id AS photo_id, c.in_visible_group AS in_visible_group, NULL AS account_type, NULL AS contact_presence, "
				+ "NULL AS contact_status, NULL AS status, NULL AS status_res_package, NULL AS status_icon, NULL AS status_label, "
				+ "NULL AS status_ts, NULL AS mode FROM data_rows d LEFT JOIN contacts c ON c._id = d.contact_id",
			"CREATE VIEW phone_lookup AS SELECT c._id AS _id, c.lookup AS lookup, c.display_name AS display_name, "
				+ "c.photo_id AS photo_id, d.data1 AS number, d.data2 AS type, d.data3 AS label FROM contacts c "
				+ "JOIN data_rows d ON d.contact_id = c._id WHERE d.mimetype = '" + PHONE + "'" },
		{ SMS,
			// the columns in the order of the platform's sms table
			"CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, person INTEGER, date INTEGER, "
				+ "date_sent INTEGER DEFAULT 0, protocol INTEGER DEFAULT 0, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, "
				+ "type INTEGER DEFAULT 1, reply_path_present INTEGER, subject TEXT, body TEXT, service_center TEXT, "
				+ "locked INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0, seen INTEGER DEFAULT 0)" },
		{ BROWSER,
			"CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY, title TEXT, url TEXT, visits INTEGER DEFAULT 0, date INTEGER, "
				+ "created INTEGER, description TEXT, bookmark INTEGER DEFAULT 1, favicon BLOB, thumbnail BLOB, "
				+ "touch_icon BLOB, user_entered INTEGER)" },
		{ CALENDAR,
			"CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT, visible INTEGER DEFAULT 1, "
				+ "calendar_color INTEGER, calendar_timezone TEXT)",
			"CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, dtstart INTEGER, dtend INTEGER, "
				+ "allDay INTEGER DEFAULT 0, eventLocation TEXT, description TEXT, rrule TEXT, "
				+ "startDay INTEGER, endDay INTEGER, startMinute INTEGER)",
			"CREATE VIEW instances AS SELECT e._id AS _id, e._id AS event_id, e.calendar_id AS calendar_id, e.title AS title, "
				+ "e.dtstart AS begin, e.dtend AS end, e.allDay AS allDay, e.eventLocation AS eventLocation, "
				+ "e.description AS description, e.rrule AS rrule, e.startDay AS startDay, e.endDay AS endDay, "
				+ "e.startMinute AS startMinute, c.calendar_color AS calendar_color, c.calendar_timezone AS calendar_timezone "
				+ "FROM events e JOIN calendars c ON c._id = e.calendar_id" } };

	private SQLiteDatabase db;
	private String authority;

	@Override
	public void attachInfo(Context context, ProviderInfo info) {
		authority = info.authority;
		super.attachInfo(context, info);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String[] schema : SCHEMAS)
			if (schema[0].equals(authority))
				for (int i = 1; i < schema.length; i++)
					db.execSQL(schema[i]);
		return true;
	}

	/** Where a URI's rows are: { table, selection that narrows it, its arguments... }. */
	private String[] target(Uri uri) {
		List<String> path = uri.getPathSegments();
		String first = path.isEmpty() ? "" : path.get(0);
		if (first.equals("instances"))
			return new String[] { "instances", "begin <= ? AND end >= ?", path.get(3), path.get(2) };
		if (authority.equals(SMS))
			return first.equals("inbox") ? new String[] { "sms", "type = ?", "1" }
					: path.size() == 1 ? new String[] { "sms", "_id = ?", first } : new String[] { "sms", null };
		// Numbers match only when they are equal once spaces, '-' and '/' are removed, whereas the
		// platform's phone lookup matches loosely, for example with or without a country code.
		if (first.equals("phone_lookup"))
			return new String[] { "phone_lookup",
					"replace(replace(replace(number, ' ', ''), '-', ''), '/', '') = ?", path.get(1).replaceAll("[ /-]", "") };
		if (first.equals("contacts") && path.size() == 3 && path.get(2).equals("photo"))
			return new String[] { "data", "contact_id = ? AND mimetype = ?", path.get(1), PHOTO };
		if (first.equals("contacts") && path.size() == 3 && path.get(2).equals("data"))
			return new String[] { "data", "contact_id = ?", path.get(1) };
		if (path.size() == 2)
			return new String[] { first, "_id = ?", path.get(1) };
		return new String[] { first, null };
	}

	private static String and(String where, String selection) {
		if (where == null)
			return selection;
		return selection == null ? where : "(" + where + ") AND (" + selection + ")";
	}

	/** The target's arguments, then the caller's. */
	private static String[] args(String[] target, String[] selectionArgs) {
		int own = target.length - 2, theirs = selectionArgs == null ? 0 : selectionArgs.length;
		if (own + theirs == 0)
			return selectionArgs;
		String[] all = new String[own + theirs];
		System.arraycopy(target, 2, all, 0, own);
		if (theirs > 0)
			System.arraycopy(selectionArgs, 0, all, own, theirs);
		return all;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] t = target(uri);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(t[0]);
		Cursor c = qb.query(db, projection, and(t[1], selection), args(t, selectionArgs), null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String[] t = target(uri);
		String table = t[0].equals("data") ? "data_rows" : t[0];
		ContentValues row = new ContentValues(values);
		// No thread_id is filled in here, unlike the platform's sms provider, which gives each new
		// message the thread of its address.
		if (authority.equals(SMS) && "type = ?".equals(t[1]))
			row.put("type", 1);
		if (table.equals("events"))
			instanceDays(row);
		long id = db.insertOrThrow(table, null, row);
		// as the platform does: a contact's photo and phone flag follow its data rows
		if (table.equals("data_rows") && PHOTO.equals(row.getAsString("mimetype")))
			db.execSQL("UPDATE contacts SET photo_id = ? WHERE _id = ?", new Object[] { id, row.getAsLong("contact_id") });
		if (table.equals("data_rows") && PHONE.equals(row.getAsString("mimetype")))
			db.execSQL("UPDATE contacts SET has_phone_number = 1 WHERE _id = ?", new Object[] { row.getAsLong("contact_id") });
		getContext().getContentResolver().notifyChange(uri, null);
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	/**
	 * The days of an event's instance as the platform gives them: Julian days and the start
	 * minute in the local zone for timed events, in UTC for all-day ones; an end exactly at
	 * midnight belongs to the day before.
	 */
	private static void instanceDays(ContentValues event) {
		long start = event.getAsLong("dtstart"), end = event.getAsLong("dtend");
		boolean allDay = event.getAsInteger("allDay") != null && event.getAsInteger("allDay") != 0;
		java.util.TimeZone zone = allDay ? java.util.TimeZone.getTimeZone("UTC") : java.util.TimeZone.getDefault();
		long startLocal = start + zone.getOffset(start), endLocal = end + zone.getOffset(end);
		long day = 24L * 3600 * 1000;
		event.put("startDay", Math.floorDiv(startLocal, day) + android.text.format.Time.EPOCH_JULIAN_DAY);
		event.put("endDay", Math.floorDiv(Math.max(startLocal, endLocal - 1), day) + android.text.format.Time.EPOCH_JULIAN_DAY);
		event.put("startMinute", (int) (Math.floorMod(startLocal, day) / 60000));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String[] t = target(uri);
		// Updating an event's dtstart, dtend or allDay leaves the startDay, endDay and startMinute
		// computed at insert, while the platform recomputes the event's instances.
		int n = db.update(t[0].equals("data") ? "data_rows" : t[0], values, and(t[1], selection), args(t, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String[] t = target(uri);
		// Deleting a contact leaves its data rows, and deleting a photo or phone row leaves
		// photo_id and has_phone_number as they were, whereas the platform's contacts provider
		// keeps these in step.
		int n = db.delete(t[0].equals("data") ? "data_rows" : t[0], and(t[1], selection), args(t, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public String getType(Uri uri) {
		// The platform's providers return a MIME type for each URI, while this always gives null.
		return null;
	}
}
