/*
 * Lets the user type one post and publish it to Facebook, Twitter or both, depending on two toggle
 * buttons. Share shows progress dialog 0, which onCreateDialog builds. It then starts a worker
 * thread that reads the text from post_edit and sends it to each checked service. The thread then
 * closes the activity. Cancel closes it without posting.
 */
package com.evvilin.colorize.TimeLine;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.android.Facebook;
import com.evvilin.colorize.Facebook.FacebookLogin;
import com.evvilin.colorize.R;
import com.evvilin.colorize.Twitter.Keys;
import com.evvilin.colorize.Twitter.TwitterLogin;
import com.evvilin.core.facebook.SessionStore;
import com.evvilin.core.twitter.AsyncTwitterRunner;
import com.evvilin.core.twitter.Twitter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TimeLinePost extends Activity {
	
	ToggleButton facebookButton;
    ToggleButton twitterButton;
    private Context mContext;
    static final String TAG = "FacebookMenu";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timeline_post);
        // Kept as the application context because the worker thread uses it after onCreate to
        // restore the Facebook session and to read the stored Twitter token and secret.
        mContext = getApplicationContext();
        
        facebookButton = (ToggleButton) findViewById(R.id.facebook_button);
        twitterButton = (ToggleButton) findViewById(R.id.twitter_button);
        
        findViewById(R.id.share_button).setOnClickListener(mShareOnClickListener);
        findViewById(R.id.cancel_button).setOnClickListener(mCancelOnClickListener);
    }
    
    // Initialize a listener for the cancel button
    View.OnClickListener mCancelOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	finish();	
        }
    };
    
    // Initialize a listener for the share button
    View.OnClickListener mShareOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// Id 0 goes to onCreateDialog, which returns the same progress dialog for any id; the
        	// dialog stays up until the activity finishes.
        	showDialog(0);
        	// publish to the wall with a background thread
             Thread t = new Thread(){
                       public void run(){
                        // The two toggles are checked independently. Both on posts twice, and
                        // neither on skips straight to finish.
                        if (facebookButton.isChecked()) {
        					Facebook mFacebook = new Facebook(FacebookLogin.APP_ID());
        					// A new Facebook client is built on every share, so the saved session
        					// is restored into it before the "me/feed" POST.
        					SessionStore.restore(mFacebook, mContext);
 						try {
        					TextView post_edit;
        				post_edit = (TextView) findViewById(R.id.post_edit);
        				String status = String.valueOf(post_edit.getText());
        				Bundle parameters = new Bundle();
        				parameters.putString("message", status);
 						// Any exception from the Facebook post is only printed, so the Twitter
 						// post and the finish call still run.
 						mFacebook.request("me/feed", parameters, "POST");
 						}catch (Exception e) {e.printStackTrace();}
                        }
  						if (twitterButton.isChecked()) {
  							TextView post_edit;
            				post_edit = (TextView) findViewById(R.id.post_edit);
            				String status = String.valueOf(post_edit.getText());
            				
  							// Combines the app-wide consumer key and secret with the per-user
  							// access token and secret that TwitterLogin keeps for this context.
  							Twitter tw = new Twitter(Keys.TWITTER_CONSUMER_KEY, Keys.TWITTER_CONSUMER_SECRET, TwitterLogin.getAccessToken(mContext), TwitterLogin.getAccessSecret(mContext));
  							AsyncTwitterRunner mAsyncRunner = new AsyncTwitterRunner(tw);
  						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
  						 	nvps.add(new BasicNameValuePair("status", status));
  						 	
  						 	// The text goes out as a single "status" form pair; the Bundle passed
  						 	// alongside is empty.
  						 	mAsyncRunner.request("statuses/update.xml", new Bundle(), nvps);
        				}
  					
  					// Runs whether or not either post succeeded, closing the activity from the
  					// worker thread.
  					TimeLinePost.this.finish();
                      }};
             
             t.start();
        }
    };
    
	// Overides the onCreateDialog handler to create the loading progress dialog
	@Override
	protected Dialog onCreateDialog(final int id) {
		// Cancelable, so Back can dismiss the dialog, but that does not stop the posting thread.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Publishing Post...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		return progressDialog;

	}
}
