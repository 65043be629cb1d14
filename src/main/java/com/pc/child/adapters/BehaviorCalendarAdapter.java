/*
 * Supplies the behaviour entry for each grid day and picks the colour of its bar; the base adapter
 * draws the cell and tags the bar with the entry.
 */
package com.pc.child.adapters;

import android.content.Context;

import com.pc.child.R;
import com.pc.child.calendarfragments.BehaviorCalendarFragment;
import com.pc.child.models.Behavior;

import java.util.List;
import java.util.Map;

/**
 * Month grid of the behaviour calendar: each day with an entry from
 * BehaviorCalendarFragment.retrieveBehavior() is marked as positive or needs improvement.
 */
public class BehaviorCalendarAdapter extends MarkedDaysAdapter {

	public BehaviorCalendarAdapter(Context context, int month, int year,
			Map<String, Object> caldroidData, Map<String, Object> extraData) {
		super(context, month, year, caldroidData, extraData);
	}

	@Override
	protected Object getRecord(String date) {
		// Read afresh for each cell; a null list marks no day, and the first entry with a matching
		// yyyy-MM-dd date is used.
		List<Behavior> behaviors = BehaviorCalendarFragment.retrieveBehavior();
		if (behaviors != null) {
			for (Behavior behavior : behaviors) {
				if (date.equals(behavior.getDate()))
					return behavior;
			}
		}
		return null;
	}

	@Override
	protected int getColor(Object record) {
		// Only TYPE_POSITIVE gets the positive colour; every other status shows as needs
		// improvement.
		return ((Behavior) record).getStatus() == BehaviorCalendarFragment.TYPE_POSITIVE ? R.color.behavior_positive
				: R.color.behavior_needs_improvement;
	}
}
