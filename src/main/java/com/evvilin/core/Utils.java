/*
 * Static helpers for the app: paths and age checks for a cache directory on external storage,
 * device and account identifiers, network state, version text, HTML unescaping, MD5 hex digests,
 * periodic cache clean-up, and broadcasts that make widgets reload. The cache helpers share the
 * directory from getCacheFilePath and two stamps kept in Preferences, CLEAR_CACHE_DATE and
 * CACHE_CLEAR_DATE.
 */
package com.evvilin.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.evvilin.core.Date.TimeUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;

public class Utils
{
    public static final boolean LOGD = false;

	public static String getCacheFilePath()
	{
		// All cache files live in one hidden directory under the external storage root; callers
		// append a file name directly, so the trailing slash is needed.
		return Preferences.ExternalStorageDirectory + "/.colorize/";
	}
	
	public static void createCacheDirectory()
	{
		File dir=new File(getCacheFilePath());
		if(!dir.exists())
		{
			// Creates missing parent directories too; a failure is not reported.
			dir.mkdirs();	
		}
		
	}
	
	public static String getDeviceId(Context ctx)
	{		
		String id = "";
		
		try
		{
			TelephonyManager mTelephonyMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		
			// Falls back to the secure Android id when the telephony id is null; any exception
			// leaves the result "".
			if(mTelephonyMgr.getDeviceId() == null)
				id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			else
				id = mTelephonyMgr.getDeviceId();
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return id;
	}
	
	public static String getAccountEmail(Context context) {
		
		String gmail = "";
		String id = "";
		
		String[] accounts = getGmailAccounts(context);
		// Prefers the first account whose name ends with gmail.com in any letter case; otherwise
		// it takes the first account of that type, or "" when there are none.
		for(String acc : accounts){
			if(acc.toLowerCase().endsWith("gmail.com")){
				gmail = acc;
				return gmail;
			}
		}
		
		if(accounts.length == 0){
			id = "";
		} else
			id = accounts[0];
			
	
		return id;
		
	}
	
	
	public static String[] getGmailAccounts(Context context) {
		
		ArrayList<String> gmailAccounts = new ArrayList<String>();

		Account[] accounts = AccountManager.get(context).getAccounts();
		for (Account account : accounts) {
			String possibleEmail = account.name;
			String type = account.type;
			// Keeps only accounts of type com.google, in the order AccountManager returns them.
			if (type.equals("com.google")) {
				gmailAccounts.add(possibleEmail);
			}
		}

		String[] result = new String[gmailAccounts.size()];
		gmailAccounts.toArray(result);
		return result;
	}
	
	
	public static String getCacheFilePath(String filename)
	{
		return getCacheFilePath(filename, false);
	}
	
	public static String getCacheFilePath(String filename, boolean localCache)
	{
		// Both forms drop every "+", so "+15551234.png" becomes "15551234.png"; with localCache
		// the name is returned without the cache directory.
		if(localCache)
			return filename.replace("+", "");
		
		return getCacheFilePath() + filename.replace("+", "");
	}
	
	public static boolean IsFroyo() { 
		// Build.VERSION.SDK is the API level as a string; this check is true from level 8, the
		// next one from level 9.
		return Integer.parseInt(Build.VERSION.SDK) > 7; 
	}    

	public static boolean IsGingerbread() { 
		return Integer.parseInt(Build.VERSION.SDK) >= 9; 
	}    	
	
	
	public static boolean isExists(String filename)
	{
		String cacheFile = getCacheFilePath(filename);
		File file = new File(cacheFile);
	
		return file.exists();
	}
	
	public static boolean isOldCache(String filename)
	{
		return isOldCache(filename, false);
	}
	
	public static boolean isOldCache(String filename, boolean localCache)
	{
		boolean tf = true;
		String cacheFile = getCacheFilePath(filename, localCache);
		File file = new File(cacheFile);
		// A missing file counts as old, so callers fetch it again.
		if(file.exists())
		{
			long last_modify = file.lastModified();
			long now = new Date().getTime();
			
			last_modify = TimeUtils.utcToLocal(last_modify);
			now = TimeUtils.utcToLocal(now);
			
			// The difference is cut to whole days and must exceed one, so a file 36 hours old
			// gives 1 and is still fresh, while one 48 hours old gives 2 and is old.
			long diff = now - last_modify;
			// older than one day
			if(diff/1000/60/60/24 > 1)
			{
				tf = true;
			}
			else
			{
				tf = false;
			}
		}
		
		return tf;
	}
	
	public static boolean isOnline(Context ctx)
	{
		boolean online = false;
		 try
		 {			 
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
				
	
			// With no active network getActiveNetworkInfo returns null; the resulting exception is
			// caught and the result stays false.
			online = cm.getActiveNetworkInfo().isConnectedOrConnecting();
		 }
		 catch(Exception ex)
		 {
			;
		 }
		 
		 return online;
	}
	
	public static void showNoConnection(Context ctx)
	{
		CharSequence text = "No internet connection.";
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(ctx, text, duration);
		toast.show();
	}
	
	public static String getVersionNumber(Context context) {
		String version = "?";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}
	
	public static String getVerText(String text)
	{
		String ret = "";
		// Puts each character on its own line for vertical text, so "ab" becomes "a\nb\n".
		for(char c : text.toCharArray())
		{
			ret += c + "\n";
		}
		return ret;
	}
	
	
	public static boolean getShouldNotificationClearCache(Context context)
	{
		// A missing stamp reads as 0, so the first call sees a huge difference and returns true.
		long last_clear_date = Preferences.getLong(context, "CLEAR_CACHE_DATE", 0L);
		long now = new Date().getTime();
		
		
		
		long diff = now - last_clear_date;
		
		// The stamp is overwritten on every call, not only when true is returned, so the answer is
		// true only if more than seven whole days passed since the previous call.
		Preferences.setPref(context, "CLEAR_CACHE_DATE",now);
		return diff/1000/60/60/24 > 7;
	}
	
	
    public static String unescapeHtml(String src) {
		if (src == null)
			return "";
		// "&amp;" is replaced after "&lt;" and "&gt;", so "&amp;lt;" becomes "&lt;", not "<".
		return src
				// replace &#39; and ''
				.replace("&lt;","<").replace("&gt;",">")
				.replace("&amp;","&").replace("&#39;","'")
				.replace("&quot;", "\"")
				.replace("''","'").replace("''", "'").replace("''","'")				
				.replace("\n\n", "\n");
    }

    public static String MD5(String s)
    {
    	try {
 	        // Create MD5 Hash
 	        MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
 	        // The bytes come from the platform default charset.
 	        digest.update(s.getBytes());
 	        byte messageDigest[] = digest.digest();
 	        
 	        // Create Hex String
 	        StringBuffer hexString = new StringBuffer();
 	        // OR-ing with 0x100 forces three hex digits, and substring(1) keeps the last two, so
 	        // byte 0x0A gives "10a" and then "0a"; the result is 32 lowercase hex characters.
 	        for (int i=0; i<messageDigest.length; i++)
 	            hexString.append(Integer.toHexString(0x100 | (0xFF & messageDigest[i])).substring(1));
 	        return hexString.toString();
 	        
 	    } catch (NoSuchAlgorithmException e) {
 	        e.printStackTrace();
 	    }
 	    // Reached only when MD5 is unavailable.
 	    return "";
    }
    public static void ClearCache(Context context)
    {
    	// at most once a day, delete cached files older than a week
    	int prev_clear_date = Preferences.getInt(context, "CACHE_CLEAR_DATE", 0);
    	// getDate returns the day of the month, so the stamp shows only whether the day number
    	// changed since the last run.
    	int date = new Date().getDate();
    	if(prev_clear_date!=date)
    	{   
    		// Stamped before the thread starts, so a failed clean-up is not retried until the day
    		// number changes.
    		Preferences.setPref(context, "CACHE_CLEAR_DATE", new Date().getDate());
    		Thread thread = new Thread()
    		{
    			@Override public void run() {
    				try{
    					File baseDir = new File(Preferences.ExternalStorageDirectory + "/.colorize/");
    					if(baseDir!=null)
    					{
	    					// If the directory is missing, listFiles returns null, and the
	    					// exception this causes ends the clean-up silently.
	    					for (File file : baseDir.listFiles()) 
	    					{
	    						if (file.isFile()) 
	    						{
	    							// Files whose names start with favicon_ are never deleted,
	    							// whatever their age.
	    							if (!file.getName().startsWith("favicon_")) {
	    								long last_modify = file.lastModified();
	    								long now = new Date().getTime();
	    								
	    								last_modify = TimeUtils.utcToLocal(last_modify);
	    								now = TimeUtils.utcToLocal(now);
	    								long diff = now - last_modify;
	    								// Whole days are cut off, so a file must be at least eight
	    								// full days old; seven and a half days give 7 and the file
	    								// stays.
	    								if(diff/1000/60/60/24 > 7)
	    								{
	    									file.delete();
	    								}
	    							}
	    						}
	    					}
    					}
	    				}catch(Exception ex){
	    					
	    				}
   					}
   				};
   				thread.start();
    	}
    }

	/**
	 * Makes the widget re-read its settings: sends its provider the explicit ready broadcast
	 * (API version 2) that redraws the header and asks the host for the list again. This is
	 * also the first update a configuration activity owes the host. Unknown ids are ignored.
	 */
	public static void resetWidget(Context context, int appWidgetId)
	{
		AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
		if (info == null)
			return;
		// The extension's own id extra and the standard one carry the same id, so a receiver
		// reading either key gets it.
		context.sendBroadcast(new Intent("mobi.intuitit.android.hpp.ACTION_READY")
				.putExtra("mobi.intuitit.android.hpp.EXTRA_APPWIDGET_ID", appWidgetId)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
				.putExtra("mobi.intuitit.android.hpp.EXTRA_API_VERSION", 2)
				.setComponent(info.provider));
	}

	public static void resetAllWidget(Context context)
	{
		// Collects the stored ids of the ten widget kinds kept in Preferences and resets them one
		// by one; resetWidget skips ids whose widget no longer exists.
		int[][] all = { Preferences.getAllFacebookWidgetIds(context), Preferences.getAllTwitterWidgetIds(context),
				Preferences.getAllAgendaWidgetIds(context), Preferences.getAllMessageWidgetIds(context),
				Preferences.getAllCalendarWidgetIds(context), Preferences.getAllBookmarkWidgetIds(context),
				Preferences.getAllContactWidgetIds(context), Preferences.getAllTimeLineWidgetIds(context),
				Preferences.getAllGReaderWidgetIds(context), Preferences.getAllLinkedInWidgetIds(context) };
		for (int[] ids : all)
			for (int id : ids)
				resetWidget(context, id);
	}
}
