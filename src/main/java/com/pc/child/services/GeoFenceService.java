package com.pc.child.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.helpers.ConnectionDetector;
import com.pc.child.helpers.MyLog;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.helpers.UrlHelper;
import com.pc.child.helpers.VolleyErrorHelper;
import com.pc.child.models.GeoFenceLocation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checks the child's position against the safe and restricted places. On start it fetches the
 * child's places (SAFE_LOCATIONS_GET_ALL) into PreferenceManager.setSafeLocations (the stored list
 * is used offline), then follows the enabled providers. When a position crosses a place's radius,
 * and the place is enabled, today is one of its days and the time is within its in and out times,
 * the arrival or departure is sent to the server (GEOFENCE_NOTIFY) if the place asks for it.
 */
public class GeoFenceService extends Service implements LocationListener {

	private LocationManager manager;
	/** Whether the last position was inside each place (by id); unknown until the first fix. */
	private HashMap<Integer, Boolean> inside = new HashMap<Integer, Boolean>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		for (String provider : manager.getProviders(true))
			manager.requestLocationUpdates(provider, 60000, 0, this);
		if (new ConnectionDetector(this).isConnectingToInternet())
			loadSafeLocations();
	}

	private void loadSafeLocations() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("studentid", "" + PreferenceManager.getChildInfo(this, "id"));
		JsonObjectRequest req = new JsonObjectRequest(UrlHelper.getApiUrl(this, R.string.SAFE_LOCATIONS_GET_ALL),
				new JSONObject(params), new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						JSONArray result = response.optJSONArray("result");
						if (TextUtils.equals(response.optString("error"), "0") && result != null)
							PreferenceManager.setSafeLocations(GeoFenceService.this, result.toString());
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						MyLog.d("GeoFence", VolleyErrorHelper.getMessage(error, GeoFenceService.this));
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, "GEOFENCE");
	}

	@Override
	public void onLocationChanged(Location location) {
		try {
			JSONArray places = new JSONArray(PreferenceManager.getSafeLocations(this));
			for (int i = 0; i < places.length(); i++) {
				GeoFenceLocation place = toGeoFenceLocation(places.getJSONObject(i));
				float[] distance = new float[1];
				Location.distanceBetween(location.getLatitude(), location.getLongitude(),
						place.getLatitude(), place.getLongitude(), distance);
				boolean in = distance[0] <= place.getRadius();
				Boolean was = inside.put(place.getId(), in);
				if (was == null || was == in || place.getIsEnabled() != 1 || !isActiveNow(place))
					continue;
				if (in && place.getNotifyArrival() == 1)
					sendNotification(place, "arrival", location);
				else if (!in && place.getNotifyDeparture() == 1)
					sendNotification(place, "departure", location);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Today is one of the place's days (Calendar.DAY_OF_WEEK ids; none listed: every day) and now is
	 * within its times.
	 */
	private boolean isActiveNow(GeoFenceLocation place) {
		Calendar now = Calendar.getInstance();
		if (place.getDays() != null && !place.getDays().isEmpty()
				&& !place.getDays().contains(now.get(Calendar.DAY_OF_WEEK)))
			return false;
		String time = new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(now.getTime());
		String in = TextUtils.isEmpty(place.getInTime()) ? "00:00" : place.getInTime();
		String out = TextUtils.isEmpty(place.getOutTime()) ? "23:59" : place.getOutTime();
		boolean afterIn = time.compareTo(in.substring(0, 5)) >= 0;
		boolean beforeOut = time.compareTo(out.substring(0, 5)) <= 0;
		// An out time before the in time spans midnight (home 15:30 to 08:00).
		return in.compareTo(out) <= 0 ? afterIn && beforeOut : afterIn || beforeOut;
	}

	private void sendNotification(GeoFenceLocation place, String event, Location location) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("studentid", "" + PreferenceManager.getChildInfo(this, "id"));
		params.put("locationid", "" + place.getId());
		params.put("type", place.getType().toString());
		params.put("event", event);
		params.put("latitude", String.valueOf(location.getLatitude()));
		params.put("longitude", String.valueOf(location.getLongitude()));
		JsonObjectRequest req = new JsonObjectRequest(UrlHelper.getApiUrl(this, R.string.GEOFENCE_NOTIFY),
				new JSONObject(params), new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						MyLog.d("GeoFence", response.toString());
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						MyLog.d("GeoFence", VolleyErrorHelper.getMessage(error, GeoFenceService.this));
					}
				});
		MyApplication.getInstance().addToRequestQueue(req, "GEOFENCE");
	}

	/** The place as SAFE_LOCATIONS_GET_ALL answers it. */
	private GeoFenceLocation toGeoFenceLocation(JSONObject jObj) {
		GeoFenceLocation location = new GeoFenceLocation();
		location.setId(jObj.optInt("id"));
		location.setLatitude(jObj.optDouble("latitude"));
		location.setLongitude(jObj.optDouble("longitude"));
		location.setRadius(jObj.optInt("radius"));
		location.setIsEnabled(jObj.optInt("isenabled"));
		location.setNotifyArrival(jObj.optInt("notify_arrival"));
		location.setNotifyDeparture(jObj.optInt("notify_departure"));
		location.setType("restricted".equals(jObj.optString("type")) ? GeoFenceLocation.GeoFenceLocationType.restricted
				: GeoFenceLocation.GeoFenceLocationType.safe);
		location.setInTime(jObj.optString("in_time"));
		location.setOutTime(jObj.optString("out_time"));
		ArrayList<Integer> days = new ArrayList<Integer>();
		JSONArray jArrDays = jObj.optJSONArray("days");
		for (int d = 0; jArrDays != null && d < jArrDays.length(); d++)
			days.add(jArrDays.optJSONObject(d).optInt("id"));
		location.setDays(days);
		return location;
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
		manager.removeUpdates(this);
		super.onDestroy();
	}
}
