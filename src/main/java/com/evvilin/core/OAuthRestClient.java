/*
 * requestGet and requestPost build the full address from the base, a path and a Bundle of
 * parameters; then execute signs the request with a fresh consumer and returns the body, turning
 * failure statuses into exceptions.
 */
package com.evvilin.core;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * REST calls signed with OAuth 1.0a (HMAC-SHA1) for a consumer and an access token, against
 * one service's base address. Each request signs with its own consumer, so threads may share
 * one client.
 */
public class OAuthRestClient {

	public final String consumerKey;
	public final String consumerSecret;
	public final String token;
	public final String tokenSecret;
	/**
	 * Prefixed directly to each path, so it must end in "/" when paths don't start with one.
	 */
	private final String baseUrl;

	public OAuthRestClient(String baseUrl, String consumerKey, String consumerSecret, String token, String tokenSecret) {
		this.baseUrl = baseUrl;
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	/** GET base + path with the bundle's values as query parameters; returns the body. */
	public String requestGet(String path, Bundle params) throws IOException {
		String query = URLEncodedUtils.format(toPairs(params), "UTF-8");
		String url = baseUrl + path;
		if (query.length() > 0)
			url += (path.contains("?") ? "&" : "?") + query;
		return execute(new HttpGet(url));
	}

	/** POST to base + path (bundle values in the query) with nvps as the form; returns the body. */
	public String requestPost(String path, Bundle params, List<NameValuePair> nvps) throws IOException {
		String query = URLEncodedUtils.format(toPairs(params), "UTF-8");
		HttpPost post = new HttpPost(baseUrl + path + (query.length() > 0 ? "?" + query : ""));
		// The nvps go in the body as a UTF-8 form; the bundle values stay in the address.
		post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		return execute(post);
	}

	private static List<NameValuePair> toPairs(Bundle params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (params != null)
			for (String key : params.keySet())
				pairs.add(new BasicNameValuePair(key, String.valueOf(params.get(key))));
		return pairs;
	}

	private String execute(HttpRequestBase request) throws IOException {
		CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);
		consumer.setTokenWithSecret(token, tokenSecret);
		try {
			// Signing runs last, after the address and body are final, since it reads the request.
			consumer.sign(request);
		} catch (OAuthException e) {
			throw new IOException(e);
		}
		HttpResponse response = new DefaultHttpClient().execute(request);
		int status = response.getStatusLine().getStatusCode();
		// The body is read before the status check so an error message can include it.
		String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
		// A 404 is thrown as FileNotFoundException so callers can tell it apart from other
		// failures.
		if (status == 404)
			throw new FileNotFoundException(request.getURI().toString());
		if (status >= 400)
			throw new IOException("HTTP " + status + ": " + body);
		return body;
	}
}
