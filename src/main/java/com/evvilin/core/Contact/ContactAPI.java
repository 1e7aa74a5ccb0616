/*
 * Looks up a contact in the contacts provider by phone number, email address or contact id and
 * returns a ContactItem with display name, raw contact id, photo and the searched value.
 * getContact first resolves the value to a contact id and lookup key and builds a lookup URI from
 * them. It passes that URI to lookupContact, which uses getDataUri to reach the contact's data
 * rows and reads the photo and name from them. A number or email that matches nothing still
 * returns an item, with only the searched value filled in.
 */
package com.evvilin.core.Contact;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ContactAPI {
	/**
	 * Plain holder filled by getContact; fields stay null when the provider has no matching value.
	 */
	public static class ContactItem
	{
		public String DISPLAY_NAME;
		public String EMAIL;
		public Bitmap PHOTO_BITMAP;
		public String ID;
		public String NUMBER;
	}
	
	/**
	 * Selects which getContact branch runs; a null type matches none and yields an empty item.
	 */
	enum LOOKUP_TYPE{ID,NUMBER,EMAIL};
	
	
	
	/**
	 * Each constant equals the position of its column name in PROJECTION, so _ID is 0 and
	 * RAW_CONTACT_ID is 14. The fifteen generic columns data1 to data15 follow at 15 to 29 and are
	 * found by name instead.
	 */
	private interface DataQuery {
        int _ID = 0;
        int ACCOUNT_TYPE = 1;
        int STARRED = 2;
        int DISPLAY_NAME = 3;
        int CONTACT_PRESENCE = 4;
        int STATUS = 5;
        int STATUS_RES_PACKAGE = 6;
        int STATUS_ICON = 7;
        int STATUS_LABEL = 8;
        int STATUS_TIMESTAMP = 9;
        int PRESENCE = 10;
        int MIMETYPE = 11;
        int IS_PRIMARY = 12;
        int IS_SUPER_PRIMARY = 13;
        int RAW_CONTACT_ID = 14;
        
        //@formatter:off
        final static String[] PROJECTION = {
            "_id",
            "account_type",
            "starred",
            "display_name",
            "contact_presence",
            "status",
            "status_res_package",
            "status_icon",
            "status_label",
            "status_ts",
            "mode",
            "mimetype",
            "is_primary",
            "is_super_primary",
            "raw_contact_id",
            "data1",
            "data2",
            "data3",
            "data4",
            "data5",
            "data6",
            "data7",
            "data8",
            "data9",
            "data10",
            "data11",
            "data12",
            "data13",
            "data14",            
            "data15"
        };
        
        //@formatter:on
    }
	
	/**
	 * The ID branch reuses this projection and its two index fields for its query on the contacts
	 * table.
	 */
	final static  String[] PHONE_LOOKUP_PROJECTION = new String[] {
        ContactsContract.PhoneLookup._ID,
        ContactsContract.PhoneLookup.LOOKUP_KEY,
    };
    /**
     * Index fields match the order of the projection above.
     */
    static int PHONE_ID_COLUMN_INDEX=0;
    static int PHONE_LOOKUP_STRING_COLUMN_INDEX=1;
    
    final static  String[] EMAIL_LOOKUP_PROJECTION = new String[] {
        ContactsContract.CommonDataKinds.Email.CONTACT_ID,
        ContactsContract.CommonDataKinds.Email.LOOKUP_KEY,
    };
    static int EMAIL_ID_COLUMN_INDEX=0;
    static int EMAIL_LOOKUP_STRING_COLUMN_INDEX=1;
    
	public static ContactItem getContact(Context context, LOOKUP_TYPE type, String value)
	{
		ContactItem res = new ContactItem();
		Uri contactUri;
		if(type == LOOKUP_TYPE.NUMBER)
		{
		    // The number is URI-encoded so characters such as "+" or "#" stay inside one path
		    // segment.
		    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,  Uri.encode(value));
		    Cursor cursor = context.getContentResolver().query(uri,  PHONE_LOOKUP_PROJECTION, null,  null,  null);
		 
		    if (cursor != null) 
		    {
		      // Only the first match is used when several contacts share the number.
		      if(cursor.moveToFirst()){
		        long contactId =  cursor.getLong(PHONE_ID_COLUMN_INDEX);
		        String lookupKey = cursor.getString(PHONE_LOOKUP_STRING_COLUMN_INDEX);
		        contactUri =  ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
		        res = lookupContact(context, contactUri);
		      }
		      cursor.close();
		    }
		    
		    // Set after the lookup, so the searched number is kept even when no contact matched.
		    res.NUMBER = value;
		}
		else if(type == LOOKUP_TYPE.EMAIL)
		{
		    Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,  Uri.encode(value));
		    Cursor cursor = context.getContentResolver().query(uri, EMAIL_LOOKUP_PROJECTION, null,  null,  null);
		 
		    if (cursor != null) 
		    {
		      // As with numbers, only the first contact holding the address is used.
		      if(cursor.moveToFirst()){
		        long contactId =  cursor.getLong(EMAIL_ID_COLUMN_INDEX);
		        String lookupKey = cursor.getString(EMAIL_LOOKUP_STRING_COLUMN_INDEX);
		        contactUri =  ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
		        res = lookupContact(context, contactUri);
		      }
		      cursor.close();
		    }
		    
		    res.EMAIL = value;
		}
		else if(type == LOOKUP_TYPE.ID)
		{
		    // The id names the contact itself, whose row gives its lookup key.
		    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(value));
		    // Queries the single contact row for that id to get its lookup key; Long.valueOf
		    // throws NumberFormatException for a non-numeric value.
		    Cursor cursor = context.getContentResolver().query(uri, PHONE_LOOKUP_PROJECTION, null,  null,  null);
		 
		    if (cursor != null) 
		    {
		      if(cursor.moveToFirst()){
		        long contactId =  cursor.getLong(PHONE_ID_COLUMN_INDEX);
		        String lookupKey = cursor.getString(PHONE_LOOKUP_STRING_COLUMN_INDEX);
		        contactUri =  ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
		        res = lookupContact(context, contactUri);
		        Uri personUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(value)); 
		        // The photo is read again from the contact's photo stream and overwrites whatever
		        // photo lookupContact decoded.
		        InputStream stream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), personUri);
		        
		        if (stream == null)
            	{
		        	// A matched contact with no photo makes the whole result null, so callers of
		        	// the ID lookup must check for null; an id with no contact row returns an
		        	// empty item instead.
		        	res = null;
            	}
		        else
		        {
		        	try {
		        		byte[] photoByte;
						// Reads as many bytes as available() reports in one read call and decodes
						// them as the bitmap.
						photoByte = new byte[stream.available()];
						stream.read(photoByte);
						res.PHOTO_BITMAP =  BitmapFactory.decodeByteArray(photoByte, 0, photoByte.length);
					} catch (IOException e) {
					} finally {
						try {
							stream.close();
						} catch (IOException e) {
						}
					}
		        }
		      }
		      cursor.close();
		     
		      
		    }
		}

		return res;
	}

	private static ContactItem lookupContact(Context context, Uri contractUri) {
	
		ContactItem contact = new ContactItem();
		
		Uri dataUri = null;
        dataUri = getDataUri(context,contractUri);
		
		String[] PROJECTION = DataQuery.PROJECTION;
		// The selection keeps every non-photo row and, among photo rows, only the one whose _id
		// equals the contact's PHOTO_ID. Both arguments are the photo mimetype.
		final Cursor c = context.getContentResolver().query(dataUri, PROJECTION,
          			ContactsContract.Data.MIMETYPE + "!=? OR (" + ContactsContract.Data.MIMETYPE + "=?" + " AND " + ContactsContract.Data._ID + "=" + ContactsContract.Data.PHOTO_ID + ")",
                    new String[] { ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE }, null);
		
		// Skips non-photo rows and stops at the first photo row with a non-null blob.
		while(c.moveToNext())
		{
			String type = c.getString(DataQuery.MIMETYPE);
			
			if(!ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(type))
				continue;
			
			// The photo column is looked up by name because it is one of the generic data columns
			// at the end of the projection.
			int dataIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO);
            byte[] photoBlob = c.getBlob(dataIndex);

            if (photoBlob != null) {
            	
               contact.PHOTO_BITMAP =  BitmapFactory.decodeByteArray(photoBlob, 0, photoBlob.length);
               
               break;
            }	
		}
		
		// Display name and ID are taken from the last row, and ID holds that row's raw contact id,
		// not the contact id; with no rows both stay null.
		if(c.moveToLast())
		{
			
			contact.DISPLAY_NAME = c.getString(DataQuery.DISPLAY_NAME);	
		
			contact.ID = c.getString(DataQuery.RAW_CONTACT_ID);
			
		}
		c.close();
		
		return contact;
	}

	/**
     * Resolves a lookup-style contact {@link Uri} to the {@link Uri} of that contact's data rows.
     */
	private static Uri getDataUri(Context context, Uri contractUri) {
		// A lookup URI has path segments contacts, lookup, the key and an optional id, so
		// contacts/lookup/KEY/42 gives four segments.
		List<String> path = contractUri.getPathSegments();
        // Anything else, such as a plain contacts/42 URI, is rejected with
        // IllegalArgumentException, which getContact does not catch.
        if (path.size() < 3 || !"lookup".equals(path.get(1))) {
            throw new IllegalArgumentException("Expecting lookup-style Uri");
        }
        
        // A lookup Uri without an appended id is resolved through a lookup query.
        long contactId;
        if (path.size() == 3) {
            contactId = ContentUris.parseId(ContactsContract.Contacts.lookupContact(context.getContentResolver(), contractUri));
        } else {
            // With an id present the last segment is parsed, giving 42 for contacts/lookup/KEY/42.
            contactId = ContentUris.parseId(contractUri);
        }
        
        
        Uri contentUri = ContentUris.withAppendedId(
        		ContactsContract.Contacts.CONTENT_URI, contactId);
        
        // The result has the form contacts/<id>/data, the directory of that contact's data rows.
        return Uri.withAppendedPath(contentUri, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
	}

}
