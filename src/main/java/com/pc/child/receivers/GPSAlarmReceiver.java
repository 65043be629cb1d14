package com.pc.child.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pc.child.services.GPSTrackingService;

/**
 * AlarmMaster's recurring alarm: has GPSTrackingService send the child's position.
 */
public class GPSAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, GPSTrackingService.class));
	}
}
