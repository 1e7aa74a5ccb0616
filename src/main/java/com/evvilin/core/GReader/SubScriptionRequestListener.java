/*
 * Callbacks of AsyncGReaderRunner.requestSubScription, made on its worker thread.
 */
package com.evvilin.core.GReader;

import java.util.List;

public interface SubScriptionRequestListener {
	void onException(Exception e);

	void onComplete(List<SubScription> items);
}
