/*
 * Drives the home-screen timeline widget, which mixes Facebook, Twitter and SMS rows in a
 * scrollable list. It lives on the BaseAppWidgetProvider hooks. onEnabled and onDisabled register
 * and remove UpdateService, an incoming SMS triggers UpdateService when messages are included, and
 * a package replacement re-runs the ready step for every stored widget id. updateWidget builds the
 * header buttons. onAppWidgetReady first clears the old list, then either shows a pro-version
 * notice or lets the base class continue. CreateMakeScrollableIntentV2 binds the row layout to
 * cursor columns at a per-widget content URI. Each row's click returns its _id, such as "F-123",
 * which onItemClick splits to open the matching viewer.
 */
package com.evvilin.colorize.TimeLine;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.evvilin.colorize.BaseAppWidgetProvider;
import com.evvilin.colorize.Facebook.FacebookView;
import com.evvilin.colorize.Facebook.FacebookViewPopup;
import com.evvilin.colorize.R;
import com.evvilin.colorize.TimeLine.TimeLineDataProvider.DataProviderColumns;
import com.evvilin.colorize.Twitter.TwitterMessageView;
import com.evvilin.colorize.Twitter.TwitterView;
import com.evvilin.colorize.Twitter.TwitterViewPopup;
import com.evvilin.core.Preferences;
import com.evvilin.core.Verify.VerifyService;

import mobi.intuitit.android.widget.BoundRemoteViews;

public class TimeLineWidget extends BaseAppWidgetProvider{
	private static final String TAG = "TimeLineWidget";
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// A null array is replaced by every instance of this provider, so the base update covers
		// all placed widgets.
		if (appWidgetIds == null) {
            appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, TimeLineWidget.class));
        }
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// After the app is reinstalled, each timeline widget id saved in Preferences gets
		// appwidgetReadyBroadcast again, so its list is rebuilt.
		if ("android.intent.action.PACKAGE_REPLACED".equals(action)){
			int[] appWidgetIds = Preferences.getAllTimeLineWidgetIds(context);
			for (int widgetId : appWidgetIds){ 
				appwidgetReadyBroadcast (context, widgetId);
			}
		} else if (Preferences.getIncludeMessageInTimeLine(context) && ("android.provider.Telephony.SMS_RECEIVED".equals(action) || "android.intent.action.DATA_SMS_RECEIVED".equals(action))) {
			//New SMS arrived, update TimeLine
			UpdateService.registerService(context);
		} else {
			// Any other action goes to the base handler, with ACTION_NOTIFY_LOADING as this
			// widget's loading action.
			super.onReceive(context, intent, ACTION_NOTIFY_LOADING);
		}
	}
	
	//TimeLine will load data after add new TimeLine widget
	@Override
	public void onEnabled(Context context) {
		// onEnabled fires for the first instance placed; the null check keeps the service from
		// being registered again if it already has an intent.
		if(UpdateService.serviceIntent == null) {
			UpdateService.registerService(context);
		}
	}
	
	//All TimeLine widget are removed
	@Override
	public void onDisabled(Context context) {
		// Android calls onDisabled only when the last instance is removed, so the update service
		// is stopped once no widget needs it.
		UpdateService.removeService(context);
	}
	
	public static final String ACTION_NOTIFY_LOADING = "com.evvilin.colorize.TimeLine.action.NOTIFY_LOADING";
	
	@Override
	protected void onItemClick(Context context, Intent intent) {
		try {
				// Holds the row's _id bound in CreateMakeScrollableIntentV2, in the form type-id.
				// For example, "T-987" splits into the type "T" and the id "987".
				String itemId = intent.getExtras().getString("mobi.intuitit.android.hpp.EXTRA_ITEM_POS");
				final int appWidgetId = intent.getExtras().getInt(
						AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);
				
				// Facebook rows open the popup or the full view, depending on the timeline popup
				// preference.
				if (itemId.split("-")[0].equals("F")){
				Intent clickIntent;
				if (Preferences.getPopupTypeVal(context, Preferences.TIMELINE))
					clickIntent = new Intent(context, FacebookViewPopup.class);
				else
					clickIntent = new Intent(context, FacebookView.class);
					// These lines run for either chosen class, and the id after the dash becomes
					// EXTRA_DATA_ID.
					clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					clickIntent.putExtra("EXTRA_DATA_ID", itemId.split("-")[1]);
					// NEW_TASK is needed because the activity is started from a receiver context,
					// not an activity.
					clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(clickIntent);
				} else if (itemId.split("-")[0].equals("T")){
					Intent clickIntent;
					// In messages mode the Twitter rows are direct messages, shown as the Twitter
					// widget shows them.
					if (Preferences.getString(context, Preferences.getPreferences("PREF_DATA_%d", Preferences.TIMELINE), "S").equals("DM"))
						clickIntent = new Intent(context, TwitterMessageView.class);
					else if (Preferences.getPopupTypeVal(context, Preferences.TIMELINE))
						clickIntent = new Intent(context, TwitterViewPopup.class);
					else
						clickIntent = new Intent(context, TwitterView.class);
						clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
						clickIntent.putExtra("EXTRA_DATA_ID", itemId.split("-")[1]);
						clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(clickIntent);
			    } else if (itemId.split("-")[0].equals("S")){
			    	Intent defineIntent = new Intent(Intent.ACTION_VIEW);
			        defineIntent.setData(Uri.parse("content://mms-sms/conversations/"+itemId.split("-")[1]));
			        defineIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(defineIntent);
				}
			} catch (ActivityNotFoundException e) {
				// A missing target activity is only printed, and every other exception (null
				// extras, no dash) is dropped. super.onItemClick runs in all cases.
				e.printStackTrace();
			} catch (Exception e) {
			}
	        super.onItemClick(context, intent);
	}
	
	@Override
	protected void updateWidget(Context context, int appWidgetId, Boolean showDetail, String detail) {
		// The header preference picks between the layout with a header bar and the one without.
		boolean showBar = Preferences.getShowHeaderVal(context, Preferences.TIMELINE);
		RemoteViews views = new RemoteViews(context.getPackageName(),showBar ? R.layout.widget_core: R.layout.widget_core_no_header);
		
		Intent refreshIntent = new Intent(context, UpdateService.class);
	    refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// appWidgetId is used as the request code so each widget gets its own PendingIntent;
		// otherwise FLAG_UPDATE_CURRENT would overwrite another widget's extras.
		PendingIntent pendingIntent = PendingIntent.getService(context, appWidgetId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// set the onclick listener of the refresh button
		views.setOnClickPendingIntent(R.id.refresh_button, pendingIntent);
		
		Intent settingsIntent = new Intent(context, ConfigurationActivity.class);
		settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		pendingIntent = PendingIntent.getActivity(context, appWidgetId, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.setting_button, pendingIntent);
		
		Intent postIntent = new Intent(context, TimeLinePost.class);
		postIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		postIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		pendingIntent = PendingIntent.getActivity(context, appWidgetId, postIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.post_button, pendingIntent);
		
		Intent menuIntent = new Intent(context, Menu.class);
		menuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		menuIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		pendingIntent = PendingIntent.getActivity(context, appWidgetId, menuIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.menu_button, pendingIntent);
		
		// The settings button keeps its intent but is hidden; the menu button is the visible entry
		// instead.
		views.setViewVisibility(R.id.menu_button, View.VISIBLE);
		views.setViewVisibility(R.id.setting_button, View.GONE);
		views.setViewVisibility(R.id.refresh_button, View.VISIBLE);
		views.setViewVisibility(R.id.post_button, View.VISIBLE);
		
		// Hands the prepared header views to the base overload, tagged as TIMELINE and titled with
		// the widget name.
		updateWidget(context, appWidgetId, Preferences.TIMELINE, showDetail, detail, views,		
				context.getString(R.string.timeline_widget_name), showBar);
	}
	
	@Override
	public void onAppWidgetReady(Context context, int appWidgetId,
			int appWidgetType, int APIVersion) {
		// Builds a per-widget data URI: CONTENT_URI_WIDGET plus "/" plus the id, for example
		// ".../42" for widget 42.
		String contentUri = TimeLineDataProvider.CONTENT_URI_WIDGET.buildUpon()
		.appendEncodedPath(Integer.toString(appWidgetId)).toString();
		// Tells the list host to drop any list already bound to this widget and URI before
		// anything is rebuilt.
		final Intent clearIntent = new Intent("mobi.intuitit.android.hpp.ACTION_SCROLL_WIDGET_CLOSE");
		clearIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		clearIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_URI", contentUri);
		context.sendBroadcast(clearIntent);

		// Without the pro version, only the notice text is shown in widget_core and the base ready
		// handling is skipped, so no list is set up.
		if (!VerifyService.IsProVersion(context)){
			AppWidgetManager awm = AppWidgetManager.getInstance(context);
			
			RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widget_core);
			views.setTextViewText(R.id.detail_text, context.getString(R.string.require_pro_version_details));
			views.setViewVisibility(R.id.detail_text, View.VISIBLE);
			awm.updateAppWidget(appWidgetId, views);
		} else {
			// Passes TIMELINE in place of the received appWidgetType, so the base class always
			// treats this widget as a timeline.
			super.onAppWidgetReady(context, appWidgetId, Preferences.TIMELINE, APIVersion);
		}
	}
	
	
	@Override
	public Intent CreateMakeScrollableIntentV2(Context context, int appWidgetId, int appWidgetType) {
		// As in onAppWidgetReady, the type is forced to TIMELINE.
		Intent result = super.CreateMakeScrollableIntentV2(context, appWidgetId, Preferences.TIMELINE);
		
		// do not allow the data provider to be requeried
		result.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_PROVIDER_ALLOW_REQUERY", false);
		
		// Use BoundRemoteViews to create item layouts
		BoundRemoteViews itemViews = new BoundRemoteViews(R.layout.widget_timeline_list_item);
		// Row highlight colours come from the timeline's own preferences.
		Preferences.setHighlightColor(context, Preferences.TIMELINE, itemViews);

		// Bind layout elements to the cursor columns
		itemViews.setBoundUri(R.id.profile_image_item, "setImageURI", DataProviderColumns.user_photo.ordinal());
		// Each binding uses a DataProviderColumns ordinal as the cursor column index, so the enum
		// order decides which column fills each view.
		itemViews.setBoundCharSequence(R.id.user_name_item, "setText", DataProviderColumns.from_name.ordinal(), 0);
		itemViews.setBoundCharSequence(R.id.message_item, "setText", DataProviderColumns.message.ordinal(), 0);
		// The *_visibility columns decide per row whether the matching view shows. This lets one
		// layout serve posts with or without text, links, likes and comments.
		itemViews.setBoundVisibility(R.id.message_item, DataProviderColumns.message_visibility.ordinal());
		
		itemViews.setBoundVisibility(R.id.link_image_item, DataProviderColumns.link_image_visibility.ordinal());
		itemViews.setBoundUri(R.id.link_image_item, "setImageURI", DataProviderColumns.image_path.ordinal());
		
		itemViews.setBoundCharSequence(R.id.link_text_item, "setText", DataProviderColumns.link_name.ordinal(), 0);
		itemViews.setBoundVisibility(R.id.link_text_item, DataProviderColumns.link_text_visibility.ordinal());
		itemViews.setBoundCharSequence(R.id.link_descripton_item, "setText", DataProviderColumns.description.ordinal(), 0);
		itemViews.setBoundVisibility(R.id.link_descripton_item, DataProviderColumns.description_visibility.ordinal());
		
		itemViews.setBoundVisibility(R.id.like_item, DataProviderColumns.like_visibility.ordinal());
		itemViews.setBoundCharSequence(R.id.like_item, "setText", DataProviderColumns.likes.ordinal(), 0);
		itemViews.setBoundVisibility(R.id.comment_item, DataProviderColumns.comment_visibility.ordinal());
		itemViews.setBoundCharSequence(R.id.comment_item, "setText", DataProviderColumns.comments.ordinal(), 0);
		
		// One type icon per source is shown through its own visibility column; retweets also bind
		// the retweeting user's name.
		itemViews.setBoundVisibility(R.id.facebook_type, DataProviderColumns.facebook_visibility.ordinal());
		itemViews.setBoundVisibility(R.id.twitter_type, DataProviderColumns.twitter_visibility.ordinal());
		itemViews.setBoundCharSequence(R.id.twitter_retweet_type, "setText", DataProviderColumns.retweetusername.ordinal(), 0);
		itemViews.setBoundVisibility(R.id.twitter_retweet_type, DataProviderColumns.isretweet_visibility.ordinal());
		
		itemViews.setBoundVisibility(R.id.sms_type, DataProviderColumns.sms_visibility.ordinal());
		
		// Only one date view is used: with date-on-top, the bottom date is hidden and the top one
		// is bound; otherwise the reverse.
		if (Preferences.getDateOnTopVal(context, Preferences.TIMELINE))
		{
			itemViews.setViewVisibility(R.id.date_item, View.GONE);
			itemViews.setBoundCharSequence(R.id.date_top_item, "setText", DataProviderColumns.updated_time_str.ordinal(), 0);
		}
		else
		{
			itemViews.setViewVisibility(R.id.date_top_item, View.GONE);
			itemViews.setBoundCharSequence(R.id.date_item, "setText", DataProviderColumns.updated_time_str.ordinal(), 0);
		}
		
		//Change Font Size
		int fontSizeStorage = Preferences.getFontSizeVal(context, Preferences.TIMELINE);
		// The stored font size is an offset added to fixed bases. For example, a stored 2 gives
		// name 14, message and link 12, and date, comments and likes 10.
		itemViews.setFloat(R.id.user_name_item, "setTextSize", fontSizeStorage+12);
		itemViews.setFloat(R.id.message_item, "setTextSize", fontSizeStorage+10);
		itemViews.setFloat(R.id.link_text_item, "setTextSize", fontSizeStorage+10);
		itemViews.setFloat(R.id.link_descripton_item, "setTextSize", fontSizeStorage+10);
		
		itemViews.setFloat(R.id.date_item, "setTextSize", fontSizeStorage+8);
		itemViews.setFloat(R.id.comment_item, "setTextSize", fontSizeStorage+8);
		itemViews.setFloat(R.id.like_item, "setTextSize", fontSizeStorage+8);
		
		//Change Font Color
		itemViews.setInt(R.id.user_name_item, "setTextColor", Preferences.getCustomFontColor(context, "PREF_TIME_NAME_FONT_COLOR"));
		// Message and link description share one content colour preference; the link title keeps
		// the layout's colour.
		itemViews.setInt(R.id.message_item, "setTextColor", Preferences.getCustomFontColor(context, "PREF_TIME_CONTENT_FONT_COLOR"));
		itemViews.setInt(R.id.link_descripton_item, "setTextColor", Preferences.getCustomFontColor(context, "PREF_TIME_CONTENT_FONT_COLOR"));
		
		itemViews.setInt(R.id.date_item, "setTextColor", Preferences.getCustomDateFontColor(context, "PREF_TIME_DATE_FONT_COLOR"));
		itemViews.setInt(R.id.comment_item, "setTextColor", Preferences.getCustomLikeFontColor(context, "PREF_TIME_LIKE_FONT_COLOR"));
		itemViews.setInt(R.id.like_item, "setTextColor", Preferences.getCustomLikeFontColor(context, "PREF_TIME_LIKE_FONT_COLOR"));
		
		// The click template is a broadcast back to this provider with ACTION_VIEW_CLICK; the host
		// fills in EXTRA_ITEM_POS from the row's _id.
		Intent itemClick = new Intent(context, getClass());
		itemClick.setAction("mobi.intuitit.android.hpp.ACTION_VIEW_CLICK");
		PendingIntent clickTemplate = PendingIntent.getBroadcast(context, 0, itemClick, 0);
		itemViews.SetBoundOnClickIntent(R.id.item_layout, clickTemplate, "mobi.intuitit.android.hpp.EXTRA_ITEM_POS", DataProviderColumns._id.ordinal());

		// Put the layout and bindings into the intent that creates the scrollable list of items
		result.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_LAYOUT_REMOTEVIEWS", itemViews);

		// The same URI that onAppWidgetReady cleared, so the clear and the new binding target the
		// same list.
		String contentUri = TimeLineDataProvider.CONTENT_URI_WIDGET.buildUpon()
		.appendEncodedPath(Integer.toString(appWidgetId)).toString();
		// Attaches the provider URI and the projection the host should query for rows.
		putProvider(result, contentUri, TimeLineDataProvider.PROJECTION_APPWIDGETS);
		
		// indicate that elements within the scrollable widget are to be clickable
		result.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_CHILDREN_CLICKABLE", true);		
       
		return result;
	}
}
