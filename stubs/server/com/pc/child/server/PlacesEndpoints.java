package com.pc.child.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the Google Places web service that the find screens call (FindNearByFragment,
 * PlaceDetailsFragment) on the base PLACES_API_URL, answering in that service's JSON shape
 * ({"status", "results"} / {"status", "result"}) from the seed's "places": {place_id, name,
 * vicinity, formatted_address, formatted_phone_number, website, lat, lng, keywords, open_now}.
 */
final class PlacesEndpoints {
	static final String BASE = "/maps/api/place/";

	static void register(SchoolServer s) {
		s.addBase(BASE);

		// Nearby search: query location "lat,lng", radius (metres) and keyword; the places within
		// the radius whose name or keywords hold the keyword, nearest first; ZERO_RESULTS when none.
		s.on("nearbysearch/json", (params, data) -> {
			String[] at = params.optString("location").split(",");
			if (at.length != 2)
				return new JSONObject().put("status", "INVALID_REQUEST").put("results", new JSONArray());
			double lat = Double.parseDouble(at[0].trim()), lng = Double.parseDouble(at[1].trim());
			double radius = params.optDouble("radius", 50000);
			String keyword = params.optString("keyword").toLowerCase();
			JSONArray places = SchoolServer.list(data, "places");
			List<JSONObject> found = new ArrayList<>();
			for (int i = 0; i < places.length(); i++) {
				JSONObject place = places.getJSONObject(i);
				boolean matches = place.optString("name").toLowerCase().contains(keyword)
						|| place.optJSONArray("keywords").toString().toLowerCase().contains(keyword);
				if (matches && metres(lat, lng, place) <= radius)
					found.add(place);
			}
			found.sort(Comparator.comparingDouble(p -> metres(lat, lng, p)));
			JSONArray results = new JSONArray();
			for (JSONObject place : found) {
				JSONObject result = shape(place).put("vicinity", place.optString("vicinity"));
				if (place.has("open_now"))
					result.put("opening_hours", new JSONObject().put("open_now", place.getBoolean("open_now")));
				results.put(result);
			}
			return new JSONObject().put("status", found.isEmpty() ? "ZERO_RESULTS" : "OK").put("results", results);
		});

		// Details: query placeid; the place with its address, phone and website; NOT_FOUND for an
		// unknown id, INVALID_REQUEST without one.
		s.on("details/json", (params, data) -> {
			String id = params.optString("placeid");
			if (id.isEmpty())
				return new JSONObject().put("status", "INVALID_REQUEST");
			JSONObject place = SchoolServer.find(SchoolServer.list(data, "places"), "place_id", id);
			if (place == null)
				return new JSONObject().put("status", "NOT_FOUND");
			JSONObject result = shape(place).put("vicinity", place.optString("vicinity"))
					.put("formatted_address", place.optString("formatted_address"))
					.put("formatted_phone_number", place.optString("formatted_phone_number"));
			if (place.has("website"))
				result.put("website", place.getString("website"));
			return new JSONObject().put("status", "OK").put("result", result);
		});
	}

	private static JSONObject shape(JSONObject place) throws JSONException {
		return new JSONObject().put("place_id", place.getString("place_id")).put("name", place.getString("name"))
				.put("geometry", new JSONObject().put("location",
						new JSONObject().put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng"))));
	}

	/** Great-circle distance in metres from (lat, lng) to the place. */
	private static double metres(double lat, double lng, JSONObject place) {
		double dLat = Math.toRadians(place.optDouble("lat") - lat), dLng = Math.toRadians(place.optDouble("lng") - lng);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
				* Math.cos(Math.toRadians(place.optDouble("lat"))) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
