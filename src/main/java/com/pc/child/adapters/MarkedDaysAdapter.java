package com.pc.child.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pc.child.R;
import com.roomorama.caldroid.CaldroidGridAdapter;

import java.util.Map;

import hirondelle.date4j.DateTime;

/**
 * A Caldroid month grid whose days show their number over a bar. A day with a record gets the bar
 * in the record's colour and the record as the bar's tag, which the calendars check on a tap.
 */
public abstract class MarkedDaysAdapter extends CaldroidGridAdapter {

	public MarkedDaysAdapter(Context context, int month, int year,
			Map<String, Object> caldroidData, Map<String, Object> extraData) {
		super(context, month, year, caldroidData, extraData);
	}

	/** The record of a yyyy-MM-dd day, or null. */
	protected abstract Object getRecord(String date);

	/** The colour resource of a record's bar. */
	protected abstract int getColor(Object record);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = localInflater.inflate(R.layout.calendar_cell_record, parent, false);
		}
		DateTime dateTime = datetimeList.get(position);
		TextView day = (TextView) convertView.findViewById(R.id.record_day);
		day.setText("" + dateTime.getDay());
		// Days of the neighbouring months are greyed, today is bold.
		day.setTextColor(dateTime.getMonth() == month ? Color.BLACK : Color.LTGRAY);
		day.setTypeface(null, dateTime.equals(getToday()) ? Typeface.BOLD : Typeface.NORMAL);

		// Cells are recycled, so the bar is set on every day, marked or not.
		Object record = getRecord(dateTime.format("YYYY-MM-DD"));
		View eventbar = convertView.findViewById(R.id.eventbar);
		eventbar.setTag(record);
		eventbar.setBackgroundColor(record == null ? Color.TRANSPARENT
				: context.getResources().getColor(getColor(record)));
		return convertView;
	}
}
