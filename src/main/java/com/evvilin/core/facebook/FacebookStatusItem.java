/*
 * Holds one feed post as plain strings, filled field by field by
 * FacebookStreamTransforms.transformPostData; counts such as comment_count and likes are kept as
 * text, not numbers.
 */
package com.evvilin.core.facebook;

/**
 * Fields start as empty strings, so unset values read as "" rather than null.
 */
public class FacebookStatusItem {
	public String id				= "";
	public String message			= "";
	public String link				= "";
	public String caption			= "";
	public String icon				= "";
	public String type				= "";
	public String picture			= "";
	public String created_time		= "";
	public String updated_time		= "";
	public String name				= "";
	public String description		= "";
	public String from_name			= "";
	public String from_id			= "";
	public String from_category		= "";
	public String attribution		= "";
	public String photo_id			= "";
	public String comment_count		= "";
	public String likes				= "";
}
