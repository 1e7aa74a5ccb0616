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
		ActivityController<Activity> settings = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(configure.getComponent().getClassName()), configure).setup();
		BaseConfigurationActivity screen = (BaseConfigurationActivity) settings.get();
		screen.onPreferenceClick(screen.findPreference("SAVE"));
		home.deliverUpdate(id);
		idle();
		return id;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
