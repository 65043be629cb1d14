/*
 * Turns a list of ping notifications into list rows, each showing the parent's name and a
 * reformatted timestamp on an alternating background. A row is inflated only when none is passed
 * in for reuse. A ViewHolder kept in the row's tag lets later calls skip view lookups. Count and
 * item lookups read the same list handed to the constructor.
 */
package com.pc.child.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.pc.child.R;
import com.pc.child.models.PingNotification;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

// Ping notifications list adapter
public class PingNotificationAdapter extends ArrayAdapter<PingNotification> {

	private LayoutInflater li;
	private Context context;
	/**
	 * The same list given to the superclass; getCount and getItem read it directly.
	 */
	private ArrayList<PingNotification> items;

	// to avoid findViewById lookups again and again
	static class ViewHolder {
		TextView txtvwPingedByParent, txtvwDate;
	}

	public PingNotificationAdapter(ArrayList<PingNotification> items,
			Context context) {
		super(items);
		this.items = items;
		this.context = context;
		li = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public PingNotification getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the item's hashCode, so two notifications with equal hash values share
		// an id.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row is available for reuse, so one is inflated and its
		// holder stored in the tag; otherwise the holder stored there earlier is read back.
		if (convertView == null) {
			convertView = li.inflate(R.layout.list_item_ping_notifications,
					parent, false);

			holder = new ViewHolder();

			holder.txtvwDate = (TextView) convertView
					.findViewById(R.id.xtxtvwdate);
			holder.txtvwPingedByParent = (TextView) convertView
					.findViewById(R.id.xtxtvwpingedby);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PingNotification pNotification = getItem(position);

		// PingedBy information
		holder.txtvwPingedByParent.setText(pNotification.getParentname());
		String date = getItem(position).getTime();

		// The stored time must match yyyy-MM-dd HH:mm:ss. It is shown as weekday, full month name,
		// two-digit day and year, then " at " and a 12-hour time such as 2:07 PM. The formatters
		// are built for each row with the default locale.
		SimpleDateFormat sdfDB = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdfDate = new SimpleDateFormat("EEEE, MMMM dd, yyyy");
		SimpleDateFormat sdfTime = new SimpleDateFormat("h:mm a");
		try {
			Date d = sdfDB.parse(date);
			String dateToStr = sdfDate.format(d);
			String timeToStr = sdfTime.format(d);
			String full_time = dateToStr + " at " + timeToStr;
			holder.txtvwDate.setText(full_time);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Alternate the background of the list items
		if (position % 2 == 0)
			convertView.setBackgroundResource(R.drawable.list_item_even_bg_selector);
		else
			convertView.setBackgroundResource(R.drawable.list_item_odd_bg_selector);
		
		// Padding is set after the background because a background drawable can replace the view's
		// padding.
		convertView.setPadding(15, 15, 15, 15);

		return convertView;
	}

}
