/*
 * Holds one comment from a Graph answer as plain strings, each starting empty.
 */
package com.evvilin.core.facebook;

public class FacebookCommentItem {
	public String from_name			= "";
	public String from_id			= "";
	public String created_time		= "";
	public String message			= "";
	public String likes				= "";
}
