/*
 * Provides the home-screen widget for the network update feed, building on BaseAppWidgetProvider.
 * updateWidget wires the refresh, post, menu and settings buttons to pending intents keyed by the
 * widget id, then hands the views to the base builder. For the scrollable-widget protocol with
 * mobi.intuitit.android.hpp action names, onAppWidgetReady closes the widget's earlier list.
 * CreateMakeScrollableIntentV2 then describes each list row by binding views to
 * LinkedInDataProvider columns, under a content URI that ends in the widget id. Enabling and
 * disabling the provider start and stop UpdateService.
 */
package com.evvilin.colorize.LinkedIn;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.evvilin.colorize.BaseAppWidgetProvider;
import com.evvilin.colorize.R;
import com.evvilin.core.Preferences;

import mobi.intuitit.android.widget.BoundRemoteViews;

public class LinkedInWidget extends BaseAppWidgetProvider {

	/**
	 * Passed to the base onReceive as this widget's loading-notification action.
	 */
	public static final String ACTION_NOTIFY_LOADING = "com.evvilin.colorize.LinkedIn.action.NOTIFY_LOADING";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// A null id array is replaced by every id currently bound to this provider.
		if (appWidgetIds == null) {
			appWidgetIds = appWidgetManager
					.getAppWidgetIds(new ComponentName(context,
							LinkedInWidget.class));
		}

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		// After the package is replaced, each stored widget id is announced again through
		// appwidgetReadyBroadcast; all other broadcasts go to the base class.
		if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			int[] appWidgetIds = Preferences
					.getAllLinkedInWidgetIds(context);
			for (int widgetId : appWidgetIds)
				appwidgetReadyBroadcast(context, widgetId);
		} else {
			super.onReceive(context, intent, ACTION_NOTIFY_LOADING);
		}

	}

	/**
	 * Sets up onClick behavior and visibility of the header buttons, then
	 * builds the widget.
	 */
	@Override
	protected void updateWidget(Context context, int appWidgetId,
			Boolean loading, String loadingText) {

		// The header preference chooses between two layouts, and the same flag is passed to the
		// base builder at the end.
		Boolean showHeader = Preferences.getShowHeaderVal(context, Preferences.LINKEDIN);
		// Get view for the widget
		RemoteViews views = new RemoteViews(context.getPackageName(),
				showHeader ? R.layout.widget_core
						: R.layout.widget_core_no_header);

		// Setting refresh button
		PendingIntent pendingIntent;
		Intent refreshIntent = new Intent(context, UpdateService.class);
		refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Using appWidgetId as the request code keeps each widget's pending intent separate; with
		// one shared code, FLAG_UPDATE_CURRENT would overwrite every widget's extras with the last
		// id.
		pendingIntent = PendingIntent.getService(context, appWidgetId,
				refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.refresh_button, pendingIntent);

		// Setting post button
		Intent postClickIntent = new Intent(context, LinkedInPost.class);
		postClickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		postClickIntent
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Uses the same per-widget request code; NEW_TASK is needed because the activity is
		// started from outside an activity.
		pendingIntent = PendingIntent.getActivity(context, appWidgetId,
				postClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.post_button, pendingIntent);

		// Setting menu button
		Intent menuClickIntent = new Intent(context, LinkedInMenu.class);
		menuClickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		menuClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				appWidgetId);
		pendingIntent = PendingIntent.getActivity(context, appWidgetId, menuClickIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.menu_button, pendingIntent);

		// Setting setting button
		Intent settingIntent = new Intent(context,
				ConfigurationActivity.class);
		settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				appWidgetId);
		pendingIntent = PendingIntent.getActivity(context, appWidgetId,
				settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.setting_button, pendingIntent);

		// Set Right visibilty
		views.setViewVisibility(R.id.setting_button, View.VISIBLE);
		views.setViewVisibility(R.id.refresh_button, View.VISIBLE);
		views.setViewVisibility(R.id.post_button, View.VISIBLE);

		// LinkedIn widget - BASE + WIDGET - BUILD
		updateWidget(context, appWidgetId, Preferences.LINKEDIN,
				loading, loadingText, views, context
						.getString(R.string.linkedin_widget_name),
				showHeader);
	}

	@Override
	protected void onItemClick(Context context, Intent intent) {

		Bundle b = intent.getExtras();

		int appWidgetID = b.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);

		super.onItemClick(context, intent);
	}

	/**
	 * onEnabled runs when the first instance of this widget is added.
	 */
	@Override
	public void onEnabled(final Context context) {

		// Lets start the service, if needed.
		if (UpdateService.serviceIntent == null)
			UpdateService.registerService(context);
	}

	/**
	 * Runs when the last instance of this widget is removed.
	 */
	@Override
	public void onDisabled(final Context context) {
		UpdateService.removeService(context);
	}

	@Override
	public void onAppWidgetReady(Context context, int appWidgetId,
			int appWidgetType, int APIVersion) {

		// Remove and clear cursor for the specific widget
		String dataUri = LinkedInDataProvider.CONTENT_URI_PEOPLE_NETWORK_UPDATE_DATA
				.buildUpon().appendEncodedPath(Integer.toString(appWidgetId))
				.toString();
		// The close broadcast carries the same per-widget data URI that
		// CreateMakeScrollableIntentV2 attaches, so that list is released before the base class
		// continues.
		Intent removeIntent = new Intent(
				"mobi.intuitit.android.hpp.ACTION_SCROLL_WIDGET_CLOSE");
		removeIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		removeIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_URI",
				dataUri);
		context.sendBroadcast(removeIntent);

		// Preferences.LINKEDIN is passed in place of the incoming appWidgetType.
		super.onAppWidgetReady(context, appWidgetId, Preferences.LINKEDIN, APIVersion);

	}

	@Override
	public Intent CreateMakeScrollableIntentV2(Context context,
			int appWidgetId, int widgetType) {

		// The widgetType argument is ignored, and Preferences.LINKEDIN is used instead.
		Intent intent = super.CreateMakeScrollableIntentV2(context, appWidgetId,
				Preferences.LINKEDIN);

		// ** ListView **
		intent.putExtra(
				"mobi.intuitit.android.hpp.EXTRA_DATA_PROVIDER_ALLOW_REQUERY",
				false);

		// Standard ListView layout
		BoundRemoteViews rvItem = new BoundRemoteViews(
				R.layout.widget_linkedin_status_list_item);

		// Personal color
		Preferences.setHighlightColor(context, Preferences.LINKEDIN, rvItem);

		// Binded picture, value from column "user_photo".
		rvItem.setBoundUri(
				R.id.profile_image_item,
				"setImageURI",
				LinkedInDataProvider.DataProviderColumns.user_photo.ordinal(),
				R.drawable.no_avatar);

		// Binded name, status and date, values from columns "name",
		// "current_status" and "timestamp".
		rvItem.setBoundCharSequence(R.id.user_name_item, "setText",
				LinkedInDataProvider.DataProviderColumns.name.ordinal(), 0);
		rvItem.setBoundCharSequence(R.id.message_item, "setText",
				LinkedInDataProvider.DataProviderColumns.current_status
						.ordinal(), 0);
		rvItem.setBoundCharSequence(R.id.date_item, "setText",
				LinkedInDataProvider.DataProviderColumns.timestamp.ordinal(), 0);
		// The timestamp is bound to both date views; the date-on-top preference below hides one of
		// them.
		rvItem.setBoundCharSequence(R.id.date_top_item, "setText",
				LinkedInDataProvider.DataProviderColumns.timestamp.ordinal(), 0);

		// Like
		rvItem.setBoundVisibility(R.id.like_item, LinkedInDataProvider.DataProviderColumns.like_visibility.ordinal());
		// The likes text is bound here; its visibility comes from the like_visibility column, so
		// individual rows can hide it.
		rvItem.setBoundCharSequence(R.id.like_item, "setText",
				LinkedInDataProvider.DataProviderColumns.likes.ordinal(), 0);

		// Comments
		rvItem.setBoundVisibility(R.id.comment_item, LinkedInDataProvider
				.DataProviderColumns.comment_visibility.ordinal());
		rvItem.setBoundCharSequence(R.id.comment_item, "setText",
				LinkedInDataProvider.DataProviderColumns.comments.ordinal(), 0);

		if (Preferences.getDateOnTopVal(context, Preferences.LINKEDIN)) {
			rvItem.setViewVisibility(R.id.date_item, View.GONE);
		} else {
			rvItem.setViewVisibility(R.id.date_top_item, View.GONE);
		}

		Intent templateIntent = new Intent(context, this.getClass());
		templateIntent.setAction("mobi.intuitit.android.hpp.ACTION_VIEW_CLICK");
		templateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Clicks are broadcast back to this provider with the ACTION_VIEW_CLICK action; the
		// binding below attaches the row's _id value under EXTRA_ITEM_POS.
		PendingIntent templatePendingIntent = PendingIntent.getBroadcast(
				context, appWidgetId, templateIntent, 0);

		// Id used when passing the data back to us
		rvItem.SetBoundOnClickIntent(R.id.item_layout,
				templatePendingIntent,
				"mobi.intuitit.android.hpp.EXTRA_ITEM_POS",
				LinkedInDataProvider.DataProviderColumns._id.ordinal());

		// Widget item layout
		intent.putExtra(
				"mobi.intuitit.android.hpp.EXTRA_ITEM_LAYOUT_REMOTEVIEWS",
				rvItem);

		// Data Uri for this widget
		String dataUri = LinkedInDataProvider.CONTENT_URI_PEOPLE_NETWORK_UPDATE_DATA
				.buildUpon().appendEncodedPath(Integer.toString(appWidgetId))
				.toString();

		// Attach the data provider and its projection
		putProvider(intent, dataUri,
				LinkedInDataProvider.PROJECTION_APPWIDGETS);

		return intent;
	}

}
