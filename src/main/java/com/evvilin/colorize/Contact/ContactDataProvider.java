/*
 * Read-only content provider that serves contact rows to the contact widgets. On creation it picks
 * a contact API factory from a preference and installs it on the ContactManager. query takes the
 * widget id from the last path segment and filters contacts by that widget's group and the
 * has-phone-number preference. It copies up to 400 rows into an ExtMatrixCursor, replacing the
 * photo and lookup columns. Static helpers send change notifications on per-widget URIs and switch
 * each widget's loading state; delete, insert, update and getType do nothing.
 */
package com.evvilin.colorize.Contact;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.evvilin.core.Contact.Contact;
import com.evvilin.core.Contact.ContactAPIAbstractFactory;
import com.evvilin.core.Contact.ContactAPIV1Factory;
import com.evvilin.core.Contact.ContactAPIV2Factory;
import com.evvilin.core.Contact.ContactManager;
import com.evvilin.core.Preferences;

import java.util.HashMap;
import java.util.List;

public class ContactDataProvider extends ContentProvider {

    /**
     * The authority for the contact provider
     */
    public static final String AUTHORITY = "com.evvilin.colorize.Contact.provider";
    
    /**
     * An identifier for the contact list data.
     */
    private static final int URI_DATA = 0;
    
    /**
     * An identifier for the widget contact data.
     */
    private static final int URI_WIDGET = 1;

    /**
     * The content:// style URL for the top-level authority
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI_DATA = CONTENT_URI.buildUpon().appendEncodedPath("data").build();

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI_WIDGET = CONTENT_URI.buildUpon().appendEncodedPath("widget_contact").build();
    
    /**
     * Both paths match with or without a numeric suffix, and query treats URI_DATA and URI_WIDGET
     * the same way.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    
	static {
		URI_MATCHER.addURI(AUTHORITY, "data", URI_DATA);
		URI_MATCHER.addURI(AUTHORITY, "data/#", URI_DATA);
		URI_MATCHER.addURI(AUTHORITY, "widget_contact", URI_WIDGET);
		URI_MATCHER.addURI(AUTHORITY, "widget_contact/#", URI_WIDGET);
	}
	


	/**
	 * Column names follow the order of DataProviderColumns; each name is the enum constant's own
	 * name.
	 */
	public static final String[] PROJECTION_APPWIDGETS = new String[] {
			DataProviderColumns._id.toString(), DataProviderColumns.display_name.toString(), 
			DataProviderColumns.lookup.toString(), DataProviderColumns.starred.toString(),   
			DataProviderColumns.has_phone_number.toString(),  DataProviderColumns.photo_id.toString() 
			};

	/**
	 * Static, and reassigned each time onCreate runs; query reads preferences and the content
	 * resolver through it.
	 */
	private static Context mContext=null;
    private ContactManager mContactManager;

    
	@Override
	public boolean onCreate() {
        mContext = getContext();
        ContactAPIAbstractFactory factory=null;
		// The factory choice is read only here, so it stays fixed for the provider's lifetime.
		if(Preferences.getBoolean(mContext,"PREF_CONTACT_NEW_API")) {
        	factory = new ContactAPIV2Factory(mContext);
        }
        else {
        	factory = new ContactAPIV1Factory(mContext);
        }
        
        // loadAvatarData in query goes through the factory set on this manager.
        mContactManager = ContactManager.getContactManager();
        mContactManager.setFactory(factory);
		return true;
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
		
		switch (URI_MATCHER.match(uri)) {
			case URI_DATA:
	        case URI_WIDGET:
	        	ExtMatrixCursor ret=new ExtMatrixCursor(projection);
	        	List<String> pathSegs = uri.getPathSegments();
		        // The widget id is the last path segment, so for example widget_contact/42 yields
		        // 42.
		        int appWidgetId=Integer.parseInt(pathSegs.get(pathSegs.size()-1));


	    		String sortBy=ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

                // The base filter keeps only contacts in a visible group; later clauses are
                // appended with AND.
                String fFilter=ContactsContract.Contacts.IN_VISIBLE_GROUP+" = '1'";
    			long groupId=Preferences.getGroupID(mContext,appWidgetId);
    			Cursor cursor=null;
				// A group id of GROUP_STARRED restricts to starred contacts, 0 means no group
				// restriction, and any other value is a group row id.
				if(groupId==Preferences.GROUP_STARRED) {
					fFilter+=" AND (STARRED = '1')";  	
	              }
				else if(groupId!=0L) {
            		// Finds group-membership data rows whose DATA1 holds this group id; each row
            		// supplies a contact id for the IN list.
            		String where= ContactsContract.Data.DATA1+"="+groupId+" AND "+ContactsContract.Data.MIMETYPE+"='"+ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE+"'";
            		cursor=mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {ContactsContract.Data.CONTACT_ID,ContactsContract.Data.DISPLAY_NAME}, where, 
       		              		null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
            		fFilter+=" AND "+ContactsContract.Contacts._ID +" IN (";
            		cursor.moveToFirst();
            		
            		
            		while(cursor.isAfterLast()==false) {
            			fFilter+=cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID))+",";
                		cursor.moveToNext();
            		}
            		
            		// The trailing -1 closes the list after the last comma and keeps it non-empty
            		// for a group with no members; for example members 5 and 9 give "_id IN
            		// (5,9,-1)".
            		fFilter+="-1)";
            		cursor.close();
                }
				if(Preferences.getHasPhoneNumber(mContext)) {
                    fFilter+=" AND (HAS_PHONE_NUMBER = '1')";  	
				}
				
				
            	// The caller's projection is used, and the photo_id and lookup indexes are looked
            	// up by name. The projection must therefore contain both columns, such as
            	// PROJECTION_APPWIDGETS, or data[-1] below throws.
            	cursor=mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, fFilter, null, sortBy);
            	int indexPhoto=cursor.getColumnIndex(DataProviderColumns.photo_id.toString());
            	int indexLookup=cursor.getColumnIndex(DataProviderColumns.lookup.toString());
            	
            	int itemCount=0;
            	if (cursor != null) {
            		HashMap<String,Contact> contactMap=new HashMap<String,Contact>();
            		
            		if (cursor.moveToFirst()) {
               		do {

	            			Object[] data=new Object[projection.length];
	            		
	            			// Every column is copied as a string, and positions line up because
	            			// the query used the same projection.
	            			for(int i=0;i<projection.length;i++) {
		           				data[i]=cursor.getString(i);
	            			}
	            			long personId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
	           				Contact contact;
	            			// Contacts are cached by id for this query only, so a repeated id
	            			// reuses its already-loaded avatar data.
	            			if(contactMap.containsKey(String.valueOf(personId))) {
                                contact=contactMap.get(String.valueOf(personId));

                            }
	            			else {
	            				contact=new Contact("");
	            				contact.setAvatarData(mContactManager.loadAvatarData(personId));
	            				contactMap.put(String.valueOf(personId), contact);
	            			}

           				    // The photo_id slot is overwritten with the avatar data, and the
           				    // lookup slot with CONTENT_LOOKUP_URI followed by the lookup key and
           				    // then the contact id.
           				    data[indexPhoto]=contact.getAvatarData();
            				data[indexLookup]=ContactsContract.Contacts.CONTENT_LOOKUP_URI.buildUpon()
							  .appendPath(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY)))
							  .appendPath(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)))
							  .build().toString();


		            	    ret.addRow(data);
		            	    
		            	    // The limit is checked before moveToNext, so the loop stops once 400
		            	    // rows have been added even when more remain.
		            	    itemCount++;
		            	}while(itemCount<400 && cursor.moveToNext());
		            }
	           		cursor.close();
            	}

            	return ret;

        	default:
        		// Any other URI fails loudly rather than returning an empty cursor.
        		throw new IllegalStateException("Unrecognized URI:" + uri);
		}

	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	/**
	 * Sends a change notification on widget_contact/<id>, then clears that widget's loading flag.
	 */
	public static void notifyDatabaseModification(Context ctx,int widgetId){
    	Uri widgetUri=CONTENT_URI_WIDGET.buildUpon().appendEncodedPath(
			      Integer.toString(widgetId)).build();
		ctx.getContentResolver().notifyChange(widgetUri, null);
        ContactWidget.setLoading(ctx, widgetId, "com.evvilin.colorize.Contact.action.NOTIFY_LOADING",false); 

    }


	/**
	 * Works through every contact widget id stored in preferences, one at a time.
	 */
	public static void notifyAllWidgetsModification(Context ctx){
		int[] appWidgetIds=Preferences.getAllContactWidgetIds(ctx);
		for(int appWidgetId:appWidgetIds) {
			notifyDatabaseModification(ctx,appWidgetId);
		}
	}

	/**
	 * A null id means all contact widgets. In both branches the loading flag is set to true first,
	 * then notifyDatabaseModification sends the change and sets it back to false.
	 */
	public static void LoadingNewData(Context ctx,Integer appWidgetId){
		if(appWidgetId!=null) {
  		  ContactWidget.setLoading(ctx, appWidgetId, "com.evvilin.colorize.Contact.action.NOTIFY_LOADING",true);  
	      notifyDatabaseModification(ctx,appWidgetId);
		}
		else {
			ContactWidget.setLoading(ctx, Preferences.getAllContactWidgetIds(ctx), "com.evvilin.colorize.Contact.action.NOTIFY_LOADING",true);  
			notifyAllWidgetsModification(ctx);
		}
	}

	
    /**
     * The constant names match ContactsContract.Contacts column names, which lets
     * PROJECTION_APPWIDGETS be passed straight to the Contacts query.
     */
    public enum DataProviderColumns {
     	_id,display_name,lookup,starred,has_phone_number,photo_id
    }

}
