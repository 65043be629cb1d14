/*
 * Starts and stops two background jobs: a repeating alarm that broadcasts to GPSAlarmReceiver, and
 * GeoFenceService. Each stop method rebuilds the exact Intent that its start method uses, because
 * the system finds the alarm or service to stop by an equal Intent.
 */
package com.pc.child.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pc.child.receivers.GPSAlarmReceiver;
import com.pc.child.services.GeoFenceService;

import java.util.Calendar;

public class AlarmMaster {

	public static void setRecurringGPSAlarm(Context context) {
		Calendar updateTime = Calendar.getInstance();
		Intent gpsAlarmIntent = new Intent(context, GPSAlarmReceiver.class);
		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this Intent and request code
		// 0, so calling this again reschedules instead of adding a second alarm.
		PendingIntent recurringGpsAlarm = PendingIntent.getBroadcast(context, 0, gpsAlarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The first fire is now, then roughly every 1000*60*30 = 1,800,000 ms (30 minutes);
		// RTC_WAKEUP wakes the device.
		alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(), 1000 * 60 * 30, recurringGpsAlarm);

	}

	public static void stopRecurringGPSAlarm(Context context) {
		Intent gpsAlarmIntent = new Intent(context, GPSAlarmReceiver.class);
		// AlarmManager.cancel removes alarms whose Intent is filter-equal to this one, so the
		// component and request code must stay in step with setRecurringGPSAlarm.
		PendingIntent recurringGpsAlarm = PendingIntent.getBroadcast(context, 0, gpsAlarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarms.cancel(recurringGpsAlarm);
	}
	
	public static void startGeoFenceService(Context context) {
		// Stopping first means any running instance is stopped before the new start request is
		// sent.
		stopGeoFenceService(context);
		Intent intent = new Intent(context, GeoFenceService.class);
		context.startService(intent);
	}

	public static void stopGeoFenceService(Context context) {
		Intent intent = new Intent(context, GeoFenceService.class);
		context.stopService(intent);
	}

	
}
