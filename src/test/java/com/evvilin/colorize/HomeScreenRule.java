/*
 * Drives the HomeScreen object the way a user would. add places a widget, saves its settings
 * screen and delivers the first update. loaded then refreshes it through the update service, and
 * refresh waits until the widget's loading line is hidden. The static helpers run the main looper,
 * either once until idle or repeatedly until a condition holds, and read texts and managed cursors
 * from screens.
 */
package com.evvilin.colorize;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.HomeScreen;

/** Places widgets on the home-screen stand-in the way a user adds one: configure, save, shown. */
public class HomeScreenRule {

	public final HomeScreen home = new HomeScreen(RuntimeEnvironment.getApplication());

	/** Places a widget of the provider, saves its settings screen and returns its id. */
	@SuppressWarnings("unchecked")
	public int add(Class<?> provider) throws Exception {
		Intent configure = home.place(provider);
		int id = home.lastAppWidgetId();
		// The configure intent names the settings activity only by class name, so the class is
		// loaded by that name and cast to build it.
		ActivityController<Activity> settings = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(configure.getComponent().getClassName()), configure).setup();
		BaseConfigurationActivity screen = (BaseConfigurationActivity) settings.get();
		// Pressing SAVE stores the settings before the first update is delivered to the widget.
		screen.onPreferenceClick(screen.findPreference("SAVE"));
		home.deliverUpdate(id);
		idle();
		return id;
	}

	/** A placed widget of the provider after its first refresh through the update service. */
	public int loaded(Class<?> provider, Class<? extends android.app.Service> service) throws Exception {
		int id = add(provider);
		refresh(id, service);
		return id;
	}

	/**
	 * Counts service starts so each startCommand gets a new start id: 1, then 2, and so on.
	 */
	private int starts;

	/** The widget's refresh button: its update service runs, then the loading line clears. */
	public void refresh(int appWidgetId, Class<? extends android.app.Service> service) throws InterruptedException {
		Robolectric.buildService(service, new Intent().putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId))
				.create().startCommand(0, ++starts);
		until("the refresh", () -> !loading(appWidgetId));
	}

	/** The text a TextView inside a view shows. */
	public static String text(android.view.View view, int id) {
		return ((android.widget.TextView) view.findViewById(id)).getText().toString();
	}

	/** Whether the widget shows its loading line. */
	public boolean loading(int appWidgetId) {
		try {
			return home.render(appWidgetId).findViewById(R.id.refresh_text).getVisibility() == android.view.View.VISIBLE;
		} catch (Exception e) {
			// Rendering can throw checked exceptions. They are rethrown unchecked so loading fits
			// inside a BooleanSupplier.
			throw new IllegalStateException(e);
		}
	}

	/** The platform requeries the cursors a screen manages when it comes back: none may be closed. */
	public static void assertNoClosedManagedCursor(Activity... screens) {
		for (Activity screen : screens)
			for (android.database.Cursor managed : shadowOf(screen).getManagedCursors())
				org.junit.Assert.assertFalse(managed.isClosed());
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper (delayed tasks too) until the condition holds, while other threads work. */
	public static void until(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Allows up to 500 rounds, each running 200 ms of looper time and then sleeping 20 ms of
		// real time so background threads can finish. After that the wait fails, naming what it
		// was waiting for.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}
}
