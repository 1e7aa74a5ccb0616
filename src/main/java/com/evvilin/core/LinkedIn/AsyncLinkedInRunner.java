/*
 * Runs LinkedIn calls off the calling thread: every public call starts its own Thread that uses
 * the LinkedIn object given to the constructor. GET requests go to requestGet; other methods go to
 * requestPost. Results and errors reach a RequestListener on that worker thread, so a listener
 * that touches the UI must post back to the main thread itself.
 */
package com.evvilin.core.LinkedIn;

import android.os.Bundle;

import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class AsyncLinkedInRunner {
	LinkedIn linkedIn;
	
	/**
     * Callback interface for LinkedIn API requests.
     */
    public static interface RequestListener {
        /**
         * Called on the worker thread, not on the thread that started the request.
         */
        public void onComplete(String response);
        public void onException(Exception e);
    }

     public AsyncLinkedInRunner(LinkedIn linkedIn) {
        this.linkedIn = linkedIn;
    }
     
     public void request(final String graphPath, final RequestListener listener) {
    	 // Uses an empty Bundle and the GET method.
    	 request(graphPath, new Bundle(), "GET", listener);
     }
     
     public void request(final String graphPath, final Bundle parameters, final String httpMethod, final RequestListener listener){
    new Thread() {
        @Override 
        public void run() { 
            try { 
                String resp;
                	// The check is an exact, case-sensitive match, so "get" or "POST" both become
                	// a POST with an empty name-value list. A null httpMethod throws inside the
                	// try and is reported through onException.
                	if(httpMethod.equals("GET"))
                		resp = linkedIn.requestGet(graphPath, parameters);
                	else {
                		//Do request post
                		resp = linkedIn.requestPost(graphPath, parameters, new ArrayList<NameValuePair>());
                	}
                	// If onComplete itself throws, the catch below also sends that exception to
                	// onException.
                	listener.onComplete(resp);
            } catch (Exception e) { 
            		listener.onException(e);
            } 
        } 
    }.start();
     }

     public void request(final String graphPath, final Bundle parameters, final List<NameValuePair> nvps){
	    new Thread() {
	        @Override 
	        public void run() { 
	            try { 
	            	// The response is discarded and any exception is dropped, so the caller gets
	            	// no result either way.
	            	linkedIn.requestPost(graphPath, parameters, nvps);
	            } catch (Exception e) { 
	            	
	            } 
	        } 
	    }.start();
     }
     
     /**
      * A failed update reaches the listener's onException, on the worker thread.
      */
     public void updateCurrentStatus(final String status, final RequestListener listener) {
    	    new Thread() {
    	        @Override 
    	        public void run() { 
    	            try { 
    	        		// Builds a new client from the credentials held by linkedIn on every call.
    	        		LinkedInApiClientFactory factory = LinkedInApiClientFactory.newInstance(linkedIn.consumerKey, linkedIn.consumerSecret);

    	        		LinkedInApiClient client = factory.createLinkedInApiClient(LinkedInStatusClient.class, new LinkedInAccessToken(linkedIn.token, linkedIn.tokenSecret));
    	        		// On success neither listener method is called; only failures reach the
    	        		// listener.
    	        		client.updateCurrentStatus(status);
    	            } catch (Exception e) {  
    	            	listener.onException(e);
    	            } 
    	        } 
    	    }.start();
    }

}
