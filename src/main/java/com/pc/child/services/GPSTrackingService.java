package com.pc.child.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.helpers.MyLog;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.helpers.UrlHelper;
import com.pc.child.helpers.VolleyErrorHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends the child's position to the server; also owns the location-off notification. Started by
 * GPSAlarmReceiver (AlarmMaster's 30-minute alarm): it waits for one fix from the best enabled
 * provider, stores it where AlertManager reads the last position, sends it (UPDATE_LOCATION) and
 * stops.
 */
public class GPSTrackingService extends Service implements LocationListener {
	public static final int LOCATION_NOTIFICATION_ID = 1001;

	private LocationManager manager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PreferenceManager.setLocationServiceStatus(this, true);
		manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria c = new Criteria();
		c.setAccuracy(Criteria.ACCURACY_COARSE);
		c.setPowerRequirement(Criteria.POWER_MEDIUM);
		String provider = manager.getBestProvider(c, true);
		// No provider on: nothing to send until the next alarm.
		if (provider == null)
			stopSelf();
		else
			manager.requestLocationUpdates(provider, 0, 0, this);
		return START_NOT_STICKY;
	}

	@Override
	public void onLocationChanged(Location location) {
		manager.removeUpdates(this);
		SharedPreferences.Editor editor = getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
		editor.putString("lat", String.valueOf(location.getLatitude()));
		editor.putString("lon", String.valueOf(location.getLongitude()));
		editor.putString("location", location.toString());
		editor.putString("location_update_datetime", new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
		editor.commit();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("studentid", "" + PreferenceManager.getChildInfo(this, "id"));
		params.put("latitude", String.valueOf(location.getLatitude()));
		params.put("longitude", String.valueOf(location.getLongitude()));
		JsonObjectRequest req = new JsonObjectRequest(UrlHelper.getApiUrl(this, R.string.UPDATE_LOCATION),
				new JSONObject(params), new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						MyLog.d("GPSTracking", response.toString());
						stopSelf();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						MyLog.d("GPSTracking", VolleyErrorHelper.getMessage(error, GPSTrackingService.this));
						stopSelf();
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, "GPS_TRACKING");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onDestroy() {
		if (manager != null)
			manager.removeUpdates(this);
		PreferenceManager.setLocationServiceStatus(this, false);
		super.onDestroy();
	}

	public static void cancelLocationNotification(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(LOCATION_NOTIFICATION_ID);
	}
}
