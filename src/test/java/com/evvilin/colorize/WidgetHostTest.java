/*
 * Follows a widget through the HomeScreen host: it is placed, renders its header and loading text,
 * receives its scrollable list, learns the host cannot scroll, has its list re-announced after a
 * package update, and is removed. The last test uses a bare HomeScreen to check that
 * UpdateService's alarm is set when the first TimeLine widget is placed and cancelled when the
 * last is removed.
 */
package com.evvilin.colorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.evvilin.colorize.Bm.BmDataProvider;
import com.evvilin.colorize.Bm.BookmarkWidget;
import com.evvilin.colorize.TimeLine.TimeLineWidget;
import com.evvilin.colorize.TimeLine.UpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.HomeScreen;

/** A widget's life on the home screen: placed, configured, shown, loading, re-announced, removed. */
@RunWith(RobolectricTestRunner.class)
public class WidgetHostTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	@Test
	public void placedWidgetShowsItsHeaderAsksForItsListAndShowsLoading() throws Exception {
		HomeScreenRule screen = new HomeScreenRule();
		int id = screen.add(BookmarkWidget.class);

		View widget = screen.home.render(id);
		assertEquals("Bookmarks", text(widget, R.id.widget_title));
		assertEquals(View.GONE, widget.findViewById(R.id.refresh_text).getVisibility());
		HomeScreen.ScrollList list = screen.home.getList(id);
		assertNotNull("the widget asked the host for its list", list);
		// The list's data URI is the provider's widget URI with the widget id appended; id 7, for
		// example, gives CONTENT_URI_WIDGET + "/7".
		assertEquals(BmDataProvider.CONTENT_URI_WIDGET + "/" + id, list.data.toString());

		BookmarkWidget.setLoading(context, id, BookmarkWidget.ACTION_NOTIFY_LOADING, true);
		// Idling lets the loading update reach the host before the widget is rendered again.
		HomeScreenRule.idle();
		widget = screen.home.render(id);
		assertEquals(View.VISIBLE, widget.findViewById(R.id.refresh_text).getVisibility());
		assertEquals(context.getString(R.string.loading), text(widget, R.id.refresh_text));
		BookmarkWidget.setLoading(context, id, BookmarkWidget.ACTION_NOTIFY_LOADING, false);
		HomeScreenRule.idle();
		assertEquals(View.GONE, screen.home.render(id).findViewById(R.id.refresh_text).getVisibility());
	}

	@Test
	public void aHostWithoutScrollingGetsTheNotSupportedTextAndAnUpdateReannounces() throws Exception {
		HomeScreenRule screen = new HomeScreenRule();
		int id = screen.add(BookmarkWidget.class);

		// This ready message makes the widget switch to its not-supported layout, which the next
		// assertions check.
		screen.home.sendReady(id, 1);
		HomeScreenRule.idle();
		assertEquals(context.getString(R.string.launcher_not_support), text(screen.home.render(id), R.id.detail_text));

		assertNull("the not-supported layout closed the list", screen.home.getList(id));
		// A package update must make the widget ask for its list again.
		packageReplaced();
		assertNotNull("the widget asked for its list again", screen.home.getList(id));

		screen.home.remove(id);
		HomeScreenRule.idle();
		// After removal the same update must not bring the list back.
		packageReplaced();
		assertNull("a removed widget is not announced again", screen.home.getList(id));
	}

	/** The system hands PACKAGE_REPLACED to each receiver of the package whose filter takes it. */
	private void packageReplaced() {
		Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + context.getPackageName()));
		for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(replaced, 0))
			context.sendBroadcast(new Intent(replaced).setClassName(context, receiver.activityInfo.name));
		HomeScreenRule.idle();
	}

	@Test
	public void placingTheFirstTimeLineWidgetSetsItsAlarmAndRemovingTheLastCancelsIt() throws Exception {
		HomeScreen home = new HomeScreen(context);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		// The static field may hold a value from an earlier test, so it is reset to make the null
		// check after removal meaningful.
		UpdateService.serviceIntent = null;
		home.place(TimeLineWidget.class);
		HomeScreenRule.idle();
		// The first scheduled alarm must carry the PendingIntent that UpdateService stored.
		assertEquals(UpdateService.serviceIntent, alarms.getNextScheduledAlarm().operation);

		home.remove(home.lastAppWidgetId());
		HomeScreenRule.idle();
		assertNull(UpdateService.serviceIntent);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
