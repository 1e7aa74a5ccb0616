/*
 * Checks the Message widget end to end. Before each test it resets the SMS and contacts providers,
 * inserts one contact and three messages, and creates a fresh HomeScreenRule. Each test then adds
 * the widget and reads its rendered rows, follows taps, a refresh and an SMS broadcast, or queries
 * MessageDataProvider directly. A recording contacts provider keeps every cursor it returns so a
 * test can check the widget closes them, and the unread-only, thread and time-offset preferences
 * are written per test and observed through the provider's rows.
 */
package com.evvilin.colorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.evvilin.colorize.Message.MessageDataProvider;
import com.evvilin.colorize.Message.MessageMenu;
import com.evvilin.colorize.Message.MessageWidget;
import com.evvilin.colorize.Message.UpdateService;
import com.evvilin.core.Contact.ContactManager;
import com.evvilin.core.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.DeviceProvider;

/** The Message widget on the home screen, on messages inserted into the phone's SMS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * One timestamp that every inserted message is offset from, also used to compute the expected
	 * shifted time.
	 */
	private final long now = System.currentTimeMillis();
	private HomeScreenRule screen;
	/**
	 * Contact id returned for Ann, needed to build the expected contact address on the avatar tap.
	 */
	private long ann;

	/** The phone's contacts, keeping each cursor they hand out. */
	public static class RecordingContacts extends DeviceProvider {
		/**
		 * Static because Robolectric creates the provider instance; cleared in the setup so each
		 * test sees only its own lookups.
		 */
		static final List<Cursor> handedOut = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Each cursor is recorded before it is returned, so a test can later assert isClosed
			// on every one.
			Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
			handedOut.add(c);
			return c;
		}
	}

	@Before
	public void messages() {
		RecordingContacts.handedOut.clear();
		// Registers the recording class under the contacts authority, so the widget's sender
		// lookups go through it.
		Robolectric.setupContentProvider(RecordingContacts.class, DeviceProvider.CONTACTS);
		Device.setUp(DeviceProvider.SMS);
		ContactManager.getContactManager().clear();
		// serviceIntent is static on UpdateService, so it is reset to keep an earlier test's
		// intent out of the alarm assertion.
		UpdateService.serviceIntent = null;
		ann = Device.contact("Ann", false, "5550101", Device.picture(Device.RED));
		// Three messages: two on thread 7 from Ann's number (3 minutes and 5 hours old, only the
		// newer unread) and one read message from an unknown number, an hour old. Newest first
		// they become rows 0, 1 and 2: the lunch question, the parcel notice, then "Morning".
		Device.sms(7, "5550101", "Lunch at noon?", now - 3 * 60000, false);
		Device.sms(9, "5559999", "Your parcel is on its way", now - 60 * 60000, true);
		Device.sms(7, "5550101", "Morning", now - 5 * 3600000, true);
		screen = new HomeScreenRule();
	}

	/**
	 * Text of one view inside a rendered list row of the given widget.
	 */
	private String text(int id, int row, int view) {
		return ((TextView) screen.home.row(id, row).findViewById(view)).getText().toString();
	}

	@Test
	public void theWidgetListsTheInboxWithSendersAndUnreadMarkers() throws Exception {
		int id = screen.add(MessageWidget.class);
		// Row 0 shows Ann's name resolved from contacts, while row 1 keeps the number because no
		// contact has 5559999; only the unread row shows its marker.
		assertEquals(3, screen.home.getList(id).getCount());
		assertEquals("Ann", text(id, 0, R.id.from_item));
		assertEquals("Lunch at noon?", text(id, 0, R.id.content_item));
		assertEquals("5559999", text(id, 1, R.id.from_item));
		assertEquals(View.VISIBLE, screen.home.row(id, 0).findViewById(R.id.message_unread).getVisibility());
		assertEquals(View.GONE, screen.home.row(id, 1).findViewById(R.id.message_unread).getVisibility());
		// At least one sender lookup must have happened, and each of its cursors must be closed
		// afterwards.
		assertFalse(RecordingContacts.handedOut.isEmpty());
		for (Cursor lookup : RecordingContacts.handedOut)
			assertTrue("a sender lookup leaves its cursor open", lookup.isClosed());
	}

	@Test
	public void tapsOpenTheConversationAndTheSender() throws Exception {
		int id = screen.add(MessageWidget.class);
		// Tapping the row body opens thread 7 of row 0; tapping the avatar opens Ann's contact by
		// the id saved in setup.
		screen.home.click(id, 0, R.id.item_layout);
		HomeScreenRule.idle();
		assertEquals("content://mms-sms/conversations/7", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		screen.home.click(id, 0, R.id.profile_image_item);
		HomeScreenRule.idle();
		assertEquals("content://contacts/people/" + ann, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void theRefreshButtonAndAReceivedSmsReloadTheList() throws Exception {
		int id = screen.add(MessageWidget.class);
		// Query count before the refresh, so exactly one extra reload can be asserted.
		int queries = screen.home.getList(id).getQueryCount();
		screen.home.render(id).findViewById(R.id.refresh_button).performClick();
		// The click only records a started service; the test runs UpdateService itself with the
		// captured intent to perform the reload.
		Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(UpdateService.class, refresh).create().startCommand(0, 1);
		HomeScreenRule.idle();
		assertEquals(queries + 1, screen.home.getList(id).getQueryCount());

		// A new unread message from Ann dated now, so it sorts ahead of every other row.
		Device.sms(11, "5550101", "On my way", now, false);
		// After the broadcast the next alarm must carry UpdateService.serviceIntent, and the list
		// must hold four rows with the new message first.
		context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		HomeScreenRule.idle();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		assertEquals(UpdateService.serviceIntent, alarms.getNextScheduledAlarm().operation);
		assertEquals(4, screen.home.getList(id).getCount());
		assertEquals("On my way", text(id, 0, R.id.content_item));
	}

	@Test
	public void markAllAsReadClearsTheUnreadMarkers() throws Exception {
		int id = screen.add(MessageWidget.class);
		MessageMenu menu = Robolectric.buildActivity(MessageMenu.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		// populateItems makes the menu list create its item views so performItemClick on item 0
		// can fire.
		shadowOf(menu.getListView()).populateItems();
		shadowOf(menu.getListView()).performItemClick(0);
		HomeScreenRule.idle();
		// Afterwards the SMS provider must have no unread rows, and all three widget rows must
		// hide their markers.
		Cursor unread = Device.resolver().query(Device.INBOX, null, "read = 0", null, null);
		assertEquals(0, unread.getCount());
		unread.close();
		for (int row = 0; row < 3; row++)
			assertEquals(View.GONE, screen.home.row(id, row).findViewById(R.id.message_unread).getVisibility());
	}

	@Test
	public void unreadOnlyThreadModeAndTheTimeOffsetShapeTheRows() {
		// Unread-only: of the three messages only the lunch question is unread, so widget 1 gets a
		// single row.
		Preferences.setPref(context, Preferences.PREF_UNREAD, true);
		Cursor rows = Device.resolver().query(MessageDataProvider.CONTENT_URI_WIDGET.buildUpon().appendPath("1").build(),
				MessageDataProvider.PROJECTION_APPWIDGETS, null, null, null);
		assertEquals(1, rows.getCount());
		rows.close();

		Preferences.setPref(context, Preferences.PREF_UNREAD, false);
		// Thread mode gives one row per sender, Ann's number and 5559999, so two rows; the first
		// row's date string is kept for comparison.
		Preferences.setPref(context, Preferences.PREF_SMS_THREAD, true);
		rows = Device.resolver().query(MessageDataProvider.CONTENT_URI_WIDGET.buildUpon().appendPath("1").build(),
				MessageDataProvider.PROJECTION_APPWIDGETS, null, null, null);
		assertEquals("one line a sender", 2, rows.getCount());
		rows.moveToFirst();
		String plain = rows.getString(MessageDataProvider.DataProviderColumns.date_str.ordinal());
		rows.close();

		Preferences.setPref(context, Preferences.PREF_TIME_FORMAT, true);
		// With PREF_TIME_FORMAT on and an offset of "2", the first row's date is the lunch message
		// time plus 2 * 3600000 ms, formatted by getNiceTimeStamp with true.
		Preferences.setPref(context, "PREF_TIME_OFFSET", "2");
		rows = Device.resolver().query(MessageDataProvider.CONTENT_URI_WIDGET.buildUpon().appendPath("1").build(),
				MessageDataProvider.PROJECTION_APPWIDGETS, null, null, null);
		rows.moveToFirst();
		String shifted = rows.getString(MessageDataProvider.DataProviderColumns.date_str.ordinal());
		rows.close();
		assertFalse(plain.equals(shifted));
		assertEquals(com.evvilin.core.Date.TimeUtils.getNiceTimeStamp(now - 3 * 60000 + 2 * 3600000L, true), shifted);
	}

	@Test
	public void withoutProTheMessageOptionsStayLocked() throws Exception {
		// With no pro state set, the three pro options are disabled while the time offset stays
		// enabled.
		BaseConfigurationActivity settings = Robolectric.buildActivity(com.evvilin.colorize.Message.ConfigurationActivity.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1)).setup().get();
		assertFalse(settings.findPreference("PREF_UNREAD").isEnabled());
		assertFalse(settings.findPreference("PREF_SMS_THREAD").isEnabled());
		assertFalse(settings.findPreference("PREF_HIDE_PROFILE_PIC").isEnabled());
		assertTrue(settings.findPreference("PREF_TIME_OFFSET").isEnabled());
	}
}
