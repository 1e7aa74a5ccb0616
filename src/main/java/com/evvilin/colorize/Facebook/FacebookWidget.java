/*
 * Runs a scrollable Facebook feed home-screen widget: it builds a fixed header with buttons, plus
 * a list of items whose views are bound to columns of FacebookDataProvider. onReceive sends a
 * package replacement to appwidgetReadyBroadcast for every stored widget id and hands all other
 * actions to the base class. onEnabled and onDisabled register and remove UpdateService, and
 * updateWidget wires the refresh, settings, post and menu buttons. onAppWidgetReady broadcasts a
 * close for the widget's data URI before the base class takes over, and
 * CreateMakeScrollableIntentV2 builds the list request. Taps on list rows come back to this class
 * as ACTION_VIEW_CLICK broadcasts carrying the row's _id, and onItemClick opens a viewer for that
 * row.
 */
package com.evvilin.colorize.Facebook;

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
import com.evvilin.colorize.Facebook.FacebookDataProvider.DataProviderColumns;
import com.evvilin.core.Preferences;

import mobi.intuitit.android.widget.BoundRemoteViews;

public class FacebookWidget extends BaseAppWidgetProvider {
	private static final String TAG = "FacebookWidget";
	public static final String ACTION_NOTIFY_LOADING = "com.evvilin.colorize.Facebook.action.NOTIFY_LOADING";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// A null id array falls back to every instance of this provider known to AppWidgetManager,
		// so callers can pass null to refresh all of them.
		super.onUpdate(context, appWidgetManager, (appWidgetIds == null) ? appWidgetManager.getAppWidgetIds(new ComponentName(context, FacebookWidget.class)) : appWidgetIds);
	}

	/** Overriding On Receive() method of android to get custom intents */
	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		// After the app package is replaced, the ready broadcast is re-sent for each widget id
		// stored in Preferences rather than those reported by AppWidgetManager.
		if ("android.intent.action.PACKAGE_REPLACED".equals(intentAction)) {
			int[] appWidgetIds = Preferences.getAllFacebookWidgetIds(context);
			for (int widgetid : appWidgetIds) {
				appwidgetReadyBroadcast(context, widgetid);
			}
		} else {
			// All other actions go to the base handler, which is also given this widget's
			// ACTION_NOTIFY_LOADING action.
			super.onReceive(context, intent, ACTION_NOTIFY_LOADING);
		}
	}

	@Override
	public void onEnabled(Context context) {

		// Registration is skipped when UpdateService.serviceIntent is already set, so the service
		// is not registered a second time.
		if (UpdateService.serviceIntent == null)
			UpdateService.registerService(context);
	}

	@Override
	public void onDisabled(Context context) {

		// Android calls this when the last instance of the provider is removed, so the shared
		// update service is removed with it.
		UpdateService.removeService(context);

	}

	@Override
	protected void onItemClick(Context context, Intent intent) {
		// If the widget-id extra is absent, 0 is used.
		int widgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		try {
			Intent viewIntent;
			// The popup preference chooses between the two viewer activities.
			if (Preferences.getPopupTypeVal(context, Preferences.FACEBOOK))
				viewIntent = new Intent(context, FacebookViewPopup.class);
			else
				viewIntent = new Intent(context, FacebookView.class);

			viewIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			// The item-position extra holds the row's _id column, which
			// CreateMakeScrollableIntentV2 binds to the click, and it is passed on as
			// EXTRA_DATA_ID.
			viewIntent.putExtra("EXTRA_DATA_ID", intent.getStringExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_POS"));
			// A new task is required because the activity is started from a receiver context, not
			// from an activity.
			viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(viewIntent);
		} catch (ActivityNotFoundException e) {
			// A missing activity is only logged, and the base onItemClick still runs.
			e.printStackTrace();
		}
		super.onItemClick(context, intent);
	}

	@Override
	protected void updateWidget(Context context, int appWidgetId, Boolean loading, String loadingText) {
		boolean showHeader = Preferences.getShowHeaderVal(context, Preferences.FACEBOOK);
		RemoteViews views = new RemoteViews(context.getPackageName(), showHeader ? R.layout.widget_core : R.layout.widget_core_no_header);

		// Create an Intents to refresh data service
		Intent intentUpdate = new Intent(context, UpdateService.class);
		intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		// Attach intents as pending intents to the respective UI's
		PendingIntent pendingIntent = PendingIntent.getService(context, appWidgetId, intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.refresh_button, pendingIntent);

		// setting button
		Intent settingsIntent = new Intent(context, ConfigurationActivity.class);
		settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		pendingIntent = PendingIntent.getActivity(context, appWidgetId, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.setting_button, pendingIntent);

		// Post button
		Intent postIntent = new Intent(context, FacebookPost.class);
		postIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		postIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		pendingIntent = PendingIntent.getActivity(context, appWidgetId, postIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.post_button, pendingIntent);

		// Menu button

		Intent menuIntent = new Intent(context, FacebookMenu.class);
		menuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		menuIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		pendingIntent = PendingIntent.getActivity(context, appWidgetId, menuIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.menu_button, pendingIntent);

		views.setViewVisibility(R.id.menu_button, View.VISIBLE);
		// The settings button has a click intent attached but is hidden, so only the menu, refresh
		// and post buttons are shown.
		views.setViewVisibility(R.id.setting_button, View.GONE);
		views.setViewVisibility(R.id.refresh_button, View.VISIBLE);
		views.setViewVisibility(R.id.post_button, View.VISIBLE);

		// The prepared views, title and header flag go to the base updateWidget, which receives
		// Preferences.FACEBOOK as the widget type.
		updateWidget(context, appWidgetId, Preferences.FACEBOOK, loading, loadingText, views, context.getString(R.string.facebook_widget_name), showHeader);

	}

	@Override
	public void onAppWidgetReady(Context context, int appWidgetId, int widgetType, int APIVersion) {

		// The data URI is CONTENT_URI_WIDGET with the widget id appended as a path segment, so
		// widget 42 reads from ".../42".
		String widgetUri = FacebookDataProvider.CONTENT_URI_WIDGET.buildUpon().appendEncodedPath(Integer.toString(appWidgetId)).toString();

		Intent closeItems = new Intent("mobi.intuitit.android.hpp.ACTION_SCROLL_WIDGET_CLOSE");
		closeItems.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		closeItems.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_URI", widgetUri);
		context.sendBroadcast(closeItems);

		// The incoming widgetType is ignored, and Preferences.FACEBOOK is always passed on.
		super.onAppWidgetReady(context, appWidgetId, Preferences.FACEBOOK, APIVersion);
	}

	@Override
	public Intent CreateMakeScrollableIntentV2(Context context, int appWidgetId, int widgetType) {
		Intent makeScrollable = super.CreateMakeScrollableIntentV2(context, appWidgetId, Preferences.FACEBOOK);
		// The host is told not to requery the provider.
		makeScrollable.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_PROVIDER_ALLOW_REQUERY", false);

		// Each bound call below links a view in the row template to a DataProviderColumns entry by
		// its ordinal, so the enum order must match the column positions that
		// PROJECTION_APPWIDGETS produces.
		BoundRemoteViews itemLayout = new BoundRemoteViews(R.layout.widget_facebook_status_list_item);
		Preferences.setHighlightColor(context, Preferences.FACEBOOK, itemLayout);

		itemLayout.setBoundUri(R.id.profile_image_item, "setImageURI", DataProviderColumns.user_photo.ordinal(), R.drawable.no_avatar);
		itemLayout.setBoundCharSequence(R.id.user_name_item, "setText", DataProviderColumns.from_name.ordinal(), 0);
		itemLayout.setBoundCharSequence(R.id.message_item, "setText", DataProviderColumns.message.ordinal(), 0);
		itemLayout.setBoundVisibility(R.id.message_item, DataProviderColumns.message_visibility.ordinal());

		itemLayout.setBoundCharSequence(R.id.date_item, "setText", DataProviderColumns.updated_time_str.ordinal(), 0);
		// The timestamp is bound to two views, and the date-on-top preference below hides one of
		// them.
		itemLayout.setBoundCharSequence(R.id.date_top_item, "setText", DataProviderColumns.updated_time_str.ordinal(), 0);

		itemLayout.setBoundVisibility(R.id.link_image_item, DataProviderColumns.link_image_visibility.ordinal());
		itemLayout.setBoundUri(R.id.link_image_item, "setImageURI", DataProviderColumns.image_path.ordinal());
		itemLayout.setBoundCharSequence(R.id.link_text_item, "setText", DataProviderColumns.link_name.ordinal(), 0);
		itemLayout.setBoundVisibility(R.id.link_text_item, DataProviderColumns.link_text_visibility.ordinal());
		itemLayout.setBoundCharSequence(R.id.link_descripton_item, "setText", DataProviderColumns.description.ordinal(), 0);
		itemLayout.setBoundVisibility(R.id.link_descripton_item, DataProviderColumns.description_visibility.ordinal());

		// Comment & Like
		itemLayout.setBoundVisibility(R.id.like_item, DataProviderColumns.like_visibility.ordinal());
		itemLayout.setBoundCharSequence(R.id.like_item, "setText", DataProviderColumns.likes.ordinal(), 0);
		itemLayout.setBoundVisibility(R.id.comment_item, DataProviderColumns.comment_visibility.ordinal());
		itemLayout.setBoundCharSequence(R.id.comment_item, "setText", DataProviderColumns.comments.ordinal(), 0);

		if (Preferences.getDateOnTopVal(context, Preferences.FACEBOOK))
			itemLayout.setViewVisibility(R.id.date_item, View.GONE);
		else
			itemLayout.setViewVisibility(R.id.date_top_item, View.GONE);

		// Text sizes are offsets from the stored font size: with a value of 2, the name is 14, the
		// message and link texts are 12, and the date, comment and like texts are 10.
		int fontSize = Preferences.getFontSizeVal(context, Preferences.FACEBOOK);
		itemLayout.setFloat(R.id.user_name_item, "setTextSize", fontSize + 12);
		itemLayout.setFloat(R.id.message_item, "setTextSize", fontSize + 10);
		itemLayout.setFloat(R.id.link_text_item, "setTextSize", fontSize + 10);
		itemLayout.setFloat(R.id.link_descripton_item, "setTextSize", fontSize + 10);
		itemLayout.setFloat(R.id.date_item, "setTextSize", fontSize + 8);
		itemLayout.setFloat(R.id.date_top_item, "setTextSize", fontSize + 8);
		itemLayout.setFloat(R.id.comment_item, "setTextSize", fontSize + 8);
		itemLayout.setFloat(R.id.like_item, "setTextSize", fontSize + 8);

		// Colors come from per-field preference keys, and the pairs that share a key always match:
		// message and description, both date views, and like and comment.
		itemLayout.setInt(R.id.user_name_item, "setTextColor", Preferences.getCustomFontColor(context, "PREF_FAC_NAME_FONT_COLOR"));
		itemLayout.setInt(R.id.message_item, "setTextColor", Preferences.getCustomFontColor(context, "PREF_FAC_CONTENT_FONT_COLOR"));
		itemLayout.setInt(R.id.link_descripton_item, "setTextColor", Preferences.getCustomFontColor(context, "PREF_FAC_CONTENT_FONT_COLOR"));
		itemLayout.setInt(R.id.date_item, "setTextColor", Preferences.getCustomDateFontColor(context, "PREF_FAC_DATE_FONT_COLOR"));
		itemLayout.setInt(R.id.date_top_item, "setTextColor", Preferences.getCustomDateFontColor(context, "PREF_FAC_DATE_FONT_COLOR"));

		itemLayout.setInt(R.id.like_item, "setTextColor", Preferences.getCustomLikeFontColor(context, "PREF_FAC_LIKE_FONT_COLOR"));
		itemLayout.setInt(R.id.comment_item, "setTextColor", Preferences.getCustomLikeFontColor(context, "PREF_FAC_LIKE_FONT_COLOR"));

		// button click functionality
		Intent viewIntent = new Intent(context, this.getClass());
		viewIntent.setAction("mobi.intuitit.android.hpp.ACTION_VIEW_CLICK");
		viewIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// The click broadcast targets this provider class itself, with the widget id as the
		// request code.
		PendingIntent linkClick = PendingIntent.getBroadcast(context, appWidgetId, viewIntent, 0);
		// Tapping a row fires linkClick with EXTRA_ITEM_POS filled from that row's _id column,
		// which onItemClick reads back.
		itemLayout.SetBoundOnClickIntent(R.id.item_layout, linkClick, "mobi.intuitit.android.hpp.EXTRA_ITEM_POS", DataProviderColumns._id.ordinal());

		makeScrollable.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_LAYOUT_REMOTEVIEWS", itemLayout);

		// This is the same per-widget URI that onAppWidgetReady closes, and it is registered with
		// the list's projection.
		String widgetUri = FacebookDataProvider.CONTENT_URI_WIDGET.buildUpon().appendEncodedPath(Integer.toString(appWidgetId)).toString();
		putProvider(makeScrollable, widgetUri, FacebookDataProvider.PROJECTION_APPWIDGETS);

		// Child views are made clickable so that the per-row click set above can fire.
		makeScrollable.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_CHILDREN_CLICKABLE", true);

		return makeScrollable;
	}
}
