package com.evvilin.colorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.evvilin.colorize.Bm.BmDataProvider;
import com.evvilin.colorize.Bm.BookmarkWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.HomeScreen;

/** A widget's life on the home screen: placed, configured, shown, loading, re-announced. */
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
		assertEquals(BmDataProvider.CONTENT_URI_WIDGET + "/" + id, list.data.toString());

		BookmarkWidget.setLoading(context, id, BookmarkWidget.ACTION_NOTIFY_LOADING, true);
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
		HomeScreen.ScrollList first = screen.home.getList(id);

		screen.home.sendReady(id, 1);
		HomeScreenRule.idle();
		assertEquals(context.getString(R.string.launcher_not_support), text(screen.home.render(id), R.id.detail_text));

		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + context.getPackageName())));
		HomeScreenRule.idle();
		assertNotSame("the widget asked for its list again", first, screen.home.getList(id));

		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(context, BookmarkWidget.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		HomeScreenRule.idle();
	}
}
