package com.evvilin.core;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetsHelper {
	
	public static String getAbout(Context mContext)
	{
		String responce;
		responce = getResourceText(mContext,"about.txt");
		return responce;
	}

	public static String getLicenses(Context mContext)
	{
		String responce;
		responce = getResourceText(mContext,"licenses.txt");
		return responce;
	}
	
	public static String getProDetail(Context mContext)
	{
		String responce;
		responce = getResourceText(mContext,"pro.txt");
		return responce;
	}
	
	public static String getNotice(Context mContext)
	{
		String responce;
		responce = getResourceText(mContext,"notice.txt");
		return responce;
	}
	
	/**
	 * Reads a UTF-8 text asset. Every line, the first included, gets a leading "\n", so non-empty
	 * results start with a newline. On IOException the text read so far is returned, and "" if the
	 * asset cannot be opened.
	 */
	private static String getResourceText(Context myContext, String resoureName)
	{
		BufferedReader br = null;
		String line = "";
		
		try {
			AssetManager am = myContext.getAssets();
			InputStreamReader isr = new InputStreamReader(am.open(resoureName), "UTF-8");
			br = new BufferedReader(isr);
	        
			String next;
			while((next = br.readLine()) != null) {
				line += "\n" + next;
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return line;
	}
	
	
}
