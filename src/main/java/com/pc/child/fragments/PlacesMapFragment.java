/*
 * Lists as text the places from the JSON map handed over in "data". It parses the map, then parses
 * the nested "places" string into a PlacesList, and writes each result's name, vicinity, latitude
 * and longitude in turn. Back and the home button close the hosting BaseDetailsActivity.
 */
package com.pc.child.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pc.child.R;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.models.Place;
import com.pc.child.models.PlacesList;

import java.util.HashMap;

/**
 * The places handed over by the places list (the same {places, sub_type, keyword} map, as JSON
 * in "data"), each with its name, vicinity and position. No map library is used.
 */
public class PlacesMapFragment extends Fragment implements BaseDetailsActivity.onActivityEventListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		getActivity().setTitle(R.string.action_map);
		View rootView = inflater.inflate(R.layout.fragment_places_map, container, false);
		TextView txtvwPlaces = (TextView) rootView.findViewById(R.id.xtxtvwplaces);

		HashMap<String, String> data = new HashMap<String, String>();
		// Parsed with Gson into a plain map of strings through the map's runtime class; the
		// "places" entry is itself a JSON string and is parsed a second time below.
		data = new Gson().fromJson(getArguments().getSerializable("data").toString(),
				data.getClass());
		PlacesList list = new Gson().fromJson(data.get("places"), PlacesList.class);
		StringBuilder text = new StringBuilder();
		// A missing places entry or results array leaves the text empty. Each place reads
		// geometry.location, and writes e.g. its name, its vicinity, then "12.97, 77.59", with a
		// blank line between places.
		if (list != null && list.results != null) {
			for (Place place : list.results) {
				text.append(place.name).append('\n').append(place.vicinity).append('\n')
						.append(place.geometry.location.lat).append(", ")
						.append(place.geometry.location.lng).append("\n\n");
			}
		}
		// trim drops the blank lines left after the last place.
		txtvwPlaces.setText(text.toString().trim());
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		((BaseDetailsActivity) getActivity()).killActivity();
	}
}
