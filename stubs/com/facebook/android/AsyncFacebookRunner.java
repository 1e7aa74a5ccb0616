/*
 * Stand-in for the old Facebook Android SDK (no registry serves that line): Graph requests on
 * their own thread, each outcome handed to a listener.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void request(String graphPath, RequestListener listener) {
		request(graphPath, new Bundle(), "GET", listener, null);
	}

	public void request(String graphPath, Bundle parameters, RequestListener listener) {
		request(graphPath, parameters, "GET", listener, null);
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				try {
					listener.onComplete(fb.request(graphPath, parameters, httpMethod), state);
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e, state);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e, state);
				} catch (IOException e) {
					listener.onIOException(e, state);
				}
			}
		}.start();
	}
}
