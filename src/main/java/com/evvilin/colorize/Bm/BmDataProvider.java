/*
 * Read-only content provider for the bookmark widget. query copies the browser's rows whose
 * bookmark flag is 1 into an ExtMatrixCursor, ordered by the sort chosen in preferences. The
 * cursor watches the requested URI, so a change notified there makes the host query again. Insert,
 * update and delete change nothing.
 */
package com.evvilin.colorize.Bm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Browser;

import com.evvilin.colorize.Contact.ExtMatrixCursor;
import com.evvilin.core.Preferences;

/**
 * The browser's bookmarks for the bookmark widget, sorted as PREF_BOOKMARK_SORT says.
 */
public class BmDataProvider extends ContentProvider {

	public static final String AUTHORITY = "com.evvilin.colorize.Bm.provider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	public static final Uri CONTENT_URI_WIDGET = CONTENT_URI.buildUpon().appendEncodedPath("widget_bookmark").build();

	private static final int URI_WIDGET = 0;
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// The bare path and the path with a numeric widget id both map to URI_WIDGET; query never
		// reads the id itself.
		URI_MATCHER.addURI(AUTHORITY, "widget_bookmark", URI_WIDGET);
		URI_MATCHER.addURI(AUTHORITY, "widget_bookmark/#", URI_WIDGET);
	}

	/** The names are the browser's bookmark columns; the host reads them by ordinal. */
	public enum DataProviderColumns {
		_id, title, url, favicon, thumbnail
	}

	public static final String[] PROJECTION_APPWIDGETS = new String[] {
		DataProviderColumns._id.toString(),
		DataProviderColumns.title.toString(),
		DataProviderColumns.url.toString(),
		DataProviderColumns.favicon.toString(),
		DataProviderColumns.thumbnail.toString()
	};

	/** ORDER BY for a PREF_BOOKMARK_SORT value: M most visited, R last visited, C newest, A by title. */
	public static String getSortOrder(String sort) {
		if (sort.equals("R"))
			return Browser.BookmarkColumns.DATE + " DESC";
		if (sort.equals("C"))
			return Browser.BookmarkColumns.CREATED + " DESC";
		if (sort.equals("A"))
			return Browser.BookmarkColumns.TITLE + " COLLATE LOCALIZED ASC";
		// Every other value, including M, sorts by visit count, most visited first.
		return Browser.BookmarkColumns.VISITS + " DESC";
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (URI_MATCHER.match(uri) != URI_WIDGET)
			throw new IllegalArgumentException("Unknown URI " + uri);
		ExtMatrixCursor ret = new ExtMatrixCursor(projection);
		// The caller's projection is used both for the browser query and for the result columns,
		// so cell i of one matches column i of the other.
		Cursor c = getContext().getContentResolver().query(Browser.BOOKMARKS_URI, projection,
				Browser.BookmarkColumns.BOOKMARK + " = ?", new String[] { "1" },
				getSortOrder(Preferences.getBookmarkSort(getContext())));
		if (c != null) {
			while (c.moveToNext()) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
					row[i] = c.getType(i) == Cursor.FIELD_TYPE_BLOB ? c.getBlob(i) : c.getString(i);
				ret.addRow(row);
			}
			c.close();
		}
		// Notifies on the exact requested URI, including any widget id, so only that widget's list
		// re-queries.
		ret.setNotificationUri(getContext().getContentResolver(), uri);
		return ret;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
