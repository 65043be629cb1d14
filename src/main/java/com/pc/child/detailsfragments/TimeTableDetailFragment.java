/*
 * Shows one timetable period on a portrait screen. The TimeTablePeriod serialized into the host
 * activity's intent under "data" fills the period, subject, teacher and time views, with the start
 * and end times changed from 24-hour to 12-hour form. The host activity captured in onAttach
 * serves as the context for the title, the orientation and the intent, and both the home and
 * cancel actions close it through killActivity.
 */
package com.pc.child.detailsfragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pc.child.R;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.helpers.MyLog;
import com.pc.child.models.TimeTablePeriod;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeTableDetailFragment extends Fragment implements
		BaseDetailsActivity.onActivityEventListener {

	private Context context;
	private TextView periodNumber, subjectName, teacherName, time;

	private TimeTablePeriod period;

	/**
	 * Parses the 24-hour times stored on the period, and is created once and reused by every
	 * getHumanReadableTime call.
	 */
	final SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm:ss");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Needed so the home and cancel items reach onOptionsItemSelected.
		setHasOptionsMenu(true);

		((ActionBarActivity) context)
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		((ActionBarActivity) context).setTitle("TimeTable");

		return inflater.inflate(R.layout.fragment_timetable_detail, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		// Read from the activity's intent rather than from the fragment arguments, so a missing
		// extra gives null and the views are left as laid out.
		period = (TimeTablePeriod) ((ActionBarActivity) context).getIntent()
				.getSerializableExtra("data");

		MyLog.d("bambam", "Period : " + period);

		periodNumber = (TextView) view.findViewById(R.id.xtxtvwperiod);
		subjectName = (TextView) view.findViewById(R.id.xtxtvwsubjectname);
		teacherName = (TextView) view.findViewById(R.id.xtxtvwteachername);
		time = (TextView) view.findViewById(R.id.xtxtvwsubjecttime);

		if (period != null) {

			periodNumber.setText(period.getSubject());
			subjectName.setText(period.getSubjectName());
			teacherName.setText(period.getTeacherName());

			// For example, "08:30:00" and "14:15:00" become "08:30 AM - 02:15 PM" in an English
			// locale.
			time.setText(getHumanReadableTime(period.getStartTime()) + " - "
					+ getHumanReadableTime(period.getEndTime()));
		}
	}

	@Override
	public void onBackPressed() {

		((BaseDetailsActivity) context).killActivity();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:

			onBackPressed();
			break;

		case R.id.action_cancel:

			onBackPressed();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	// Converts a 24-hour "HH:mm:ss" time into "hh:mm a", or "" when it is not in that form
	private String getHumanReadableTime(String time) {

		// Uses the default locale, so the AM/PM marker follows the device language.
		SimpleDateFormat targetFormat = new SimpleDateFormat("hh:mm a");

		Date date = null;
		String s = "";
		try {
			date = formatter2.parse(time);
			s = targetFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A parse failure returns the empty string, so that side of the range shows blank.
		return s;

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored here because onCreateView and onViewCreated run after onAttach and use it as the
		// host activity.
		context = activity;
	}

}
