/*
 * Reads a named text file from the app's assets as UTF-8 and returns it as one string. Each public
 * method picks one asset file and hands it to getResourceText.
 */
package com.evvilin.core;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetsHelper {
	
	public static String getAbout(Context mContext)
	{
		return getResourceText(mContext,"about.txt");
	}

	public static String getLicenses(Context mContext)
	{
		return getResourceText(mContext,"licenses.txt");
	}
	
	public static String getProDetail(Context mContext)
	{
		return getResourceText(mContext,"pro.txt");
	}
	
	public static String getNotice(Context mContext)
	{
		return getResourceText(mContext,"notice.txt");
	}
	
	private static String getResourceText(Context myContext, String resourceName)
	{
		BufferedReader br = null;
		String line = "";
		
		try {
			AssetManager am = myContext.getAssets();
			InputStreamReader isr = new InputStreamReader(am.open(resourceName), "UTF-8");
			br = new BufferedReader(isr);
	        
			String next;
			while((next = br.readLine()) != null) {
				// Each line, including the first, is preceded by a newline, so lines "a" and "b"
				// give "\na\nb"; an empty asset gives "".
				line += "\n" + next;
			}
			br.close();
		} catch (IOException e) {
			// On a failed open or read the error is only printed, and the text collected so far is
			// returned, which is "" if the asset could not be opened.
			e.printStackTrace();
		}
        return line;
	}
	
	
}
