package com.pc.child.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.pc.child.R;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.services.GPSTrackingService;

/**
 * Location providers changed: while the child is signed in and both GPS and network location are
 * off, the location-off notification is shown (it opens the location settings); once one is on
 * again, it is removed.
 */
public class GpsProviderChangedReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!PreferenceManager.isSessionActive(context))
			return;
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			showLocationNotification(context);
		} else {
			GPSTrackingService.cancelLocationNotification(context);
		}
	}

	public static void showLocationNotification(Context context) {
		PendingIntent settings = PendingIntent.getActivity(context, 0, new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_stat_location_off)
				.setContentTitle(context.getString(R.string.location_off_title))
				.setContentText(context.getString(R.string.location_off_text))
				.setContentIntent(settings).setOngoing(true);
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(GPSTrackingService.LOCATION_NOTIFICATION_ID, builder.build());
	}
}
