package com.pc.child.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pc.child.R;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.models.Reminder;

/**
 * AlarmTasks' reminder alarm: opens the reminder in ReminderDetailFragment in alarm mode (the
 * "notify" extra), with Done and Snooze.
 */
public class ReminderAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Reminder reminder = new Reminder(intent.getIntExtra("id", 0),
				intent.getStringExtra("title"), intent.getStringExtra("note"),
				intent.getStringExtra("date"), intent.getStringExtra("time"));

		Intent details = new Intent(context, BaseDetailsActivity.class);
		details.putExtra("data", reminder);
		details.putExtra("type", R.string.REMINDERS_DETAILS_FRAGMENT);
		details.putExtra("notify", true);
		details.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(details);
	}
}
