/*
 * Runs logcat in the background while a progress dialog shows, then offers the log through a
 * chooser for a plain-text send intent and closes. CollectLogTask's onPreExecute, doInBackground
 * and onPostExecute run in that order. The dialog made first is dismissed last, and the activity
 * finishes whether or not the log could be read.
 */
package com.fenreto.android.logcollector;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.evvilin.colorize.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Collects the app's log (logcat -d) and hands it to a send intent addressed to the
 * Intent.EXTRA_EMAIL it was started with.
 */
public class SendLogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The task starts straight from onCreate, so the only things the user sees are the dialog
		// and then either a toast or the chooser.
		new CollectLogTask().execute();
	}

	private class CollectLogTask extends AsyncTask<Void, Void, String> {
		private ProgressDialog mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = ProgressDialog.show(SendLogActivity.this, null,
					getString(R.string.acquiring_log_progressbar_dialog_message), true);
		}

		@Override
		protected String doInBackground(Void... params) {
			StringBuilder log = new StringBuilder();
			try {
				// -d dumps the current buffer and exits, so the read loop ends at end of stream;
				// -v time puts a timestamp on each line.
				Process process = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-v", "time" });
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				for (String line; (line = reader.readLine()) != null;)
					log.append(line).append(App.LINE_SEPARATOR);
			} catch (IOException e) {
				// A null result tells onPostExecute to show the failure toast instead of sending.
				return null;
			}
			return log.toString();
		}

		@Override
		protected void onPostExecute(String log) {
			mProgress.dismiss();
			if (log == null) {
				Toast.makeText(SendLogActivity.this, R.string.failed_to_get_log_message, Toast.LENGTH_LONG).show();
			} else {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				// The addresses are passed on as the same array the activity was started with,
				// which is null if none was given.
				send.putExtra(Intent.EXTRA_EMAIL, getIntent().getStringArrayExtra(Intent.EXTRA_EMAIL));
				send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.message_subject));
				send.putExtra(Intent.EXTRA_TEXT, log);
				startActivity(Intent.createChooser(send, getString(R.string.main_dialog_text)));
			}
			// Finishing here covers both branches. After a failure the toast stays visible once
			// the activity has closed.
			finish();
		}
	}
}
