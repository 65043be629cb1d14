/*
 * Searches for places of one kind near the device when its tab becomes visible or its text is
 * tapped. setUserVisibleHint may fire before the view exists; in that case it sets a flag, and
 * onViewCreated runs the search once the text view is there. findNearBy takes the newest
 * last-known fix from the enabled providers, builds a nearby-search url from it, and hands the
 * reply on to the places list. Errors and a missing fix are written into the same text view.
 */
package com.pc.child.fragments;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.MyLog;
import com.pc.child.helpers.UrlHelper;
import com.pc.child.helpers.VolleyErrorHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Find a doctor (data 1), counsellor (data 2) or tutor (data 3): asks the places service for
 * places of that kind near the device's last known position and hands the answer to the places
 * list, as the map {places, sub_type, keyword} that PlacesListFragment reads. A tap on the text
 * searches again.
 */
public class FindNearByFragment extends Fragment {

	/**
	 * Search radius sent to the places service, in metres: 5 km.
	 */
	private static final int RADIUS_METRES = 5000;
	/**
	 * Set in onAttach; used for the location service, url resources, error messages and
	 * navigation.
	 */
	private Activity context;
	private TextView txtvwStatus;
	// Set when the tab became visible before its view existed
	private boolean isVisible = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The whole layout is the status text view, which also works as the button to search
		// again.
		txtvwStatus = (TextView) inflater.inflate(R.layout.fragment_find_near_by,
				container, false);
		txtvwStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findNearBy();
			}
		});
		return txtvwStatus;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The flag is cleared first, so the deferred search runs only once.
		if (isVisible) {
			isVisible = false;
			findNearBy();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Only becoming visible triggers work; hiding the tab just passes through to super.
		if (isVisibleToUser) {
			if (getView() != null) {
				findNearBy();
			} else {
				isVisible = true;
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void findNearBy() {
		// A missing argument, or any value other than 2 or 3, searches for doctors.
		final int subType = getArguments().getInt("data", 1);
		final String keyword = subType == 2 ? "counselor" : subType == 3 ? "tutor" : "doctor";
		Location location = getLastKnownLocation();
		// No enabled provider has a fix, or location permission was refused; no request is sent.
		if (location == null) {
			txtvwStatus.setText(R.string.find_no_location);
			return;
		}
		txtvwStatus.setText(R.string.find_searching);
		// Base url from resources followed by nearbysearch/json; e.g. a fix at 12.9,77.6 for a
		// tutor appends location=12.9,77.6&radius=5000&keyword=tutor.
		String url = UrlHelper.getStringById(context, R.string.PLACES_API_URL)
				+ "nearbysearch/json?location=" + location.getLatitude() + ","
				+ location.getLongitude() + "&radius=" + RADIUS_METRES + "&keyword=" + keyword;

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						MyLog.d("Find Near By", response.toString());
						HashMap<String, String> data = new HashMap<String, String>();
						// The raw reply is stored as a string inside the map, so the receiving
						// screen parses it again; sub_type goes as text, e.g. "3".
						data.put("places", response.toString());
						data.put("sub_type", "" + subType);
						data.put("keyword", keyword);
						txtvwStatus.setText(R.string.find_again);
						// The map travels as one JSON string, which the places screens turn back
						// into a map.
						ModuleMaster.navigatePlacesList(context, new Gson().toJson(data), false);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						txtvwStatus.setText(VolleyErrorHelper.getMessage(error, context));
					}
				});
		// Tagged "places_api" in the shared queue; no retry policy is set here, so Volley's
		// default applies.
		MyApplication.getInstance().addToRequestQueue(jsonObjReq, "places_api");
	}

	/** The newest of the GPS and network providers' last fixes, or null when there is none. */
	private Location getLastKnownLocation() {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			// Only enabled providers are asked, and a fix replaces the current best only when its
			// time is later; e.g. a network fix at 10:05 beats a GPS fix at 10:01.
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime()))
					best = location;
			}
		} catch (SecurityException e) {
			// Any fix found before the exception is still returned; with none, the caller reports
			// no location.
			MyLog.e("Find Near By", "No location permission: " + e);
		}
		return best;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}
}
