/*
 * Connects WidgetUpdateService to the LinkedIn loader. load passes a widget id, or null for all,
 * to LinkedInDataProvider. The static PendingIntent keeps what register returned, so that
 * removeService gives remove that same one.
 */
package com.evvilin.colorize.LinkedIn;

import android.app.PendingIntent;
import android.content.Context;

import com.evvilin.core.Preferences;
import com.evvilin.core.WidgetUpdateService;

/**
 * Loads the LinkedIn data, for one widget or for all.
 */
public class UpdateService extends WidgetUpdateService {

	public static PendingIntent serviceIntent = null;

	@Override
	protected void load(Context context, Integer appWidgetId) {
		LinkedInDataProvider.LoadingNewData(context, appWidgetId);
	}

	public static void registerService(Context ctx) {
		serviceIntent = register(ctx, UpdateService.class, Preferences.LINKEDIN, serviceIntent);
	}

	public static void removeService(Context ctx) {
		remove(ctx, serviceIntent);
		serviceIntent = null;
	}
}
