/*
 * Two public string constants named as a Twitter consumer key and secret.
 */
package com.evvilin.colorize.Twitter;

public class Keys {
    public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
}
