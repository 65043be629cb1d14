package com.pc.child.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Sends the child's position to the server; also owns the location-off notification.
 */
public class GPSTrackingService extends Service {
	public static final int LOCATION_NOTIFICATION_ID = 1001;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void cancelLocationNotification(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(LOCATION_NOTIFICATION_ID);
	}
}
