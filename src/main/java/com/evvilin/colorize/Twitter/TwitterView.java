/*
 * Shows one stored tweet in full and offers reply, retweet, quote and share actions on it.
 * onCreate reads the row id from the launch extras and loads that row from the Twitter data
 * provider. It then fills the views, linkifies the text and wires the buttons, keeping the screen
 * name and text in fields for reply, share and quote. Replies and retweets are sent from a
 * runnable posted to a main-thread handler behind a progress dialog. The activity finishes after
 * each send and whenever it is paused.
 */
package com.evvilin.colorize.Twitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.util.Linkify;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvilin.colorize.R;
import com.evvilin.core.Date.TimeUtils;
import com.evvilin.core.Drawable.DrawableManager;
import com.evvilin.core.Preferences;
import com.evvilin.core.Utils;
import com.evvilin.core.twitter.AsyncTwitterRunner;
import com.evvilin.core.twitter.Twitter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TwitterView extends Activity {
	static final String TAG = "TwitterQuickAction";
	/**
	 * Provider row _id of the shown tweet, taken from EXTRA_DATA_ID; used as the query key, as
	 * in_reply_to_status_id for replies and inside the retweet request path.
	 */
	private String mStatusId = "";
	/**
	 * Holds the bare screen name until onCreate prefixes it with "@"; reply, share and quote all
	 * use the prefixed form.
	 */
	private String mScreenName = "";
	/**
	 * Full tweet text, kept after the cursor closes so share and quote can use it.
	 */
	private String mContentStr = "";
	private Context mContext;
	private DrawableManager mDrawableManager;
	protected int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Ids passed to showDialog and matched in onCreateDialog to choose the progress message.
	 */
	private static final int DIALOG_REPLY_KEY = 0;
	private static final int DIALOG_RETWEET_KEY = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tweet);
		
		mContext = getApplicationContext();
		mDrawableManager = new DrawableManager();

		//Time Unit
		String day = getString(R.string.day);
		String hour = getString(R.string.hour);
		String minute = getString(R.string.minute);
		String second = getString(R.string.second);
		String apostrophe_s = getString(R.string.apostrophe_s);
		String ago = getString(R.string.ago);		
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		if (extras != null) {
			mStatusId = extras.getString("EXTRA_DATA_ID");
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		if(mStatusId == "")
			finish();
		
		// Columns are later read by DataProviderColumns ordinals, so the order of
		// PROJECTION_APPWIDGETS must match that enum's order.
		Cursor cursor = managedQuery(TwitterDataProvider.CONTENT_URI_STATUS_DATA, TwitterDataProvider.PROJECTION_APPWIDGETS, "_id=?", new String[] { mStatusId }, null);
		
		if(cursor == null)
			finish();
		else if (cursor.moveToFirst()) {
			ImageView user_photo = (ImageView) findViewById(R.id.user_photo);
			TextView user_name_item = (TextView) findViewById(R.id.user_name_item);
			TextView name_item = (TextView) findViewById(R.id.name_item);
			TextView message_item = (TextView) findViewById(R.id.message_item);
			TextView date_item = (TextView) findViewById(R.id.date_item);
			TextView twitter_retweet_type = (TextView) findViewById(R.id.twitter_retweet_type);
			ImageView link_image_item = (ImageView) findViewById(R.id.link_image_item);

			String profileImageUrl = cursor.getString(TwitterDataProvider.DataProviderColumns.profileimageurl.ordinal());
			String twitPicUrl = cursor.getString(TwitterDataProvider.DataProviderColumns.twitpicurl.ordinal());
			String statusId = cursor.getString(TwitterDataProvider.DataProviderColumns._id.ordinal());
			boolean isOnline = Utils.isOnline(mContext);
			
			// The profile picture is fetched under a file name of the user id plus .jpg, and an
			// attached picture under P plus the status id; an empty twitpic URL hides the picture
			// view instead.
			mDrawableManager.fetchDrawableOnThread(isOnline, user_photo, profileImageUrl, cursor.getString(TwitterDataProvider.DataProviderColumns.userid.ordinal())+".jpg", true);
			if(!twitPicUrl.equals(""))
				mDrawableManager.fetchDrawableOnThread(isOnline, link_image_item, twitPicUrl, "P"+statusId+".jpg", true, 150);
			else
				link_image_item.setVisibility(View.GONE);
			String userName = cursor.getString(TwitterDataProvider.DataProviderColumns.username.ordinal());
			
			mScreenName =  cursor.getString(TwitterDataProvider.DataProviderColumns.screenname.ordinal());
			// Copied before the "@" prefix is added below, so the profile link uses the bare name.
			final String profileName = mScreenName;
			
			// Tapping the photo opens the user's mobile profile page and closes this screen; an
			// empty screen name makes the tap do nothing.
			user_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!profileName.equals("")) {
						final Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
	                    intent.addCategory (Intent.CATEGORY_BROWSABLE);
	                    intent.setData (Uri.parse ("http://mobile.twitter.com/"+profileName));
						startActivity(intent);
						finish();
					}
				}
			});
			
			mScreenName = "@"+ mScreenName;
			
			user_name_item.setText(userName);
			name_item.setText(mScreenName);
			
			String source = cursor.getString(TwitterDataProvider.DataProviderColumns.source.ordinal());
			// Strips an HTML anchor down to its label: for <a href=...>Client</a> the text between
			// the first > and the next < gives Client, while a plain value such as web has no >
			// and is kept as is.
			int indexOfTag = source.indexOf(">");
			if(indexOfTag != -1) {
				int indexOfTagClose = source.indexOf("<",indexOfTag);
				source = source.substring(indexOfTag+1, indexOfTagClose);
			}
			
			if(!source.equals(""))
				source = getString(R.string.post_via_source)+source;
			
			// With the refresh-time option the date shows the stored time formatted by the 24-hour
			// preference; otherwise it shows a relative age built from the localized unit words,
			// followed by the via-source text.
			boolean showLastRefreshTime = Preferences.getShowLastRefreshTimeVal(mContext);
			boolean is24HourFormat = Preferences.getTimeFormatVal(mContext);
			if(showLastRefreshTime)
				date_item.setText(TimeUtils.getNiceTimeStamp(cursor.getLong(TwitterDataProvider.DataProviderColumns.updated_time.ordinal()), is24HourFormat));
			else
				date_item.setText(TimeUtils.getNiceTimeStamp(cursor.getLong(TwitterDataProvider.DataProviderColumns.updated_time.ordinal()), day, hour, minute, second, apostrophe_s, ago)+source);

			
			mContentStr = cursor.getString(TwitterDataProvider.DataProviderColumns.text.ordinal());

			twitter_retweet_type.setText("Retweeted by "+cursor.getString(TwitterDataProvider.DataProviderColumns.retweetusername.ordinal()));
			// The isretweet column is passed straight to setVisibility, so it must hold a View
			// constant such as VISIBLE (0) or GONE (8).
			twitter_retweet_type.setVisibility(cursor.getInt(TwitterDataProvider.DataProviderColumns.isretweet.ordinal()));

			// Everything needed later has been copied into fields and views by this point.
			cursor.close();
			
			//Do appwidget item formatting - Font, color, etc
			//Scrolling View text size based on preferences settings
			int size = Preferences.getFontSizeVal(mContext, Preferences.TWITTER);
			// Sizes are the preference offset added to fixed bases: with an offset of 2, the user
			// name is 14, the screen name 13, the message 12 and the date 10.
			user_name_item.setTextSize(12 + size);
			name_item.setTextSize(11 + size);
			message_item.setTextSize(10 + size);
			date_item.setTextSize(8 + size);

			//Option for user @mentions
			Linkify.TransformFilter mentionFilter = new Linkify.TransformFilter() {
				// The link URL is the prefix plus the captured group only, without the leading "@"
				// or "#".
				public final String transformUrl(final Matcher match, String url) {
					return match.group(1);
				}
			};

			//Web links
			// No auto-link mask: it would run again on the setText of each pass below and clear
			// the @mention and #hashtag links.
			message_item.setText(mContentStr);
			Linkify.addLinks(message_item, Linkify.ALL);

			// @mention link: the user's page
			Pattern p = Pattern.compile("@([A-Za-z0-9_-]+)");
			// For @dev_1 the filter returns dev_1, so the link is the profile prefix followed by
			// dev_1.
			Linkify.addLinks(message_item, p, "http://mobile.twitter.com/", null, mentionFilter);
			//Hash tag link: a search for the tag
			p = Pattern.compile("#([A-Za-z0-9_-]+)");
			// %23 is the URL-encoded #, so #news links to a search for #news.
			Linkify.addLinks(message_item, p, "http://mobile.twitter.com/search?q=%23", null, mentionFilter);
		} else 
			finish();
		
		
		findViewById(R.id.retweet).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reTweet();
			}
		});

		findViewById(R.id.reply).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reply();
			}
		});

		findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel swaps the post bar back for the action bar and hides the soft keyboard
				// from the edit field.
				findViewById(R.id.actionpostbar).setVisibility(View.GONE);
				findViewById(R.id.actionbar).setVisibility(View.VISIBLE);

				//hide keyboard
				final TextView post_edit = (TextView) findViewById(R.id.post_edit);
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(post_edit.getWindowToken(), 0);
			}
		});

		findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				share();
			}
		});

		findViewById(R.id.post_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// show progress bar
				showDialog(DIALOG_REPLY_KEY);
				// The progress dialog is shown before this check, so it appears in both branches;
				// the offline branch shows the notice and closes the activity.
				if(Utils.isOnline(mContext)) {
					Handler handler = new Handler();
					// Posted to the main thread's queue, this runs 100 ms later, after the click
					// returns; it sends the edit field text as a reply to mStatusId, then finishes
					// whether or not the request threw.
					Runnable r = new Runnable() {
						public void run() {
							final TextView post_edit = (TextView) findViewById(R.id.post_edit);
							try {
								Twitter tw = new Twitter(Keys.TWITTER_CONSUMER_KEY, Keys.TWITTER_CONSUMER_SECRET, TwitterLogin.getAccessToken(mContext), TwitterLogin.getAccessSecret(mContext));
								AsyncTwitterRunner mAsyncRunner = new AsyncTwitterRunner(tw);
								List<NameValuePair> nvps = new ArrayList<NameValuePair>();
								nvps.add(new BasicNameValuePair("status", String.valueOf(post_edit.getText())));
								nvps.add(new BasicNameValuePair("in_reply_to_status_id", mStatusId));
								mAsyncRunner.request("statuses/update.xml", new Bundle(), (List<NameValuePair>) nvps);
							} catch (Exception e) {
								e.printStackTrace();
							}
							finish();
							return;
						}
					};
					handler.postDelayed(r, 100);
					return;
				} else {
					Utils.showNoConnection(mContext);
					finish();
				}
			}
		});
	}

	/**
	 * Builds the same indeterminate, cancelable progress dialog for either key with its own
	 * message; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		switch (id) {
		case DIALOG_REPLY_KEY:
			dialog = new ProgressDialog(TwitterView.this);
			dialog.setMessage(getString(R.string.replying));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			break;
		case DIALOG_RETWEET_KEY:
			dialog = new ProgressDialog(TwitterView.this);
			dialog.setMessage(getString(R.string.retweeting));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			break;
		}
		return dialog;
	}

	@Override
	public void onDestroy() {
		//Clean up all the bitmap to prevent memory leak.
		mDrawableManager.recycleBitmaps();
		super.onDestroy();
	}

	/**
	 * Finishing on pause means any screen started on top, such as the reply screen or the share
	 * chooser, closes this one.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		finish();
	}

	/**
	 * Opens the post screen in reply mode; starting it pauses this activity, which then finishes.
	 */
	private void reply() {
		final Intent intent = new Intent(mContext, TwitterPost.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("EXTRA_ACTION_TYPE", TwitterPost.ACTION_REPLY);
		// Prefills the reply with "@name " so typing continues after the space.
		intent.putExtra("EXTRA_DATA", mScreenName+" ");
		startActivity(intent);
	}

	private void share() {
		final Intent mSendIntent = new Intent(android.content.Intent.ACTION_SEND);
		// The shared text is the prefixed screen name, a colon and the tweet, e.g. @dev:hello.
		mSendIntent.putExtra(android.content.Intent.EXTRA_TEXT, mScreenName+":"+mContentStr);
		mSendIntent.setType("text/plain");
		startActivity(Intent.createChooser(mSendIntent, "Share"));
	}

	private void reTweet() {		
		// Offline, no choice dialog is shown: the no-connection notice appears and the screen
		// closes.
		if(Utils.isOnline(mContext)){
			AlertDialog.Builder builder = new AlertDialog.Builder(TwitterView.this);
			final AlertDialog alert;
			builder.setMessage(getString(R.string.retweet_alert))
			.setCancelable(true)
			.setPositiveButton(getString(R.string.retweet), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, final int id) {
					// show progress bar
					showDialog(DIALOG_RETWEET_KEY);
					// The retweet path embeds the row id, e.g. statuses/retweet/123.xml, with no
					// body parameters; like the reply, it runs 100 ms later and finishes
					// afterwards.
					Handler handler = new Handler();
					Runnable r = new Runnable() {
						public void run() {
							try {
								Twitter tw = new Twitter(Keys.TWITTER_CONSUMER_KEY, Keys.TWITTER_CONSUMER_SECRET, TwitterLogin.getAccessToken(mContext), TwitterLogin.getAccessSecret(mContext));
								AsyncTwitterRunner mAsyncRunner = new AsyncTwitterRunner(tw);
								Bundle parameters = new Bundle();
								mAsyncRunner.request("statuses/retweet/"+mStatusId+".xml", parameters, (List<NameValuePair>) new ArrayList<NameValuePair>());
							} catch (Exception e) {
								e.printStackTrace();
							}
							finish();
							return;
						}
					};
					handler.postDelayed(r, 100);

					dialog.dismiss();
				}
			})
			.setNegativeButton(getString(R.string.quote), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, final int id) {
					final Intent intent = new Intent(mContext, TwitterPost.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("EXTRA_ACTION_TYPE", 2);
					// Quote prefills the post screen with the screen name and tweet inside double
					// quotes, e.g. "@dev hello".
					intent.putExtra("EXTRA_DATA", "\"" + mScreenName + " " + mContentStr + "\"");
					startActivity(intent);
					finish();
					dialog.dismiss();
				}
			});
			alert = builder.create();
			alert.show();
		} else {
			Utils.showNoConnection(mContext);
			finish();
		}
	}
}
