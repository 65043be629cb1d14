/*
 * Renders reminders as list rows showing the title, a date and a time. The date is rewritten from
 * yyyy-MM-dd to month-name form and the time from 24-hour HH:mm:ss to 12-hour form. getView
 * recycles rows through a ViewHolder in the view's tag, then passes both strings through the
 * private helpers. Each helper returns an empty string when parsing fails. Rows alternate even and
 * odd backgrounds by position.
 */
package com.pc.child.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.pc.child.R;
import com.pc.child.models.Reminder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ReminderAdapter extends ArrayAdapter<Reminder> {

	private Context context;
	@SuppressWarnings("unused")
	private ArrayList<Reminder> items;
	LayoutInflater li;

	public ReminderAdapter(Context context, ArrayList<Reminder> items) {
		super(items);
		this.context = context;
		this.items = items;
		li = LayoutInflater.from(this.context);

	}

	@Override
	public long getItemId(int position) {
		// The id comes from the reminder's hashCode, so reminders with equal hash values share an
		// id.
		return getItem(position).hashCode();

	}

	static class ViewHolder {
		TextView txtvwTitle, txtvwDate, txtvwTime;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int hi = position % 6;

		ViewHolder holder;
		if (convertView == null) {
			convertView = li.inflate(R.layout.list_item_reminder, parent, false);
			holder = new ViewHolder();
			holder.txtvwTitle = (TextView) convertView.findViewById(R.id.xtxtvwremindertitle);
			holder.txtvwDate = (TextView) convertView.findViewById(R.id.xtxtvwreminderdate);
			holder.txtvwTime = (TextView) convertView.findViewById(R.id.xtxtvwremindertime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Reminder reminder = getItem(position);
		holder.txtvwTitle.setText(reminder.getTitle());
		String date = getHumanReadableDate(reminder.getDate());
		holder.txtvwDate.setText(date);
		holder.txtvwTime.setText(getHumanReadableTime(reminder.getTime()));

		// Alternate the background of the list items to make them more easily differentiable.
		if (position % 2 == 0)
			convertView.setBackgroundResource(R.drawable.list_item_even_bg_selector);
		else
			convertView.setBackgroundResource(R.drawable.list_item_odd_bg_selector);

		// Padding is set after the background, since setting a background drawable can replace the
		// view's padding.
		convertView.setPadding(15, 15, 15, 15);

		return convertView;
	}

	/**
	 * Parses with the shared HH:mm:ss formatter2 and reformats with hh:mm a, so 14:05:00 becomes
	 * 02:05 PM. Text that does not parse leaves dForamt null and gives an empty string.
	 */
	private String getHumanReadableTime(String time) {
		SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm a");
		Date dForamt = null;
		try {
			// formatter2 is an instance field, initialised at construction even though it is
			// declared below, so it is ready before any getView call.
			dForamt = formatter2.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (dForamt == null) {
			return "";
		}
		return sdf2.format(dForamt);
	}

	private String getHumanReadableDate(String date) {
		// A yyyy-MM-dd value becomes full month name, two-digit day and year in the default
		// locale. On a parse failure the empty initial value is returned.
		SimpleDateFormat sdfDB = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdfDate = new SimpleDateFormat("MMMM dd, yyyy");
		String dateToStr = "";

		try {
			Date d = sdfDB.parse(date);
			dateToStr = sdfDate.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dateToStr;
	}

	/**
	 * Shared by every time conversion on this adapter. SimpleDateFormat is not thread-safe, so its
	 * use has to stay on the thread that calls getView.
	 */
	final SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm:ss");

}
