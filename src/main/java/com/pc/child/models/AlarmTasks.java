package com.pc.child.models;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pc.child.receivers.ReminderAlarmReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Schedules and cancels the alarm of a reminder. The alarm goes off at the reminder's date
 * (yyyy-MM-dd) and time (HH:mm:ss); ReminderAlarmReceiver then opens the reminder. One alarm per
 * reminder id, so saving a reminder again moves its alarm.
 */
public class AlarmTasks {

	public static void setAlarm(Reminder reminder, Context context) {
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(reminder
					.getDate() + " " + reminder.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTime(),
				getPendingIntent(context, reminder));
	}

	public static void cancelAlarm(Context context, Reminder reminder) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(getPendingIntent(context, reminder));
	}

	/**
	 * The reminder travels as plain extras: the alarm intent passes through the system, which
	 * cannot read the app's own classes.
	 */
	private static PendingIntent getPendingIntent(Context context, Reminder reminder) {
		Intent intent = new Intent(context, ReminderAlarmReceiver.class);
		intent.putExtra("id", reminder.getId());
		intent.putExtra("title", reminder.getTitle());
		intent.putExtra("note", reminder.getNote());
		intent.putExtra("date", reminder.getDate());
		intent.putExtra("time", reminder.getTime());
		return PendingIntent.getBroadcast(context, reminder.getId(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
