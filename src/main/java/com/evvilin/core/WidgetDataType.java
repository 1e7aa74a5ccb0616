/*
 * String codes naming what a widget of each service shows. Codes are unique only within one
 * service, since "S" and "A" appear in several groups, so a code must be read together with the
 * widget's service.
 */
package com.evvilin.core;

public class WidgetDataType {
	
	/*
	 * Google Reader
	 */
	public static final String GREADER_ALL_FEED = "A";

	/*
	 * Facebook 
	 */
	public static final String FACEBOOK_PROFILE = "P";
	public static final String FACEBOOK_NEWFEED = "S";
	
	/*
	 * Twitter
	 */
	public static final String TWITTER_MENTIONS = "M";
	/**
	 * "DM" and "DMS" are separate codes that share a prefix, so they must be compared as whole
	 * strings.
	 */
	public static final String TWITTER_DIRECTMESSAGE = "DM";
	public static final String TWITTER_DIRECTMESSAGE_SEND = "DMS";
	public static final String TWITTER_TWEET = "S";
	
	/*
	 * TimeLine
	 */
	public static final String TIMELINE_NEWFEED = "S";

	/*
	 * Calendar
	 */
	public static final String CALENDAR_AGENDA = "A";
	public static final String CALENDAR_CALENDAR = "C";
	
}
