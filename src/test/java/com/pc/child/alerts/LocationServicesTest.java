/*
 * Tests the child's location features against the server replacement. Before each test a seed
 * child is signed in and both the GPS and network providers are enabled. move feeds positions
 * through the shadow LocationManager. Results are read from the server's stored data (locations,
 * geofence_events) or from notifications and shared preferences.
 */
package com.pc.child.alerts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.pc.child.ServerTest;
import com.pc.child.helpers.AlarmMaster;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.server.SchoolServer;
import com.pc.child.services.GPSTrackingService;
import com.pc.child.services.GeoFenceService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/** GPSAlarmReceiver and GPSTrackingService, GpsProviderChangedReciever, GeoFenceService. */
public class LocationServicesTest extends ServerTest {
	private Context context;
	/**
	 * Driven through its shadow to switch providers and to deliver fixes.
	 */
	private LocationManager location;

	@Before
	public void signIn() throws Exception {
		context = RuntimeEnvironment.getApplication();
		PreferenceManager.saveChildDetails(context,
				SchoolServer.list(SchoolServer.start().data(), "children").getJSONObject(0).toString());
		location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	/**
	 * Advances main-looper time by a minute before each fix so the next periodic request has been
	 * made. The fix's elapsed-realtime stamp is the current clock, so its age is zero.
	 */
	private void move(double lat, double lon) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)); // the geofence asks for a fix a minute
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf(location).simulateLocation(fix);
	}

	/**
	 * Reads the named array from the server replacement's stored data, where the app's uploads end
	 * up.
	 */
	private static JSONArray saved(String key) throws Exception {
		return SchoolServer.list(SchoolServer.start().data(), key);
	}

	/**
	 * Returns 0 while the server has stored no geofence event, since optJSONArray gives null for
	 * an absent key.
	 */
	private static int events() {
		JSONArray events = SchoolServer.start().data().optJSONArray("geofence_events");
		return events == null ? 0 : events.length();
	}

	/**
	 * Fires the recurring alarm by hand and checks that its receiver started GPSTrackingService.
	 * The service is built from that very intent, sends one position for student 201 and then
	 * stops itself.
	 */
	@Test
	public void gpsAlarmSendsThePosition() throws Exception {
		AlarmMaster.setRecurringGPSAlarm(context);
		shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GPSTrackingService.class.getName(), start.getComponent().getClassName());

		ServiceController<GPSTrackingService> service = Robolectric.buildService(GPSTrackingService.class, start)
				.create().startCommand(0, 1);
		assertTrue(PreferenceManager.getLocationServiceStatus(context));
		move(39.7817, -89.6501);
		// The wait on stopSelf comes before reading the server's record, so the upload has
		// finished.
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		JSONObject sent = saved("locations").getJSONObject(0);
		assertEquals(201, sent.getInt("studentid"));
		assertEquals(39.7817, sent.getDouble("latitude"), 1e-9);
		// The last position is also kept as a string in the prefs file.
		assertEquals("39.7817", context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("lat", ""));
	}

	/**
	 * Turning both providers off posts the Location is off notification, and enabling either one
	 * again removes it. waitFor idles once so that each provider change reaches the app.
	 */
	@Test
	public void providersOffShowTheLocationNotification() {
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		waitFor(() -> true);
		assertEquals("Location is off", shadowOf(shadowOf(notifications).getNotification(
				GPSTrackingService.LOCATION_NOTIFICATION_ID)).getContentTitle());
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		waitFor(() -> true);
		assertNull(shadowOf(notifications).getNotification(GPSTrackingService.LOCATION_NOTIFICATION_ID));
	}

	/**
	 * The school's safe location is made active every day from 00:00:00 to 23:59:59, so the test
	 * passes at any time of day. The service fetches the safe locations, and the test waits for
	 * them to be stored by checking for one name in the list.
	 */
	@Test
	public void geoFenceSendsArrivalAndDeparture() throws Exception {
		JSONObject school = SchoolServer.find(saved("safe_locations"), "id", 1);
		school.put("days", new JSONArray("[{id:1},{id:2},{id:3},{id:4},{id:5},{id:6},{id:7}]"))
				.put("in_time", "00:00:00").put("out_time", "23:59:59");
		Robolectric.buildService(GeoFenceService.class).create();
		waitFor(() -> PreferenceManager.getSafeLocations(context).contains("Railway Yard"));

		move(40.5, -89.0); // far from every place: nothing crossed yet
		move(39.7992, -89.6442); // within the school's 200 m
		// Entering the school's radius stores one event and leaving it stores a second. They are
		// read back in order: the arrival with its type, then the departure.
		waitFor(() -> events() == 1);
		move(40.5, -89.0);
		waitFor(() -> events() == 2);
		JSONObject arrival = saved("geofence_events").getJSONObject(0), departure = saved("geofence_events").getJSONObject(1);
		assertEquals("arrival 1 safe", arrival.getString("event") + " " + arrival.getInt("locationid") + " " + arrival.getString("type"));
		assertEquals("departure 1", departure.getString("event") + " " + departure.getInt("locationid"));
	}
}
