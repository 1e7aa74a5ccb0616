package com.evvilin.colorize.TimeLine;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.evvilin.core.Utils;

/**
 * Loads the TimeLine data, for one widget or (id 0, as the alarm sends) for all, then stops.
 */
public class UpdateService extends Service {

	public static PendingIntent serviceIntent = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int appWidgetId = intent != null ? intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0) : 0;
		TimeLineDataProvider.LoadNewData(getApplicationContext(), appWidgetId == 0 ? null : appWidgetId);
		stopSelf(startId);
		return START_STICKY;
	}

	public static void registerService(Context ctx) {
		serviceIntent = Utils.registerUpdateService(ctx, UpdateService.class, 7, serviceIntent);
	}

	public static void removeService(Context ctx) {
		Utils.removeUpdateService(ctx, serviceIntent);
		serviceIntent = null;
	}
}
