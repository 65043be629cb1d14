package com.pc.child.server;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * What the child's phone reports (AlertManager, GPSTrackingService, GeoFenceService): SOS and
 * check-in alerts, kept in "notifications" as NOTIFICATIONS_GET_ALL lists them, the tracked
 * positions ("locations") and safe/restricted place arrivals and departures ("geofence_events").
 */
final class LocationEndpoints {

	static void register(SchoolServer s) {
		// SEND_ALERT: JSON studentid, type ("enact" or "check_in"), latitude, longitude, address.
		s.on("alerts/send", (params, data) -> {
			String type = params.optString("type");
			if (!type.equals("enact") && !type.equals("check_in"))
				return SchoolServer.error("400", "Unknown alert type.");
			JSONObject alert = report(params, data, "notifications");
			if (alert == null)
				return SchoolServer.error("400", "The alert needs a known child and position.");
			alert.put("type", type).put("address", params.optString("address"));
			SchoolServer.list(data, "notifications").put(alert);
			return SchoolServer.ok(type.equals("enact") ? "SOS sent." : "Checked in.", alert);
		});

		// UPDATE_LOCATION: JSON studentid, latitude, longitude.
		s.on("location/update", (params, data) -> {
			JSONObject position = report(params, data, "locations");
			if (position == null)
				return SchoolServer.error("400", "The position needs a known child and position.");
			SchoolServer.list(data, "locations").put(position);
			return SchoolServer.ok(position);
		});

		// GEOFENCE_NOTIFY: JSON studentid, locationid, type ("safe"/"restricted"), event
		// ("arrival"/"departure"), latitude, longitude.
		s.on("location/geofence", (params, data) -> {
			String event = params.optString("event");
			JSONObject report = report(params, data, "geofence_events");
			if (report == null || (!event.equals("arrival") && !event.equals("departure")))
				return SchoolServer.error("400", "The event needs a known child, position and event.");
			report.put("locationid", params.optInt("locationid")).put("type", params.optString("type"))
					.put("event", event);
			SchoolServer.list(data, "geofence_events").put(report);
			return SchoolServer.ok(report);
		});
	}

	/**
	 * {id (next in key's list), studentid, latitude, longitude, time}, or null for an unknown child
	 * or no position.
	 */
	private static JSONObject report(JSONObject params, JSONObject data, String key) throws Exception {
		String studentid = params.optString("studentid");
		double latitude = params.optDouble("latitude"), longitude = params.optDouble("longitude");
		if (SchoolServer.find(SchoolServer.list(data, "children"), "studentid", studentid) == null
				|| Double.isNaN(latitude) || Double.isNaN(longitude))
			return null;
		return new JSONObject().put("id", SchoolServer.nextId(SchoolServer.list(data, key)))
				.put("studentid", Integer.parseInt(studentid)).put("latitude", latitude).put("longitude", longitude)
				.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}
}
