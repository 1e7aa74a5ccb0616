/*
 * Lets the user type a message and send it as a status update using the OAuth token and secret
 * stored by LinkedInLogin. Share shows a progress dialog and, after a short delay, builds the
 * client and hands the text to AsyncLinkedInRunner. finish is called once updateCurrentStatus
 * returns, and errors reported to the listener show a no-connection notice.
 */
package com.evvilin.colorize.LinkedIn;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvilin.colorize.R;
import com.evvilin.core.LinkedIn.AsyncLinkedInRunner;
import com.evvilin.core.LinkedIn.LinkedIn;
import com.evvilin.core.Utils;

public class LinkedInPost extends Activity {
	private Context mContext;

	View.OnClickListener mCancelOnClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			finish();
		}
	};

	View.OnClickListener mShareOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			// Dialog id 0; onCreateDialog ignores the id and always builds the publishing dialog.
			showDialog(0);

			Handler handler = new Handler();
			Runnable r = new Runnable() {
				@Override
				public void run() {

					// The screen finishes once the update is started; an update that fails shows
					// the no-connection notice.
					try {
						TextView post_edit = ((TextView) findViewById(R.id.post_edit));
						String message = String.valueOf((post_edit.getText()));

						// Credentials come from LinkedInLogin's preferences; when no one is logged
						// in, both are empty strings.
						LinkedIn linkedIn = new LinkedIn(
								Keys.LINKEDIN_CONSUMER_KEY,
								Keys.LINKEDIN_CONSUMER_SECRET,
								LinkedInLogin.getAccessToken(mContext),
								LinkedInLogin.getAccessSecret(mContext));
						AsyncLinkedInRunner mAsyncRunner = new AsyncLinkedInRunner(
								linkedIn);

						mAsyncRunner.updateCurrentStatus(message, new AsyncLinkedInRunner.RequestListener() {
							public void onComplete(String response) {
							}

							public void onException(Exception e) {
								// The notice is posted through runOnUiThread, so it shows on the
								// UI thread whichever thread calls onException.
								runOnUiThread(new Runnable() {
									public void run() {
										Utils.showNoConnection(mContext);
									}
								});
							}
						});
					} catch (Exception err) {
					}

					finish();
				}

			};
			// The Handler belongs to the UI thread, so the 100 ms delay lets the dialog appear
			// before the work runs on that same thread.
			handler.postDelayed(r, 100);

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.facebook_post);

		// Get context
		mContext = getApplicationContext();

		Button shareButton = (Button) findViewById(R.id.share_button);
		Button cancelButton = (Button) findViewById(R.id.cancel_button);

		shareButton.setOnClickListener(mShareOnClickListener);
		cancelButton.setOnClickListener(mCancelOnClickListener);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		dialog = new ProgressDialog(this);
		((ProgressDialog) dialog).setMessage(getString(R.string.publishing_post));
		((ProgressDialog) dialog).setIndeterminate(true);
		((ProgressDialog) dialog).setCancelable(true);
		return dialog;
	}
}
