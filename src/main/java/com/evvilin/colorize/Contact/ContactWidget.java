/*
 * Runs a home-screen widget that lists contacts as a scrollable grid served by
 * ContactDataProvider, building on BaseAppWidgetProvider. updateWidget builds the frame with its
 * settings, menu and header controls. onAppWidgetReady and CreateMakeScrollableIntentV2 give the
 * host a per-widget data URI and bound item views whose name, photo and click target come from
 * provider columns. A tapped item returns as a broadcast to this class and reaches onItemClick,
 * which reads the row's lookup value as a contact URI and opens the quick-contact panel. After a
 * package replacement, the ready broadcast is sent again for each stored contact widget id.
 */
package com.evvilin.colorize.Contact;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.RemoteViews;

import com.evvilin.colorize.BaseAppWidgetProvider;
import com.evvilin.colorize.R;
import com.evvilin.core.Preferences;
import com.evvilin.core.Verify.VerifyService;

import mobi.intuitit.android.widget.BoundRemoteViews;
import mobi.intuitit.android.widget.SimpleRemoteViews;

public class ContactWidget extends BaseAppWidgetProvider {
	private static final String TAG = "ContactWidget";
	/**
	 * Passed to the base onReceive as this widget's loading action name.
	 */
	public static final String ACTION_NOTIFY_LOADING = "com.evvilin.colorize.Contact.action.NOTIFY_LOADING"; 
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
	        int[] appWidgetIds) { 
		
		// A null id array is replaced with every contact widget id kept in Preferences, so the
		// base update covers all of them.
		if (appWidgetIds == null) appWidgetIds = Preferences.getAllContactWidgetIds(context);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		
	}

	
	protected int getWidth() {
		return 4;
	};
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // On a package replacement the intent is not used for ids; each stored contact widget id
        // goes through appwidgetReadyBroadcast instead. Every other action goes to the base
        // handler together with this widget's loading action.
        if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
        	final int[] appWidgetIds = Preferences.getAllContactWidgetIds(context);
	        for (int appWidgetId : appWidgetIds) {
	        	appwidgetReadyBroadcast(context,appWidgetId);
	        }
        } else{
        	super.onReceive(context, intent, ACTION_NOTIFY_LOADING);
        }
    }
    @Override
	public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);  
    }  
  

    @Override
    protected void onItemClick(final Context context, final Intent intent){
        // EXTRA_ITEM_POS carries the lookup column value bound to the item in
        // CreateMakeScrollableIntentV2, read here as a contact URI string.
        final Uri contactUri = Uri.parse(intent.getStringExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_POS"));
        
        // An item whose value yields the people/null URI opens nothing and is not passed on to the
        // base click handler.
        if (!contactUri.toString().equals("content://contacts/people/null")){
        	Rect viewRect;
	    	// Bounds sent by the scrolling host take precedence over the intent's own source
	    	// bounds, and the quick-contact panel is anchored to this rectangle.
	    	if (intent.hasExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_SOURCE_BOUNDS")){
	    		viewRect = intent.getParcelableExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_SOURCE_BOUNDS");
	    	}else{
	    		viewRect = intent.getSourceBounds();
	    	}
	    	// If no activity can show the quick contact, the exception is dropped so the receiver
	    	// keeps running and the base click handling still happens.
	    	try{
	    	ContactsContract.QuickContact.showQuickContact(context, viewRect, contactUri, ContactsContract.QuickContact.MODE_MEDIUM, null);
	    	}catch (ActivityNotFoundException ex) {
	    		//ignore
	    	}
	    	super.onItemClick(context, intent);
        }
    }

	@Override
	protected void updateWidget(Context context, int appWidgetId, Boolean loading, String loadingText) {
		// CONTACT keys this widget's preferences, as in onAppWidgetReady and
		// CreateMakeScrollableIntentV2.
		int widgetType = Preferences.CONTACT;
		boolean showHeader = Preferences.getShowHeaderVal(context,widgetType);

		// The header preference picks one of two layouts, and the same flag is passed on to the
		// base updateWidget.
		RemoteViews updateViews = new RemoteViews(context.getPackageName(),
				(showHeader) ? R.layout.widget_core : R.layout.widget_core_no_header);
		
		//set setting button
		Intent intent = new Intent(context,ConfigurationActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,  appWidgetId);
		// The widget id as request code keeps each widget's pending intent separate, and
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing one so the id stays current.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,appWidgetId,intent,PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.setting_button, pendingIntent);
		
		//set menu button
		intent = new Intent(context,ContactMenu.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,  appWidgetId);
		pendingIntent = PendingIntent.getActivity(context, appWidgetId,intent,PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.menu_button, pendingIntent);
		
		//new sms button
		intent = new Intent(Intent.ACTION_VIEW);
		intent.setType("vnd.android-dir/mms-sms");
		pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.post_button, pendingIntent);
		
		updateViews.setViewVisibility(R.id.refresh_button, View.GONE);
		updateViews.setViewVisibility(R.id.post_button, View.GONE);
		
		// Pro builds show the menu button and hide settings; other builds show settings and leave
		// the menu button as the layout sets it.
		if (VerifyService.IsProVersion(context)){
			updateViews.setViewVisibility(R.id.menu_button, View.VISIBLE);
			updateViews.setViewVisibility(R.id.setting_button, View.GONE);	
		}else{
			updateViews.setViewVisibility(R.id.setting_button, View.VISIBLE);	
		}
		
		// The base overload applies the views with this widget's title string, header flag and
		// loading state.
		updateWidget(context, appWidgetId, widgetType, loading, loadingText,updateViews,context.getString(R.string.contacts_widget_name),showHeader);
	}


	@Override
	public void onAppWidgetReady(Context context, int appWidgetId, int appWidgetType, int APIVersion) {
		
		// The data URI is the provider's widget URI with the id appended, so widget 17 reads from
		// CONTENT_URI_WIDGET/17; CreateMakeScrollableIntentV2 builds the same URI.
		final String uri = ContactDataProvider.CONTENT_URI_WIDGET.buildUpon().appendEncodedPath(Integer.toString( appWidgetId)).toString();

		// Sent to the scrolling host with the widget id and data URI before the base ready
		// handling, which gets the CONTACT type whatever type was passed in.
		final Intent modifyIntent = new Intent("mobi.intuitit.android.hpp.ACTION_SCROLL_WIDGET_CLOSE");
		modifyIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		modifyIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_URI", uri);
		context.sendBroadcast(modifyIntent);
		
		super.onAppWidgetReady(context, appWidgetId, Preferences.CONTACT, APIVersion);
	}
	
	@Override
    public Intent CreateMakeScrollableIntentV2(Context context, int appWidgetId, int appWidgetType){
		Intent intent = super.CreateMakeScrollableIntentV2(context, appWidgetId, Preferences.CONTACT);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_PROVIDER_ALLOW_REQUERY",true);
		SimpleRemoteViews remoteViews = new SimpleRemoteViews(R.layout.widget_dummy_gridview);
		
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_LISTVIEW_REMOTEVIEWS", remoteViews);

		BoundRemoteViews itemViews = null;
		// The item layout follows the background preference; with a background and the
		// text-position flag set, the footer is also hidden.
		if (!Preferences.getItemBG(context)){
			itemViews = new BoundRemoteViews(R.layout.widget_contact_list_item);
		}else{
			itemViews = new BoundRemoteViews(R.layout.widget_contact_list_with_bg_item);
			if (Preferences.getTextPositionVal(context,Preferences.CONTACT))
				itemViews.setViewVisibility(R.id.contact_footer, View.GONE);
		}
		
		int backgroundColor = Preferences.getBGColorVal(context, appWidgetType);
        remoteViews.setInt(R.id.widget_listview,"setBackgroundColor",backgroundColor);
        
        Preferences.setHighlightColor(context, Preferences.CONTACT, itemViews);
		
		// Bindings use enum ordinals as cursor column indexes, so the order of DataProviderColumns
		// must match PROJECTION_APPWIDGETS.
		int nameColumn = ContactDataProvider.DataProviderColumns.display_name.ordinal();
		
		itemViews.setBoundCharSequence(R.id.displayname, "setText",nameColumn,0);
		itemViews.setBoundCharSequence(R.id.displayname_below, "setText",nameColumn,0);
		
		int photoColumn = ContactDataProvider.DataProviderColumns.photo_id.ordinal();
		// R.drawable.no_image is given as the fallback image for the photo binding.
		itemViews.setBoundBitmap(R.id.photo, "setImageBitmap",photoColumn,R.drawable.no_image);
		
		
		// Both name views are bound, and this picks which one shows: neither when names are
		// hidden, the lower one when the text-position flag is set, otherwise the upper one.
		if (Preferences.getHiddenName(context)){
			itemViews.setViewVisibility(R.id.displayname_below, View.GONE);
			itemViews.setViewVisibility(R.id.displayname, View.GONE);
		}else{
			if (Preferences.getTextPositionVal(context,Preferences.CONTACT))
				itemViews.setViewVisibility(R.id.displayname, View.GONE);
			else
				itemViews.setViewVisibility(R.id.displayname_below, View.GONE);
		}
		
		itemViews.setInt(R.id.displayname_below, "setTextColor", Preferences.getCustomFontColor(context,"PREF_CONT_NAME_FONT_COLOR"));
		itemViews.setInt(R.id.displayname, "setTextColor", Preferences.getCustomFontColor(context,"PREF_CONT_NAME_FONT_COLOR"));
		
		// The stored size is an offset, so a value of 4 gives a text size of 14 on both name
		// views.
		int fontsize = Preferences.getFontSizeVal(context,Preferences.CONTACT);
		itemViews.setFloat(R.id.displayname_below, "setTextSize", fontsize+10);
		itemViews.setFloat(R.id.displayname, "setTextSize", fontsize+10);
		
		// Taps return as a broadcast to this same class with the widget id. The bound click adds
		// the row's lookup value under EXTRA_ITEM_POS, which onItemClick reads.
		final Intent onClickIntent = new Intent(context, getClass());
		onClickIntent.setAction("mobi.intuitit.android.hpp.ACTION_VIEW_CLICK");
		onClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		final PendingIntent onClickPendingIntent = PendingIntent
				.getBroadcast(context, 0, onClickIntent, 0);

		itemViews.SetBoundOnClickIntent(R.id.item_layout, onClickPendingIntent,"mobi.intuitit.android.hpp.EXTRA_ITEM_POS", ContactDataProvider.DataProviderColumns.lookup.ordinal());

		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_LAYOUT_REMOTEVIEWS", itemViews);
		
        final String uri = ContactDataProvider.CONTENT_URI_WIDGET.buildUpon().appendEncodedPath(Integer.toString( appWidgetId)).toString();
        
        
        // putProvider attaches the same per-widget URI and the projection that the bound column
        // indexes rely on.
        super.putProvider(intent, uri, ContactDataProvider.PROJECTION_APPWIDGETS);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_CHILDREN_CLICKABLE", true);
        return intent;
        
	}
	
}
