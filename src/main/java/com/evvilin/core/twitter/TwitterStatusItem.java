/*
 * Holds one parsed tweet or direct message as public mutable fields. Numbers default to -1 and
 * strings to empty, so any field a partial parse never reached keeps a recognizable default. Only
 * direct messages fill the recipient fields.
 */
package com.evvilin.core.twitter;

public class TwitterStatusItem {
	public long id = -1;
	public String ScreenName = "";
	public String UserName = "";
	public long UserID = -1;
	public String Text = "";
	public long CreatedAt = -1;
	public String Source = "";
	public long InReplyToStatusId = -1;
	public long InReplyToScreenName = -1;
	public int InReplyToUserId = -1;
	public int isFavorited = -1;
	public int isRetweet = -1;
	public int isRetweetedByMe = -1;
	public String ProfileImageURL = "";
	public String twitpicURL = "";
	
	// extra fields for direct messages
	public long RecipientId = -1;
	public String RecipientScreenName = "";
	
	public String RetweetUserName = "";
	public String RetweetScreenName = "";
}
