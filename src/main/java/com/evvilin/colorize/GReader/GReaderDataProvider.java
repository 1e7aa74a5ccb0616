/*
 * Stores Google Reader subscriptions and feed items in a local SQLite database and serves them
 * through a content provider to the app's widgets. A sync starts in LoadingNewData, which reads
 * the stored subscriptions and hands them to an AsyncGReaderRunner. Its callbacks in
 * GReaderFeedRequestListener save each feed with SaveFeed, which writes back through this
 * provider's update and insert, and then refresh the widgets through notifyDatabaseModification.
 * Widgets read their lists through query, which rewrites titles, previews, times and favicons into
 * a MatrixCursor registered on the request URI, so those change notices reach it. SaveSubScription
 * replaces all subscriptions and empties the feed table, and feeds are fetched only once
 * subscriptions are stored.
 */
package com.evvilin.colorize.GReader;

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
import android.text.Html;
import android.view.View;

import com.evvilin.core.Date.TimeUtils;
import com.evvilin.core.GReader.AsyncGReaderRunner;
import com.evvilin.core.GReader.Feed;
import com.evvilin.core.GReader.FeedRequestListener;
import com.evvilin.core.GReader.SubScription;
import com.evvilin.core.GReader.SubScriptionRequestListener;
import com.evvilin.core.Preferences;
import com.evvilin.core.Utils;
import com.evvilin.core.Verify.VerifyService;

import java.util.ArrayList;
import java.util.List;

/**
 * One database backs every URI; the static helpers below either go through the ContentResolver or
 * open their own DatabaseHelper on the same file.
 */
public class GReaderDataProvider extends ContentProvider {
	public static final String AUTHORITY = "com.evvilin.colorize.GReader.provider";
	public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY);
	
	public static final String FEED_TABLE = "feed";
	public static final String SUBSCRIPTION_TABLE = "subscription";
	
	/**
	 * Codes returned by URI_MATCHER; the widget code differs from feed data only in query, where
	 * it adds an unread filter before falling through.
	 */
	private static final int URI_FEED_DATA = 0;
	private static final int URI_SUBSCRIPTION = 1;
	private static final int URI_FEED_WIDGET = 3;
	
	public static final Uri CONTENT_URI_FEED_DATA = CONTENT_URI.buildUpon().appendEncodedPath(FEED_TABLE).build();
	public static final Uri CONTENT_URI_FEED_WIDGET = CONTENT_URI.buildUpon().appendEncodedPath(FEED_TABLE+"_widget").build();
	public static final Uri CONTENT_URI_SUBSCRIPTION_DATA = CONTENT_URI.buildUpon().appendEncodedPath(SUBSCRIPTION_TABLE).build();
	
	/**
	 * Each path is accepted bare or with a numeric segment, but no method reads that segment, so
	 * the selection argument alone decides which rows are touched.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(AUTHORITY, FEED_TABLE, URI_FEED_DATA);
		URI_MATCHER.addURI(AUTHORITY, FEED_TABLE+"/#", URI_FEED_DATA);
		
		URI_MATCHER.addURI(AUTHORITY, SUBSCRIPTION_TABLE, URI_SUBSCRIPTION);
		URI_MATCHER.addURI(AUTHORITY, SUBSCRIPTION_TABLE+"/#", URI_SUBSCRIPTION);
		
		URI_MATCHER.addURI(AUTHORITY, FEED_TABLE+"_widget", URI_FEED_WIDGET);
		URI_MATCHER.addURI(AUTHORITY, FEED_TABLE+"_widget/#", URI_FEED_WIDGET);
	}
	private static class DatabaseHelper extends SQLiteOpenHelper {
		public static final String DATABASE_NAME = "greader.db";
		/**
		 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs.
		 */
		public static final int DATABASE_VERSION = 7;
		
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every column is TEXT, including times and the read and starred flags, so those flags
			// are compared with the strings '0' and '1'; timestampUsec and updated exist in the
			// table but not in the column enum.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+FEED_TABLE+" "+
					" ("+FeedDataProviderColumns._id+" TEXT PRIMARY KEY," +
					" "+FeedDataProviderColumns.subScriptionID+" TEXT," +
					" "+FeedDataProviderColumns.subScriptionName+" TEXT," +
					" "+FeedDataProviderColumns.crawlTimeMsec+" TEXT," +
					" timestampUsec TEXT," +
					
					" "+FeedDataProviderColumns.title+" TEXT," +
					" "+FeedDataProviderColumns.published+" TEXT," +
					" updated TEXT," +
					" "+FeedDataProviderColumns.alternate_href+" TEXT," +
					
					" "+FeedDataProviderColumns.content+" TEXT," +
					" "+FeedDataProviderColumns.short_content+" TEXT," +
					
					" read TEXT DEFAULT '0',"+
					" starred TEXT DEFAULT '0'" +
					
					");");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+SUBSCRIPTION_TABLE+" "+
					" ("+SubScriptionDataProviderColumns._id+" TEXT PRIMARY KEY," +
					" "+SubScriptionDataProviderColumns.title+" TEXT," +
					" "+SubScriptionDataProviderColumns.categories_id+" TEXT," +
					" "+SubScriptionDataProviderColumns.categories_label+" TEXT," +
					
					" "+SubScriptionDataProviderColumns.sortid+" TEXT," +
					" "+SubScriptionDataProviderColumns.count+" TEXT," +
					" "+SubScriptionDataProviderColumns.firstitemmsec+" TEXT," +
					" "+SubScriptionDataProviderColumns.newestItemTimestampUsec+" TEXT" +
					
					");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {	        	
			// Only the feed table is dropped; the subscription table and its rows are kept,
			// because onCreate skips tables that already exist.
			db.execSQL("DROP TABLE IF EXISTS "+FEED_TABLE);
			onCreate(db);
		}
	}
	
	/**
	 * Ordinals double as column positions in PROJECTION_FEED, and query indexes cursor values by
	 * ordinal, so reordering these entries changes which values query rewrites.
	 */
	public enum FeedDataProviderColumns {
		_id,
		subScriptionID,
		subScriptionName,
		crawlTimeMsec,
		
		title,
		published,
		alternate_href,
		
   		/**
   		 * content_visibility and favicon are computed aliases in the projections, not stored
   		 * columns.
   		 */
   		content_visibility,
		favicon,
		short_content,
		
		content
	}
	/**
	 * content_visibility is View.GONE when content is null or empty and 0 (View.VISIBLE)
	 * otherwise; favicon is the subscription id under another name, which query later turns into a
	 * cached file Uri.
	 */
	public static final String[] PROJECTION_FEED = {
		FeedDataProviderColumns._id.toString(),
		FeedDataProviderColumns.subScriptionID.toString(),
		FeedDataProviderColumns.subScriptionName.toString(),
		FeedDataProviderColumns.crawlTimeMsec.toString(),
		
		FeedDataProviderColumns.title.toString(),
		FeedDataProviderColumns.published.toString(),
		FeedDataProviderColumns.alternate_href.toString(),
		
   		"CASE WHEN ifnull(content,'') = '' THEN "+View.GONE+" ELSE 0 END as "+FeedDataProviderColumns.content_visibility.toString(),
		"subScriptionID as "+FeedDataProviderColumns.favicon.toString(),
		FeedDataProviderColumns.short_content.toString(),

   		FeedDataProviderColumns.content.toString(),
	};
	/**
	 * Same as PROJECTION_FEED without content; the ordinals query relies on end at short_content,
	 * so they still line up.
	 */
	public static final String[] PROJECTION_FEED_WIDGET = {
		FeedDataProviderColumns._id.toString(),
		FeedDataProviderColumns.subScriptionID.toString(),
		FeedDataProviderColumns.subScriptionName.toString(),
		FeedDataProviderColumns.crawlTimeMsec.toString(),
		
		FeedDataProviderColumns.title.toString(),
		FeedDataProviderColumns.published.toString(),
		FeedDataProviderColumns.alternate_href.toString(),
		
   		"CASE WHEN ifnull(content,'') = '' THEN "+View.GONE+" ELSE 0 END as "+FeedDataProviderColumns.content_visibility.toString(),
		"subScriptionID as "+FeedDataProviderColumns.favicon.toString(),
		FeedDataProviderColumns.short_content.toString(),

	};
	 /**
	  * Ordinals match the positions in PROJECTION_SUBSCRIPTION, which getSubScriptions uses to
	  * read each cursor row.
	  */
	 public enum SubScriptionDataProviderColumns {
		_id,
		title,
		categories_id,
		categories_label,
		
		sortid,
		count,
		firstitemmsec,
		newestItemTimestampUsec
	}
	public static final String[] PROJECTION_SUBSCRIPTION = {
		SubScriptionDataProviderColumns._id.toString(),
		SubScriptionDataProviderColumns.title.toString(),
		SubScriptionDataProviderColumns.categories_id.toString(),
		SubScriptionDataProviderColumns.categories_label.toString(),
		SubScriptionDataProviderColumns.sortid.toString(),
		SubScriptionDataProviderColumns.count.toString(),
		SubScriptionDataProviderColumns.firstitemmsec.toString(),
		SubScriptionDataProviderColumns.newestItemTimestampUsec.toString(),
	};
	
	/**
	 * Created in onCreate and used by the provider's insert, update, delete and query.
	 */
	private DatabaseHelper mOpenHelper;
	private Context mContext = null;
	
	@Override
	public boolean onCreate() {
		// Kept for reading the time format preference in query.
		mContext = getContext();
		mOpenHelper = new  DatabaseHelper(mContext);
		// A freshly constructed helper is never null, so this returns true; the database itself is
		// only opened on first use.
		return mOpenHelper != null;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// A null selection deletes every row of the matched table; the widget URI is rejected
		// here.
		int count;
		
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		switch (URI_MATCHER.match(uri)) {
		case URI_FEED_DATA:			
			count = db.delete(FEED_TABLE, selection, selectionArgs);
			break;
		case URI_SUBSCRIPTION:			
			count = db.delete(SUBSCRIPTION_TABLE, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return count;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		ContentValues values;
		
		// Copying keeps the caller's ContentValues unchanged.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
				
		String tableName;
		String nullColumnHack;
		Uri contentUri;
		
		switch(URI_MATCHER.match(uri)) {
			case URI_FEED_DATA:
				tableName = FEED_TABLE;
				// Lets an empty ContentValues still insert a row, with _id set to NULL.
				nullColumnHack = FeedDataProviderColumns._id.toString();
				contentUri = CONTENT_URI_FEED_DATA;
				break;
			case URI_SUBSCRIPTION:
				tableName = SUBSCRIPTION_TABLE;
				nullColumnHack = SubScriptionDataProviderColumns._id.toString();
				contentUri = CONTENT_URI_SUBSCRIPTION_DATA;
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		long rowId = db.insert(tableName, nullColumnHack, values);
		if (rowId > 0) {
			Uri newUri = ContentUris.withAppendedId(contentUri, rowId);
			return newUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}
	
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
		// Stays 0 when anything below throws, including the unknown-URI exception, which is
		// printed rather than passed to the caller.
		int count = 0;

		try {
            String tableName;
            switch(URI_MATCHER.match(uri)) {
                case URI_FEED_DATA:
                    tableName = FEED_TABLE;
                    count = db.update(tableName, values, selection, selectionArgs);
                    break;
                case URI_SUBSCRIPTION:
                    tableName = SUBSCRIPTION_TABLE;
                    count = db.update(tableName, values, selection, selectionArgs);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }


        } catch(Exception e) {
			e.printStackTrace();
		}
	
		return count;
	}	
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		
		// A writable handle serves reads too, which also creates the database on first access.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		
		Cursor cursor;
		
		switch(URI_MATCHER.match(uri)) {
			case URI_FEED_WIDGET:
				// Widget shows unread items only, optionally filtered by subscription; falls through to the feed query
				selectionArgs = new String[] {"0"};
				selection =  "read = ?";

				// The stored value "A", which is also the default, means no subscription filter;
				// any other value restricts the list to that subscriptionID.
				String subScriptionID = Preferences.getString(getContext(),Preferences.getPreferences("PREF_DATA_%d", Preferences.GOOGLEREADER),"A" );
				if(subScriptionID.equals("A") == false) {
					selection = "read = ? AND "+FeedDataProviderColumns.subScriptionID+" = ?";
					selectionArgs = new String[] {"0",subScriptionID};
				}
			// Reached directly for feed URIs, or by fall-through with the widget's unread
			// selection.
			case URI_FEED_DATA:
				qBuilder.setTables(FEED_TABLE);
				
				// Returns at most the 400 rows with the largest crawlTimeMsec; empty groupBy and
				// having strings are treated as absent by SQLiteQueryBuilder.
				Cursor c = qBuilder.query(db, projection, selection, selectionArgs, "", "", FeedDataProviderColumns.crawlTimeMsec.toString() + " desc","400");
				
				// Columns come from the caller's projection, so a projection is required here; a
				// null one fails when the cursor is built.
				MatrixCursor myCursor = new MatrixCursor(projection);
				cursor = myCursor;
				
				
				boolean is24HourFormat = Preferences.getTimeFormatVal(mContext);
				if(c != null) {
					if(c.moveToFirst() ) {
						do {
							// Copies every column as a string first; the lines below overwrite
							// specific cells by enum ordinal, which assumes the projection lists
							// columns in FeedDataProviderColumns order at least through
							// short_content.
							Object[] values = new Object[projection.length];
							for(int i=0; i < projection.length; i++) {
								values[i]= c.getString(i);
							}
							
							
							// Stored text may hold HTML entities, so titles and previews are
							// unescaped on every read rather than at save time.
							values[FeedDataProviderColumns.short_content.ordinal()] = Utils.unescapeHtml(c.getString(FeedDataProviderColumns.short_content.ordinal()));		
							values[FeedDataProviderColumns.title.ordinal()] = Utils.unescapeHtml(c.getString(FeedDataProviderColumns.title.ordinal()));								
							// The published cell is replaced by crawlTimeMsec formatted by
							// TimeUtils, so the stored published value never reaches the cursor.
							long time = Long.valueOf(c.getString(FeedDataProviderColumns.crawlTimeMsec.ordinal()));
							values[FeedDataProviderColumns.published.ordinal()] = TimeUtils.getNiceTimeStamp(time,is24HourFormat);
							
							// At this point the favicon cell still holds the subscription id; it
							// is mapped to the subscription URL, then to a favicon file name, then
							// to a cache path, and returned as a Uri.
							String faviconName = SubScription.getFaviconName(SubScription.getUrl(values[FeedDataProviderColumns.favicon.ordinal()].toString()));
							faviconName = Utils.getCacheFilePath(faviconName);
							values[FeedDataProviderColumns.favicon.ordinal()] =  Uri.parse(faviconName);							
							myCursor.addRow(values);
										
						} while (c.moveToNext());
					}
					c.close();
				}
				
				// Using the request URI means notifyChange on feed_widget/<id> from
				// notifyDatabaseModification reaches a cursor opened on that same URI.
				myCursor.setNotificationUri(getContext().getContentResolver(), uri);
				break;
				
			case URI_SUBSCRIPTION:
				qBuilder.setTables(SUBSCRIPTION_TABLE);
				// Subscription rows are returned as stored, with no rewriting and no notification
				// URI.
				cursor = qBuilder.query(db, projection, selection, selectionArgs,"","","");
				break;
				
			default:
				throw new IllegalStateException("Unrecognized URI:" + uri);
		}
		
		return cursor;
	}
	
	public static void notifyDatabaseModification(Context context,int widgetId)
	{
		// Appending the widget id produces the URI that feed_widget/# matches and that widget
		// cursors registered for notifications in query.
		Uri widgetUri = CONTENT_URI_FEED_WIDGET.buildUpon().appendEncodedPath(Integer.toString(widgetId)).build();
		context.getContentResolver().notifyChange(widgetUri, null);
		
		// Sent after the change notice, with false, to clear that widget's loading state.
		GReaderWidget.setLoading(context,new int[]{widgetId},"com.evvilin.colorize.GReader.action.NOTIFY_LOADING",false);
	}
	
	/**
	 * Only shows loading with the given text; no change notification is sent.
	 */
	public static void notifyDatabaseModification(Context context,int widgetId,String loadingText)
	{
		GReaderWidget.setLoading(context,new int[]{widgetId},"com.evvilin.colorize.GReader.action.NOTIFY_LOADING",true,loadingText);
	}

	public static void notifyAllWidgetsModification(Context context)
	{
		// With no stored widget ids the loop does nothing.
		int[] appWidgetIds = Preferences.getAllGReaderWidgetIds(context);
		for (int appWidgetId : appWidgetIds) {
			notifyDatabaseModification(context,appWidgetId);
		}
	}
	
	/**
	 * Runs synchronously on the caller's thread with its own helper, so provider observers get no
	 * change notice from it.
	 */
	static void SaveSubScription(Context mContext,List<SubScription> item)
	{
		try {
			DatabaseHelper db = new DatabaseHelper(mContext);
			SQLiteDatabase myWritableDb = db.getWritableDatabase();
			try {  
				myWritableDb.beginTransaction();
				// Both tables are emptied inside the transaction, so feeds of subscriptions
				// missing from the new list are gone after commit, while a failure before
				// setTransactionSuccessful rolls both deletes back.
				myWritableDb.execSQL("delete from "+SUBSCRIPTION_TABLE);
				myWritableDb.execSQL("delete from "+FEED_TABLE);

				for(SubScription i:item) {
					// Each row has its own catch, so one failing subscription is skipped without
					// aborting the others or the transaction.
					try {
						// INSERT OR REPLACE keyed on _id means duplicate ids in the list leave
						// only the last one.
						String update = "INSERT OR REPLACE INTO "+SUBSCRIPTION_TABLE+" ("
										+SubScriptionDataProviderColumns._id+", "
										+SubScriptionDataProviderColumns.title+", "
										+SubScriptionDataProviderColumns.categories_id+", "
										+SubScriptionDataProviderColumns.categories_label+", "
										+SubScriptionDataProviderColumns.sortid+", "
										+SubScriptionDataProviderColumns.count+", "
										+SubScriptionDataProviderColumns.firstitemmsec+", "
										+SubScriptionDataProviderColumns.newestItemTimestampUsec+") SELECT ?,?,?,?,?,?,?,?";
						
						// String.valueOf stores a null field as the text "null".
						myWritableDb.execSQL(update, new Object[]{String.valueOf(i.id), String.valueOf(i.title),
								String.valueOf(i.categories_id), String.valueOf(i.categories_label),
								String.valueOf(i.sortid), String.valueOf(i.count),
								String.valueOf(i.firstitemmsec), String.valueOf(i.newestItemTimestampUsec)});
					} catch (Exception e) {
						
					}
				}
				myWritableDb.setTransactionSuccessful();
			} 
			finally {  
				// endTransaction commits only if setTransactionSuccessful ran; the outer catch
				// swallows any failure, so callers get no signal.
				myWritableDb.endTransaction();
				myWritableDb.close();
			}   
	    } catch (Exception e) {
	    }
	}
	
	/**
	 * Returns the timestampUsec of the last item saved, or an empty string if none was saved.
	 */
	protected static String SaveFeed(Context mContext,String subScriptionID,List<Feed> item)
	{
		String lastSync = "";
		try {		
			ContentResolver cr = mContext.getContentResolver();

			// Keep starred items and the 100 newest of this subscription
			cr.delete(CONTENT_URI_FEED_DATA, "starred = '0' and "+FeedDataProviderColumns.subScriptionID+"=? and _id not in (select _id from "+FEED_TABLE+" where "+FeedDataProviderColumns.subScriptionID+"=? order by rowid desc limit 100)",
					new String[]{String.valueOf(subScriptionID), String.valueOf(subScriptionID)});
			
			for(Feed i:item) {
				// Html.fromHtml drops the markup so the preview is plain text before trimming.
				String short_content = Html.fromHtml(i.content).toString();
				
				// Trimming happens before the character cleanup, so a 450-character text becomes
				// 300 characters plus "..." (303) and may shrink further below.
				if(short_content.length() > 300) {
					short_content = short_content.substring(0,300)+"...";
				}
				// Remove characters that don't render from the preview text
				short_content = short_content.replace("\\n", "<br>").replace("\\/", "/").replace("\\", "").replace("\uFFFC ", "").replace("\uFFFC", "").replace("\n","");
				
				
				ContentValues values = new ContentValues();
				
				values.put(FeedDataProviderColumns._id.toString(), i.id);
				values.put(FeedDataProviderColumns.subScriptionID.toString(), i.subScriptionID);
				values.put(FeedDataProviderColumns.subScriptionName.toString(), i.subScriptionName);
				values.put(FeedDataProviderColumns.crawlTimeMsec.toString(), i.crawlTimeMsec);
				
				values.put(FeedDataProviderColumns.title.toString(), i.title);
				values.put(FeedDataProviderColumns.published.toString(), i.published);
				values.put(FeedDataProviderColumns.alternate_href.toString(), i.alternate_href);
				values.put(FeedDataProviderColumns.content.toString(), i.content);
			
				// The literal key is the same name as FeedDataProviderColumns.short_content.
				values.put("short_content", short_content);
				
				
				String where = FeedDataProviderColumns._id.toString() + "=?";   

				// Updates by _id first and inserts only when no row matched; because read and
				// starred are never put in values, a refetched item keeps those flags.
				int updatedRows = cr.update(CONTENT_URI_FEED_DATA, values, where, new String[]{i.id});
				if (updatedRows == 0) {
				    cr.insert(CONTENT_URI_FEED_DATA, values);
				}
				
				// Ends as the timestampUsec of the last list item, so the result depends on the
				// order the runner delivers items.
				lastSync = i.timestampUsec;
			}
			
			// Written even for an empty list, in which case newestItemTimestampUsec becomes an
			// empty string.
			ContentValues values = new ContentValues();
			values.put(SubScriptionDataProviderColumns.newestItemTimestampUsec.toString(), lastSync);
			String where = SubScriptionDataProviderColumns._id.toString() + "=?";
			// Matches nothing if the subscription row no longer exists, which happens after
			// SaveSubScription drops it.
			cr.update(CONTENT_URI_SUBSCRIPTION_DATA, values, where, new String[]{subScriptionID});
		} catch (Exception e) {
		}
		return lastSync;
	}
	
	/**
	 * Writes straight to the database, so widgets see the change only after their next
	 * notification or query; an unknown id changes no row.
	 */
	public static void MarkAsRead(Context mContext,String id)
	{
		try {
			DatabaseHelper db = new DatabaseHelper(mContext);
			SQLiteDatabase myWritableDb = db.getWritableDatabase();
			try {  
				myWritableDb.beginTransaction();
				myWritableDb.execSQL("update "+FEED_TABLE+" set read = '1' where _id =?", new Object[]{id});
				myWritableDb.setTransactionSuccessful();
			} 
			finally {  
				myWritableDb.endTransaction();
				myWritableDb.close();
			}   
	    } catch (Exception e) {
	    }
	}
	
	public static void LoadingNewData(Context context,Integer widgetId)
	{
		int[] appWidgetIds;
		// A null widgetId means every stored widget is refreshed.
		if(widgetId == null) {
			appWidgetIds = Preferences.getAllGReaderWidgetIds(context);
		} else {
			appWidgetIds = new int[]{widgetId};
		}
		
		// With no widgets, the service is registered and then removed, in that order.
		if(appWidgetIds.length == 0) {
			UpdateService.registerService(context);
			UpdateService.removeService(context);
		}

		// When offline, no fetch happens; widgets are only notified so they requery stored data.
		if(Utils.isOnline(context) == true) {
			GReaderWidget.setLoading(context,appWidgetIds,"com.evvilin.colorize.GReader.action.NOTIFY_LOADING",true);
			
			List<SubScription> subScription = GReaderDataProvider.getSubScriptions(context);
	
			// Without stored subscriptions nothing is fetched, so syncSubScription has to have
			// filled the table first.
			if(!subScription.isEmpty()) {
				
				AsyncGReaderRunner mAsyncRunner = new AsyncGReaderRunner();
				
				mAsyncRunner.setAuthKey(GReaderLogin.getAuthKey(context));
				
				// Item limit passed to requestFeed: 50 normally, 15 when VerifyService.IsPro is
				// true.
				int limit = 50;
				if(VerifyService.IsPro(context)) {
					limit = 15;
				}

				// The listener keeps these widget ids so its callbacks refresh only the widgets
				// that asked.
				FeedRequestListener listener = new GReaderDataProvider.GReaderFeedRequestListener(context,appWidgetIds);
				mAsyncRunner.requestFeed(listener,subScription,limit);
			} else {
				// Nothing to fetch: the loading line set above is cleared again.
				GReaderWidget.setLoading(context,appWidgetIds,"com.evvilin.colorize.GReader.action.NOTIFY_LOADING",false);
			}
		} else {
			if(widgetId == null) {
				GReaderDataProvider.notifyAllWidgetsModification(context);
			} else {
				GReaderDataProvider.notifyDatabaseModification(context, widgetId);
			}
		}
	}
	
	/**
	 * Fills only id, title and newestItemTimestampUsec of each SubScription; an empty list results
	 * when the cursor is null or has no rows.
	 */
	public static List<SubScription> getSubScriptions(Context context)
	{
		List<SubScription> subScriptions = new ArrayList<SubScription>();
		ContentResolver content = context.getContentResolver();
		Cursor c = content.query(GReaderDataProvider.CONTENT_URI_SUBSCRIPTION_DATA, GReaderDataProvider.PROJECTION_SUBSCRIPTION, null, null, null);
		
		if(c != null) {
			if(c.moveToFirst()) {
				do {
					
					SubScription object = new SubScription();

					
					object.id = c.getString(SubScriptionDataProviderColumns._id.ordinal());
					object.title = c.getString(SubScriptionDataProviderColumns.title.ordinal());				
					object.newestItemTimestampUsec = c.getString(SubScriptionDataProviderColumns.newestItemTimestampUsec.ordinal());
					subScriptions.add(object);
					
				}  while(c.moveToNext());
			}
			c.close();
		}
		return subScriptions;
	}
	
	/**
	 * Returns at once; the fetched list is saved later by
	 * GReaderSubScriptionRequestListener.onComplete.
	 */
	public static void syncSubScription(Context context,String authKey) {
		AsyncGReaderRunner mAsyncRunner = new AsyncGReaderRunner();
		mAsyncRunner.setAuthKey(authKey);
		
		SubScriptionRequestListener listener = new GReaderDataProvider.GReaderSubScriptionRequestListener(context);
		mAsyncRunner.requestSubScription(listener);
	}
	

	/**
	 * Errors are ignored, so a failed fetch leaves the stored subscriptions and feeds unchanged.
	 */
	public static class GReaderSubScriptionRequestListener implements SubScriptionRequestListener {
		private Context mContext;
		
		public GReaderSubScriptionRequestListener(Context context) {
			mContext = context;
		}
		@Override
		public void onException(Exception e) {}
		
		@Override
		public void onComplete(List<SubScription> items) {	
			SaveSubScription(mContext,items);	
			// The list passed in is emptied after saving.
			items.clear();
		}
	}
	
	/**
	 * Bridges runner callbacks to storage and to the loading state and change notices of the
	 * widgets in appWidgetIds.
	 */
	public static class GReaderFeedRequestListener implements FeedRequestListener {
		private Context context;
		private int[] appWidgetIds = null;
		
		public GReaderFeedRequestListener(Context context,int[] appWidgetIds) {
			this.context = context;
			this.appWidgetIds = appWidgetIds;
		}
		
		@Override
		public void onException(Exception e) {
			// Clears the loading state without a change notice, so the widgets keep showing their
			// previous rows.
			GReaderWidget.setLoading(context,appWidgetIds,"com.evvilin.colorize.GReader.action.NOTIFY_LOADING",false);
		}
		
		@Override
		public void onFeedChanged(String feedName) {
			for (int appWidgetId : appWidgetIds) {
				GReaderDataProvider.notifyDatabaseModification(context, appWidgetId, feedName);
			}
		}

		@Override
		public void onComplete()
		{
			// Each widget gets a change notice and has its loading state cleared.
			for (int appWidgetId : appWidgetIds) {
				GReaderDataProvider.notifyDatabaseModification(context, appWidgetId);
			}
		}
		
		@Override
		public void onFeedComplete(String feedID,List<Feed> items) {	
			// The feed id serves as the subscription id for pruning and for the
			// newestItemTimestampUsec update in SaveFeed.
			GReaderDataProvider.SaveFeed(context,feedID,items);	
			items.clear();
		}

	}
}
