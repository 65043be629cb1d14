/*
 * Binds location notifications to rows that show the address, a reformatted timestamp and a
 * view-map link. getCount and getItem read the items list held here rather than going through the
 * base adapter. Clicking the link records a BugSense event chosen by the notification type. It
 * then opens a geo URI built from the item's latitude and longitude through an ACTION_VIEW intent.
 */
package com.pc.child.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.pc.child.R;
import com.pc.child.models.Notification;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NotificationAdapter extends ArrayAdapter<Notification> {
	private ArrayList<Notification> items;

	private Context context;
	private LayoutInflater li;

	public NotificationAdapter(ArrayList<Notification> items, Context context) {
		super(items);
		this.items = items;
		this.context = context;
		li = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// getCount and getItem both read the constructor's list; a position outside 0 to size-1
		// makes get throw IndexOutOfBoundsException.
		return items.size();
	}

	@Override
	public Notification getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return getItem(i).hashCode();
	}

	/**
	 * The placeholders are filled with latitude, longitude, latitude, longitude, so a point at 1.5
	 * and 2.5 gives 'geo:1.5,2.5?q=1.5,2.5'. This sets both the map position and a search query
	 * for the same point.
	 */
	public static final String GOOGLE_MAPS_URL = "geo:%s,%s?q=%s,%s";

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		ViewHolder holder;

		if (view == null) {

			view = li.inflate(R.layout.list_item_notifications, parent, false);

			holder = new ViewHolder();

			holder.txtvwDate = (TextView) view.findViewById(R.id.xtxtvwdate);
			holder.txtvwAddress = (TextView) view
					.findViewById(R.id.xtxtvwaddress);
			holder.txtvwViewMap = (TextView) view
					.findViewById(R.id.xtxtvwviewmap);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.txtvwAddress.setText(getItem(position).getAddress());

		String date = getItem(position).getTime();

		// The stored time must match 'yyyy-MM-dd HH:mm:ss'. It is shown as weekday, month name,
		// day and year, then ' at ', then a 12-hour time with AM/PM; names and markers follow the
		// default locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat dateformat = new SimpleDateFormat("EEEE, MMMM dd, yyyy");
		SimpleDateFormat timeformat = new SimpleDateFormat("h:mm a");

		Date d;
		try {

			d = format.parse(date);
			String dateToStr = dateformat.format(d);
			String time = timeformat.format(d);
			String full_time = dateToStr + " at " + time;

			holder.txtvwDate.setText(full_time);

		} catch (Exception e) {
			// If the time fails to parse, nothing is set, so the date text stays as the recycled
			// row had it.
			e.printStackTrace();
		}

		holder.txtvwViewMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {

					// The type is compared case-insensitively, and an unlisted type sends no
					// event. Any exception here, such as from a null type, is caught, so the map
					// still opens.
					if (getItem(position).getType().equalsIgnoreCase("enact")) {
						
						BugSenseHandler.sendEvent("Location checked in SOS Notifications");
					} else if (getItem(position).getType().equalsIgnoreCase("check_in")) {
						
						BugSenseHandler.sendEvent("Location checked in Check-in Notifications");
					} else if (getItem(position).getType().equalsIgnoreCase("battery_low")) {
						
						BugSenseHandler.sendEvent("Location checked in BatteryLow Notifications");
					} else if (getItem(position).getType().equalsIgnoreCase("disable_setting")) {
						
						BugSenseHandler.sendEvent("Location checked in Disabled Security notifications");
					} else if (getItem(position).getType().equalsIgnoreCase("password_failure")) {
						
						BugSenseHandler.sendEvent("Location checked in Password Failure notifications");
					}
					
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				
				String url = String.format(Locale.ENGLISH, GOOGLE_MAPS_URL,
						getItem(position).getLatitude(),
						getItem(position).getLongitude(),
						getItem(position).getLatitude(),
						getItem(position).getLongitude());

				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				context.startActivity(browserIntent);
			}
		});

		if (position % 2 == 0)
			view.setBackgroundResource(R.drawable.list_item_even_bg_selector);
		else
			view.setBackgroundResource(R.drawable.list_item_odd_bg_selector);
		
		// Padding is set after the background, since a background drawable can replace the view's
		// padding; the values are in pixels.
		view.setPadding(15, 15, 15, 15);
		
		return view;
	}

	static class ViewHolder {
		TextView txtvwDate;
		TextView txtvwAddress;
		TextView txtvwViewMap;
	}
}
