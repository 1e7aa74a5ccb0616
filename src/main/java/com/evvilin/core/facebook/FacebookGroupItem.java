/*
 * Holds one group from a Graph answer; unread starts at "0" and the other fields start empty.
 */
package com.evvilin.core.facebook;

public class FacebookGroupItem {
	public String id				= "";
	public String name				= "";
	public String unread			= "0";
	public String bookmark_order	= "";
}
