/*
 * Keeps a process-wide cache of Contacts keyed by phone number, backed by a factory set from
 * outside. getContact strips a leading '*' and returns a cached entry when one exists. Otherwise
 * it asks the factory, points the entry at a "<number>.jpg" cache file and, when asked, writes the
 * avatar or a placeholder image there. setFactory must run before any cache miss or
 * loadAvatarData, because mContactFactory starts as null. Neither the singleton nor the map has
 * locking, so callers must coordinate threads.
 */
package com.evvilin.core.Contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evvilin.colorize.R;
import com.evvilin.core.Drawable.ImageHelper;
import com.evvilin.core.Utils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ContactManager
{
	private static ContactManager _instance = null;
	
	private final Map<String, Contact> mContactMap = new HashMap<String, Contact>();
	
	private ContactAPIAbstractFactory mContactFactory;
	
	public static ContactManager getContactManager()
	{
		if (_instance == null)
		{
			_instance = new ContactManager();
		}
		
		return _instance;
	}
	
	public void setFactory(ContactAPIAbstractFactory contactFactory)
	{
		mContactFactory = contactFactory;
	}
	
	public void clear()
	{
		mContactMap.clear();
	}
	
	/**
	 * Defaults to saving the avatar file without forcing an override.
	 */
	public Contact getContact(Context c, String contactNumber, boolean isRoundCorner)
	{
	  return getContact(c, contactNumber, true, false, isRoundCorner);
	}

	public Contact getContact(Context c, String contactNumber, boolean isSaveCache, boolean isRoundCorner)
	{
	  return getContact(c, contactNumber, isSaveCache, false, isRoundCorner);
	}

	/**
	 * 
	 * @param contactNumber phone number to look up
	 * @param isSaveCache true when we need to cache
	 * @param isOverrideCache true when we need to override cache
	 * @param isRoundCorner true to round the corners of the cached avatar
	 */
	public Contact getContact(Context c, String contactNumber, boolean isSaveCache, boolean isOverrideCache, boolean isRoundCorner)
	{
	  Contact entry = null;
	  
	  // "*123" and "123" therefore share one map key and one cache file.
	  if (contactNumber.startsWith("*"))
	  {
		  contactNumber = contactNumber.substring(1);
	  }
	  
	  //check in map first
	  if ( mContactMap.containsKey(contactNumber) )
	  {
	    // A map hit returns the stored entry and never rewrites the file, even when isOverrideCache
	    // is true.
	    entry = mContactMap.get(contactNumber);
	  }
	  else
	  {
	    // Staleness is checked on the file name before the factory lookup, through
	    // Utils.isOldCache.
	    boolean isOldCache = Utils.isOldCache(contactNumber + ".jpg");
	    
		  entry = mContactFactory.getContactInfoForPhoneNumber(contactNumber);
		  
      // The cache path is set even when no file is written below.
      entry.setAvatarCachePath(Utils.getCacheFilePath(contactNumber + ".jpg"));
      
		  //cache temp avatar
		  if ( isSaveCache && (isOldCache || isOverrideCache) )
		  {
        try
        {
          Bitmap cacheBitmap;
        	if (entry.getAvatarData() == null)
        	{
        		// A contact without avatar bytes gets the placeholder drawable instead.
        		cacheBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.ic_contact_picture_holo_light);
        	}
        	else
        	{
        		cacheBitmap = BitmapFactory.decodeByteArray(entry.getAvatarData(), 0, entry.getAvatarData().length);
        	}
        	
          FileOutputStream out = new FileOutputStream(entry.getAvatarCachePath());
          if (isRoundCorner)
  			{
          cacheBitmap = ImageHelper.getRoundedCornerBitmap(cacheBitmap);
  			}
          // Written as PNG despite the .jpg name; the quality value 100 has no effect on PNG.
          cacheBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
          cacheBitmap.recycle();
          out.close();
        } catch (FileNotFoundException e)
        {
          e.printStackTrace();
        } catch (IOException e)
        {
          e.printStackTrace();
        }
		  }		  

		  // Entries are stored even when the factory found nothing, so the same number is not
		  // queried again until clear().
		  mContactMap.put(contactNumber, entry);
	  }
	  
	  return entry;
  }
	
  /**
   * Wraps the id in a throwaway Contact with an empty key, because the factory's loadAvatarData
   * takes a Contact.
   */
  public byte[] loadAvatarData(long personId)
  {
    Contact entry = new Contact("");
  	entry.setPersonId(personId);

    return mContactFactory.loadAvatarData(entry);
  }  
}
