/*
 * Receives every broadcast for the agenda widget and builds its views. onReceive sends three kinds
 * of work to different places. A package replacement re-announces each stored agenda widget. A
 * refresh tap reloads calendar data for one widget. Everything else goes to the base class along
 * with this widget's loading action. updateWidget builds the header and wires the refresh and
 * settings buttons to this widget's id. CreateMakeScrollableIntentV2 tells the list host how to
 * bind each provider row to a list item and which URI supplies the rows. An item click decodes the
 * row's id to open that calendar event.
 */
package com.evvilin.colorize.Agenda;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.evvilin.colorize.BaseAppWidgetProvider;
import com.evvilin.colorize.R;
import com.evvilin.colorize.Calendar.CalendarDataProvider;
import com.evvilin.colorize.Calendar.CalendarDataProvider.DataAgendaProviderColumns;
import com.evvilin.core.Preferences;

import mobi.intuitit.android.widget.BoundRemoteViews;

/**
 * The agenda widget (type 2): the coming events of the phone's calendar, from the
 * CalendarDataProvider's widget_agenda rows.
 */
public class AgendaWidget extends BaseAppWidgetProvider {

	public static final String ACTION_NOTIFY_LOADING = "com.evvilin.colorize.Agenda.action.NOTIFY_LOADING";
	/**
	 * The refresh button sends this action with the widget id as an extra; onReceive turns it into
	 * a data reload.
	 */
	public static final String ACTION_REFRESH = "com.evvilin.colorize.Agenda.action.REFRESH";

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			// After an app update, each stored agenda widget id is announced again through
			// appwidgetReadyBroadcast.
			for (int id : Preferences.getAllAgendaWidgetIds(context))
				appwidgetReadyBroadcast(context, id);
		} else if (ACTION_REFRESH.equals(action)) {
			// A missing id extra arrives as 0.
			CalendarDataProvider.LoadNewAgendaData(context, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		} else {
			// The base class receives this widget's own loading action so that it can recognise
			// loading broadcasts meant for agenda widgets.
			super.onReceive(context, intent, ACTION_NOTIFY_LOADING);
		}
	}

	/** The row's _id is "eventId-begin-end": opens that event in the calendar. */
	@Override
	protected void onItemClick(Context context, Intent intent) {
		try {
			// For an id of "42-1000-2000", event 42 becomes the id in the events URI, and 1000 and
			// 2000 become the beginTime and endTime extras.
			String[] event = intent.getStringExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_POS").split("-");
			Uri clickUri = ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/events"), Long.valueOf(event[0]));
			Intent eventIntent = new Intent(Intent.ACTION_VIEW, clickUri);
			eventIntent.putExtra("beginTime", Long.valueOf(event[1]));
			eventIntent.putExtra("endTime", Long.valueOf(event[2]));
			// Starting an activity from a receiver context, which is not an Activity, needs
			// FLAG_ACTIVITY_NEW_TASK.
			eventIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(eventIntent);
		} catch (ActivityNotFoundException ex) {
		}
		// Runs whether or not the calendar could be opened, because only ActivityNotFoundException
		// is caught above.
		super.onItemClick(context, intent);
	}

	@Override
	protected void updateWidget(Context context, int appWidgetId, Boolean loading, String loadingText) {
		boolean showHeader = Preferences.getShowHeaderVal(context, Preferences.AGENDA);
		// The header preference chooses between the layout with a header and the one without.
		RemoteViews views = new RemoteViews(context.getPackageName(), showHeader ? R.layout.widget_core : R.layout.widget_core_no_header);

		Intent refreshIntent = new Intent(context, AgendaWidget.class).setAction(ACTION_REFRESH);
		refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// The widget id is the request code, so each widget gets its own PendingIntent. Intents
		// that differ only in extras count as equal, so with one shared code FLAG_UPDATE_CURRENT
		// would overwrite another widget's id.
		views.setOnClickPendingIntent(R.id.refresh_button,
				PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT));

		Intent settingsIntent = new Intent(context, ConfigurationActivity.class);
		settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		views.setOnClickPendingIntent(R.id.setting_button,
				PendingIntent.getActivity(context, appWidgetId, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT));

		// Agenda widgets show only refresh and settings; the menu and post buttons are hidden.
		views.setViewVisibility(R.id.refresh_button, View.VISIBLE);
		views.setViewVisibility(R.id.setting_button, View.VISIBLE);
		views.setViewVisibility(R.id.menu_button, View.GONE);
		views.setViewVisibility(R.id.post_button, View.GONE);
		// The base class finishes the update with the agenda type, the prepared views, the widget
		// name and the header choice.
		updateWidget(context, appWidgetId, Preferences.AGENDA, loading, loadingText, views,
				context.getString(R.string.agenda_widget_name), showHeader);
	}

	@Override
	public void onAppWidgetReady(Context context, int appWidgetId, int appWidgetType, int APIVersion) {
		// Always passes AGENDA, whatever type the host reports.
		super.onAppWidgetReady(context, appWidgetId, Preferences.AGENDA, APIVersion);
	}

	@Override
	public Intent CreateMakeScrollableIntentV2(Context context, int appWidgetId, int appWidgetType) {
		// The base intent is built for AGENDA, whatever appWidgetType is passed in.
		Intent makeScrollableIntent = super.CreateMakeScrollableIntentV2(context, appWidgetId, Preferences.AGENDA);

		BoundRemoteViews brv = new BoundRemoteViews(R.layout.widget_agenda_list_item);
		int fontSize = Preferences.getFontSizeVal(context, Preferences.AGENDA);
		// Each binding reads a provider column by its enum ordinal, so the ordinals must match the
		// order of PROJECTION_AGENDA.
		brv.setBoundCharSequence(R.id.date_item, "setText", DataAgendaProviderColumns.startDay.ordinal(), 0);
		brv.setBoundCharSequence(R.id.event_item, "setText", DataAgendaProviderColumns.title.ordinal(), 0);
		brv.setBoundInt(R.id.image_color_item, "setBackgroundColor", DataAgendaProviderColumns.color.ordinal());
		brv.setBoundCharSequence(R.id.day_header, "setText", DataAgendaProviderColumns.header.ordinal(), 0);
		brv.setBoundInt(R.id.day_header, "setBackgroundColor", DataAgendaProviderColumns.headerColor.ordinal());
		brv.setBoundVisibility(R.id.day_header, DataAgendaProviderColumns.isheader.ordinal());
		brv.setBoundVisibility(R.id.repetition_type, DataAgendaProviderColumns.isrepert.ordinal());
		// Sizes are offsets from the font-size preference: with a value of 4 the day header is 16
		// and the event and date are 14.
		brv.setFloat(R.id.day_header, "setTextSize", fontSize + 12);
		brv.setFloat(R.id.event_item, "setTextSize", fontSize + 10);
		brv.setFloat(R.id.date_item, "setTextSize", fontSize + 10);
		brv.setInt(R.id.day_header, "setTextColor", Preferences.getCustomFontColor(context, "PREF_AGEN_DAY_FONT_COLOR"));
		brv.setInt(R.id.event_item, "setTextColor", Preferences.getCustomFontColor(context, "PREF_AGEN_EVENT_FONT_COLOR"));
		brv.setInt(R.id.date_item, "setTextColor", Preferences.getCustomFontColor(context, "PREF_AGEN_DATE_FONT_COLOR"));
		Preferences.setHighlightColor(context, Preferences.AGENDA, brv);

		Intent viewSrvIntent = new Intent(context, getClass());
		viewSrvIntent.setAction("mobi.intuitit.android.hpp.ACTION_VIEW_CLICK");
		// On click, the row's _id column is put into EXTRA_ITEM_POS, which onItemClick splits.
		// Request code 0 is shared by all widgets because the item is identified by that extra,
		// not by the intent.
		brv.SetBoundOnClickIntent(R.id.agenda_item, PendingIntent.getBroadcast(context, 0, viewSrvIntent, 0),
				"mobi.intuitit.android.hpp.EXTRA_ITEM_POS", DataAgendaProviderColumns._id.ordinal());
		makeScrollableIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_LAYOUT_REMOTEVIEWS", brv);

		// The same URI notifyAgendaDatabaseModification notifies.
		putProvider(makeScrollableIntent, CalendarDataProvider.CONTENT_URI_AGENDA.buildUpon()
				.appendEncodedPath(Integer.toString(appWidgetId)).build().toString(), CalendarDataProvider.PROJECTION_AGENDA);
		return makeScrollableIntent;
	}
}
