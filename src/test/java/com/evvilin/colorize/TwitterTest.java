/*
 * Exercises the Twitter widget against a local TwitterService served by WebServer. The setup
 * creates the logged-in account and Ann, two tweets by Ann that are one and two hours old, and one
 * direct message from Ann that is ten minutes old. Most tests log in through login() and then load
 * a widget with screen.loaded, which places it and runs UpdateService. Tests cover the xAuth and
 * OAuth log-ins, the loaded timeline and its sync marker, switching PREF_DATA_1 between list
 * types, and the status view with its links, reply and retweet. They also cover posting a tweet
 * and a message, the menu and settings, and the JSON transforms.
 */
package com.evvilin.colorize;

import static com.evvilin.colorize.HomeScreenRule.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvilin.colorize.Twitter.TwitterDataProvider;
import com.evvilin.colorize.Twitter.TwitterLogin;
import com.evvilin.colorize.Twitter.TwitterMenu;
import com.evvilin.colorize.Twitter.TwitterMessageView;
import com.evvilin.colorize.Twitter.TwitterPost;
import com.evvilin.colorize.Twitter.TwitterView;
import com.evvilin.colorize.Twitter.TwitterWidget;
import com.evvilin.colorize.Twitter.UpdateService;
import com.evvilin.core.Preferences;
import com.evvilin.core.twitter.TwitterStatusItem;
import com.evvilin.core.twitter.TwitterStreamTransforms;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.TwitterService;
import standin.WebServer;

/** The Twitter widget against the Twitter stand-in: log-in, timeline, views, posting. */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private WebServer web;
	private TwitterService twitter;
	private TwitterService.User me, ann;
	private HomeScreenRule screen;

	@Before
	public void server() throws Exception {
		web = new WebServer();
		twitter = new TwitterService(web);
		me = twitter.user("colorfan", "Color Fan", "secret", 0x3366cc);
		ann = twitter.user("ann", "Ann Lee", null, 0xcc3333);
		long now = System.currentTimeMillis();
		// This tweet is the newer of the two, so it is row 0. It also mentions @colorfan, which
		// keeps it in the "M" list, and it carries the mention and hashtag that the status view
		// turns into links.
		TwitterService.Status coffee = twitter.status(ann, "Coffee with @colorfan at #noon", now - 3600000);
		twitter.status(ann, "Good morning", now - 7200000);
		// Shown only when PREF_DATA_1 is "DM".
		twitter.message(ann, me, "Are you coming?", now - 600000);
		UpdateService.serviceIntent = null;
		screen = new HomeScreenRule();
		assertNotNull(coffee);
	}

	@After
	public void stop() {
		web.stop();
	}

	private void login() throws Exception {
		Logins.twitter("colorfan", "secret");
	}

	private int loaded() throws Exception {
		return screen.loaded(TwitterWidget.class, UpdateService.class);
	}


	@Test
	public void xAuthLogInStoresTokensAnEmptyFieldShakesAndLogOutForgetsThem() throws Exception {
		TwitterLogin login = Robolectric.buildActivity(TwitterLogin.class).setup().get();
		// Both fields are still empty, so the click gives the username box an animation instead of
		// logging in.
		login.findViewById(R.id.login_button).performClick();
		assertNotNull(login.findViewById(R.id.username_textbox).getAnimation());
		login();
		TwitterLogin again = Robolectric.buildActivity(TwitterLogin.class).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.logout).getVisibility());
		// Logging out must clear the stored token to the empty string, not merely hide the button.
		again.findViewById(R.id.logout).performClick();
		assertEquals("", TwitterLogin.getAccessToken(context));

		// a password with form characters in it
		twitter.user("bo", "Bo Ray", "p&ss word=1+1", 0x33aa33);
		Logins.twitter("bo", "p&ss word=1+1");
	}

	@Test
	public void oAuthLogInGoesThroughTheBrowserAndTheCallback() throws Exception {
		ActivityController<TwitterLogin> controller = Robolectric.buildActivity(TwitterLogin.class).setup();
		controller.get().findViewById(R.id.login).performClick();
		final Intent[] browser = new Intent[1];
		// The browser intent is started asynchronously, so the test polls for it and keeps it in
		// the one-slot array, which the lambda can write to.
		HomeScreenRule.until("the authorize page", () -> (browser[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		HttpURLConnection page = (HttpURLConnection) new URL(browser[0].getDataString()).openConnection();
		// Redirects are not followed, so the Location header, the app's callback URL, can be read
		// instead of fetched.
		page.setInstanceFollowRedirects(false);
		String callback = page.getHeaderField("Location");
		assertTrue(callback.startsWith("colorize://twitterauthen?"));
		// Delivers the callback to the existing activity as newIntent, the way the browser hands
		// it back.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
		// The access secret starts as "", so a non-empty value shows that the callback exchange
		// finished.
		HomeScreenRule.until("the access token", () -> !TwitterLogin.getAccessSecret(context).equals(""));
	}

	@Test
	public void theWidgetListsTheLoadedTimeline() throws Exception {
		login();
		int id = loaded();
		View first = screen.home.row(id, 0);
		assertEquals("Ann Lee", text(first, R.id.user_name_item));
		assertEquals("ann", text(first, R.id.twitter_screen_name));
		assertEquals("Coffee with @colorfan at #noon", text(first, R.id.message_item));
		// A plain tweet, so the retweet marker stays hidden.
		assertEquals(View.GONE, first.findViewById(R.id.twitter_retweet_type).getVisibility());
		assertEquals(2, screen.home.getList(id).getCount());
		// The stored sync marker must equal, as a string, the id of the second status created in
		// server(); the default "0" would mean no sync was recorded.
		assertEquals(String.valueOf(twitter.statuses.get(1).id), Preferences.getString(context, "TW_LAST_SYNC", "0"));
	}

	@Test
	public void aTweetThatMentionsTheUserStaysInTheTimelineAfterTheMentionsLoad() throws Exception {
		login();
		int id = loaded();
		Preferences.setPref(context, "PREF_DATA_1", "M");
		screen.refresh(id, UpdateService.class);
		// Only the tweet mentioning @colorfan is in the "M" list; switching back to "S" must show
		// both tweets again, so loading mentions did not drop it.
		assertEquals(1, screen.home.getList(id).getCount());
		Preferences.setPref(context, "PREF_DATA_1", "S");
		screen.refresh(id, UpdateService.class);
		assertEquals(2, screen.home.getList(id).getCount());
	}

	@Test
	public void aTapOpensTheStatusWithItsLinksReplyAndRetweet() throws Exception {
		login();
		int id = loaded();
		screen.home.click(id, 0, R.id.item_layout);
		HomeScreenRule.idle();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		TwitterView view = Robolectric.buildActivity(TwitterView.class, open).setup().get();
		assertEquals("@ann", text(view.findViewById(android.R.id.content), R.id.name_item));
		URLSpan[] links = ((TextView) view.findViewById(R.id.message_item)).getUrls();
		assertEquals("http://mobile.twitter.com/colorfan", links[0].getURL());
		// The mention link comes first and the hashtag link second, with the # percent-encoded as
		// %23 in the search query.
		assertEquals("http://mobile.twitter.com/search?q=%23noon", links[1].getURL());
		view.findViewById(R.id.user_photo).performClick();
		assertEquals("http://mobile.twitter.com/ann", shadowOf(view).getNextStartedActivity().getDataString());

		// A second activity is built from the same intent, so reply and retweet start from a
		// freshly created view.
		view = Robolectric.buildActivity(TwitterView.class, open).setup().get();
		view.findViewById(R.id.reply).performClick();
		Intent reply = shadowOf(view).getNextStartedActivity();
		assertEquals(TwitterPost.class.getName(), reply.getComponent().getClassName());
		// The trailing space lets typed text follow the mention directly.
		assertEquals("@ann ", reply.getStringExtra("EXTRA_DATA"));

		view.findViewById(R.id.retweet).performClick();
		// A retweet asks for confirmation first; the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		HomeScreenRule.until("the retweet", () -> twitter.statuses.size() == 3);
		// The third status is the retweet, and it must point at the first status, the one tapped
		// in row 0.
		assertEquals(twitter.statuses.get(0).id, twitter.statuses.get(2).retweetOf.id);
	}

	@Test
	public void aTweetShowsInTheTimelineAfterAReload() throws Exception {
		login();
		int id = loaded();
		TwitterPost post = Robolectric.buildActivity(TwitterPost.class,
				new Intent().putExtra("EXTRA_ACTION_TYPE", 3).putExtra("EXTRA_DATA", "")).setup().get();
		((EditText) post.findViewById(R.id.post_edit)).setText("Painting the fence");
		post.findViewById(R.id.share_button).performClick();
		// Posting completes asynchronously; two seeded tweets plus the new one make three.
		HomeScreenRule.until("the tweet", () -> twitter.statuses.size() == 3);
		assertEquals(me, twitter.statuses.get(2).user);
		screen.refresh(id, UpdateService.class);
		// After a refresh the new tweet is the newest item, so it leads the list.
		assertEquals(3, screen.home.getList(id).getCount());
		assertEquals("Painting the fence", text(screen.home.row(id, 0), R.id.message_item));
	}

	@Test
	public void inMessagesModeATapOpensTheConversationWhereAMessageIsSent() throws Exception {
		login();
		Preferences.setPref(context, "PREF_DATA_1", "DM");
		int id = loaded();
		// received and sent messages come in two answers
		HomeScreenRule.until("the messages", () -> screen.home.getList(id).getCount() > 0);
		assertEquals("Are you coming?", text(screen.home.row(id, 0), R.id.message_item));
		screen.home.click(id, 0, R.id.item_layout);
		HomeScreenRule.idle();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TwitterMessageView.class.getName(), open.getComponent().getClassName());
		TwitterMessageView conversation = Robolectric.buildActivity(TwitterMessageView.class, open).setup().get();
		// The conversation holds only Ann's single message at this point.
		assertEquals(1, conversation.getListView().getCount());
		((EditText) conversation.findViewById(R.id.post_edit)).setText("Yes, at six");
		conversation.findViewById(R.id.post_button).performClick();
		HomeScreenRule.until("the message", () -> twitter.messages.size() == 2);
		// The reply goes back to the sender of the tapped message.
		assertEquals(ann, twitter.messages.get(1).recipient);
	}

	@Test
	public void withoutProTheMenuOffersTheTimelineAndSettingsOnly() throws Exception {
		TwitterMenu menu = Robolectric.buildActivity(TwitterMenu.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1))
				.setup().get();
		// Two menu entries are expected when pro is not unlocked.
		assertEquals(2, menu.getListView().getCount());
		BaseConfigurationActivity settings = Robolectric.buildActivity(com.evvilin.colorize.Twitter.ConfigurationActivity.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1)).setup().get();
		assertNotNull(settings.findPreference("PREF_UPDATE_INTERVAL_1"));
		assertNotNull(settings.findPreference("PREF_MAX_LOAD_ITEM_1"));
		// The font preference exists but is disabled.
		assertFalse(settings.findPreference("PREF_FONT").isEnabled());
	}

	@Test
	public void theTransformsReadStatusesRetweetsAndMessagesWithLongIds() throws Exception {
		// The array is newest first, with the higher id and later time in front. Every id is above
		// Integer.MAX_VALUE (2147483647), so any int parsing would overflow.
		JSONArray statuses = new JSONArray("[{\"id_str\":\"9000000001\",\"text\":\"it's RT\",\"created_at\":\"Wed Aug 27 13:08:45 +0000 2008\","
				+ "\"user\":{\"id_str\":\"5000000000\",\"name\":\"Bo\",\"screen_name\":\"bo\",\"profile_image_url\":\"p\"},"
				+ "\"retweeted_status\":{\"text\":\"orig\",\"user\":{\"id_str\":\"6000000000\",\"name\":\"Al\",\"screen_name\":\"al\",\"profile_image_url\":\"q\"}}},"
				+ "{\"id_str\":\"9000000000\",\"text\":\"first\",\"created_at\":\"Wed Aug 27 13:00:00 +0000 2008\","
				+ "\"user\":{\"id_str\":\"5000000000\",\"name\":\"Bo\",\"screen_name\":\"bo\",\"profile_image_url\":\"p\"}}]");
		List<TwitterStatusItem> items = TwitterStreamTransforms.transformStatus(statuses);
		// The transform reverses the order, so the older status with id 9000000000 comes first.
		assertEquals("oldest first", 9000000000L, items.get(0).id);
		TwitterStatusItem retweet = items.get(1);
		// For a retweet, UserID and UserName come from the retweeted status's author, Al, while
		// RetweetUserName keeps Bo, who retweeted it.
		assertEquals(6000000000L, retweet.UserID);
		assertEquals("Al", retweet.UserName);
		assertEquals("Bo", retweet.RetweetUserName);
		// isRetweet stays 0 even for this item.
		assertEquals(0, retweet.isRetweet);
		// The epoch milliseconds of the outer status's created_at, read as UTC, not the retweeted
		// status's time.
		assertEquals(1219842525000L, retweet.CreatedAt);
		// Messages carry numeric ids rather than id_str, and 7000000000 and 5000000000 also exceed
		// the int range.
		JSONArray messages = new JSONArray("[{\"id\":77,\"text\":\"hi\",\"created_at\":\"Wed Aug 27 13:08:45 +0000 2008\","
				+ "\"recipient_id\":7000000000,\"recipient_screen_name\":\"me\",\"sender_id\":5000000000,\"sender_screen_name\":\"bo\","
				+ "\"sender\":{\"profile_image_url\":\"p\"}}]");
		TwitterStatusItem message = TwitterStreamTransforms.transformMessage(messages).get(0);
		assertEquals(7000000000L, message.RecipientId);
		assertEquals("bo", message.ScreenName);
		// The photo comes from the nested sender object, and ScreenName from sender_screen_name.
		assertEquals("p", message.ProfileImageURL);
		// a date in another form leaves the message whole
		messages.getJSONObject(0).put("created_at", "Wed, 27 Aug 2008 13:08:45 +0000");
		message = TwitterStreamTransforms.transformMessage(messages).get(0);
		assertEquals(7000000000L, message.RecipientId);
		assertEquals("bo", message.ScreenName);
		assertNotNull(TwitterDataProvider.PROJECTION_APPWIDGETS);
	}
}
