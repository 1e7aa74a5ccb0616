package com.evvilin.colorize.TimeLine;

/**
 * One timeline row from Facebook, Twitter or SMS. Every field starts as "", so none is null unless
 * it is set to null.
 */
public class TimeLineStatusItem implements Comparable<TimeLineStatusItem>{

	// Holds Facebook, Twitter and SMS items in one place

	//Facebook
	public String _id = ""; // id for the status
	public String from_id = ""; //user_id
	public String from_name = "";
	public String user_photo = "";
	public String source = "";
	public String updated_time = "";
	public String updated_time_str = "";
	public String message = "";
	public String  message_visibility = "";
	public String  link_image_visibility= "";
	public String  link_text_visibility= "";
	public String  description_visibility= "";
	public String image_path = "";
	public String description = "";
	public String link_name = "";
	public String link_url = "";
	public String image_url = "";
	public String likes = "";
	public String comments = "";
	public String like_visibility = "";
	public String comment_visibility = "";
	public String type = "F"; //F:Facebook, T:Twitter, S:Sms
	
	//Twitter
	public String retweet_visibility = "";
	
	//Sms
	public String sms_visibility = ""; //sms icon visibility
	
	//retweet' username
	public String retweetusername = "";
	
	// newest first
	@Override
	public int compareTo(final TimeLineStatusItem timeLineStatusItem) 
    { 
		// The arguments are swapped so that the larger updated_time sorts first. The comparison is
		// on text, ignoring case, so "9" sorts after "10". The order is only chronological when
		// all values have the same width and format.
		return timeLineStatusItem.updated_time.compareToIgnoreCase(updated_time); 
    } 
	
}
