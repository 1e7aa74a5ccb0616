/*
 * A linkedin-j client whose every API address is rewritten onto LinkedIn.getApiUrl() before the
 * library builds it.
 */
package com.evvilin.core.LinkedIn;

import com.google.code.linkedinapi.client.constant.LinkedInApiUrls.LinkedInApiUrlBuilder;
import com.google.code.linkedinapi.client.impl.LinkedInApiXppClient;

/**
 * linkedin-j's client on its XML pull parser (no JAXB needed), calling the LinkedIn address the
 * LinkedIn class gives instead of the one built into the library.
 */
public class LinkedInStatusClient extends LinkedInApiXppClient {

	public LinkedInStatusClient(String consumerKey, String consumerSecret) {
		super(consumerKey, consumerSecret);
	}

	@Override
	protected LinkedInApiUrlBuilder createLinkedInApiUrlBuilder(String urlFormat) {
		return super.createLinkedInApiUrlBuilder(urlFormat.replace("http://api.linkedin.com/v1/", LinkedIn.getApiUrl()));
	}
}
