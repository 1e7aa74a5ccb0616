package com.evvilin.core.twitter;

/**
 * Skeleton base class for RequestListeners that ignores exceptions by
 * default. Applications should handle these error conditions.
 */
public abstract class BaseRequestListener implements AsyncTwitterRunner.RequestListener {
  /**
   * Failures are dropped silently; subclasses must override this to see them.
   */
  @Override
	public void onException(Exception e) {
	}
}
