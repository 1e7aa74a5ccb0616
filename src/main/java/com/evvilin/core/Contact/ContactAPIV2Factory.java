/*
 * Resolves phone numbers and email addresses to Contacts by querying the Data table directly with
 * hand-built SQL selections. The phone path matches with PHONE_NUMBERS_EQUAL, limited to raw
 * contacts found through a phone_lookup sub-select, and uses the first row. The email path
 * compares case-insensitively and stops at the first row that yields a name. Both fetch the avatar
 * through the superclass loadAvatarData once the contact id is set, outside the entry lock, and
 * store it under that lock. Cursors are closed in finally blocks.
 */
package com.evvilin.core.Contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

public class ContactAPIV2Factory extends ContactAPIAbstractFactory
{
	/**
	 * The '+' inside GLOB('+*') is a placeholder. getContactInfoForPhoneNumber replaces every '+'
	 * in this string with PhoneNumberUtils.toCallerIDMinMatch of the number, so the sub-select
	 * becomes GLOB('<min match>*').
	 */
	private static final String CALLER_ID_SELECTION =
	    "PHONE_NUMBERS_EQUAL(" + Data.DATA1 + ",?) AND " + Data.MIMETYPE + "='"
	        + Phone.CONTENT_ITEM_TYPE + "'" + " AND " + Data.RAW_CONTACT_ID
	        + " IN "
	        + "(SELECT raw_contact_id " + " FROM phone_lookup"
	        + " WHERE normalized_number GLOB('+*'))";
	
	private static final Uri PHONES_WITH_PRESENCE_URI = Data.CONTENT_URI;
	
	private static final String[] CALLER_ID_PROJECTION = new String[]
	{
	    Phone.NUMBER, // 0
	    Phone.LABEL, // 1
	    Phone.DISPLAY_NAME, // 2
	    Data.CONTACT_ID, // 3
	    Contacts.CONTACT_PRESENCE, // 4
	    Contacts.CONTACT_STATUS, // 5
	};
	
	private static final int PHONE_NUMBER_COLUMN =  0;
	private static final int PHONE_LABEL_COLUMN =  1;
	private static final int CONTACT_NAME_COLUMN =  2;
	private static final int CONTACT_ID_COLUMN =  3;
	private static final int CONTACT_PRESENCE_COLUMN =  4;
	private static final int CONTACT_STATUS_COLUMN =  5;
	
	private static final Uri EMAIL_WITH_PRESENCE_URI = Data.CONTENT_URI;
	
	private static final String[] EMAIL_PROJECTION = new String[]
	{
	    Email.DISPLAY_NAME, // 0
	    Contacts.CONTACT_PRESENCE, // 1
	    Data.CONTACT_ID, // 2
	    Contacts.DISPLAY_NAME, // 3
	};
	
	private static final String EMAIL_SELECTION = "UPPER(" + Data.DATA1
	    + ")=UPPER(?) AND " + Data.MIMETYPE + "='" + Email.CONTENT_ITEM_TYPE
	    + "'";
	
	private static final int EMAIL_NAME_COLUMN = 0;
	private static final int EMAIL_STATUS_COLUMN = 1;
	private static final int EMAIL_ID_COLUMN = 2;
	private static final int EMAIL_CONTACT_NAME_COLUMN = 3;
	
	
	public ContactAPIV2Factory(Context context)
	{
		super(context);
	}

	@Override
	public Contact getContactInfoForPhoneNumber(String phoneNumber)
	{
	  // Returned unchanged, holding only the raw input, when the cursor is null or has no rows.
	  Contact entry = new Contact(phoneNumber);
	  
		// The caller id query will take a phone number with any
		// punctuation ( ,  - . ( ) etc). But if the number has characters
		// (like pause , or wait ; ) that aren't dialable, it needs to be
		// stripped first.
		String number = PhoneNumberUtils.stripSeparators(phoneNumber);
		
		// Only the GLOB pattern is spliced into the SQL; the stripped number itself is bound as
		// the single ? argument.
		String where = CALLER_ID_SELECTION.replace("+",
				PhoneNumberUtils.toCallerIDMinMatch(number));
		
		Cursor query = mContext.getContentResolver().query(
				PHONES_WITH_PRESENCE_URI, CALLER_ID_PROJECTION, where,
				new String[] { number }, null);
		
		if (query != null)
		{
			try
			{
				if (query.moveToFirst())
				{
				  // Label, name and contact id are set before loadAvatarData, so the entry it
				  // receives already carries the contact id.
				  synchronized(entry)
          {
  				  entry.setLabel(query.getString(PHONE_LABEL_COLUMN));
  					entry.setName(query.getString(CONTACT_NAME_COLUMN));
  				  entry.setPersonId(query.getLong(CONTACT_ID_COLUMN));
          }
				  
					byte[] rawData = loadAvatarData(entry);
					
					synchronized(entry)
			    {
					  entry.setAvatarData(rawData);
			    }
				}
			} 
			finally
			{
			  if (query != null)
			  {
			    query.close();
			  }
			}
		}
		
		return entry;		
	}

	@Override
	public Contact getContactInfoForEmailAddress(String emailAddress)
	{
	  Contact entry = new Contact(emailAddress);
	  
		Cursor cursor = mContext.getContentResolver().query(
				EMAIL_WITH_PRESENCE_URI, EMAIL_PROJECTION, EMAIL_SELECTION,
				new String[] { emailAddress }, null);
		
		if (cursor != null)
		{
			try
			{
				// Rows without a usable name still overwrite personId. If no row has a name, the
				// entry keeps the last row's contact id, no name and no avatar.
				while (cursor.moveToNext())
				{
					boolean haveName = false;
					
        	synchronized(entry)
          {
  					// Look for the name
  				  entry.setPersonId(cursor.getLong(EMAIL_ID_COLUMN));
  					String name = cursor.getString(EMAIL_NAME_COLUMN);
  					
  					// Falls back to the contact display name column when the first name column is
  					// empty.
  					if (TextUtils.isEmpty(name))
  					{
  						name = cursor.getString(EMAIL_CONTACT_NAME_COLUMN);
  					}
  					
  					if (!TextUtils.isEmpty(name))
  					{
  						entry.setName(name);
  						haveName = true;
  					}
          }
					
					if (haveName)
					{
						byte[] rawData = loadAvatarData(entry);
		        synchronized(entry)
		        {
						  entry.setAvatarData(rawData);
		        }
		        break;
					}
				}
			} 
			finally
			{
			  if (cursor != null)
			  {
			    cursor.close();
			  }
			}
		}
		
		return entry;		
	}
}
