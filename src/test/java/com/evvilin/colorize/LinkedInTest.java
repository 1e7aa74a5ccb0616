/*
 * Exercises the LinkedIn widget against a local LinkedInService holding one network update with
 * two likes and one comment. Tests log in through Logins, place and refresh the widget, post a
 * status, and check the menu's preference keys and the JSON transform. The server is stopped after
 * each test, and one test stops it early to check a status post that cannot be sent.
 */
package com.evvilin.colorize;

import static com.evvilin.colorize.HomeScreenRule.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvilin.colorize.LinkedIn.LinkedInLogin;
import com.evvilin.colorize.LinkedIn.LinkedInMenu;
import com.evvilin.colorize.LinkedIn.LinkedInPost;
import com.evvilin.colorize.LinkedIn.LinkedInWidget;
import com.evvilin.colorize.LinkedIn.UpdateService;
import com.evvilin.core.LinkedIn.LinkedInStreamTransforms;
import com.evvilin.core.LinkedIn.PeopleNetworkUpdateItem;
import com.evvilin.core.Preferences;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.LinkedInService;
import standin.WebServer;

/** The LinkedIn widget against the LinkedIn stand-in: log-in, network updates, status posting. */
@RunWith(RobolectricTestRunner.class)
public class LinkedInTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private WebServer web;
	private LinkedInService linkedIn;
	private HomeScreenRule screen;

	@Before
	public void server() throws Exception {
		web = new WebServer();
		// The logged-in member's name, which a posted status then shows as its author.
		linkedIn = new LinkedInService(web, "Color", "Fan");
		// Dated before now, so a status posted during the test sorts above it.
		LinkedInService.Update hired = linkedIn.update("Dana", "Reyes", "Started a new job", System.currentTimeMillis() - 3600000);
		hired.likes = 2;
		hired.comments = 1;
		// Cleared so each test's update service starts without an intent left over from an earlier
		// test.
		UpdateService.serviceIntent = null;
		screen = new HomeScreenRule();
	}

	@After
	public void stop() {
		web.stop();
	}

	private void login() throws Exception {
		Logins.linkedIn();
	}

	private int loaded() throws Exception {
		return screen.loaded(LinkedInWidget.class, UpdateService.class);
	}


	@Test
	public void logInThroughTheBrowserAndOut() throws Exception {
		login();
		LinkedInLogin again = Robolectric.buildActivity(LinkedInLogin.class).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.logout).getVisibility());
		again.findViewById(R.id.logout).performClick();
		// Logging out empties the stored access token.
		assertEquals("", LinkedInLogin.getAccessToken(context));
	}

	@Test
	public void theWidgetListsTheNetworkUpdates() throws Exception {
		login();
		int id = loaded();
		View row = screen.home.row(id, 0);
		assertEquals("Dana Reyes", text(row, R.id.user_name_item));
		assertEquals("Started a new job", text(row, R.id.message_item));
		// The counts show as likes(2) and comment(1), taken from the update's fields.
		assertEquals("likes(2)", text(row, R.id.like_item));
		assertEquals("comment(1)", text(row, R.id.comment_item));
	}

	@Test
	public void aPostedStatusShowsAfterAReload() throws Exception {
		login();
		int id = loaded();
		LinkedInPost post = Robolectric.buildActivity(LinkedInPost.class).setup().get();
		((EditText) post.findViewById(R.id.post_edit)).setText("Looking for a designer");
		post.findViewById(R.id.share_button).performClick();
		// The service's update count going from one to two shows the status arrived.
		HomeScreenRule.until("the status", () -> linkedIn.updates.size() == 2);
		screen.refresh(id, UpdateService.class);
		assertEquals(2, screen.home.getList(id).getCount());
		assertEquals("Looking for a designer", text(screen.home.row(id, 0), R.id.message_item));
		// The new status is listed first, under the member's own name.
		assertEquals("Color Fan", text(screen.home.row(id, 0), R.id.user_name_item));

		// a status that cannot be sent is not closed away as if it had been
		web.stop();
		// A new post screen is built after the stop, so its share meets the closed server. The
		// wait ends only on the exact failure toast.
		post = Robolectric.buildActivity(LinkedInPost.class).setup().get();
		((EditText) post.findViewById(R.id.post_edit)).setText("Lost?");
		post.findViewById(R.id.share_button).performClick();
		HomeScreenRule.until("the failure notice", () -> "No internet connection.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theMenuKeepsItsChoiceUnderItsOwnKey() throws Exception {
		// PREF_DATA_1 is preset to show that choosing in this menu writes only PREF_DATA_15.
		Preferences.setPref(context, "PREF_DATA_1", "DM");
		LinkedInMenu menu = Robolectric.buildActivity(LinkedInMenu.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1)).setup().get();
		shadowOf(menu.getListView()).populateItems();
		assertEquals(2, menu.getListView().getCount());
		shadowOf(menu.getListView()).performItemClick(0);
		// Item 0 stores S under this widget's own key.
		assertEquals("S", Preferences.getString(context, "PREF_DATA_15", ""));
		assertEquals("the Twitter widget's choice stays", "DM", Preferences.getString(context, "PREF_DATA_1", ""));
		BaseConfigurationActivity settings = Robolectric.buildActivity(com.evvilin.colorize.LinkedIn.ConfigurationActivity.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1)).setup().get();
		// The settings screen uses the same 15 suffix for its update interval key.
		assertNotNull(settings.findPreference("PREF_UPDATE_INTERVAL_15"));
		assertNotNull(settings.findPreference("LOGIN"));
	}

	@Test
	public void theTransformReadsNamesStatusesConnectionsAndCounts() throws Exception {
		// Two updates are given newest first. The result lists the older STAT-1 first and the
		// connection second.
		List<PeopleNetworkUpdateItem> items = LinkedInStreamTransforms.transformPeopleNetworkUpdate(new JSONObject(
				"{\"values\":[{\"updateKey\":\"UNIU-123456-789-SHARE\",\"timestamp\":1300000000000,\"updateType\":\"CONN\",\"numLikes\":4,"
						+ "\"updateComments\":{\"_total\":3},\"updateContent\":{\"person\":{\"firstName\":\"Ed\",\"lastName\":\"Ko\","
						+ "\"connections\":{\"values\":[{\"firstName\":\"Al\",\"lastName\":\"Bo\"}]}}}},"
						+ "{\"updateKey\":\"STAT-1\",\"timestamp\":1200000000000}]}"));
		assertEquals(2, items.size());
		PeopleNetworkUpdateItem connection = items.get(1);
		// The key UNIU-123456-789-SHARE yields the id UNIU123456, while STAT-1 yields an empty id.
		assertEquals("UNIU123456", connection.id);
		assertEquals("Ed Ko", connection.name);
		// A CONN update's status names its first connection, here Al Bo.
		assertEquals("is now connected to Al Bo", connection.current_status);
		assertEquals("4", connection.likes);
		assertEquals("3", connection.comments);
		assertTrue("a key too short for an id leaves it empty", items.get(0).id.isEmpty());
	}
}
