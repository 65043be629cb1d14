package com.pc.child.models;

import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.helpers.UrlHelper;

import java.io.Serializable;

/**
 * One place as the Google Places web service answers it (a nearby search result, or the result
 * of a details request); Gson fills the fields by their JSON names. Serializable so it can travel
 * as the "data" extra.
 */
public class Place implements Serializable {

	public String place_id;
	public String name;
	public String vicinity;
	public String formatted_address;
	public String formatted_phone_number;
	public String website;
	public Geometry geometry;
	public OpeningHours opening_hours;

	public static class Geometry implements Serializable {
		public Location location;
	}

	public static class Location implements Serializable {
		public double lat;
		public double lng;
	}

	public static class OpeningHours implements Serializable {
		public boolean open_now;
	}

	/**
	 * The details request of this place: the places base (R.string.PLACES_API_URL, which ends
	 * with "/") plus "details/json?placeid=" and the place's id.
	 */
	public String getPlacesDetailsUrl() {
		return UrlHelper.getStringById(MyApplication.getInstance(), R.string.PLACES_API_URL)
				+ "details/json?placeid=" + place_id;
	}
}
