/*
 * Shows one event read-only and lets the user turn it into a reminder. onActivityCreated reads the
 * Event from the host activity's intent and fills six text views, with dates as "MMMM dd, yyyy"
 * and times as "hh:mm a". It shows the reminder row only when the event has not started yet.
 * Ticking the checkbox runs setReminderForEvent, which validates the shown fields, converts them
 * back to server formats and posts them to the reminders add or update API. On success it
 * schedules a local alarm and opens the event list. The human-readable and computer-readable
 * converters are inverses and must use the same display patterns as isValid.
 */
package com.pc.child.detailsfragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.helpers.ConnectionDetector;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.MyLog;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.helpers.UrlHelper;
import com.pc.child.helpers.Utility;
import com.pc.child.helpers.VolleyErrorHelper;
import com.pc.child.models.AlarmTasks;
import com.pc.child.models.Event;
import com.pc.child.models.Reminder;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsDetailFragment extends Fragment implements
		BaseDetailsActivity.onActivityEventListener {

	private static final int PARENT = 0;
	private static final int CHILD = 1;

	/**
	 * Set in onAttach before super and cleared in onDetach. It is used for API URLs, preferences
	 * and the final navigation.
	 */
	Context context;
	private TextView edttxtTitle, edttxtDescription, edttxtFromDate,
			edttxtToDate, edttxtFromTime, edttxtToTime;
	final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * The server's time-of-day pattern: parsed by getHumanReadableTime and produced by
	 * getComputerReadableTime.
	 */
	final SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm:ss");
	private Menu menu;
	private Event event;
	private CaldroidFragment dialogCaldroidFragment;
	private CaldroidListener listener1;
	private CaldroidListener listener2;
	private Bundle state;
	private CheckBox checkBox;
	/**
	 * The reminder row, hidden for past events and after a reminder has been set.
	 */
	private LinearLayout setReminderEvent;

	public EventsDetailFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		context = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		getActivity().setTitle("Events Details");

		View view = inflater
				.inflate(R.layout.fragment_events_details, container, false);
		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		state = savedInstanceState;
		// Found through the activity's view tree, which by this point holds this fragment's
		// inflated layout.
		edttxtTitle = (TextView) getActivity().findViewById(
				R.id.xedttxteventtitle);
		edttxtDescription = (TextView) getActivity().findViewById(
				R.id.xedttxteventdescription);
		edttxtFromDate = (TextView) getActivity().findViewById(
				R.id.xedttxteventfromdate);
		edttxtToDate = (TextView) getActivity().findViewById(
				R.id.xedttxteventtodate);
		edttxtFromTime = (TextView) getActivity().findViewById(
				R.id.xedttxteventfromtime);
		edttxtToTime = (TextView) getActivity().findViewById(
				R.id.xedttxteventtotime);

		checkBox = (CheckBox) getActivity().findViewById(R.id.remindercheckbox);
		setReminderEvent = (LinearLayout) getActivity().findViewById(
				R.id.linlayreminderevent);
		getActivity().setProgressBarIndeterminateVisibility(false);

		/* Non-editable view */
		event = (Event) getActivity().getIntent().getSerializableExtra("data");

		edttxtTitle.setText(event.getTitle());
		edttxtDescription.setText(event.getDescription());
		edttxtFromDate.setText(getHumanReadableDate(event.getFromDate()));
		edttxtToDate.setText(getHumanReadableDate(event.getToDate()));
		edttxtFromTime.setText(getHumanReadableTime(event.getFromTime()));
		edttxtToTime.setText(getHumanReadableTime(event.getToTime()));

		// Without key listeners the fields take no typing, but they keep their text and can still
		// show setError messages.
		edttxtTitle.setKeyListener(null);
		edttxtDescription.setKeyListener(null);
		edttxtFromDate.setKeyListener(null);
		edttxtToDate.setKeyListener(null);
		edttxtFromTime.setKeyListener(null);
		edttxtToTime.setKeyListener(null);
		// A reminder is offered only for events that have not started. A click on the checkbox
		// sends the reminder request.
		if (isEventInFuture()) {
			getView().findViewById(R.id.linlayreminderevent).setVisibility(
					View.VISIBLE);
			checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setReminderForEvent();
				}
			});
		} else {
			setReminderEvent.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds "yyyy-MM-dd HH:mm:ss" strings from the server date and time, such as a from time of
	 * "09:30:00". It returns true only when now is before the start and also before the end. If
	 * either string fails to parse, it returns false and the reminder row is hidden.
	 */
	private boolean isEventInFuture() {
		boolean future = false;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date d1 = format
					.parse(event.getFromDate() + " " + event.getFromTime());
			Date d2 = format
					.parse(event.getToDate() + " " + event.getToTime());
			Date temp = new Date();
			future = (temp.before(d1));
			if (future)
				future = temp.before(d2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return future;
	}

	@Override
	public void onBackPressed() {
		((BaseDetailsActivity) getActivity()).killActivity();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (event != null && event.getId() <= 0 && menu != null) {
			menu.findItem(R.id.action_discard).setVisible(false);
		}
	}

	private void setReminderForEvent() {
		try {
			// Offline, only an alert appears and nothing is validated or sent.
			if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
				// isValid has already marked the offending fields with setError, so nothing more
				// is shown here.
				if (!isValid()) {
					return;
				}
				String tag_json_obj = "reminders_api";
				String url = "";
				// The reminder is rebuilt from the displayed text by converting it back to server
				// formats, so "03:40 PM" becomes "15:40:00".
				final Reminder reminder = new Reminder();
				reminder.setDate(getComputerReadableDate(edttxtFromDate
						.getText().toString()));
				reminder.setTitle(edttxtTitle.getText().toString());
				reminder.setNote(edttxtDescription.getText().toString());
				reminder.setTime(getComputerReadableTime(edttxtFromTime
						.getText().toString()));

				Map<String, String> params = new HashMap<String, String>();
				// A reminder with a positive id goes to the update endpoint with "reminderid".
				// Otherwise it goes to the add endpoint.
				if (reminder.getId() > 0) {
					url = UrlHelper
							.getApiUrl(context, R.string.REMINDERS_UPDATE);
					params.put("reminderid",
							reminder.getId() + "");
				} else {
					url = UrlHelper.getApiUrl(context, R.string.REMINDERS_ADD);
				}
				// The user id comes from the stored child info in preferences, not from the event.
				String userid = PreferenceManager
						.getChildInfo(context, "userid").toString();
				params.put("userid", userid);
				params.put("title", edttxtTitle.getText().toString());
				params.put("note", edttxtDescription.getText().toString());
				// The date and time are joined into one "yyyy-MM-dd HH:mm:ss" value, ending for
				// example in "15:40:00".
				params.put(
						"reminderdatetime",
						getComputerReadableDate(edttxtFromDate.getText()
								.toString())
								+ " "
								+ getComputerReadableTime(edttxtFromTime
										.getText().toString()));
				JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
						new JSONObject(params),
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {

								MyLog.d("Reminders", response.toString());

								try {
									// As for the details call, an empty or "0" error means
									// success. Any other value shows the server's message.
									String error = response.getString("error");
									if (!TextUtils.isEmpty(error)
											&& !TextUtils.equals(error, "0")) {
										String message = response
												.getString("message");

										if (getActivity() != null)
											Utility.showAlertDialog(getActivity(),
													"", message);
									} else {

										MyLog.i("Reminders", response.toString());

										String message = response
												.getString("message");
										// The server returns the new reminder's id in "result". It
										// is stored before setAlarm so the alarm carries that id.
										if (response.has("result")) {
											reminder.setId(response
													.getInt("result"));
										}

										// The application instance is the Context here, so no
										// reference to the fragment's activity is needed.
										AlarmTasks.setAlarm(reminder,
												MyApplication.getInstance());
										// The user may have left the screen before the answer
										// came: the alarm is set all the same.
										if (getActivity() == null)
											return;

										Utility.hideProgressDialog();
										setReminderEvent.setVisibility(View.GONE);
										Utility.showAlertDialog(
												getActivity(),
												"",
												"A Reminder has been set for this Event");
										// After success, the app opens the event list at the
										// current date.
										ModuleMaster.navigateToEventListFragment(
												(Activity) context, new Date());

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {

								MyLog.d("Reminders", "Error: " + error.getMessage());
								if (getActivity() == null)
									return;
								MyLog.showToast(
										getActivity(),
										"Error: "
												+ VolleyErrorHelper.getMessage(
														error, getActivity()));
								Utility.showAlertDialog(getActivity(),
										"", VolleyErrorHelper.getMessage(
												error, getActivity()));

							}
						});
				// Each attempt waits 20 seconds, with Volley's default retry count and backoff
				// multiplier.
				jsonObjReq
						.setRetryPolicy(new DefaultRetryPolicy(20000,
								DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
								DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				MyApplication.getInstance()
						.addToRequestQueue(jsonObjReq, tag_json_obj);
			} else {
				Utility.showAlertDialog(getActivity(), "", getResources()
						.getString(R.string.no_internet));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * All six emptiness checks run, not stopping at the first, so every blank field gets its own
	 * error at once. Ordering is then checked on the display formats. If any value fails to parse,
	 * the ordering checks are skipped and only the emptiness result is returned.
	 */
	private boolean isValid() {
		boolean bValid = true;
		if (edttxtTitle.getText().toString().trim().equals("")) {
			edttxtTitle.setError("Please provide title");
			bValid = false;
		}
		if (edttxtDescription.getText().toString().trim().equals("")) {
			edttxtDescription.setError("Please provide description");
			bValid = false;
		}
		if (edttxtFromDate.getText().toString().trim().equals("")) {
			edttxtFromDate.setError("Please provide from date");
			bValid = false;
		}
		if (edttxtToDate.getText().toString().trim().equals("")) {
			edttxtToDate.setError("Please provide to date");
			bValid = false;
		}
		if (edttxtFromTime.getText().toString().trim().equals("")) {
			edttxtFromTime.setError("Please provide from time");
			bValid = false;
		}
		if (edttxtToTime.getText().toString().trim().equals("")) {
			edttxtToTime.setError("Please provide to time");
			bValid = false;
		}

		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
			Date fromDate = dateFormat.parse(edttxtFromDate.getText()
					.toString().trim());
			Date toDate = dateFormat.parse(edttxtToDate.getText().toString()
					.trim());
			if (fromDate.after(toDate)) {
				edttxtToDate.setError("Cannot be before From date");
				bValid = false;
			}
			SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
			Date fromTime = timeFormat.parse(edttxtFromTime.getText().toString()
					.trim());
			Date toTime = timeFormat.parse(edttxtToTime.getText().toString().trim());
			// Times are compared only when both dates are the same day. For example, from "03:40
			// PM" to "02:10 PM" on one day sets an error on the To time.
			if (fromDate.equals(toDate)) {
				if (fromTime.after(toTime)) {
					edttxtToTime.setError("Cannot be before From time");
					bValid = false;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return bValid;
	}

	private String getDetailFromPreferences(int type, String name) {
		String value = null;
		JSONObject jObj;
		switch (type) {
		case PARENT:
			try {
				jObj = new JSONObject(PreferenceManager.getParentDetails(getActivity()));
				value = jObj.getString(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		case CHILD:
			int activeid = PreferenceManager.getActiveChildId(getActivity());
			try {
				JSONArray jArray = new JSONArray(
						PreferenceManager.getChildDetails(getActivity()));
				activeid = PreferenceManager.getActiveChildId(getActivity());
				for (int i = 0; i < jArray.length(); i++) {
					jObj = jArray.getJSONObject(i);
					if (jObj.getInt("id") == activeid) {
						value = jObj.getString(name);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		}
		return value;
	}

	/**
	 * Server time to display time; returns "" when parsing fails.
	 */
	private String getHumanReadableTime(String time) {
		SimpleDateFormat targetFormat = new SimpleDateFormat("hh:mm a");
		Date d = null;
		String s = "";
		try {
			d = formatter2.parse(time);
			s = targetFormat.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * The inverse of getHumanReadableTime: a display time such as "3:40 PM" becomes the server
	 * form "15:40:00".
	 */
	private String getComputerReadableTime(String time) {
		SimpleDateFormat targetFormat;
		targetFormat = new SimpleDateFormat("hh:mm a");
		Date d = null;
		try {
			d = targetFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		} // your input i.e. 3:40 PM
		return formatter2.format(d);
	}

	/**
	 * Turns the server's "yyyy-MM-dd" date into the full-month "MMMM dd, yyyy" display form. On a
	 * parse failure it returns "", which isValid later reports as a missing date.
	 */
	private String getHumanReadableDate(String date) {
		SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat targetFormat2 = new SimpleDateFormat("MMMM dd, yyyy");
		Date d = null;
		String s = "";
		try {
			d = targetFormat.parse(date);
			s = targetFormat2.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * The inverse of getHumanReadableDate, back to "yyyy-MM-dd". It returns "" when the display
	 * text does not match the full-month pattern.
	 */
	private String getComputerReadableDate(String date) {
		SimpleDateFormat targetFormat = new SimpleDateFormat("MMMM dd, yyyy");
		SimpleDateFormat targetFormat2 = new SimpleDateFormat("yyyy-MM-dd");
		Date d = null;
		String s = "";
		try {
			d = targetFormat.parse(date);
			s = targetFormat2.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}
}
