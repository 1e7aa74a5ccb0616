/*
 * Drives the TimeLine widget end to end in Robolectric. The setup seeds a Twitter service with a
 * tweet and a direct message from Ann, a Facebook service with a post by Bea, and the device with
 * one received SMS, then calls Logins for both accounts. Each test places the widget on a fresh
 * HomeScreenRule, lets UpdateService load, and reads the rendered rows. The seeded items are one
 * to four hours old, so their order is fixed no matter when the test runs. The static
 * serviceIntent fields connect the alarm checks to the update services.
 */
package com.evvilin.colorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvilin.colorize.TimeLine.Menu;
import com.evvilin.colorize.TimeLine.TimeLineDataProvider;
import com.evvilin.colorize.TimeLine.TimeLinePost;
import com.evvilin.colorize.TimeLine.TimeLineWidget;
import com.evvilin.colorize.TimeLine.UpdateService;
import com.evvilin.core.Contact.ContactManager;
import com.evvilin.core.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DeviceProvider;
import standin.FacebookService;
import standin.TwitterService;
import standin.WebServer;

/** The TimeLine widget: Twitter, Facebook and text messages merged, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class TimeLineTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Captured once per test, so every seeded timestamp and the later own post at now - 60000 are
	 * offsets from the same instant, which keeps their relative order exact.
	 */
	private final long now = System.currentTimeMillis();
	private WebServer web;
	private TwitterService twitter;
	private FacebookService facebook;
	private TwitterService.User ann;
	private HomeScreenRule screen;

	@Before
	public void sources() throws Exception {
		web = new WebServer();
		twitter = new TwitterService(web);
		// The same name and "secret" are passed to Logins.twitter below, and this account is the
		// recipient of Ann's message.
		TwitterService.User me = twitter.user("colorfan", "Color Fan", "secret", 0x3366cc);
		ann = twitter.user("ann", "Ann Lee", null, 0xcc3333);
		// Ages: the SMS is one hour old, Bea's post two hours, this tweet three and Ann's message
		// four. That gives the newest-first order SMS, post, tweet asserted in
		// theWidgetMergesTheSourcesNewestFirst, where the message is not listed.
		twitter.status(ann, "Tweet from Ann", now - 3 * 3600000);
		twitter.message(ann, me, "Message from Ann", now - 4 * 3600000);
		facebook = new FacebookService(web, "Color Fan");
		facebook.post(facebook.person("Bea Moss", 0x228833), "Post from Bea", null, now - 2 * 3600000);
		Device.setUp(DeviceProvider.CONTACTS, DeviceProvider.SMS);
		// ContactManager is reached through a static getter, so it is cleared to keep contacts
		// from an earlier test out of this one.
		ContactManager.getContactManager().clear();
		// The 5 reappears as the conversation number that the SMS row opens in
		// eachRowOpensItsOwnView.
		Device.sms(5, "5550123", "Text from Cy", now - 3600000, false);
		// Turned on so the text message is part of the merged list the tests expect.
		Preferences.setPref(context, Preferences.PREF_INCLUDE_MESSAGE, true);
		// Static fields outlive a test within the same JVM, so both are reset and the alarm
		// assertions start from null.
		UpdateService.serviceIntent = null;
		com.evvilin.colorize.Facebook.UpdateService.serviceIntent = null;
		Logins.twitter("colorfan", "secret");
		Logins.facebook(com.evvilin.colorize.TimeLine.ConfigurationActivity.class, "FACEBOOK_LOGIN");
		screen = new HomeScreenRule();
	}

	@After
	public void stop() {
		web.stop();
	}

	/** Places the widget, loads, and shows the list as the widget would once unlocked. */
	private int loaded() throws Exception {
		int id = screen.add(TimeLineWidget.class);
		// Sends the scrollable-list request for this id with the TIMELINE type, and idles so the
		// broadcast is handled before refresh runs UpdateService for the id.
		context.sendBroadcast(new TimeLineWidget().CreateMakeScrollableIntentV2(context, id, Preferences.TIMELINE));
		HomeScreenRule.idle();
		screen.refresh(id, UpdateService.class);
		return id;
	}



	/**
	 * Reads the message_item text of each row from index 0 to getCount, so the list order is
	 * exactly the displayed order.
	 */
	private List<String> messages(int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < screen.home.getList(id).getCount(); i++)
			texts.add(((TextView) screen.home.row(id, i).findViewById(R.id.message_item)).getText().toString());
		return texts;
	}

	@Test
	public void theWidgetMergesTheSourcesNewestFirst() throws Exception {
		int id = loaded();
		assertEquals(Arrays.asList("Text from Cy", "Post from Bea", "Tweet from Ann"), messages(id));
		// Each row shows only its own source's type marker; row 2, the tweet, has facebook_type
		// GONE.
		assertEquals(View.VISIBLE, screen.home.row(id, 0).findViewById(R.id.sms_type).getVisibility());
		assertEquals(View.VISIBLE, screen.home.row(id, 1).findViewById(R.id.facebook_type).getVisibility());
		assertEquals(View.VISIBLE, screen.home.row(id, 2).findViewById(R.id.twitter_type).getVisibility());
		assertEquals(View.GONE, screen.home.row(id, 2).findViewById(R.id.facebook_type).getVisibility());
		assertEquals("Ann Lee", ((TextView) screen.home.row(id, 2).findViewById(R.id.user_name_item)).getText().toString());
	}

	@Test
	public void eachRowOpensItsOwnView() throws Exception {
		int id = loaded();
		// Row 0 is the SMS and has no activity class, so it is checked by its data URI instead of
		// by component.
		String[] views = { null, com.evvilin.colorize.Facebook.FacebookView.class.getName(),
				com.evvilin.colorize.Twitter.TwitterView.class.getName() };
		for (int row = 0; row < 3; row++) {
			screen.home.click(id, row, R.id.item_layout);
			HomeScreenRule.idle();
			// getNextStartedActivity removes the intent it returns, so each iteration sees only
			// the activity started by its own click.
			Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (views[row] == null)
				assertEquals("content://mms-sms/conversations/5", opened.getDataString());
			else
				assertEquals(views[row], opened.getComponent().getClassName());
		}
	}

	@Test
	public void inMessagesModeTheTwitterMessagesOpenAsMessages() throws Exception {
		// Set before loaded() so the first load already uses it; the list then holds only the
		// Twitter message, and a tap opens TwitterMessageView instead of TwitterView.
		Preferences.setPref(context, "PREF_DATA_7", "DM");
		int id = loaded();
		assertEquals(Arrays.asList("Message from Ann"), messages(id));
		screen.home.click(id, 0, R.id.item_layout);
		HomeScreenRule.idle();
		assertEquals(com.evvilin.colorize.Twitter.TwitterMessageView.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theProfileTypeListsOnlyMyPosts() throws Exception {
		// One minute old, this is the newest item; with PREF_DATA_7 set to "P", Bea's post is left
		// out.
		facebook.post(facebook.me, "My own post", null, now - 60000);
		Preferences.setPref(context, "PREF_DATA_7", "P");
		int id = loaded();
		assertEquals(Arrays.asList("My own post"), messages(id));
	}

	@Test
	public void aPostReachesTwitterAndFacebookAndShowsAfterAReload() throws Exception {
		int id = loaded();
		TimeLinePost post = Robolectric.buildActivity(TimeLinePost.class).setup().get();
		((ToggleButton) post.findViewById(R.id.facebook_button)).setChecked(true);
		((ToggleButton) post.findViewById(R.id.twitter_button)).setChecked(true);
		((EditText) post.findViewById(R.id.post_edit)).setText("Hello both");
		post.findViewById(R.id.share_button).performClick();
		// The share completes asynchronously, so the test polls until each service holds two
		// posts: the seeded one plus the new one.
		HomeScreenRule.until("both posts", () -> twitter.statuses.size() == 2 && facebook.posts.size() == 2);
		screen.refresh(id, UpdateService.class);
		// The new posts are the newest items, so they fill the first two rows ahead of the seeded
		// ones.
		assertEquals(Arrays.asList("Hello both", "Hello both"), messages(id).subList(0, 2));
	}

	@Test
	public void withoutProTheMenuOffersSettingsAndTheSettingsHoldTheLogIns() throws Exception {
		Menu menu = Robolectric.buildActivity(Menu.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1)).setup().get();
		// A single menu entry is expected when pro is not unlocked.
		assertEquals(1, menu.getListView().getCount());
		BaseConfigurationActivity settings = Robolectric.buildActivity(com.evvilin.colorize.TimeLine.ConfigurationActivity.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1)).setup().get();
		assertNotNull(settings.findPreference("TWITTER_LOGIN"));
		assertNotNull(settings.findPreference("PREF_INCLUDE_MESSAGE"));
	}

	@Test
	public void loadingWithoutWidgetsLeavesTheFacebookAlarmAndAReceivedSmsReloads() throws Exception {
		com.evvilin.colorize.Facebook.UpdateService.registerService(context);
		// No TimeLine widget is placed yet, so loading must leave TimeLine's alarm unset while the
		// Facebook alarm registered above survives.
		TimeLineDataProvider.LoadNewData(context, null);
		assertNotNull("the Facebook widget's alarm stays", com.evvilin.colorize.Facebook.UpdateService.serviceIntent);
		assertNull(UpdateService.serviceIntent);

		screen.add(TimeLineWidget.class);
		context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		HomeScreenRule.idle();
		assertNotNull(UpdateService.serviceIntent);
		// Compared by identity, so the scheduled alarm must carry the very PendingIntent stored in
		// serviceIntent.
		assertTrue(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
				.anyMatch(alarm -> alarm.operation == UpdateService.serviceIntent));
	}
}
