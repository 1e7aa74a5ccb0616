/*
 * Listener base whose onException does nothing, so subclasses only need to implement onComplete.
 */
package com.evvilin.core.LinkedIn;

public abstract class BaseRequestListener implements AsyncLinkedInRunner.RequestListener {
	@Override
	public void onException(Exception e) {}
}
