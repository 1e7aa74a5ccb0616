/*
 * Callbacks of AsyncGReaderRunner.requestFeed, all made on its worker thread; onException ends a
 * run without onComplete.
 */
package com.evvilin.core.GReader;

import java.util.List;

public interface FeedRequestListener {
	void onException(Exception e);

	/** The subscription whose items are being fetched now. */
	void onFeedChanged(String feedName);

	void onFeedComplete(String feedID, List<Feed> items);

	void onComplete();
}
