/*
 * Caches LinkedIn network updates in a SQLite table and serves them to widgets through this
 * ContentProvider. LoadingNewData starts an asynchronous request, and PeopleNetworkUpdateListener
 * parses the JSON reply. SavePeopleNetworkUpdate then writes the rows back through the
 * ContentResolver into insert, update and delete, and each widget's URI is notified so it
 * re-queries. query reads at most 100 rows, newest first, and copies them into a MatrixCursor with
 * unescaped text and readable timestamps. The static mContext set in onCreate lets query read the
 * time-format preference.
 */
package com.evvilin.colorize.LinkedIn;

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

import com.evvilin.colorize.R;
import com.evvilin.core.Date.TimeUtils;
import com.evvilin.core.Drawable.DrawableManager;
import com.evvilin.core.LinkedIn.AsyncLinkedInRunner;
import com.evvilin.core.LinkedIn.BaseRequestListener;
import com.evvilin.core.LinkedIn.LinkedIn;
import com.evvilin.core.LinkedIn.LinkedInStreamTransforms;
import com.evvilin.core.LinkedIn.PeopleNetworkUpdateItem;
import com.evvilin.core.Preferences;
import com.evvilin.core.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkedInDataProvider extends ContentProvider {

	public static final String AUTHORITY = "com.evvilin.colorize.LinkedIn.provider"; 
	
	public static final String PEOPLE_NETWORK_UPDATE_TABLE = "people_network_updates";
	
	private static final int URI_PEOPLE_NETWORK_UPDATE_DATA = 0;
	
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	
	/**
	 * Widget URIs are this URI plus a widget ID suffix, which notifyDatabaseModification appends.
	 */
	public static final Uri CONTENT_URI_PEOPLE_NETWORK_UPDATE_DATA = CONTENT_URI.buildUpon()	    
	.appendEncodedPath(PEOPLE_NETWORK_UPDATE_TABLE+"_data").build();
	
	private static final UriMatcher URI_MATCHER;
	
	public enum DataProviderColumns {
		_id,
		name,
		headline,
		current_status,
		timestamp,
		update_key,
		update_type,
		picture_url,
		user_photo,
		comments,
		likes,
		comment_visibility,
		like_visibility
	}
	
	/**
	 * Must follow DataProviderColumns order, because query addresses values by enum ordinal.
	 * Several columns are computed in SQL: NCON updates get a fixed status text, user_photo is a
	 * cache path built from the name, and the visibility columns are 8 when the count is '0' and 0
	 * otherwise, matching View.GONE and View.VISIBLE.
	 */
	public static final String[] PROJECTION_APPWIDGETS = new String[] {
		DataProviderColumns._id.toString(),
		DataProviderColumns.name.toString(),
		DataProviderColumns.headline.toString(),
		"CASE WHEN ifnull(update_type,'') = 'NCON' THEN 'is now a connection' ELSE current_status END as " + DataProviderColumns.current_status.toString(),
		DataProviderColumns.timestamp.toString(),
		DataProviderColumns.update_key.toString(),
		DataProviderColumns.update_type.toString(),
		DataProviderColumns.picture_url.toString(),
		"'" + Preferences.ExternalStorageDirectory + "/.colorize/'||name||'.jpg' as " + DataProviderColumns.user_photo.toString(),
		"'comment('||comments||')'" + DataProviderColumns.comments.toString(),
		"'likes('||likes||')'" + DataProviderColumns.likes.toString(),
		"CASE WHEN ifnull(comments,'') = '0' THEN 8 ELSE 0 END as " + DataProviderColumns.comment_visibility.toString(),
		"CASE WHEN ifnull(likes,'') = '0' THEN 8 ELSE 0 END as " + DataProviderColumns.like_visibility.toString(),
	};
	 
	private static class DatabaseHelper extends SQLiteOpenHelper {

		public static final String DATABASE_NAME = "linkedin.db";
		public static final int DATABASE_VERSION = 5;

		public DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Only fetched fields are stored; user_photo and the two visibility columns exist only
			// in the projection.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + PEOPLE_NETWORK_UPDATE_TABLE + " ("
					+ DataProviderColumns._id.toString() + " TEXT PRIMARY KEY, "	
					+ DataProviderColumns.name.toString()	+ " TEXT, "
					+ DataProviderColumns.headline.toString() 	+ " TEXT, "
					+ DataProviderColumns.current_status.toString() + " TEXT, "
					+ DataProviderColumns.timestamp.toString() 	+ " INT, "
					+ DataProviderColumns.update_type.toString() 	+ " TEXT, "
					+ DataProviderColumns.comments.toString() 	+ " TEXT DEFAULT '0', "
					+ DataProviderColumns.likes.toString() 	+ " TEXT DEFAULT '0', "
					+ DataProviderColumns.update_key.toString() 	+ " TEXT, "
					+ DataProviderColumns.picture_url.toString()+ " TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade discards every cached update and recreates an empty table, which the next
			// fetch fills again.
			db.execSQL("DROP TABLE IF EXISTS " + PEOPLE_NETWORK_UPDATE_TABLE);      
			onCreate(db);
		}	
	}
	  
	private DatabaseHelper mOpenHelper;
	private static Context mContext = null;

	/**
	 * The bare data URI and the URI with a numeric suffix map to the same code; no operation
	 * filters by the suffix, so a widget ID in the path only decides which observers are notified.
	 */
	static
	{
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, PEOPLE_NETWORK_UPDATE_TABLE + "_data", URI_PEOPLE_NETWORK_UPDATE_DATA);
		URI_MATCHER.addURI(AUTHORITY, PEOPLE_NETWORK_UPDATE_TABLE + "_data/#", URI_PEOPLE_NETWORK_UPDATE_DATA);
	}

	@Override
	public boolean onCreate() {
		mContext = getContext();
		mOpenHelper = new DatabaseHelper(mContext);
		return (mOpenHelper == null) ? false : true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = 0;    	
		switch (URI_MATCHER.match(uri)) {
		case URI_PEOPLE_NETWORK_UPDATE_DATA:
			count = db.delete(PEOPLE_NETWORK_UPDATE_TABLE, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}    	
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
	    String table;
	    Uri contentUri;
	    
	    SQLiteDatabase db = mOpenHelper.getWritableDatabase();    

	    ContentValues values;
	    if (initialValues != null) {
	    	values = new ContentValues(initialValues);
	    } else {
	    	values = new ContentValues();      
	    }
	  
	    switch (URI_MATCHER.match(uri)) {
	    	case URI_PEOPLE_NETWORK_UPDATE_DATA:
	    		table = PEOPLE_NETWORK_UPDATE_TABLE;
	    		contentUri = CONTENT_URI_PEOPLE_NETWORK_UPDATE_DATA;
	    		break;
	    	default:
	    		throw new IllegalArgumentException("Unknown URI " + uri);      
	    }
	
	    // insert the values into the table
	    long rowId = db.insert(table, DataProviderColumns._id.toString(), values);
	    Uri newUri = null;
	    // _id is a TEXT primary key, so this is SQLite's internal rowid, and the returned URI
	    // carries that number rather than the item's _id.
	    if (rowId > 0) 
	    {
	    	newUri = ContentUris.withAppendedId(contentUri, rowId);
	    } 
	    else 
	    {
	    	throw new SQLException("Failed to insert row into " + uri);
	    }
	    return newUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();  
		int count = 0;
		String table;
		// Every exception, an unknown URI included, is printed and swallowed, so a failure returns
		// 0; SavePeopleNetworkUpdate reads 0 as no matching row and inserts instead.
		try {
			switch (URI_MATCHER.match(uri)) {
				case URI_PEOPLE_NETWORK_UPDATE_DATA:
					table = PEOPLE_NETWORK_UPDATE_TABLE;
					count = db.update(table, values, selection, selectionArgs);
					break;
				default:
					throw new IllegalArgumentException("Unknown URI " + uri);
			}
		} 
		catch(Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	@Override
	public Cursor query(Uri uri, 
						String[] projection, 
						String selection, 
						String[] selectionArgs, 
						String sortOrder)
	{
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		
		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		
		String order = "";
		String group = "";
		String having = "";
		String limit = "";

		switch (URI_MATCHER.match(uri)) 
		{
			case URI_PEOPLE_NETWORK_UPDATE_DATA:				
				qBuilder.setTables(PEOPLE_NETWORK_UPDATE_TABLE);
				order = DataProviderColumns.timestamp + " desc";
				limit = "100";
				
				Cursor cursor = qBuilder.query(db, projection, selection, selectionArgs, group, having, order, limit);				

		    	boolean is24HourFormat = Preferences.getTimeFormatVal(mContext);
				
				// Rows are copied into a MatrixCursor so values can be rewritten; timestamp,
				// picture_url and user_photo are addressed by ordinal, so the projection must be
				// in enum order.
				MatrixCursor ret = new MatrixCursor(projection);
				
		        if (cursor != null)
				{
				    if (cursor.moveToFirst()) 
				    {
				    	do 
				        {
						    Object[] values = new Object[projection.length];
						    for(int i = 0;i < projection.length;i++){
						    	values[i] = Utils.unescapeHtml(cursor.getString(i));;
						    }
						    
						    // The stored timestamp is read as a string, parsed to a long and
						    // replaced by TimeUtils's formatted text in the 12- or 24-hour style
						    // read above.
						    values[DataProviderColumns.timestamp.ordinal()] = 
						    		TimeUtils.getNiceTimeStamp(  
						    			Long.valueOf(cursor.getString(DataProviderColumns.timestamp.ordinal())).longValue(),
							    		is24HourFormat );
		
						    // With no picture URL the cache path is dropped, so the widget gets a
						    // null user_photo rather than a path that onComplete never downloads
						    // to.
						    if (cursor.getString(DataProviderColumns.picture_url.ordinal()).equals(""))
						    	values[DataProviderColumns.user_photo.ordinal()] = null;
						    		
						    ret.addRow(values);
				        } 
				    	while (cursor.moveToNext()); 
				    }// moveToFirst	    
				    cursor.close();
				}
				
				ret.setNotificationUri(getContext().getContentResolver(), uri);
				return ret;

			default:
				throw new IllegalStateException("Unrecognized URI:" + uri);
		}
	}
	
	/* Utilities for widgets */
	/** Declare that the database has been updated. */
	public static void notifyDatabaseModification(Context context, int appWidgetId) 
	{    
		// Notifies the data URI suffixed with this widget's ID, then clears that widget's loading
		// indicator.
		Uri data = CONTENT_URI_PEOPLE_NETWORK_UPDATE_DATA.buildUpon().appendEncodedPath(Integer.toString(appWidgetId)).build();

		context.getContentResolver().notifyChange(data, null);
		LinkedInWidget.setLoading(context, appWidgetId , "com.evvilin.colorize.LinkedIn.action.NOTIFY_LOADING", false);
	}
	
	/** Notify that widget has been updated.
	 * All widgets will be updated.
	 * 
	 * @param context the context.
	 */
	public static void notifyAllWidgetsModification(Context context) 
	{
		int[] ids = Preferences.getAllLinkedInWidgetIds(context);
		for (int appWidgetId : ids) {
			notifyDatabaseModification(context, appWidgetId);
		}
	}
	
	public static void LoadingNewData(Context context, Integer appWidgetId)
	{
		int[] appWidgetIds;
		
		// A null ID targets every LinkedIn widget.
		if (appWidgetId == null)
			appWidgetIds = Preferences.getAllLinkedInWidgetIds(context);
		else
			appWidgetIds = new int[] { appWidgetId };
		
		// With no widgets, the update service is registered and then removed.
		if (appWidgetIds.length == 0)
		{
			UpdateService.registerService(context);
			UpdateService.removeService(context);
		}
		
		if (Utils.isOnline(context))
		{
			// An empty access secret means no login yet: a toast asks the user to log in, and no
			// request or loading indicator starts.
			if (LinkedInLogin.getAccessSecret(context).equals(""))
			{
				CharSequence text = context.getString(R.string.linkedin_require_login);
				int duration = Toast.LENGTH_LONG;

				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
			}
			else
			{
				LinkedIn linkedIn = new LinkedIn(Keys.LINKEDIN_CONSUMER_KEY,
						Keys.LINKEDIN_CONSUMER_SECRET, 
						LinkedInLogin.getAccessToken(context),
						LinkedInLogin.getAccessSecret(context));
				AsyncLinkedInRunner mAsyncRunner = new AsyncLinkedInRunner(linkedIn);

				// Loading is switched on for every target widget; the listener switches it off
				// through notifyDatabaseModification on success or notifyLoading on failure.
				LinkedInWidget.setLoading(context, appWidgetIds, "com.evvilin.colorize.LinkedIn.action.NOTIFY_LOADING", true);
				Bundle parameters = new Bundle();

				mAsyncRunner.request(
					"people/~/network/updates?format=json",					
					parameters, 
					"GET",
					new PeopleNetworkUpdateListener(context, appWidgetIds, true)
				);
				
			}
		}
		else //Offline
		{
			// Offline, widgets are only notified so they redraw from cached rows, which also
			// clears their loading state.
			if (appWidgetId == null)
			{
				notifyAllWidgetsModification(context);
			}
			else
			{
				notifyDatabaseModification(context, appWidgetId);
			}
		}
	}
	
	/**
	 * Updates each item by _id and inserts it when no row matched. It then deletes every row
	 * outside the 100 most recently inserted by rowid. Returns the last item's id, or an empty
	 * string for an empty list or when an exception stops the loop early; exceptions are
	 * swallowed.
	 */
	public static String SavePeopleNetworkUpdate(Context context, List<PeopleNetworkUpdateItem> data)
	{
		String lastId = "";
		
		try
		{
			ContentResolver resolver = context.getContentResolver();
			
			resolver.delete(CONTENT_URI_PEOPLE_NETWORK_UPDATE_DATA, "", null);
			
			for (PeopleNetworkUpdateItem item : data)
			{
				ContentValues values = new ContentValues();
				values.put(DataProviderColumns._id.toString(), item.id);
				values.put(DataProviderColumns.name.toString(), item.name);
				values.put(DataProviderColumns.headline.toString(), item.headline);
				values.put(DataProviderColumns.current_status.toString(), item.current_status);
				values.put(DataProviderColumns.timestamp.toString(), item.timestamp);
				values.put(DataProviderColumns.picture_url.toString(), item.picture_url);
				values.put(DataProviderColumns.update_key.toString(), item.update_key);
				values.put(DataProviderColumns.update_type.toString(), item.update_type);
				values.put(DataProviderColumns.comments.toString(), item.comments);
				values.put(DataProviderColumns.likes.toString(), item.likes);
				
				if (resolver.update(CONTENT_URI_PEOPLE_NETWORK_UPDATE_DATA, values, "_id=?", new String[] { item.id }) == 0)
					resolver.insert(CONTENT_URI_PEOPLE_NETWORK_UPDATE_DATA, values);
				
				lastId = item.id;
			}
			
			resolver.delete(CONTENT_URI_PEOPLE_NETWORK_UPDATE_DATA, " _id not in (select _id from people_network_updates order by rowid desc limit " + 100 + ")", null);
			return lastId;
		}
		catch(Exception e) {}
		
		return lastId;
	}
	
	public static class PeopleNetworkUpdateListener extends BaseRequestListener {

		private Context context;
		private int[] appWidgetIds = null;
		/**
		 * When false, neither success nor failure notifies the widgets or touches their loading
		 * state.
		 */
		private boolean mIsNotification = false;
		
		public PeopleNetworkUpdateListener(Context context, int[] appWidgetIds, boolean isNotification) {
			this.context = context;
			this.appWidgetIds = appWidgetIds;
			mIsNotification = isNotification;
		}
		
		public void onFileNotFoundException(FileNotFoundException incomplete) {
			notifyLoading();
		}

		public void onMalformedURLException(MalformedURLException incomplete) {
			notifyLoading();
		}
		
		public void onIOException(IOException incomplete) {
			notifyLoading();
		}

		@Override
		public void onComplete(final String response) {
			try
			{				
				// Parse failures reach the JSONException handler below and only clear the loading
				// state; other exceptions are not caught here.
				List<PeopleNetworkUpdateItem> status = LinkedInStreamTransforms.transformPeopleNetworkUpdate(new JSONObject(response));
				
				SavePeopleNetworkUpdate(context, status);
				
				if (mIsNotification)
				{
					for (int appWidgetId : appWidgetIds)
					{
						notifyDatabaseModification(context, appWidgetId);
					}	
				}
				
				//Cache the user photos
		        boolean shouldDownloadUserImg = Utils.isOnline(context);
		        if (shouldDownloadUserImg)
		        {
					DrawableManager drawableManager = new DrawableManager();
			        for(PeopleNetworkUpdateItem s : status)
					{
						if (!s.picture_url.equals(""))
							drawableManager.fetchWebToCache(s.picture_url, s.name + ".jpg", true, Preferences.getIsRoundCorner(context));						
					}
		        }
		        
		        status.clear();
			}
			catch(JSONException e)
			{
				notifyLoading();
			}
		}
		
		@Override
		public void onException(Exception e) {
			notifyLoading();
		}

		private void notifyLoading()
		{
			if (mIsNotification)
				LinkedInWidget.setLoading(context, appWidgetIds, "com.evvilin.colorize.LinkedIn.action.NOTIFY_LOADING", false);
		}
	}
}
