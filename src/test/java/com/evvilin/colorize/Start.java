/*
 * Launches the app the way a home screen would and saves screenshots of what it shows. launch
 * resolves the manifest's MAIN/LAUNCHER activity and starts it through Robolectric, and screenshot
 * lays a view out at an exact size and writes it as a PNG. The start test saves the launcher
 * screen, seeds contacts, messages, bookmarks, an event and web accounts, logs in to each account
 * through Logins, then adds every kind in WIDGETS to a HomeScreenRule and captures each one.
 * WIDGETS is also read by the settings tests.
 */
package com.evvilin.colorize;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as the home screen does it: resolves the MAIN/LAUNCHER activity of the manifest, starts it
 * and saves what it shows to target/screenshots/. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** Resolves and starts the launcher activity the manifest declares. */
	@SuppressWarnings("unchecked")
	public static ActivityController<Activity> launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		// Without a launcher entry there is nothing to start, so this fails early with a clear
		// message.
		if (found.isEmpty()) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
		// If several activities resolve, only the first match is used.
		ActivityInfo info = found.get(0).activityInfo;
		// FLAG_ACTIVITY_NEW_TASK matches a launcher starting the app from outside any task.
		main.setComponent(new ComponentName(info.packageName, info.name)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// The manifest's class name is loaded reflectively; a missing class is rethrown as an
			// unchecked exception.
			Class<Activity> type = (Class<Activity>) Class.forName(info.name);
			return Robolectric.buildActivity(type, main).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Draws a view to target/screenshots/NAME.png. */
	public static File screenshot(View view, int width, int height, String name) throws Exception {
		// EXACTLY specs force the view to the requested size, for example 480 by 800 for the start
		// screen, whatever its own layout params ask for.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screenshots/" + name + ".png");
		// Creates target/screenshots if needed; the path is relative to the working directory.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The quality value 100 has no effect for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file.getAbsolutePath());
		return file;
	}

	/** The widget kinds, one of each placed on the home screen after the intro. */
	static final Class<?>[] WIDGETS = { com.evvilin.colorize.Calendar.CalendarWidget.class,
			com.evvilin.colorize.Agenda.AgendaWidget.class, com.evvilin.colorize.Contact.ContactWidget.class,
			com.evvilin.colorize.Message.MessageWidget.class, com.evvilin.colorize.Bm.BookmarkWidget.class,
			com.evvilin.colorize.Twitter.TwitterWidget.class, com.evvilin.colorize.Facebook.FacebookWidget.class,
			com.evvilin.colorize.LinkedIn.LinkedInWidget.class, com.evvilin.colorize.TimeLine.TimeLineWidget.class,
			com.evvilin.colorize.GReader.GReaderWidget.class };

	/** Sample data a phone and its accounts would hold: on the device and web stand-ins. */
	private static void seed(standin.WebServer web) throws Exception {
		// now and hour anchor every timestamp: the SMS from 5550101 is 600000 ms (ten minutes)
		// old, and the dentist event starts one hour ahead.
		long now = System.currentTimeMillis(), hour = 3600000L;
		Device.setUp(standin.DeviceProvider.CONTACTS, standin.DeviceProvider.SMS, standin.DeviceProvider.BROWSER,
				standin.DeviceProvider.CALENDAR);
		Device.contact("Ann Lee", true, "5550101", Device.picture(0xffcc3333));
		Device.contact("Bob Stone", false, "5550102", Device.picture(0xff3366cc));
		Device.contact("Cy Park", false, null, null);
		Device.sms(1, "5550101", "See you at six?", now - 600000, false);
		Device.sms(2, "5550199", "Your parcel is on its way", now - 2 * hour, true);
		Device.bookmark("Weather", "http://weather.example/", 12, now - hour, now - 9 * hour, Device.picture(0xff1e88e5));
		Device.bookmark("Recipes", "http://recipes.example/", 4, now - 2 * hour, now - 8 * hour, Device.picture(0xff43a047));
		Device.event(Device.calendar(0xff43a047), "Dentist", now + hour, now + 2 * hour, false, "Main St");

		standin.TwitterService twitter = new standin.TwitterService(web);
		twitter.user("colorfan", "Color Fan", "secret", 0x3366cc);
		twitter.status(twitter.user("ann", "Ann Lee", null, 0xcc3333), "Coffee at noon, anyone?", now - hour);
		standin.FacebookService facebook = new standin.FacebookService(web, "Color Fan");
		facebook.post(facebook.person("Bea Moss", 0x228833), "Long walk by the river", null, now - 2 * hour);
		standin.LinkedInService linkedIn = new standin.LinkedInService(web, "Color", "Fan");
		linkedIn.update("Dana", "Reyes", "Started a new job", now - 3 * hour);
		standin.GoogleService google = new standin.GoogleService(web);
		// The same address is also added to AccountManager as a com.google account, since the
		// Google log-in takes its e-mail from the phone account.
		google.account("fan@gmail.com", "pw");
		google.item(google.subscription("sky", "Sky News"), "Storm ahead", "<p>Rain and wind</p>", now - hour);
		android.accounts.AccountManager.get(RuntimeEnvironment.getApplication())
				.addAccountExplicitly(new android.accounts.Account("fan@gmail.com", "com.google"), null, null);

		com.evvilin.core.Utils.createCacheDirectory();
		// The log-ins run in order, each waiting until its credential is stored; the Google one
		// uses the password "pw" registered above.
		Logins.twitter("colorfan", "secret");
		Logins.facebook(com.evvilin.colorize.Facebook.ConfigurationActivity.class, "LOGIN");
		Logins.linkedIn();
		Logins.google("pw");
		// Subscriptions are synced with the auth key just stored, and the wait holds until at
		// least one is saved, so the GReader widget has content.
		com.evvilin.colorize.GReader.GReaderDataProvider.syncSubScription(RuntimeEnvironment.getApplication(),
				com.evvilin.colorize.GReader.GReaderLogin.getAuthKey(RuntimeEnvironment.getApplication()));
		HomeScreenRule.until("the subscriptions", () -> !com.evvilin.colorize.GReader.GReaderDataProvider
				.getSubScriptions(RuntimeEnvironment.getApplication()).isEmpty());
	}

	@Test
	public void start() throws Exception {
		Activity shown = launch().get();
		screenshot(shown.getWindow().getDecorView(), 480, 800, "start");
		// the framework's "today" reads Robolectric's clock
		android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		standin.WebServer web = new standin.WebServer();
		seed(web);
		HomeScreenRule screen = new HomeScreenRule();
		for (Class<?> widget : WIDGETS) {
			int id = screen.add(widget);
			// Each widget package's UpdateService is looked up by name; for kinds without one the
			// ClassNotFoundException is swallowed and service stays null.
			Class<?> service = null;
			try {
				service = Class.forName(widget.getPackage().getName() + ".UpdateService");
			} catch (ClassNotFoundException none) {
			}
			// Kinds with an update service, except the calendar, are refreshed through it before
			// the capture so their lists hold the seeded data.
			if (service != null && widget != com.evvilin.colorize.Calendar.CalendarWidget.class) {
				screen.refresh(id, (Class<android.app.Service>) service);
			}
			// Each widget is captured at 480 by 480 under its class's simple name.
			File file = screen.home.screenshot(id, 480, 480, new File("target/screenshots/" + widget.getSimpleName() + ".png"));
			System.out.println("saved " + file.getAbsolutePath());
		}
		// The web server is stopped only after every widget has been captured.
		web.stop();
	}
}
