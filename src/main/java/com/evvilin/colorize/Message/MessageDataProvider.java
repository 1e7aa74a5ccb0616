/*
 * Exposes the newest SMS inbox messages as widget rows through a content provider that answers
 * only widget URIs. onCreate registers a receiver for incoming SMS and picks the contact lookup
 * API from a preference. Each incoming SMS goes through LoadNewData, which marks widgets as
 * loading and notifies their URIs so the widgets query again. query reads the inbox newest first,
 * resolves each sender to a contact once per call, rewrites columns for display and stops at the
 * configured item limit. The static helpers mark the inbox as read and send per-widget change
 * notifications that also clear the loading state.
 */
package com.evvilin.colorize.Message;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.evvilin.colorize.R;
import com.evvilin.core.Contact.Contact;
import com.evvilin.core.Contact.ContactAPIAbstractFactory;
import com.evvilin.core.Contact.ContactAPIV1Factory;
import com.evvilin.core.Contact.ContactAPIV2Factory;
import com.evvilin.core.Contact.ContactManager;
import com.evvilin.core.Date.TimeUtils;
import com.evvilin.core.Preferences;

import java.util.HashMap;


/**
 * The data provider for the Message widget.
 * <p>
 * This provider handles the URI used to query app widget data (matched
 * with the static URI_WIDGET identifier).
 * <p>
 * The app widget data is read from the SMS inbox and exposed through this
 * content provider, although it doesn't share it with other applications.
 * An app widget queries its information by opening the Cursor supplied by
 * the data provider (see {@link #query(Uri, String[], String, String[], String)}).
 *
 */
public class MessageDataProvider extends ContentProvider {
	@SuppressWarnings("unused")
	private static final String TAG = "MessageDataProvider";

	private Context mContext = null;

	/* Content provider URIs and content type */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int URI_WIDGET = 0;

	public static final String AUTHORITY = "com.evvilin.colorize.Message.provider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	public static final Uri CONTENT_URI_WIDGET = CONTENT_URI.buildUpon().appendEncodedPath("widget_message").build();

	static {
		// The bare path and a path with a numeric widget id map to the same code, so a per-widget
		// URI such as widget_message/42 is answered like the plain one.
		URI_MATCHER.addURI(AUTHORITY, "widget_message", URI_WIDGET);
		URI_MATCHER.addURI(AUTHORITY, "widget_message/#", URI_WIDGET);
	}
	
	/**
	 * The constants are in the same order as PROJECTION_APPWIDGETS, so ordinal() gives the column
	 * index that query reads.
	 */
	public enum DataProviderColumns {
	    _id,thread_id,address,person,body,read,date,date_str,photo
	} 
	
    public static final Uri SMS_CONTENT_URI = Uri.parse("content://sms");
    public static final Uri SMS_INBOX_CONTENT_URI = Uri.withAppendedPath(
            SMS_CONTENT_URI, "inbox");
    /**
     * Unread messages report 0 in the read column and all others report 8. date is selected twice
     * and _id once more as photo, so query can fill those two slots with a formatted time and an
     * avatar path.
     */
    public static final String[] PROJECTION_APPWIDGETS = new String[] {
    	DataProviderColumns._id.toString(), 	//0
    	DataProviderColumns.thread_id.toString(),
    	DataProviderColumns.address.toString(),
    	DataProviderColumns.person.toString(),
        DataProviderColumns.body.toString(),	
        "CASE WHEN read = 0 THEN 0 ELSE 8 END as " + DataProviderColumns.read.toString(),
        DataProviderColumns.date.toString(),
        "date as " + DataProviderColumns.date_str.toString(),
        "" + DataProviderColumns._id.toString() + " AS " + DataProviderColumns.photo.toString(),
    };
	
    
    // This intent receiver is for getting SMS received so that we can update the list
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("android.provider.Telephony.SMS_RECEIVED") ||
            		action.equals("android.intent.action.DATA_SMS_RECEIVED")){
            	LoadNewData(context, null); // Load data now
            }
        }
    };     
    
    private ContactManager mContactManager;
	
	@Override
	public boolean onCreate() {
		boolean res = true;
		// The null check keeps the receiver from being registered again if onCreate runs more than
		// once on this instance.
		if (mContext == null){
			mContext = getContext();
            // Register for SMS received
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.provider.Telephony.SMS_RECEIVED");
            filter.addAction("android.intent.action.DATA_SMS_RECEIVED");
            mContext.registerReceiver(mIntentReceiver, filter);			
		}
		final ContactAPIAbstractFactory factory;
		// The contact API version follows PREF_MESSAGE_NEW_API, read each time onCreate runs; the
		// chosen factory is handed to the manager that query uses for lookups.
		if (Preferences.getBoolean(mContext, "PREF_MESSAGE_NEW_API")){
			factory = new ContactAPIV2Factory(mContext);
		}else{
			factory = new ContactAPIV1Factory(mContext);
		}			
		mContactManager = ContactManager.getContactManager();
		mContactManager.setFactory(factory);			 
		return res;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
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
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Build the widget rows from the SMS inbox
		switch (URI_MATCHER.match(uri)) {
			case URI_WIDGET: {
				// Rows are built in memory with the caller's projection, which has to line up with
				// the nine inbox columns because values are read by index.
				MatrixCursor ret = new MatrixCursor(projection);
				boolean unreadOnly = Preferences.getShowOnlyUnread(mContext);
				int ignoreThreadId = 0;
				
				String day = mContext.getString(R.string.day);
				String hour = mContext.getString(R.string.hour); 
				String minute = mContext.getString(R.string.minute); 
				String second = mContext.getString(R.string.second); 
				String apostrophe_s = mContext.getString(R.string.apostrophe_s); 
				String ago = mContext.getString(R.string.ago);
				
				try{
					// Build the SMS inbox query :
					String SMS_READ_COLUMN = "read";
					String WHERE_CONDITION = null;
					// With unread-only on, the filter is read = 0; otherwise WHERE_CONDITION stays
					// null and every inbox row is returned.
					if (unreadOnly) {
						WHERE_CONDITION = SMS_READ_COLUMN + " = 0";
					}
					String SORT_ORDER = "date DESC";	
					if(ignoreThreadId > 0) {
						WHERE_CONDITION += " AND thread_id != " + ignoreThreadId;	
					}		
					final boolean isThreadMode = Preferences.getSmsThread(mContext);
					final boolean is24HourFormat = Preferences.getTimeFormatVal(mContext);
					final int limit =  Preferences.getItemLimitVal(mContext, Preferences.MESSAGE);
					int itemCount = 0;
					
					//Query all messages
					Cursor cursor = mContext.getContentResolver().query(
							SMS_INBOX_CONTENT_URI,PROJECTION_APPWIDGETS,
							WHERE_CONDITION, 
							null,
							SORT_ORDER);
					if (cursor != null) {
						try {	
				            // The map caches one contact per address for this call only, so
				            // repeated senders cost a single lookup.
				            HashMap<String, Contact> contactMap = new HashMap<String, Contact>();
				            Contact contact = null;
				            // Get all the items :
							if (cursor.moveToFirst()) {
								do {
									String address = cursor.getString( DataProviderColumns.address.ordinal() );
									boolean useCache = contactMap.containsKey(address);
									if (useCache){
										// In thread mode only the latest message per address is shown
										if (isThreadMode){
											// continue jumps to the moveToNext test. Because rows
											// arrive newest first, the first row kept for each
											// address is its latest message.
											continue;
										}
										contact = contactMap.get(address);
									}else{
										contact = mContactManager.getContact(mContext, cursor.getString( DataProviderColumns.address.ordinal() ), 
												Preferences.getHideProfilePicVal(mContext), Preferences.getIsRoundCorner(mContext));	
										contactMap.put(address, contact);
									}								

									Object[] values = new Object[projection.length];
									for (int i = 0; i < projection.length; i++) {
										values[i] = cursor.getString(i);
									}
									// Prefixes mark the ids as thread and person, so thread 5
									// becomes S-5 and person 12 becomes P-12; the address is
									// replaced by the contact name.
									values[DataProviderColumns.thread_id.ordinal()] = "S-" + values[DataProviderColumns.thread_id.ordinal()];
									values[DataProviderColumns.address.ordinal()] = contact.getName();
									values[DataProviderColumns.person.ordinal()] = "P-" + contact.getPersonId();
									// With nine columns, index 6 (date) gets the raw timestamp as
									// a long, index 7 (date_str) gets the formatted text and index
									// 8 (photo) gets the avatar cache path.
									values[projection.length - 3] = cursor.getLong(projection.length - 2);
									// PREF_TIME_OFFSET holds hours, so an offset of 2 adds 2 × 60
									// × 60 × 1000 = 7,200,000 ms. A non-numeric value throws, and
									// the outer catch returns the rows gathered so far.
									long time = cursor.getLong(projection.length - 2) + Integer.parseInt(Preferences.getString(mContext,  "PREF_TIME_OFFSET", "0")) * 60 * 60 * 1000;
									values[projection.length - 2] = TimeUtils.getNiceTimeStampMessage(false, time, day, hour, minute, second, apostrophe_s, ago, is24HourFormat);
									values[projection.length - 1] = contact.getAvatarCachePath();
									ret.addRow(values);
									itemCount++;
									// A limit of 0 means no cap; with a limit of 100, the loop
									// stops after the hundredth row.
									if (itemCount >= limit && limit != 0)
										break;
								} while (cursor.moveToNext());
							}	
							contactMap.clear();
						}finally{
							if (cursor!=null) cursor.close();
						}	
					}
				}catch( Exception e ) {
					// Any failure is logged, and the cursor built so far is still returned,
					// possibly empty.
					e.printStackTrace();
				}	
				return ret;
			}
	
			default:
				throw new IllegalStateException("Unrecognized URI:" + uri);
		}
	}

    public static void markAllAsRead(Context mContext) {    	
        try {			
        	ContentResolver cr = mContext.getContentResolver();
    		// The read flag is set to "1" on every row where read=0. Any failure is swallowed.
    		ContentValues values = new ContentValues();    	    
    	    values.put("read", "1");
    	    cr.update(SMS_INBOX_CONTENT_URI, values, "read=0", null);		
        } catch( Exception e ) {
        	// Do nothing
        }
    }	
	

	
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	/**
	 * Notify the Android resolver that the application widget datas have been
	 * changed and should be updated.
	 */
	public static void notifyDatabaseModification(Context ctx, int widgetId) {
		// Create a widget URI with appended ID, and notify the change
		// for that specific widget ID
		
		final Uri widgetUriID = CONTENT_URI_WIDGET.buildUpon().appendEncodedPath(Integer.toString(widgetId)).build();
		// The URI gets the widget id as its last segment, so id 42 gives widget_message/42, which
		// URI_MATCHER accepts through its numeric pattern.
		ctx.getContentResolver().notifyChange(widgetUriID, null);
		// The loading state is cleared right after the change notice, so every notified widget
		// leaves the loading state here.
		MessageWidget.setLoading(ctx, widgetId, "com.evvilin.colorize.Message.action.NOTIFY_LOADING", false);
	}
	
	public static void notifyAllWidgetsModification(Context ctx){
		// Only widget ids stored in Preferences are notified; an empty array sends nothing.
		int[] gAppWidgetIds = Preferences.getAllMessageWidgetIds(ctx); 
		for (int appWidgetId : gAppWidgetIds) {
			notifyDatabaseModification(ctx, appWidgetId);
		}
	}

	/**
	 * Both branches notify every message widget. The id only decides whether one widget or all of
	 * them are first shown as loading, and notifyDatabaseModification then clears that flag for
	 * each widget.
	 */
	public static void LoadNewData(Context ctx, Integer appWidgetId) {
		if (appWidgetId != null){
			MessageWidget.setLoading(ctx, appWidgetId.intValue(), "com.evvilin.colorize.Message.action.NOTIFY_LOADING", true);
			MessageDataProvider.notifyAllWidgetsModification(ctx);
		}else{
			// Update All
			MessageWidget.setLoading(ctx, Preferences.getAllMessageWidgetIds(ctx), "com.evvilin.colorize.Message.action.NOTIFY_LOADING", true);
			MessageDataProvider.notifyAllWidgetsModification(ctx);
		}
	}

}
