/*
 * Drives the bookmark home-screen widget: it builds the header views with their settings and menu
 * buttons, and it builds the scrollable-list intent that pairs a list or grid layout with per-item
 * bindings to BmDataProvider columns. The data for each widget comes from a content URI made of
 * BmDataProvider.CONTENT_URI_WIDGET plus the widget id, built the same way in onAppWidgetReady and
 * CreateMakeScrollableIntentV2. A tapped item broadcasts back to this provider with its URL in the
 * item-position extra, and onItemClick opens that URL. A mode-change broadcast rebuilds the list
 * intent, a package replacement re-announces every stored bookmark widget, and all other actions
 * go to the base class.
 */
package com.evvilin.colorize.Bm;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.evvilin.colorize.BaseAppWidgetProvider;
import com.evvilin.colorize.R;
import com.evvilin.core.Preferences;
import com.evvilin.core.Verify.VerifyService;

import mobi.intuitit.android.widget.BoundRemoteViews;
import mobi.intuitit.android.widget.SimpleRemoteViews;

public class BookmarkWidget extends BaseAppWidgetProvider {
	private static final String TAG = "BookmarkWidget";
	public static final String ACTION_NOTIFY_LOADING = "com.evvilin.colorize.Bookmark.action.NOTIFY_LOADING";
	public static final String ACTION_NOTIFY_MODE_CHANGE = "com.evvilin.colorize.Bookmark.action.NOTIFY_MODE_CHANGE";
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// With no ids supplied, every instance of this provider is looked up, so the base update
		// still covers all bookmark widgets.
		if (appWidgetIds == null) {
			appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, BookmarkWidget.class));
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	private void updateDisplayMode(Context context, Intent intent) {
	      Bundle extras = intent.getExtras();
	      // When the id extra is absent, INVALID_APPWIDGET_ID is sent on.
	      int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	      // The whole scrollable intent is rebuilt and re-broadcast, so the new layout reflects
	      // the current BOOKMARK_MODE preference.
	      context.sendBroadcast(CreateMakeScrollableIntentV2(context, appWidgetId, Preferences.BOOKMARK));
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			// After the package is replaced, each stored bookmark widget id gets its ready
			// broadcast again, which rebuilds its list.
			int[] appWidgetIds = Preferences.getAllBookmarkWidgetIds(context);
			for (int appWidgetId : appWidgetIds) {
				appwidgetReadyBroadcast(context, appWidgetId);
			}

		} else if (ACTION_NOTIFY_MODE_CHANGE.equals(action)) {
			// The display mode (list or thumbnail) has changed
			updateDisplayMode(context, intent);
			
		} else {
			// The bookmark loading action is passed on, so the base class can tell this widget's
			// loading notifications apart from other actions.
			super.onReceive(context, intent, ACTION_NOTIFY_LOADING);
		}
		
	}
	
	@Override
	public void onEnabled(Context context) {
		Log.d(TAG, "------------------");
	}
	
	@Override
	public void onDisabled(Context context) {
		Log.d(TAG, "------------------");
	}
	
	@Override
	protected void onItemClick(Context context, Intent intent) {
		// Any exception here, such as a missing extra or no activity for the URL, is caught, so
		// the base handler below still runs.
		try {
			// The extra holds the bookmark URL rather than a position, because
			// CreateMakeScrollableIntentV2 binds the url column to this extra name.
			String url = intent.getExtras().getString("mobi.intuitit.android.hpp.EXTRA_ITEM_POS");
			Intent i = new Intent(android.content.Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (Exception ex) {

		}
		super.onItemClick(context, intent);
	}

	@Override
	protected void updateWidget(Context context, int appWidgetId, Boolean loading, String toastString) {
		boolean showHeader = Preferences.getShowHeaderVal(context, Preferences.BOOKMARK);
		
		// The header preference chooses between the layout with a header and the one without.
		RemoteViews rv = new RemoteViews(context.getPackageName(), showHeader? R.layout.widget_core: R.layout.widget_core_no_header);

		// *******************************************
		// The menu button and Settings button
		// *******************************************

		Intent settingsIntent = new Intent(context, ConfigurationActivity.class);
		settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Using the widget id as the request code, together with FLAG_UPDATE_CURRENT, keeps each
		// widget's pending intent and its id extra separate.
		PendingIntent settingsPendingIntent = PendingIntent.getActivity(context, appWidgetId, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.setting_button, settingsPendingIntent);

		Intent menuIntent = new Intent(context, BookmarkMenu.class);
		menuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		menuIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		PendingIntent menuPendingIntent = PendingIntent.getActivity(context, appWidgetId, menuIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.menu_button, menuPendingIntent);

		// When IsProVersion is true, the menu button replaces the settings button; otherwise the
		// settings button is made visible.
		if (VerifyService.IsProVersion(context)) {
			rv.setViewVisibility(R.id.menu_button, View.VISIBLE);
			rv.setViewVisibility(R.id.setting_button, View.GONE);
		}else{
			rv.setViewVisibility(R.id.setting_button, View.VISIBLE);
		}
		
		// The refresh and post buttons are always hidden for bookmarks.
		rv.setViewVisibility(R.id.refresh_button, View.GONE);
		rv.setViewVisibility(R.id.post_button, View.GONE);
		
		// The base class finishes the update with the bookmark type, the header flag and the
		// widget name.
		updateWidget(context, appWidgetId, Preferences.BOOKMARK, loading, toastString, rv, context.getString(R.string.bookmarks_widget_name), showHeader);

	}

	@Override
	public void onAppWidgetReady(Context context, int appWidgetId, int widgetType, int APIVersion) {

		// For example, widget 42 gets CONTENT_URI_WIDGET/42; this must match the URI built in
		// CreateMakeScrollableIntentV2.
		Uri dataUri = BmDataProvider.CONTENT_URI_WIDGET.buildUpon().appendEncodedPath(Integer.toString(appWidgetId)).build();

		// Close any previous scroll state for this widget's data
		Intent i = new Intent("mobi.intuitit.android.hpp.ACTION_SCROLL_WIDGET_CLOSE");
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		i.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_URI", dataUri.toString());
		context.sendBroadcast(i);
		// Preferences.BOOKMARK is passed whatever widgetType was received.
		super.onAppWidgetReady(context, appWidgetId, Preferences.BOOKMARK, APIVersion);
	}

	@Override
	public Intent CreateMakeScrollableIntentV2(Context context, int appWidgetId, int widgetType) {
		// As in onAppWidgetReady, the base intent is built for BOOKMARK regardless of the
		// widgetType argument.
		Intent it = super.CreateMakeScrollableIntentV2(context, appWidgetId, Preferences.BOOKMARK);

		it.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_PROVIDER_ALLOW_REQUERY", false);

		SimpleRemoteViews splv;
		BoundRemoteViews itemLayout;
		// We need to decide which type of layout to fill here...
		String displayType = Preferences.getString(context, "BOOKMARK_MODE", "L");
		// Only "T" gives the thumbnail grid; the default "L" and any other value give the list.
		boolean thumbNail = displayType.equals("T"); // false is List and True is Thumbnail
		if (thumbNail) {
			splv = new SimpleRemoteViews(R.layout.widget_dummy_gridview);
			itemLayout = new BoundRemoteViews(R.layout.widget_bookmark_thumbnail_item);
		}else{
			splv = new SimpleRemoteViews(R.layout.widget_dummy_listview);
			itemLayout = new BoundRemoteViews(R.layout.widget_bookmark_list_item);
		}

		// Add the layout to the intent
		it.putExtra("mobi.intuitit.android.hpp.EXTRA_LISTVIEW_REMOTEVIEWS", splv);
		
		// The background colour is read for the widgetType argument, unlike the other lookups,
		// which use BOOKMARK.
		int c = Preferences.getBGColorVal(context, widgetType);
		splv.setInt(R.id.widget_listview, "setBackgroundColor", c);

		Preferences.setHighlightColor(context, Preferences.BOOKMARK, itemLayout);
		if (thumbNail) {
			// Each binding uses an enum ordinal as the cursor column index, so it depends on the
			// enum order matching the columns of PROJECTION_APPWIDGETS; browser_thumbnail is the
			// fallback image.
			itemLayout.setBoundBitmap(R.id.thumbnail_item, "setImageBitmap", BmDataProvider.DataProviderColumns.thumbnail.ordinal(), R.drawable.browser_thumbnail);
			itemLayout.setBoundBitmap(R.id.favicon_item, "setImageBitmap", BmDataProvider.DataProviderColumns.favicon.ordinal(), R.drawable.browser_thumbnail);
			itemLayout.setBoundBitmap(R.id.favicon_below_item, "setImageBitmap", BmDataProvider.DataProviderColumns.favicon.ordinal(), R.drawable.browser_thumbnail);
			// The title is bound to both the front and the below text views, because one of the
			// two containers is hidden just below.
			itemLayout.setBoundCharSequence(R.id.name_item, "setText", BmDataProvider.DataProviderColumns.title.ordinal(), 0);
			itemLayout.setBoundCharSequence(R.id.name_below_item, "setText", BmDataProvider.DataProviderColumns.title.ordinal(), 0);
			
			// The favicon key is the template filled with the BOOKMARK type, the same key
			// ConfigurationActivity writes.
			boolean showIcon = Preferences.getBoolean(context, Preferences.getPreferences("PREF_SHOW_FAVICON_%d", Preferences.BOOKMARK));
			if (!showIcon){
				itemLayout.setViewVisibility(R.id.favicon_item, View.GONE);
			}
			
			boolean textPosition = Preferences.getTextPositionVal(context, Preferences.BOOKMARK);
			// True means the text goes below the image, so the in-front container is hidden; false
			// hides the below container.
			if (textPosition){ //Text below
				itemLayout.setViewVisibility(R.id.infront_item, View.GONE);
			}else{
				itemLayout.setViewVisibility(R.id.below_item, View.GONE);
			}
		}else{
			itemLayout.setBoundBitmap(R.id.favicon_item, "setImageBitmap", BmDataProvider.DataProviderColumns.favicon.ordinal(), R.drawable.app_web_browser_sm);
			itemLayout.setBoundCharSequence(R.id.name_item, "setText", BmDataProvider.DataProviderColumns.title.ordinal(), 0);
		}

		//Modify Font
		itemLayout.setFloat(R.id.name_item, "setTextSize", (Preferences.getFontSizeVal(context, Preferences.BOOKMARK) + 10));
		itemLayout.setInt(R.id.name_item, "setTextColor", Preferences.getCustomFontColor(context, "PREF_BOOK_SITE_FONT_COLOR"));
		// ///////////////////////////////////////////////////////////////////////
		// DEFINE CLICK BEHAVIOR HERE FOR WIDGET ITEM
		// ///////////////////////////////////////////////////////////////////////
		// Click template broadcast back to this provider on widget item click
		Intent clickIntent = new Intent(context, this.getClass());
		clickIntent.setAction("mobi.intuitit.android.hpp.ACTION_VIEW_CLICK");
		PendingIntent clickTemplate = PendingIntent.getBroadcast(context, 0, clickIntent, 0);

		// The clicked item's url is passed as the item position extra
		itemLayout.SetBoundOnClickIntent(R.id.item_layout, clickTemplate, "mobi.intuitit.android.hpp.EXTRA_ITEM_POS", BmDataProvider.DataProviderColumns.url.ordinal());

		it.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_LAYOUT_REMOTEVIEWS", itemLayout);

		Uri dataUri = BmDataProvider.CONTENT_URI_WIDGET.buildUpon().appendEncodedPath(Integer.toString(appWidgetId)).build();
		putProvider(it, dataUri.toString(), BmDataProvider.PROJECTION_APPWIDGETS);
		// Child views of each item may receive clicks.
		it.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_CHILDREN_CLICKABLE", true);

		return it;
	}

}
