/*
 * Holds one network update as filled by LinkedInStreamTransforms. Every field starts as "", so
 * unset fields are empty rather than null.
 */
package com.evvilin.core.LinkedIn;

public class PeopleNetworkUpdateItem {
	public String id				= "";
	public String update_key		= "";
	public String name				= "";
	public String headline			= "";
	public String current_status	= "";
	public String timestamp			= "";
	public String update_type		= "";
	public String picture_url		= "";
	public String comments			= "";
	public String likes				= "";
}
