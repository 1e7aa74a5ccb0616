/*
 * Stand-in for the old Facebook Android SDK (no registry serves that line): an error the Graph
 * server reported. It is a Throwable outside Exception, as the app's multi-catches need.
 */
package com.facebook.android;

public class FacebookError extends Throwable {

	private static final long serialVersionUID = 1L;

	private final String mErrorType;

	public FacebookError(String message) {
		this(message, null);
	}

	public FacebookError(String message, String type) {
		super(message);
		mErrorType = type;
	}

	public String getErrorType() {
		return mErrorType;
	}
}
