/*
 * Stand-in for the old Facebook Android SDK (no registry serves that line): a log-in that could
 * not be completed.
 */
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	/**
	 * The code and URL are dropped here, while the SDK's DialogError keeps them for its getters.
	 */
	public DialogError(String message, int errorCode, String failingUrl) {
		super(message);
	}
}
