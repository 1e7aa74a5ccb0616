/*
 * Runs a calendar app widget that shows either a month grid or an agenda list, chosen by the
 * stored PREF_DATA preference, where "C" means the grid. updateWidget builds the fixed frame
 * (weekday labels, refresh, menu and mode-toggle buttons) and hands it to the base provider.
 * onAppWidgetReady asks a scrollable-widget host to bind a list to CalendarDataProvider's
 * per-widget URI, using the row template and column bindings built in
 * CreateMakeScrollableIntentV2. Taps on list rows come back to this same class as
 * ACTION_VIEW_CLICK broadcasts and pass through onReceive to the base class. onItemClick then
 * opens AgendaView or the system event viewer, reading the same mode preference that updateWidget
 * reads.
 */
package com.evvilin.colorize.Calendar;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.evvilin.colorize.BaseAppWidgetProvider;
import com.evvilin.colorize.R;
import com.evvilin.core.Preferences;
import com.evvilin.core.Utils;
import com.evvilin.core.Verify.VerifyService;

import java.util.Calendar;

import mobi.intuitit.android.widget.BoundRemoteViews;

/**
 * Extends BaseAppWidgetProvider, whose update, receive and scrollable-intent helpers these
 * overrides call with Preferences.CALENDAR as the widget type.
 */
public class CalendarWidget extends BaseAppWidgetProvider {

    /**
     * Passed to the base three-argument onReceive as this widget's loading-notification action;
     * the base class handles broadcasts with this action.
     */
    public static final String ACTION_NOTIFY_LOADING = "com.evvilin.colorize.Calendar.action.NOTIFY_LOADING";
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A null id array is replaced by every id currently registered for this provider
        // component, so passing null refreshes all instances.
        if (appWidgetIds == null)
        {
            appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, CalendarWidget.class));
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // After the package is replaced, each widget id stored in Preferences gets
        // appwidgetReadyBroadcast again so its list can be re-bound; the early return keeps this
        // action from reaching the base class.
        if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            int[] widgetIds = Preferences.getAllCalendarWidgetIds(context);
            for (int id : widgetIds)
            {
                appwidgetReadyBroadcast(context, id);
            }
            return;
        }
        // Every other action goes to the base class, including ACTION_VIEW_CLICK from list taps
        // and ACTION_NOTIFY_LOADING.
        super.onReceive(context,  intent, ACTION_NOTIFY_LOADING);
    }

    /**
     * Empty override that does not call the base onEnabled, so nothing runs when the first
     * instance is placed.
     */
    @Override
    public void onEnabled(Context context){

    }

    /**
     * Likewise empty, so nothing runs when the last instance is removed.
     */
    @Override
    public void onDisabled(Context context){

    }
    /**
     * The tapped row's EXTRA_ITEM_POS string means different things in each mode. In grid mode it
     * is the clicked day cell's timeN column value, which is forwarded unparsed to AgendaView. In
     * agenda mode it is an event detail string taken from the agenda _id column. super.onItemClick
     * runs afterwards in both modes, even when no activity could be started.
     */
    @Override
    public void onItemClick(Context context, Intent intent)
    {
        try {
            // Same key and the same "C" default as in updateWidget, so a widget with no stored
            // mode acts as the grid in both places.
            if (Preferences.getString(context, Preferences.getPreferences("PREF_DATA_%d", Preferences.CALENDAR), "C").equals("C")) {
                Intent agendaIntent = new Intent(context, AgendaView.class);
                agendaIntent.putExtra("EXTRA_DATA_ID", intent.getExtras().getString("mobi.intuitit.android.hpp.EXTRA_ITEM_POS"));
                // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a receiver context
                // rather than from an activity.
                agendaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(agendaIntent);
            } else {
                String eventdetail = intent.getExtras().getString("mobi.intuitit.android.hpp.EXTRA_ITEM_POS");
                Uri eventsUri = Uri.parse("content://calendar/events");
                // When Utils.IsFroyo() reports true, the com.android.calendar authority replaces
                // the older calendar authority.
                if (Utils.IsFroyo()) {
                    eventsUri = Uri.parse("content://com.android.calendar/events");
                }
                //Event detail format: ID-Begin Time-End Time
                Uri clickUri = ContentUris.withAppendedId(eventsUri, Long.valueOf(eventdetail.split("-")[0]));
                Intent eventIntent = new Intent(Intent.ACTION_VIEW, clickUri);
                // Each field re-splits the same string. For "42-1000-2000", the id 42 is appended
                // to the events URI, beginTime becomes 1000 and endTime becomes 2000, both passed
                // as long extras.
                eventIntent.putExtra("beginTime", Long.valueOf(eventdetail.split("-")[1]));
                eventIntent.putExtra("endTime", Long.valueOf(eventdetail.split("-")[2]));
                eventIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(eventIntent);
            }
        }
        catch(ActivityNotFoundException ex) { }  //do nothing if event activity not available
        // Runs after either branch, including when the target activity was not found.
        super.onItemClick(context,  intent);
    }

    /**
     * Builds the static frame on every refresh. loading and loadingText are only forwarded,
     * together with the finished RemoteViews, to the base updateWidget overload.
     */
    @Override
    protected void updateWidget(Context context, int appWidgetId, Boolean loading, String loadingText) {
        boolean showHeader = Preferences.getShowHeaderVal(context, Preferences.CALENDAR);
        RemoteViews views = new RemoteViews(context.getPackageName(), (showHeader?R.layout.widget_core_calendar:R.layout.widget_core_calendar_no_header));

        // Create an Intent to launch Refresh
        Intent refreshIntent = new Intent(context, UpdateService.class);
        // The id extra tells UpdateService which instance was tapped. This refresh intent carries
        // no EXTRA_WIDGET_TYPE, unlike the two toggle intents below.
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Refresh and calendar intents differ only in their extras. PendingIntent matching ignores
        // extras, so each button of each widget needs its own request code (3 per widget id).
        // Otherwise FLAG_UPDATE_CURRENT would merge them into one intent.
        PendingIntent refreshPendingIntent = PendingIntent.getService(context, appWidgetId * 3, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.refresh_button, refreshPendingIntent);

        Intent calendarIntent = new Intent(context, UpdateService.class);
        calendarIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The "C" value matches the PREF_DATA value for grid mode; the agenda button below sends
        // "A".
        calendarIntent.putExtra("EXTRA_WIDGET_TYPE", "C");
        // For example, widget id 5 gets request codes 15, 16 and 17 for refresh, calendar and
        // agenda, and widget 6 starts at 18, so codes never overlap between ids.
        PendingIntent calendarPendingIntent = PendingIntent.getService(context, appWidgetId * 3 + 1, calendarIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.calendar_button, calendarPendingIntent);

        Intent agendaIntent = new Intent(context, UpdateService.class);
        agendaIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        agendaIntent.putExtra("EXTRA_WIDGET_TYPE", "A");
        PendingIntent agendaPendingIntent = PendingIntent.getService(context, appWidgetId * 3 + 2, agendaIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.agenda_button, agendaPendingIntent);

        // Create an Intent to open dialog menu.
        final Intent setMenuIntent = new Intent(context, CalendarMenu.class);
        setMenuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        setMenuIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // This is an activity PendingIntent with request code appWidgetId. Activity and service
        // PendingIntents are matched separately, so it cannot merge with the service intents above
        // even if the numbers coincide.
        final PendingIntent pendingMenuIntent = PendingIntent.getActivity(context, appWidgetId, setMenuIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.menu_button, pendingMenuIntent);

        // The fixed button set for this widget: menu and refresh are shown, setting and post are
        // hidden.
        views.setViewVisibility(R.id.menu_button, View.VISIBLE);
        views.setViewVisibility(R.id.setting_button, View.GONE);
        views.setViewVisibility(R.id.refresh_button, View.VISIBLE);
        views.setViewVisibility(R.id.post_button, View.GONE);
        // Label colors come from custom preferences and fall back to the weekday_color and
        // weekend_color resources.
        int mWeekdayColor = Preferences.getCustomFontColor(context, "PREF_CAL_WEEKDAY_HEADER_FONT_COLOR", context.getResources().getColor(R.color.weekday_color));
        int mWeekendColor = Preferences.getCustomFontColor(context, "PREF_CAL_WEEKEND_HEADER_FONT_COLOR", context.getResources().getColor(R.color.weekend_color));
        // With a Monday start the labels run Mon to Sun, and the last two cells (Sat, Sun) get the
        // weekend color. With a Sunday start the weekend color goes on the first and last cells
        // instead.
        if (Preferences.getStartWeekMonday(context))
        {
            // LENGTH_MEDIUM gives locale-dependent abbreviations, so the labels follow the device
            // language.
            views.setTextViewText(R.id.day_item_1,DateUtils.getDayOfWeekString(Calendar.MONDAY, DateUtils.LENGTH_MEDIUM));
            views.setTextViewText(R.id.day_item_2,DateUtils.getDayOfWeekString(Calendar.TUESDAY, DateUtils.LENGTH_MEDIUM));
            views.setTextViewText(R.id.day_item_3,DateUtils.getDayOfWeekString(Calendar.WEDNESDAY, DateUtils.LENGTH_MEDIUM));
            views.setTextViewText(R.id.day_item_4,DateUtils.getDayOfWeekString(Calendar.THURSDAY, DateUtils.LENGTH_MEDIUM));
            views.setTextViewText(R.id.day_item_5,DateUtils.getDayOfWeekString(Calendar.FRIDAY, DateUtils.LENGTH_MEDIUM));
            views.setTextViewText(R.id.day_item_6,DateUtils.getDayOfWeekString(Calendar.SATURDAY, DateUtils.LENGTH_MEDIUM));
            views.setTextViewText(R.id.day_item_7,DateUtils.getDayOfWeekString(Calendar.SUNDAY, DateUtils.LENGTH_MEDIUM));
            views.setInt(R.id.day_item_1, "setTextColor", mWeekdayColor);
            views.setInt(R.id.day_item_2, "setTextColor", mWeekdayColor);
            views.setInt(R.id.day_item_3, "setTextColor", mWeekdayColor);
            views.setInt(R.id.day_item_4, "setTextColor", mWeekdayColor);
            views.setInt(R.id.day_item_5, "setTextColor", mWeekdayColor);
            views.setInt(R.id.day_item_6, "setTextColor", mWeekendColor);
            views.setInt(R.id.day_item_7, "setTextColor", mWeekendColor);
        }
        else
        {
            views.setTextViewText(R.id.day_item_1,DateUtils.getDayOfWeekString(Calendar.SUNDAY, DateUtils.LENGTH_MEDIUM));
            views.setTextViewText(R.id.day_item_2,DateUtils.getDayOfWeekString(Calendar.MONDAY, DateUtils.LENGTH_MEDIUM));
            views.setTextViewText(R.id.day_item_3,DateUtils.getDayOfWeekString(Calendar.TUESDAY, DateUtils.LENGTH_MEDIUM));
            views.setTextViewText(R.id.day_item_4,DateUtils.getDayOfWeekString(Calendar.WEDNESDAY, DateUtils.LENGTH_MEDIUM));
            views.setTextViewText(R.id.day_item_5,DateUtils.getDayOfWeekString(Calendar.THURSDAY, DateUtils.LENGTH_MEDIUM));
            views.setTextViewText(R.id.day_item_6,DateUtils.getDayOfWeekString(Calendar.FRIDAY, DateUtils.LENGTH_MEDIUM));
            views.setTextViewText(R.id.day_item_7,DateUtils.getDayOfWeekString(Calendar.SATURDAY, DateUtils.LENGTH_MEDIUM));
            views.setInt(R.id.day_item_1, "setTextColor", mWeekendColor);
            views.setInt(R.id.day_item_2, "setTextColor", mWeekdayColor);
            views.setInt(R.id.day_item_3, "setTextColor", mWeekdayColor);
            views.setInt(R.id.day_item_4, "setTextColor", mWeekdayColor);
            views.setInt(R.id.day_item_5, "setTextColor", mWeekdayColor);
            views.setInt(R.id.day_item_6, "setTextColor", mWeekdayColor);
            views.setInt(R.id.day_item_7, "setTextColor", mWeekendColor);
        }

        // Grid mode shows the weekday header and the agenda button. Agenda mode hides the header
        // and shows the calendar button, so only the button for the other mode is visible.
        if (Preferences.getString(context, Preferences.getPreferences("PREF_DATA_%d", Preferences.CALENDAR), "C").equals("C")) {
            views.setViewVisibility(R.id.day_header, View.VISIBLE);
            views.setViewVisibility(R.id.calendar_button, View.GONE);
            views.setViewVisibility(R.id.agenda_button, View.VISIBLE);
        }
        else {
            views.setViewVisibility(R.id.day_header, View.GONE);
            views.setViewVisibility(R.id.calendar_button, View.VISIBLE);
            views.setViewVisibility(R.id.agenda_button, View.GONE);
        }

        int mFixMethod = Preferences.getFixMethod(context);
        // Any fix method other than 3 hides both toggle buttons, overriding the mode-based
        // visibility just set.
        if (mFixMethod != 3)
        {
            views.setViewVisibility(R.id.calendar_button, View.GONE);
            views.setViewVisibility(R.id.agenda_button, View.GONE);
        }
        // Hands the assembled views to the base overload, together with the calendar type, the
        // localized widget name and the chosen header setting.
        updateWidget(context, appWidgetId, Preferences.CALENDAR, loading, loadingText, views, context.getString(R.string.calendar_widget_name), showHeader);
    }

    /**
     * Called with the widget id, type and API version reported by the host. The close broadcast
     * goes out first in every case. Then exactly one branch runs: a non-pro install shows an
     * upgrade message, an APIVersion below 2 shows an unsupported-launcher message, and otherwise
     * the make-scrollable intent is broadcast.
     */
    @Override
    public void onAppWidgetReady(Context context, int appWidgetId, int appWidgetType, int APIVersion) {
        int viewLayout = R.layout.widget_core_calendar;
        // The per-widget data URI is CONTENT_URI_CALENDAR with the widget id appended, so id 7
        // ends in /7. CreateMakeScrollableIntentV2 builds the same string, so the close and the
        // later bind address the same list.
        Uri data = CalendarDataProvider.CONTENT_URI_CALENDAR.buildUpon().appendEncodedPath(Integer.toString(appWidgetId)).build();
        String dataUri = data.toString();

        // Close any existing scrollable list bound to this widget's data
        Intent fillIntent = new Intent("mobi.intuitit.android.hpp.ACTION_SCROLL_WIDGET_CLOSE");
        fillIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        fillIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_URI", dataUri);
        context.sendBroadcast(fillIntent);

        boolean showHeader = Preferences.getShowHeaderVal(context, Preferences.CALENDAR);
        // IsPro is checked before the API version, so a non-pro install sees the upgrade text even
        // on a host that lacks list support.
        if (!VerifyService.IsPro(context))
        {
            AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(context);
            // viewLayout is the header layout. The no-header layout is used when showHeader is
            // false, the same choice updateWidget makes.
            RemoteViews views = new RemoteViews(context.getPackageName(), (!showHeader?R.layout.widget_core_calendar_no_header:viewLayout));
            views.setTextViewText(R.id.detail_text, context.getString(R.string.require_pro_version_details));
            views.setViewVisibility(R.id.detail_text, View.VISIBLE);
            // These two branches push views straight through AppWidgetManager and bypass the base
            // updateWidget.
            mAppWidgetManager.updateAppWidget(appWidgetId, views);
        }
        else if (APIVersion < 2)
        {
            AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(context);
            RemoteViews views = new RemoteViews(context.getPackageName(), (!showHeader?R.layout.widget_core_calendar_no_header:viewLayout));
            views.setTextViewText(R.id.detail_text, context.getString(R.string.launcher_not_support));
            mAppWidgetManager.updateAppWidget(appWidgetId, views);
        }
        else
        {
            // The type reported by the host is passed on, but the override below always hands
            // Preferences.CALENDAR to the base method.
            Intent scrollIntent = CreateMakeScrollableIntentV2(context, appWidgetId, appWidgetType);
            context.sendBroadcast(scrollIntent);
        }
    }

    /**
     * Builds the intent a scrollable-widget host needs: a BoundRemoteViews row template whose
     * views are filled from cursor columns, plus the provider URI and projection. Every binding
     * passes a column enum's ordinal as the column index, so the bindings are only right while the
     * enum order lines up with the projection order. One template serves both modes, and
     * visibility columns such as isCalendar, isdayitem, ismonthheader and isAgenda decide which
     * parts of each row appear.
     */
    @Override
    public Intent CreateMakeScrollableIntentV2(Context context, int appWidgetId, int appWidgetType) {
        //Mandatory extras
        Intent makeScrollableIntent = super.CreateMakeScrollableIntentV2(context, appWidgetId, Preferences.CALENDAR);

        //not to requery if it does not need to be requeried, better performance
        makeScrollableIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_PROVIDER_ALLOW_REQUERY", false);

        // Every row is inflated from widget_calendar_list_item, and all view ids bound below live
        // inside it.
        BoundRemoteViews brv = new BoundRemoteViews(R.layout.widget_calendar_list_item);

        //Highlight drawable for each day cell
        int mHighlightViewResId= R.drawable.listview_highlight;
        String highlightColor = Preferences.getHighlightColorVal(context, Preferences.CALENDAR);
        // Comparison is case-sensitive, and any unmatched name keeps the plain listview_highlight
        // drawable.
        if (highlightColor.equals("Blue"))
            mHighlightViewResId= R.drawable.listview_highlight_blue;
        else if (highlightColor.equals("Green"))
            mHighlightViewResId= R.drawable.listview_highlight_green;
        else if (highlightColor.equals("Pink"))
            mHighlightViewResId= R.drawable.listview_highlight_pink;
        else if (highlightColor.equals("Cyan"))
            mHighlightViewResId= R.drawable.listview_highlight_cyan;
        else if (highlightColor.equals("Red"))
            mHighlightViewResId= R.drawable.listview_highlight_red;
        else if (highlightColor.equals("Yellow"))
            mHighlightViewResId= R.drawable.listview_highlight_yellow;

        brv.setBoundVisibility(R.id.calendar_item, CalendarDataProvider.DataCalendarProviderColumns.isCalendar.ordinal());
        // Gives all seven cells the chosen highlight drawable. The istodayN bindings further down
        // also call setBackgroundResource on these same cells, with a value that can differ per
        // row.
        brv.setInt(R.id.item_layout_day_1,"setBackgroundResource", mHighlightViewResId);
        brv.setInt(R.id.item_layout_day_2,"setBackgroundResource", mHighlightViewResId);
        brv.setInt(R.id.item_layout_day_3,"setBackgroundResource", mHighlightViewResId);
        brv.setInt(R.id.item_layout_day_4,"setBackgroundResource", mHighlightViewResId);
        brv.setInt(R.id.item_layout_day_5,"setBackgroundResource", mHighlightViewResId);
        brv.setInt(R.id.item_layout_day_6,"setBackgroundResource", mHighlightViewResId);
        brv.setInt(R.id.item_layout_day_7,"setBackgroundResource", mHighlightViewResId);
        brv.setBoundVisibility(R.id.calendar_day_item, CalendarDataProvider.DataCalendarProviderColumns.isdayitem.ordinal());
        brv.setBoundVisibility(R.id.month_header, CalendarDataProvider.DataCalendarProviderColumns.ismonthheader.ordinal());
        // The month header text is read from the day column.
        brv.setBoundCharSequence(R.id.month_header,"setText", CalendarDataProvider.DataCalendarProviderColumns.day.ordinal(), 0);
        brv.setBoundCharSequence(R.id.day_item_1,"setText", CalendarDataProvider.DataCalendarProviderColumns.day1.ordinal(), 0);
        brv.setBoundCharSequence(R.id.day_item_2,"setText", CalendarDataProvider.DataCalendarProviderColumns.day2.ordinal(), 0);
        brv.setBoundCharSequence(R.id.day_item_3,"setText", CalendarDataProvider.DataCalendarProviderColumns.day3.ordinal(), 0);
        brv.setBoundCharSequence(R.id.day_item_4,"setText", CalendarDataProvider.DataCalendarProviderColumns.day4.ordinal(), 0);
        brv.setBoundCharSequence(R.id.day_item_5,"setText", CalendarDataProvider.DataCalendarProviderColumns.day5.ordinal(), 0);
        brv.setBoundCharSequence(R.id.day_item_6,"setText", CalendarDataProvider.DataCalendarProviderColumns.day6.ordinal(), 0);
        brv.setBoundCharSequence(R.id.day_item_7,"setText", CalendarDataProvider.DataCalendarProviderColumns.day7.ordinal(), 0);
        // Day cell N reads its text from dayN, its event strip color from day_N_color1 and its
        // text color from colorN, so the pattern repeats by cell position.
        brv.setBoundInt(R.id.event_item_1, "setBackgroundColor", CalendarDataProvider.DataCalendarProviderColumns.day_1_color1.ordinal());
        brv.setBoundInt(R.id.event_item_2, "setBackgroundColor", CalendarDataProvider.DataCalendarProviderColumns.day_2_color1.ordinal());
        brv.setBoundInt(R.id.event_item_3, "setBackgroundColor", CalendarDataProvider.DataCalendarProviderColumns.day_3_color1.ordinal());
        brv.setBoundInt(R.id.event_item_4, "setBackgroundColor", CalendarDataProvider.DataCalendarProviderColumns.day_4_color1.ordinal());
        brv.setBoundInt(R.id.event_item_5, "setBackgroundColor", CalendarDataProvider.DataCalendarProviderColumns.day_5_color1.ordinal());
        brv.setBoundInt(R.id.event_item_6, "setBackgroundColor", CalendarDataProvider.DataCalendarProviderColumns.day_6_color1.ordinal());
        brv.setBoundInt(R.id.event_item_7, "setBackgroundColor", CalendarDataProvider.DataCalendarProviderColumns.day_7_color1.ordinal());
        brv.setBoundInt(R.id.day_item_1,"setTextColor", CalendarDataProvider.DataCalendarProviderColumns.color1.ordinal());
        brv.setBoundInt(R.id.day_item_2,"setTextColor", CalendarDataProvider.DataCalendarProviderColumns.color2.ordinal());
        brv.setBoundInt(R.id.day_item_3,"setTextColor", CalendarDataProvider.DataCalendarProviderColumns.color3.ordinal());
        brv.setBoundInt(R.id.day_item_4,"setTextColor", CalendarDataProvider.DataCalendarProviderColumns.color4.ordinal());
        brv.setBoundInt(R.id.day_item_5,"setTextColor", CalendarDataProvider.DataCalendarProviderColumns.color5.ordinal());
        brv.setBoundInt(R.id.day_item_6,"setTextColor", CalendarDataProvider.DataCalendarProviderColumns.color6.ordinal());
        brv.setBoundInt(R.id.day_item_7,"setTextColor", CalendarDataProvider.DataCalendarProviderColumns.color7.ordinal());
        brv.setBoundInt(R.id.item_layout_day_1,"setBackgroundResource", CalendarDataProvider.DataCalendarProviderColumns.istoday1.ordinal());
        brv.setBoundInt(R.id.item_layout_day_2,"setBackgroundResource", CalendarDataProvider.DataCalendarProviderColumns.istoday2.ordinal());
        brv.setBoundInt(R.id.item_layout_day_3,"setBackgroundResource", CalendarDataProvider.DataCalendarProviderColumns.istoday3.ordinal());
        brv.setBoundInt(R.id.item_layout_day_4,"setBackgroundResource", CalendarDataProvider.DataCalendarProviderColumns.istoday4.ordinal());
        brv.setBoundInt(R.id.item_layout_day_5,"setBackgroundResource", CalendarDataProvider.DataCalendarProviderColumns.istoday5.ordinal());
        brv.setBoundInt(R.id.item_layout_day_6,"setBackgroundResource", CalendarDataProvider.DataCalendarProviderColumns.istoday6.ordinal());
        brv.setBoundInt(R.id.item_layout_day_7,"setBackgroundResource", CalendarDataProvider.DataCalendarProviderColumns.istoday7.ordinal());
        // With a font preference of 4, the month header and agenda day header use size 16, while
        // day cells, event titles and dates use size 14.
        int mCalendarFontSize = Preferences.getFontSizeVal(context, Preferences.CALENDAR);
        brv.setInt(R.id.month_header,"setTextColor", Preferences.getCustomFontColor(context, "PREF_CAL_MONTH_FONT_COLOR"));
        brv.setFloat(R.id.month_header,"setTextSize",mCalendarFontSize+12);

        brv.setFloat(R.id.day_item_1,"setTextSize",mCalendarFontSize+10);
        brv.setFloat(R.id.day_item_2,"setTextSize",mCalendarFontSize+10);
        brv.setFloat(R.id.day_item_3,"setTextSize",mCalendarFontSize+10);
        brv.setFloat(R.id.day_item_4,"setTextSize",mCalendarFontSize+10);
        brv.setFloat(R.id.day_item_5,"setTextSize",mCalendarFontSize+10);
        brv.setFloat(R.id.day_item_6,"setTextSize",mCalendarFontSize+10);
        brv.setFloat(R.id.day_item_7,"setTextSize",mCalendarFontSize+10);

        //Agenda View
        brv.setBoundVisibility(R.id.agenda_item, CalendarDataProvider.DataCalendarProviderColumns.isAgenda.ordinal());
        // In agenda rows, startDay fills date_item, title fills event_item and color tints
        // image_color_item. isheader decides whether a day_header separator shows on that row.
        brv.setBoundCharSequence(R.id.date_item,"setText", CalendarDataProvider.DataCalendarProviderColumns.startDay.ordinal(), 0);
        brv.setBoundCharSequence(R.id.event_item,"setText", CalendarDataProvider.DataCalendarProviderColumns.title.ordinal(), 0);
        brv.setBoundInt(R.id.day_header, "setBackgroundColor", CalendarDataProvider.DataCalendarProviderColumns.headerColor.ordinal());
        brv.setBoundInt(R.id.image_color_item,"setBackgroundColor", CalendarDataProvider.DataCalendarProviderColumns.color.ordinal());
        brv.setBoundCharSequence(R.id.day_header, "setText",CalendarDataProvider.DataCalendarProviderColumns.header.ordinal(), 0);
        brv.setBoundVisibility(R.id.day_header, CalendarDataProvider.DataCalendarProviderColumns.isheader.ordinal());
        brv.setBoundVisibility(R.id.repetition_type, CalendarDataProvider.DataCalendarProviderColumns.isrepert.ordinal());
        brv.setFloat(R.id.day_header,"setTextSize",mCalendarFontSize+12);
        brv.setFloat(R.id.event_item,"setTextSize",mCalendarFontSize+10);
        brv.setFloat(R.id.date_item,"setTextSize",mCalendarFontSize+10);
        // The three agenda text colors come from separate preferences, and no fallback color is
        // passed here.
        brv.setInt(R.id.day_header,"setTextColor", Preferences.getCustomFontColor(context, "PREF_AGEN_DAY_FONT_COLOR"));
        brv.setInt(R.id.event_item,"setTextColor", Preferences.getCustomFontColor(context, "PREF_AGEN_EVENT_FONT_COLOR"));
        brv.setInt(R.id.date_item,"setTextColor", Preferences.getCustomFontColor(context, "PREF_AGEN_DATE_FONT_COLOR"));

        //When user clicks on a view (e.g. ImageView) within the scrolling list.
        Intent viewSrvIntent = new Intent(context, getClass());
        // Taps are broadcast back to this provider class, so they arrive in onReceive and are
        // passed on to the base class.
        viewSrvIntent.setAction("mobi.intuitit.android.hpp.ACTION_VIEW_CLICK");

        //Day cell size: a seventh of the screen width, flattened when rotated
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Integer division: a 480 px wide display gives (480 - 10) / 7 = 67 px per cell, and a 720
        // px display gives 101 px.
        int w = (display.getWidth()-10)/7;
        int h = w;
        // getOrientation() returns the rotation. Only ROTATION_90 flattens the cells by a third, so
        // 67 becomes 67 - 22 = 45. ROTATION_270 keeps square cells.
        if (display.getOrientation() == Surface.ROTATION_90) {
            h = w - w/3 ;
        }
        // The same w and h go to all seven cells so that a row spans the full week.
        brv.setViewWidth(R.id.item_layout_day_1, w);
        brv.setViewHeight(R.id.item_layout_day_1, h);
        brv.setViewWidth(R.id.item_layout_day_2, w);
        brv.setViewHeight(R.id.item_layout_day_2, h);
        brv.setViewWidth(R.id.item_layout_day_3, w);
        brv.setViewHeight(R.id.item_layout_day_3, h);
        brv.setViewWidth(R.id.item_layout_day_4, w);
        brv.setViewHeight(R.id.item_layout_day_4, h);
        brv.setViewWidth(R.id.item_layout_day_5, w);
        brv.setViewHeight(R.id.item_layout_day_5, h);
        brv.setViewWidth(R.id.item_layout_day_6, w);
        brv.setViewHeight(R.id.item_layout_day_6, h);
        brv.setViewWidth(R.id.item_layout_day_7, w);
        brv.setViewHeight(R.id.item_layout_day_7, h);

        //Calendar View
        brv.SetBoundOnClickIntent(R.id.item_layout_day_1, PendingIntent.getBroadcast(context, 0, viewSrvIntent, 0), "mobi.intuitit.android.hpp.EXTRA_ITEM_POS", CalendarDataProvider.DataCalendarProviderColumns.time1.ordinal());
        brv.SetBoundOnClickIntent(R.id.item_layout_day_2, PendingIntent.getBroadcast(context, 0, viewSrvIntent, 0), "mobi.intuitit.android.hpp.EXTRA_ITEM_POS", CalendarDataProvider.DataCalendarProviderColumns.time2.ordinal());
        brv.SetBoundOnClickIntent(R.id.item_layout_day_3, PendingIntent.getBroadcast(context, 0, viewSrvIntent, 0), "mobi.intuitit.android.hpp.EXTRA_ITEM_POS", CalendarDataProvider.DataCalendarProviderColumns.time3.ordinal());
        brv.SetBoundOnClickIntent(R.id.item_layout_day_4, PendingIntent.getBroadcast(context, 0, viewSrvIntent, 0), "mobi.intuitit.android.hpp.EXTRA_ITEM_POS", CalendarDataProvider.DataCalendarProviderColumns.time4.ordinal());
        brv.SetBoundOnClickIntent(R.id.item_layout_day_5, PendingIntent.getBroadcast(context, 0, viewSrvIntent, 0), "mobi.intuitit.android.hpp.EXTRA_ITEM_POS", CalendarDataProvider.DataCalendarProviderColumns.time5.ordinal());
        brv.SetBoundOnClickIntent(R.id.item_layout_day_6, PendingIntent.getBroadcast(context, 0, viewSrvIntent, 0), "mobi.intuitit.android.hpp.EXTRA_ITEM_POS", CalendarDataProvider.DataCalendarProviderColumns.time6.ordinal());
        brv.SetBoundOnClickIntent(R.id.item_layout_day_7, PendingIntent.getBroadcast(context, 0, viewSrvIntent, 0), "mobi.intuitit.android.hpp.EXTRA_ITEM_POS", CalendarDataProvider.DataCalendarProviderColumns.time7.ordinal());

        //Agenda View
        Intent agendaViewSrvIntent = new Intent(context, getClass());
        agendaViewSrvIntent.setAction("mobi.intuitit.android.hpp.ACTION_VIEW_CLICK");
        // Agenda rows put the _id column into EXTRA_ITEM_POS, which onItemClick splits into id,
        // begin and end in agenda mode.
        brv.SetBoundOnClickIntent(R.id.agenda_item, PendingIntent.getBroadcast(context, 0, agendaViewSrvIntent, 0), "mobi.intuitit.android.hpp.EXTRA_ITEM_POS", CalendarDataProvider.DataAgendaProviderColumns._id.ordinal());

        //Bound remoteviews prepared, placed into the intent
        makeScrollableIntent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_LAYOUT_REMOTEVIEWS", brv);

        // Built with the same recipe as in onAppWidgetReady, so the bound provider matches the URI
        // that the close broadcast targeted.
        String dataUri = CalendarDataProvider.CONTENT_URI_CALENDAR.buildUpon().appendEncodedPath(Integer.toString(appWidgetId)).build().toString();

        // Attaches the data URI and the PROJECTION_CALENDAR columns that the host queries for
        // rows; the ordinals used above index into this projection.
        putProvider(makeScrollableIntent, dataUri, CalendarDataProvider.PROJECTION_CALENDAR);

        // Returned rather than sent; onAppWidgetReady is the caller that broadcasts it.
        return makeScrollableIntent;
    }
}
