/*
 * Shows SMS and MMS messages in a scrollable home-screen widget. A received SMS schedules
 * UpdateService, which reloads MessageDataProvider. updateWidget builds the widget frame with
 * refresh, settings, menu and compose buttons, and CreateMakeScrollableIntentV2 binds that
 * provider's columns to the list rows. Row taps come back to this provider as broadcasts, and
 * onItemClick opens either a conversation or a contact card. Most of the work is handed to
 * BaseAppWidgetProvider with the widget type Preferences.MESSAGE.
 */
package com.evvilin.colorize.Message;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.RemoteViews;

import com.evvilin.colorize.BaseAppWidgetProvider;
import com.evvilin.colorize.R;
import com.evvilin.core.Preferences;
import com.evvilin.core.Verify.VerifyService;

import mobi.intuitit.android.widget.BoundRemoteViews;

public class MessageWidget extends BaseAppWidgetProvider {

	public static final String ACTION_NOTIFY_LOADING = "com.evvilin.colorize.Message.action.NOTIFY_LOADING";
	private static final String TAG = "MessageWidget";
	
	/**
	 * A null id array is replaced by every id the manager holds for this provider, so the base
	 * class still refreshes all message widgets.
	 */
	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		if (appWidgetIds == null) {
			appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MessageWidget.class));
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		// After the app is reinstalled, each message widget id saved in Preferences is announced
		// as ready again, so its list gets rebuilt.
		if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			int [] ids = Preferences.getAllMessageWidgetIds(context);
			for (int id : ids) {
		    	appwidgetReadyBroadcast(context, id);
		    }
		} else if ("android.provider.Telephony.SMS_RECEIVED".equals(action)
				|| "android.intent.action.DATA_SMS_RECEIVED".equals(action)){
			// A received SMS only schedules UpdateService through an alarm about one second later;
			// the data load itself happens in that service.
			UpdateService.registerService(context);
		} else {
			super.onReceive(context, intent, ACTION_NOTIFY_LOADING);
		}
	}
	
	@Override
    public void onEnabled(Context context) {
    	
    }
	
	@Override
	public void onDisabled(Context context) {
		
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		
	}

	/**
	 * The EXTRA_ITEM_POS string holds a prefix and an id separated by '-'. It is filled from the
	 * thread_id or person column bound in CreateMakeScrollableIntentV2.
	 */
	@Override
	protected void onItemClick(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		String itemId = extras.getString("mobi.intuitit.android.hpp.EXTRA_ITEM_POS");
		
		if (itemId.split("-")[0].equals("S")) {
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);
			smsIntent.setData(Uri.parse("content://mms-sms/conversations/" +itemId.split("-")[1]));
			smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(smsIntent);
		} else {
			Uri uri = Uri.parse("content://contacts/people/" + itemId.split("-")[1]);
			Rect sourceBounds = null;
			
	        // Bounds supplied by the list host are preferred; otherwise the intent's own source
	        // bounds, which may be null, anchor the quick-contact window.
	        if (intent.hasExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_SOURCE_BOUNDS")) {
	            sourceBounds = intent.getParcelableExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_SOURCE_BOUNDS");
	        } else {
	        	sourceBounds = intent.getSourceBounds();
	        }
			
	        // If no activity can show the contact, the exception is only printed, so the tap does
	        // not crash the receiver.
	        try {
	        	ContactsContract.QuickContact.showQuickContact(context, sourceBounds, uri, ContactsContract.QuickContact.MODE_MEDIUM, null);
	        } catch (ActivityNotFoundException ex) {
	        	ex.printStackTrace();
	        }
		}
		super.onItemClick(context, intent);
	}

	/**
	 * Builds the frame views for one widget and hands them to the base updateWidget together with
	 * the widget type, loading flag, status text and header flag.
	 */
	@Override
	protected void updateWidget(Context context, int appWidgetId, Boolean isLoading, String statusMessage)
	{
	
		boolean isShowTitle = Preferences.getShowHeaderVal(context, Preferences.MESSAGE);
		RemoteViews views = new RemoteViews(context.getPackageName(),(isShowTitle)? R.layout.widget_core : R.layout.widget_core_no_header);
		
		Intent msgIntent = new Intent(context, UpdateService.class);			
		msgIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Each PendingIntent uses the widget id as its request code. Intents that differ only in
		// extras would otherwise share one PendingIntent, and FLAG_UPDATE_CURRENT would overwrite
		// another widget's id.
		PendingIntent actionIntent = PendingIntent.getService(context,
				appWidgetId, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.refresh_button, actionIntent);
		
		msgIntent = new Intent(context, ConfigurationActivity.class);	
		msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
		msgIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		actionIntent = PendingIntent.getActivity(context,
				appWidgetId, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.setting_button, actionIntent);

		msgIntent = new Intent(context, MessageMenu.class);	
		msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
		msgIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		actionIntent = PendingIntent.getActivity(context,
				appWidgetId, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.menu_button, actionIntent);
		
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		smsIntent.setType("vnd.android-dir/mms-sms");
		PendingIntent smsPendingIntent = PendingIntent.getActivity(context, appWidgetId, smsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.post_button, smsPendingIntent);
		
		views.setViewVisibility(R.id.refresh_button, View.VISIBLE);
		views.setViewVisibility(R.id.post_button, View.VISIBLE);
		// Pro installs show the menu button and hide settings. Other installs show settings and
		// leave the menu button as the layout defines it.
		if (VerifyService.IsProVersion(context)){
			views.setViewVisibility(R.id.menu_button, View.VISIBLE);
			views.setViewVisibility(R.id.setting_button, View.GONE);
		} else {
			views.setViewVisibility(R.id.setting_button, View.VISIBLE);
		}
		
		updateWidget(context, appWidgetId, Preferences.MESSAGE, isLoading, statusMessage, views, "Messages", isShowTitle);
		
	}

	@Override
	public void onAppWidgetReady(Context context, int appWidgetId, int widgetType, int ApiVersion)
	{
		// The widget id is appended to the widget content URI, so id 5 gives CONTENT_URI_WIDGET/5.
		// CreateMakeScrollableIntentV2 builds the same URI.
		String data = MessageDataProvider.CONTENT_URI_WIDGET.buildUpon().appendEncodedPath(Integer.toString(appWidgetId)).toString();
		
		final Intent intent = new Intent("mobi.intuitit.android.hpp.ACTION_SCROLL_WIDGET_CLOSE");
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_URI", data);
		context.sendBroadcast(intent);
		
		// The widgetType argument is not passed on; Preferences.MESSAGE is used instead.
		super.onAppWidgetReady(context, appWidgetId, Preferences.MESSAGE, ApiVersion);
	}

	/**
	 * Builds the intent that makes the widget scrollable: a row template whose views are bound to
	 * MessageDataProvider columns by ordinal, plus the provider URI and projection.
	 */
	@Override
	public Intent CreateMakeScrollableIntentV2(Context context, int appWidgetId, int widgetType)
	{
		Intent intent = super.CreateMakeScrollableIntentV2(context, appWidgetId, Preferences.MESSAGE);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_PROVIDER_ALLOW_REQUERY", false);
		
		BoundRemoteViews boundRows = new BoundRemoteViews(R.layout.widget_message_list_item);
		
		Preferences.setHighlightColor(context, Preferences.MESSAGE, boundRows);
		
		
		// Column ordinals must match PROJECTION_APPWIDGETS, which is passed to putProvider below,
		// because the host reads each bound value from that position in the row.
		boundRows.setBoundUri(R.id.profile_image_item, "setImageURI", MessageDataProvider.DataProviderColumns.photo.ordinal());

		if (!Preferences.getHideProfilePicVal(context))
			boundRows.setViewVisibility(R.id.profile_image_item, View.GONE);

		boundRows.setBoundCharSequence(R.id.content_item, "setText", MessageDataProvider.DataProviderColumns.body.ordinal(), 0);
		boundRows.setBoundCharSequence(R.id.from_item, "setText", MessageDataProvider.DataProviderColumns.address.ordinal(), 0);
		boundRows.setBoundCharSequence(R.id.date_item, "setText", MessageDataProvider.DataProviderColumns.date_str.ordinal(), 0);
		boundRows.setBoundVisibility(R.id.message_unread, MessageDataProvider.DataProviderColumns.read.ordinal());
		
		//Set font size
		int val = Preferences.getFontSizeVal(context, Preferences.MESSAGE);
		// Sizes are offsets from the stored font size value. A value of 2 gives 12 for the body,
		// 14 for the sender and 10 for the date.
		boundRows.setFloat(R.id.content_item, "setTextSize", val + 10.f);
		boundRows.setFloat(R.id.from_item, "setTextSize", val + 12.f);
		boundRows.setFloat(R.id.date_item, "setTextSize", val + 8.f);		
		boundRows.setInt(R.id.content_item, "setTextColor", Preferences.getCustomFontColor(context, "PREF_MESS_CONTENT_FONT_COLOR"));
		boundRows.setInt(R.id.from_item, "setTextColor", Preferences.getCustomFontColor(context, "PREF_MESS_NAME_FONT_COLOR"));
		boundRows.setInt(R.id.date_item, "setTextColor", Preferences.getCustomDateFontColor(context, "PREF_MESS_DATE_FONT_COLOR"));

		
		// One broadcast PendingIntent with request code 0 serves every widget and row. The host
		// adds the row's bound value as EXTRA_ITEM_POS.
		Intent clickIntent = new Intent(context, getClass());
		clickIntent.setAction("mobi.intuitit.android.hpp.ACTION_VIEW_CLICK");
		PendingIntent clickPI = PendingIntent.getBroadcast(context, 0, clickIntent, 0);
		
		// The whole row reports its thread_id and the picture reports its person value;
		// onItemClick uses this to tell a conversation from a contact.
		boundRows.SetBoundOnClickIntent(R.id.item_layout, clickPI, "mobi.intuitit.android.hpp.EXTRA_ITEM_POS", MessageDataProvider.DataProviderColumns.thread_id.ordinal());
		boundRows.SetBoundOnClickIntent(R.id.profile_image_item, clickPI, "mobi.intuitit.android.hpp.EXTRA_ITEM_POS", MessageDataProvider.DataProviderColumns.person.ordinal());

		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_LAYOUT_REMOTEVIEWS", boundRows);

		String data = MessageDataProvider.CONTENT_URI_WIDGET.buildUpon().appendEncodedPath(Integer.toString(appWidgetId)).toString();
		putProvider(intent, data, MessageDataProvider.PROJECTION_APPWIDGETS);
		
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_CHILDREN_CLICKABLE", true);
		
		return intent;
	}
}
