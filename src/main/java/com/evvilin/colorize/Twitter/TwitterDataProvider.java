/*
 * Stores Twitter items in one SQLite table and serves them to widgets. LoadingNewData picks the
 * endpoint for the chosen data type and starts asynchronous requests, with since_id taken from
 * preferences. StatusRequestListener parses each answer, upserts it through SaveStatus, records
 * the newest id and caches the pictures. It then calls notifyDatabaseModification, which notifies
 * the widget URI and clears the loading line. query reads the table back, adds a formatted time
 * text and hands rows to the widget host or the timeline.
 */
package com.evvilin.colorize.Twitter;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.evvilin.colorize.R;
import com.evvilin.core.Date.TimeUtils;
import com.evvilin.core.Drawable.DrawableManager;
import com.evvilin.core.Preferences;
import com.evvilin.core.Utils;
import com.evvilin.core.twitter.AsyncTwitterRunner;
import com.evvilin.core.twitter.BaseRequestListener;
import com.evvilin.core.twitter.Twitter;
import com.evvilin.core.twitter.TwitterStatusItem;
import com.evvilin.core.twitter.TwitterStreamTransforms;

import java.util.List;

import org.json.JSONArray;

/**
 * Tweets and direct messages of the logged-in user, loaded from Twitter and kept per data type
 * (group_id "S" timeline, "M" mentions, "DM" received and "DMS" sent messages).
 */
public class TwitterDataProvider extends ContentProvider {

	public static final String AUTHORITY = "com.evvilin.colorize.Twitter.provider";
	public static final String STATUS_TABLE = "status";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	public static final Uri CONTENT_URI_STATUS_DATA = CONTENT_URI.buildUpon().appendEncodedPath("status_data").build();
	public static final Uri CONTENT_URI_DM_DATA = CONTENT_URI.buildUpon().appendEncodedPath("dm_data").build();
	public static final Uri CONTENT_URI_WIDGET = CONTENT_URI.buildUpon().appendEncodedPath("widget_twitter").build();
	public static final Uri CONTENT_URI_TIMELINE_DATA = CONTENT_URI.buildUpon().appendEncodedPath("timeline_data").build();

	private static final int URI_STATUS_DATA = 0;
	private static final int URI_DM_DATA = 1;
	private static final int URI_WIDGET = 2;
	private static final int URI_TIMELINE_DATA = 3;
	/**
	 * Each path matches bare or with a numeric id; the id serves only as part of the notification
	 * URI.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(AUTHORITY, "status_data", URI_STATUS_DATA);
		URI_MATCHER.addURI(AUTHORITY, "status_data/#", URI_STATUS_DATA);
		URI_MATCHER.addURI(AUTHORITY, "dm_data", URI_DM_DATA);
		URI_MATCHER.addURI(AUTHORITY, "dm_data/#", URI_DM_DATA);
		URI_MATCHER.addURI(AUTHORITY, "widget_twitter", URI_WIDGET);
		URI_MATCHER.addURI(AUTHORITY, "widget_twitter/#", URI_WIDGET);
		URI_MATCHER.addURI(AUTHORITY, "timeline_data", URI_TIMELINE_DATA);
		URI_MATCHER.addURI(AUTHORITY, "timeline_data/#", URI_TIMELINE_DATA);
	}

	/** Readers take the columns by these ordinals, so PROJECTION_APPWIDGETS follows this order. */
	public enum DataProviderColumns {
		_id, userid, username, screenname, text, source, updated_time, updated_time_str, profileimageurl,
		twitpicurl, user_photo, image_path, retweetusername, isretweet
	}

	public static final String[] PROJECTION_APPWIDGETS = new String[] {
		DataProviderColumns._id.toString(),
		DataProviderColumns.userid.toString(),
		DataProviderColumns.username.toString(),
		DataProviderColumns.screenname.toString(),
		DataProviderColumns.text.toString(),
		DataProviderColumns.source.toString(),
		DataProviderColumns.updated_time.toString(),
		"'' as " + DataProviderColumns.updated_time_str.toString(),
		DataProviderColumns.profileimageurl.toString(),
		DataProviderColumns.twitpicurl.toString(),
		"'" + Preferences.ExternalStorageDirectory + "/.colorize/'||userid||'.jpg' as " + DataProviderColumns.user_photo.toString(),
		"CASE WHEN twitpicurl = '' THEN NULL ELSE '" + Preferences.ExternalStorageDirectory + "/.colorize/P'||_id||'.jpg' END as " + DataProviderColumns.image_path.toString(),
		DataProviderColumns.retweetusername.toString(),
		DataProviderColumns.isretweet.toString()
	};

	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			// Version 2; any older database is dropped and rebuilt by onUpgrade.
			super(context, "twitter.db", null, 2);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The key is (_id, group_id), so the same tweet can be stored once under each data
			// type.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + STATUS_TABLE + " (_id TEXT, group_id TEXT, "
					+ "userid TEXT, username TEXT, screenname TEXT, text TEXT, source TEXT DEFAULT '', "
					+ "updated_time INTEGER, profileimageurl TEXT, twitpicurl TEXT DEFAULT '', "
					+ "retweetusername TEXT DEFAULT '', retweetscreenname TEXT DEFAULT '', isretweet INTEGER DEFAULT 8, "
					+ "recipient_id TEXT, recipientscreenname TEXT, PRIMARY KEY (_id, group_id));");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade deletes every stored row; later loads refill the table.
			db.execSQL("DROP TABLE IF EXISTS " + STATUS_TABLE);
			onCreate(db);
		}
	}

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The URI is ignored and returned as given, not as the new row's URI.
		mOpenHelper.getWritableDatabase().insert(STATUS_TABLE, null, values);
		return uri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Every URI writes the one table, and no change is notified here; readers are notified
		// through notifyDatabaseModification.
		return mOpenHelper.getWritableDatabase().update(STATUS_TABLE, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().delete(STATUS_TABLE, selection, selectionArgs);
	}

	/**
	 * Status and message URIs run the caller's selection. Widget and timeline URIs list the
	 * newest 100 rows of the data type that PREF_DATA_1 (widget) or PREF_DATA_7 (timeline)
	 * chooses, with the time as text.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		qBuilder.setTables(STATUS_TABLE);
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		String limit = null;
		switch (URI_MATCHER.match(uri)) {
		// Raw rows for the caller's query, with no time text added.
		case URI_STATUS_DATA:
			Cursor c = qBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			c.setNotificationUri(getContext().getContentResolver(), uri);
			return c;
		case URI_DM_DATA:
			// The caller's selection is kept but the order is forced to newest first; the rows
			// then go through the conversion below.
			sortOrder = "updated_time desc";
			break;
		case URI_WIDGET:
		case URI_TIMELINE_DATA:
			// The widget reads the data-type preference of TWITTER and the timeline that of
			// TIMELINE.
			int type = URI_MATCHER.match(uri) == URI_WIDGET ? Preferences.TWITTER : Preferences.TIMELINE;
			selection = "group_id = ?";
			// If the preference holds "M", only rows stored under group_id M come back; with no
			// preference, "S" is used.
			selectionArgs = new String[] { Preferences.getString(getContext(), Preferences.getPreferences("PREF_DATA_%d", type), "S") };
			sortOrder = "updated_time desc";
			limit = "100";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Rows are copied by position, and later columns are found by enum ordinal, so the
		// projection must follow the DataProviderColumns order, as PROJECTION_APPWIDGETS does.
		Cursor cS = qBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
		Context ctx = getContext();
		boolean showLastRefresh = Preferences.getShowLastRefreshTimeVal(ctx);
		boolean is24HourFormat = Preferences.getTimeFormatVal(ctx);
		MatrixCursor ret = new MatrixCursor(projection);
		int timeIndex = DataProviderColumns.updated_time.ordinal();
		while (cS.moveToNext()) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++)
				values[i] = cS.getString(i);
			long time = cS.getLong(timeIndex);
			// With showLastRefresh the time is shown as a timestamp in 12- or 24-hour form;
			// otherwise it becomes relative text built from the localized day, hour, minute,
			// second and ago strings.
			values[DataProviderColumns.updated_time_str.ordinal()] = showLastRefresh
					? TimeUtils.getNiceTimeStamp(time, is24HourFormat)
					: TimeUtils.getNiceTimeStamp(time, ctx.getString(R.string.day), ctx.getString(R.string.hour),
							ctx.getString(R.string.minute), ctx.getString(R.string.second),
							ctx.getString(R.string.apostrophe_s), ctx.getString(R.string.ago));
			ret.addRow(values);
		}
		cS.close();
		// Watches the requested URI, so a notifyChange on the widget URI with the same id makes
		// the host query again.
		ret.setNotificationUri(ctx.getContentResolver(), uri);
		return ret;
	}

	/**
	 * Stores the items under the data type, newest last, keeps its newest 100 rows and returns
	 * the id of the last one ("" for none). The transforms double quotes for SQL literals;
	 * values here are bound, so they are undone.
	 */
	public static String SaveStatus(Context context, String groupId, List<TwitterStatusItem> items) {
		ContentResolver resolver = context.getContentResolver();
		String lastId = "";
		// Each item is upserted: update by (_id, group_id) first, and insert only when no row
		// matched.
		for (TwitterStatusItem item : items) {
			ContentValues values = new ContentValues();
			String id = String.valueOf(item.id);
			values.put("_id", id);
			values.put("group_id", groupId);
			values.put("userid", String.valueOf(item.UserID));
			// Doubled single quotes are turned back into one, because ContentValues binds values
			// instead of building SQL text.
			values.put("username", item.UserName.replace("''", "'"));
			values.put("screenname", item.ScreenName.replace("''", "'"));
			values.put("text", item.Text.replace("''", "'"));
			values.put("source", item.Source.replace("''", "'"));
			values.put("updated_time", item.CreatedAt);
			values.put("profileimageurl", item.ProfileImageURL);
			values.put("twitpicurl", item.twitpicURL);
			values.put("retweetusername", item.RetweetUserName.replace("''", "'"));
			values.put("retweetscreenname", item.RetweetScreenName.replace("''", "'"));
			values.put("isretweet", item.isRetweet);
			values.put("recipient_id", String.valueOf(item.RecipientId));
			values.put("recipientscreenname", item.RecipientScreenName.replace("''", "'"));
			if (resolver.update(CONTENT_URI_STATUS_DATA, values, "_id=? AND group_id=?", new String[] { id, groupId }) == 0)
				resolver.insert(CONTENT_URI_STATUS_DATA, values);
			// Ends as the id of the final item in the list.
			lastId = id;
		}
		// Pruning touches only this data type. If S holds 130 rows, its 30 oldest by updated_time
		// are deleted and other types keep theirs.
		resolver.delete(CONTENT_URI_STATUS_DATA, "group_id = ? and _id not in (select _id from " + STATUS_TABLE
				+ " where group_id = ? order by updated_time desc limit 100)", new String[] { groupId, groupId });
		return lastId;
	}

	/** Redraws the widget's list from the stored rows and clears its loading line. */
	public static void notifyDatabaseModification(Context context, int appWidgetId) {
		// This is the same URI, with the id appended, that query set as its notification URI, so
		// that widget's list re-queries.
		context.getContentResolver().notifyChange(
				CONTENT_URI_WIDGET.buildUpon().appendEncodedPath(Integer.toString(appWidgetId)).build(), null);
		TwitterWidget.setLoading(context, appWidgetId, TwitterWidget.ACTION_NOTIFY_LOADING, false);
	}

	/**
	 * Notifies every stored Twitter widget.
	 */
	public static void notifyAllWidgetsModification(Context context) {
		for (int appWidgetId : Preferences.getAllTwitterWidgetIds(context))
			notifyDatabaseModification(context, appWidgetId);
	}

	/**
	 * A null id loads for every Twitter widget. Loads the data type PREF_DATA_1 names: "S" the
	 * home timeline, "M" mentions, "DM" received and sent messages.
	 */
	public static void LoadingNewData(Context context, Integer appWidgetId) {
		// A null id means every stored Twitter widget.
		int[] appWidgetIds = appWidgetId == null ? Preferences.getAllTwitterWidgetIds(context) : new int[] { appWidgetId };
		// With no Twitter widgets, the update service is registered and at once removed; the
		// method does not return here.
		if (appWidgetIds.length == 0) {
			UpdateService.registerService(context);
			UpdateService.removeService(context);
		}

		// Offline: widgets are redrawn from stored rows and their loading line is cleared, with no
		// request sent.
		if (!Utils.isOnline(context)) {
			for (int id : appWidgetIds)
				notifyDatabaseModification(context, id);
			return;
		}
		// An empty stored secret means no login; the method shows a toast and returns before any
		// loading state is set.
		if (TwitterLogin.getAccessSecret(context).equals("")) {
			Toast.makeText(context, context.getString(R.string.twitter_require_login), Toast.LENGTH_LONG).show();
			return;
		}

		// Loading is shown before the requests start; StatusRequestListener clears it when an
		// answer or an error arrives.
		TwitterWidget.setLoading(context, appWidgetIds, TwitterWidget.ACTION_NOTIFY_LOADING, true);
		AsyncTwitterRunner runner = new AsyncTwitterRunner(new Twitter(Keys.TWITTER_CONSUMER_KEY,
				Keys.TWITTER_CONSUMER_SECRET, TwitterLogin.getAccessToken(context), TwitterLogin.getAccessSecret(context)));
		String dataType = Preferences.getString(context, Preferences.getPreferences("PREF_DATA_%d", Preferences.TWITTER), "S");
		// "DM" reads received messages, "M" reads mentions, and anything else reads the home
		// timeline.
		String path = dataType.equals("DM") ? "direct_messages.json"
				: dataType.equals("M") ? "statuses/mentions.json" : "statuses/friends_timeline.json";
		// Unknown values are stored as "S": a value "X" fetches the home timeline and saves it
		// under S.
		if (!dataType.equals("DM") && !dataType.equals("M"))
			dataType = "S";
		runner.request(path, parameters(context, dataType), "GET", new StatusRequestListener(context, appWidgetIds, dataType, true));
		// "DM" also fetches sent messages under "DMS"; both listeners notify, so the widgets are
		// redrawn once per answer.
		if (dataType.equals("DM"))
			runner.request("direct_messages/sent.json", parameters(context, "DMS"), "GET",
					new StatusRequestListener(context, appWidgetIds, "DMS", true));
	}

	/** count from PREF_MAX_LOAD_ITEM_1 and since_id from the last id stored for the data type. */
	private static Bundle parameters(Context context, String dataType) {
		Bundle params = new Bundle();
		String count = Preferences.getString(context, Preferences.getPreferences("PREF_MAX_LOAD_ITEM_%d", Preferences.TWITTER), "0");
		// "0", the default, leaves count out, so the service uses its own page size.
		if (!count.equals("0"))
			params.putString("count", count);
		// Only the home timeline asks for retweets to be included.
		if (dataType.equals("S"))
			params.putString("include_rts", "true");
		// The timeline's since id is kept under TW_LAST_SYNC; the other types use their own name
		// as the key, such as "M", "DM" or "DMS".
		String since = Preferences.getString(context, dataType.equals("S") ? "TW_LAST_SYNC" : dataType, "0");
		if (!since.equals("0"))
			params.putString("since_id", since);
		return params;
	}

	/**
	 * Stores a timeline, mentions or messages answer under its data type and the newest id as
	 * the next since_id. With notifyChanged the given Twitter widgets are redrawn.
	 */
	public static class StatusRequestListener extends BaseRequestListener {
		private final Context context;
		private final int[] appWidgetIds;
		private final String dataType;
		private final boolean notifyChanged;

		public StatusRequestListener(Context context, int[] appWidgetIds, String dataType, boolean notifyChanged) {
			this.context = context;
			this.appWidgetIds = appWidgetIds;
			this.dataType = dataType;
			this.notifyChanged = notifyChanged;
		}

		@Override
		public void onComplete(String response) {
			try {
				JSONArray data = new JSONArray(response);
				// Message answers use transformMessage and status answers use transformStatus;
				// both feed the same table.
				boolean messages = dataType.equals("DM") || dataType.equals("DMS");
				List<TwitterStatusItem> items = messages ? TwitterStreamTransforms.transformMessage(data)
						: TwitterStreamTransforms.transformStatus(data);
				String lastId = SaveStatus(context, dataType, items);
				// An empty answer leaves the stored since id unchanged.
				if (!lastId.equals(""))
					Preferences.setPref(context, dataType.equals("S") ? "TW_LAST_SYNC" : dataType, lastId);
				DrawableManager drawableManager = new DrawableManager();
				boolean roundCorner = Preferences.getIsRoundCorner(context);
				for (TwitterStatusItem item : items) {
					// Pictures go to cache files named as in PROJECTION_APPWIDGETS. Avatars are
					// cropped with round corners when the preference says so; the tweet picture is
					// not.
					drawableManager.fetchWebToCacheOnThread(item.ProfileImageURL, item.UserID + ".jpg", true, roundCorner);
					if (!item.twitpicURL.equals(""))
						drawableManager.fetchWebToCacheOnThread(item.twitpicURL, "P" + item.id + ".jpg", false);
				}
			} catch (Exception e) {
				// A parse or save failure is only printed; notifyLoaded below still clears the
				// loading line.
				e.printStackTrace();
			}
			notifyLoaded();
		}

		@Override
		public void onException(Exception e) {
			// A failed request also redraws the widgets, so the loading line does not stay on.
			notifyLoaded();
		}

		private void notifyLoaded() {
			if (notifyChanged)
				for (int appWidgetId : appWidgetIds)
					notifyDatabaseModification(context, appWidgetId);
		}
	}
}
