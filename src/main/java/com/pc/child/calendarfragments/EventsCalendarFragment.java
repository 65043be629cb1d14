/*
 * Shows a month calendar of school events for the child whose details are stored in preferences.
 * getEvents clears the old date lists, checks connectivity and sends the parent and school IDs to
 * the events API through Volley. A successful response is parsed into Event objects.
 * EventDateListProcessor then sorts them by start date on a background thread and expands each
 * event into one EventDate per day it covers, storing the result in the static eventDates list and
 * in the application object. Failures set the connectivity flag, and onPrepareOptionsMenu uses
 * that flag to show the retry item.
 */
package com.pc.child.calendarfragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bugsense.trace.BugSenseHandler;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.adapters.EventCalendarAdapter;
import com.pc.child.helpers.ConnectionDetector;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.MyLog;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.helpers.RolePermissionTask;
import com.pc.child.helpers.SubscriptionHelper;
import com.pc.child.helpers.SubscriptionUtility;
import com.pc.child.helpers.UrlHelper;
import com.pc.child.helpers.Utility;
import com.pc.child.helpers.VolleyErrorHelper;
import com.pc.child.models.Event;
import com.pc.child.models.EventDate;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CaldroidListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsCalendarFragment extends CaldroidFragment implements
		SubscriptionHelper.SubscribeDialogEventListener {

	/**
	 * Replaced with a new list on every successful response, then sorted in place and read by the
	 * background processor.
	 */
	private List<Event> events = null;

	private static final int PARENT = 0;

	private static final int CHILD = 1;

	private Context context;

	/**
	 * Static, so it is shared by every instance. getEvents sets it to an empty list before a
	 * fetch, refreshMenu sets it to null, and the processor rebuilds it.
	 */
	private static List<EventDate> eventDates = null;

	private Menu menu;

	/**
	 * False after an API error or when there is no connection, which makes the retry menu item
	 * visible.
	 */
	private boolean connectivity = true;

	/**
	 * Read by onPrepareOptionsMenu for the info item; it is false while the legend panel is on
	 * screen.
	 */
	private boolean show = true;
	/**
	 * Set true when the fragment becomes visible before its view exists, and false when a fetch
	 * starts from setUserVisibleHint.
	 */
	private boolean isVisible = false;

	public static List<EventDate> retrieveEventDates() {
		return eventDates;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for URL lookup and date-tap navigation; onDetach clears it so the activity is not
		// held after detaching.
		this.context = activity;
		Utility.showAds(activity);
	}

	@Override
	public void onDetach() {
		this.context = null;
		super.onDetach();
	}

	@Override
	public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
		// Called by Caldroid for each month grid; the adapter gets the current Caldroid data and
		// extraData.
		return new EventCalendarAdapter(getActivity(), month, year,
				getCaldroidData(),
				extraData);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BugSenseHandler.sendEvent("Viewed Events");
		setHasOptionsMenu(true);
		connectivity = true;
		show = true;
		// The title changes to "Reminders" only when the hosting intent carries a "data" extra.
		if (getActivity().getIntent().hasExtra("data"))
			getActivity().setTitle("Reminders");

		if (savedInstanceState != null) {
			// Restores Caldroid's own state from the key it was saved under; this fragment saves
			// no state of its own.
			restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
		}
		((ActionBarActivity) getActivity()).setProgressBarIndeterminate(true);
		// The fetch starts here before the view exists; setUserVisibleHint can start another one
		// once the view is built.
		getEvents();
// The static flag is set by showSubscriptionDialog, so once any instance has shown the dialog,
// later creations show it again.
if(SubscriptionUtility.ISVISIBLE){
	SubscriptionHelper.showSubscriptionDialog(getActivity(), this, "Subscribe",
						getResources().getString(
								R.string.subscribe_later));
}

		CaldroidListener listener = new CaldroidListener() {

			@Override
			public void onSelectDate(Date date, View view) {
				// Only cells whose eventbar view carries a tag open the event list; taps on other
				// dates do nothing.
				if (view.findViewById(R.id.eventbar).getTag() != null) {
					ModuleMaster.navigateToEventListFragment(
							(Activity) context, date);
				}
			}

			@Override
			public void onChangeMonth(int month, int year) {

			}

			@Override
			public void onLongClickDate(Date date, View view) {

			}

			@Override
			public void onCaldroidViewCreated() {

			}

		};
		setCaldroidListener(listener);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Locks the host activity to portrait each time the view is created.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@SuppressLint("NewApi")
	private void getEvents() {
		try {

			((MyApplication) getActivity().getApplication())
					.setEventDates(new ArrayList<EventDate>());
			eventDates = new ArrayList<EventDate>();
			refreshView();

			connectivity = new ConnectionDetector(getActivity())
					.isConnectingToInternet();
			if (connectivity) {

				// Run progress indeterminate
				((ActionBarActivity) getActivity())
						.setSupportProgressBarIndeterminateVisibility(true);

				// Event API

				String tag_json_obj = "event_api";
				String url = UrlHelper.getApiUrl(context,
						R.string.EVENT_GET_ALL);

				Map<String, String> params = new HashMap<String, String>();
				String parentId = "";
				String schoolId = "";
				// Both IDs come from the same stored child JSON. If "parentid" is missing, neither
				// ID is read and both stay empty; if only "schoolid" is missing, parentId is kept.
				try {
					parentId = new JSONObject(
							PreferenceManager
									.getChildDetails(getActivity()))
							.getString("parentid");
					schoolId = new JSONObject(
							PreferenceManager
									.getChildDetails(getActivity()))
							.getString("schoolid");
				} catch (org.json.JSONException e1) {
					e1.printStackTrace();
				}
				
				MyLog.d("", "+++++++++++++++++++Parent ID : " + parentId);
				MyLog.d("", "+++++++++++++++++++School ID : " + schoolId);
				
				params.put("parentid", parentId);
				params.put("schoolid", schoolId);

				try {
					// The request body is the params map as a JSON object, for example
					// {"parentid":"12","schoolid":"3"}.
					JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
							new JSONObject(params),
							new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									MyLog.d("Events", response.toString());
									try {
										Activity activity = EventsCalendarFragment.this
												.getActivity();
										// The response can arrive after the fragment has detached;
										// it is then ignored completely.
										if (activity != null) {
											String error = response
													.getString("error");
											// An empty or "0" error field means success; any other
											// value shows the server's message and turns on the
											// retry item.
											if (TextUtils.isEmpty(error)
													|| TextUtils.equals(error,
															"0")) {

												// Calling invalidateOptionsMenu
												// for refreshing Menu Items
												if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
													if (EventsCalendarFragment.this
															.getActivity() != null)
														EventsCalendarFragment.this
																.getActivity()
																.invalidateOptionsMenu();
												} else {
													if (EventsCalendarFragment.this
															.getActivity() != null)
														EventsCalendarFragment.this
																.getActivity()
																.supportInvalidateOptionsMenu();
												}

												MyLog.i("Events",
														response.toString());
												response.getString("message");
												Event event = null;
												JSONArray result = response
														.getJSONArray("result");
												events = new ArrayList<Event>();
												for (int i = 0; i < result
														.length(); i++) {
													JSONObject jObj = result
															.getJSONObject(i);
													event = new Event();
													event.setId(jObj
															.getInt("id"));
													event.setSchoolId(jObj
															.getInt("schoolid"));
													event.setTitle(jObj
															.getString("eventname"));
													event.setDescription(jObj
															.getString("description"));
													// startdt is split on whitespace into a date part
													// and a time part; the date part must be yyyy-MM-dd,
													// because sorting and day expansion parse it that
													// way.
													String[] from = jObj
															.getString(
																	"startdt")
															.split("\\s+");
													event.setFromDate(from[0]);
													event.setFromTime(from[1]);
													String[] to = jObj
															.getString(
																	"enddt")
															.split("\\s+");
													event.setToDate(to[0]);
													event.setToTime(to[1]);
													events.add(event);
												}
												activity = EventsCalendarFragment.this
														.getActivity();
												try {
													if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
														// On Honeycomb and later, AsyncTask.execute runs
														// tasks one at a time, so the thread pool is named
														// explicitly to run in parallel.
														new EventDateListProcessor()
																.executeOnExecutor(
																		AsyncTask.THREAD_POOL_EXECUTOR,
																		activity);
													} else {
														new EventDateListProcessor()
																.execute(activity);
													}
													MyLog.d("Events Received",
															events.toString());
												} catch (Exception e) {
													// If the task cannot start, the spinner is stopped
													// here, because onPostExecute will never run.
													e.printStackTrace();
													((ActionBarActivity) activity)
															.setSupportProgressBarIndeterminateVisibility(false);
												}

											} else {
												// Calling invalidateOptionsMenu
												// for refreshing Menu Items
												connectivity = false;
												// refreshMenu also sets eventDates to null and
												// redraws, so a failed fetch leaves the calendar
												// without markers.
												refreshMenu();
												String message = response
														.getString("message");
												Utility.showAlertDialog(
														EventsCalendarFragment.this
																.getActivity(),
														"", message);
											}
										}
									} catch (JSONException e) {
										((ActionBarActivity) EventsCalendarFragment.this
												.getActivity())
												.setSupportProgressBarIndeterminateVisibility(false);
										e.printStackTrace();
									}
								}

							}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							try
							{
							Activity activity = EventsCalendarFragment.this
									.getActivity();
							if (activity != null) {
								((ActionBarActivity) activity)
										.setSupportProgressBarIndeterminateVisibility(false);
								
							
								// Calling invalidateOptionsMenu for
								// refreshing Menu Items
								connectivity = false;
								refreshMenu();

								MyLog.d("Events Calendar",
										"Error: " + error.getMessage());
								Utility.showAlertDialog(activity, "", VolleyErrorHelper.getMessage(
										error, activity));

							}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					});

					// 20-second timeout, one retry and a backoff multiplier of 1.0, so the retry
					// waits another 20 seconds.
					jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000,
							1,
							1.0F));
					// Adding request to request queue
					MyApplication.getInstance().addToRequestQueue(jsonObjReq,
							tag_json_obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				((ActionBarActivity) getActivity())
						.setSupportProgressBarIndeterminateVisibility(false);
				// No network: the connectivity flag is already false, so this shows the retry item
				// and clears the markers.
				refreshMenu();
				Utility.showAlertDialog(getActivity(), "", getResources()
						.getString(
								R.string.no_internet));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.main_info, menu);
		// The shared menu's add item is never shown on this screen.
		menu.findItem(R.id.action_add).setVisible(false);
		this.menu = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		// Retry shows the spinner and repeats the whole fetch, including the connectivity check.
		case R.id.action_retry:
			((ActionBarActivity) getActivity())
					.setSupportProgressBarIndeterminateVisibility(true);
			getEvents();
			break;
		case R.id.action_info:
			showLegendsPanel();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		// The retry item is visible only when the last fetch failed or found no connection.
		if (connectivity) {
			MenuItem refreshItem = menu.findItem(R.id.action_retry);
			refreshItem.setVisible(false);
		} else {
			MenuItem refreshItem = menu.findItem(R.id.action_retry);
			refreshItem.setVisible(true);
		}
		if (show)
			menu.findItem(R.id.action_info).setVisible(true);
		else
			menu.findItem(R.id.action_info).setVisible(false);

		super.onPrepareOptionsMenu(menu);
	}

	@SuppressLint("NewApi")
	private void refreshMenu() {

		// Refreshing Menu Items
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Activity activity = EventsCalendarFragment.this.getActivity();
			if (activity != null)
				getActivity().invalidateOptionsMenu();
		} else {
			Activity activity = EventsCalendarFragment.this.getActivity();
			if (activity != null)
				getActivity().supportInvalidateOptionsMenu();
		}
		// Clears the static dates after the menu refresh, so the redraw shows no events.
		eventDates = null;
		refreshView();

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the page becomes visible, permissions are checked again. Events are fetched
		// only if the view exists; otherwise the isVisible flag is set.
		if (isVisibleToUser) {

			showSubscriptionDialog("Events");
			
			if(getView() != null){
				isVisible = false;
				((ActionBarActivity) getActivity()).setProgressBarIndeterminate(true);
				getEvents();

				
				
			}else{
				isVisible = true;
			}

		}
	}

	public void showSubscriptionDialog(String moduleName)
	{
		
		 // Looks up the permission JSON for the module. If it is enabled, the subscribe dialog
		 // appears and the static flag makes later onCreate calls show it too.
		 JSONObject mdouleJson = RolePermissionTask
				.getPermissionJson(MyApplication
						.getInstance(), moduleName);
		
		boolean isEnabled= RolePermissionTask.checkPermission(mdouleJson);

		if (isEnabled) {
			SubscriptionHelper
					.showSubscriptionDialog(
							EventsCalendarFragment.this
									.getActivity(),
							this,
							"Subscribe",
							"Glad you liked the app. Upgrade your subscription through schoolnest to continue.");
			SubscriptionUtility.ISVISIBLE = true;
		}
		
		else
		{
			SubscriptionUtility.ISVISIBLE = false;
		}
		
	}
	 
	@Override
	public void onLaterClick(Dialog dialog) {
		// Choosing "later" leaves this screen for the dashboard instead of closing the dialog.
		ModuleMaster
				.navigateToDashboard((Activity) EventsCalendarFragment.this
						.getActivity());
	}

	private void showLegendsPanel() {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The panel is inflated against the parent of the fragment view and shown at the bottom
		// with a 10-pixel offset.
		final View popupView = inflater.inflate(R.layout.panel_legend_events,
				(ViewGroup) getView().getParent(), false);
		final PopupWindow popUp = new PopupWindow(popupView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		popUp.setContentView(popupView);
		int height = 10;
		((ActionBarActivity) getActivity())
				.getSupportActionBar();

		popUp.showAtLocation((View) getView().getParent(), Gravity.BOTTOM, 0,
				height);

		// MATCH_PARENT width and WRAP_CONTENT height, so the panel spans the screen
		// bottom.
		popUp.setWindowLayoutMode(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		popUp.update();

		// Hides the info item while the panel is up, so a second panel cannot be opened on top.
		showInfoButton(false);

		// Dismiss the legend panel automatically after five seconds
		final TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// The timer fires on its own thread, so dismissal is posted to the UI thread, and
				// skipped if the fragment has detached.
				Activity activity = EventsCalendarFragment.this.getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							popUp.dismiss();
							showInfoButton(true);
						}
					});

				}
			}
		};

		// A daemon timer, so it does not keep the process alive.
		final Timer timer = new Timer(true);
		timer.schedule(timerTask, 5000);

		// Closing by hand cancels the timer, so a late timer cannot touch the info item again.
		popupView.findViewById(R.id.popupdismiss).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popUp.dismiss();
						showInfoButton(true);
						timerTask.cancel();
						timer.cancel();
						timer.purge();
					}
				});

	}

	@SuppressLint("NewApi")
	private void showInfoButton(boolean show) {
		// Stores the flag before invalidating, because onPrepareOptionsMenu reads it when the menu
		// is rebuilt.
		this.show = show;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Activity activity = EventsCalendarFragment.this.getActivity();
			if (activity != null)
				getActivity().invalidateOptionsMenu();
		} else {
			Activity activity = EventsCalendarFragment.this.getActivity();
			if (activity != null)
				getActivity().supportInvalidateOptionsMenu();
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Builds one EventDate per day: each event is added to every day from its start to its end
	 * date, and days already listed are reused. Example: an event over three days plus a one-day
	 * event on its second day gives three EventDates, and the middle one holds both events. Days
	 * appear in the order first met in the sorted events. If events is empty, the current static
	 * value is returned unchanged.
	 */
	private List<EventDate> getEventDates() {

		if (!events.isEmpty()) {
			eventDates = new ArrayList<EventDate>();
			int eventCount = events.size();
			for (int i = 0; i < eventCount; i++) {
				Event e = events.get(i);
				List<String> dates = getInterveningDates(e.getFromDate(),
						e.getToDate());
				int dateCount = dates.size();
				for (int j = 0; j < dateCount; j++) {
					String date = dates.get(j);
					EventDate eventDate = getEventDateIfAvailable(date,
							eventDates);
					if (eventDate != null) {
						eventDate.getDateEvents().add(e);
					} else {
						EventDate temp = new EventDate(date,
								new ArrayList<Event>());
						temp.getDateEvents().add(e);
						eventDates.add(temp);
					}
				}
			}
		}
		System.gc();
		return eventDates;
	}

	/**
	 * Linear search by the yyyy-MM-dd string; returns null when no entry matches or the list is
	 * empty.
	 */
	private EventDate getEventDateIfAvailable(String date,
			List<EventDate> eventDates) {
		EventDate eventDate = null;
		if (!eventDates.isEmpty()) {
			int count = eventDates.size();
			for (int k = 0; k < count; k++) {
				EventDate temp = eventDates.get(k);
				if (temp.getDate().equals(date)) {
					eventDate = temp;
					break;
				}
			}
		} else {
			return null;
		}
		return eventDate;
	}

	/**
	 * Returns every day from start to end inclusive as yyyy-MM-dd strings. Example: a start on the
	 * 10th and an end on the 12th give three strings. An end before the start, or a date that
	 * fails to parse, gives an empty list.
	 */
	private List<String> getInterveningDates(String startDate, String endDate) {

		org.joda.time.LocalDate start = null;
		org.joda.time.LocalDate end = null;

		try {
			start = org.joda.time.LocalDate.parse(startDate);
			end = org.joda.time.LocalDate.parse(endDate);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Get the list of dates between two dates
		List<org.joda.time.LocalDate> totalDates = new ArrayList<org.joda.time.LocalDate>();
		if (start != null && end != null) {
			while (!start.isAfter(end)) {
				totalDates.add(start);
				System.out.println("start " + start);
				System.out.println("end " + end);
				start = start.plusDays(1);
			}
		}

		DateTimeFormatter fmt = DateTimeFormat
				.forPattern("yyyy-MM-dd");
		List<String> dates = new ArrayList<String>();
		int totalCount = totalDates.size();
		for (int i = 0; i < totalCount; i++) {
			String formattedDate = totalDates.get(i).toString(fmt);
			dates.add(formattedDate);
		}
		System.gc();
		return dates;
	}

	private void sortEventsByDate() {

		// Sorts events in place by start date, ascending, so day expansion meets earlier events
		// first.
		Collections.sort(events, new Comparator<Event>() {
			@Override
			public int compare(Event e1, Event e2) {

				Date dateA = null;
				Date dateB = null;
				try {
					dateA = new SimpleDateFormat("yyyy-MM-dd")
							.parse(e1.getFromDate());
					dateB = new SimpleDateFormat("yyyy-MM-dd")
							.parse(e2.getFromDate());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				return dateA.compareTo(dateB);
			}
		});
	}

	/**
	 * doInBackground changes events and the static eventDates off the main thread. onPostExecute
	 * then redraws the grid, stops the spinner and stores the list in the application, but only
	 * while an activity is attached.
	 */
	class EventDateListProcessor extends
			AsyncTask<Activity, Void, Void> {

		@Override
		protected Void doInBackground(Activity... params) {
			sortEventsByDate();
			eventDates = getEventDates();

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Activity activity = EventsCalendarFragment.this.getActivity();
			if (activity != null) {
				// Refresh the view for view heights
				refreshView();
				// Stop the progress bar
				((ActionBarActivity) activity)
						.setSupportProgressBarIndeterminateVisibility(false);

				// Set to application for future use
				((MyApplication) activity.getApplication())
						.setEventDates((ArrayList<EventDate>) eventDates);
			}
		}
	}

}
