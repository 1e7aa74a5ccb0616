/*
 * Posts the typed text to the user's wall. Share shows a progress dialog and reads the text, then
 * on a background thread builds a Facebook client from the stored session and POSTs to me/feed.
 * The activity finishes whether or not the post succeeded.
 */
package com.evvilin.colorize.Facebook;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvilin.colorize.R;
import com.evvilin.core.facebook.SessionStore;
import com.facebook.android.Facebook;

/**
 * Posts the typed text to the user's wall (me/feed); the post shows after the next load.
 */
public class FacebookPost extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_post);

		findViewById(R.id.share_button).setOnClickListener(mShareOnClickListener);
		findViewById(R.id.cancel_button).setOnClickListener(mCancelOnClickListener);
	}

	View.OnClickListener mCancelOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener mShareOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// onCreateDialog ignores the id, so 0 always yields the progress dialog.
			showDialog(0);
			// The text is read on the main thread before the worker starts, because views belong
			// to that thread.
			final String message = String.valueOf(((TextView) findViewById(R.id.post_edit)).getText());
			new Thread() {
				public void run() {
					// A new client restored from SessionStore, so posting needs a prior login
					// through FacebookLogin.
					Facebook facebook = new Facebook(FacebookLogin.APP_ID());
					SessionStore.restore(facebook, getApplicationContext());
					try {
						Bundle parameters = new Bundle();
						parameters.putString("message", message);
						facebook.request("me/feed", parameters, "POST");
					} catch (Exception e) {
						// A failure is only printed; no message reaches the user and the activity
						// still finishes.
						e.printStackTrace();
					}
					FacebookPost.this.finish();
				}
			}.start();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.publishing_post));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}
}
