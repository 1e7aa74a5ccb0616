/*
 * A plain mutable holder for one Twitter direct message's fields, with no behaviour.
 */
package com.evvilin.core.twitter;

public class TwitterMessageItem
{
	/**
	 * Numbers default to -1 and strings to empty, so no field starts null.
	 */
	public long Id = -1;
	public long CreatedAt = -1;
	public int RecipientId = -1;
	public String RecipientScreenName = "";
	public int SenderId = -1;
	public String SenderScreenName = "";
	public String Text = "";
	public String ProfileImageUrl = "";
}
