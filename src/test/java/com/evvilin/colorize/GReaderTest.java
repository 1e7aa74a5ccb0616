/*
 * Exercises the Google Reader widget against a local GoogleService. Setup creates an account with
 * two subscriptions and three items, adds the same account to the phone's AccountManager, and
 * creates the cache directory that favicons are saved into. Tests log in with the form or the
 * phone's account, sync subscriptions into GReaderDataProvider, place the widget, and check its
 * rows, the item screens and the raw GReader calls. The helpers build on each other: loaded calls
 * synced, which logs in first.
 */
package com.evvilin.colorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.evvilin.colorize.GReader.GReaderDataProvider;
import com.evvilin.colorize.GReader.GReaderFragmentPagerSupport;
import com.evvilin.colorize.GReader.GReaderLogin;
import com.evvilin.colorize.GReader.GReaderMenu;
import com.evvilin.colorize.GReader.GReaderSubScription;
import com.evvilin.colorize.GReader.GReaderView;
import com.evvilin.colorize.GReader.GReaderWidget;
import com.evvilin.colorize.GReader.UpdateService;
import com.evvilin.core.GReader.Feed;
import com.evvilin.core.GReader.GReader;
import com.evvilin.core.GReader.SubScription;
import com.evvilin.core.Preferences;
import com.evvilin.core.Utils;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import standin.GoogleService;
import standin.WebServer;

/** The Google Reader widget against the Google stand-in: log-in, subscriptions, items. */
@RunWith(RobolectricTestRunner.class)
public class GReaderTest {

	private static final String EMAIL = "fan@gmail.com";
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * One timestamp for the whole test, so the item dates below keep a fixed order.
	 */
	private final long now = System.currentTimeMillis();
	private WebServer web;
	private GoogleService google;
	private Account phoneAccount;
	private HomeScreenRule screen;

	@Before
	public void server() throws Exception {
		web = new WebServer();
		google = new GoogleService(web);
		google.account(EMAIL, "pw");
		GoogleService.Subscription sky = google.subscription("sky", "Sky News");
		sky.label = "News";
		// Items are dated now minus 3600000, 1800000 and 600000 ms, so newest first they run
		// Bread, Clear skies, Storm ahead.
		google.item(sky, "Storm ahead", "<p>Rain and wind</p>", now - 3600000);
		google.item(sky, "Clear skies", "<p>Sun</p>", now - 1800000);
		google.item(google.subscription("cook", "Cooking"), "Bread", "<p>Flour</p>", now - 600000);
		// The same address is added as a phone account. The log-in screen can then offer it, and
		// the account log-in test can give it a token.
		phoneAccount = new Account(EMAIL, "com.google");
		shadowOf(AccountManager.get(context)).addAccount(phoneAccount);
		UpdateService.serviceIntent = null;
		// made by the settings screen when the app is set up
		Utils.createCacheDirectory();
		screen = new HomeScreenRule();
	}

	@After
	public void stop() {
		web.stop();
	}

	private void login(String password) throws Exception {
		GReaderLogin login = Logins.google(password);
		// The log-in screen must come up with the address already filled in.
		assertEquals(EMAIL, ((EditText) login.findViewById(R.id.username_textbox)).getText().toString());
	}

	private GReaderSubScription synced() throws Exception {
		login("pw");
		GReaderSubScription subscriptions = Robolectric.buildActivity(GReaderSubScription.class).setup().get();
		subscriptions.findViewById(R.id.sync_button).performClick();
		// The service holds two subscriptions, so a list of two means the sync stored both.
		HomeScreenRule.until("the sync", () -> subscriptions.getListView().getCount() == 2);
		return subscriptions;
	}

	private int loaded() throws Exception {
		synced();
		int id = screen.loaded(GReaderWidget.class, UpdateService.class);
		// All three items from both subscriptions reach the widget.
		assertEquals(3, screen.home.getList(id).getCount());
		return id;
	}

	@Test
	public void clientLogInAndThePhonesAccountLogIn() throws Exception {
		// A wrong password raises the failure toast and leaves the stored key empty. The right one
		// stores a non-empty key.
		login("wrong");
		assertEquals("Login failed.", ShadowToast.getTextOfLatestToast());
		assertEquals("", GReaderLogin.getAuthKey(context));
		login("pw");
		assertEquals("Login succeeded.", ShadowToast.getTextOfLatestToast());
		assertNotEquals("", GReaderLogin.getAuthKey(context));

		// The phone account gets a reader token issued by the service itself, so tapping the
		// account button logs in without a password.
		AccountManager.get(context).setAuthToken(phoneAccount, "reader", google.issue(EMAIL));
		GReaderLogin login = Robolectric.buildActivity(GReaderLogin.class).setup().get();
		assertEquals(EMAIL, ((TextView) login.findViewById(R.id.gaccount_button)).getText().toString());
		// Toasts are reset so the wait below ends only on the toast this tap raises.
		ShadowToast.reset();
		login.findViewById(R.id.gaccount_button).performClick();
		HomeScreenRule.until("the account log-in", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Login succeeded.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSyncListsTheSubscriptionsWithTheirFaviconsAndCountsAndOneCanBeDeleted() throws Exception {
		GReaderSubScription subscriptions = synced();
		for (GoogleService.Subscription site : google.subscriptions) {
			// The favicon file name is derived from the subscription's URL. Each subscription's
			// file is awaited in the cache.
			String favicon = Utils.getCacheFilePath(SubScription.getFaviconName(SubScription.getUrl(site.id)));
			HomeScreenRule.until("the favicon of " + site.title, () -> new File(favicon).exists());
		}
		Cursor stored = context.getContentResolver().query(GReaderDataProvider.CONTENT_URI_SUBSCRIPTION_DATA,
				GReaderDataProvider.PROJECTION_SUBSCRIPTION, "title = ?", new String[] { "Sky News" }, null);
		assertTrue(stored.moveToFirst());
		// Sky News has two items, so its stored count is 2.
		assertEquals("2", stored.getString(GReaderDataProvider.SubScriptionDataProviderColumns.count.ordinal()));
		stored.close();

		// Item id 1 with menu info pointing at list position 0, as a long press on the first row
		// would deliver it.
		RoboMenuItem delete = new RoboMenuItem(1) {
			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		};
		subscriptions.onContextItemSelected(delete);
		// The delete removes the row from both the list and the provider.
		assertEquals(1, subscriptions.getListView().getCount());
		assertEquals(1, GReaderDataProvider.getSubScriptions(context).size());
	}

	@Test
	public void theWidgetListsTheSubscriptionsItems() throws Exception {
		int id = loaded();
		View first = screen.home.row(id, 0);
		assertEquals("Bread", ((TextView) first.findViewById(R.id.title_item)).getText().toString());
		assertEquals("Cooking", ((TextView) first.findViewById(R.id.subscription_item)).getText().toString());
	}

	@Test
	public void withoutSubscriptionsARefreshClearsItsLoadingLine() throws Exception {
		login("pw");
		// With no sync there are no subscriptions to fetch, yet loaded must still see the loading
		// line clear.
		screen.loaded(GReaderWidget.class, UpdateService.class);
	}

	@Test
	public void aTapOpensTheItemMarkedReadAndThePagerPagesThroughTheItems() throws Exception {
		int id = loaded();
		// Row 1 is Clear skies. Opening it must mark that item read in the provider.
		screen.home.click(id, 1, R.id.item_layout);
		HomeScreenRule.idle();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		GReaderView view = Robolectric.buildActivity(GReaderView.class, open).setup().get();
		assertEquals("Clear skies", ((TextView) view.findViewById(R.id.title_text)).getText().toString());
		Cursor read = context.getContentResolver().query(GReaderDataProvider.CONTENT_URI_FEED_DATA, GReaderDataProvider.PROJECTION_FEED,
				"_id = ? AND read = '1'", new String[] { open.getStringExtra("EXTRA_DATA_ID") }, null);
		assertEquals(1, read.getCount());
		read.close();
		view.findViewById(R.id.title_text).performClick();
		// Tapping the title opens the item's link, which here is the subscription's site followed
		// by /Clear-skies.
		assertEquals(google.subscriptions.get(0).site + "/Clear-skies", shadowOf(view).getNextStartedActivity().getDataString());

		GReaderFragmentPagerSupport pager = Robolectric.buildActivity(GReaderFragmentPagerSupport.class, open).setup().get();
		assertEquals("the unread items", 2, ((android.support.v4.view.ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());
		HomeScreenRule.assertNoClosedManagedCursor(view, pager);
	}

	@Test
	public void withoutProTheMenuOffersAllItemsAndSettings() throws Exception {
		// This menu has two entries. Item 0 stores A under PREF_DATA_11, and the settings screen
		// keeps the internal-browser preference disabled.
		GReaderMenu menu = Robolectric.buildActivity(GReaderMenu.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1)).setup().get();
		shadowOf(menu.getListView()).populateItems();
		assertEquals(2, menu.getListView().getCount());
		shadowOf(menu.getListView()).performItemClick(0);
		assertEquals("A", Preferences.getString(context, "PREF_DATA_11", ""));
		BaseConfigurationActivity settings = Robolectric.buildActivity(com.evvilin.colorize.GReader.ConfigurationActivity.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1)).setup().get();
		assertFalse(settings.findPreference("PREF_INTERNAL_BROWSER").isEnabled());
	}

	@Test
	public void theReaderCallsReadSubscriptionsCountsAndItemsOldestFirst() throws Exception {
		login("pw");
		String key = GReaderLogin.getAuthKey(context);
		// The raw calls use the stored auth key directly, without going through the widget.
		List<SubScription> list = GReader.getSubscriptionList(key);
		assertEquals("News", list.get(0).categories_label);
		assertEquals("1", GReader.getSubscriptionUnreadCount(key).get(1).count);
		SubScription sky = list.get(0);
		// With n = 1 only the newest item, Clear skies, comes back. With n = 50 both come back,
		// oldest first, starting with Storm ahead.
		List<Feed> items = GReader.getFeed(key, sky, 1);
		assertEquals("n limits the items to the newest", 1, items.size());
		assertEquals("Clear skies", items.get(0).title);
		assertEquals(2, GReader.getFeed(key, sky, 50).size());
		assertEquals("Storm ahead", GReader.getFeed(key, sky, 50).get(0).title);
		// The favicon name starts with favicon_ and contains no slash, so it stays a plain file
		// name inside the cache directory.
		assertTrue(SubScription.getFaviconName(sky.getUrl()).startsWith("favicon_"));
		assertFalse(SubScription.getFaviconName(sky.getUrl()).contains("/"));
		// A key the service refuses makes the call throw IOException. Reaching the next line fails
		// the test.
		try {
			GReader.getSubscriptionList("not-a-key");
			throw new AssertionError("a refused key throws");
		} catch (java.io.IOException expected) {
		}
	}
}
