/*
 * Presents an editor for a tweet, reply or retweet and posts its text as a status update. onCreate
 * reads the action type from the launch intent to label the button and the title, prefills the
 * editor with the supplied text and puts the cursor at the end. Pressing share shows a progress
 * dialog, then after a short delay on the UI thread sends the text using the stored access
 * credentials and closes the activity. Cancel only closes it.
 */
package com.evvilin.colorize.Twitter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evvilin.colorize.R;
import com.evvilin.core.twitter.AsyncTwitterRunner;
import com.evvilin.core.twitter.Twitter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Lets the user write a tweet, reply or retweet and posts it as a status update.
 */

public class TwitterPost extends Activity {
    static final String TAG = "TwitterPost";

    /**
     * Values expected in the EXTRA_ACTION_TYPE extra; any other value, including the 0 that getInt
     * returns when the extra is absent, keeps the layout's default button text and title.
     */
    protected static final int ACTION_REPLY = 1;
    protected static final int ACTION_RETWEET = 2;
    protected static final int ACTION_TWEET = 3;

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.twitter_post);

	mContext = this.getApplicationContext();

	Button share = (Button) findViewById(R.id.share_button);
	Button cancel = (Button) findViewById(R.id.cancel_button);

	final Intent launchIntent = getIntent();
	Bundle extras = launchIntent.getExtras();
	if (extras != null) {
	    int type = extras.getInt("EXTRA_ACTION_TYPE");
	    if (type == ACTION_RETWEET) {
		share.setText("Retweet");
		setTitle("Retweet");
	    } else if (type == ACTION_REPLY) {
		share.setText("Reply");
		setTitle("Reply");
	    } else if (type == ACTION_TWEET) {
		share.setText("Update");
		setTitle("Status Update");
	    }

	    String text = extras.getString("EXTRA_DATA");
	    final TextView post_edit = (TextView) findViewById(R.id.post_edit);
	    post_edit.setText(text);

	    // Setting the selection to the text length puts the cursor after the prefilled text: a
	    // 20-character reply prefix leaves it at index 20, so typing appends.
	    Editable etext = post_edit.getEditableText();
	    int position = etext.length();
	    Selection.setSelection(etext, position);
	    
	    // The window has no token yet in onCreate, so the keyboard is asked for as it opens.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	share.setOnClickListener(mShareOnClickListener);
	cancel.setOnClickListener(mCancelOnClickListener);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
	// Every id gets the same tweeting dialog; the share listener is the only caller here and
	// passes 0.
	ProgressDialog dialog = new ProgressDialog(this);
	dialog.setMessage(getString(R.string.tweeting));
	dialog.setIndeterminate(true);
	dialog.setCancelable(true);
	return dialog;
    }

    View.OnClickListener mCancelOnClickListener = new OnClickListener() {
	@Override
	public void onClick(View v) {
	    finish();
	}
    };

    View.OnClickListener mShareOnClickListener = new OnClickListener() {
	@Override
	public void onClick(View v) {
	    showDialog(0);

	    // The handler belongs to the UI thread, so the send runs there 100 ms after the click,
	    // once the dialog has been shown.
	    Handler handler = new Handler();
	    Runnable r = new Runnable() {
		public void run() {
		    try {
			final TextView post_edit = (TextView) findViewById(R.id.post_edit);
			String message = String.valueOf(post_edit.getText());

			Twitter tw = new Twitter(Keys.TWITTER_CONSUMER_KEY, Keys.TWITTER_CONSUMER_SECRET,
				TwitterLogin.getAccessToken(mContext), TwitterLogin.getAccessSecret(mContext));

			AsyncTwitterRunner mAsyncRunner = new AsyncTwitterRunner(tw);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// The whole editor text becomes the status parameter; replies and retweets are sent
			// the same way, as plain text.
			nvps.add(new BasicNameValuePair("status", message));
			mAsyncRunner.request("statuses/update.xml", new Bundle(), nvps);
		    } catch (Exception e) {
		    }
		    // Runs whether or not building or sending the request threw, so the activity and its
		    // dialog close after every attempt.
		    finish();
		}
	    };
	    handler.postDelayed(r, 100);
	}
    };
}
