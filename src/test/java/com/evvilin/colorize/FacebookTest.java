/*
 * Exercises the Facebook widget end to end under Robolectric, against a local WebServer running a
 * FacebookService that holds one person and two posts. Tests log in through Logins, place the
 * widget with HomeScreenRule and run its update service. They then check the rendered rows, the
 * screens that open, and what reached the service, such as likes, comments and posts. The server
 * is stopped after every test. Some tests stop it early to check the offline paths.
 */
package com.evvilin.colorize;

import static com.evvilin.colorize.HomeScreenRule.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvilin.colorize.Facebook.FacebookDataProvider;
import com.evvilin.colorize.Facebook.FacebookLogin;
import com.evvilin.colorize.Facebook.FacebookMenu;
import com.evvilin.colorize.Facebook.FacebookPhotoAlbumViewer;
import com.evvilin.colorize.Facebook.FacebookPhotoViewer;
import com.evvilin.colorize.Facebook.FacebookPost;
import com.evvilin.colorize.Facebook.FacebookView;
import com.evvilin.colorize.Facebook.FacebookWidget;
import com.evvilin.colorize.Facebook.UpdateService;
import com.evvilin.core.Preferences;
import com.evvilin.core.facebook.FacebookCommentItem;
import com.evvilin.core.facebook.FacebookGroupItem;
import com.evvilin.core.facebook.FacebookStatusItem;
import com.evvilin.core.facebook.FacebookStreamTransforms;
import com.evvilin.core.facebook.SessionStore;
import com.facebook.android.Facebook;
import com.facebook.android.Util;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.FacebookService;
import standin.WebServer;

/** The Facebook widget against the Graph stand-in: log-in, feed, post view, photos, posting. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private WebServer web;
	private FacebookService graph;
	private FacebookService.Person bea;
	/**
	 * The posts are kept so tests can read back their comments, likes, photo id and picture.
	 */
	private FacebookService.Post walk, photos;
	private HomeScreenRule screen;

	@Before
	public void server() throws Exception {
		web = new WebServer();
		graph = new FacebookService(web, "Color Fan");
		bea = graph.person("Bea Moss", 0x228833);
		long now = System.currentTimeMillis();
		// walk is dated now - 7200000 and photos now - 3600000, so photos is newer and the feed
		// lists it first.
		walk = graph.post(bea, "Long walk by the river", null, now - 7200000);
		// A post with three pictures, whose colors the photo and album tests read back.
		photos = graph.photoPost(bea, "Holiday pictures", now - 3600000, 0xff0000, 0x00ff00, 0x0000ff);
		// The static intent is cleared so each test's update service starts without one left over
		// from an earlier test.
		UpdateService.serviceIntent = null;
		screen = new HomeScreenRule();
	}

	@After
	public void stop() {
		web.stop();
	}

	private void login() throws Exception {
		// Logs in through the settings screen's LOGIN preference. The session this stores is what
		// the widget's requests use.
		Logins.facebook(com.evvilin.colorize.Facebook.ConfigurationActivity.class, "LOGIN");
	}

	private int loaded() throws Exception {
		// Places the widget, waits for its first refresh to hide the loading line, and returns the
		// widget id.
		return screen.loaded(FacebookWidget.class, UpdateService.class);
	}


	@Test
	public void logInStoresTheSessionAndASecondTapLogsOut() throws Exception {
		login();
		// A second log-in screen, built after logging in, shows the logout picture. Tapping it
		// clears the stored session, so restore returns false.
		FacebookLogin again = Robolectric.buildActivity(FacebookLogin.class).setup().get();
		assertEquals(R.drawable.logout, shadowOf(((ImageView) again.findViewById(R.id.login)).getDrawable()).getCreatedFromResId());
		again.findViewById(R.id.login).performClick();
		assertFalse(SessionStore.restore(new Facebook(FacebookLogin.APP_ID()), context));
	}

	@Test
	public void theWidgetListsTheNewsFeed() throws Exception {
		login();
		int id = loaded();
		// Two rows, newest first. The photo post shows its link image; the text-only post hides
		// it.
		assertEquals(2, screen.home.getList(id).getCount());
		View first = screen.home.row(id, 0);
		assertEquals("Bea Moss", text(first, R.id.user_name_item));
		assertEquals("Holiday pictures", text(first, R.id.message_item));
		assertEquals(View.VISIBLE, first.findViewById(R.id.link_image_item).getVisibility());
		assertEquals(View.GONE, screen.home.row(id, 1).findViewById(R.id.link_image_item).getVisibility());
	}

	@Test
	public void aFailedLoadClearsTheLoadingLine() throws Exception {
		login();
		// The widget is only placed, not refreshed, so the service run below is its first, and it
		// happens with the server already down.
		int id = screen.add(FacebookWidget.class);
		web.stop();
		Robolectric.buildService(UpdateService.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).create()
				.startCommand(0, 1);
		HomeScreenRule.idle();
		// The loading line must clear even though the feed request failed; otherwise until times
		// out.
		HomeScreenRule.until("the loading line to clear", () -> !screen.loading(id));
	}

	@Test
	public void aTapOpensThePostWithItsCommentsWhereALikeAndACommentAreSent() throws Exception {
		// Added before log-in so the post screen has exactly one comment to show. Index 2 of the
		// array holds the text, as the later check reads it.
		walk.comments.add(new String[] { "c1", bea.id, "First!", "2026-01-02T03:04:05+0000" });
		login();
		int id = loaded();
		// Row 1 is the older walk post. The intent this tap starts is then taken from the
		// application's started activities.
		screen.home.click(id, 1, R.id.item_layout);
		HomeScreenRule.idle();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		FacebookView view = Robolectric.buildActivity(FacebookView.class, open).setup().get();
		assertEquals("Long walk by the river", text(view.findViewById(android.R.id.content), R.id.message_item));
		// Checked right after setup, before the comments arrive in the background.
		HomeScreenRule.assertNoClosedManagedCursor(view);
		HomeScreenRule.until("the comments", () -> ((ViewGroup) view.findViewById(R.id.list_comment)).getChildCount() == 1);
		assertEquals("First!", text(((ViewGroup) view.findViewById(R.id.list_comment)).getChildAt(0), R.id.comment_text_item));

		view.findViewById(R.id.btn_like).performClick();
		// The like is sent in the background, so the test polls until the post's likes hold the
		// logged-in user's id.
		HomeScreenRule.until("the like", () -> walk.likes.contains(graph.me.id));
		// A fresh screen on the same intent sends the comment, which must become the post's second
		// comment.
		FacebookView again = Robolectric.buildActivity(FacebookView.class, open).setup().get();
		again.findViewById(R.id.btn_comment).performClick();
		((EditText) again.findViewById(R.id.post_edit)).setText("Nice one");
		again.findViewById(R.id.comment_button).performClick();
		HomeScreenRule.until("the comment", () -> walk.comments.size() == 2);
		assertEquals("Nice one", walk.comments.get(1)[2]);

		// a comment that cannot be sent is not closed away as if it had been
		web.stop();
		// The screen is built after the stop, so its send meets the closed server. The wait ends
		// only on the exact failure toast text.
		FacebookView offline = Robolectric.buildActivity(FacebookView.class, open).setup().get();
		offline.findViewById(R.id.btn_comment).performClick();
		((EditText) offline.findViewById(R.id.post_edit)).setText("Lost?");
		offline.findViewById(R.id.comment_button).performClick();
		HomeScreenRule.until("the failure notice", () -> "No internet connection.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void thePostScreenShowsTheCachedPictures() throws Exception {
		login();
		int id = loaded();
		// Waits until both cached files no longer count as old: the avatar, named by the person's
		// id, and the post picture, named P plus the photo id. The post screen reads them only
		// after that.
		HomeScreenRule.until("the cached pictures", () -> !com.evvilin.core.Utils.isOldCache(bea.id + ".jpg")
				&& !com.evvilin.core.Utils.isOldCache("P" + photos.id + ".jpg"));
		screen.home.click(id, 0, R.id.item_layout);
		HomeScreenRule.idle();
		FacebookView view = Robolectric.buildActivity(FacebookView.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		// An image view counts as showing a picture only once it holds a BitmapDrawable with a
		// non-null bitmap.
		java.util.function.IntPredicate shows = image -> ((ImageView) view.findViewById(image)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) view.findViewById(image)).getDrawable()).getBitmap() != null;
		HomeScreenRule.until("the pictures", () -> shows.test(R.id.user_photo) && shows.test(R.id.link_image_item));
	}

	@Test
	public void thePhotoAndAlbumScreensShowThePictures() throws Exception {
		// The photo screens need no log-in; they take the photo id and picture URI as extras.
		Intent photo = new Intent().putExtra("EXTRA_DATA_ID", photos.photo).putExtra("EXTRA_PICTURE_URI", photos.picture);
		FacebookPhotoViewer viewer = Robolectric.buildActivity(FacebookPhotoViewer.class, photo).setup().get();
		HomeScreenRule.until("the photo", () -> ((ImageView) viewer.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
		// The first picture's color 0xff0000 reads back at full alpha as 0xffff0000.
		assertEquals(0xffff0000, ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.image)).getDrawable()).getBitmap().getPixel(2, 2));

		FacebookPhotoAlbumViewer album = Robolectric.buildActivity(FacebookPhotoAlbumViewer.class, photo).setup().get();
		// The album flipper gets one child per picture in the post, three here.
		HomeScreenRule.until("the album", () -> ((ViewGroup) album.findViewById(R.id.photo_flipper)).getChildCount() == 3);
	}

	@Test
	public void aPostShowsInTheFeedAfterAReload() throws Exception {
		login();
		int id = loaded();
		FacebookPost post = Robolectric.buildActivity(FacebookPost.class).setup().get();
		((EditText) post.findViewById(R.id.post_edit)).setText("Out of office");
		post.findViewById(R.id.share_button).performClick();
		// Posting runs in the background. The service's post count going from two to three shows
		// it arrived.
		HomeScreenRule.until("the post", () -> graph.posts.size() == 3);
		// A new refresh is needed before the widget shows the post, which then sorts first as the
		// newest.
		screen.refresh(id, UpdateService.class);
		assertEquals(3, screen.home.getList(id).getCount());
		assertEquals("Out of office", text(screen.home.row(id, 0), R.id.message_item));
	}

	@Test
	public void theGroupsAnswerIsStoredForTheMenu() throws Exception {
		login();
		graph.group("Choir");
		// A Facebook object restored from the stored session makes a real me/groups request. Its
		// answer is handed to the listener, which writes it into the provider.
		Facebook facebook = new Facebook(FacebookLogin.APP_ID());
		SessionStore.restore(facebook, context);
		// The raw answer goes straight to onComplete; the second argument, the request state, is
		// null.
		new FacebookDataProvider.GroupRequestListener(context).onComplete(facebook.request("me/groups"), null);
		Cursor groups = context.getContentResolver().query(FacebookDataProvider.CONTENT_URI_GROUP_DATA, FacebookDataProvider.PROJECTION_GROUP, null, null, null);
		assertTrue(groups.moveToFirst());
		// Column 1 of PROJECTION_GROUP holds the group name.
		assertEquals("Choir", groups.getString(1));
		groups.close();
	}

	@Test
	public void theMenuSwitchesToTheProfileFeed() throws Exception {
		login();
		// A post by the logged-in user, so the profile feed has exactly one row while the news
		// feed has three.
		graph.post(graph.me, "My own news", null, System.currentTimeMillis());
		int id = loaded();
		FacebookMenu menu = Robolectric.buildActivity(FacebookMenu.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		shadowOf(menu.getListView()).populateItems();
		// The menu lists three entries, and item 1 switches the widget to the profile feed.
		assertEquals(3, menu.getListView().getCount());
		shadowOf(menu.getListView()).performItemClick(1);
		HomeScreenRule.until("the profile feed", () -> screen.home.getList(id).getCount() == 1 && !screen.loading(id));
		// The choice is stored as P under PREF_DATA_0. S is only the fallback this read uses when
		// nothing is stored.
		assertEquals("P", Preferences.getString(context, "PREF_DATA_0", "S"));
		assertEquals("My own news", text(screen.home.row(id, 0), R.id.message_item));
	}

	@Test
	public void theTransformsReadPostsGroupsAndComments() throws Exception {
		// Two posts are given newest first, and transformData returns them oldest first.
		JSONObject feed = new JSONObject("{\"data\":[{\"id\":\"1_2\",\"from\":{\"id\":\"1\",\"name\":\"Al\"},\"message\":\"new\","
				+ "\"created_time\":\"2026-01-02T03:04:05+0000\",\"likes\":{\"count\":3},\"comments\":{\"count\":2},\"object_id\":\"77\"},"
				+ "{\"id\":\"1_1\",\"from\":{\"id\":\"1\",\"name\":\"Al\"},\"message\":\"old\",\"created_time\":\"2026-01-01T03:04:05+0000\"}]}");
		List<FacebookStatusItem> posts = FacebookStreamTransforms.transformData(feed);
		assertEquals("oldest first", "1_1", posts.get(0).id);
		FacebookStatusItem post = posts.get(1);
		assertEquals("Al", post.from_name);
		assertEquals("3", post.likes);
		assertEquals("2", post.comment_count);
		assertEquals("77", post.photo_id);
		// A post with no description field gets an empty string, not null.
		assertEquals("", posts.get(0).description);
		// The stored update time parses back with the Facebook time-stamp reader.
		assertNotNull(com.evvilin.core.Date.TimeUtils.getFacebookTimeStamp(post.updated_time));
		List<FacebookGroupItem> groups = FacebookStreamTransforms.transformGroupsData(
				new JSONObject("{\"data\":[{\"id\":\"9\",\"name\":\"Choir\",\"bookmark_order\":2}]}"));
		// A group answer without an unread count gets 0.
		assertEquals("0", groups.get(0).unread);
		List<FacebookCommentItem> comments = FacebookStreamTransforms.transformCommentsData(
				new JSONObject("{\"data\":[{\"from\":{\"id\":\"4\",\"name\":\"Cy\"},\"message\":\"hi\",\"created_time\":\"2026-01-01T00:00:00+0000\"}]}"));
		assertEquals("Cy", comments.get(0).from_name);
		// An answer holding an error object makes Util.parseJson throw a FacebookError that
		// carries the error type. Reaching the next line fails the test.
		try {
			Util.parseJson("{\"error\":{\"type\":\"OAuthException\",\"message\":\"bad\"}}");
			throw new AssertionError("an error answer is a FacebookError");
		} catch (com.facebook.android.FacebookError expected) {
			assertEquals("OAuthException", expected.getErrorType());
		}
	}
}
