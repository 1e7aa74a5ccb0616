/*
 * Resolves a phone number, email address or contact id to a Contact through the ContactsContract
 * provider. Each lookup first queries a filter or contact URI for the contact's _ID and lookup key
 * and builds a lookup URI from them. lookupContact then maps that URI to the contact's data
 * directory through getDataUri and reads the photo, display name and raw contact id from its rows.
 * If nothing matches, the returned Contact carries only the input string. mContext comes from the
 * superclass constructor.
 */
package com.evvilin.core.Contact;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ContactAPIV1Factory extends ContactAPIAbstractFactory
{
	enum LOOKUP_TYPE
	{
		ID, NUMBER, EMAIL
	}
	
	/**
	 * Column order fixes the indexes declared just below: _ID is read at 0 and LOOKUP_KEY at 1.
	 * The ID branch reuses this projection against Contacts.CONTENT_URI.
	 */
	static final String[] PHONE_LOOKUP_PROJECTION = new String[]
	{
			Contacts._ID, Contacts.LOOKUP_KEY,
			
	};
	
	static int PHONE_ID_COLUMN_INDEX = 0;
	static int PHONE_LOOKUP_STRING_COLUMN_INDEX = 1;
	
	/**
	 * The contact id comes first and the lookup key second, matching the two index constants that
	 * follow.
	 */
	static final String[] EMAIL_LOOKUP_PROJECTION = new String[]
	{
	  CommonDataKinds.Email.CONTACT_ID,
		CommonDataKinds.Email.LOOKUP_KEY,
	};
		
	static int EMAIL_ID_COLUMN_INDEX = 0;
	static int EMAIL_LOOKUP_STRING_COLUMN_INDEX = 1;
	
	public ContactAPIV1Factory(Context context)
	{
		super(context);
	}
	
	@Override
	public Contact getContactInfoForEmailAddress(String emailAddress)
	{
		return getContact(mContext, LOOKUP_TYPE.EMAIL, emailAddress);
	}
	
	@Override
	public Contact getContactInfoForPhoneNumber(String phoneNumber)
	{
		return getContact(mContext, LOOKUP_TYPE.NUMBER, phoneNumber);
	}
	
	/**
	 * Starts from a Contact that holds only the input, and replaces it only when the lookup cursor
	 * has a first row; any further matches are ignored. A null cursor or an empty result returns
	 * that default entry.
	 */
	private Contact getContact(Context cxt, LOOKUP_TYPE type, String numberOrEmail)
	{
		Contact entry = new Contact(numberOrEmail);
		
		if (type == LOOKUP_TYPE.NUMBER)
		{
			// Encoding keeps characters such as '#' or '/' in the number from breaking the path
			// segment that PhoneLookup filters on.
			Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(numberOrEmail));
			Cursor lookupCursor = cxt.getContentResolver().query(uri, PHONE_LOOKUP_PROJECTION, null, null, null);
			
			if (lookupCursor != null)
			{
				if (lookupCursor.moveToFirst())
				{
					long lookupId = lookupCursor.getLong(PHONE_ID_COLUMN_INDEX);
					String lookupString = lookupCursor.getString(PHONE_LOOKUP_STRING_COLUMN_INDEX);
					uri = Contacts.getLookupUri(lookupId, lookupString);
					
					entry = lookupContact(cxt, uri, numberOrEmail);
				}
				lookupCursor.close();
			}
		}
		else if (type == LOOKUP_TYPE.EMAIL)
		{
			Uri uri = Uri.withAppendedPath(CommonDataKinds.Email.CONTENT_LOOKUP_URI,
			    Uri.encode(numberOrEmail));
			Cursor lookupCursor = cxt.getContentResolver().query(uri, EMAIL_LOOKUP_PROJECTION, null, null, null);
			
			if (lookupCursor != null)
			{
				if (lookupCursor.moveToFirst())
				{
					long lookupId = lookupCursor.getLong(EMAIL_ID_COLUMN_INDEX);
					String lookupString = lookupCursor.getString(EMAIL_LOOKUP_STRING_COLUMN_INDEX);
					uri = Contacts.getLookupUri(lookupId, lookupString);
					entry = lookupContact(cxt, uri, numberOrEmail);
				}
				lookupCursor.close();
			}
		}
		else if (type == LOOKUP_TYPE.ID)
		{
			// The id names the contact itself, whose row gives its lookup key.
			Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, Long.valueOf(numberOrEmail));
			Cursor lookupCursor = cxt.getContentResolver().query(uri, PHONE_LOOKUP_PROJECTION, null, null, null);
			
			if (lookupCursor != null)
			{
				if (lookupCursor.moveToFirst())
				{
					long lookupId = lookupCursor.getLong(PHONE_ID_COLUMN_INDEX);
					String lookupString = lookupCursor.getString(PHONE_LOOKUP_STRING_COLUMN_INDEX);
					uri = Contacts.getLookupUri(lookupId, lookupString);
					entry = lookupContact(cxt, uri, numberOrEmail);
					
					// The photo stream is opened on the plain contact URI built from the same id,
					// not on the lookup URI.
					final Uri contactUri = ContentUris.withAppendedId(
					    ContactsContract.Contacts.CONTENT_URI, Long.valueOf(numberOrEmail));
					
					InputStream is = Contacts.openContactPhotoInputStream(cxt.getContentResolver(),
					    contactUri);
					
					// In the ID path a contact with no photo stream yields null, not an empty
					// Contact.
					if (is == null)
					{
						entry = null;
					}
					else
					{
						try
						{
							entry.setAvatarData(new byte[is.available()]);
						} catch (IOException e)
						{
						}
					}
				}
				lookupCursor.close();
			}
		}
		
		return entry;
	}
	
	/**
	 * Reads the contact's data rows and fills a fresh Contact. The selection binds
	 * Photo.CONTENT_ITEM_TYPE twice, so it keeps every non-photo row plus only the photo row whose
	 * _ID equals the contact's PHOTO_ID. If several photo rows pass, the last one read supplies
	 * the avatar.
	 */
	private Contact lookupContact(Context cxt, Uri uri, String defaultID)
	{
		  Contact entry = new Contact(defaultID);
			final Uri dataUri = getDataUri(cxt, uri);
			Cursor c = cxt.getContentResolver().query(dataUri, DataQuery.PROJECTION,
					DataQuery.SELECTION, new String[] { Photo.CONTENT_ITEM_TYPE, Photo.CONTENT_ITEM_TYPE },
					null);
			
			while (c.moveToNext())
			{
				final String mimeType = c.getString(DataQuery.MIMETYPE);
				
				if (Photo.CONTENT_ITEM_TYPE.equals(mimeType))
				{
					// Photo.PHOTO is DATA15, which is in DataQuery.PROJECTION, so it resolves by
					// name without an index constant.
					final int colIndex = c.getColumnIndex(Photo.PHOTO);
					entry.setAvatarData(c.getBlob(colIndex));
				}
			}
			
			// Name and raw contact id come from the last row. The display name is contact-level,
			// but with several raw contacts the id is whichever raw contact's row the provider
			// returns last.
			if (c.moveToLast())
			{
				entry.setName(c.getString(DataQuery.DISPLAY_NAME));
				
				entry.setPersonId(c.getLong(DataQuery.RAW_CONTACT_ID));
			}
			c.close();
			
		  return entry;
	}
	
	/**
	 * Expects a lookup URI whose path is contacts/lookup/<key>[/<id>]. For example,
	 * contacts/lookup/abc/42 has four segments, so parseId reads 42 directly and the result is
	 * contacts/42/data. With exactly three segments, Contacts.lookupContact first resolves the key
	 * to a contact URI. Any other shape throws IllegalArgumentException.
	 */
	private Uri getDataUri(Context cxt, Uri uri)
	{
		final List<String> segments = uri.getPathSegments();
		final int segmentSize = segments.size();
		
		final boolean validLookup = (segmentSize >= 3) && "lookup".equals(segments.get(1));
		
		if (!validLookup)
		{
			throw new IllegalArgumentException("Expecting lookup-style Uri");
		}
		
		final long contactId = ContentUris.parseId((segmentSize == 3) ? Contacts.lookupContact(
				cxt.getContentResolver(), uri) : uri);
		
		return Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.CONTENT_URI,
				contactId), Contacts.Data.CONTENT_DIRECTORY);
	}
	
	/**
	 * The int constants are positions in PROJECTION and must move with it. The DATA1 to DATA15
	 * columns after RAW_CONTACT_ID have no constants here.
	 */
	private interface DataQuery
	{
		/**
		 * Expands to mimetype!=? OR (mimetype=? AND _id=photo_id), comparing each data row's own
		 * _id with the contact's photo_id.
		 */
		static final String SELECTION = Data.MIMETYPE + "!=? OR (" + Data.MIMETYPE + "=?" + " AND "
				+ Photo._ID + "=" + Data.PHOTO_ID + ")";
		static final String[] PROJECTION = { Data._ID, RawContacts.ACCOUNT_TYPE, Data.STARRED,
				Data.DISPLAY_NAME, Data.CONTACT_PRESENCE, Data.STATUS,
				Data.STATUS_RES_PACKAGE, Data.STATUS_ICON, Data.STATUS_LABEL,
				Data.STATUS_TIMESTAMP, Data.PRESENCE, Data.MIMETYPE,
				Data.IS_PRIMARY, Data.IS_SUPER_PRIMARY, Data.RAW_CONTACT_ID, Data.DATA1, Data.DATA2,
				Data.DATA3, Data.DATA4, Data.DATA5, Data.DATA6, Data.DATA7, Data.DATA8, Data.DATA9,
				Data.DATA10, Data.DATA11, Data.DATA12, Data.DATA13, Data.DATA14, Data.DATA15 };
		static final int _ID = 0;
		static final int ACCOUNT_TYPE = 1;
		static final int STARRED = 2;
		static final int DISPLAY_NAME = 3;
		static final int CONTACT_PRESENCE = 4;
		static final int STATUS = 5;
		static final int STATUS_RES_PACKAGE = 6;
		static final int STATUS_ICON = 7;
		static final int STATUS_LABEL = 8;
		static final int STATUS_TIMESTAMP = 9;
		static final int PRESENCE = 10;
		static final int MIMETYPE = 11;
		static final int IS_PRIMARY = 12;
		static final int IS_SUPER_PRIMARY = 13;
		static final int RAW_CONTACT_ID = 14;
	}
}
