/*
 * Builds a conversation screen for one Twitter user. onCreate looks up a status row by the id
 * passed in the launch intent and reads that row's user id, names and avatar into the header. It
 * then queries the direct-message table for rows sent by or to that user id and loads them into an
 * in-memory adapter. The post button shows a progress dialog and, after a short delay on the main
 * thread, sends the typed text as a new direct message to the same stored user id, then closes the
 * activity. mUserId links the header lookup, the message query and the send request, while
 * mIsOnline and mDrawableManager are shared with the adapter for avatar loading.
 */
package com.evvilin.colorize.Twitter;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvilin.colorize.R;
import com.evvilin.colorize.Twitter.TwitterDataProvider.DataProviderColumns;
import com.evvilin.core.Drawable.DrawableManager;
import com.evvilin.core.Preferences;
import com.evvilin.core.Utils;
import com.evvilin.core.twitter.AsyncTwitterRunner;
import com.evvilin.core.twitter.Twitter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Shows the direct messages exchanged with a user and lets a new direct message be sent to that user.
 */

public class TwitterMessageView extends ListActivity {
    /**
     * Id passed to showDialog and matched in onCreateDialog for the sending progress dialog.
     */
    private static final int DIALOG_SEND_KEY = 0;
    static final String TAG = "TwitterQuickAction";
    private Context mContext;
    private String mUsername = "";
    /**
     * Filled from the status row in onCreate; if no row is found it stays empty, and the message
     * query and the send request then use the empty string.
     */
    private String mUserId = "";
    private String mContentStr = "";
    /**
     * Captured once in onCreate and reused by the adapter for every row, so connectivity changes
     * after creation do not reach avatar loading.
     */
    private boolean mIsOnline;
    private MessageSelectorAdapter mAdapter;
    private DrawableManager mDrawableManager;
    protected int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Holder for one direct-message row, built from provider columns in cursor order.
     */
    static class ActionItem {
	String UserID;
	String Name;
	String Text;
	String Date;
	String ProfilePic;

	public ActionItem(String i, String n, String t, String d, String p) {
	    UserID = i;
	    Name = n;
	    Text = t;
	    Date = d;
	    ProfilePic = p;
	}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.tweet_message);
	mContext = this.getApplicationContext();
	mDrawableManager = new DrawableManager();

	final Intent intent = getIntent();
	Bundle extras = intent.getExtras();
	String message_id = "";
	if (extras != null) {
	    // getString returns null when this extra is missing, so message_id can end up null rather
	    // than empty.
	    message_id = extras.getString("EXTRA_DATA_ID");
	    mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
		    AppWidgetManager.INVALID_APPWIDGET_ID);
	}

	if (message_id == "")
	    finish();

	// Looks up the status row whose _id matches the intent's id; DataProviderColumns ordinals
	// index into the columns of this projection.
	final Cursor activitiesCursor = managedQuery(
		TwitterDataProvider.CONTENT_URI_STATUS_DATA,
		TwitterDataProvider.PROJECTION_APPWIDGETS, "_id=?",
		new String[] { message_id }, null);
	if (activitiesCursor == null) {
	    finish();
	} else if (activitiesCursor.moveToFirst()) {
	    mUserId = activitiesCursor
		    .getString(DataProviderColumns.userid.ordinal());

	    final ImageView user_photo = (ImageView) findViewById(R.id.user_photo);

	    final TextView user_name_item = (TextView) findViewById(R.id.user_name_item);
	    final TextView name_item = (TextView) findViewById(R.id.name_item);

	    String image_url = activitiesCursor
		    .getString(DataProviderColumns.profileimageurl.ordinal());

	    // The online flag, the image URL and a cache file name built from the user id (id 42 gives
	    // "42.jpg") are handed to the drawable manager, which loads the image into the header
	    // view.
	    mIsOnline = Utils.isOnline(mContext);
	    mDrawableManager.fetchDrawableOnThread(mIsOnline, user_photo,
		    image_url, activitiesCursor
			    .getString(DataProviderColumns.userid.ordinal())
			    + ".jpg", true);

	    final String userName = activitiesCursor
		    .getString(DataProviderColumns.username.ordinal());
	    final String screenName = activitiesCursor
		    .getString(DataProviderColumns.screenname.ordinal());
	    // Tapping the avatar opens the user's mobile profile page in a browser and closes this
	    // screen; with an empty screen name the tap does nothing.
	    user_photo.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
		    if (!screenName.equals("")) {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.addCategory(Intent.CATEGORY_BROWSABLE);
			i.setData(Uri.parse("http://mobile.twitter.com/"
				+ screenName));
			startActivity(i);
			finish();
		    }
		}
	    });

	    // Closing is possible here because every needed value has already been copied into locals,
	    // and the click listener captures only the screenName string.
	    activitiesCursor.close();
	    user_name_item.setText("@" + screenName);
	    name_item.setText(userName);
	    
	    // Header sizes are offsets from the Twitter font-size preference: a value of 4 gives 16
	    // for the screen name and 15 for the full name.
	    int size = Preferences.getFontSizeVal(mContext, Preferences.TWITTER);
	    user_name_item.setTextSize(size + 12);
	    name_item.setTextSize(size + 11);
	    
	} else {
	    finish();
	}

	mAdapter = new MessageSelectorAdapter(this);
	setListAdapter(mAdapter);
	// Change notifications are switched off during the bulk add, so the list refreshes once
	// through the explicit notifyDataSetChanged after the loop.
	mAdapter.setNotifyOnChange(false);

	// Selects rows in the 'DM' and 'DMS' groups where this user id is either the recipient or the
	// sender; the same id is bound to both placeholders.
	final Cursor dmcursor = managedQuery(
		TwitterDataProvider.CONTENT_URI_DM_DATA,
		TwitterDataProvider.PROJECTION_APPWIDGETS,
		"group_id in ('DM','DMS') AND (recipient_id=? OR userid=?)",
		new String[] { mUserId, mUserId }, null);

	if (dmcursor != null) {
	    if (dmcursor.moveToFirst()) {
		do {
		    String userid = dmcursor.getString(DataProviderColumns.userid
			    .ordinal());
		    String name = dmcursor
			    .getString(DataProviderColumns.screenname.ordinal());
		    String message = dmcursor
			    .getString(DataProviderColumns.text.ordinal());
		    String date = dmcursor
			    .getString(DataProviderColumns.updated_time_str
				    .ordinal());
		    String profilepic = dmcursor
			    .getString(DataProviderColumns.profileimageurl
				    .ordinal());

		    mAdapter.add(new ActionItem(userid, name, message, date,
			    profilepic));
		} while (dmcursor.moveToNext());
	    }
	    dmcursor.close();
	}

	mAdapter.notifyDataSetChanged();

	((View) findViewById(R.id.post_button))
		.setOnClickListener(new OnClickListener() {
		    public void onClick(View v) {
			// The dialog is shown before the send and is closed together with the activity when
			// finish runs.
			showDialog(DIALOG_SEND_KEY);

			if (Utils.isOnline(mContext)) {
			    // The handler belongs to the UI thread, so the runnable runs there 100 ms later,
			    // after this click has returned and the dialog has been shown.
			    Handler handler = new Handler();
			    Runnable r = new Runnable() {
				public void run() {
				    // The editor text is read when the runnable runs, not at click time.
				    final TextView post_edit = (TextView) findViewById(R.id.post_edit);
				    try {
					// The client is built from the app's consumer credentials and the access token
					// and secret stored by TwitterLogin.
					Twitter tw = new Twitter(
						Keys.TWITTER_CONSUMER_KEY,
						Keys.TWITTER_CONSUMER_SECRET,
						TwitterLogin
							.getAccessToken(mContext),
						TwitterLogin
							.getAccessSecret(mContext));

					AsyncTwitterRunner mAsyncRunner = new AsyncTwitterRunner(
						tw);
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("text",
						String.valueOf(post_edit
							.getText())));
					nvps.add(new BasicNameValuePair(
						"user_id", mUserId));
					// The text and the target user_id are sent as form parameters to the
					// direct_messages/new endpoint, with an empty Bundle.
					mAsyncRunner.request(
						"direct_messages/new.xml",
						new Bundle(), nvps);
				    } catch (Exception e) {
					e.printStackTrace();
				    }
				    // Reached whether or not the request setup threw, so the screen closes after
				    // every attempt.
				    finish();
				}
			    };
			    handler.postDelayed(r, 100);
			} else {
			    // When offline, no request is made; the notice is shown and the activity closes
			    // along with the already-open dialog.
			    Utils.showNoConnection(mContext);
			    finish();
			}
		    }
		});
    }

    @Override
    protected Dialog onCreateDialog(int id) {
	ProgressDialog dialog = null;
	switch (id) {
	case DIALOG_SEND_KEY:
	    dialog = new ProgressDialog(this);
	    dialog.setMessage(getString(R.string.send));
	    dialog.setIndeterminate(true);
	    dialog.setCancelable(true);
	    break;
	default:
	    break;
	}
	return dialog;
    }

    /**
     * Adapter over ActionItem rows; the resource id 0 passed to super is never used, because
     * getView inflates its own row layout.
     */
    private class MessageSelectorAdapter extends ArrayAdapter<ActionItem> {
	private final LayoutInflater mInflater;

	public MessageSelectorAdapter(Context context) {
	    super(context, 0);

	    mInflater = (LayoutInflater) context
		    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // Recycled row views are only rebound, so every field must be set on each call.
	    if (convertView == null) {
		convertView = mInflater.inflate(
			R.layout.widget_twitter_message_list_item, parent,
			false);
	    }

	    final ActionItem action = this.getItem(position);
	    final TextView user_name_item = (TextView) convertView
		    .findViewById(R.id.user_name_item);
	    final TextView message_item = (TextView) convertView
		    .findViewById(R.id.message_item);
	    final TextView date_item = (TextView) convertView
		    .findViewById(R.id.date_item);

	    final ImageView profile_image_item = (ImageView) convertView
		    .findViewById(R.id.profile_image_item);

	    // Each row's avatar uses that row's user id for the cache file name, along with the online
	    // flag captured in onCreate.
	    mDrawableManager.fetchDrawableOnThread(mIsOnline,
		    profile_image_item, action.ProfilePic, action.UserID + ".jpg",
		    true);

	    user_name_item.setText(action.Name);
	    message_item.setText(action.Text);
	    date_item.setText(action.Date);

	    return convertView;
	}
    }

    @Override
    public void onDestroy() {
	// Bitmaps held by the drawable manager are released before the activity is torn down.
	mDrawableManager.recycleBitmaps();
	super.onDestroy();
    }

    @Override
    protected void onPause() {
	super.onPause();
	// Finishing on pause means any move away from this screen, including opening the profile in a
	// browser, ends it instead of leaving it on the back stack.
	finish();
    }

}
