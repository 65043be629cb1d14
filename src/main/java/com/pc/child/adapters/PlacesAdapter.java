/*
 * Binds a list of Place objects to rows, one row per place in list order. A view holder kept in
 * each row's tag lets recycled rows skip the view lookups. Rows alternate between the even and odd
 * background selectors by position.
 */
package com.pc.child.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pc.child.R;
import com.pc.child.models.Place;

import java.util.List;

/**
 * Adapter for the places found nearby: each row shows the place's name and vicinity.
 */
public class PlacesAdapter extends BaseAdapter {

	/**
	 * Kept as the caller passed it; getCount and getView read it on each call, so its current
	 * contents are what the list shows when it next redraws.
	 */
	private List<Place> places;

	private final Context mContext;

	static class ViewHolder {
		TextView txtvwName;
		TextView txtvwAddress;
	}

	public PlacesAdapter(Context context, List<Place> places) {
		mContext = context;
		this.places = places;
	}

	@Override
	public int getCount() {
		return places.size();
	}

	@Override
	public Object getItem(int position) {
		return places.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row is inflated and its holder stored in the tag; a recycled row brings its holder
		// back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_place, parent, false);
			holder = new ViewHolder();
			holder.txtvwName = (TextView) convertView.findViewById(R.id.xtxtvwname);
			holder.txtvwAddress = (TextView) convertView.findViewById(R.id.xtxtvwaddress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Place place = places.get(position);
		holder.txtvwName.setText(place.name);
		holder.txtvwAddress.setText(place.vicinity);

		// Set on every bind because a recycled row may carry the other parity's background; e.g.
		// position 4 gets the even selector and position 5 the odd one.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.list_item_even_bg_selector);
		} else {
			convertView.setBackgroundResource(R.drawable.list_item_odd_bg_selector);
		}
		return convertView;
	}
}
