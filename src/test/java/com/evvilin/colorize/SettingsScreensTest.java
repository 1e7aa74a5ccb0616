/*
 * Exercises the settings screens the app opens when a widget is placed. open builds whichever
 * activity class the configure intent names, so tests reach each screen through HomeScreenRule's
 * place just as a launcher would, and click fires a preference's click listener directly. Tests
 * then read started activities, result codes, dialogs, toasts and files in the cache directory to
 * check what each button did.
 */
package com.evvilin.colorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import com.evvilin.colorize.Bm.BookmarkWidget;
import com.evvilin.core.AssetsHelper;
import com.evvilin.core.Preferences;
import com.fenreto.android.logcollector.SendLogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Each widget kind's settings screen, and the buttons every settings screen shares. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@SuppressWarnings("unchecked")
	private static BaseConfigurationActivity open(Intent configure) throws Exception {
		// The class comes from the intent's component name, so one helper serves every widget
		// kind; the cast is unchecked because Class.forName returns Class<?>.
		return (BaseConfigurationActivity) Robolectric.buildActivity(
				(Class<Activity>) Class.forName(configure.getComponent().getClassName()), configure).setup().get();
	}

	private static void click(BaseConfigurationActivity screen, String key) {
		Preference preference = screen.findPreference(key);
		// The listener is invoked directly, so a preference without a click listener throws
		// NullPointerException here.
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	@Test
	public void everyKindsSettingsScreenOpensAndSaves() throws Exception {
		HomeScreenRule screen = new HomeScreenRule();
		// For every kind in Start.WIDGETS, SAVE must set RESULT_OK and finish the screen; the
		// kind's simple name labels a failure.
		for (Class<?> widget : Start.WIDGETS) {
			BaseConfigurationActivity settings = open(screen.home.place(widget));
			click(settings, "SAVE");
			assertEquals(widget.getSimpleName(), Activity.RESULT_OK, shadowOf(settings).getResultCode());
			assertTrue(widget.getSimpleName(), settings.isFinishing());
		}
	}

	@Test
	public void firstOpenShowsTheNoticeAndTheButtonsOpenTheirScreens() throws Exception {
		HomeScreenRule screen = new HomeScreenRule();
		BaseConfigurationActivity settings = open(screen.home.place(BookmarkWidget.class));
		// The first open shows a dialog whose message must equal the notice text from the assets.
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(AssetsHelper.getNotice(context), shadowOf(notice).getMessage().toString());

		click(settings, "ABOUT");
		Intent about = shadowOf(settings).getNextStartedActivity();
		// The started intent is replayed into AboutActivity to check that it shows the about text
		// from the assets.
		Activity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals(AssetsHelper.getAbout(context), ((TextView) aboutScreen.findViewById(R.id.about)).getText().toString());

		click(settings, "PRO");
		assertEquals(VerifyActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		click(settings, "SHARE_THEME");
		// The started activity receives the key SHARE_THEME as its EXTRA_DATA.
		assertEquals("SHARE_THEME", shadowOf(settings).getNextStartedActivity().getStringExtra("EXTRA_DATA"));
		click(settings, "REPORT");
		Intent report = shadowOf(settings).getNextStartedActivity();
		assertEquals(SendLogActivity.class.getName(), report.getComponent().getClassName());
		// The report intent names SendLogActivity and carries its recipient as the first
		// EXTRA_EMAIL entry.
		assertEquals("developer@example.com", report.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// This machine has no device log to read: the report says so and closes.
		SendLogActivity send = Robolectric.buildActivity(SendLogActivity.class, report).setup().get();
		HomeScreenRule.until("the log", () -> send.isFinishing());
		assertEquals(context.getString(R.string.failed_to_get_log_message), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearCacheKeepsFaviconsAndClearsOldOrAllPictures() throws Exception {
		HomeScreenRule screen = new HomeScreenRule();
		Intent configure = screen.home.place(BookmarkWidget.class);
		// Three files in the cache directory: old.jpg and the favicon are back-dated by 9 * 24 *
		// 3600 * 1000 ms, nine days, while recent.jpg keeps the current time.
		java.io.File dir = new java.io.File(com.evvilin.core.Utils.getCacheFilePath());
		dir.mkdirs();
		java.io.File old = new java.io.File(dir, "old.jpg"), recent = new java.io.File(dir, "recent.jpg"),
				favicon = new java.io.File(dir, "favicon_site.png");
		for (java.io.File f : new java.io.File[] { old, recent, favicon })
			assertTrue(f.createNewFile());
		long nineDaysAgo = System.currentTimeMillis() - 9L * 24 * 3600 * 1000;
		assertTrue(old.setLastModified(nineDaysAgo) && favicon.setLastModified(nineDaysAgo));

		BaseConfigurationActivity settings = open(configure);
		click(settings, "CLEARCACHE");
		// Polls for at most 200 * 25 ms, five seconds, until the screen finishes, which marks the
		// clearing as done.
		for (int i = 0; i < 200 && !settings.isFinishing(); i++)
			Thread.sleep(25);
		// CLEARCACHE removes only the old picture; the equally old favicon is kept.
		assertTrue(!old.exists() && recent.exists() && favicon.exists());

		settings = open(configure);
		click(settings, "CLEAR_ALL_CACHE");
		for (int i = 0; i < 200 && !settings.isFinishing(); i++)
			Thread.sleep(25);
		// CLEAR_ALL_CACHE then removes the recent picture as well, yet the favicon still survives.
		assertTrue(!recent.exists() && favicon.exists());
	}

	@Test
	public void thePickedApplicationOpensFromTheWidgetTitle() throws Exception {
		// Registers a package in the shadow package manager, so the installed-apps picker has an
		// entry to choose.
		PackageInfo app = new PackageInfo();
		app.packageName = "com.example.notes";
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = app.packageName;
		shadowOf(context.getPackageManager()).installPackage(app);
		ActivityInfo launcher = new ActivityInfo();
		launcher.packageName = app.packageName;
		launcher.name = "com.example.notes.Main";
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName);
		// Both the activity and its MAIN/LAUNCHER filter are registered, so a launcher intent for
		// the package resolves to it.
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName(app.packageName, launcher.name));
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(new ComponentName(app.packageName, launcher.name),
				new android.content.IntentFilter(Intent.ACTION_MAIN) {
					{
						addCategory(Intent.CATEGORY_LAUNCHER);
					}
				});

		HomeScreenRule screen = new HomeScreenRule();
		Intent configure = screen.home.place(BookmarkWidget.class);
		// Read right after place, so it is the id of the bookmark widget just placed.
		int id = screen.home.lastAppWidgetId();
		BaseConfigurationActivity settings = open(configure);
		click(settings, Preferences.getWidgetAppKey(Preferences.BOOKMARK));
		// The app-key preference starts the picker for a result; that intent is replayed into
		// ActionInstalledApplications.
		Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		ActionInstalledApplications picker = Robolectric.buildActivity(ActionInstalledApplications.class, pick).setup().get();
		ListView apps = picker.getListView();
		// The list is given a size before the item click is performed on it.
		apps.measure(0, 0);
		apps.layout(0, 0, 480, 8000);
		int position = 0;
		// Walks the adapter until the package registered above is found; if it were absent, the
		// walk would run off the end and throw.
		while (!app.packageName.equals(((ApplicationInfo) apps.getItemAtPosition(position)).packageName))
			position++;
		shadowOf(apps).performItemClick(position);
		// The picker's result is handed back to the settings screen by hand, then SAVE and a
		// delivered update apply it to the widget.
		shadowOf(settings).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		click(settings, "SAVE");
		screen.home.deliverUpdate(id);
		HomeScreenRule.idle();

		// Tapping the widget title must start an activity in the picked package.
		screen.home.render(id).findViewById(R.id.widget_title).performClick();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(main.getPackage(), opened.getComponent().getPackageName());
	}
}
