package com.evvilin.core.twitter;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Utility class to issue Twitter API requests asynchronously. For example,
 * the following code snippet issues a request in a background thread and
 * handles the response (omitting error handling).
 * 
 * <code>
 *  AsyncTwitterRunner asyncRunner = new AsyncTwitterRunner(twitter);
 *  asyncRunner.request(path, new RequestListener() {
 *      public void onComplete(String response) {
 *          // process the response here: (executed in background thread)
 *      }
 *     
 *      public void onException(Exception e) {
 *          // process the exception here: (executed in background thread)
 *      }
 *   });
 * </code>
 * 
 * @see Twitter
 */
public class AsyncTwitterRunner {
  /**
   * Interface to implement for receiving the response from an asynchronous
   * request through {@link AsyncTwitterRunner}
   */
  public interface RequestListener {
    /**
     * Called when the request is completed with the given response.
     *
     * Executed by a background thread: do not update the UI in this method.
     *
     * @param response
     *          the response to the request
     */
    public void onComplete(final String response);

    /**
     * Called when the request cannot be completed because of an error.
     *
     * Executed by a background thread: do not update the UI in this method.
     *
     * @param e
     *          the exception
     */
    public void onException(final Exception e);
  }

    
    /**
     * Every request thread started by this runner calls this same Twitter instance, so calls on it
     * can overlap.
     */
    public AsyncTwitterRunner(Twitter tw) {
      this.tw = tw;
    }

    /**
     * Issues a GET request (asynchronously) with empty parameters,
     * returning results to the provided listener.
     *
     * @param graphPath
     *          the target API endpoint.
     * @param listener
     *          Callback interface for notification of the response
     */
    public void request(
        final String graphPath,
        final RequestListener listener) {
      // Passes a fresh empty Bundle, so this overload never hands null parameters to the request.
      request(graphPath, new Bundle(), "GET", listener);
    }

    /**
     * Issues a request on a new thread, returning results to the provided
     * listener. Any method other than "GET" is sent as a POST.
     *
     * @param graphPath
     *          the target API endpoint.
     * @param parameters
     *          key-value string parameters
     * @param httpMethod
     *          http verb, e.g. "GET", "POST"
     * @param listener
     *          Callback interface for notification of the response
     */
    public void request(
        final String graphPath,
        final Bundle parameters,
        final String httpMethod,
        final RequestListener listener) {
      // Each call starts its own thread. Concurrent requests have no ordering, and the thread is
      // not kept, so it cannot be cancelled.
      new Thread() {
        public void run() {
          try {
        	String resp;
        	// The comparison is case-sensitive, so only exactly "GET" is sent as a GET. Values
        	// like "get" or "DELETE" are posted with an empty pair list, and a null method throws
        	// here and reaches onException.
        	if (httpMethod.equals("GET"))
        		resp = tw.requestGet(graphPath, parameters);
        	else
        		resp = tw.requestPost(graphPath, parameters, new ArrayList<NameValuePair>());
              
        	// onComplete runs on the worker thread. If it throws, the catch below also calls
        	// onException for the same request.
        	listener.onComplete(resp);
          } catch (Exception e) {
            listener.onException(e);
          }
        }
      }.start();
    }
    
    /**
     * Issues a POST request on a new thread; the response and any error
     * are ignored.
     */
    public void request(
            final String graphPath,
            final Bundle parameters,
            final List<NameValuePair> nvps) {
          // Fire-and-forget: any exception is swallowed, so the caller never learns whether the
          // post succeeded.
          new Thread() {
            public void run() {
              try {
            	tw.requestPost(graphPath, parameters, nvps);
              } catch (Exception e) {
              }
            }
          }.start();
        }
    Twitter tw;
}
