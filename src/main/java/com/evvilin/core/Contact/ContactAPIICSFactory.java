/*
 * Implements the phone and email lookups against the contacts provider and fills a Contact with
 * name, label, person id and avatar bytes. The phone lookup queries the phone-lookup filter table,
 * and the email lookup queries data rows of email type. Both then call the inherited
 * loadAvatarData and store its result. Fields are set inside synchronized(person) blocks, while
 * the provider I/O for the avatar runs outside them.
 */
package com.evvilin.core.Contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

public class ContactAPIICSFactory extends ContactAPIAbstractFactory {

	public ContactAPIICSFactory(Context context) {
		super(context);
		
	
	}
		
    /**
     * Indices into CALLER_ID_PROJECTION; each must equal its column's position there.
     */
    public static final int PERSON_ID = 0;
    public static final int NAME = 1;
    public static final int PHONE_TYPE = 2;
    public static final int LABEL = 3;
    public static final int MATCHED_NUMBER = 4;
    public static final int PHOTO_ID = 5;
    public static final int LOOKUP_KEY = 6;
    public static final int PHOTO_URI = 7;
 
    public static final String[] CALLER_ID_PROJECTION = new String[] {
        ContactsContract.PhoneLookup._ID,                      // 0
        ContactsContract.PhoneLookup.DISPLAY_NAME,             // 1
        ContactsContract.PhoneLookup.TYPE,                     // 2
        ContactsContract.PhoneLookup.LABEL,                    // 3
        ContactsContract.PhoneLookup.NUMBER,                   // 4
        ContactsContract.PhoneLookup.PHOTO_ID,                 // 5
        ContactsContract.PhoneLookup.LOOKUP_KEY,               // 6
        ContactsContract.PhoneLookup.PHOTO_URI,                // 7
    };	

    private static final String EMAIL_SELECTION = "UPPER(" + ContactsContract.Data.DATA1 + ")=UPPER(?)"
    											  + " AND " + ContactsContract.Data.MIMETYPE + "=" + "'" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'";

	/**
	 * Indices into EMAIL_PROJECTION, from 3 for the contact display name down to 0 for the first
	 * column.
	 */
	private static final int EMAIL_CONTACT_NAME_COLUMN = 3;

	private static final int EMAIL_ID_COLUMN = 2;

	private static final int EMAIL_STATUS_COLUMN = 1;

	private static final int EMAIL_NAME_COLUMN = 0;
	
    private static final Uri EMAIL_WITH_PRESENCE_URI;

    private static final String[] EMAIL_PROJECTION;

    static {
        // Data rows are queried directly; EMAIL_SELECTION narrows them to email rows.
        EMAIL_WITH_PRESENCE_URI = ContactsContract.Data.CONTENT_URI;


        EMAIL_PROJECTION = new String[]{
        							ContactsContract.CommonDataKinds.Email.DISPLAY_NAME
        						,	ContactsContract.CommonDataKinds.Email.CONTACT_PRESENCE
        						,	ContactsContract.CommonDataKinds.Email.CONTACT_ID
        						,	ContactsContract.Contacts.DISPLAY_NAME
        						};
    }	
    
		

	@Override
	public Contact getContactInfoForPhoneNumber(String number) {
		Contact person = new Contact(number);	
		
        final Cursor cursor = mContext.getContentResolver().query(
                Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                     CALLER_ID_PROJECTION, null, null, null);

        if (cursor != null) {
	        // Only the first matching row is used; with no match the Contact keeps just the number
	        // and id 0.
	        if (cursor.moveToFirst()) {
	        		
	        		synchronized (person) {
	        			person.setLabel(cursor.getString(LABEL));
	        			person.setName(cursor.getString(NAME));
	        			person.setPersonId(cursor.getLong(PERSON_ID));
	        		}
	        		
        			// Called after the fields are set because loadAvatarData needs the person id
        			// and returns null for id 0.
        			byte[] data = loadAvatarData(person);
        			synchronized (person) {
        				person.setAvatarData(data);
        			}
	        }
	        cursor.close();
        }
        
        return person;
	}

	@Override
	public Contact getContactInfoForEmailAddress(String email) {
		Contact person = new Contact(email);
		
		
        Cursor c = mContext.getContentResolver().query(
                EMAIL_WITH_PRESENCE_URI, EMAIL_PROJECTION, EMAIL_SELECTION, new String[]{email}, null);
        
        if (c != null) {
        	try {
	            // Each row overwrites the person id, and the loop stops at the first row with a
	            // usable name. The id therefore belongs to that row or, if no row has a name, to
	            // the last row.
	            while (c.moveToNext()) {
	            	boolean hasName = false;
	            	synchronized(person) {
						person.setPersonId(c.getLong(EMAIL_ID_COLUMN));
						
						String name = c.getString(EMAIL_NAME_COLUMN);
						
						// Falls back from the first column to the contact's display name when the
						// first is empty.
						if (TextUtils.isEmpty(name)) {
							name = c.getString(EMAIL_CONTACT_NAME_COLUMN);
						}
						
						if (!TextUtils.isEmpty(name)) {
							person.setName(name);
							hasName = true;
						}	
	            	}
                    
					if (hasName) {
						// The avatar is loaded only for the row that supplied a name.
						byte[] data = loadAvatarData(person);
						synchronized (person) {
							person.setAvatarData(data);
						}
						break;
					}

	            }
        	} finally {
        		// Closed in finally, so an exception while reading rows still releases the cursor.
        		c.close();
        	}
        }
        
        return person;
	}

}
