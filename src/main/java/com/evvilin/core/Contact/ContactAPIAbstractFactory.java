/*
 * Base for contact lookups by email or phone number. Subclasses implement the two lookups with the
 * shared context, and loadAvatarData reads a matched contact's photo bytes from the contacts
 * provider for them to store on the Contact.
 */
package com.evvilin.core.Contact;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

public abstract class ContactAPIAbstractFactory {
	
	protected Context mContext;
	
	public ContactAPIAbstractFactory(Context context)
	{
		mContext = context;
	}
	
	public abstract Contact getContactInfoForEmailAddress(String email);
	
	public abstract Contact getContactInfoForPhoneNumber(String phoneNumber);
	
	public byte[] loadAvatarData(Contact person) {
        byte[] avatarData = null;
        InputStream avatarDataStream;
	        
	    // Returns null without any I/O when no contact was matched (id 0) or avatar bytes are
	    // already set.
	    if (person.getPersonId() == 0 || person.getAvatarData() != null) 
	    {
	    	return null;
	    }
	    
        Uri personUri = ContentUris.withAppendedId(
        		ContactsContract.Contacts.CONTENT_URI, person.getPersonId());
        
        // A null stream means the contact has no photo, which gives a null result.
        avatarDataStream = ContactsContract.Contacts.openContactPhotoInputStream(
                mContext.getContentResolver(), personUri);
        
        try {
        	if(avatarDataStream != null)
        	{
        		// The buffer is sized from available() and filled by one read; on an IOException
        		// the partly filled array is still returned.
        		avatarData = new byte[avatarDataStream.available()];
        		avatarDataStream.read(avatarData, 0, avatarData.length);
        	}
        	else
        	{
        		avatarData = null;
        	}
            
            
        } catch (IOException e) {
         
        } finally {
        	// The stream is closed in every case, and a failure while closing is ignored.
        	if (avatarDataStream != null) {
                try {
                    avatarDataStream.close();
                } catch (IOException e) {
                } finally {
                	avatarDataStream = null;
                }
            }
        }
        
        return avatarData;
	}
}
