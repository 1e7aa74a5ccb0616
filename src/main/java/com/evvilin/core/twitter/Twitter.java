/*
 * Builds the Twitter REST client. getHostUrl reads an override property or falls back to the
 * default host, getApiUrl appends the version path, and the constructor hands that base and the
 * four OAuth credentials to OAuthRestClient.
 */
package com.evvilin.core.twitter;

import com.evvilin.core.OAuthRestClient;

/**
 * Twitter's REST API, signed for the consumer and the user's access token. The system property
 * colorize.twitter.url points it at another server.
 */
public class Twitter extends OAuthRestClient {

	/** The Twitter host, where the OAuth addresses are. */
	public static String getHostUrl() {
		return System.getProperty("colorize.twitter.url", "https://api.twitter.com/");
	}

	public static String getApiUrl() {
		// This is plain concatenation, so an override host must end with "/", or "1/" is joined
		// straight onto its last segment.
		return getHostUrl() + "1/";
	}

	public Twitter(String consumerKey, String consumerSecret, String token, String tokenSecret) {
		super(getApiUrl(), consumerKey, consumerSecret, token, tokenSecret);
	}
}
