/*
 * Starts one thread per request that calls GReader with the stored key and passes the results, or
 * the first exception, to the listener on that thread.
 */
package com.evvilin.core.GReader;

import java.util.List;

/**
 * Runs Reader requests on their own thread and reports to a listener there.
 */
public class AsyncGReaderRunner {

	/**
	 * Read by each thread when it calls GReader, so set it before requesting.
	 */
	private String mAuthKey = "";

	public void setAuthKey(String authKey) {
		mAuthKey = authKey;
	}

	/** Fetches each subscription's items in turn, then reports completion. */
	public void requestFeed(final FeedRequestListener listener, final List<SubScription> subScriptions, final int limit) {
		new Thread() {
			@Override
			public void run() {
				try {
					// One subscription's failure ends the loop: later ones are skipped and
					// onComplete isn't called.
					for (SubScription s : subScriptions) {
						listener.onFeedChanged(s.title);
						listener.onFeedComplete(s.id, GReader.getFeed(mAuthKey, s, limit));
					}
					listener.onComplete();
				} catch (Exception e) {
					listener.onException(e);
				}
			}
		}.start();
	}

	/** Fetches the subscription list with each subscription's unread count. */
	public void requestSubScription(final SubScriptionRequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					List<SubScription> subScriptions = GReader.getSubscriptionList(mAuthKey);
					// Matches counts to subscriptions by id; those with no count keep "0".
					for (SubScription u : GReader.getSubscriptionUnreadCount(mAuthKey))
						for (SubScription s : subScriptions)
							if (s.id.equals(u.id))
								s.count = u.count;
					listener.onComplete(subScriptions);
				} catch (Exception e) {
					listener.onException(e);
				}
			}
		}.start();
	}
}
