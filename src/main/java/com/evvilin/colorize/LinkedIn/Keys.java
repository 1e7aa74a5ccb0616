/*
 * Holds the LinkedIn consumer key and secret that LinkedInDataProvider passes to the LinkedIn
 * client.
 */
package com.evvilin.colorize.LinkedIn;

public class Keys {

	public static final String LINKEDIN_CONSUMER_KEY = "YOUR_LINKEDIN_CONSUMER_KEY";
	public static final String LINKEDIN_CONSUMER_SECRET = "YOUR_LINKEDIN_CONSUMER_SECRET";
}
