/*
 * Twitter's widget update service: each start loads Twitter data, and the static methods arm or
 * cancel the repeating alarm that starts it.
 */
package com.evvilin.colorize.Twitter;

import android.app.PendingIntent;
import android.content.Context;

import com.evvilin.core.Preferences;
import com.evvilin.core.WidgetUpdateService;

/**
 * Loads the Twitter data, for one widget or for all.
 */
public class UpdateService extends WidgetUpdateService {

	/**
	 * The armed alarm's intent, shared by both static methods; null until registered and again
	 * after removal.
	 */
	public static PendingIntent serviceIntent = null;

	@Override
	protected void load(Context context, Integer appWidgetId) {
		TwitterDataProvider.LoadingNewData(context, appWidgetId);
	}

	public static void registerService(Context ctx) {
		serviceIntent = register(ctx, UpdateService.class, Preferences.TWITTER, serviceIntent);
	}

	public static void removeService(Context ctx) {
		remove(ctx, serviceIntent);
		serviceIntent = null;
	}
}
