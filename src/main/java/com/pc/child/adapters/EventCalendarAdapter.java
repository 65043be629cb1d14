package com.pc.child.adapters;

import android.content.Context;

import com.pc.child.R;
import com.pc.child.calendarfragments.EventsCalendarFragment;
import com.pc.child.models.EventDate;

import java.util.List;
import java.util.Map;

/**
 * Day cells of the events calendar. A day that has events (EventsCalendarFragment's event dates)
 * is marked, and its bar carries that day's EventDate as its tag, which the calendar's date
 * listener checks before it opens the events list.
 */
public class EventCalendarAdapter extends MarkedDaysAdapter {

	public EventCalendarAdapter(Context context, int month, int year,
			Map<String, Object> caldroidData, Map<String, Object> extraData) {
		super(context, month, year, caldroidData, extraData);
	}

	/**
	 * The EventDate of a yyyy-MM-dd day, or null. The list may be null or still filling.
	 */
	@Override
	protected Object getRecord(String date) {
		List<EventDate> eventDates = EventsCalendarFragment.retrieveEventDates();
		if (eventDates != null) {
			for (int i = 0; i < eventDates.size(); i++) {
				EventDate eventDate = eventDates.get(i);
				if (eventDate != null && eventDate.getDate().equals(date))
					return eventDate;
			}
		}
		return null;
	}

	@Override
	protected int getColor(Object record) {
		return R.color.event_bar;
	}
}
