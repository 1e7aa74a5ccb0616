/*
 * Background service that refreshes calendar data each time it is started. It can first store a
 * widget type string taken from the intent, then asks CalendarDataProvider to load data for one
 * widget or for all of them, and stops itself for that start request. Its static helpers cancel
 * any alarm held in the shared serviceIntent field.
 */
package com.evvilin.colorize.Calendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.evvilin.core.Preferences;

public class UpdateService extends Service {

	/**
	 * Shared by every caller: registerService and removeService both cancel the alarm for it, and
	 * only removeService also clears it.
	 */
	public static PendingIntent serviceIntent=null;

	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A widget id missing from the extras, or a restart's null intent, reads as 0, which is
		// handled below as "no single widget".
		int appWidgetId=intent != null ? intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0) : 0;
		String type=intent != null ? intent.getStringExtra("EXTRA_WIDGET_TYPE") : null;
		if(type!=null) {
			// The type is saved under a calendar-specific key built from the "PREF_DATA_%d"
			// template; the type "A" also resets EXTRA_DATA to "-1".
			String key=Preferences.getPreferences("PREF_DATA_%d",Preferences.CALENDAR);
			Preferences.setPref(getApplicationContext(),key,type);
			if(type.equals("A")) {
				Preferences.setPref(getApplicationContext(),"EXTRA_DATA","-1");
			}
		}
		// An id of 0 means no single widget, so null is passed to load data for all calendar
		// widgets.
		if(appWidgetId==0) {

			CalendarDataProvider.LoadNewCalendarData(getApplicationContext(),null);
			
		}
		else {
			CalendarDataProvider.LoadNewCalendarData(getApplicationContext(),appWidgetId);
		}
		
		// stopSelf(startId) stops the service only if no newer start request has arrived, so
		// overlapping starts are not cut short.
		this.stopSelf(startId);

		return START_STICKY;
	}
	

    /**
     * Only cancels a pending alarm if one is held; it schedules nothing new.
     */
    public static void registerService(Context ctx) {
    	AlarmManager alarmManager=(AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);

		if(serviceIntent!=null) {
			alarmManager.cancel(serviceIntent);
		}

    }
        
    public static void removeService(Context ctx) {
		// The null check makes repeated calls do nothing, and clearing the field keeps a later
		// call from cancelling the same intent again.
		if(serviceIntent!=null) {
	    	AlarmManager alarmManager=(AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(serviceIntent);
			serviceIntent=null;
		}
    }	
    
    
}
