/*
 * Plain holder of one contact's fields as public members, with no behaviour of its own.
 */
package com.evvilin.colorize.Contact;

public class ContactItem {
	public long id;         
	public String display_name; 
	public String lookup_key;   
	public String starred;      
	public int has_phone_number;
	public String contacturi;
	public String groupid;

	public String content_lookup_uri;
}
