/*
 * Shows one safe or restricted place passed in "data", with the screen locked to portrait. The
 * layout is inflated in onCreateView and filled in onActivityCreated, once the activity and its
 * action bar exist. The radius and time texts come from format strings. The days become English
 * weekday names joined with commas. The notify boxes are ticked only when their flags equal 1.
 */
package com.pc.child.detailsfragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pc.child.R;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.models.GeoFenceLocation;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Read-only screen for one safe or restricted place taken from the "data" argument: its title,
 * address, radius, days (ids 1 Sunday to 7 Saturday), times and notify flags.
 */
public class SafeLocationDetailsFragment extends Fragment implements
		BaseDetailsActivity.onActivityEventListener {

	/**
	 * Set from the arguments in onActivityCreated; null until then.
	 */
	private GeoFenceLocation location = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		// Portrait is requested each time this view is created, and nothing here releases it when
		// the screen closes.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Turns off the activity's indeterminate progress indicator.
		getActivity().setProgressBarIndeterminateVisibility(false);
		return inflater.inflate(R.layout.fragment_safe_location_details,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((ActionBarActivity) getActivity()).getSupportActionBar()
				.setHomeButtonEnabled(true);
		location = (GeoFenceLocation) getArguments().get("data");
		getActivity().setTitle(location.getTitle());

		View view = getView();
		((TextView) view.findViewById(R.id.xtxtvwtitle)).setText(location
				.getTitle());
		((TextView) view.findViewById(R.id.xtxtvwaddress)).setText(location
				.getAddress());
		((TextView) view.findViewById(R.id.xtxtvwradius)).setText(getString(
				R.string.safe_place_radius, location.getRadius()));
		((TextView) view.findViewById(R.id.xtxtvwtime)).setText(getString(
				R.string.safe_place_time, location.getInTime(),
				location.getOutTime()));

		// Calendar-style array: index 0 is empty and 1 to 7 run Sunday to Saturday, so a day id
		// indexes it directly. E.g. days [2, 4] give "Monday, Wednesday"; an id of 0 gives an
		// empty name and one above 7 throws.
		String[] weekdays = DateFormatSymbols.getInstance(Locale.ENGLISH)
				.getWeekdays();
		ArrayList<String> days = new ArrayList<String>();
		// A null day list leaves the days text empty.
		if (location.getDays() != null) {
			for (int day : location.getDays()) {
				days.add(weekdays[day]);
			}
		}
		((TextView) view.findViewById(R.id.xtxtvwdays)).setText(TextUtils
				.join(", ", days));

		((CheckBox) view.findViewById(R.id.xchkbxarrival)).setChecked(location
				.getNotifyArrival() == 1);
		((CheckBox) view.findViewById(R.id.xchkbxdeparture))
				.setChecked(location.getNotifyDeparture() == 1);
	}

	@Override
	public void onBackPressed() {
		((BaseDetailsActivity) getActivity()).killActivity();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home acts as back and closes the activity.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
