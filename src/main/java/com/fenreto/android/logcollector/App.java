package com.fenreto.android.logcollector;

import android.app.Application;

/**
 * Application subclass holding the log tag and platform line separator as shared constants.
 */
public class App extends Application {
	public static final String TAG = "AndroidLogCollector";
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
}
