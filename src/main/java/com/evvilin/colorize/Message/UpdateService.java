/*
 * Reloads message data in the background. It is started through a one-shot alarm, so a burst of
 * incoming SMS leads to one reload about a second later. The static serviceIntent is the
 * PendingIntent that registerService and removeService share.
 */
package com.evvilin.colorize.Message;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

public class UpdateService extends Service {

	public static PendingIntent serviceIntent = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// the alarm intent carries no widget id; 0 means load data for all widgets
		int appWidgetId = intent != null ? intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0) : 0;
		if (appWidgetId == 0)
			MessageDataProvider.LoadNewData(getApplicationContext(), null);
		else 
			MessageDataProvider.LoadNewData(getApplicationContext(), appWidgetId);
		
		stopSelf(startId);
		return START_STICKY;
	}

	public static void registerService(Context ctx) {
		AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Service.ALARM_SERVICE);
		
		// Any pending alarm is cancelled and a new one is set one second out, so calls within that
		// second keep pushing the reload back. The PendingIntent is created once and then reused.
		if (serviceIntent != null) {
			alarmManager.cancel(serviceIntent);
		}
		if (serviceIntent == null) {
			Intent msgIntent = new Intent(ctx, UpdateService.class);
			serviceIntent = PendingIntent.getService(ctx, 0, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, serviceIntent);
	}
	
	public static void removeService(Context ctx) {
		if (serviceIntent != null) {
			AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Service.ALARM_SERVICE);
			alarmManager.cancel(serviceIntent);
			// Clearing the field makes the next registerService call build a fresh PendingIntent.
			serviceIntent = null;
		}
	}
}
