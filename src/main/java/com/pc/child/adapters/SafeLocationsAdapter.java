/*
 * Lists geofenced locations by title and address and supports filtering them by title prefix. The
 * constructor keeps the given list both as the full origSafeLocationsList and as the working
 * safeLocationsList. Each filter pass builds its result from the full list. A non-empty result is
 * swapped into mItems and the working list before observers are notified. resetData points both
 * back at the full list. The filter is created on first request and reused.
 */
package com.pc.child.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.pc.child.R;
import com.pc.child.models.GeoFenceLocation;

import java.util.ArrayList;

// List Adapter for Locations list
public class SafeLocationsAdapter extends ArrayAdapter<GeoFenceLocation>
		implements Filterable {

	private Filter safeLocationsFilter;
	private Context mContext;
	/**
	 * origSafeLocationsList is the full set every filter pass starts from; safeLocationsList holds
	 * the most recently published result.
	 */
	private ArrayList<GeoFenceLocation> origSafeLocationsList, safeLocationsList;

	static class ViewHolder {
		TextView txtvwLocationTitle, txtvwLocationAddress;
	}

	public SafeLocationsAdapter(Context context,
			ArrayList<GeoFenceLocation> locations) {

		super(locations);
		this.mContext = context;
		this.origSafeLocationsList = locations;
		this.safeLocationsList = locations;
	}

	@Override
	public long getItemId(int position) {
		// The id is the location's hashCode, so locations with equal hash values share an id.
		return getItem(position).hashCode();
	}

	@Override
	public boolean hasStableIds() {
		// Stable ids depend on each location's hashCode staying the same while it is shown.
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.places_list_item, parent, false);

			holder = new ViewHolder();
			holder.txtvwLocationTitle = (TextView) convertView
					.findViewById(R.id.xtxtvwname);
			holder.txtvwLocationAddress = (TextView) convertView
					.findViewById(R.id.xtxtvwaddress);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GeoFenceLocation location = getItem(position);
		holder.txtvwLocationTitle.setText(location.getTitle());
		holder.txtvwLocationAddress.setText(location.getAddress());

		// Alternate the background of the list items to make them more easily
		// differentiable.
		if (position % 2 == 0)
			convertView
					.setBackgroundResource(R.drawable.list_item_even_bg_selector);
		else
			convertView
					.setBackgroundResource(R.drawable.list_item_odd_bg_selector);

		return convertView;
	}

	/**
	 * Points the working list, and the rows shown, back at the original. It does not notify
	 * observers by itself.
	 */
	public void resetData() {
		mItems = safeLocationsList = origSafeLocationsList;
	}

	@Override
	public Filter getFilter() {
		// Built on first request and returned on every later call, so all callers share one filter
		// instance.
		if (safeLocationsFilter == null)
			safeLocationsFilter = new SafeLocationsFilter();
		return safeLocationsFilter;
	}

	private class SafeLocationsFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			// A null or empty constraint yields the full original list, which is how clearing the
			// search text restores every row.
			if (constraint != null && constraint.length() != 0) {
				ArrayList<GeoFenceLocation> nSafeLocationsList = new ArrayList<GeoFenceLocation>();

				for (GeoFenceLocation g : origSafeLocationsList) {

					// Case-insensitive prefix match on the title: the constraint "pa" matches
					// "Park" and "PARKING" but not "City Park". Both sides are uppercased with the
					// default locale.
					if (g.getTitle()
							.toUpperCase()
							.startsWith(constraint.toString().toUpperCase())) {

						nSafeLocationsList.add(g);

					}
				}
				filterResults.values = nSafeLocationsList;
				filterResults.count = nSafeLocationsList.size();
			} else {
				filterResults.values = origSafeLocationsList;
				filterResults.count = origSafeLocationsList.size();
			}
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// When nothing matches, mItems and the working list keep their previous contents, and
			// observers are told the data is invalid rather than changed.
			if (results.count == 0) {
				notifyDataSetInvalidated();
			} else {
				// The cast holds because performFiltering always stores an ArrayList of
				// GeoFenceLocation in values, either a new list or the original one.
				mItems = safeLocationsList = (ArrayList<GeoFenceLocation>) results.values;
				notifyDataSetChanged();
			}
		}

	}
}
