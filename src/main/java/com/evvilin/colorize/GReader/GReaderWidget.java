/*
 * An app widget provider for the feed list, built on BaseAppWidgetProvider and a scrollable-list
 * host that it reaches through "mobi.intuitit.android.hpp" broadcasts. updateWidget builds the
 * header RemoteViews with refresh, settings, menu and post buttons and passes them to the base
 * class. onAppWidgetReady and CreateMakeScrollableIntentV2 tell the host which per-widget provider
 * URI to read and how to bind each cursor column to a list row. A row click comes back as a
 * broadcast whose item extra holds the row's _id, and onItemClick opens GReaderView with it.
 * UpdateService is registered when the first widget is enabled and removed when the last is
 * disabled.
 */
package com.evvilin.colorize.GReader;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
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

public class GReaderWidget extends BaseAppWidgetProvider {

	//Broadcast actions names
	public static final String ACTION_NOTIFY_LOADING = "com.evvilin.colorize.GReader.action.NOTIFY_LOADING";
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	    // With null ids, every id bound to this provider class is updated.
	    if (appWidgetIds == null) {
	        appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, GReaderWidget.class));
	    }
	    
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		//On package replace, send the ready broadcast for every widget
	    final String action = intent.getAction();
		// After a package replace, the ready broadcast is sent again for every stored widget id so
		// the host binds the lists anew; the base class does not see this action.
		if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			int[] appWidgetIds = Preferences.getAllGReaderWidgetIds(context);
	        for (int appWidgetId : appWidgetIds)
	        {
	        	appwidgetReadyBroadcast(context, appWidgetId);
	        }
	        	
	        return;
	    }
		
	    // All other actions go to the base class, together with this provider's loading action
	    // name.
	    super.onReceive(context, intent, ACTION_NOTIFY_LOADING);
	    
	}

	@Override
	public void onEnabled(Context context) {

		// Open the service on first widget created
        if (UpdateService.serviceIntent == null)          
        	UpdateService.registerService(context);
	}

	@Override
	public void onDisabled(Context context) {

		// Close the service if this is the last widget removed
		UpdateService.removeService(context);			
	}
	
	@Override
	protected void onItemClick(Context context, Intent intent) {
		 Intent commonClickIntent = new Intent(context, GReaderView.class); 
  	     // Despite its name, EXTRA_ITEM_POS carries the row's _id, as bound in
  	     // CreateMakeScrollableIntentV2; GReaderView looks it up as EXTRA_DATA_ID.
  	     commonClickIntent.putExtra("EXTRA_DATA_ID", intent.getStringExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_POS"));
  	     // NEW_TASK is needed because the start comes from a broadcast context, not from an
  	     // activity.
  	     commonClickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  	     context.startActivity(commonClickIntent);
  	     
	     super.onItemClick(context, intent);
	}

	@Override
	protected void updateWidget(Context context, int appWidgetId, Boolean loading, String loadingMsg) {
		
		boolean showHeader = Preferences.getShowHeaderVal(context, Preferences.GOOGLEREADER);
		
		// The header preference picks between the layout with a header and the one without.
		RemoteViews views = new RemoteViews(context.getPackageName(),
				showHeader ? R.layout.widget_core : R.layout.widget_core_no_header);

		//Create intent for update when refresh is clicked
		Intent intent = new Intent(context, UpdateService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// appWidgetId is used as the request code because extras do not make PendingIntents
		// distinct; without it, all widgets would share one intent. FLAG_UPDATE_CURRENT refreshes
		// the extras.
		PendingIntent pendingIntent = PendingIntent.getService(context,
				appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.refresh_button, pendingIntent);
			
		Intent settingsIntent = new Intent(context, ConfigurationActivity.class);
		settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		pendingIntent = PendingIntent.getActivity(context, appWidgetId, settingsIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.setting_button, pendingIntent);
		
		Intent menuIntent = new Intent(context, GReaderMenu.class);
		menuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		menuIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		pendingIntent = PendingIntent.getActivity(context, appWidgetId, menuIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.menu_button, pendingIntent);

		//Post message
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		smsIntent.setType("vnd.android-dir/mms-sms");
		pendingIntent = PendingIntent.getActivity(context, appWidgetId, smsIntent,
	        PendingIntent.FLAG_UPDATE_CURRENT);
	views.setOnClickPendingIntent(R.id.post_button, pendingIntent);

		views.setViewVisibility(R.id.refresh_button, View.VISIBLE);
		// The post intent is wired up, but its button is always hidden here.
		views.setViewVisibility(R.id.post_button, View.GONE);

		// In the pro version the menu button replaces the settings button; otherwise settings is
		// shown and the menu keeps its layout visibility.
		if (VerifyService.IsProVersion(context)) {
			views.setViewVisibility(R.id.menu_button, View.VISIBLE);
			views.setViewVisibility(R.id.setting_button, View.GONE);
		} else
			views.setViewVisibility(R.id.setting_button, View.VISIBLE);

		updateWidget(context, appWidgetId, Preferences.GOOGLEREADER, loading, loadingMsg, views, "GReader", showHeader);  
	}
	
	@Override
	public void onAppWidgetReady(Context context, int appWidgetId,
			int appWidgetType, int APIVersion) {

		// Per-widget data URI: CONTENT_URI_FEED_WIDGET with the id appended as a path segment, so
		// widget 12 reads ".../12". CreateMakeScrollableIntentV2 builds the same URI.
		String uri = GReaderDataProvider.CONTENT_URI_FEED_WIDGET
				.buildUpon().appendEncodedPath(Integer.toString(appWidgetId))
				.toString();

		Intent intent = new Intent("mobi.intuitit.android.hpp.ACTION_SCROLL_WIDGET_CLOSE");
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_URI", uri);
		context.sendBroadcast(intent);
		
		// The incoming widget type is replaced by Preferences.GOOGLEREADER.
		super.onAppWidgetReady(context, appWidgetId, Preferences.GOOGLEREADER, APIVersion);
	}

	@Override
	public Intent CreateMakeScrollableIntentV2(Context context, int appWidgetId,
			int appWidgetType) {
		
		Intent intent = super.CreateMakeScrollableIntentV2(context, appWidgetId, Preferences.GOOGLEREADER);
		
		// Tells the host not to requery the provider for this list.
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_PROVIDER_ALLOW_REQUERY",
				false);

		// Row template: each setBound call maps a view to a column index by
		// FeedDataProviderColumns ordinal, so PROJECTION_FEED_WIDGET must follow the enum's order.
		BoundRemoteViews itemViews = new BoundRemoteViews(
				R.layout.widget_greader_list_item);
		
		//Highlight active rows
		Preferences.setHighlightColor(context, Preferences.GOOGLEREADER, itemViews);

		//Set image
		itemViews.setBoundUri(
				R.id.favicon_image,
				"setImageURI",
				GReaderDataProvider.FeedDataProviderColumns.favicon
						.ordinal());
		
		//Set content
		itemViews.setBoundCharSequence(
				R.id.content_item,
				"setText",
				GReaderDataProvider.FeedDataProviderColumns.short_content
						.ordinal(), 0);
		
		//Show/hide content
		itemViews.setBoundVisibility(
				R.id.content_item,
				GReaderDataProvider.FeedDataProviderColumns.content_visibility
						.ordinal());

		// Set date
		itemViews
				.setBoundCharSequence(
						R.id.date_item,
						"setText",
						GReaderDataProvider.FeedDataProviderColumns.published
								.ordinal(), 0);
		
		// Set subscription name
		itemViews
		.setBoundCharSequence(
				R.id.subscription_item,
				"setText",
				GReaderDataProvider.FeedDataProviderColumns.subScriptionName
						.ordinal(), 0);

		//Set headline
		itemViews
				.setBoundCharSequence(
						R.id.title_item,
						"setText",
						GReaderDataProvider.FeedDataProviderColumns.title
								.ordinal(), 0);

		//Set fontsize and color
		int size = Preferences.getFontSizeVal(context, Preferences.GOOGLEREADER);
						
		// Sizes are offsets from the font preference; a value of 2 gives title 14, content 12, and
		// date and subscription 10.
		itemViews.setFloat(R.id.title_item, "setTextSize", size+12);
		itemViews.setFloat(R.id.content_item, "setTextSize", size+10);
		itemViews.setFloat(R.id.date_item, "setTextSize", size+8);
		itemViews.setFloat(R.id.subscription_item, "setTextSize", size+8);
		
		itemViews.setInt(R.id.title_item, "setTextColor", Preferences.getCustomFontColor(context, "PREF_GREADER_HEADLINE_FONT_COLOR"));
		itemViews.setInt(R.id.content_item, "setTextColor", Preferences.getCustomFontColor(context, "PREF_GREADER_CONTENT_FONT_COLOR"));
		itemViews.setInt(R.id.date_item, "setTextColor", Preferences.getCustomDateFontColor(context, "PREF_GREADER_DATE_FONT_COLOR"));
		itemViews.setInt(R.id.subscription_item, "setTextColor", Preferences.getCustomDateFontColor(context, "PREF_GREADER_SUBSCRIPTION_FONT_COLOR"));
		
		// Clicks are broadcast back to this provider with ACTION_VIEW_CLICK, where the base class
		// routes them to onItemClick.
		Intent clickIntent = new Intent(context, getClass());
		clickIntent.setAction("mobi.intuitit.android.hpp.ACTION_VIEW_CLICK");
		PendingIntent clickPI = PendingIntent.getBroadcast(context, 0,
				clickIntent, 0);
		// The host puts each row's _id value into EXTRA_ITEM_POS when that row is clicked.
		itemViews.SetBoundOnClickIntent(
				R.id.item_layout,
				clickPI,
				"mobi.intuitit.android.hpp.EXTRA_ITEM_POS",
				GReaderDataProvider.FeedDataProviderColumns._id
						.ordinal());

		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_LAYOUT_REMOTEVIEWS",
				itemViews);

		String feedWidgetUri = GReaderDataProvider.CONTENT_URI_FEED_WIDGET
				.buildUpon().appendEncodedPath(Integer.toString(appWidgetId))
				.toString();

		// Points the host at the same per-widget URI that onAppWidgetReady sends.
		putProvider(intent, feedWidgetUri,
				GReaderDataProvider.PROJECTION_FEED_WIDGET);

		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_CHILDREN_CLICKABLE", true);
	
        return intent;  
	}
}
