/*
 * Supplies the attendance record for each grid day and the colour of its bar; the base adapter
 * draws the cell and tags the bar with the record.
 */
package com.pc.child.adapters;

import android.content.Context;

import com.pc.child.R;
import com.pc.child.calendarfragments.AttendanceCalendarFragment;
import com.pc.child.models.Attendance;

import java.util.List;
import java.util.Map;

/**
 * Month grid of the attendance calendar: each day with a record from
 * AttendanceCalendarFragment.retrieveAttendance() is marked in the colour of its status.
 */
public class AttendanceCalendarAdapter extends MarkedDaysAdapter {

	public AttendanceCalendarAdapter(Context context, int month, int year,
			Map<String, Object> caldroidData, Map<String, Object> extraData) {
		super(context, month, year, caldroidData, extraData);
	}

	@Override
	protected Object getRecord(String date) {
		// The list is read again for every cell, so a refreshed list shows on the next redraw. A
		// null list leaves every day unmarked, and the first record whose date equals the
		// yyyy-MM-dd string wins.
		List<Attendance> attendances = AttendanceCalendarFragment.retrieveAttendance();
		if (attendances != null) {
			for (Attendance attendance : attendances) {
				if (date.equals(attendance.getDate()))
					return attendance;
			}
		}
		return null;
	}

	@Override
	protected int getColor(Object record) {
		// Absent and half day have their own colours; any other status, including an unknown one,
		// is drawn as present.
		switch (((Attendance) record).getStatus()) {
		case AttendanceCalendarFragment.ABSENT:
			return R.color.attendance_absent;
		case AttendanceCalendarFragment.HALFDAY:
			return R.color.attendance_halfday;
		default:
			return R.color.attendance_present;
		}
	}
}
