/*
 * Serves a read-only, merged timeline to home-screen widgets. A widget query pulls that widget's
 * rows from the Twitter, Facebook and SMS message content providers, chosen by the stored timeline
 * data-type preference. It converts each row into a TimeLineStatusItem, sorts the combined list
 * and returns it as one cursor laid out in DataProviderColumns order. The static helpers drive
 * refreshing: LoadNewData builds remote feed requests for the chosen widgets, and the listener and
 * notify methods fire change notifications on the per-widget URIs the cursor watches and switch
 * the widgets' loading indicator on or off.
 */
package com.evvilin.colorize.TimeLine;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.android.Facebook;
import com.evvilin.colorize.Contact.ExtMatrixCursor;
import com.evvilin.colorize.Facebook.FacebookDataProvider;
import com.evvilin.colorize.Facebook.FacebookLogin;
import com.evvilin.colorize.Message.MessageDataProvider;
import com.evvilin.colorize.Twitter.Keys;
import com.evvilin.colorize.Twitter.TwitterDataProvider;
import com.evvilin.colorize.Twitter.TwitterLogin;
import com.evvilin.core.Preferences;
import com.evvilin.core.Utils;
import com.evvilin.core.facebook.SessionStore;
import com.evvilin.core.twitter.Twitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Only query does real work; every write method returns a no-op result, so rows reach widgets only
 * through the source providers this class reads.
 */
public class TimeLineDataProvider extends ContentProvider {
	public final static String AUTHORITY = "com.evvilin.colorize.TimeLine.provider";
	private static final String TAG = "TimeLineDataProvider";
	/**
	 * Match code shared by both registered paths, so a bare and an id-suffixed widget URI reach
	 * the same branch of query.
	 */
	private static final int URI_WIDGET = 0;

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	public static final Uri CONTENT_URI_WIDGET = CONTENT_URI.buildUpon()
			.appendEncodedPath("widget_timeline").build();

	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		// Registered before any query runs, because the matcher is static and filled once when the
		// class loads.
		URI_MATCHER.addURI(AUTHORITY, "widget_timeline", URI_WIDGET);
		URI_MATCHER.addURI(AUTHORITY, "widget_timeline/#", URI_WIDGET);
	}

	
	/**
	 * Cached in onCreate and used by query for the content resolver; null until the system has
	 * created the provider.
	 */
	private Context mContext = null;

	@Override
	public boolean onCreate() {
		mContext = this.getContext();
		return true;
	}

	/**
	 * Delete, getType, insert and update are fixed stubs: nothing is removed, typed or stored
	 * here.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		switch (URI_MATCHER.match(uri)) {
		case URI_WIDGET: {
			final List<String> pathSegs = uri.getPathSegments();

			// The widget id is taken from the final path segment and parsed as an int, so the URI
			// must end in the numeric id that is also forwarded to each source provider.
			final int appWId = Integer.parseInt(pathSegs.get(pathSegs.size() - 1));

			final ExtMatrixCursor ret = new ExtMatrixCursor(projection);
			final List<TimeLineStatusItem> statusItems = new ArrayList<TimeLineStatusItem>();
			try {
				Cursor cursor = null;
				TimeLineStatusItem statusItem;
				// The data type decides which sources are merged, with "S" as the default: "S",
				// "DM" and "M" read Twitter, every type except "DM" and "M" reads Facebook, and
				// only "S" can add SMS messages.
				String timelineDataType = Preferences.getString(getContext(),
						Preferences.getPreferences("PREF_DATA_%d",
								Preferences.TIMELINE), "S");

				// Twitter rows are read only for the stream, direct-message and mention types; for
				// example a type of "P" skips this block entirely.
				if (timelineDataType.equals("S") || timelineDataType.equals("DM") || timelineDataType.equals("M")) {

					cursor = mContext.getContentResolver().query(
							TwitterDataProvider.CONTENT_URI_TIMELINE_DATA
									.buildUpon()
									.appendEncodedPath(Integer.toString(appWId))
									.build(),
							TwitterDataProvider.PROJECTION_APPWIDGETS, null,
							null, null);

					if (cursor != null) {
						try {
							if (cursor.moveToFirst()) {
								do {
									statusItem = new TimeLineStatusItem();
									// The "T-" prefix here and "F-" in the Facebook block keep ids
									// from the two services apart after merging, since their raw
									// ids come from separate tables.
									statusItem._id = "T-" + cursor.getString(TwitterDataProvider.DataProviderColumns._id.ordinal());
									statusItem.from_id = cursor.getString(TwitterDataProvider.DataProviderColumns.userid.ordinal());
									statusItem.from_name = cursor.getString(TwitterDataProvider.DataProviderColumns.username.ordinal());
									statusItem.user_photo = cursor.getString(TwitterDataProvider.DataProviderColumns.user_photo.ordinal());
									statusItem.source = cursor.getString(TwitterDataProvider.DataProviderColumns.source.ordinal());
									statusItem.updated_time = cursor.getString(TwitterDataProvider.DataProviderColumns.updated_time.ordinal());
									statusItem.updated_time_str = cursor.getString(TwitterDataProvider.DataProviderColumns.updated_time_str.ordinal());
									statusItem.message = cursor.getString(TwitterDataProvider.DataProviderColumns.text.ordinal());
									// visibility values: "0" visible, "8" gone
									statusItem.message_visibility = "".equals(statusItem.message) ? "8" : "0";
									
									statusItem.image_url = cursor.getString(TwitterDataProvider.DataProviderColumns.twitpicurl.ordinal());
									// The Twitter picture URL alone decides whether the link image
									// shows; link text and description are always hidden for
									// tweets because the Twitter columns carry none.
									statusItem.link_image_visibility = (statusItem.image_url.equals("")) ? "8" : "0";
									statusItem.link_text_visibility = "8";
									statusItem.description_visibility="8";
									statusItem.image_path = cursor.getString(TwitterDataProvider.DataProviderColumns.image_path.ordinal());
									statusItem.retweetusername = cursor.getString(TwitterDataProvider.DataProviderColumns.retweetusername.ordinal());
									
									statusItem.like_visibility = "8";
									statusItem.comment_visibility = "8";
									
									// The isretweet column is copied as-is into the retweet
									// visibility, so the Twitter provider must store it as a "0"
									// or "8" string rather than a boolean.
									statusItem.retweet_visibility = cursor.getString(TwitterDataProvider.DataProviderColumns.isretweet.ordinal());
									statusItem.sms_visibility = "8";
									statusItem.type = "T";
									statusItems.add(statusItem);
								} while (cursor.moveToNext());

							}
						} finally {
							cursor.close();
						}
					}
				}

				// Facebook is read for every type except direct messages and mentions, so "S"
				// merges both services while "P" or a page id gives Facebook only.
				if (!timelineDataType.equals("DM") && !timelineDataType.equals("M")) {
					cursor = mContext.getContentResolver().query(
							FacebookDataProvider.CONTENT_URI_TIMELINE_DATA
									.buildUpon()
									.appendEncodedPath(Integer.toString(appWId))
									.build(),
							FacebookDataProvider.PROJECTION_APPWIDGETS, null,
							null, null);

					if (cursor != null) {
						try {
							if (cursor.moveToFirst()) {
								do {
									statusItem = new TimeLineStatusItem();
									statusItem._id = "F-" + cursor.getString(FacebookDataProvider.DataProviderColumns._id.ordinal());
									statusItem.from_id = cursor.getString(FacebookDataProvider.DataProviderColumns.from_id.ordinal());
									statusItem.from_name = cursor.getString(FacebookDataProvider.DataProviderColumns.from_name.ordinal());
									statusItem.user_photo = cursor.getString(FacebookDataProvider.DataProviderColumns.user_photo.ordinal());
									statusItem.source = cursor.getString(FacebookDataProvider.DataProviderColumns.source.ordinal());
									statusItem.updated_time = cursor.getString(FacebookDataProvider.DataProviderColumns.updated_time.ordinal());
									statusItem.updated_time_str = cursor.getString(FacebookDataProvider.DataProviderColumns.updated_time_str.ordinal());
									statusItem.message = cursor.getString(FacebookDataProvider.DataProviderColumns.message.ordinal());
									statusItem.message_visibility = cursor.getString(FacebookDataProvider.DataProviderColumns.message_visibility.ordinal());
									statusItem.link_image_visibility = cursor.getString(FacebookDataProvider.DataProviderColumns.link_image_visibility.ordinal());
									statusItem.link_text_visibility = cursor.getString(FacebookDataProvider.DataProviderColumns.link_text_visibility.ordinal());
									statusItem.image_path = cursor.getString(FacebookDataProvider.DataProviderColumns.image_path.ordinal());
									statusItem.description = cursor.getString(FacebookDataProvider.DataProviderColumns.description.ordinal());
									// Description visibility is derived here instead of being read
									// from the Facebook provider, which supplies ready-made
									// visibility columns for message, links, likes and comments.
									statusItem.description_visibility = (statusItem.description.equals("")) ? "8" : "0";
									
									statusItem.link_name = cursor.getString(FacebookDataProvider.DataProviderColumns.link_name.ordinal());
									statusItem.link_url = cursor.getString(FacebookDataProvider.DataProviderColumns.link_url.ordinal());
									statusItem.image_url = cursor.getString(FacebookDataProvider.DataProviderColumns.image_url.ordinal());
									statusItem.likes = cursor.getString(FacebookDataProvider.DataProviderColumns.likes.ordinal());
									statusItem.comments = cursor.getString(FacebookDataProvider.DataProviderColumns.comments.ordinal());
									statusItem.like_visibility = cursor.getString(FacebookDataProvider.DataProviderColumns.like_visibility.ordinal());
									statusItem.comment_visibility = cursor.getString(FacebookDataProvider.DataProviderColumns.comment_visibility.ordinal());
									
									statusItem.type = "F";
									statusItem.retweet_visibility="8";
									statusItem.sms_visibility = "8";
									
									statusItems.add(statusItem);
								} while (cursor.moveToNext());

							}
						} finally {
							cursor.close();
						}
					}
				}
				
				// Messages join only the combined stream and only when the user has turned on the
				// include-messages preference.
				if (timelineDataType.equals("S") && Preferences.getIncludeMessageInTimeLine(mContext)) {
					cursor = mContext.getContentResolver().query(
							MessageDataProvider.CONTENT_URI_WIDGET
									.buildUpon()
									.appendEncodedPath(Integer.toString(appWId))
									.build(),
									MessageDataProvider.PROJECTION_APPWIDGETS, null,
							null, null);
					
					if (cursor != null) {
						try {
							if (cursor.moveToFirst()) {
								do {
									statusItem = new TimeLineStatusItem();
									
									// Message ids are the raw thread id with no prefix, and
									// from_id, source, links and retweet fields stay null for
									// these rows.
									statusItem._id  = cursor.getString(MessageDataProvider.DataProviderColumns.thread_id.ordinal());
									statusItem.from_name  = cursor.getString(MessageDataProvider.DataProviderColumns.address.ordinal());
									statusItem.message = cursor.getString(MessageDataProvider.DataProviderColumns.body.ordinal());
									statusItem.updated_time = cursor.getString(MessageDataProvider.DataProviderColumns.date.ordinal());
									statusItem.updated_time_str  = cursor.getString(MessageDataProvider.DataProviderColumns.date_str.ordinal());
									statusItem.user_photo  = cursor.getString(MessageDataProvider.DataProviderColumns.photo.ordinal());
									statusItem.message_visibility = "0";
									statusItem.link_image_visibility = "8";
									statusItem.link_text_visibility = "8";
									statusItem.description_visibility="8";
									statusItem.like_visibility = "8";
									statusItem.comment_visibility = "8";
									statusItem.retweet_visibility="8";
									statusItem.sms_visibility="0";
									statusItem.type = "M";
									statusItems.add(statusItem);
								} while (cursor.moveToNext());

							}
						} finally {
							cursor.close();
						}
					}
				}
				
			} catch (Exception e) {

			}

			// An exception from any source ends collection early and is ignored, but the items
			// gathered before it are still sorted and returned, using TimeLineStatusItem's own
			// ordering.
			Collections.sort(statusItems);

			TimeLineStatusItem sItem;
			for (Iterator<TimeLineStatusItem> i = statusItems.iterator(); i.hasNext();) {
				sItem = i.next();
				// Values are placed by DataProviderColumns ordinal, not by looking up names, so
				// the caller's projection must list columns in exactly this enum's order, as
				// PROJECTION_APPWIDGETS does.
				Object[] values = new Object[projection.length];
				
				values[DataProviderColumns._id.ordinal()] = sItem._id;
				values[DataProviderColumns.from_id.ordinal()] = sItem.from_id;
				values[DataProviderColumns.from_name.ordinal()] = sItem.from_name;
				values[DataProviderColumns.user_photo.ordinal()] = sItem.user_photo;
				values[DataProviderColumns.source.ordinal()] = sItem.source;
				values[DataProviderColumns.updated_time.ordinal()] = sItem.updated_time;
				values[DataProviderColumns.updated_time_str.ordinal()] = sItem.updated_time_str;
				values[DataProviderColumns.message.ordinal()] = sItem.message;
				values[DataProviderColumns.message_visibility.ordinal()] = sItem.message_visibility;
				values[DataProviderColumns.link_image_visibility.ordinal()] = sItem.link_image_visibility;
				// The local image path is passed on only when the link image is visible; otherwise
				// that cell stays null, so a hidden image never carries a stale file path.
				if(sItem.link_image_visibility.equals("0")){
					values[DataProviderColumns.image_path.ordinal()] = sItem.image_path;
				}
				values[DataProviderColumns.link_text_visibility.ordinal()] = sItem.link_text_visibility;
				values[DataProviderColumns.description.ordinal()] =sItem.description;
				values[DataProviderColumns.description_visibility.ordinal()] = sItem.description_visibility;
				
				values[DataProviderColumns.link_name.ordinal()] = sItem.link_name;
				values[DataProviderColumns.link_url.ordinal()] =  sItem.link_url;
				values[DataProviderColumns.image_url.ordinal()] = sItem.image_url;
				values[DataProviderColumns.likes.ordinal()] = sItem.likes;
				values[DataProviderColumns.comments.ordinal()] = sItem.comments;
				values[DataProviderColumns.like_visibility.ordinal()] = sItem.like_visibility;
				values[DataProviderColumns.comment_visibility.ordinal()] = sItem.comment_visibility;
				
				// The service badges follow the item type set in the loops: "T" shows the Twitter
				// badge, "F" the Facebook badge, and "M" rows hide both and show the SMS badge
				// instead.
				values[DataProviderColumns.twitter_visibility.ordinal()] = (sItem.type == "T") ? "0" : "8";
				values[DataProviderColumns.facebook_visibility.ordinal()] = (sItem.type == "F") ? "0" : "8";
				values[DataProviderColumns.isretweet_visibility.ordinal()] = sItem.retweet_visibility;
				values[DataProviderColumns.sms_visibility.ordinal()] = sItem.sms_visibility;
				// No value is ever put in the retweetscreenname column, so it stays null in every
				// row.
				values[DataProviderColumns.retweetusername.ordinal()] = sItem.retweetusername;
				ret.addRow(values);
			}
			
			statusItems.clear();
			
			// Registering the request URI lets notifyChange on the same per-widget URI, as sent by
			// notifyDatabaseModification, make the widget re-run this query.
			ret.setNotificationUri(getContext().getContentResolver(), uri);
			return ret;
		}

		default:
			// Any authority path other than widget_timeline with an optional number fails loudly
			// rather than returning an empty cursor.
			throw new IllegalStateException("Unrecognized URI:" + uri);
		}
		
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	/**
	 * Signals that a widget's data changed, so its registered cursor is re-queried, and then turns
	 * its loading indicator off.
	 */
	public static void notifyDatabaseModification(Context mContext, int appWidgetId) {
		
		Uri uri = CONTENT_URI_WIDGET.buildUpon()
				.appendEncodedPath(Integer.toString(appWidgetId))
				.build();
		
		mContext.getContentResolver().notifyChange(uri, null);
		TimeLineWidget.setLoading(mContext,appWidgetId,"com.evvilin.colorize.TimeLine.action.NOTIFY_LOADING",false);
	}
	
	/**
	 * Only shows the loading indicator with the given text; unlike the two-argument form it sends
	 * no change notification, so the widget keeps its current rows.
	 */
	public static void notifyDatabaseModification(Context mContext, int appWidgetId,String loadingText ) {
		TimeLineWidget.setLoading(mContext,new int[] {appWidgetId},"com.evvilin.colorize.TimeLine.action.NOTIFY_LOADING",true,loadingText);
	}
	
	/**
	 * Repeats the per-widget notify for every stored timeline widget id; with no ids stored it
	 * does nothing.
	 */
	public static void notifyAllWidgetsModification(Context mContext) {
		final int[] appWidgetIds = Preferences.getAllTimeLineWidgetIds(mContext);

		for (int appWidgetId : appWidgetIds) {
			notifyDatabaseModification(mContext,appWidgetId);
		}
	}
	
	/**
	 * Does per widget exactly what notifyAllWidgetsModification does, with the notify steps
	 * written inline.
	 */
	public static void forceNotifyAllWidgetsModification(Context mContext) {
		final int[] appWidgetIds = Preferences.getAllTimeLineWidgetIds(mContext);

		for (int appWidgetId : appWidgetIds) {
			Uri uri = CONTENT_URI_WIDGET.buildUpon()
					.appendEncodedPath(Integer.toString(appWidgetId))
					.build();
			
			mContext.getContentResolver().notifyChange(uri, null);
			TimeLineWidget.setLoading(mContext,appWidgetId,"com.evvilin.colorize.TimeLine.action.NOTIFY_LOADING",false);
		}
	}
	
	/**
	 * Starts a refresh for one widget, or for every timeline widget when appWidgetId is null; all
	 * chosen widgets share one data-type preference and one set of requests.
	 */
	public static void LoadNewData(Context mContext,Integer appWidgetId) {
		final int[] appWidgetIds = (appWidgetId==null)? Preferences.getAllTimeLineWidgetIds(mContext):new int[] {appWidgetId};
		
		// With no timeline widgets left, the update service is registered and then removed
		// straight away.
		if(appWidgetIds.length == 0) { 
			UpdateService.registerService(mContext);
			UpdateService.removeService(mContext);
		}
		
		// Offline, no request is made and the widgets are simply re-notified, which makes them
		// re-query the rows already stored and turns loading off.
		if(Utils.isOnline(mContext)){		
			
			// Loading is switched on before any request so the widgets show progress; the
			// listeners passed to requestFeed are what switch it off again.
			TimeLineWidget.setLoading(mContext,appWidgetIds,"com.evvilin.colorize.TimeLine.action.NOTIFY_LOADING",true);
			
			Facebook mFacebook = new Facebook(FacebookLogin.APP_ID());
			SessionStore.restore(mFacebook, mContext);
			Twitter mTwitter = new Twitter(Keys.TWITTER_CONSUMER_KEY, Keys.TWITTER_CONSUMER_SECRET,TwitterLogin.getAccessToken(mContext), TwitterLogin.getAccessSecret(mContext));
			AsyncRunner runner = new AsyncRunner(mFacebook,mTwitter);
			
			String dataType = Preferences.getString(mContext,Preferences.getPreferences("PREF_DATA_%d",Preferences.TIMELINE),"S");
			
			// Twitter parameters are set only for the Twitter data types and only when a stored
			// access secret exists; an empty secret means the user never logged in, so Twitter is
			// skipped.
			if((dataType.equals("S") || dataType.equals("DM") || dataType.equals("M")) && !TwitterLogin.getAccessSecret(mContext).equals("")) {
				String twMaxLoad = Preferences.getString(mContext,Preferences.getPreferences("PREF_MAX_LOAD_ITEM_%d", Preferences.TWITTER), "0");
				Bundle twParameters = new Bundle();
				// A stored maximum of "0" means no count parameter, leaving the page size to the
				// service.
				if (!twMaxLoad.equals("0"))
					twParameters.putString("count", twMaxLoad);
				
				// The last synced id is kept per data type, except the stream, which uses the
				// shared TW_LAST_SYNC key; for example type "DM" reads the preference named "DM"
				// and calls direct_messages.json.
				String lastSyncID = Preferences.getString(mContext,dataType, "0");
				if(dataType.equals("S")) { 
					twParameters.putString("include_rts", "true");
					lastSyncID = Preferences.getString(mContext,"TW_LAST_SYNC", "0");
					runner.twGraphPath = "statuses/friends_timeline.json";
				} else if(dataType.equals("DM")) { 
					runner.twGraphPath = "direct_messages.json";
				} else if(dataType.equals("M")) { 
					runner.twGraphPath = "statuses/mentions.json";
				}
				
				// since_id is sent only after a first sync, so a first load with "0" fetches the
				// latest page instead of everything after id 0.
				if (!lastSyncID.equals("0"))
					twParameters.putString("since_id", lastSyncID);
				
				runner.twParameters = twParameters;
			}
			
			// Facebook parameters need a non-Twitter type and a valid restored session; if the
			// session is invalid, Facebook is not queried.
			if(!dataType.equals("DM") && !dataType.equals("M") && mFacebook.isSessionValid()) {	
				String lastSyncTime = Preferences.getString(mContext,dataType, "0");
				
				if (dataType.equals("P")) {
					runner.fbGraphPath = "me/feed";
				} else if (dataType.equals("S")) {
					runner.fbGraphPath = "me/home";
					lastSyncTime = Preferences.getString(mContext,"FB_LAST_SYNC", "0");
				} else {
					// Any other type is taken to be a Facebook object id whose feed is read, for
					// example type "12345" gives the path "12345/feed".
					runner.fbGraphPath = dataType + "/feed";
				}

				String maxLoad = Preferences.getString(mContext,Preferences.getPreferences("PREF_MAX_LOAD_ITEM_%d", Preferences.FACEBOOK), "0");
				Bundle parameters = new Bundle();
				if (!maxLoad.equals("0"))
					parameters.putString("limit", maxLoad);
	
				// As with Twitter, a stored "0" means no earlier sync, so no since bound is sent
				// and the newest posts are returned.
				if (!lastSyncTime.equals("0"))
					parameters.putString("since", lastSyncTime);

				runner.fbParameters = parameters;
			}
			
			// Three listeners handle the one combined request: the timeline listener drives
			// loading state and change notices for these widgets, while the Facebook and Twitter
			// listeners get the same widget ids and data type for the posts each service returns.
			runner.requestFeed(new TimeLineRequestListener(mContext,appWidgetIds),new FacebookDataProvider.NewsFeedRequestListener(mContext,appWidgetIds,dataType,false),new TwitterDataProvider.StatusRequestListener(mContext,appWidgetIds,dataType,false));
			// The cache is cleared right after the requests are handed to the runner, not after
			// they finish.
			Utils.ClearCache(mContext);
		} else {
			if(appWidgetId==null)
				notifyAllWidgetsModification(mContext) ;
			else 
				notifyDatabaseModification(mContext,appWidgetId);	
		}	
	}
	
	/**
	 * Bridges the runner's callbacks to every widget in the batch, so a single request updates
	 * each widget that asked for it.
	 */
	public static class TimeLineRequestListener implements AsyncRunner.RequestListener {
		private int[] appWidgetIds = null;
		private Context mContext;
		
		public TimeLineRequestListener(Context context,int[] appWidgetIds) { 
			mContext = context;
			this.appWidgetIds=appWidgetIds;
		}
		
		@Override
		public void onException(Exception e) {
			// On failure only the loading indicator is cleared; no change notice is sent, so
			// widgets keep showing their previous rows.
			TimeLineWidget.setLoading(mContext, appWidgetIds, "com.evvilin.colorize.TimeLine.action.NOTIFY_LOADING",false);
		}

		@Override
		public void onLoadingChanged(String loadingText) {
			// Each progress message goes to every widget in the batch as loading text without
			// forcing a re-query.
			for (int i : appWidgetIds)  TimeLineDataProvider.notifyDatabaseModification(mContext,i,loadingText);
		}

		@Override
		public void onComplete(boolean completed) {
			// The completed flag is not checked, so every widget is notified and re-queried even
			// after a partial load.
			for (int i : appWidgetIds)  TimeLineDataProvider.notifyDatabaseModification(mContext,i);
		}
	}
	
	/**
	 * Each constant's ordinal is the column index used by query when filling a row, so inserting
	 * or reordering constants moves every column and must be matched in PROJECTION_APPWIDGETS and
	 * in any widget code reading by index.
	 */
	public enum DataProviderColumns {
		_id, from_id, from_name, user_photo, source, updated_time, updated_time_str, message,message_visibility,
		link_image_visibility, link_text_visibility,description_visibility,
		image_path, description, link_name, link_url, image_url, likes,
		comments, like_visibility, comment_visibility,twitter_visibility,facebook_visibility,isretweet_visibility,sms_visibility,retweetusername,
		retweetscreenname
	}
	
	/**
	 * Column names in enum order; passing this as the query projection is what makes each ordinal
	 * index in query line up with its named column.
	 */
	public final static String[] PROJECTION_APPWIDGETS = {
		DataProviderColumns._id.toString(),
		DataProviderColumns.from_id.toString(),
		DataProviderColumns.from_name.toString(),
		DataProviderColumns.user_photo.toString(),
		DataProviderColumns.source.toString(),
		DataProviderColumns.updated_time.toString(),
		DataProviderColumns.updated_time_str.toString(),
		DataProviderColumns.message.toString(),
		DataProviderColumns.message_visibility.toString(),
		DataProviderColumns.link_image_visibility.toString(),
		DataProviderColumns.link_text_visibility.toString(),
		DataProviderColumns.description_visibility.toString(),
		DataProviderColumns.image_path.toString(),
		DataProviderColumns.description.toString(),
		DataProviderColumns.link_name.toString(),
		DataProviderColumns.link_url.toString(),
		DataProviderColumns.image_url.toString(),
		DataProviderColumns.likes.toString(),
		DataProviderColumns.comments.toString(),
		DataProviderColumns.like_visibility.toString(),
		DataProviderColumns.comment_visibility.toString(),
		DataProviderColumns.twitter_visibility.toString(),
		DataProviderColumns.facebook_visibility.toString(),
		DataProviderColumns.isretweet_visibility.toString(),
		DataProviderColumns.sms_visibility.toString(),
		DataProviderColumns.retweetusername.toString(),
	    DataProviderColumns.retweetscreenname.toString()};
	}
