/*
 * Fetches the Twitter feed and then the Facebook feed on a new thread. It uses whichever paths and
 * parameter bundles the caller has set in the public fields before calling requestFeed. Raw
 * responses go to the per-network listeners, and progress and the final outcome go to
 * RequestListener, all on the worker thread.
 */
package com.evvilin.colorize.TimeLine;

import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.evvilin.core.twitter.AsyncTwitterRunner;
import com.evvilin.core.twitter.Twitter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncRunner {
	Facebook fb;
	Twitter tw;
	
	public Bundle fbParameters;
	public Bundle twParameters;
	public String fbGraphPath;
	public String twGraphPath;
	
	public AsyncRunner(Facebook fb, Twitter tw) {
		this.fb = fb;
		this.tw = tw;
        this.fbGraphPath = null;
        this.twGraphPath = null;
	}
	
	public void requestFeed(final RequestListener listener, final AsyncFacebookRunner.RequestListener fbListener, final AsyncTwitterRunner.RequestListener twListener) {
		new Thread() {
			@Override 
			public void run() {
				String resp;
				boolean loadTwitterFinished = false;
				try {
					// A null path skips that network; Twitter always runs first.
					if (twGraphPath!=null) {
						listener.onLoadingChanged("Loading Twitter...");
						resp = tw.requestGet(twGraphPath, twParameters);
						twListener.onComplete(resp);
						loadTwitterFinished = true;
					}
					
					if (fbGraphPath!=null) {
						listener.onLoadingChanged("Loading Facebook...");
						resp = fb.request(fbGraphPath, fbParameters, "GET");
						fbListener.onComplete(resp, true);
					}
					
					listener.onComplete(true);
					
				} catch (FileNotFoundException e) {
					if (loadTwitterFinished)
						listener.onComplete(true);
					else
						listener.onException(e);
				} catch (MalformedURLException e) {
					if (loadTwitterFinished)
						listener.onComplete(true);
					else
						listener.onException(e);
				} catch (IOException e) {
					if (loadTwitterFinished)
						listener.onComplete(true);
					else
						listener.onException(e);
				}
			}
		}.start();
	}
	
    /**
     * These callbacks run on the worker thread, not the UI thread.
     */
    public interface RequestListener {
        public void onComplete(boolean success);

        public void onException(Exception e);
        
        public void onLoadingChanged(String message);
    }

}
