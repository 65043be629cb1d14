/*
 * Shows timetable periods as rows containing the period's subject, or RECESS, and a start-to-end
 * time range in 12-hour form, on backgrounds that alternate by position. It overrides getCount,
 * getItem and getItemId to read its own items list and uses each period's id as the row id. Rows
 * are recycled with a ViewHolder kept in the view's tag.
 */
package com.pc.child.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.pc.child.R;
import com.pc.child.models.TimeTablePeriod;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TimeTableAdapter extends ArrayAdapter<TimeTablePeriod> {

	private Context context;
	private ArrayList<TimeTablePeriod> items;
	private LayoutInflater li;

	/**
	 * No list is passed to the superclass here; the count and items come from the overrides below,
	 * which read this field.
	 */
	public TimeTableAdapter(Context context, ArrayList<TimeTablePeriod> items) {
		this.context = context;
		this.items = items;
		li = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public TimeTablePeriod getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the periods' own ids, so they stay the same across redraws as long as those
		// ids do.
		return items.get(position).getId();
	}

	static class ViewHolder {
		TextView txtvwSubject, txtvwDate, txtvwDocAttached;
		ImageView tickMarkIsRead;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = li.inflate(R.layout.list_item_timetable, parent, false);
			holder = new ViewHolder();
			holder.txtvwSubject = (TextView) convertView.findViewById(R.id.xtxtvwsubject);
			holder.txtvwDate = (TextView) convertView.findViewById(R.id.xtxtvwdate);
			holder.tickMarkIsRead = (ImageView) convertView.findViewById(R.id.tickIsRead);
			holder.txtvwDocAttached = (TextView) convertView.findViewById(R.id.xtxtvdocumentattached);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TimeTablePeriod period = items.get(position);
		// A recess flag of exactly 1 shows RECESS; any other value shows the subject name.
		if (period.getIsRecess() == 1) {
			holder.txtvwDate.setText("RECESS");
		} else {
			holder.txtvwDate.setText(period.getSubjectName());
		}
		String startTime = getHumanReadableTime(period.getStartTime());
		String eTime = getHumanReadableTime(period.getEndTime());
		// Despite the names, txtvwSubject shows the time range and txtvwDate shows the subject.
		// For example, 08:30:00 and 09:15:00 give 08:30 AM - 09:15 AM.
		holder.txtvwSubject.setText(startTime + " - " + eTime);
		// The attachment label and read tick are hidden on every row, so recycled rows never show
		// them.
		holder.txtvwDocAttached.setVisibility(View.GONE);
		holder.tickMarkIsRead.setVisibility(View.GONE);

		// Alternate the background of the list items to make them more easily differentiable.
		if (position % 2 == 0)
			convertView.setBackgroundResource(R.drawable.list_item_even_bg_selector);
		else
			convertView.setBackgroundResource(R.drawable.list_item_odd_bg_selector);

		convertView.setPadding(15, 15, 15, 15);
		return convertView;
	}

	/**
	 * Parses HH:mm:ss with the shared formatter2 and outputs hh:mm a. A time that fails to parse
	 * becomes an empty string, so a range can read " - 09:15 AM".
	 */
	private String getHumanReadableTime(String s) {
		SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm a");
		Date dForamt = null;
		try {
			dForamt = formatter2.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (dForamt == null) {
			return "";
		}
		return sdf2.format(dForamt);
	}

	/**
	 * Turns yyyy-MM-dd into full month name, two-digit day and year, and returns an empty string
	 * if parsing fails.
	 */
	private String getHumanReadableDate(String s) {
		SimpleDateFormat sdfDB = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdfDate = new SimpleDateFormat("MMMM dd, yyyy");
		String dateToStr = "";

		try {
			Date d = sdfDB.parse(s);
			dateToStr = sdfDate.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dateToStr;
	}

	/**
	 * One formatter shared by all time conversions on this adapter. SimpleDateFormat keeps
	 * internal state and is not thread-safe, so it has to be used from the thread that calls
	 * getView.
	 */
	final SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm:ss");
}
