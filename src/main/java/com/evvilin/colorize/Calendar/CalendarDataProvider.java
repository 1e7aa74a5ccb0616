/*
 * Builds in-memory cursors of calendar data for home-screen widgets: week rows of a month grid,
 * and agenda rows grouped under per-day headers, all read from the system calendar provider's
 * event instances. query routes each request by URI and by the fix-method preference. A value of 3
 * goes through calendarQuery2, which windows events by Julian day, into getCalendarV3 or
 * getAgendaV3; other values go through calendarQuery, which windows events by UTC milliseconds,
 * into getCalendarV1 or getAgendaV1. Month-grid rows are written by enum ordinal into arrays sized
 * to PROJECTION_CALENDAR, so each enum must keep the order of its projection. On its first run in
 * a process, onCreate registers a receiver for clock, date and time-zone changes and an observer
 * on calendar events; both call the static LoadNew helpers, which mark widgets as loading, notify
 * each widget's URI and clear the flag again.
 */
package com.evvilin.colorize.Calendar;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;

import com.evvilin.colorize.Agenda.AgendaWidget;
import com.evvilin.colorize.R;
import com.evvilin.core.Date.TimeUtils;
import com.evvilin.core.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CalendarDataProvider extends ContentProvider {
    /**
     * Widgets address this provider through the two URIs below, with a widget id appended as the
     * last path segment; the notify helpers build exactly those per-widget URIs.
     */
    public static final String AUTHORITY = "com.evvilin.colorize.Calendar.provider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri CONTENT_URI_AGENDA = CONTENT_URI.buildUpon().appendEncodedPath("widget_agenda").build();
    public static final Uri CONTENT_URI_CALENDAR = CONTENT_URI.buildUpon().appendEncodedPath("widget_calendar").build();

    private static final int URI_AGENDA = 1;
    private static final int URI_CALENDAR = 2;
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Each kind is registered both bare and with a numeric widget-id segment, and both forms
        // map to the same code, so query ignores the id; it only serves to aim change
        // notifications at one widget.
        URI_MATCHER.addURI(AUTHORITY, "widget_agenda", URI_AGENDA);
        URI_MATCHER.addURI(AUTHORITY, "widget_agenda/#", URI_AGENDA);
        URI_MATCHER.addURI(AUTHORITY, "widget_calendar", URI_CALENDAR);
        URI_MATCHER.addURI(AUTHORITY, "widget_calendar/#", URI_CALENDAR);
    }

    /**
     * Entries at index 1 and 2 are the text of View.GONE followed by " as " and a column name, and
     * the cursor's column names carry that whole text. They sit where isCalendar and isAgenda have
     * ordinals 1 and 2 in both enums, which are the slots getAgendaV3 writes by ordinal.
     */
    public static final String [] PROJECTION_AGENDA = {
            DataAgendaProviderColumns._id.toString(),
            View.GONE + " as " + DataCalendarProviderColumns.isCalendar.toString(),
            View.GONE + " as " + DataCalendarProviderColumns.isAgenda.toString(),
            DataAgendaProviderColumns.color.toString(),
            DataAgendaProviderColumns.title.toString(),
            DataAgendaProviderColumns.startDay.toString(),
            DataAgendaProviderColumns.isheader.toString(),
            DataAgendaProviderColumns.header.toString(),
            DataAgendaProviderColumns.headerColor.toString(),
            DataAgendaProviderColumns.isrepert.toString()
    };

    /**
     * Declared in the same order as PROJECTION_AGENDA, so a constant's ordinal is its column index
     * there; toString gives the column name that the agenda builders compare against the requested
     * projection.
     */
    public enum DataAgendaProviderColumns {
        _id, isCalendar, isAgenda, color, title, startDay, isheader, header, headerColor, isrepert
    }
	
	/**
	 * Column order must match DataCalendarProviderColumns exactly, because the month-grid builders
	 * size their row arrays to this projection and write cells by enum ordinal. A row holds seven
	 * weekday slots, each with a day number, a text color, three event and three event-color
	 * columns, a timestamp and a today marker, followed by the agenda columns color through
	 * isrepert.
	 */
	public static final String [] PROJECTION_CALENDAR = {
		DataCalendarProviderColumns._id.toString(),
        View.GONE + " as " + DataCalendarProviderColumns.isCalendar.toString(),
        View.GONE + " as " + DataCalendarProviderColumns.isAgenda.toString(),
	    DataCalendarProviderColumns.day.toString(),
        DataCalendarProviderColumns.ismonthheader.toString(),
        DataCalendarProviderColumns.isdayitem.toString(),
		 
	    DataCalendarProviderColumns.day1.toString(),
	    DataCalendarProviderColumns.color1.toString(),
	    
	    DataCalendarProviderColumns.day_1_event1.toString(),
	    DataCalendarProviderColumns.day_1_event2.toString(),
	    DataCalendarProviderColumns.day_1_event3.toString(),
	    
	    DataCalendarProviderColumns.day_1_color1.toString(),
	    DataCalendarProviderColumns.day_1_color2.toString(),
	    DataCalendarProviderColumns.day_1_color3.toString(),
	    DataCalendarProviderColumns.time1.toString(),
	    DataCalendarProviderColumns.istoday1.toString(),
	    
	    DataCalendarProviderColumns.day2.toString(),
	    DataCalendarProviderColumns.color2.toString(),
	    
	    DataCalendarProviderColumns.day_2_event1.toString(),
	    DataCalendarProviderColumns.day_2_event2.toString(),
	    DataCalendarProviderColumns.day_2_event3.toString(),
	    
	    DataCalendarProviderColumns.day_2_color1.toString(),
	    DataCalendarProviderColumns.day_2_color2.toString(),
	    DataCalendarProviderColumns.day_2_color3.toString(),
	    DataCalendarProviderColumns.time2.toString(),
	    DataCalendarProviderColumns.istoday2.toString(),
	    
	    DataCalendarProviderColumns.day3.toString(),
	    DataCalendarProviderColumns.color3.toString(),
	    
	    DataCalendarProviderColumns.day_3_event1.toString(),
	    DataCalendarProviderColumns.day_3_event2.toString(),
	    DataCalendarProviderColumns.day_3_event3.toString(),
	    
	    DataCalendarProviderColumns.day_3_color1.toString(),
	    DataCalendarProviderColumns.day_3_color2.toString(),
	    DataCalendarProviderColumns.day_3_color3.toString(),
	    DataCalendarProviderColumns.time3.toString(),
	    DataCalendarProviderColumns.istoday3.toString(),
	    
	    DataCalendarProviderColumns.day4.toString(),
	    DataCalendarProviderColumns.color4.toString(),
	    
	    DataCalendarProviderColumns.day_4_event1.toString(),
	    DataCalendarProviderColumns.day_4_event2.toString(),
	    DataCalendarProviderColumns.day_4_event3.toString(),
	    
	    DataCalendarProviderColumns.day_4_color1.toString(),
	    DataCalendarProviderColumns.day_4_color2.toString(),
	    DataCalendarProviderColumns.day_4_color3.toString(),
	    DataCalendarProviderColumns.time4.toString(),
	    DataCalendarProviderColumns.istoday4.toString(),
	    
	    DataCalendarProviderColumns.day5.toString(),
	    DataCalendarProviderColumns.color5.toString(),
	    
	    DataCalendarProviderColumns.day_5_event1.toString(),
	    DataCalendarProviderColumns.day_5_event2.toString(),
	    DataCalendarProviderColumns.day_5_event3.toString(),
	    
	    DataCalendarProviderColumns.day_5_color1.toString(),
	    DataCalendarProviderColumns.day_5_color2.toString(),
	    DataCalendarProviderColumns.day_5_color3.toString(),
	    DataCalendarProviderColumns.time5.toString(),
	    DataCalendarProviderColumns.istoday5.toString(),
	    
	    DataCalendarProviderColumns.day6.toString(),
	    DataCalendarProviderColumns.color6.toString(),
	    
	    DataCalendarProviderColumns.day_6_event1.toString(),
	    DataCalendarProviderColumns.day_6_event2.toString(),
	    DataCalendarProviderColumns.day_6_event3.toString(),
	    
	    DataCalendarProviderColumns.day_6_color1.toString(),
	    DataCalendarProviderColumns.day_6_color2.toString(),
	    DataCalendarProviderColumns.day_6_color3.toString(),
	    DataCalendarProviderColumns.time6.toString(),
	    DataCalendarProviderColumns.istoday6.toString(),
	    
	    DataCalendarProviderColumns.day7.toString(),
	    DataCalendarProviderColumns.color7.toString(),
	    
	    DataCalendarProviderColumns.day_7_event1.toString(),
	    DataCalendarProviderColumns.day_7_event2.toString(),
	    DataCalendarProviderColumns.day_7_event3.toString(),
	    
	    DataCalendarProviderColumns.day_7_color1.toString(),
	    DataCalendarProviderColumns.day_7_color2.toString(),
	    DataCalendarProviderColumns.day_7_color3.toString(),
	    DataCalendarProviderColumns.time7.toString(),
	    DataCalendarProviderColumns.istoday7.toString(),

        DataCalendarProviderColumns.color.toString(),
        DataCalendarProviderColumns.title.toString(),
        DataCalendarProviderColumns.startDay.toString(),
        DataCalendarProviderColumns.header.toString(),
        DataCalendarProviderColumns.isheader.toString(),
        DataCalendarProviderColumns.headerColor.toString(),
        DataCalendarProviderColumns.isrepert.toString()
	};
	
	/**
	 * Each constant's ordinal is its column index in PROJECTION_CALENDAR; adding, removing or
	 * reordering a constant without the same change there shifts every cell that a builder writes.
	 */
	public enum DataCalendarProviderColumns{
		_id, isCalendar, isAgenda, day, ismonthheader, isdayitem, 
		
	    day1, color1,
	   
	    day_1_event1, day_1_event2, day_1_event3,
	    day_1_color1, day_1_color2, day_1_color3,
	    time1, istoday1,
	    
	    day2, color2,
	    day_2_event1, day_2_event2, day_2_event3,
	    day_2_color1, day_2_color2, day_2_color3,
	    time2, istoday2,
	    
	    day3, color3,
	    day_3_event1, day_3_event2, day_3_event3,
	    day_3_color1, day_3_color2, day_3_color3,
	    time3, istoday3,
	    
	    day4, color4,
	    day_4_event1, day_4_event2, day_4_event3,
	    day_4_color1, day_4_color2, day_4_color3,
	    time4, istoday4,
	    
	    day5, color5,
	    day_5_event1, day_5_event2, day_5_event3,
	    day_5_color1, day_5_color2, day_5_color3,
	    time5, istoday5,
	    
	    day6, color6,
	    day_6_event1, day_6_event2, day_6_event3,
	    day_6_color1, day_6_color2, day_6_color3,
	    time6, istoday6,
	    
	    day7, color7,
	    day_7_event1, day_7_event2, day_7_event3,
	    day_7_color1, day_7_color2, day_7_color3,
	    time7, istoday7,

        color, title, startDay, header, isheader, headerColor, isrepert
	}
    
    /**
     * Static, so the one-time setup in onCreate runs once per process; mContentResolver is
     * assigned only during that first call.
     */
    private static Context mContext = null;
    private ContentResolver mContentResolver;

    @Override
    public boolean onCreate() {
        // The receiver and the observer are registered only while mContext is still unset, so a
        // second provider instance in the same process registers nothing more; onCreate reports
        // success either way.
        if (mContext == null){
            mContext = getContext();
            mContentResolver = mContext.getContentResolver();

            // Clock, date and time-zone changes move which day counts as today and where grid
            // cells and agenda headers fall, so any of these three actions reloads every widget
            // through mIntentReceiver.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            mContext.registerReceiver(mIntentReceiver, filter);

            // The true flag also covers descendant URIs, so a change to any single event under
            // this path calls mObserver.onChange as well.
            mContentResolver.registerContentObserver(Uri.parse("content://com.android.calendar/events"), true, mObserver);
        }
        return true;
    }

    /**
     * The provider is read-only: delete and update report zero rows and insert returns null.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is declared for either URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Synchronized, so concurrent widget queries on one instance run one after another; each call
     * builds a fresh MatrixCursor in memory and nothing is cached between calls.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // A fix method of 3 selects the Julian-day implementations; any other value selects the
        // millisecond-window ones, where 0, 1 and 2 also choose how getCalendarV1 builds its
        // per-day lookup keys.
        int fixMethod = Preferences.getFixMethod(mContext);
        boolean showTodayTomorrow = Preferences.getShowTodayTomorrow(mContext);
        
        Cursor ret;
        switch (URI_MATCHER.match(uri)) {
            case URI_CALENDAR:
                // Under fix method 3 this preference decides whether the calendar URI returns
                // month-grid rows ("C", the default) or agenda rows for a stored start instant.
                String dataType = Preferences.getString(mContext, Preferences.getPreferences("PREF_DATA_%d", Preferences.CALENDAR), "C");
                // Any fix method other than 3 returns the V1 month grid and never reads dataType.
                if (fixMethod != 3){
                    ret = getCalendarV1(projection, fixMethod);
                    return ret;
                }
                if (dataType.equals("C")){
                    ret = getCalendarV3(projection);
                    return ret;
                }
                SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(mContext);
                long time = new Date().getTime();
                // EXTRA_DATA holds a start instant in milliseconds and defaults to now when unset;
                // a stored value that is not a number makes Long.valueOf throw out of query.
                String timeString = Preferences.getString(mContext, "EXTRA_DATA", String.valueOf(time));

                long startDay = Long.valueOf(timeString);
                // Any value other than -1 returns a ten-day agenda: calendarQuery2 keeps events
                // overlapping Julian days J through J+9, where J is the day of the stored instant.
                if (startDay != -1){
                    int countDays = 10;
                    ret = getAgendaV3(prefer, projection, startDay, countDays, false);
                    return ret;
                }
                // no start day stored: answer with the agenda instead
            case URI_AGENDA:
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                Date date = new Date();
                // The agenda window is the agenda item-limit preference times 31 days; with the
                // default of 3 it spans 93 days.
                int limitDay = Preferences.getItemLimitVal(mContext, Preferences.AGENDA, 3) * 31;
                // V1 starts the window at the current instant, so calendarQuery returns only timed
                // events whose end is still after now.
                if (fixMethod != 3){
                    long nowUtc = date.getTime();
                    ret = getAgendaV1(preferences, projection, nowUtc, limitDay, showTodayTomorrow);
                } else {
                    // Under fix method 3 the window also starts from the current instant;
                    // getAgendaV3 and calendarQuery2 then derive today's Julian day from it and
                    // keep events by day number.
                    Time day = new Time();
                    day.set(date.getTime());
                    long firstDayMillis = day.normalize(true);
                    ret = getAgendaV3(preferences, projection, firstDayMillis, limitDay, showTodayTomorrow);
                }
                return ret;
            default:
                // Any URI other than the four registered patterns ends the query with this
                // exception.
                throw new IllegalStateException("Unrecognized URI:" + uri);
        }
    }

    /**
     * Builds month-grid rows for the preference-chosen number of months, starting with the current
     * month, with events keyed by Julian day from calendarQuery2. For each month it adds one
     * header row, then one row per week with seven day cells, padding the first and last weeks
     * with neighbouring-month day numbers in a fixed color. Rows always use the
     * PROJECTION_CALENDAR columns.
     */
    private MatrixCursor getCalendarV3(String[] projStrings){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        Date date = new Date();
        // Months are 0-based here, as new Date(y-1900, m, 1) below expects.
        int startMonth = TimeUtils.getMonth(date);
        int endMonth = startMonth;
        int startYear = TimeUtils.getYear(date);
        int endYear = startYear;

        int limitMonth = Preferences.getItemLimitVal(mContext, Preferences.CALENDAR, 3);
        // Example: current month 10 and a limit of 3 give month 13, so endYear becomes next year
        // and endMonth 0, and the grid covers months 10 and 11 of this year and month 0 of the
        // next. The arithmetic allows a single year rollover, so it relies on month staying below
        // 25.
        int month = startMonth + limitMonth;
        endMonth = month - 1;
        // A sum of exactly 12 ends the grid at month 11 of the current year.
        if (month == 12){
            endYear = startYear;
            endMonth = 11;
        } else if (month > 12){
            endYear = endYear + 1;
            endMonth = month - 13;
        }

        // Local midnight on the first of the current month; starting the query here keeps events
        // on earlier days of this month in the grid.
        Time day = new Time();
        day.set(date.getTime());
        day.monthDay = 1;
        day.hour = 0;
        day.minute = 0;
        day.second = 0;
        long firstDayMillis = day.normalize(true);

        // 31 days per month always reach past the last day shown: with a limit of 3, 93 days from
        // the first exceed any three consecutive months, which have at most 92 days.
        int dayCount = limitMonth * 31;
        List<ClientEvent> events = calendarQuery2(preferences, mContext.getContentResolver(), firstDayMillis, dayCount, false, true, null);

        // Keys are Julian day numbers as strings. Events arrive sorted by start day and minute, so
        // the earliest event starting on a day claims that key and later ones starting that day
        // are skipped. A multi-day event writes every day of its span, so start J and end J+2 put
        // keys J, J+1 and J+2, possibly replacing days an earlier span had set.
        HashMap<String, ClientEvent> eventMap = new HashMap<String, ClientEvent>();
        for (ClientEvent event : events) {
            ClientEvent exists = eventMap.get(String.valueOf(event.getStartDay()));
            if (exists == null){
                if (event.getStartDay() == event.getEndDay()){
                    eventMap.put(String.valueOf(event.getStartDay()), event);
                } else {
                    long i = event.getStartDay();
                    while(i <= event.getEndDay()){
                        eventMap.put(String.valueOf(i), event);
                        i++;
                    }
                }
            }
        }

        MatrixCursor retC = new MatrixCursor(PROJECTION_CALENDAR);
        Object[] values = new Object[PROJECTION_CALENDAR.length];

        //Boolean for finding today
        boolean isTodayFound = false;

        // time1 is reset for each grid day; time2 is handed to getEvent only for its gmtoff field.
        Time time1 = new Time();
        Time time2 = new Time();

        // The first year starts at startMonth and the last ends at endMonth; when both are the
        // same year both bounds apply.
        for (int y = startYear; y <= endYear; y++){
            int startm = 0;
            int endm = 11;
            // Current-month day numbers use the user's weekday font color with a fixed default,
            // while padding days of neighbouring months always get beforeMonthColor.
            int thisMonthColor = Preferences.getCustomFontColor(mContext, "PREF_CAL_WEEKDAY_FONT_COLOR", Color.parseColor("#ffc30b"));
            int beforeMonthColor = Color.parseColor("#DD797979");

            if (y == startYear){
                startm = startMonth;
                if(startYear == endYear){
                    endm = endMonth;
                }
            } else if (y == endYear){
                endm = endMonth;
            }
            for (int m = startm; m <= endm; m++){
                // Month header row: day carries the month and year text, and ismonthheader "0" and
                // isdayitem "8" hold the values of View.VISIBLE and View.GONE.
                values = new Object[PROJECTION_CALENDAR.length];

                long mTime = TimeUtils.utcToLocal(new Date(y-1900,m,1).getTime());
                // FORMAT_NO_MONTH_DAY together with FORMAT_SHOW_YEAR renders only the month and
                // the year.
                values[DataCalendarProviderColumns.day.ordinal()] = DateUtils.formatDateRange(mContext, mTime, mTime, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_UTC);
                values[DataCalendarProviderColumns.isAgenda.ordinal()] = View.GONE;
                values[DataCalendarProviderColumns.isCalendar.ordinal()] = View.VISIBLE;
                values[DataCalendarProviderColumns.ismonthheader.ordinal()] = "0";
                values[DataCalendarProviderColumns.isdayitem.ordinal()] = "8";

                retC.addRow(values);

                // Template for the first week row, with the two visibility flags reversed from the
                // header row; every later week row starts from the same four values.
                values = new Object[PROJECTION_CALENDAR.length];
                values[DataCalendarProviderColumns.isAgenda.ordinal()] = View.GONE;
                values[DataCalendarProviderColumns.isCalendar.ordinal()] = View.VISIBLE;
                values[DataCalendarProviderColumns.ismonthheader.ordinal()] = "8";
                values[DataCalendarProviderColumns.isdayitem.ordinal()] = "0";

                //set the pointer to Start Week Day
                int posD = 1;
                // posD is the next weekday slot, from 1 to 7. The code uses endPos as the day
                // number placed in the last leading cell and endPosW as the count of leading
                // cells: endPos 30 and endPosW 3 fill slots 1 to 3 with 28, 29 and 30, and day 1
                // of this month lands in slot 4.
                int endPos = TimeUtils.getDayOfLastMonth(y,m);
                int endPosW = TimeUtils.getDayOfLastWeek(y,m);

                // With Monday as the first weekday every leading count drops by one; a count that
                // reaches 0 wraps to 7, which the next check treats as no leading cells.
                if(Preferences.getStartWeekMonday(mContext)){
                    endPosW--;
                    if (endPosW == 0){
                        endPosW = 7;
                    }
                }
                // A count of 7 would be a whole week of the previous month, so the row instead
                // begins at slot 1 with this month's first day.
                if (endPosW != 7){
                    addOtherMonthDay(values, endPos - endPosW, beforeMonthColor, 1, endPosW);
                    posD = posD + endPosW;
                }
                // maxDay bounds the day loop, so it is the number of days in month m.
                int maxDay = TimeUtils.getDayOfMonth(y,m);
                int todayColor = R.drawable.listview_highlight;
                for (int d = 1; d <= maxDay; d++) {
                    // Time.set(monthDay, month, year) gives local midnight of that day;
                    // normalize(true) returns its milliseconds, which fill the cell's time column.
                    time1.set(d,m,y);
                    long dateTime = time1.normalize(true);

                    // highlight today
                    todayColor = R.drawable.listview_highlight;
                    // isTodayFound persists across every month of the grid, so at most one cell
                    // gets the calendar_today background and all others get listview_highlight.
                    if(!isTodayFound && DateUtils.isToday(dateTime)) {
                        todayColor = R.drawable.calendar_today;
                        isTodayFound = true;
                    }

                    // getEvent never returns null; a day without events gets a placeholder whose
                    // color is 0.
                    ClientEvent event = getEvent(eventMap, time2, y, m, d);

                    // Writes day d into weekday slot posD; of the three event-color columns only
                    // the first is filled.
                    switch (posD) {
                        case 1: {
                            values[DataCalendarProviderColumns.day1.ordinal()] = d; 
                            values[DataCalendarProviderColumns.color1.ordinal()] = thisMonthColor;
                            values[DataCalendarProviderColumns.day_1_color1.ordinal()] = event.getColor();
                            values[DataCalendarProviderColumns.time1.ordinal()] = dateTime;
                            values[DataCalendarProviderColumns.istoday1.ordinal()] = todayColor;
                            break;
                        }
                        case 2: {
                            values[DataCalendarProviderColumns.day2.ordinal()] = d; 
                            values[DataCalendarProviderColumns.color2.ordinal()] = thisMonthColor;
                            values[DataCalendarProviderColumns.day_2_color1.ordinal()] = event.getColor();
                            values[DataCalendarProviderColumns.time2.ordinal()] = dateTime;
                            values[DataCalendarProviderColumns.istoday2.ordinal()] = todayColor;
                            break;
                        }
                        case 3:{
                            values[DataCalendarProviderColumns.day3.ordinal()] = d; 
                            values[DataCalendarProviderColumns.color3.ordinal()] = thisMonthColor;
                            values[DataCalendarProviderColumns.day_3_color1.ordinal()] = event.getColor();
                            values[DataCalendarProviderColumns.time3.ordinal()] = dateTime;
                            values[DataCalendarProviderColumns.istoday3.ordinal()] = todayColor;
                            break;
                        }
                        case 4:{
                            values[DataCalendarProviderColumns.day4.ordinal()] = d; 
                            values[DataCalendarProviderColumns.color4.ordinal()] = thisMonthColor;
                            values[DataCalendarProviderColumns.day_4_color1.ordinal()] = event.getColor();
                            values[DataCalendarProviderColumns.time4.ordinal()] = dateTime;
                            values[DataCalendarProviderColumns.istoday4.ordinal()] = todayColor;
                            break;
                        }
                        case 5: {
                            values[DataCalendarProviderColumns.day5.ordinal()] = d; 
                            values[DataCalendarProviderColumns.color5.ordinal()] = thisMonthColor;
                            values[DataCalendarProviderColumns.day_5_color1.ordinal()] = event.getColor();
                            values[DataCalendarProviderColumns.time5.ordinal()] = dateTime;
                            values[DataCalendarProviderColumns.istoday5.ordinal()] = todayColor;
                            break;
                        }
                        case 6: {
                            values[DataCalendarProviderColumns.day6.ordinal()] = d; 
                            values[DataCalendarProviderColumns.color6.ordinal()] = thisMonthColor;
                            values[DataCalendarProviderColumns.day_6_color1.ordinal()] = event.getColor();
                            values[DataCalendarProviderColumns.time6.ordinal()] = dateTime;
                            values[DataCalendarProviderColumns.istoday6.ordinal()] = todayColor;
                            break;
                        }
                        case 7: {
                            values[DataCalendarProviderColumns.day7.ordinal()] = d;
                            values[DataCalendarProviderColumns.color7.ordinal()] = thisMonthColor;
                            values[DataCalendarProviderColumns.day_7_color1.ordinal()] = event.getColor();
                            values[DataCalendarProviderColumns.time7.ordinal()] = dateTime;
                            values[DataCalendarProviderColumns.istoday7.ordinal()] = todayColor;
                            break;
                        }
                    }

                    // When the month ends before slot 7, the remaining slots take next-month
                    // numbers. If the last day lands in slot 4, posD becomes 5 and
                    // addOtherMonthDay gets base 1 - 5 = -4, filling slots 5, 6 and 7 with 1, 2
                    // and 3; the row is then added.
                    if (d == maxDay && posD < 7){
                        posD++;
                        addOtherMonthDay(values, 1 - posD, beforeMonthColor, posD, 7);

                        retC.addRow(values);

                        // The template built after the month's last day is replaced by the next
                        // month's header array, or dropped after the final month, so no empty week
                        // row is emitted.
                        values = new Object[PROJECTION_CALENDAR.length];
                        values[DataCalendarProviderColumns.isAgenda.ordinal()] = View.GONE;
                        values[DataCalendarProviderColumns.isCalendar.ordinal()] = View.VISIBLE;
                        values[DataCalendarProviderColumns.ismonthheader.ordinal()] = "8";
                        values[DataCalendarProviderColumns.isdayitem.ordinal()] = "0";
                        posD = 1;
                    } else if (posD == 7){
                        retC.addRow(values);

                        values = new Object[PROJECTION_CALENDAR.length];
                        values[DataCalendarProviderColumns.isAgenda.ordinal()] = View.GONE;
                        values[DataCalendarProviderColumns.isCalendar.ordinal()] = View.VISIBLE;
                        values[DataCalendarProviderColumns.ismonthheader.ordinal()] = "8";
                        values[DataCalendarProviderColumns.isdayitem.ordinal()] = "0";

                        posD = 1;
                    } else {
                        // Otherwise the next day goes into the next slot of the same row.
                        posD++;
                    }
                }
            }
        }
        // Both collections are local to this call; clearing them drops the event references before
        // the cursor is returned.
        eventMap.clear();
        events.clear();
        return retC;
    }

    /**
     * Builds the same month-grid rows as getCalendarV3, but fetches events through calendarQuery
     * over a millisecond window and keys days by strings whose format depends on fix method 0, 1
     * or 2. haveEvents rebuilds the matching key for each grid cell to find its marker color, and
     * the current-month text color is fixed instead of read from preferences.
     */
    private MatrixCursor getCalendarV1(String[] projStrings, int fixMethod){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        Date date = new Date();
        int startMonth = TimeUtils.getMonth(date);
        int endMonth = startMonth;
        int startYear = TimeUtils.getYear(date);
        int endYear = startYear;

        // Window start: the first of the current month at 00:00:00 local time, passed through
        // TimeUtils.utcToLocal.
        date.setDate(1);
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        long nowUtc = TimeUtils.utcToLocal(date.getTime());

        int limitMonth = Preferences.getItemLimitVal(mContext, Preferences.CALENDAR, 3);

        // The window ends at 23:59:59 on the first day of the month after the last grid month.
        // Example: start month 10 and limit 3 give month 13, so setMonth(1) plus a one-year step
        // lands on the first of month 1 next year, while the grid ends at month 0. In the
        // equal-to-12 branch, setMonth(12) rolls into month 0 of next year by itself.
        int month = startMonth + limitMonth;
        endMonth = month - 1;
        if (month < 12){
            date.setMonth(month);
        } else if (month == 12){
            endYear = startYear;
            endMonth = 11;
            date.setMonth(month);
        } else if (month > 12){
            endYear = endYear + 1;
            endMonth = month - 13;
            date.setMonth(month - 12);
            // getYear and setYear both count from 1900, so adding 1 moves exactly one calendar
            // year.
            date.setYear(date.getYear() + 1);
        }
        date.setHours(23);
        date.setMinutes(59);
        date.setSeconds(59);
        long endUtc = TimeUtils.utcToLocal(date.getTime());
        Time time = new Time();

        List<ClientEvent> events = calendarQuery(preferences, mContext.getContentResolver(), null, nowUtc, endUtc, false, true);
        // newStyle stays false, so each cell below takes its marker color from haveEvents and the
        // event returned by getEvents is not read.
        boolean newStyle = false;

        HashMap<String, ClientEvent> eventMap = new HashMap<String, ClientEvent>();
        for (ClientEvent event : events) {
            // sstime is the day key. With fix 0 an all-day event's begin is formatted as a UTC
            // date, and a timed event is always formatted as a local date; fix 2 replaces the key
            // below.
            String sstime = "";
            if (event.getAllDay() != 0){
                if (fixMethod == 0){
                    sstime = DateUtils.formatDateRange(mContext, event.getBeginUtc(), event.getBeginUtc(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_UTC);
                } else if(fixMethod == 1){
                    // Fix 1 takes the UTC day number of the all-day begin and turns it into local
                    // midnight of that same date, so formatting without FORMAT_UTC still shows the
                    // event's own date.
                    time.setJulianDay(Time.getJulianDay(event.getBeginUtc(), 0));
                    long begin = time.toMillis(false);
                    sstime = DateUtils.formatDateRange(mContext, begin, begin, DateUtils.FORMAT_SHOW_DATE);
                }
            } else {
                sstime = DateUtils.formatDateRange(mContext, event.getBeginUtc(), event.getBeginUtc(), DateUtils.FORMAT_SHOW_DATE);
            }
            // PREF_FIX 2 looks a day up by the digits of 01:00 UTC on that date, so its keys are
            // built the same way from the event's date (a UTC date for all-day events).
            if (fixMethod == 2) {
                java.util.Calendar day = java.util.Calendar.getInstance(event.getAllDay() != 0 ? java.util.TimeZone.getTimeZone("UTC") : java.util.TimeZone.getDefault());
                day.setTimeInMillis(event.getBeginUtc());
                // The Date getters read this 01:00 UTC instant in local time, just as haveEvents
                // does for a grid day, so both sides build the same year-month-day digits for a
                // date.
                Date key = new Date(Date.UTC(day.get(java.util.Calendar.YEAR) - 1900, day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH), 1, 0, 0));
                sstime = key.getYear() + "" + key.getMonth() + "" + key.getDate();
            }

            // Events are sorted by start day and minute, so the earliest event on a day owns its
            // key and a later one with the same key is ignored; multi-day events are keyed only by
            // the day they begin.
            ClientEvent exists = eventMap.get(sstime);
            if (exists == null){
                eventMap.put(sstime, event);

            }
        }

        MatrixCursor retC = new MatrixCursor(PROJECTION_CALENDAR);
        Object[] values = new Object[PROJECTION_CALENDAR.length];

        //Boolean for finding today
        boolean isTodayFound = false;

        for (int y = startYear; y <= endYear; y++){
            int startm = 0;
            int endm = 11;
            int thisMonthColor = Color.parseColor("#ffc30b");
            int beforeMonthColor = Color.parseColor("#DD797979");

            if (y == startYear){
                startm = startMonth;
                if(startYear == endYear){
                    endm = endMonth;
                }
            } else if (y == endYear){
                endm = endMonth;
            }
            for (int m = startm; m <= endm; m++){
                // Same month header row as in getCalendarV3.
                values = new Object[PROJECTION_CALENDAR.length];

                long mTime = TimeUtils.utcToLocal(new Date(y-1900,m,1).getTime());
                values[DataCalendarProviderColumns.day.ordinal()] = DateUtils.formatDateRange(mContext, mTime, mTime, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_UTC);
                values[DataCalendarProviderColumns.ismonthheader.ordinal()] = "0";
                values[DataCalendarProviderColumns.isdayitem.ordinal()] = "8";
                values[DataCalendarProviderColumns.isCalendar.ordinal()] = View.VISIBLE;
                values[DataCalendarProviderColumns.isAgenda.ordinal()] = View.GONE;
 
                retC.addRow(values);

                values = new Object[PROJECTION_CALENDAR.length];
                values[DataCalendarProviderColumns.ismonthheader.ordinal()] = "8";
                values[DataCalendarProviderColumns.isdayitem.ordinal()] = "0";
                values[DataCalendarProviderColumns.isCalendar.ordinal()] = View.VISIBLE;
                values[DataCalendarProviderColumns.isAgenda.ordinal()] = View.GONE;

                //set the pointer to Start Week Day
                int posD = 1;
                // Leading padding is worked out exactly as in getCalendarV3.
                int endPos = TimeUtils.getDayOfLastMonth(y,m);
                int endPosW = TimeUtils.getDayOfLastWeek(y,m);

                if(Preferences.getStartWeekMonday(mContext)) {
                    endPosW--;
                    if (endPosW == 0) {
                        endPosW = 7;
                    }
                }
                if (endPosW != 7){
                    addOtherMonthDay(values, endPos - endPosW, beforeMonthColor, 1, endPosW);
                    posD = posD + endPosW;
                }
                int maxDay = TimeUtils.getDayOfMonth(y,m);
                for (int d = 1; d <= maxDay; d++){
 
                    // Local midnight of day d from the deprecated Date constructor; it drives the
                    // today check and fills the cell's time column.
                    long dateTime = new Date(y-1900,m,d).getTime();
 
                    // highlight today
                    int todayColor = R.drawable.listview_highlight;
                    if(!isTodayFound && DateUtils.isToday(dateTime)) {
                        todayColor = R.drawable.calendar_today;
                        isTodayFound = true;
                    }

                    // Null when no event owns the day's key; it is only read when newStyle is set.
                    ClientEvent event = getEvents(eventMap, y, m, d);
                    switch (posD) {
                        case 1: {
                            values[DataCalendarProviderColumns.day1.ordinal()] = d;
                            values[DataCalendarProviderColumns.color1.ordinal()] = thisMonthColor;
                            if (!newStyle) {
                                values[DataCalendarProviderColumns.day_1_color1.ordinal()] = haveEvents(eventMap, y, m, d);
                            } else if (event != null){
                                values[DataCalendarProviderColumns.day_1_color1.ordinal()] = event.getColor();
                            }
                            values[DataCalendarProviderColumns.time1.ordinal()] = dateTime;
                            values[DataCalendarProviderColumns.istoday1.ordinal()] = todayColor;
                            break;
                        }
                        case 2: {
                            values[DataCalendarProviderColumns.day2.ordinal()] = d;
                            values[DataCalendarProviderColumns.color2.ordinal()] = thisMonthColor;
                            if (!newStyle) {
                                values[DataCalendarProviderColumns.day_2_color1.ordinal()] = haveEvents(eventMap, y, m, d);
                            } else if (event != null){
                                values[DataCalendarProviderColumns.day_2_color1.ordinal()] = event.getColor();
                            }
                            values[DataCalendarProviderColumns.time2.ordinal()] = dateTime;
                            values[DataCalendarProviderColumns.istoday2.ordinal()] = todayColor;
                            break;
                        }
                        case 3:{
                            values[DataCalendarProviderColumns.day3.ordinal()] = d;
                            values[DataCalendarProviderColumns.color3.ordinal()] = thisMonthColor;
                            if (!newStyle){
                                values[DataCalendarProviderColumns.day_3_color1.ordinal()] = haveEvents(eventMap, y, m, d);
                            } else if (event != null){
                                values[DataCalendarProviderColumns.day_3_color1.ordinal()] = event.getColor();
                            }
                            values[DataCalendarProviderColumns.time3.ordinal()] = dateTime;
                            values[DataCalendarProviderColumns.istoday3.ordinal()] = todayColor;
                            break;
                        }
                        case 4:{
                            values[DataCalendarProviderColumns.day4.ordinal()] = d;
                            values[DataCalendarProviderColumns.color4.ordinal()] = thisMonthColor;
                            if (!newStyle){
                                values[DataCalendarProviderColumns.day_4_color1.ordinal()] = haveEvents(eventMap, y, m, d);
                            } else if (event != null){
                                values[DataCalendarProviderColumns.day_4_color1.ordinal()] = event.getColor();
                            }
                            values[DataCalendarProviderColumns.time4.ordinal()] = dateTime;
                            values[DataCalendarProviderColumns.istoday4.ordinal()] = todayColor;
                            break;
                        }
                        case 5: {
                            values[DataCalendarProviderColumns.day5.ordinal()] = d;
                            values[DataCalendarProviderColumns.color5.ordinal()] = thisMonthColor;
                            if (!newStyle){
                                values[DataCalendarProviderColumns.day_5_color1.ordinal()] = haveEvents(eventMap, y, m, d);
                            } else if (event != null){
                                values[DataCalendarProviderColumns.day_5_color1.ordinal()] = event.getColor();
                            }
                            values[DataCalendarProviderColumns.time5.ordinal()] = dateTime;
                            values[DataCalendarProviderColumns.istoday5.ordinal()] = todayColor;
                            break;
                        }
                        case 6: {
                            values[DataCalendarProviderColumns.day6.ordinal()] = d;
                            values[DataCalendarProviderColumns.color6.ordinal()] = thisMonthColor;
                            if(!newStyle){
                                values[DataCalendarProviderColumns.day_6_color1.ordinal()] = haveEvents(eventMap, y, m, d);
                            } else if (event != null){
                                values[DataCalendarProviderColumns.day_6_color1.ordinal()] = event.getColor();
                            }
                            values[DataCalendarProviderColumns.time6.ordinal()] = dateTime;
                            values[DataCalendarProviderColumns.istoday6.ordinal()] = todayColor;
                            break;
                        }
                        case 7: {
                            values[DataCalendarProviderColumns.day7.ordinal()] = d;
                            values[DataCalendarProviderColumns.color7.ordinal()] = thisMonthColor;
                            if(!newStyle){
                                values[DataCalendarProviderColumns.day_7_color1.ordinal()] = haveEvents(eventMap, y, m, d);
                            } else if (event != null){
                                values[DataCalendarProviderColumns.day_7_color1.ordinal()] = event.getColor();
                            }
                            values[DataCalendarProviderColumns.time7.ordinal()] = dateTime;
                            values[DataCalendarProviderColumns.istoday7.ordinal()] = todayColor;
                            break;
                        }
                    }

                    // Closing a row works as in getCalendarV3; here the two visibility columns are
                    // also written again on the row being finished.
                    if (d == maxDay && posD < 7){
                        posD++;
                        addOtherMonthDay(values, 1 - posD, beforeMonthColor, posD, 7);
                        values[DataCalendarProviderColumns.isCalendar.ordinal()] = View.VISIBLE;
                        values[DataCalendarProviderColumns.isAgenda.ordinal()] = View.GONE;

                        retC.addRow(values);

                        values = new Object[PROJECTION_CALENDAR.length];
                        values[DataCalendarProviderColumns.ismonthheader.ordinal()] = "8";
                        values[DataCalendarProviderColumns.isdayitem.ordinal()] = "0";
                        values[DataCalendarProviderColumns.isCalendar.ordinal()] = View.VISIBLE;
                        values[DataCalendarProviderColumns.isAgenda.ordinal()] = View.GONE;
                        posD = 1;
                    } else if (posD == 7){
                        retC.addRow(values);

                        values = new Object[PROJECTION_CALENDAR.length];
                        values[DataCalendarProviderColumns.ismonthheader.ordinal()] = "8";
                        values[DataCalendarProviderColumns.isdayitem.ordinal()] = "0";
                        values[DataCalendarProviderColumns.isCalendar.ordinal()] = View.VISIBLE;
                        values[DataCalendarProviderColumns.isAgenda.ordinal()] = View.GONE;
                        posD = 1;
                    } else {
                        posD++;
                    }
                }
            }
        }
        eventMap.clear();
        events.clear();
        return retC;
    }

    /**
     * Builds one agenda row per event from calendarQuery2 over countDays days starting at start,
     * laid out in the caller's projection. The first event of each new start day opens a visible
     * header with its date, or Today or Tomorrow, and gets a darker header color when the event
     * spans that day; later events on the same day carry a hidden header. Any exception stops the
     * loop silently and the rows added so far are returned.
     */
    private MatrixCursor getAgendaV3(SharedPreferences preferences, String[] projection, long start, int countDays, boolean showTodayTomorrow){
        MatrixCursor ret = new MatrixCursor(projection);
        try {
            Time t = new Time();
            t.set(start);
            // Today is the Julian day of start at the device's offset for that instant; tomorrow
            // is simply the next day number.
            int JD_TODAY = Time.getJulianDay(start, t.gmtoff);
            int JD_TOMORROW = JD_TODAY + 1;

            boolean is24HourFormat =  Preferences.getTimeFormatVal(mContext);
            List<ClientEvent> events = calendarQuery2(preferences, mContext.getContentResolver(), start, countDays, false, true, null);

            String headerStr = "";
            // headerDay starts at 0, which differs from the start-day number of the events, so the
            // first event opens a header.
            long headerDay=0;
            for (ClientEvent event : events) {
                Object [] values = new Object[projection.length];
                // Default header color for days that are neither today nor tomorrow.
                int headerColor = Color.parseColor("#77000000");
                int isheader = View.GONE;
                // Events are sorted by start day, so a header is needed only when an event's start
                // day differs from the previous event's.
                if (event.getStartDay() == headerDay) {
                    //DO NOTHING
                } else {
                    isheader = View.VISIBLE;
                    headerDay = event.getStartDay();

                    // redraw header
                    if (event.getAllDay() != 0) {
                        // All-day events begin at UTC midnight in the calendar provider, so they
                        // are formatted in UTC to show their own date; timed events use the device
                        // time zone.
                        headerStr = DateUtils.formatDateRange(mContext, event.getBeginUtc(), event.getBeginUtc(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_UTC);
                    } else {
                        headerStr = DateUtils.formatDateRange(mContext, event.getBeginUtc(), event.getBeginUtc(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY);
                    }
                    // An event that spans today, such as a multi-day event that began earlier,
                    // also gets the today color and label even though its start day is not today;
                    // the tomorrow test runs only when the today test fails.
                    if (event.getStartDay() <= JD_TODAY && event.getEndDay() >= JD_TODAY) {
                        headerColor = Color.parseColor("#cc000000");
                        if (showTodayTomorrow) {
                            headerStr = mContext.getString(R.string.today);
                        }
                    } else if (event.getStartDay() <= JD_TOMORROW && event.getEndDay() >= JD_TOMORROW) {
                        headerColor = Color.parseColor("#cc000000");
                        if (showTodayTomorrow) {
                            headerStr = mContext.getString(R.string.tomorrow);
                        }
                    }
                }

                int count = projection.length;
                for (int i = 0; i < count; i++) {
                    String colName = projection[i];
                    if (DataAgendaProviderColumns._id.toString().equals(colName)) {
                        // Joining event id, begin and end keeps the ids of separate instances of a
                        // repeating event distinct.
                        values[i] = event.getEventId() + "-" + event.getBeginUtc() + "-" + event.getEndUtc();
                    } else if (DataAgendaProviderColumns.title.toString().equals(colName)) {
                        values[i] = event.getTitle();
                    } else if (DataAgendaProviderColumns.color.toString().equals(colName)) {
                        values[i] = event.getColor();
                    } else if (DataAgendaProviderColumns.isrepert.toString().equals(colName)) {
                        // "8" and "0" hold the values of View.GONE and View.VISIBLE: the repeat
                        // marker is visible only when the event has an rrule.
                        values[i] = (event.getRepetition() == null ? "8" : "0") ;
                    } else if (DataAgendaProviderColumns.isheader.toString().equals(colName)) {
                        values [i] = isheader;
                    } else if (DataAgendaProviderColumns.headerColor.toString().equals(colName)) {
                        values [i] = headerColor;
                    } else if (DataAgendaProviderColumns.header.toString().equals(colName)) {
                        // Only the header-opening row carries header text; the other rows leave
                        // this column null.
                        if (isheader == View.VISIBLE) {
                            values[i] = headerStr;
                        }
                    } else if (DataAgendaProviderColumns.startDay.toString().equals(colName)) {
                        //value
                        if (event.getAllDay() != 0) {
                            int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_UTC;
                            //Time format
                            if (is24HourFormat) {
                                flags |= DateUtils.FORMAT_24HOUR;
                            }
                            if (event.getStartDay() == event.getEndDay()){
                                // A one-day all-day event reads "All day"; an all-day event
                                // spanning several days shows its UTC date range instead.
                                values[i] = "All day";
                            } else {
                                values[i] = DateUtils.formatDateRange(mContext, event.getBeginUtc(), event.getEndUtc(), flags);
                            }
                        } else {
                            // Timed events show their start-to-end time range in 12- or 24-hour
                            // style, as the preference chooses.
                            int flags = DateUtils.FORMAT_SHOW_TIME;
                            //Time format
                            if (is24HourFormat) {
                                flags |= DateUtils.FORMAT_24HOUR;
                            }
                            values[i] = DateUtils.formatDateRange(mContext, event.getBeginUtc(), event.getEndUtc(), flags);
                        }
                        //location
                        if (Preferences.getShowLocation(mContext)) {
                            // A non-empty location is appended in parentheses; with an empty or
                            // null location only a trailing space is added.
                            String slocation = event.getLocation() == null ? "" : event.getLocation();
                            String slocationWithBr = slocation.equals("") ? "" : "(" + slocation + ")";
                            values[i] = values[i] + " " + slocationWithBr;
                        }
                    }
                }
                // These writes go by calendar-enum ordinal, to indexes 1 and 2, whatever
                // projection the caller passed; both provider projections keep isCalendar and
                // isAgenda at those indexes. A projection shorter than three columns throws here,
                // and the catch then ends the loop.
                values[DataCalendarProviderColumns.isCalendar.ordinal()] = View.GONE;
                values[DataCalendarProviderColumns.isAgenda.ordinal()] = View.VISIBLE;
                ret.addRow(values);
            }
            events.clear();
        } catch (Exception ex){
        }
        // Also reached after an exception, returning whatever rows were added before it.
        return ret;
    }

    /**
     * Builds agenda rows from calendarQuery over nowUtc to nowUtc plus calendarLimitDays days, in
     * the caller's projection. A header opens whenever an event's formatted date no longer matches
     * the date of the event that opened the previous header, with Today and Tomorrow substitutions
     * when showTodayTomorrow is set. It leaves the isCalendar and isAgenda slots as they come, and
     * any exception is printed and the rows so far are returned.
     */
    private MatrixCursor getAgendaV1(SharedPreferences preferences, String[] projection, long nowUtc, int calendarLimitDays, boolean showTodayTomorrow) {
        MatrixCursor ret = new MatrixCursor(projection);
        try {
            // The window end comes from TimeUtils.addDate applied to the start instant with the
            // day count.
            long endUtc = TimeUtils.addDate(nowUtc, calendarLimitDays);
            boolean is24HourFormat =  Preferences.getTimeFormatVal(mContext);
            List<ClientEvent> events = calendarQuery(preferences, mContext.getContentResolver(), null, nowUtc, endUtc, false, true);
            Date dateCompareBegin = new Date();
            Date dateCompareEnd = new Date();
            // Date.setYear counts from 1900, so both compare dates move to year 3900, far beyond
            // any event in the window; the first event's header text then differs from bStr and
            // opens a header.
            dateCompareBegin.setYear(2000);
            dateCompareEnd.setYear(2000);
            // tommorow starts as the current instant and is moved to the day after a today event's
            // begin once such an event is seen.
            Date tommorow = new Date();

            for (ClientEvent event : events) {
                Object [] values = new Object[projection.length];
                // An all-day event's day is its UTC date (its Julian start day), a timed event's
                // its local date.
                Date dateBegin = new Date(event.getAllDay() != 0 ? new Time().setJulianDay((int) event.getStartDay()) : event.getBeginUtc());

                String headerStr;
                int headerColor;

                int dateFormat;
                if (event.getAllDay() != 0){
                    dateFormat = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_UTC;
                } else {
                    dateFormat = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY;
                }
                // The header text is the event's begin-to-end range with weekday, so a multi-day
                // event's header shows a range.
                headerStr = DateUtils.formatDateRange(mContext, event.getBeginUtc(), event.getEndUtc(), dateFormat);
                int isheader = View.GONE;

                // redraw header
                if (showTodayTomorrow && DateUtils.isToday(dateBegin.getTime())) {
                    headerColor = Color.parseColor("#aa000000");
                    if (showTodayTomorrow) {
                        headerStr = mContext.getString(R.string.today);
                    }
                    tommorow = new Date(TimeUtils.addDate(dateBegin, 1));
                } else {
                    headerColor = Color.parseColor("#77000000");
                }

                // bStr is the date range of the event that opened the last header, formatted with
                // this event's flags so the two texts are comparable.
                String bStr = DateUtils.formatDateRange(mContext, dateCompareBegin.getTime(), dateCompareEnd.getTime(), dateFormat);

                // When this event's header is Today or Tomorrow, the previous header's date is
                // translated the same way: to Today if it began today, or to Tomorrow if it began
                // exactly at the tommorow instant, since a Date that is neither before nor after
                // it is equal to the millisecond.
                if (showTodayTomorrow && (headerStr.equals(mContext.getString(R.string.today)) || headerStr.equals(mContext.getString(R.string.tomorrow)))) {
                    if (DateUtils.isToday(dateCompareBegin.getTime())) {
                        bStr = mContext.getString(R.string.today);
                    } else {
                        if (dateCompareBegin.before(tommorow) || dateCompareBegin.after(tommorow)) {
                            //do nothing
                        } else {
                            bStr = mContext.getString(R.string.tomorrow);
                        }
                    }
                }
                // When bStr ends with this event's header text, the event belongs to the open
                // header and needs none; otherwise it opens a new header and becomes the new
                // comparison point.
                if (bStr.endsWith(headerStr)){
                } else {
                    isheader = View.VISIBLE;
                    dateCompareBegin = new Date(event.getBeginUtc());
                    dateCompareEnd = new Date(event.getEndUtc());
                }

                int count = projection.length;
                for (int i = 0; i < count; i++) {
                    String colName = projection[i];
                    if (DataAgendaProviderColumns._id.toString().equals(colName)){
                        values[i] = event.getEventId() + "-" + event.getBeginUtc() + "-" + event.getEndUtc();
                    } else if (DataAgendaProviderColumns.title.toString().equals(colName)){
                        values[i] = event.getTitle() ;
                    } else if (DataAgendaProviderColumns.color.toString().equals(colName)){
                        values[i] = event.getColor() ;
                    } else if (DataAgendaProviderColumns.isrepert.toString().equals(colName)) {
                        values[i] = (event.getRepetition() == null ? "8" : "0") ;
                    } else if (DataAgendaProviderColumns.isheader.toString().equals(colName)){
                        values [i] = isheader;
                    } else if (DataAgendaProviderColumns.headerColor.toString().equals(colName)){
                        values [i] = headerColor;
                    }else if (DataAgendaProviderColumns.header.toString().equals(colName)){
                        if (isheader == View.VISIBLE){
                            values [i] = headerStr;
                        }
                    }else if (DataAgendaProviderColumns.startDay.toString().equals(colName)){
                        //value
                        int flags;
                        // Here every all-day event reads "All day", whatever its span.
                        if (event.getAllDay() != 0){
                            values[i] = "All day";
                        } else {
                            flags = DateUtils.FORMAT_SHOW_TIME;
                            //Time format
                            if (is24HourFormat) {
                                flags |= DateUtils.FORMAT_24HOUR;
                            }
                            values[i] = DateUtils.formatDateRange(mContext, event.getBeginUtc(), event.getEndUtc(), flags);
                        }
                        //location
                        if (Preferences.getShowLocation(mContext)) {
                            // A null location adds only a space, while an empty non-null location
                            // adds "()".
                            String slocation = event.getLocation() == null ? "" : "(" + event.getLocation() + ")";
                            values[i] = values[i] + " " + slocation;
                        }
                    }
                }
                ret.addRow(values);
            }
            events.clear();
        } catch (Exception ex){
        	// The stack trace is printed and the rows added so far are still returned.
        	ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Fills weekday slots start through end with day number currentMonthDayCount + slot, the given
     * color, and "8", the value of View.GONE, in the slot's first event-color column. Base 27 with
     * slots 1 to 3 gives 28, 29 and 30; base -4 with slots 5 to 7 gives 1, 2 and 3. Slot numbers
     * outside 1 to 7 write nothing.
     */
    private void addOtherMonthDay(Object[] values, int currentMonthDayCount, int color, int start, int end){
        for (int i = start; i<=end; i++){
            switch (i){
                case 1:{
                    values[DataCalendarProviderColumns.day1.ordinal()] = currentMonthDayCount + i;
                    values[DataCalendarProviderColumns.color1.ordinal()] = color;
                    values[DataCalendarProviderColumns.day_1_color1.ordinal()] = "8";
                    break;
                }
                case 2: {
                    values[DataCalendarProviderColumns.day2.ordinal()] = currentMonthDayCount + i;
                    values[DataCalendarProviderColumns.color2.ordinal()] = color;
                    values[DataCalendarProviderColumns.day_2_color1.ordinal()] = "8";
                    break;
                }
                case 3: {
                    values[DataCalendarProviderColumns.day3.ordinal()] = currentMonthDayCount + i;
                    values[DataCalendarProviderColumns.color3.ordinal()] = color;
                    values[DataCalendarProviderColumns.day_3_color1.ordinal()] = "8";
                    break;
                }
                case 4: {
                    values[DataCalendarProviderColumns.day4.ordinal()] = currentMonthDayCount + i;
                    values[DataCalendarProviderColumns.color4.ordinal()] = color;
                    values[DataCalendarProviderColumns.day_4_color1.ordinal()] = "8";
                    break;
                }
                case 5: {
                    values[DataCalendarProviderColumns.day5.ordinal()] = currentMonthDayCount + i;
                    values[DataCalendarProviderColumns.color5.ordinal()] = color;
                    values[DataCalendarProviderColumns.day_5_color1.ordinal()] = "8";
                    break;
                }
                case 6: {
                    values[DataCalendarProviderColumns.day6.ordinal()] = currentMonthDayCount + i;
                    values[DataCalendarProviderColumns.color6.ordinal()] = color;
                    values[DataCalendarProviderColumns.day_6_color1.ordinal()] = "8";
                    break;
                }
                case 7: {
                    values[DataCalendarProviderColumns.day7.ordinal()] = currentMonthDayCount + i;
                    values[DataCalendarProviderColumns.color7.ordinal()] = color;
                    values[DataCalendarProviderColumns.day_7_color1.ordinal()] = "8";
                    break;
                }
            }

        }
    }

    /**
     * Looks up a grid day in getCalendarV3's Julian-day map; when the day is missing it returns a
     * placeholder built with 0 in the argument position where calendarQuery passes the color
     * column, so callers read its color without a null check.
     */
    private ClientEvent getEvent(HashMap<String, ClientEvent> eventMap, Time t, int y, int m, int day){
        ClientEvent ret;

        // Date.UTC takes a 1900-based year and a 0-based month, the same numbering as the grid
        // loops; the key is the Julian day of that UTC midnight, computed with t's gmtoff.
        long dateTimeUtc = Date.UTC(y-1900,m,day,0,0,0);

        int julianDay = Time.getJulianDay(dateTimeUtc, t.gmtoff);
        ret = eventMap.get(String.valueOf(julianDay));

        if (ret == null){
            ret = new ClientEvent("","", 0, 0, 0, 0, 0, "", 0, 0, 0, "", "", "", "");
        }

        return ret;
    }

    /**
     * Returns the color of the event keyed to a grid day in getCalendarV1's map, or 0 when none is
     * found or the fix method is not 0, 1 or 2. Each key starts from 01:00 UTC on the date: fix 0
     * passes it through TimeUtils.utcToLocal before formatting it in UTC, fix 1 formats it in UTC
     * directly, and fix 2 joins the local year-since-1900, 0-based month and day. The preference
     * is read again on every call, once per grid cell.
     */
    private int haveEvents(HashMap<String, ClientEvent> eventMap, int y, int m, int day){
        int fixMethod = Preferences.getFixMethod(mContext);

        ClientEvent exists = null;
        long dateTimeUtc;
        int ret = 0;

        if (fixMethod == 0){
            dateTimeUtc = TimeUtils.utcToLocal(Date.UTC(y-1900,m,day,1,0,0));
            exists = eventMap.get(DateUtils.formatDateRange(mContext, dateTimeUtc, dateTimeUtc, DateUtils.FORMAT_UTC));
            if (exists != null) {
                ret = exists.getColor();
            }
        } else if (fixMethod == 1){
            dateTimeUtc = Date.UTC(y-1900,m,day,1,0,0);
            exists = eventMap.get(DateUtils.formatDateRange(mContext, dateTimeUtc, dateTimeUtc, DateUtils.FORMAT_UTC));
            if (exists != null) {
                ret = exists.getColor();
            }
        } else if (fixMethod == 2){
            dateTimeUtc = Date.UTC(y-1900,m,day,1,0,0);
            Date dd = new Date(dateTimeUtc);
            exists = eventMap.get(dd.getYear() + "" + dd.getMonth() + "" + dd.getDate());
            if (exists != null) {
                ret = exists.getColor();
            }
        }

        return ret;
    }

    /**
     * Same key construction as haveEvents, but returns the event itself, or null when it is absent
     * or the fix method is not 0, 1 or 2.
     */
    private ClientEvent getEvents(HashMap<String, ClientEvent> eventMap, int y, int m, int day){
        int fixMethod = Preferences.getFixMethod(mContext);

        ClientEvent ret = null;
        long dateTimeUtc;

        if (fixMethod == 0){
            dateTimeUtc = TimeUtils.utcToLocal(Date.UTC(y-1900,m,day,1,0,0));
            ret = eventMap.get(DateUtils.formatDateRange(mContext, dateTimeUtc, dateTimeUtc, DateUtils.FORMAT_UTC));
        } else if (fixMethod == 1){
            dateTimeUtc = Date.UTC(y-1900,m,day,1,0,0);
            ret = eventMap.get(DateUtils.formatDateRange(mContext, dateTimeUtc, dateTimeUtc, DateUtils.FORMAT_UTC));
        } else if (fixMethod == 2){
            dateTimeUtc = Date.UTC(y-1900,m,day,1,0,0);
            Date dd = new Date(dateTimeUtc);
            ret = eventMap.get(dd.getYear() + "" + dd.getMonth() + "" + dd.getDate());
        }

        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Notifies observers of this widget's agenda URI so they query again, then clears the widget's
     * loading flag as soon as notifyChange returns.
     */
    public static void notifyAgendaDatabaseModification(Context context, int appWidgetId) {
        Uri uri = CONTENT_URI_AGENDA.buildUpon().appendEncodedPath(Integer.toString(appWidgetId)).build();
        context.getContentResolver().notifyChange(uri, null);

        AgendaWidget.setLoading(context, appWidgetId, "com.evvilin.colorize.Agenda.action.NOTIFY_LOADING", false);
    }

    /**
     * Calendar-widget counterpart: notifies the widget's calendar URI and clears its flag through
     * CalendarWidget.
     */
    public static void notifyCalendarDatabaseModification(Context context, int appWidgetId) {
        Uri uri = CONTENT_URI_CALENDAR.buildUpon().appendEncodedPath(Integer.toString(appWidgetId)).build();
        context.getContentResolver().notifyChange(uri, null);

        CalendarWidget.setLoading(context, appWidgetId, "com.evvilin.colorize.Calendar.action.NOTIFY_LOADING", false);
    }

    /**
     * Notifies the agenda URI under a calendar widget's id while clearing the loading flag through
     * CalendarWidget.
     */
    public static void notifyCalendarAgendaDatabaseModification(Context context, int appWidgetId) {
        Uri uri = CONTENT_URI_AGENDA.buildUpon().appendEncodedPath(Integer.toString(appWidgetId)).build();
        context.getContentResolver().notifyChange(uri, null);

        CalendarWidget.setLoading(context, appWidgetId, "com.evvilin.colorize.Calendar.action.NOTIFY_LOADING", false);
    }

    /**
     * Notifies each calendar widget id stored in preferences; an empty array does nothing.
     */
    public static void notifyAllCalendarWidgetsModification(Context context){
        int[] widgets = Preferences.getAllCalendarWidgetIds(context);
        for (int wid: widgets){
            notifyCalendarDatabaseModification(context, wid);
        }
    }

    /**
     * Same loop over calendar widget ids, but through their agenda URIs.
     */
    public static void notifyAllCalendarAgendaWidgetsModification(Context context){
        int[] widgets = Preferences.getAllCalendarWidgetIds(context);
        for (int wid: widgets){
            notifyCalendarAgendaDatabaseModification(context, wid);
        }
    }

    /**
     * Same loop over the stored agenda widget ids.
     */
    public static void notifyAllAgendaWidgetsModification(Context context){
        int[] widgets = Preferences.getAllAgendaWidgetIds(context);
        for (int wid: widgets){
            notifyAgendaDatabaseModification(context, wid);
        }
    }

    /**
     * Registered in onCreate for exactly the three actions tested here; each one reloads every
     * agenda and calendar widget, because a null widget id means all of them.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_CHANGED)
                    || action.equals(Intent.ACTION_DATE_CHANGED)
                    || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                LoadNewAgendaData(context, null);
                LoadNewCalendarData(context, null);
            }
        }
    };

    /**
     * new Handler() binds to the looper of the thread that creates the provider, so onChange runs
     * on that thread.
     */
    private ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            // Returning true asks for notifications that originate from this observer as well.
            return true;
        }
        @Override
        public void onChange(boolean selfChange) {
            // Uses the static mContext because the observer has no context of its own; any
            // calendar event change reloads every agenda and calendar widget.
            LoadNewAgendaData(mContext, null);
            LoadNewCalendarData(mContext, null);
        }
    };


    /**
     * Returns event instances from every enabled calendar that overlap searchStartUtc to
     * searchEndUtc, sorted by start day and then start minute. It walks the calendar authorities
     * for the platform level, keeps the calendars selected in preferences, optionally filters
     * titles, and maps each instance row to a ClientEvent.
     */
    public List<ClientEvent> calendarQuery(SharedPreferences preferences, ContentResolver contentResolver,
                                             String matchingString, long searchStartUtc, long searchEndUtc, boolean showHiddenCalendars, boolean includeAllDayEvents) {
        // Build.VERSION.SDK is the API level as text: above 7 selects the com.android.calendar
        // authority, and 14 and up selects the renamed calendar columns.
        final boolean mIsFroyo = Integer.parseInt(Build.VERSION.SDK) > 7; //FROYO version
        final boolean mIsICS = Integer.parseInt(Build.VERSION.SDK) >= 14; //ICE_CREAM_SANDWICH version

        String[] calendarUrls = new String[] { "content://calendar", "content://calendarEx" };
        String[] calendarProjection = new String[] { "_id", "selected" };
        String[] calendarInstanceProjection = new String[] { "title", "begin", "end",
                "allDay", "event_id", "color", "_id", "startDay", "endDay", "startMinute", "eventLocation", "description", "timezone", "rrule" };
        String calendarVisibleField = "displayName";

        if (mIsFroyo) {
            calendarUrls = new String[] { "content://com.android.calendar", "" };
        }

        // From API 14 the visibility flag is read from visible, and color, display name and time
        // zone come from their calendar_-prefixed columns.
        if (mIsICS){
            calendarProjection = new String[] { "_id", "visible" };
            calendarInstanceProjection = new String[] { "title", "begin", "end",
                    "allDay", "event_id", "calendar_color", "_id", "startDay", "endDay", "startMinute", "eventLocation", "description", "calendar_timezone", "rrule" };
            calendarVisibleField = "calendar_displayName";
        }

        // Get each calendar
        List<ClientEvent> events = new ArrayList<ClientEvent>();
        for (int i = 0; i != calendarUrls.length; i++) {
            String calendarUrl = calendarUrls[i];
            StringBuilder instanceWhere = new StringBuilder();
            Cursor cursor;

            // showHiddenCalendars skips the calendar filter, so the selection holds only the time
            // condition.
            if (showHiddenCalendars) {
                cursor = null;
            } else {
                // Filter for only the calendars that are enabled to be shown
                cursor = contentResolver.query(Uri.parse(calendarUrl + "/calendars"), calendarProjection,
                        null, null, calendarVisibleField);
                // An authority that yields no cursor is skipped.
                if (cursor == null) {
                    continue;
                }
                String separator = "(";
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String key = getCalendarKey(i, id);
                    // A calendar counts as selected by the include_calendar preference for its
                    // authority index and id, defaulting to true unless the provider's selected or
                    // visible column is "0".
                    boolean selectedByUserInPreferences = preferences.getBoolean(key, !cursor.getString(1).equals("0"));
                    if (selectedByUserInPreferences) {
                        instanceWhere.append(separator);
                        // The selection grows to something like (calendar_id=1 OR calendar_id=4)
                        // AND; before API 8 the column is written as Calendars._id.
                        if (mIsFroyo) {
                            instanceWhere.append("calendar_id=").append(id);
                        } else {
                            instanceWhere.append("Calendars._id=").append(id);
                        }
                        separator = " OR ";
                    }
                }
                cursor.close();
                // A reference comparison works here because separator only ever holds one of two
                // string literals. It is still "(" when no calendar was selected, so this
                // authority is skipped.
                if (separator == "(") {
                    continue;   // no calendars to search
                }
                instanceWhere.append(") AND ");
            }

            // All-day instances begin at UTC midnight, so they are tested against the window
            // shifted by TimeUtils.utcToLocal, while timed instances use the raw UTC bounds. Each
            // test keeps an instance when the window start is before its end and the window end is
            // at or after its begin.
            long utcToLocalStartTime = TimeUtils.utcToLocal(searchStartUtc);
            long utcToLocalEndTime = TimeUtils.utcToLocal(searchEndUtc);
            instanceWhere.append("(");
            if (includeAllDayEvents) {
                instanceWhere.append("(allDay == 1 AND ")
                        .append(utcToLocalStartTime).append(" < end AND ")
                        .append(utcToLocalEndTime).append(" >= begin)")
                        .append(" OR ");
            }
            instanceWhere.append("(allDay == 0 AND ")
                    .append(searchStartUtc).append(" < end AND ")
                    .append(searchEndUtc).append(" >= begin)");
            instanceWhere.append(")");

            // The search text is wrapped in % wildcards and escaped as an SQL string literal
            // before it is appended.
            if (matchingString != null) {
                instanceWhere.append("AND title LIKE ");
                DatabaseUtils.appendEscapedSQLString(instanceWhere, '%' + matchingString + '%');
                instanceWhere.append(" ");
            }

            Uri.Builder builder = Uri.parse(calendarUrl + "/instances/when").buildUpon();
            // The instances path takes begin and end as its last two segments; min and max cover
            // both the shifted and the unshifted windows, and the selection then narrows the rows.
            ContentUris.appendId(builder, Math.min(searchStartUtc, utcToLocalStartTime));
            ContentUris.appendId(builder, Math.max(searchEndUtc, utcToLocalEndTime));
            final Uri uri = builder.build();

            cursor = contentResolver.query(uri, calendarInstanceProjection, instanceWhere.toString(), null, null);

            if(cursor != null){
                while (cursor.moveToNext()) {
                    // Cursor columns map in projection order after the authority string: title,
                    // begin, end, allDay, event id, color, instance id, start and end Julian day,
                    // start minute, location, description, time zone and rrule.
                    events.add(new ClientEvent(calendarUrl, cursor.getString(0), cursor.getLong(1),
                            cursor.getLong(2),cursor.getInt(3),cursor.getLong(4),cursor.getInt(5), cursor.getString(6),cursor.getLong(7),
												cursor.getLong(8),cursor.getInt(9),cursor.getString(10),cursor.getString(11),cursor.getString(12),cursor.getString(13)));
                }
                cursor.close();
            }

        }

        // Collections.sort is stable, so instances with the same start day and minute keep the
        // order in which the authorities and the provider returned them.
        Collections.sort(events, new Comparator<ClientEvent>() {
            @Override
            public int compare(ClientEvent object1, ClientEvent object2) {
                int startDayCompare = new Long(object1.getStartDay()).compareTo(object2.getStartDay());
                if (startDayCompare == 0) {
                    startDayCompare = new Integer(object1.getStartMinute()).compareTo(object2.getStartMinute());
                }
                return startDayCompare;
            }
        });

        return events;
    }

    /**
     * Like calendarQuery, but the window is daysCount days from the instant startDay, in
     * milliseconds, and overlap is decided by Julian day. The selection holds only the calendar
     * and all-day filters, the instances URI bounds the fetch, and each row is then kept only if
     * its days touch J through J+daysCount-1.
     */
    public List<ClientEvent> calendarQuery2(SharedPreferences preferences, ContentResolver contentResolver, long startDay, int daysCount,  boolean showHiddenCalendars, boolean includeAllDayEvents, String matchingString){
        final boolean mIsFroyo = Integer.parseInt(Build.VERSION.SDK) > 7; //FROYO version
        final boolean mIsICS = Integer.parseInt(Build.VERSION.SDK) >= 14; //ICE_CREAM_SANDWICH version

        String[] calendarUrls = new String[] { "content://calendar", "content://calendarEx" };
        String[] calendarProjection = new String[] { "_id", "selected" };
        String[] calendarInstanceProjection = new String[] { "title", "begin", "end",
                "allDay", "event_id", "color", "_id", "startDay", "endDay", "startMinute",
                "eventLocation", "description", "timezone", "rrule" };

        String calendarVisibleField = "displayName";

        if (mIsFroyo) {
            calendarUrls = new String[] { "content://com.android.calendar", "" };
        }

        if (mIsICS){
            calendarProjection = new String[] { "_id", "visible" };
            calendarInstanceProjection = new String[] { "title", "begin", "end",
                    "allDay", "event_id", "calendar_color", "_id", "startDay", "endDay", "startMinute", "eventLocation", "description", "calendar_timezone", "rrule" };
            calendarVisibleField = "calendar_displayName";
        }

        // Get each calendar
        List<ClientEvent> events = new ArrayList<ClientEvent>();
        for (int i = 0; i != calendarUrls.length; i++) {
            String calendarUrl = calendarUrls[i];
            // The empty authority in the API 8 and later list is skipped here.
            if (!calendarUrl.equals("")) {

                StringBuilder instanceWhere = new StringBuilder();
                Cursor cursor;

                if (showHiddenCalendars) {
                    cursor = null;
                } else {
                    // Filter for only the calendars that are enabled to be shown
                    cursor = contentResolver.query(Uri.parse(calendarUrl + "/calendars"), calendarProjection,
                            null, null, calendarVisibleField);
                    if (cursor == null) {
                        continue;
                    }
                    String separator = "(";
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(0);
                        String key = getCalendarKey(i, id);
                        boolean selectedByUserInPreferences = preferences.getBoolean(key, !cursor.getString(1)
                                .equals("0"));
                        if (selectedByUserInPreferences) {
                            instanceWhere.append(separator);
                            if (mIsFroyo) {
                                instanceWhere.append("calendar_id=").append(id);
                            } else {
                                instanceWhere.append("Calendars._id=").append(id);
                            }
                            separator = " OR ";
                        }
                    }
                    cursor.close();
                    if (separator == "(") {
                        continue; // no calendars to search
                    }
                    instanceWhere.append(") AND ");
                }
                // The selection carries no time bounds; with includeAllDayEvents false only timed
                // events pass.
                if (includeAllDayEvents) {
                    instanceWhere.append("(allDay == 0 OR allDay == 1)");
                } else {
                    instanceWhere.append("(allDay == 0)");
                }

                // Example: daysCount 10 and a start on Julian day J give endDayJulian J+9;
                // advancing monthDay by 10 and normalizing yields the same local time of day ten
                // days later as the URI end, rolling over month ends.
                Time t = new Time();
                t.set(startDay);
                int startDayJulian = Time.getJulianDay(startDay, t.gmtoff);
                int endDayJulian = startDayJulian + daysCount - 1;
                t.monthDay = t.monthDay + daysCount;
                long endDay = t.normalize(true);

                Uri.Builder builder = Uri.parse(calendarUrl + "/instances/when").buildUpon();
                ContentUris.appendId(builder, startDay);
                ContentUris.appendId(builder, endDay);
                final Uri uri = builder.build();


                cursor = contentResolver.query(uri, calendarInstanceProjection, instanceWhere.toString(), null, null);

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ClientEvent e = new ClientEvent(calendarUrl, cursor.getString(0), cursor.getLong(1),
                                cursor.getLong(2), cursor.getInt(3), cursor.getLong(4), cursor.getInt(5), cursor.getString(6), cursor.getLong(7),
                                cursor.getLong(8), cursor.getInt(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13));
                        // Keeps an instance whose day span overlaps J through endDayJulian, so an
                        // event running from J-2 to J still counts while one ending on J-1 does
                        // not.
                        if (e.getStartDay() <= endDayJulian && e.getEndDay() >= startDayJulian) {
                            events.add(e);
                        }
                    }
                    cursor.close();
                }
            }
        }

        // The same stable sort as in calendarQuery: by start day, then by start minute.
        Collections.sort(events, new Comparator<ClientEvent>() {
            @Override
            public int compare(ClientEvent object1, ClientEvent object2) {
                int startDayCompare = new Long(object1.getStartDay()).compareTo(object2.getStartDay());
                if (startDayCompare == 0) {
                    startDayCompare = new Integer(object1.getStartMinute()).compareTo(object2.getStartMinute());
                }
                return startDayCompare;
            }
        });

        return events;
    }

    /**
     * Preference key for a calendar's include flag: authority index 0 uses the bare id and other
     * indexes append the index, so id 5 gives include_calendar_5 at index 0 and
     * include_calendar_5_1 at index 1.
     */
    public static String getCalendarKey(int i, String id){
        if (i == 0) {
            return "include_calendar_" + id;
        } else {
            return "include_calendar_" + id + "_" + String.valueOf(i);
        }
    }

    /**
     * Marks one agenda widget, or every stored agenda widget when the id is null, as loading and
     * then notifies its URI; the notify helper clears the flag again right after notifying.
     */
    public static void LoadNewAgendaData(Context context, Integer appWidgetId){
        if (appWidgetId != null) {
            AgendaWidget.setLoading(context, appWidgetId, "com.evvilin.colorize.Agenda.action.NOTIFY_LOADING", true);
            CalendarDataProvider.notifyAgendaDatabaseModification(context, appWidgetId);
        } else {
            AgendaWidget.setLoading(context, Preferences.getAllAgendaWidgetIds(context), "com.evvilin.colorize.Agenda.action.NOTIFY_LOADING", true);
            CalendarDataProvider.notifyAllAgendaWidgetsModification(context);
        }
    }

    /**
     * The same sequence for calendar widgets, through their calendar URIs.
     */
    public static void LoadNewCalendarData(Context context, Integer appWidgetId){
        if (appWidgetId != null) {
            CalendarWidget.setLoading(context, appWidgetId, "com.evvilin.colorize.Calendar.action.NOTIFY_LOADING", true);
            CalendarDataProvider.notifyCalendarDatabaseModification(context, appWidgetId);
        } else {
            CalendarWidget.setLoading(context, Preferences.getAllCalendarWidgetIds(context), "com.evvilin.colorize.Calendar.action.NOTIFY_LOADING", true);
            CalendarDataProvider.notifyAllCalendarWidgetsModification(context);
        }
    }

    /**
     * The same sequence for calendar widgets, but notifying their agenda URIs.
     */
    public static void LoadNewCalendarAgendaData(Context context, Integer appWidgetId){
        if (appWidgetId != null) {
            CalendarWidget.setLoading(context, appWidgetId, "com.evvilin.colorize.Calendar.action.NOTIFY_LOADING", true);
            CalendarDataProvider.notifyCalendarAgendaDatabaseModification(context, appWidgetId);
        } else {
            CalendarWidget.setLoading(context, Preferences.getAllCalendarWidgetIds(context), "com.evvilin.colorize.Calendar.action.NOTIFY_LOADING", true);
            CalendarDataProvider.notifyAllCalendarAgendaWidgetsModification(context);
        }
    }
}
