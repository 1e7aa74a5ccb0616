/*
 * Subclasses supply load; onStartCommand calls it once per start and then stops, while the static
 * register and remove arm and cancel the AlarmManager alarm that sends those starts, with the
 * subclass holding the returned intent.
 */
package com.evvilin.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

/**
 * An online widget's update service: loads the data for one widget or (id 0, as the alarm
 * sends) for all, then stops. The alarm repeats every PREF_UPDATE_INTERVAL_<type> minutes.
 */
public abstract class WidgetUpdateService extends Service {

	/** Loads the widget's data; a null id means every widget of the kind. */
	protected abstract void load(Context context, Integer appWidgetId);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart can pass a null intent; it is treated like the alarm's start, id 0.
		int appWidgetId = intent != null ? intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0) : 0;
		load(getApplicationContext(), appWidgetId == 0 ? null : appWidgetId);
		// Stops only if no newer start has arrived since, as load has already returned.
		stopSelf(startId);
		return START_STICKY;
	}

	/**
	 * Arms the repeating alarm that starts the service, first after one second; an alarm already
	 * held is cancelled first. Returns the alarm's PendingIntent.
	 */
	protected static PendingIntent register(Context ctx, Class<?> service, int widgetType, PendingIntent serviceIntent) {
		AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// Reusing the held intent keeps a single alarm: it is cancelled and re-armed with the
		// current interval.
		if (serviceIntent != null)
			alarmManager.cancel(serviceIntent);
		else
			serviceIntent = PendingIntent.getService(ctx, 0, new Intent(ctx, service), PendingIntent.FLAG_UPDATE_CURRENT);
		// Minutes to milliseconds in long arithmetic: 30 gives 1,800,000.
		long interval = Preferences.getUpdateInterval(ctx, widgetType) * 60000L;
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, interval, serviceIntent);
		return serviceIntent;
	}

	/** Cancels the alarm register armed, if any. */
	protected static void remove(Context ctx, PendingIntent serviceIntent) {
		if (serviceIntent != null)
			((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).cancel(serviceIntent);
	}
}
