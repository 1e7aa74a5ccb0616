/*
 * Drives the Bookmark widget through a simulated home screen. @Before installs three browser
 * bookmarks and then a HomeScreenRule. Each test adds the widget and reads rows, taps or menu
 * choices back from screen.home. The third bookmark argument decides the default order: 40, 12 and
 * 5 give Atlas, News, Mail. Only News has a picture. After a preference changes, the list needs a
 * requery before its rows reflect the change.
 */
package com.evvilin.colorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvilin.colorize.Bm.BookmarkMenu;
import com.evvilin.colorize.Bm.BookmarkWidget;
import com.evvilin.core.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DeviceProvider;

/** The Bookmark widget on the home screen, on bookmarks inserted into the browser's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Created last in bookmarks(), once the bookmarks are in place.
	 */
	private HomeScreenRule screen;

	@Before
	public void bookmarks() {
		Device.setUp(DeviceProvider.BROWSER);
		Device.bookmark("News", "http://news.example/", 12, 3000, 1000, Device.picture(Device.RED));
		Device.bookmark("Atlas", "http://atlas.example/", 40, 1000, 3000, null);
		Device.bookmark("Mail", "http://mail.example/", 5, 2000, 2000, null);
		screen = new HomeScreenRule();
	}

	/**
	 * Reads the name_item text of every row the list currently holds, in list order.
	 */
	private List<String> titles(int id) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < screen.home.getList(id).getCount(); i++)
			titles.add(((TextView) screen.home.row(id, i).findViewById(R.id.name_item)).getText().toString());
		return titles;
	}

	@Test
	public void theWidgetListsTheBookmarksMostVisitedFirst() throws Exception {
		int id = screen.add(BookmarkWidget.class);
		assertEquals(Arrays.asList("Atlas", "News", "Mail"), titles(id));
		// Row 1 is News, the only bookmark given a picture. Row 0 is Atlas, which has none and
		// falls back to the app_web_browser_sm resource.
		ImageView favicon = (ImageView) screen.home.row(id, 1).findViewById(R.id.favicon_item);
		assertNotNull(favicon.getDrawable());
		assertEquals(R.drawable.app_web_browser_sm,
				shadowOf(((ImageView) screen.home.row(id, 0).findViewById(R.id.favicon_item)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theSortSettingOrdersTheList() throws Exception {
		int id = screen.add(BookmarkWidget.class);
		// Each entry is a sort code followed by the expected titles. Under "R" the order follows
		// the fourth bookmark argument from high to low (3000, 2000, 1000). Under "C" it follows
		// the fifth argument. Under "A" the titles are alphabetical. "A" and "C" give the same
		// order with this data, so the test does not tell them apart.
		String[][] sorts = { { "R", "News", "Mail", "Atlas" }, { "C", "Atlas", "Mail", "News" }, { "A", "Atlas", "Mail", "News" } };
		for (String[] sort : sorts) {
			Preferences.setPref(context, Preferences.PREF_BOOKMARK_SORT, sort[0]);
			// requery makes the list read the new sort before titles() looks at it.
			screen.home.getList(id).requery();
			// The sort code is the assertion message, so a failure names the setting that broke.
			assertEquals(sort[0], Arrays.asList(sort[1], sort[2], sort[3]), titles(id));
		}
	}

	@Test
	public void aTapOpensTheBookmark() throws Exception {
		int id = screen.add(BookmarkWidget.class);
		// Position 2 in the default order is Mail (third argument 5, the lowest), so the started
		// view intent must carry its address.
		screen.home.click(id, 2, R.id.item_layout);
		HomeScreenRule.idle();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://mail.example/", opened.getDataString());
	}

	@Test
	public void theMenuSwitchesToThumbnailsAndOpensTheSettings() throws Exception {
		int id = screen.add(BookmarkWidget.class);
		BookmarkMenu menu = Robolectric.buildActivity(BookmarkMenu.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		// populateItems builds the rows so performItemClick has views to click. Item 1 switches
		// BOOKMARK_MODE from its default "L" to "T".
		shadowOf(menu.getListView()).populateItems();
		shadowOf(menu.getListView()).performItemClick(1);
		HomeScreenRule.idle();
		assertEquals("T", Preferences.getString(context, "BOOKMARK_MODE", "L"));
		// Rendering again picks up the new mode: rows gain thumbnail_item, and the list
		// container's first child becomes a GridView.
		screen.home.render(id);
		assertNotNull(screen.home.row(id, 0).findViewById(R.id.thumbnail_item));
		assertEquals(GridView.class, ((android.view.ViewGroup) screen.home.render(id).findViewById(R.id.widget_list_msgs_layout)).getChildAt(0).getClass());

		// A fresh menu is built for the second choice, item 2, which only starts the settings
		// activity.
		menu = Robolectric.buildActivity(BookmarkMenu.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		shadowOf(menu.getListView()).populateItems();
		shadowOf(menu.getListView()).performItemClick(2);
		assertEquals(com.evvilin.colorize.Bm.ConfigurationActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutProSortAndTextPositionStayLocked() throws Exception {
		// Widget id 1 is used without adding a widget, because the settings screen alone decides
		// which options are locked.
		BaseConfigurationActivity settings = Robolectric.buildActivity(com.evvilin.colorize.Bm.ConfigurationActivity.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1)).setup().get();
		assertFalse(settings.findPreference("PREF_BOOKMARK_SORT").isEnabled());
		assertFalse(settings.findPreference(Preferences.getTextPositionKey(5)).isEnabled());
	}
}
