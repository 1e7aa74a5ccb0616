/*
 * Holds one stream item as strings from the Reader JSON; fields missing from it stay empty, and
 * crawl time stays "0".
 */
package com.evvilin.core.GReader;

/**
 * One item of a subscription's stream.
 */
public class Feed {
	public String id = "";
	public String subScriptionID = "";
	public String subScriptionName = "";
	public String crawlTimeMsec = "0";
	public String timestampUsec = "";
	public String title = "";
	public String published = "";
	public String alternate_href = "";
	public String content = "";
}
