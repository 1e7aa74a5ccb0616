/*
 * Checks the Calendar and Agenda widgets against events held in the device's calendar provider.
 * @Before moves the default zone so that local time is about noon, syncs the framework clock and
 * registers CalendarDataProvider. It then adds one calendar with two events: Dentist at
 * 14:15–15:00 today, and an all-day Holiday covering tomorrow in UTC. Tests either drive the
 * widgets through HomeScreenRule, UpdateService and the menu activities, or query the provider
 * directly by widget id. @After puts the original zone back. Grid rows carry seven day columns,
 * time1 to time7, each with its own colour and today marker.
 */
package com.evvilin.colorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvilin.colorize.Agenda.AgendaWidget;
import com.evvilin.colorize.Calendar.AgendaView;
import com.evvilin.colorize.Calendar.CalendarDataProvider;
import com.evvilin.colorize.Calendar.CalendarDataProvider.DataCalendarProviderColumns;
import com.evvilin.colorize.Calendar.CalendarMenu;
import com.evvilin.colorize.Calendar.CalendarWidget;
import com.evvilin.colorize.Calendar.UpdateService;
import com.evvilin.core.Preferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.DeviceProvider;

/** The Calendar and Agenda widgets on events inserted into the phone's calendar stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	/**
	 * The calendar's colour; grid cells holding its events are expected to carry exactly this
	 * value in their color1 column.
	 */
	private static final int GREEN = Color.rgb(30, 160, 60);
	private final Context context = RuntimeEnvironment.getApplication();
	private HomeScreenRule screen;
	/**
	 * midnight is the local start of today in milliseconds. calendar and dentist hold the ids
	 * Device returns for the calendar and for the timed event.
	 */
	private long midnight, calendar, dentist;

	/**
	 * The default zone from before events() changed it, restored in restoreZone so later tests see
	 * the usual zone.
	 */
	private java.util.TimeZone zone;

	@Before
	public void events() {
		// A zone where it is about noon now, so that the day's events are still to come.
		zone = java.util.TimeZone.getDefault();
		// Whole hours since the epoch, taken modulo 24, give the current UTC hour, 0 to 23.
		int utcHour = (int) ((System.currentTimeMillis() / 3600000L) % 24);
		// Etc/GMT names use an inverted sign, so Etc/GMT+2 is two hours behind UTC. At 14:xx UTC
		// the name is Etc/GMT+2 and local time is 12:xx; at 03:xx UTC it is Etc/GMT-9 and local
		// time is again 12:xx. The offsets produced run from -12 to +11, all valid Etc zones.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(String.format("Etc/GMT%+d", utcHour - 12)));
		// The framework's "today" (DateUtils.isToday) reads Robolectric's clock: set it to now.
		android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		Device.setUp(DeviceProvider.CALENDAR);
		// The provider keeps its context in a static field; give it this test's application.
		ReflectionHelpers.setStaticField(CalendarDataProvider.class, "mContext", null);
		Robolectric.setupContentProvider(CalendarDataProvider.class, CalendarDataProvider.AUTHORITY);
		// Truncating the local calendar gives today's midnight in the zone just set, which is the
		// value grid cells are matched against.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		midnight = today.getTimeInMillis();
		long hour = 3600000L;
		calendar = Device.calendar(GREEN);
		// Dentist starts 14 h 15 min after midnight, about two hours after local noon, so it is
		// still to come and counts as today.
		dentist = Device.event(calendar, "Dentist", midnight + 14 * hour + 15 * 60000, midnight + 15 * hour, false, "Main St");
		// Date.UTC takes the year minus 1900 and normalises an out-of-range day, so day + 1 on the
		// last day of a month gives the 1st of the next month at 00:00 UTC.
		long utcTomorrow = Date.UTC(today.get(Calendar.YEAR) - 1900, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 0);
		// The all-day Holiday spans exactly one UTC day, from tomorrow's UTC midnight to the next.
		Device.event(calendar, "Holiday", utcTomorrow, utcTomorrow + 24 * hour, true, null);
		// The home screen is made last, after the provider holds the events.
		screen = new HomeScreenRule();
	}

	@org.junit.After
	public void restoreZone() {
		java.util.TimeZone.setDefault(zone);
	}

	/**
	 * path selects the provider view, such as widget_calendar/1 for the grid of widget 1, and
	 * projection picks its columns; the selection and sort arguments are left null.
	 */
	private Cursor query(String path, String[] projection) {
		return Device.resolver().query(Uri.withAppendedPath(CalendarDataProvider.CONTENT_URI, path), projection, null, null, null);
	}

	/** The column of the grid row that holds the day starting at midnight (today, say), or -1. */
	private static int todayColumn(Cursor row, long midnight) {
		// Null cells are skipped, and the first column whose time equals midnight wins.
		for (int k = 1; k <= 7; k++) {
			int time = row.getColumnIndex("time" + k);
			if (!row.isNull(time) && row.getLong(time) == midnight)
				return k;
		}
		return -1;
	}

	/** Shows the calendar list on the home screen as the widget would once unlocked. */
	private void showList(int id) {
		context.sendBroadcast(new CalendarWidget().CreateMakeScrollableIntentV2(context, id, Preferences.CALENDAR));
		HomeScreenRule.idle();
	}

	/**
	 * Counts only rows whose agenda_item is visible. In calendar mode the test expects none, so an
	 * empty result marks the switch back.
	 */
	private List<String> agendaTitles(int id) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < screen.home.getList(id).getCount(); i++) {
			View row = screen.home.row(id, i);
			if (row.findViewById(R.id.agenda_item).getVisibility() == View.VISIBLE)
				titles.add(((TextView) row.findViewById(R.id.event_item)).getText().toString());
		}
		return titles;
	}

	@Test
	public void theMonthGridMarksTodayAndItsEventsAndStartsOnMondayWhenSet() throws Exception {
		// Set before the widget is added, so its first render already starts the week on Monday.
		Preferences.setPref(context, Preferences.PREF_START_WEEK_MONDAY, true);
		int id = screen.add(CalendarWidget.class);
		assertEquals("Mon", ((TextView) screen.home.render(id).findViewById(R.id.day_item_1)).getText().toString());
		// Before showList the widget shows the pro-version notice in detail_text rather than the
		// list.
		assertEquals(context.getString(R.string.require_pro_version_details),
				((TextView) screen.home.render(id).findViewById(R.id.detail_text)).getText().toString());

		showList(id);
		Cursor grid = screen.home.getList(id).getCursor();
		// The first grid row holds the month label in its day column, formatted with the year and
		// without the day of month.
		grid.moveToFirst();
		assertEquals(DateUtils.formatDateTime(context, midnight, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY),
				grid.getString(DataCalendarProviderColumns.day.ordinal()));
		// Scanning stops at the first row after the label row that has a cell for today, leaving
		// the cursor on that row.
		int k = -1;
		while (k < 0 && grid.moveToNext())
			k = todayColumn(grid, midnight);
		// Today's cell carries the calendar colour, because of Dentist, and the calendar_today
		// drawable as its istoday value.
		assertEquals(GREEN, grid.getInt(grid.getColumnIndex("day_" + k + "_color1")));
		assertEquals(R.drawable.calendar_today, grid.getInt(grid.getColumnIndex("istoday" + k)));
		// The rendered cell at the same row and column must show today's day number. getIdentifier
		// looks up day_item_k by name because k is only known at run time.
		TextView day = (TextView) screen.home.row(id, grid.getPosition()).findViewById(context.getResources()
				.getIdentifier("day_item_" + k, "id", context.getPackageName()));
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), day.getText().toString());
	}

	@Test
	public void theAgendaButtonListsTheComingEventsAndTheCalendarButtonSwitchesBack() throws Exception {
		// Both settings are on, so rows show Today and Tomorrow headers and the event location.
		Preferences.setPref(context, Preferences.PREF_TODAY_TOMORROW, true);
		Preferences.setPref(context, Preferences.PREF_SHOW_LOCATION, true);
		int id = screen.add(CalendarWidget.class);
		showList(id);
		// EXTRA_WIDGET_TYPE "A" asks UpdateService to switch this widget to the agenda; the same
		// intent object with "C" switches it back below.
		Intent agenda = new Intent(context, UpdateService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
				.putExtra("EXTRA_WIDGET_TYPE", "A");
		// Each startCommand gets its own start id: 1, 2 and 3 in this test.
		Robolectric.buildService(UpdateService.class, agenda).create().startCommand(0, 1);
		HomeScreenRule.idle();
		// In agenda mode the calendar_button is shown as the way back.
		assertEquals(View.VISIBLE, screen.home.render(id).findViewById(R.id.calendar_button).getVisibility());
		assertEquals(java.util.Arrays.asList("Dentist", "Holiday"), agendaTitles(id));
		View first = screen.home.row(id, 0);
		assertEquals(context.getString(R.string.today), ((TextView) first.findViewById(R.id.day_header)).getText().toString());
		// With PREF_SHOW_LOCATION on, the date line ends with the location in parentheses.
		assertTrue(((TextView) first.findViewById(R.id.date_item)).getText().toString().endsWith("(Main St)"));
		assertEquals(context.getString(R.string.tomorrow), ((TextView) screen.home.row(id, 1).findViewById(R.id.day_header)).getText().toString());

		screen.home.click(id, 0, R.id.agenda_item);
		HomeScreenRule.idle();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Tapping the first agenda row must open the event with the Dentist id.
		assertEquals("content://com.android.calendar/events/" + dentist, opened.getDataString());

		Robolectric.buildService(UpdateService.class, agenda.putExtra("EXTRA_WIDGET_TYPE", "C")).create().startCommand(0, 2);
		HomeScreenRule.idle();
		// Back in calendar mode the agenda_button shows, and no row has a visible agenda_item.
		assertEquals(View.VISIBLE, screen.home.render(id).findViewById(R.id.agenda_button).getVisibility());
		assertEquals(0, agendaTitles(id).size());

		// restarted by the system with no intent, the service reloads every calendar widget in its mode
		Robolectric.buildService(UpdateService.class).create().get().onStartCommand(null, 0, 3);
		HomeScreenRule.idle();
		assertEquals(View.VISIBLE, screen.home.render(id).findViewById(R.id.agenda_button).getVisibility());
	}

	@Test
	public void aTapOnADayListsThatDayAndOpensAnEvent() throws Exception {
		int id = screen.add(CalendarWidget.class);
		showList(id);
		Cursor grid = screen.home.getList(id).getCursor();
		int k = -1;
		while (k < 0 && grid.moveToNext())
			k = todayColumn(grid, midnight);
		// The click hits the day cell in today's column, whose id item_layout_day_k is looked up
		// by name.
		screen.home.click(id, grid.getPosition(), context.getResources().getIdentifier("item_layout_day_" + k, "id", context.getPackageName()));
		HomeScreenRule.idle();
		Intent day = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The intent the tap started is used to build AgendaView, which lists that day.
		AgendaView list = Robolectric.buildActivity(AgendaView.class, day).setup().get();
		ListView rows = list.getListView();
		shadowOf(rows).populateItems();
		// Today's list must have two rows, the first ending with the Dentist title.
		assertEquals(2, rows.getCount());
		assertTrue(((TextView) rows.getChildAt(0)).getText().toString().endsWith("Dentist"));
		shadowOf(rows).performItemClick(0);
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals("content://com.android.calendar/events/" + dentist, opened.getDataString());
		// The opened intent must also carry the Dentist start time, 14:15 after local midnight, as
		// beginTime.
		assertEquals(midnight + 14 * 3600000L + 15 * 60000, opened.getLongExtra("beginTime", 0));
	}

	@Test
	public void theAgendaWidgetListsTheComingEventsAndReloadsWhenAnEventIsAdded() throws Exception {
		// Adding the AgendaWidget alone is enough for both events to be listed.
		int id = screen.add(AgendaWidget.class);
		assertEquals(java.util.Arrays.asList("Dentist", "Holiday"), agendaTitles(id));
		// Concert is placed two days after today's midnight at 19:00–21:00, after the Holiday, so
		// it is expected last.
		Device.event(calendar, "Concert", midnight + 2 * 24 * 3600000L + 19 * 3600000L, midnight + 2 * 24 * 3600000L + 21 * 3600000L, false, null);
		// idle lets the provider change reach the widget, which reloads without an explicit
		// requery.
		HomeScreenRule.idle();
		assertEquals(java.util.Arrays.asList("Dentist", "Holiday", "Concert"), agendaTitles(id));
		// refresh_text must stay hidden after the reload.
		assertEquals(View.GONE, screen.home.render(id).findViewById(R.id.refresh_text).getVisibility());
	}

	@Test
	public void theMenuOpensTheSettingsWithTheCalendarOptions() throws Exception {
		int id = screen.add(CalendarWidget.class);
		CalendarMenu menu = Robolectric.buildActivity(CalendarMenu.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		shadowOf(menu.getListView()).populateItems();
		// The calendar menu has a single entry, and clicking it opens the settings.
		assertEquals(1, menu.getListView().getCount());
		shadowOf(menu.getListView()).performItemClick(0);
		Intent settings = shadowOf(menu).getNextStartedActivity();
		// The started intent is reused to build the Calendar settings screen, so the values read
		// are the ones that screen would show.
		BaseConfigurationActivity screenSettings = (BaseConfigurationActivity) Robolectric.buildActivity(
				com.evvilin.colorize.Calendar.ConfigurationActivity.class, settings).setup().get();
		// Both lists must read "3" when nothing has been stored.
		assertEquals("3", ((android.preference.ListPreference) screenSettings.findPreference("PREF_ITEM_LIMIT_4")).getValue());
		assertEquals("3", ((android.preference.ListPreference) screenSettings.findPreference("PREF_FIX")).getValue());
		assertTrue(screenSettings.findPreference("PREF_TODAY_TOMORROW") instanceof android.preference.CheckBoxPreference);
	}

	@Test
	public void everyFixVariantColoursTheEventDayAndTheFirstSaysToday() throws Exception {
		// PREF_FIX "1" and "2" each build the grid straight from the provider for widget id 1,
		// with no widget added, and both must colour today's cell.
		for (String fix : new String[] { "1", "2" }) {
			Preferences.setPref(context, Preferences.PREF_FIX, fix);
			Cursor grid = query("widget_calendar/1", CalendarDataProvider.PROJECTION_CALENDAR);
			int k = -1;
			while (k < 0 && grid.moveToNext())
				k = todayColumn(grid, midnight);
			assertEquals("PREF_FIX " + fix, GREEN, grid.getInt(grid.getColumnIndex("day_" + k + "_color1")));
			// Each cursor is closed before the next setting is tried.
			grid.close();
		}
		Preferences.setPref(context, Preferences.PREF_FIX, "1");
		Preferences.setPref(context, Preferences.PREF_TODAY_TOMORROW, true);
		// With today/tomorrow headers on and PREF_FIX "1", the first agenda row must be headed
		// Today.
		Cursor agenda = query("widget_agenda/1", CalendarDataProvider.PROJECTION_AGENDA);
		agenda.moveToFirst();
		assertEquals(context.getString(R.string.today),
				agenda.getString(CalendarDataProvider.DataAgendaProviderColumns.header.ordinal()));
		agenda.close();
	}

	@Test
	public void theV1MonthGridPastDecemberColoursJanuarysEvents() throws Exception {
		// month keeps the current zero-based month before the date is moved to 4 January of next
		// year at local midnight.
		Calendar january4 = Calendar.getInstance();
		int month = january4.get(Calendar.MONTH);
		january4.set(january4.get(Calendar.YEAR) + 1, Calendar.JANUARY, 4, 0, 0, 0);
		january4.set(Calendar.MILLISECOND, 0);
		// Skiing runs 10:00–12:00 on that day.
		Device.event(calendar, "Skiing", january4.getTimeInMillis() + 10 * 3600000L, january4.getTimeInMillis() + 12 * 3600000L, false, null);
		Preferences.setPref(context, Preferences.PREF_FIX, "1");
		// the grid runs from this month to January
		Preferences.setPref(context, "PREF_ITEM_LIMIT_4", String.valueOf(13 - month));
		// PREF_ITEM_LIMIT_4 holds 13 - month months. In November (month 10) that is 3, covering
		// November, December and January; in January (month 0) it is 13.
		Cursor grid = query("widget_calendar/1", CalendarDataProvider.PROJECTION_CALENDAR);
		int k = -1;
		// The week row holding 4 January is found by matching its local midnight, as done for
		// today.
		while (k < 0 && grid.moveToNext())
			k = todayColumn(grid, january4.getTimeInMillis());
		assertEquals(GREEN, grid.getInt(grid.getColumnIndex("day_" + k + "_color1")));
		grid.close();
	}

	@Test
	public void westOfUtcAllDayEventsKeepTheirUtcDates() throws Exception {
		// New York lies west of UTC, so an all-day event starting at UTC midnight begins on the
		// previous local evening. restoreZone also undoes this setDefault.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
		// All events from events() are removed, so the agenda holds only the two added below.
		Device.resolver().delete(Device.EVENTS, null, null);
		Calendar today = Calendar.getInstance();
		long day = 24 * 3600000L;
		// Tomorrow's UTC midnight, built the same way as in events().
		long tomorrow = Date.UTC(today.get(Calendar.YEAR) - 1900, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 0);
		Device.event(calendar, "Grandma's 90th", tomorrow, tomorrow + day, true, null);
		// Camp covers three UTC days, starting three days after tomorrow.
		Device.event(calendar, "Camp", tomorrow + 3 * day, tomorrow + 6 * day, true, null);
		Preferences.setPref(context, Preferences.PREF_TODAY_TOMORROW, true);
		Preferences.setPref(context, Preferences.PREF_FIX, "1");
		Cursor agenda = query("widget_agenda/1", CalendarDataProvider.PROJECTION_AGENDA);
		agenda.moveToFirst();
		// With FORMAT_UTC the expected header shows tomorrow's UTC date; formatted in the local
		// zone it would show the day before.
		assertEquals(DateUtils.formatDateRange(context, tomorrow, tomorrow + day,
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_UTC),
				agenda.getString(CalendarDataProvider.DataAgendaProviderColumns.header.ordinal()));
		agenda.close();

		// PREF_FIX "3" is checked on the last row, Camp, whose startDay must show its UTC date
		// range.
		Preferences.setPref(context, Preferences.PREF_FIX, "3");
		agenda = query("widget_agenda/1", CalendarDataProvider.PROJECTION_AGENDA);
		agenda.moveToLast();
		assertEquals(DateUtils.formatDateRange(context, tomorrow + 3 * day, tomorrow + 6 * day, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_UTC),
				agenda.getString(CalendarDataProvider.DataAgendaProviderColumns.startDay.ordinal()));
		agenda.close();
	}
}
