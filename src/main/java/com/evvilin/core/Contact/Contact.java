/*
 * Holds one contact's phone number or address, display name, label, contacts-provider person id
 * and avatar bytes. Factories fill it through the setters, which are not synchronized, so they
 * wrap them in synchronized(person) blocks, while the getters lock the instance themselves.
 * getAvatar turns the raw avatar bytes into a drawable on first use and keeps it.
 */
package com.evvilin.core.Contact;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

public class Contact {
    private String mNumber;
    
    /**
     * Starts empty rather than null, so getName returns the number until a name is set.
     */
    private String mName = "";
    
    private String mNameAndNumber;
    
    private String mLabel;

    /**
     * Zero means no provider contact was matched; getUri then yields the contacts URI ending in
     * /0.
     */
    private long mPersonId;
    
    private String mAvatarCachePath;
    private byte[] mAvatarData;
    private BitmapDrawable mAvatar;
    
    public Contact(String number) {
        mNumber = number;
        mLabel = "";
        mPersonId = 0;
        mAvatarCachePath = "";
    }
    
    @Override
    public String toString() {
        return String.format(
              "{ number=%s, name=%s, nameAndNumber=%s, label=%s, person_id=%d," +
              " hash=%d }",
              (mNumber != null ? mNumber : "null"),
              (mName != null ? mName : "null"),
              (mNameAndNumber != null ? mNameAndNumber : "null"),
              (mLabel != null ? mLabel : "null"),
              mPersonId,
              hashCode());
    }

        public synchronized String getNumber() {
            return mNumber;
        }

        public synchronized String getName() {
            // Falls back to the number when the name is null or empty, so an unmatched "5551234"
            // shows as "5551234".
            return TextUtils.isEmpty(mName) ? mNumber : mName;
        }

    
        public synchronized String getNameAndNumber() {
            return mNameAndNumber;
        }

   
        public synchronized String getLabel() {
            return mLabel;
        }
        
        public synchronized long getPersonId() {
            return mPersonId;
        }
        
        public synchronized String getAvatarCachePath() {
        	return mAvatarCachePath;
        }

        public synchronized byte[] getAvatarData() {
            return mAvatarData;
        }
        
        public void setNumber(String number) {
            mNumber = number;
        }

        public void setName(String name) {
            mName = name;
        }

        
        public void setLabel(String label) {
            mLabel = label;
        }
        
        public void setPersonId(long personId) {
            mPersonId = personId;
        }

              public void setAvatarCachePath(String avatarCachePath) {
              	mAvatarCachePath = avatarCachePath;
              }
              public void setAvatarData(byte[] avatarData) {
                      mAvatarData = avatarData;
              }


        public synchronized Uri getUri() {
            return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, mPersonId);
        }

        /**
         *  @param context - Context used to get avatar DefaultImage
         *  @param defaultValue - Default value for avatar
         */
        public synchronized Drawable getAvatar(Context context, Drawable defaultValue) {
            // Decodes only once: after a drawable is cached it is returned even if setAvatarData
            // later replaces the bytes.
            if (mAvatar == null && mAvatarData != null) {
            	Bitmap bitmap = BitmapFactory.decodeByteArray(mAvatarData, 0, mAvatarData.length);
            	mAvatar = new BitmapDrawable(context.getResources(), bitmap);
            }
            // With no avatar bytes the caller's default is returned and nothing is cached, so a
            // later call can still decode bytes set in between.
            return mAvatar != null ? mAvatar : defaultValue;
        }
}
