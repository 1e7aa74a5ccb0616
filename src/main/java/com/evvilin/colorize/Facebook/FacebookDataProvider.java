/*
 * Caches Facebook news-feed posts, groups and notifications in a local SQLite database and serves
 * them through a content provider, reshaping feed rows for widgets and the timeline on the way
 * out. LoadingNewData starts asynchronous Graph API requests. Their listeners parse each response
 * and upsert rows through the content resolver, which routes back into this provider's update and
 * insert. They then call notifyDatabaseModification, which wakes the cursors that query registered
 * on widget URIs. Preferences are shared state: they hold the group id that picks which feed is
 * loaded and shown, and the last sync time that each load sends as its lower bound.
 */
package com.evvilin.colorize.Facebook;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.evvilin.colorize.R;
import com.evvilin.core.Date.TimeUtils;
import com.evvilin.core.Drawable.DrawableManager;
import com.evvilin.core.Preferences;
import com.evvilin.core.Utils;
import com.evvilin.core.Verify.VerifyService;
import com.evvilin.core.facebook.BaseRequestListener;
import com.evvilin.core.facebook.FacebookGroupItem;
import com.evvilin.core.facebook.FacebookStatusItem;
import com.evvilin.core.facebook.FacebookStreamTransforms;
import com.evvilin.core.facebook.SessionStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookDataProvider extends ContentProvider {
	
	/**
	 * Created in onCreate and used by every CRUD method, so the provider must be created before
	 * any of them run.
	 */
	private DatabaseHelper mOpenHelper;
	/**
	 * Used by the widget branch of query to load localized strings and preferences.
	 */
	private Context mContext = null;
	
    public static final String AUTHORITY = "com.evvilin.colorize.Facebook.provider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    /**
     * Each path segment below matches a UriMatcher entry in the static block;
     * notifyDatabaseModification appends a widget id to CONTENT_URI_WIDGET.
     */
    public static final Uri CONTENT_URI_STATUS_DATA = CONTENT_URI.buildUpon().appendEncodedPath("status_data").build();
    public static final Uri CONTENT_URI_GROUP_DATA = CONTENT_URI.buildUpon().appendEncodedPath("group_data").build();
    public static final Uri CONTENT_URI_NOTIFICATION_DATA = CONTENT_URI.buildUpon().appendEncodedPath("notification_data").build();
    public static final Uri CONTENT_URI_WIDGET = CONTENT_URI.buildUpon().appendEncodedPath("widget_facebook").build();
    public static final Uri CONTENT_URI_TIMELINE_DATA = CONTENT_URI.buildUpon().appendEncodedPath("timeline_data").build();
    
    public static final String STATUS_TABLE = "status";
    public static final String GROUP_TABLE = "groups";
    public static final String NOTIFICATION_TABLE = "notifications";
    /**
     * Match codes returned by URI_MATCHER. URI_PROFILE_DATA is registered, but no method has a
     * case for it: query throws IllegalStateException, insert and update throw
     * IllegalArgumentException, and delete falls through to the status table.
     */
    private static final int URI_STATUS_DATA = 0;
    private static final int URI_PROFILE_DATA = 1;
    private static final int URI_WIDGET = 2;
    private static final int URI_TIMELINE_DATA = 3;
    private static final int URI_GROUP_DATA = 5;
    private static final int URI_NOTIFICATION_DATA = 6;
    private static final UriMatcher URI_MATCHER;
    
    /**
     * Lists every column of the notifications table created in DatabaseHelper.onCreate.
     */
    public static final String[] PROJECTION_NOTIFICATION = new String[] {
         NotificationDataProviderColumns._id.toString(),
         NotificationDataProviderColumns.title.toString(),
         NotificationDataProviderColumns.link.toString(),
         NotificationDataProviderColumns.updated_time.toString(),
         NotificationDataProviderColumns.unread.toString()
    };

    public static final String[] PROJECTION_GROUP = new String[] {
         GroupDataProviderColumns._id.toString(),
         GroupDataProviderColumns.name.toString(),
         GroupDataProviderColumns.unread.toString(),
         GroupDataProviderColumns.bookmark_order.toString()
    };
    
    /**
     * SQL expressions, each aliased to a DataProviderColumns name, in exactly the enum's order,
     * because query indexes values by ordinal. The *_visibility columns are 8 when the source
     * field is null or empty, and 0 otherwise. user_photo and image_path build file paths under
     * the external storage directory that match the file names NewsFeedRequestListener downloads
     * to. Both updated_time and updated_time_str come from created_time. description prefixes the
     * caption and a newline: caption "Cap" and description "Desc" give "Cap\nDesc", and an empty
     * caption gives just "Desc".
     */
    public static final String[] PROJECTION_APPWIDGETS = new String[] {
         DataProviderColumns._id.toString(),
         DataProviderColumns.from_id.toString(),
         DataProviderColumns.from_name.toString(),
         "'" + Preferences.ExternalStorageDirectory + "/.colorize/'||from_id||'.jpg' as "+DataProviderColumns.user_photo.toString(),
         "attribution as "+DataProviderColumns.source.toString(),
         "created_time as "+DataProviderColumns.updated_time.toString(),
         "created_time as "+DataProviderColumns.updated_time_str.toString(),
         DataProviderColumns.message.toString(),
         "CASE WHEN ifnull(message,'') = '' THEN 8 ELSE 0 END as "+DataProviderColumns.message_visibility.toString(),
         "CASE WHEN ifnull(picture,'') = '' THEN 8 ELSE 0 END as "+DataProviderColumns.link_image_visibility.toString(),
         "CASE WHEN ifnull(name,'') = '' THEN 8 ELSE 0 END as "+DataProviderColumns.link_text_visibility.toString(),
         "CASE WHEN ifnull(description,'') = '' THEN 8 ELSE 0 END as "+DataProviderColumns.description_visibility.toString(),
         "'" + Preferences.ExternalStorageDirectory + "/.colorize/P'||_id||'.jpg' as "+DataProviderColumns.image_path.toString(),
         "CASE WHEN ifnull(caption,'') = '' THEN '' ELSE caption||'\n' END ||description as "+DataProviderColumns.description.toString(),
         "name as "+DataProviderColumns.link_name.toString(),
         "link as "+DataProviderColumns.link_url.toString(),
         "picture as "+DataProviderColumns.image_url.toString(),
         DataProviderColumns.likes.toString(),
         DataProviderColumns.comments.toString(),
         "CASE WHEN likes = '0' OR likes = '' THEN 8 ELSE 0 END as "+DataProviderColumns.like_visibility.toString(),
         "CASE WHEN comments = '0' OR comments = '' THEN 8 ELSE 0 END as "+DataProviderColumns.comment_visibility.toString(),
         DataProviderColumns.type.toString(),
         DataProviderColumns.photo_id.toString()
    };

	/**
	 * Opens facebook.db and creates the three tables on first use.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		public static final String DATABASE_NAME = "facebook.db";
		/**
		 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time the database is
		 * opened.
		 */
		public static final int DATABASE_VERSION = 8;

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// _id holds the Facebook post id as text, so upserts match on it. likes and comments
			// default to '0' when SaveStatus omits them, and group_id defaults to 'S'.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + STATUS_TABLE + " " +
			           " (_id TEXT PRIMARY KEY, message TEXT, link TEXT, caption TEXT, icon TEXT, type TEXT, picture TEXT," +
			           " created_time TEXT, updated_time TEXT, likes TEXT DEFAULT '0', name TEXT, description TEXT," +
			           " from_name TEXT, from_id TEXT, from_category TEXT, comments TEXT DEFAULT '0', attribution TEXT, photo_id TEXT," +
			           " group_id TEXT DEFAULT 'S');");
			
			// unread and bookmark_order are stored as text, exactly as GroupRequestListener puts
			// them.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + GROUP_TABLE + " " +
			           " (_id TEXT PRIMARY KEY, name TEXT, unread TEXT DEFAULT '0', bookmark_order TEXT DEFAULT '0');");
			
			// unread defaults to '1' because NotificationRequestListener never sets it.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + NOTIFICATION_TABLE + " " +
			           " (_id TEXT PRIMARY KEY, title TEXT, link TEXT, updated_time TEXT, unread TEXT DEFAULT '1');");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only the status table and a legacy profile table are dropped. onCreate uses CREATE
			// TABLE IF NOT EXISTS, so the groups and notifications tables keep their rows and
			// their old schema. Cached posts are lost, and the next load refills them.
			db.execSQL("DROP TABLE IF EXISTS " + STATUS_TABLE);
			db.execSQL("DROP TABLE IF EXISTS profile");
			onCreate(db);
		}
	}
	
	static {
        // NO_MATCH makes match() return -1 for unregistered paths, which reaches each method's
        // default branch.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        // Every path is registered with and without a numeric suffix. '#' matches digits only, and
        // both forms map to the same code, so the id in the URI is never used as a filter.
        URI_MATCHER.addURI(AUTHORITY, "status_data", URI_STATUS_DATA);
        URI_MATCHER.addURI(AUTHORITY, "status_data/#", URI_STATUS_DATA);
        URI_MATCHER.addURI(AUTHORITY, "profile_data", URI_PROFILE_DATA);
        URI_MATCHER.addURI(AUTHORITY, "profile_data/#", URI_PROFILE_DATA);
        URI_MATCHER.addURI(AUTHORITY, "timeline_data", URI_TIMELINE_DATA);
        URI_MATCHER.addURI(AUTHORITY, "timeline_data/#", URI_TIMELINE_DATA);
        URI_MATCHER.addURI(AUTHORITY, "widget_facebook", URI_WIDGET);
        URI_MATCHER.addURI(AUTHORITY, "widget_facebook/#", URI_WIDGET);
        URI_MATCHER.addURI(AUTHORITY, "group_data", URI_GROUP_DATA);
        URI_MATCHER.addURI(AUTHORITY, "group_data/#", URI_GROUP_DATA);
        URI_MATCHER.addURI(AUTHORITY, "notification_data", URI_NOTIFICATION_DATA);
        URI_MATCHER.addURI(AUTHORITY, "notification_data/#", URI_NOTIFICATION_DATA);
    }
	
    /**
     * The constant names double as column names via toString(). Their ordinals must match the
     * positions in PROJECTION_APPWIDGETS, because query writes description_visibility and reads
     * description by ordinal.
     */
    public enum DataProviderColumns {
        _id,
        from_id,
        from_name,
        user_photo,
        source,
        updated_time,
        updated_time_str,
        message,
        message_visibility,
        link_image_visibility,
        link_text_visibility,
        description_visibility,
        image_path,
        description,
        link_name,
        link_url,
        image_url,
        likes,
        comments,
        like_visibility,
        comment_visibility,
        type,
        photo_id
    }
    
    public enum GroupDataProviderColumns {
        _id,
        name,
        unread,
        bookmark_order
    }

    public enum NotificationDataProviderColumns {
        _id,
        title,
        link,
        updated_time,
        unread
    }
    
	@Override
	public boolean onCreate() {
        // The helper constructor does not open the database; that happens lazily in the first
        // get*Database call.
        mContext = getContext();
        mOpenHelper = new DatabaseHelper(mContext);
        // A constructor never yields null, so this always returns true.
        return mOpenHelper == null ? false : true;
	}

    @Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Group and notification codes pick their own tables; every other code, including -1 for
        // unknown URIs, deletes from the status table.
        int match = URI_MATCHER.match(uri);
        String table = match == URI_GROUP_DATA ? GROUP_TABLE : match == URI_NOTIFICATION_DATA ? NOTIFICATION_TABLE : STATUS_TABLE;
        return mOpenHelper.getWritableDatabase().delete(table, selection, selectionArgs);
	}

	/**
	 * Returns null for every URI.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        
        // Defaults to the status table, but the switch below overwrites all three values or
        // throws.
        String tableName = STATUS_TABLE;
        String indexedColumn = DataProviderColumns._id.toString();
        Uri rootUri = CONTENT_URI_STATUS_DATA;
        
        ContentValues values;
        if (initialValues != null) {
            // Copies the caller's values, so the caller's object is not changed by the insert.
            values = new ContentValues(initialValues);
        }
        else {
            values = new ContentValues();
        }
        
        switch (URI_MATCHER.match(uri)) {
        case URI_STATUS_DATA:
            tableName = STATUS_TABLE;
            indexedColumn = DataProviderColumns._id.toString();
            rootUri = CONTENT_URI_STATUS_DATA;

            break;
            
        case URI_GROUP_DATA:
            tableName = GROUP_TABLE;
            indexedColumn = DataProviderColumns._id.toString();
            rootUri = CONTENT_URI_GROUP_DATA;
            
            break;
            
        case URI_NOTIFICATION_DATA:
            tableName = NOTIFICATION_TABLE;
            indexedColumn = DataProviderColumns._id.toString();
            rootUri = CONTENT_URI_NOTIFICATION_DATA;
            
            break;
            
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // The _id column is passed as the null-column hack, so an empty ContentValues still
        // produces a valid INSERT statement.
        long rowId = db.insert(tableName, indexedColumn, values);
        // SQLiteDatabase.insert returns -1 on failure. The id appended to the returned URI is
        // SQLite's internal rowid, not the text _id.
        if (rowId > 0) {
            Uri newUri = ContentUris.withAppendedId(rootUri, rowId);
            return newUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = 0;

        // Every exception is caught here, including the IllegalArgumentException for an unknown
        // URI, so failures return 0. The upsert callers treat 0 as "no row yet" and insert.
        try {
            switch (URI_MATCHER.match(uri)) {
            case URI_STATUS_DATA:
                count = db.update(STATUS_TABLE, values, where, whereArgs);
                break;
                
            case URI_GROUP_DATA:
                count = db.update(GROUP_TABLE, values, where, whereArgs);
                break;

            case URI_NOTIFICATION_DATA:
                count = db.update(NOTIFICATION_TABLE, values, where, whereArgs);
                break;
            
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
        return count;
	}

	@Override
	synchronized public Cursor query(Uri uri, String[] projection, String selection, 
			String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		Cursor cS, cL, cP;
		// Synchronized, so only one query at a time runs the widget branch's row rebuilding on
		// this provider instance.
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		
		boolean isCallFromTimeLine = false;
		String groupID = "S";
		
		switch (URI_MATCHER.match(uri)) {
		// Plain query against the raw status table with the caller's arguments. No column aliases
		// or formatting are applied.
		case URI_STATUS_DATA:
        	qBuilder.setTables(STATUS_TABLE);
            cS = qBuilder.query(db, projection, selection, selectionArgs, "", "", sortOrder);
            cS.setNotificationUri(getContext().getContentResolver(), uri);
            return cS;
		
		case URI_TIMELINE_DATA:
			isCallFromTimeLine = true;
			// The timeline reads its group id from the PREF_DATA_%d key built with TIMELINE.
			// Widgets use the key built with FACEBOOK. Both fall back to "S".
			groupID = Preferences.getString(getContext(), Preferences.getPreferences("PREF_DATA_%d", Preferences.TIMELINE), "S");
			// falls through to the widget query with the timeline group
			
        case URI_WIDGET:
        	// The caller's selection, selectionArgs and sortOrder are replaced here; only the
        	// caller's projection is used. It must include updated_time, updated_time_str, likes,
        	// comments, link_image_visibility and image_path, or the index lookups below return
        	// -1.
        	qBuilder.setTables(STATUS_TABLE);
        	selection = " group_id = ? AND link_url NOT LIKE ? ";
        	sortOrder = "created_time desc";
        	// Matches the 100 rows per group that SaveStatus keeps after each save.
        	String limit = "100";
            
        	// Unit words passed to TimeUtils.getNiceTimeStamp to build relative times when
        	// absolute times are not chosen.
        	String day = mContext.getString(R.string.day);
            String hour = mContext.getString(R.string.hour);
            String minute = mContext.getString(R.string.minute);
            String second = mContext.getString(R.string.second);
            String apostrophe_s = mContext.getString(R.string.apostrophe_s);
            String ago = mContext.getString(R.string.ago);

            boolean showLastRefresh = Preferences.getShowLastRefreshTimeVal(mContext);
            boolean is24HourFormat = Preferences.getTimeFormatVal(mContext);
            
            if (!isCallFromTimeLine){
            	groupID = Preferences.getString(getContext(), Preferences.getPreferences("PREF_DATA_%d", Preferences.FACEBOOK), "S");
            }
            // The second argument is a LIKE prefix pattern ('%' matches anything), so rows whose
            // link_url starts with that prefix are left out.
            String[] selectionArgs1 = new String[]{groupID, "http://apps.facebook.com%"};
            
            cS = qBuilder.query(db, projection, selection, selectionArgs1, "", "", sortOrder, limit);
            int index_updated_time = cS.getColumnIndex(DataProviderColumns.updated_time.toString());
            int index_updated_time_str = cS.getColumnIndex(DataProviderColumns.updated_time_str.toString());
            int indexLikes = cS.getColumnIndex(DataProviderColumns.likes.toString());
            int indexComments = cS.getColumnIndex(DataProviderColumns.comments.toString());
            int index_image_visibility = cS.getColumnIndex(DataProviderColumns.link_image_visibility.toString());
            int index_image_path = cS.getColumnIndex(DataProviderColumns.image_path.toString());
            
            // Built with the same projection, so column i of cS lines up with values[i] and with
            // the indexes found above.
            MatrixCursor cursorReturn = new MatrixCursor(projection);
            
            if (cS != null) {
            	if (cS.moveToFirst()) {
                	do {
                		Object[] values = new Object[projection.length];
                        for (int i = 0; i < projection.length; i++) {
                        	// Every column starts as an HTML-unescaped string. The loop below then
                        	// overwrites the time, likes, comments, image path and description
                        	// visibility entries.
                        	values[i] = Utils.unescapeHtml(cS.getString(i));
                        }
                        // The updated_time column holds created_time (see PROJECTION_APPWIDGETS).
                        // It is parsed once and stored as a long in milliseconds, and
                        // updated_time_str gets its formatted form.
                        long time_millis = TimeUtils.getFacebookTimeStamp(cS.getString(index_updated_time)).getTime(); 
                        values[index_updated_time] = time_millis;
                        if (showLastRefresh) {
                        	values[index_updated_time_str] = TimeUtils.getNiceTimeStamp(time_millis, is24HourFormat);
                        }
                        else {
                        	values[index_updated_time_str] = TimeUtils.getNiceTimeStamp(time_millis, day, hour, minute, second, apostrophe_s, ago);
                        }
                        // Appends the localized suffix to the stored count, so a likes value of
                        // "3" becomes "3" followed by the people_like_this string.
                        values[indexLikes] = String.valueOf(cS.getString(indexLikes)) + mContext.getString(R.string.people_like_this);
                        // "8" means picture was empty in SQL, so the precomputed image path is
                        // cleared instead of pointing at a file that is never downloaded.
                        if (cS.getString(index_image_visibility).equals("8")) {
                            values[index_image_path] = null;
                        };
                        
                        // The singular suffix is used only for exactly "1"; "0" and every other
                        // count take the plural.
                        if (cS.getString(indexComments).equals("1")){
                        	values[indexComments] = String.valueOf(cS.getString(indexComments)) + mContext.getString(R.string.comment);;
                        }
                        else {
                        	values[indexComments] = String.valueOf(cS.getString(indexComments)) + mContext.getString(R.string.comments);;
                        }
                        
                        // Recomputed from the combined caption-plus-description column instead of
                        // the raw description. A row with caption "Cap" and an empty description
                        // yields "Cap\n", which is not empty, so the value becomes "0" here even
                        // though SQL gave "8".
                        values[DataProviderColumns.description_visibility.ordinal()] = (cS.getString(DataProviderColumns.description.ordinal()).equals("") ? "8" : "0" );
                        
                        cursorReturn.addRow(values);
                	} while (cS.moveToNext());
                }
                
                cS.close();
                
            }

            // The notification URI is the incoming one, such as widget_facebook/5, which
            // notifyDatabaseModification later signals for that widget.
            cursorReturn.setNotificationUri(getContext().getContentResolver(), uri);
    		return cursorReturn;
            
		// Group and notification queries pass the caller's arguments straight through and return
		// the SQLite cursor unchanged.
		case URI_GROUP_DATA:
        	qBuilder.setTables(GROUP_TABLE);
            cL = qBuilder.query(db, projection, selection, selectionArgs, "", "", sortOrder);
            cL.setNotificationUri(getContext().getContentResolver(), uri);
            return cL;
            
		case URI_NOTIFICATION_DATA:
        	qBuilder.setTables(NOTIFICATION_TABLE);
            cP = qBuilder.query(db, projection, selection, selectionArgs, "", "", sortOrder);
            cP.setNotificationUri(getContext().getContentResolver(), uri);
            return cP;
            
		default:
			throw new IllegalStateException("Unrecognized URI:" + uri);
		}
	}
	
	/**
	 * Upserts every item under the given group, prunes the group to 100 rows, and returns the
	 * updated_time of the last item processed. The result is "" for an empty list or when an
	 * exception is swallowed before the first item finishes.
	 */
	public static String SaveStatus (Context pContext, String pGroupID, List<FacebookStatusItem> pData)
	{
		String lastSyncTime = "";
		try {
			final ContentResolver contentResolver = pContext.getContentResolver();
        	ContentValues values;
			//Saving to Database
			for (FacebookStatusItem item: pData){
				values = new ContentValues();
				values.put("group_id", pGroupID);
				values.put(DataProviderColumns._id.toString(), item.id);
				values.put(DataProviderColumns.message.toString(), item.message);
				values.put("link", item.link);
				values.put("caption", item.caption);
				
				// Keeps only the last path segment, so "a/b/c.gif" becomes "c.gif". This mutates
				// the item object itself, so callers holding the same list see the trimmed value.
				if (item.icon != null && item.icon != ""){
					item.icon = item.icon.split("/")[item.icon.split("/").length - 1];
				}
				
				values.put("icon", item.icon);
				values.put(DataProviderColumns.type.toString(), item.type);
				values.put("picture", item.picture);
				values.put("created_time", item.created_time);
				values.put(DataProviderColumns.updated_time.toString(), item.updated_time);
				values.put("name", item.name);
				values.put(DataProviderColumns.description.toString(), item.description);
				values.put(DataProviderColumns.from_name.toString(), item.from_name);
				values.put(DataProviderColumns.from_id.toString(), item.from_id);
				values.put("from_category", item.from_category);
				values.put("attribution", item.attribution);
				values.put(DataProviderColumns.photo_id.toString(), item.photo_id);
				// When a count is not put, an update leaves the existing column as it was, and an
				// insert falls back to the table default '0'.
				if (item.comment_count != "0" && item.comment_count != ""){
					values.put(DataProviderColumns.comments.toString(), item.comment_count);
				}
				if (item.likes != "0" && item.likes != ""){
					values.put(DataProviderColumns.likes.toString(), item.likes);
				}
				
                // Upsert: update by _id first, and insert only when no row matched. Because update
                // returns 0 on any exception, an update failure also leads to an insert attempt.
                if(contentResolver.update(CONTENT_URI_STATUS_DATA, values, "_id=?", new String[] {item.id}) == 0) {
                    contentResolver.insert(CONTENT_URI_STATUS_DATA, values);
                }
                // The last item in list order wins. NewsFeedRequestListener stores this value as
                // the next request's since bound.
                lastSyncTime = item.updated_time;
			}
			
			// Keeps the 100 rows in this group with the highest rowid, which means the most
			// recently inserted. Updated rows keep their old rowid. With 130 rows in the group,
			// the 30 inserted earliest are deleted.
			contentResolver.delete(CONTENT_URI_STATUS_DATA, "group_id = ? and _id not in (select _id from " + STATUS_TABLE + " where group_id = ? order by rowid desc limit 100)", new String[] {pGroupID, pGroupID});
		}
		catch (Exception e) {
		}
		
		return lastSyncTime;
	}

	/**
	 * Single-item upsert used when one post is reloaded. Unlike the list variant, it neither trims
	 * the icon nor prunes old rows, and it returns nothing.
	 */
	public static void SaveStatus (Context pContext, String pGroupID, FacebookStatusItem item)
	{
		try {
			final ContentResolver contentResolver = pContext.getContentResolver();
        	ContentValues values;
			//Saving to Database
			values = new ContentValues();
			values.put("group_id", pGroupID);
			values.put(DataProviderColumns._id.toString(), item.id);
			values.put(DataProviderColumns.message.toString(), item.message);
			values.put("link", item.link);
			values.put("caption", item.caption);
			values.put("icon", item.icon);
			values.put(DataProviderColumns.type.toString(), item.type);
			values.put("picture", item.picture);
			values.put("created_time", item.created_time);
			values.put(DataProviderColumns.updated_time.toString(), item.updated_time);
			values.put("name", item.name);
			values.put(DataProviderColumns.description.toString(), item.description);
			values.put(DataProviderColumns.from_name.toString(), item.from_name);
			values.put(DataProviderColumns.from_id.toString(), item.from_id);
			values.put("from_category", item.from_category);
			values.put("attribution", item.attribution);
			values.put(DataProviderColumns.photo_id.toString(), item.photo_id);
			if (item.comment_count != "0" && item.comment_count != ""){
				values.put(DataProviderColumns.comments.toString(), item.comment_count);
			}
			if (item.likes != "0" && item.likes != ""){
				values.put(DataProviderColumns.likes.toString(), item.likes);
			}
			
            if(contentResolver.update(CONTENT_URI_STATUS_DATA, values, "_id=?", new String[] {item.id}) == 0) {
                contentResolver.insert(CONTENT_URI_STATUS_DATA, values);
            }
		}
		catch (Exception e) {
		}
	}

	public static void notifyDatabaseModification(Context pContext, int pAppWidgetID){
        // For widget id 5 this builds widget_facebook/5, the same URI the widget query registered
        // on its cursor, so only that widget's observers are woken.
        final Uri widgetUri = CONTENT_URI_WIDGET.buildUpon().appendEncodedPath(Integer.toString(pAppWidgetID)).build();
        pContext.getContentResolver().notifyChange(widgetUri, null);
        // Clears the widget's loading indicator after it has been told to re-read its data.
        FacebookWidget.setLoading(pContext, pAppWidgetID, "com.evvilin.colorize.Facebook.action.NOTIFY_LOADING", false);
	}
	
	public static void notifyAllWidgetsModification(Context pContext){
		
		// Notifies each widget id stored in preferences, one at a time.
		int [] IDs = Preferences.getAllFacebookWidgetIds(pContext);
		for (int id: IDs) {
	        notifyDatabaseModification(pContext, id);
		}
	}
	
	public static void LoadingNewData(Context pContext, Integer pAppWidgetID){

		// A null widget id means "all widgets"; otherwise only the given widget is marked loading
		// and notified.
		int [] allWidgetIds = {};
		if (pAppWidgetID == null) {
			allWidgetIds = Preferences.getAllFacebookWidgetIds(pContext);
		}
		else {
			allWidgetIds = new int[] {pAppWidgetID};
		}

		if (allWidgetIds.length == 0) {
			// When no widget ids are stored, registerService and then removeService are called, in
			// that order.
			UpdateService.registerService(pContext);
			UpdateService.removeService(pContext);
		}
		
		// When offline, no request is made; the widgets are only notified, so they redraw from
		// cached rows and their loading state is cleared.
		if (Utils.isOnline(pContext)) {
	        final Facebook mFacebook = new Facebook(FacebookLogin.APP_ID());
	        SessionStore.restore(mFacebook, pContext);
	        final AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(mFacebook);

    		// With no valid session, a toast asks the user to log in, and the widgets are never
    		// marked as loading.
    		if (!mFacebook.isSessionValid()) {
                Toast toast = Toast.makeText(pContext, pContext.getString(R.string.facebook_require_login), Toast.LENGTH_LONG);
                toast.show();
    		}
    		else {
				String graphPath = "";
				// Widgets are marked loading before the request; NewsFeedRequestListener clears
				// this on both success and failure paths.
				FacebookWidget.setLoading(pContext, allWidgetIds, "com.evvilin.colorize.Facebook.action.NOTIFY_LOADING", true);
				
    	        String preferences_group_data = Preferences.getPreferences("PREF_DATA_%d", Preferences.FACEBOOK);
    	        String groupID = Preferences.getString(pContext, preferences_group_data, "S");
    	        String since = "0";
    	        // "P" loads the user's own feed, "S" the home stream, and any other value is
    	        // treated as a group id. The since key matches what onComplete writes: "S" uses
    	        // FB_LAST_SYNC and every other group uses its own id as the key.
    	        if (groupID.equals("P")) {
    	        	graphPath = "me/feed";
    	        	since = Preferences.getString(pContext, groupID, "0");
    	        }
    	        else if (groupID.equals("S")){
    	        	graphPath = "me/home";
    	        	since = Preferences.getString(pContext, "FB_LAST_SYNC", "0");
    	        	
    	        }
    	        else
    	        {
    	        	graphPath = groupID + "/feed";
    	        	since = Preferences.getString(pContext, groupID, "0");
    	        
    	        }
    	        
    	        // A stored value of "0" means no limit parameter is sent, leaving the page size to
    	        // the API.
    	        String limit = Preferences.getString(pContext, Preferences.getPreferences("PREF_MAX_LOAD_ITEM_%d", Preferences.FACEBOOK), "0");
    	        
    	        Bundle params = new Bundle();
    	        if (!limit.equals("0")) {
    	        	 params.putString("limit", limit);
    	        }

		        try {
		        	// since is sent only when it parses and is not in the future. A parse error is
		        	// swallowed, so the request simply goes out without a lower bound.
		        	if (!since.equals("0") && TimeUtils.getFacebookTimeStamp(since).getTime() <= (new Date().getTime())){
		        		params.putString("since", since);
		        	}
		        }
		        catch (Exception err){
		        	
		        }
		        // The asynchronous runner returns at once; the response is handled later in
		        // NewsFeedRequestListener.onComplete, with widget notification turned on.
		        mAsyncRunner.request(graphPath, params, new NewsFeedRequestListener(pContext, allWidgetIds, groupID, true));
		        
		        // Groups are fetched only for pro users, and notifications only when pro and the
		        // notification preference is on.
		        if (VerifyService.IsPro(pContext)) {
			        mAsyncRunner.request("me/groups", new GroupRequestListener(pContext));

			        //Load notifications
			        if (Preferences.getEnableNotification(pContext)){
			        	mAsyncRunner.request("me/notifications", new NotificationRequestListener(pContext));
			        }
		        }

		        // Runs right after the requests are queued, without waiting for their responses.
		        Utils.ClearCache(pContext);
    		}
		}
		else {
			if (pAppWidgetID == null) {
				notifyAllWidgetsModification(pContext);
			}
			else {
				notifyDatabaseModification(pContext, pAppWidgetID);
			}
		}
	}
	
	
    /**
     * Saves a feed response, notifies widgets, then makes a second, slower pass: it fills in
     * missing photo pictures, reloads "commented on a post" items, saves again, notifies again,
     * and downloads images.
     */
    public static class NewsFeedRequestListener extends BaseRequestListener {

		private int[] appWidgetIds = null;
    	private Context context;
    	private String mGroupID = "S";
    	private boolean mNotifyChanged = false;
    	
        public NewsFeedRequestListener(Context pContext, int[] pAppWidgetIds, String pGroupID, boolean pNotifyChanged) {
        	context = pContext;
        	appWidgetIds = pAppWidgetIds;
        	mGroupID = pGroupID;
        	mNotifyChanged = pNotifyChanged;
        }
        
        /**
         * Each transport error only clears the widgets' loading state; no rows are changed.
         */
        public void onFileNotFoundException(FileNotFoundException e, Object state) {
        	//Notify about loading error
        	notifyLoading();
        }

        public void onMalformedURLException(MalformedURLException e, Object state) {
        	//Notify about loading error            	
        	notifyLoading();
        }

        public void onIOException(IOException e, Object state) {
        	//Notify about loading error            	
        	notifyLoading();
        }

        @Override
        public void onComplete(final String response, final Object state) {
            try {
            	//Parse the feed response
    	        List<FacebookStatusItem> FBData = FacebookStreamTransforms.transformData(Util.parseJson(response));
    	        // The first save makes the new posts visible before the slower per-post requests
    	        // below.
    	        String lastSyncTime = SaveStatus(context, mGroupID, FBData);

    	        // Stored under the same key LoadingNewData reads as since: FB_LAST_SYNC for "S",
    	        // and the group id for every other group.
    	        if(lastSyncTime != ""){
                 	if (mGroupID.equals("S")) {
                 		Preferences.setPref(context, "FB_LAST_SYNC", lastSyncTime);
                 	}
                 	else {
                 		Preferences.setPref(context, mGroupID, lastSyncTime);
                 	}
                }
    	        if (mNotifyChanged) {
    	        	for (int appWidgetId : appWidgetIds) {
    	        		notifyDatabaseModification(context, appWidgetId);
    	        	}
    	        }
    	        
                // The second pass runs only when online. Its fb.request calls are synchronous and
                // run on the listener's thread.
                if (Utils.isOnline(context)) {
                	DrawableManager drawableManager = new DrawableManager();
                	
        	        final Facebook fb = new Facebook(FacebookLogin.APP_ID());
        	        SessionStore.restore(fb, context);

        	        String postResponse;
        	        JSONObject post;
        	    	Bundle params = new Bundle();
    	            for (FacebookStatusItem status: FBData) {
    	            	
    	            	// A photo post with no picture gets it from the photo object fetched by
    	            	// photo_id. The list item is changed in place, so the save below stores
    	            	// it. Errors for one post are swallowed, and the loop goes on.
    	            	if (status.type.equals("photo") && status.picture.equals("")){
    	            		try {
			                    postResponse = fb.request(status.photo_id);
			                    post = Util.parseJson(postResponse);
    	            			if (post.has("picture")){
    	            				status.picture = post.optString("picture");		            				
    	            			}
    	            		}
    	            		catch (FacebookError | Exception err) {}
    	            	}

    	            	// Posts whose message contains this phrase are reloaded by id and saved at
    	            	// once.
    	            	if (status.message.contains("commented on a post")) {
    	            		try {
			                    postResponse = fb.request(status.id);
			                    post = Util.parseJson(postResponse);
			                    // The reloaded post takes the list item's place, so the list saved
			                    // below keeps it.
			                    int index = FBData.indexOf(status);
			                    status = FacebookStreamTransforms.transformPostData(post);
			                    FBData.set(index, status);
			            		SaveStatus(context, mGroupID, status);
    	            		}
    	            		catch (FacebookError | Exception err) {}
    	            		
    	            	}
    	            }
	        		// Re-saves the whole list so the pictures filled in above reach the database.
	        		// This also re-prunes the group to 100 rows.
	        		SaveStatus(context, mGroupID, FBData);

	        		if (mNotifyChanged) {
	        			for (int appWidgetId : appWidgetIds) {
	        				notifyDatabaseModification(context, appWidgetId);
	        			}
	        		}
	        		
    	            // Avatars are cached as from_id.jpg, and post pictures as "P" + id + ".jpg",
    	            // which are the names the user_photo and image_path expressions in
    	            // PROJECTION_APPWIDGETS point to.
    	            for (FacebookStatusItem status: FBData) {
                		drawableManager.fetchWebToCacheOnThread(Facebook.getGraphUrl() + status.from_id + "/picture", status.from_id + ".jpg", true, Preferences.getIsRoundCorner(context));
                		if (!status.icon.equals("")){
                			drawableManager.fetchWebToCacheOnThread(status.icon, status.icon.split("/")[status.icon.split("/").length - 1], false);
                		}
                		if (!status.picture.equals("")){
                			drawableManager.fetchWebToCacheOnThread(status.picture, "P" + status.id + ".jpg", false);
                		}
    	            }
                }
            	// Empties the parsed list once both saves and all image fetches are queued.
            	FBData.clear();
            }
            catch (FacebookError | Exception e) {
            	//Notify about loading error
            	notifyLoading();
            }
        }
        
        private void notifyLoading(){
        	//Notify about loading error
        	if (mNotifyChanged) {
        		FacebookWidget.setLoading(context, appWidgetIds, "com.evvilin.colorize.Facebook.action.NOTIFY_LOADING", false);
        	}
        }
    }
   
    /**
     * Upserts each group from a groups response by _id. Errors are swallowed, and no widget is
     * notified.
     */
    public static class GroupRequestListener extends BaseRequestListener {

    	private Context context;
    	
        public GroupRequestListener(Context pContext) {
        	context = pContext;
        }
        
        @Override
        public void onComplete(final String response, final Object state) {
            try {
            	//Parse the groups response
    	        List<FacebookGroupItem> FBData = FacebookStreamTransforms.transformGroupsData(Util.parseJson(response));
    	        
            	final ContentResolver contentResolver = context.getContentResolver();
	        	ContentValues values;
				//Saving to Database
				for (FacebookGroupItem item: FBData){
					values = new ContentValues();
					values.put(GroupDataProviderColumns._id.toString(), item.id);
					values.put(GroupDataProviderColumns.name.toString(), item.name);
					
					values.put(GroupDataProviderColumns.unread.toString(), item.unread);
					values.put(GroupDataProviderColumns.bookmark_order.toString(), item.bookmark_order);
					
					if(contentResolver.update(CONTENT_URI_GROUP_DATA, values, "_id=?", new String[] {item.id}) == 0) {
	                    contentResolver.insert(CONTENT_URI_GROUP_DATA, values);
	                }
				}
            }
            catch (FacebookError | Exception e) {
            }
        }
   }
    
    /**
     * Upserts each notification by _id. Only notifications not seen before, where update matched
     * no row, are inserted and shown to the user.
     */
    public static class NotificationRequestListener extends BaseRequestListener {

    	private Context context;
    	
        public NotificationRequestListener(Context pContext) {
        	context = pContext;
        }
        
        @Override
        public void onComplete(final String response, final Object state) {
            try {
            	final ContentResolver contentResolver = context.getContentResolver();
    	        // A response without a "data" array is ignored.
    	        JSONArray items = Util.parseJson(response).optJSONArray("data");

    	        if (items != null){
	                JSONObject item;           	
	                ContentValues values = null;
	        	
	                for (int k = 0; k < items.length(); k++) {
	        	        values = new ContentValues();
	        	        item = items.getJSONObject(k);
	        	        String notify_id = item.optString("id");
	        	        String title = item.optString("title");
	        	        String link = item.optString("link");
	        	        
	        	        values.put(NotificationDataProviderColumns._id.toString(), notify_id);
	        	        values.put(NotificationDataProviderColumns.title.toString(), title);
	        	        values.put(NotificationDataProviderColumns.link.toString(), link);
		        		values.put(NotificationDataProviderColumns.updated_time.toString(), item.optString("updated_time"));
		        		
		        		// An existing row is only refreshed and raises no new notification, so
		        		// each notification id is shown once. A new row keeps unread at its
		        		// default '1'.
		        		if(contentResolver.update(CONTENT_URI_NOTIFICATION_DATA, values, "_id=?", new String[] {notify_id}) == 0) {
		                    contentResolver.insert(CONTENT_URI_NOTIFICATION_DATA, values);
		                    String from_id = "";
		                    String updated_post_id = "";
		                    // A link containing "posts" uses its last path segment as the post id,
		                    // so "a/posts/123" gives "123". A link with "story_fbid=456&x=1" gives
		                    // "456". In both cases from_id comes from the "to" object.
		                    // getJSONObject throws when "to" is absent, and the outer catch then
		                    // stops the loop after this row is already inserted.
		                    if (link.indexOf("posts") != -1) {
		                    	updated_post_id = link.split("/")[link.split("/").length - 1];
		                    	from_id = item.getJSONObject("to").optString("id");
		                    }
		                    else if (link.indexOf("story_fbid") != -1){
		                    	updated_post_id = link.split("story_fbid=")[link.split("story_fbid=").length - 1].split("&")[0];
		                    	from_id = item.getJSONObject("to").optString("id");
		                    }
		                    else  {
		                    	// Other links get no post or sender id, but the notification is
		                    	// still shown with its link and title.
		                    	updated_post_id = "";
		                    }
		                    
		                	FacebookView.showNotification(context, from_id, updated_post_id, link, "Facebook", title);
		        		}	        		
	                }        	
    	        }
            }
            catch(FacebookError e) {
            }
            catch (Exception e) {
            	// Any other failure, including a missing "to" object, ends processing of the
            	// remaining items in this response.
            	e.printStackTrace();
            }
        }
   }
}
