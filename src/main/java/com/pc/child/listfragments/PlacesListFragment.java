/*
 * Shows a list of nearby places handed in as JSON under the "data" argument. It titles the screen
 * by the place sub type, filters the list by name from an action-bar search view, and opens a
 * place's details on tap. The map action passes the same data on to a map screen. onAttach stores
 * the host activity in context before onCreateView and loadPlacesList use it. origItems keeps the
 * full result list, and each search swaps in a new adapter over a filtered copy.
 */
package com.pc.child.listfragments;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pc.child.R;
import com.pc.child.adapters.PlacesAdapter;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.MyLog;
import com.pc.child.models.Place;
import com.pc.child.models.PlacesList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PlacesListFragment extends ListFragment implements
		SearchView.OnQueryTextListener, BaseDetailsActivity.onActivityEventListener {
	/**
	 * origItems holds every place from the last successful load; items holds only the latest
	 * search result.
	 */
	private List<Place> items,origItems;
	private PlacesAdapter adapter;
	/**
	 * Starts empty, so the first empty query a search view reports is treated as unchanged.
	 */
	private String lastQuery = "";
	private SearchView searchView;
	private Menu menu;
	private Activity context;
	private TextView txtvwtitle;
	private boolean connectivity = true;
	private int contactType;
	/**
	 * Keeps the decoded argument map so the map action can serialise it again.
	 */
	private HashMap<String, String> data = new HashMap<String, String>();

	public PlacesListFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The casts below require the host to be an ActionBarActivity, and context is only set
		// once onAttach has run.
		setHasOptionsMenu (true);
		connectivity = true;
		((ActionBarActivity) context).setSupportProgressBarIndeterminateVisibility(false);
		((ActionBarActivity) getActivity()).getSupportActionBar()
				.setHomeButtonEnabled(true);
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		return inflater.inflate(R.layout.fragment_places_list, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		txtvwtitle=(TextView)getView().findViewById(R.id.xtxtvwtitle);
		loadPlacesList();
	}

	private void loadPlacesList() {
		// The "data" argument is turned to text and decoded by Gson into a map with the keys
		// "places", "sub_type" and "keyword".
		data = new Gson().fromJson(getArguments().getSerializable("data")
				.toString(), data.getClass());
		String strPlaces = data.get("places");
		// sub_type is parsed before the try block, so a missing or non-numeric value is not caught
		// here.
		int iSubType = Integer.parseInt(data.get("sub_type"));
		String strKeyword = data.get("keyword");
		try {
			PlacesList list = new Gson().fromJson(strPlaces, PlacesList.class);
			if (list != null) {
				// The adapter is only set when the status is "OK"; any other status leaves the
				// list without places.
				if (list.status.equals("OK")) {
					origItems = list.results;
					// Sub type 2 shows "Counselor", 3 shows "Tutor" and any other value shows
					// "Doctor". For example, 4 results with the keyword "dentist" display "4
					// dentist Found Nearby".
					switch (iSubType) {

					case 2:
						context.setTitle("Counselor");
						txtvwtitle.setText(list.results.size()+" "+strKeyword+" Found Nearby");
						break;
					case 3:
						context.setTitle("Tutor");
						txtvwtitle.setText(list.results.size()+" "+strKeyword+" Found Nearby");
						break;
					default:
						context.setTitle("Doctor");
						txtvwtitle.setText(list.results.size()+" "+strKeyword+" Found Nearby");
						break;
					}
					adapter = new PlacesAdapter(context, list.results);
					getListView().setAdapter(adapter);
					setListShown(true);
				}
				MyLog.d("Places List", list.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The place is read from the adapter now attached to the list, so a position in a filtered
		// list maps to the matching filtered place.
		Place place = (Place) getListView().getAdapter().getItem(position);
		ModuleMaster.navigateToPlaceDetails(context, place);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.places_list_menu, menu);
		final MenuItem searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		((ActionBarActivity) getActivity()).getSupportActionBar().setIcon(R.drawable.dash_top_logo);

		// Each time the menu is built, the search view is reset to an empty, collapsed and
		// unfocused state.
		searchView.setOnQueryTextListener(this);
		searchView.setQuery("", false);
		searchView.setIconified(true);
		searchView.clearFocus();

		this.menu = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// Text that differs only in case from the last query is skipped.
		if (!query.equalsIgnoreCase(lastQuery)) {
			lastQuery = query;
			if (origItems != null && origItems.size() > 0) {
				items = new ArrayList<Place>();
				// Matching is a substring test after upper-casing both sides in the default
				// locale, so "cl" matches "Clinic". An empty query matches every name and restores
				// the full list.
				for (Place item : origItems) {
					if (item.name
							.toUpperCase(Locale.getDefault())
							.contains(
									query.toUpperCase(Locale.getDefault())))
						items.add(item);
				}
				adapter = new PlacesAdapter(context, items);
				getListView().setAdapter(adapter);
			}
		}
		// Returning false leaves any further handling to the search view itself.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		searchView.clearFocus();
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_map:
			// The whole argument map, places included, is sent to the map screen as JSON.
			ModuleMaster.navigatePlacesMap(context, new Gson().toJson(data));
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		((BaseDetailsActivity) context).killActivity();
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

}
