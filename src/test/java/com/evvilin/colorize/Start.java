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
		if (found.isEmpty()) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
		ActivityInfo info = found.get(0).activityInfo;
		main.setComponent(new ComponentName(info.packageName, info.name)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			Class<Activity> type = (Class<Activity>) Class.forName(info.name);
			return Robolectric.buildActivity(type, main).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Draws a view to target/screenshots/NAME.png. */
	public static File screenshot(View view, int width, int height, String name) throws Exception {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screenshots/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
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

	@Test
	public void start() throws Exception {
		Activity shown = launch().get();
		screenshot(shown.getWindow().getDecorView(), 480, 800, "start");
		standin.WebServer web = new standin.WebServer();
		HomeScreenRule screen = new HomeScreenRule();
		for (Class<?> widget : WIDGETS) {
			int id = screen.add(widget);
			File file = screen.home.screenshot(id, 480, 480, new File("target/screenshots/" + widget.getSimpleName() + ".png"));
			System.out.println("saved " + file.getAbsolutePath());
		}
		web.stop();
	}
}
