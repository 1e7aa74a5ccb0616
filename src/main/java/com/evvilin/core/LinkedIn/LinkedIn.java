/*
 * A LinkedIn client: an OAuthRestClient whose base is the v1 API address, so request paths are
 * relative to "v1/".
 */
package com.evvilin.core.LinkedIn;

import com.evvilin.core.OAuthRestClient;

/**
 * LinkedIn's REST API, signed for the consumer and the member's access token. The system
 * property colorize.linkedin.url points it at another server.
 */
public class LinkedIn extends OAuthRestClient {

	/** The LinkedIn host, where the OAuth addresses are. */
	public static String getHostUrl() {
		// Must end in "/" since "v1/" is appended.
		return System.getProperty("colorize.linkedin.url", "https://api.linkedin.com/");
	}

	public static String getApiUrl() {
		return getHostUrl() + "v1/";
	}

	/**
	 * Signs every call with these four values.
	 */
	public LinkedIn(String consumerKey, String consumerSecret, String token, String tokenSecret) {
		super(getApiUrl(), consumerKey, consumerSecret, token, tokenSecret);
	}
}
