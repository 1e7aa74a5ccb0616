/*
 * Drives the Twitter home-screen widget. It builds the header with refresh, post, menu and
 * settings buttons, and starts or stops the update service as widgets are enabled or disabled. For
 * the scrollable list host, it builds a row layout bound to provider columns and a click template
 * that returns each row's _id. onItemClick routes that id to the message, popup or detail
 * activity. After an app update it replays the readiness broadcast for every saved widget id.
 */
package com.evvilin.colorize.Twitter;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.evvilin.colorize.BaseAppWidgetProvider;
import com.evvilin.colorize.R;
import com.evvilin.core.Preferences;
import com.evvilin.core.Verify.VerifyService;

import mobi.intuitit.android.widget.BoundRemoteViews;

public class TwitterWidget extends BaseAppWidgetProvider {
	/**
	 * Loading action handed to the base receiver in onReceive.
	 */
	public static final String ACTION_NOTIFY_LOADING = "com.evvilin.colorize.Twitter.action.NOTIFY_LOADING";
	private static final String TAG = "TwitterWidgett";
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// A null id array is replaced by every widget id registered for this provider, so the base
		// update always gets a list.
		if (appWidgetIds == null) {
			appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, TwitterWidget.class));
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// After an app update the widgets already exist, so each saved id gets a readiness
		// broadcast from here; every other action goes to the base receiver along with the loading
		// action.
		if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			int[] appWidgetIds = Preferences.getAllTwitterWidgetIds(context);
			for (int appWidgetId : appWidgetIds) {
				// appWidgetId was already created and is ready before, so the normal onReceive() will not trigger the onAppWidgetReady event.
				appwidgetReadyBroadcast(context, appWidgetId);
			}
		} else {
			super.onReceive(context, intent, ACTION_NOTIFY_LOADING);
		}
	}
	
	@Override
	public void onEnabled(Context context) {
		// Registers the update service only while UpdateService.serviceIntent is still null.
		if(UpdateService.serviceIntent==null)
			UpdateService.registerService(context);
	}
	  
	@Override
    public void onDisabled(Context context) {
		// Disabling the last widget removes the update service.
		UpdateService.removeService(context);
    }
	  
	@Override
    protected void onItemClick(Context context, Intent intent) {
		// The clicked row's _id arrives in EXTRA_ITEM_POS because CreateMakeScrollableIntentV2
		// binds the _id column to that extra; it is forwarded as EXTRA_DATA_ID, the key
		// TwitterView reads.
		int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		try {
			// A stored type of DM opens the message view; any other value, including the default
			// S, opens the tweet view, in popup form when that preference is set.
			String type = Preferences.getString(context, Preferences.getPreferences("PREF_DATA_%d", Preferences.TWITTER), "S");
			Intent viewIntent;
			if(type.equals("DM")) {
				viewIntent = new Intent(context, TwitterMessageView.class);
			} else {
				if(Preferences.getPopupTypeVal(context, Preferences.TWITTER))
					viewIntent = new Intent(context, TwitterViewPopup.class);
				else
					viewIntent = new Intent(context, TwitterView.class);
			}
	        viewIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	        viewIntent.putExtra("EXTRA_DATA_ID", intent.getStringExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_POS"));
	        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(viewIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		super.onItemClick(context, intent);
	}
	
	@Override
	protected void updateWidget(Context context, int appWidgetId, Boolean loading, String loadingText) {
		boolean showHeader = Preferences.getShowHeaderVal(context, Preferences.TWITTER);
		// The header preference chooses between the two core layouts.
		RemoteViews defaultView = new RemoteViews(context.getPackageName(), showHeader?R.layout.widget_core:R.layout.widget_core_no_header);
		final Intent refreshIntent = new Intent(context, UpdateService.class);
		refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Each PendingIntent uses the widget id as its request code, so each widget gets its own
		// intent instead of sharing one, and FLAG_UPDATE_CURRENT refreshes its extras.
		PendingIntent refreshPendingIntent = PendingIntent.getService(context, appWidgetId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		defaultView.setOnClickPendingIntent(R.id.refresh_button, refreshPendingIntent);
		
		final Intent postIntent = new Intent(context, TwitterPost.class);
		postIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		postIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		PendingIntent postPendingIntent = PendingIntent.getActivity(context, appWidgetId, postIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		defaultView.setOnClickPendingIntent(R.id.post_button, postPendingIntent);
		
		final Intent menuIntent = new Intent(context, TwitterMenu.class);
		menuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		menuIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		PendingIntent menuPendingIntent = PendingIntent.getActivity(context, appWidgetId, menuIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		defaultView.setOnClickPendingIntent(R.id.menu_button, menuPendingIntent);
		
		final Intent settingIntent = new Intent(context, ConfigurationActivity.class);
		settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		
		PendingIntent settingPendingIntent = PendingIntent.getActivity(context, appWidgetId, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		defaultView.setOnClickPendingIntent(R.id.setting_button, settingPendingIntent);
		
		//Setting Visibility
		if(VerifyService.IsProVersion(context)) {
			// Pro installs show the menu button and hide settings; other installs show settings
			// and leave the menu button as the layout sets it.
			defaultView.setViewVisibility(R.id.menu_button, View.VISIBLE);
			defaultView.setViewVisibility(R.id.setting_button, View.GONE);
		} else {
			defaultView.setViewVisibility(R.id.setting_button, View.VISIBLE);
		}
		defaultView.setViewVisibility(R.id.refresh_button, View.VISIBLE);
		defaultView.setViewVisibility(R.id.post_button, View.VISIBLE);
		super.updateWidget(context, appWidgetId, Preferences.TWITTER, loading, loadingText, defaultView, context.getString(R.string.twitter_widget_name), showHeader);
	}
	
	/**
	 * Sends the data URI of this widget to the scroll widget host, then
	 * continues with the base handling.
	 */
	@Override
	public void onAppWidgetReady(Context context, int appWidgetId,  int appWidgetType, int APIVersion) {
		// The data URI is the widget content URI plus the id, e.g. id 42 gives
		// CONTENT_URI_WIDGET/42; CreateMakeScrollableIntentV2 builds the same form for the
		// provider.
		String dataUri = TwitterDataProvider.CONTENT_URI_WIDGET.buildUpon().appendEncodedPath(Integer.toString(appWidgetId)).toString();
		Intent closeIntent = new Intent("mobi.intuitit.android.hpp.ACTION_SCROLL_WIDGET_CLOSE");
		closeIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		closeIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_URI", dataUri);
		context.sendBroadcast(closeIntent);
		// The appWidgetType argument is ignored and TWITTER is always passed.
		super.onAppWidgetReady(context, appWidgetId, Preferences.TWITTER, APIVersion);
	}
	 
	@Override
	public Intent CreateMakeScrollableIntentV2(Context context, int appWidgetId, int appWidgetType) {
		Intent scrollIntent = super.CreateMakeScrollableIntentV2(context, appWidgetId, Preferences.TWITTER);
		scrollIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_PROVIDER_ALLOW_REQUERY", false); //Don't allow requery
		// Each list row is bound to provider columns by ordinal, so the column order of
		// PROJECTION_APPWIDGETS passed to putProvider must match DataProviderColumns.
		final BoundRemoteViews listItemView = new BoundRemoteViews(R.layout.widget_twitter_status_list_item);
		Preferences.setHighlightColor(context, Preferences.TWITTER, listItemView);
	
		listItemView.setBoundUri(R.id.profile_image_item, "setImageURI", TwitterDataProvider.DataProviderColumns.user_photo.ordinal());
		listItemView.setBoundCharSequence(R.id.user_name_item, "setText", TwitterDataProvider.DataProviderColumns.username.ordinal(), 0);
		listItemView.setBoundCharSequence(R.id.twitter_screen_name, "setText", TwitterDataProvider.DataProviderColumns.screenname.ordinal(), 0);
		listItemView.setBoundCharSequence(R.id.message_item, "setText", TwitterDataProvider.DataProviderColumns.text.ordinal(), 0);
		listItemView.setBoundCharSequence(R.id.date_item, "setText", TwitterDataProvider.DataProviderColumns.updated_time_str.ordinal(), 0);
		listItemView.setBoundCharSequence(R.id.date_top_item, "setText", TwitterDataProvider.DataProviderColumns.updated_time_str.ordinal(), 0);
		// The retweeter name and isretweet visibility are bound as on the detail screen; below,
		// exactly one date view stays visible, the top one when date-on-top is set and the bottom
		// one otherwise.
		listItemView.setBoundCharSequence(R.id.twitter_retweet_type, "setText", TwitterDataProvider.DataProviderColumns.retweetusername.ordinal(), 0);
		//Alter visibility
		listItemView.setBoundVisibility(R.id.twitter_retweet_type, TwitterDataProvider.DataProviderColumns.isretweet.ordinal());
		//For TwitPic
		listItemView.setBoundUri(R.id.link_image_item, "setImageURI", TwitterDataProvider.DataProviderColumns.image_path.ordinal());
		
		//Hide date view
		if(Preferences.getDateOnTopVal(context, Preferences.TWITTER))
			listItemView.setViewVisibility(R.id.date_item, View.GONE);
		else
			listItemView.setViewVisibility(R.id.date_top_item, View.GONE);
		
		//Set Text size
		//Scrolling View text size based on preferences settings
		int size = Preferences.getFontSizeVal(context, Preferences.TWITTER);
		// Same base-plus-offset sizing as the detail screen, except that the screen name starts at
		// 8.
		listItemView.setFloat(R.id.user_name_item, "setTextSize", 12 + size);
		listItemView.setFloat(R.id.twitter_screen_name, "setTextSize", 8 + size);
		listItemView.setFloat(R.id.message_item, "setTextSize", 10 + size);
		listItemView.setFloat(R.id.date_item, "setTextSize", 8 + size);
		
		
		//Do appwidget item formatting - Font, color, etc
		//Set Font Color
		listItemView.setInt(R.id.user_name_item, "setTextColor", Preferences.getCustomFontColor(context, "PREF_TWEET_NAME_FONT_COLOR"));
		listItemView.setInt(R.id.twitter_screen_name, "setTextColor", Preferences.getCustomFontColor(context, "PREF_TWEET_NAME_FONT_COLOR"));
		listItemView.setInt(R.id.message_item, "setTextColor", Preferences.getCustomFontColor(context, "PREF_TWEET_CONTENT_FONT_COLOR"));
		listItemView.setInt(R.id.date_item, "setTextColor", Preferences.getCustomDateFontColor(context,  "PREF_TWEET_DATE_FONT_COLOR"));
		//End Set Font Color

		//Enable click in ListView per item
		Intent templatePendingIntentIntent = new Intent(context, this.getClass());
		// Row clicks broadcast back to this provider with the view-click action and widget id; the
		// host adds the row _id under EXTRA_ITEM_POS, which onItemClick reads.
		templatePendingIntentIntent.setAction("mobi.intuitit.android.hpp.ACTION_VIEW_CLICK");
		templatePendingIntentIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		 
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, templatePendingIntentIntent, 0); 
		listItemView.SetBoundOnClickIntent(R.id.item_layout, pendingIntent, "mobi.intuitit.android.hpp.EXTRA_ITEM_POS", TwitterDataProvider.DataProviderColumns._id.ordinal());
		 
		scrollIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_LAYOUT_REMOTEVIEWS", listItemView); //BoundRemoterViews containing layout, color, etc
		//Set Data Provider
		String dataUri = TwitterDataProvider.CONTENT_URI_WIDGET.buildUpon().appendEncodedPath(Integer.toString(appWidgetId)).toString();
		// The host queries this URI with the same projection that the bound views index into.
		putProvider(scrollIntent, dataUri, TwitterDataProvider.PROJECTION_APPWIDGETS);

		return scrollIntent;  
	}
}
