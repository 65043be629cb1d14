/*
 * Shows a month calendar of a child's attendance, loads each month from the server with Volley,
 * and lets a parent read a day's teacher remark and save a parent remark. onCreate asks for the
 * current month and installs the calendar listener; month changes, the retry item and becoming the
 * visible page each ask again. A successful answer replaces the static attendanceDates list, which
 * the calendar redraw and retrieveAttendance share, while refreshMenu clears it. Tapping a marked
 * day opens RemarksDialog; its result comes back through onFinishEditDialog, which posts the
 * remark and then reloads the month in view. The connectivity and show fields decide which menu
 * items onPrepareOptionsMenu shows.
 */
package com.pc.child.calendarfragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bugsense.trace.BugSenseHandler;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.adapters.AttendanceCalendarAdapter;
import com.pc.child.base.BaseDetailsActivity;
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
import com.pc.child.models.Attendance;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Caldroid calendar fragment that also receives the remarks dialog's result and the subscription
 * dialog's "later" click.
 */
@SuppressLint("NewApi")
public class AttendanceCalendarFragment extends CaldroidFragment implements
		RemarksDialog.RemarksDialogListener,
		SubscriptionHelper.SubscribeDialogEventListener {

	/**
	 * Status codes compared with Attendance.getStatus(), whose values come from each result's
	 * "status" field; ABSENT also opens the remarks dialog when there is no teacher remark.
	 */
	public static final int ABSENT = 0;

	public static final int PRESENT = 1;

	public static final int HALFDAY = 2;

	/**
	 * calMonth and calYear are set only in onChangeMonth and are the month reloaded after a remark
	 * is saved.
	 */
	private int calMonth;
	/** The month of the latest request: only its answer fills the calendar. */
	private int askedYear, askedMonth;
	private int calYear;
	private static final int PARENT = 0;

	private static final int CHILD = 1;
	/**
	 * Static, so it is shared by every instance; each successful answer replaces the whole list,
	 * and refreshMenu sets it to null.
	 */
	private static List<Attendance> attendanceDates = null;
	/**
	 * Set in onAttach and cleared in onDetach; used to build request URLs and read the stored
	 * child id.
	 */
	private Context context;
	/**
	 * False after an offline check or a failed request; onPrepareOptionsMenu then shows the retry
	 * item.
	 */
	private boolean connectivity = true;
	private Menu menu;
	/**
	 * Whether the info item is shown; it is false while the legend popup is open.
	 */
	private boolean show = true;
	/**
	 * Set when the remarks dialog opens, but the save in onFinishEditDialog sends the id argument
	 * the dialog returns, which hides this field there.
	 */
	private int id = -1;
	private boolean isVisible = false;

	/**
	 * Returns the shared list itself, which is null before the first load and after any
	 * refreshMenu call.
	 */
	public static List<Attendance> retrieveAttendance() {

		return attendanceDates;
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
	public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
		// Called for each month page; hands Caldroid's data and extraData to the attendance grid
		// adapter.
		return new AttendanceCalendarAdapter(getActivity(), month, year,
				getCaldroidData(), extraData);
	}

	/**
	 * Needs the host activity to be a BaseDetailsActivity; the cast fails with any other host.
	 */
	public void onBackPressed() {
		((BaseDetailsActivity) context).killActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		BugSenseHandler.sendEvent("Viewed Attendence");
		super.onCreate(savedInstanceState);
		// Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not called.
		setHasOptionsMenu(true);
		connectivity = true;
		show = true;
		if (savedInstanceState != null) {
			// Restores the calendar state Caldroid saved under this key, such as the month shown.
			restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
		}

		final Calendar cal = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so 1 is added for the 1-based month getAttendance expects:
		// March gives 2 and is sent as 3.
		getAttendance(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				false);

		// Setup listener
		final CaldroidListener listener = new CaldroidListener() {
			@Override
			public void onSelectDate(Date date, View view) {

				// A day is acted on only when its eventbar view carries a tag.
				if (view.findViewById(R.id.eventbar).getTag() != null) {
					Attendance a = getAttendance(date);
					if (a != null) {
						// Opens when the teacher remark is neither null, the text "null" nor
						// empty, or when the day is ABSENT; a present day whose remark is "null"
						// opens nothing.
						if ((a.getTeacherremark() != null
								&& !"null".equals(a.getTeacherremark())
								&& !a.getTeacherremark().equals("")
								&& !a.getTeacherremark().isEmpty())
								|| a.getStatus() == ABSENT) {
							id = a.getId();
							String title = "";
							// A status other than the three codes leaves the title empty.
							switch (a.getStatus()) {
							case ABSENT:
								title = "Absent On " + a.getDate();
								break;

							case PRESENT:
								title = "Present On " + a.getDate();
								break;

							case HALFDAY:
								title = "Half-day On " + a.getDate();
								break;
							}
							BugSenseHandler.sendEvent("Checked Teacher's remarks");
							// RemarksDialog reads these keys from its arguments.
							Bundle bundle = new Bundle();
							bundle.putString("TEACHER_REMARK",
									a.getTeacherremark());
							bundle.putString("PARENT_REMARK",
									a.getParentremark());
							bundle.putString("TITLE", title);
							bundle.putInt("ID", a.getId());

							// The child fragment manager ties the dialog to this fragment, so its
							// result reaches onFinishEditDialog.
							FragmentManager fm = getChildFragmentManager();
							RemarksDialog editNameDialogFragment = new RemarksDialog();
							editNameDialogFragment.setArguments(bundle);
							editNameDialogFragment.show(fm, "fragment_remarks");
						}
					}
				}

			}

			@Override
			public void onChangeMonth(int month, int year) {

				// Keeps the shown month for the reload after a save, then asks for the month
				// exactly as Caldroid reports it.
				calMonth = month;
				calYear = year;
				((ActionBarActivity) getActivity())
						.setProgressBarIndeterminate(true);
				getAttendance(year, month, false);

			}

			@Override
			public void onLongClickDate(Date date, View view) {
			}

			@Override
			public void onCaldroidViewCreated() {
			}

		};

		setCaldroidListener(listener);

			// ISVISIBLE is the static flag showSubscriptionDialog sets, so a dialog shown before
			// is shown again whenever this fragment is created.
			if (SubscriptionUtility.ISVISIBLE) {
				SubscriptionHelper.showSubscriptionDialog(getActivity(), this,
						"Subscribe",
						getResources().getString(R.string.subscribe_later));
			}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		// When the page becomes visible with a view in place, the current month is reloaded;
		// without a view only isVisible is set.
		if (isVisibleToUser) {
			showSubscriptionDialog("Attendance");
			if (getView() != null) {
				isVisible = false;
				final Calendar cal = Calendar.getInstance();
				getAttendance(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
						false);
				super.setUserVisibleHint(isVisibleToUser);
			} else {
				isVisible = true;
			}
		}

	}

	public void showSubscriptionDialog(String moduleName) {

		JSONObject mdouleJson = RolePermissionTask.getPermissionJson(
				MyApplication.getInstance(), moduleName);
		// The subscription dialog appears only when checkPermission returns true for the module,
		// and ISVISIBLE records whether it appeared.
		boolean isEnabled = RolePermissionTask.checkPermission(mdouleJson);

		if (isEnabled) {
			SubscriptionHelper
					.showSubscriptionDialog(
							getActivity(),
							this,
							"Subscribe",
							"Glad you liked the app. Upgrade your subscription through itsmychild to continue.");
			SubscriptionUtility.ISVISIBLE = true;
		} else {
			SubscriptionUtility.ISVISIBLE = false;
		}

	}

	@Override
	public void onLaterClick(Dialog dialog) {

		// Choosing "later" leaves this screen for the dashboard.
		ModuleMaster.navigateToDashboard(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Forces portrait each time the view is created.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * qMonth is 1-based. hideDialog is true only after a remark was saved; it closes the progress
	 * dialog whatever the reload ends in, and confirms publication once fresh data arrives.
	 */
	@SuppressLint("NewApi")
	private void getAttendance(int qYear, int qMonth, final boolean hideDialog) {

		// Recorded before sending, so an older answer still in flight no longer matches: ask for
		// March, then April, and the late March answer (3 != 4) is dropped.
		askedYear = qYear;
		askedMonth = qMonth;
		try {
			// The network check comes first; offline, nothing is sent and the else branch resets
			// the UI.
			final ConnectionDetector cd = new ConnectionDetector(getActivity());
			connectivity = cd.isConnectingToInternet();

			if (connectivity) {

				((ActionBarActivity) getActivity())
						.setSupportProgressBarIndeterminateVisibility(true);

				// tag used to cancel the request
				String tag_json_obj = "attendance_api";

				String url = UrlHelper.getApiUrl(context,
						R.string.ATTENDANCE_GET_ALL);

				Map<String, String> params = new HashMap<String, String>();
				final Calendar cal = Calendar.getInstance();
				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH);

				// The student id comes from the stored child info.
				String studid = PreferenceManager.getChildInfo(context, "id")
						.toString();
				params.put("studentid", studid);
				params.put("month", "" + qMonth);
				params.put("year", "" + qYear);

				// With a non-null JSON body, this Volley request is sent as a POST.
				JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
						new JSONObject(params),
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {

								MyLog.d("Attendance", response.toString());
								// The saving dialog is closed before the checks below, so it
								// closes even when the user has left or the answer is stale.
								if (hideDialog)
									Utility.hideProgressDialog();
								// The user may have left the screen before the answer came.
								if (getActivity() == null)
									return;
								// The answer for a month the user has since left is dropped.
								if (qYear != askedYear || qMonth != askedMonth)
									return;
								try {
									((ActionBarActivity) getActivity())
											.setSupportProgressBarIndeterminateVisibility(false);

									// Any non-empty "error" other than "0" is a failure; a missing
									// field throws JSONException and goes to the catch.
									String error = response.getString("error");
									if (!TextUtils.isEmpty(error)
											&& !TextUtils.equals(error, "0")) {

										// refreshMenu also nulls the list and redraws, so a failed
										// month shows no marks.
										refreshMenu();
										String message = response
												.getString("message");
										Utility.showAlertDialog(
												getActivity(),
												"",
												message);

									} else {

										// Rebuilds the menu so onPrepareOptionsMenu hides retry,
										// as connectivity is true on this path.
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
											Activity act = getActivity();
											if (act != null) {
												getActivity().invalidateOptionsMenu();
											}
										} else {
											Activity act = getActivity();
											if (act != null) {
												getActivity().supportInvalidateOptionsMenu();
											}
										}

										MyLog.i("Attendance response::",
												response.toString());
										String message = response
												.getString("message");
										JSONArray result = response
												.getJSONArray("result");
										// A new list replaces the old one, so the previous month's
										// entries disappear rather than pile up.
										attendanceDates = new ArrayList<Attendance>();
										JSONObject jObj = null;
										Attendance attendance = null;
										for (int i = 0; i < result.length(); i++) {
											jObj = result.getJSONObject(i);
											attendance = new Attendance();

											attendance.setId(jObj.getInt("id"));
											attendance.setDate(jObj
													.getString("attendancedate"));
											String status = jObj.getString("status");
											// An empty status leaves the Attendance's status
											// unset; otherwise getInt parses it, numeric text
											// included.
											if (!(status == null || status.equals(""))) {
												attendance.setStatus(jObj.getInt("status"));
											}

											// isNull is true for both a missing key and JSON null,
											// so such remarks stay unset.
											if (!jObj.isNull("teacherremark")) {
												attendance.setTeacherremark(jObj
														.getString("teacherremark"));
											}

											if (!jObj.isNull("parentremark")) {
												attendance.setParentremark(jObj
														.getString("parentremark"));
											}

											attendanceDates.add(attendance);
											refreshView();
										}
										// Redraws once more after the loop, which also covers an
										// empty result.
										refreshView();
										MyLog.d("Attendance Received",
												attendanceDates.toString());
										// The published toast appears only when the reload after a
										// save succeeds.
										if (hideDialog) {
											
											Utility.hideProgressDialog();
											MyLog.showToast(
													getActivity(),
													"Your remarks have been published.");
										}
									}
								} catch (JSONException je) {
									((ActionBarActivity) getActivity())
											.setSupportProgressBarIndeterminateVisibility(false);
									je.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// Closes the saving dialog before the activity check, as in the
								// success path.
								if (hideDialog)
									Utility.hideProgressDialog();
								if (getActivity() == null)
									return;
								((ActionBarActivity) getActivity())
										.setSupportProgressBarIndeterminateVisibility(false);
								// Marks the network as down so the rebuilt menu offers retry;
								// refreshMenu also clears the calendar.
								connectivity = false;
								refreshMenu();

								MyLog.d("Attendance Calendar",
										"Error: " + error.getMessage());
								Utility.showAlertDialog(
										getActivity(),
										"",
										VolleyErrorHelper.getMessage(error,
												getActivity()));

							}
						});
				// 20 s timeout with one retry and backoff 1.0, so Volley waits 20 s, then 40 s
				// (20000 + 20000 × 1.0) on the retry.
				int socketTimeout = 20000;
				RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1,
						1.0f);
				jsonObjReq.setRetryPolicy(policy);
				// Adding request to request queue
				MyApplication.getInstance().addToRequestQueue(jsonObjReq,
						tag_json_obj);

			} else {
				// Offline path: closes any saving dialog, stops the progress spinner, and
				// refreshMenu shows retry and clears the calendar.
				if (hideDialog)
					Utility.hideProgressDialog();
				((ActionBarActivity) getActivity())
						.setProgressBarIndeterminateVisibility(false);
				((ActionBarActivity) getActivity())
						.setProgressBarIndeterminate(false);
				refreshMenu();
			}
		} catch (Exception e) {
			// Any exception here, including a failed activity cast, is only printed.
			e.printStackTrace();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.main_info, menu);

		// The add item from the shared menu is hidden on this screen.
		MenuItem menuim = menu.findItem(R.id.action_add);
		menuim.setVisible(false);
		this.menu = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {

		// The home button closes the host activity through onBackPressed.
		case android.R.id.home:
			onBackPressed();
			break;

		// Retry always reloads the current calendar month, not the one on screen.
		case R.id.action_retry:
			((ActionBarActivity) getActivity())
					.setSupportProgressBarIndeterminateVisibility(true);
			Calendar cal = Calendar.getInstance();
			getAttendance(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
					false);
			break;

		case R.id.action_info:
			showLegendsPanel();

			break;

		}
		// The superclass result is returned even for items handled here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		// Retry is shown only when connectivity is false; info follows the show field.
		if (connectivity) {
			MenuItem refreshItem = menu.findItem(R.id.action_retry);
			refreshItem.setVisible(false);
		} else {
			MenuItem refreshItem = menu.findItem(R.id.action_retry);
			refreshItem.setVisible(true);
		}
		if (show) {

			menu.findItem(R.id.action_info).setVisible(true);
		} else {
			menu.findItem(R.id.action_info).setVisible(false);
		}

		super.onPrepareOptionsMenu(menu);
	}

	@SuppressLint("NewApi")
	private void refreshMenu() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Activity act = getActivity();
			if (act != null) {
				getActivity().invalidateOptionsMenu();
			}
		} else {
			Activity act = getActivity();
			if (act != null) {
				getActivity().supportInvalidateOptionsMenu();
			}
		}
		// Besides rebuilding the menu, clears the shared list and redraws, so callers also wipe
		// the calendar's marks.
		attendanceDates = null;
		refreshView();
	}

	private void showLegendsPanel() {

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getBaseContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		// The parent is given only for layout parameters; the view is not attached to it.
		View popupView = inflater.inflate(R.layout.panel_legend_attendance,
				(ViewGroup) getView().getParent(), false);

		final PopupWindow popUp = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popUp.setContentView(popupView);
		int y = 10;

		((ActionBarActivity) getActivity()).getSupportActionBar();
		// Shown 10 px above the bottom of the fragment's parent view.
		popUp.showAtLocation((View) getView().getParent(), Gravity.BOTTOM, 0, y);
		popUp.setWindowLayoutMode(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popUp.update();

		// Hides the info item while the legend is up, so it cannot be opened twice.
		showInfoButton(false);
		// Hide the legend automatically after five seconds
		final TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {

				// The task runs on the timer thread, so dismissal is posted to the UI thread, and
				// it is skipped once the fragment is detached.
				Activity act = getActivity();
				if (act != null) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							popUp.dismiss();

							showInfoButton(true);

						}
					});
				}

			}
		};

		// A daemon timer fires once after 5000 ms and does not keep the process alive.
		final Timer timer = new Timer(true);
		timer.schedule(timerTask, 5000);

		popupView.findViewById(R.id.popupdismiss).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// A manual dismiss restores the info item and cancels the pending
						// auto-hide.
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
		// Stores the flag, then rebuilds the menu so onPrepareOptionsMenu applies it.
		this.show = show;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Activity act = getActivity();
			if (act != null) {
				getActivity().invalidateOptionsMenu();
			}
		} else {
			Activity act = getActivity();
			if (act != null) {
				getActivity().supportInvalidateOptionsMenu();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Matches the day as yyyy-MM-dd against each attendancedate string and returns the first
	 * match, or null; attendanceDates must not be null here.
	 */
	private Attendance getAttendance(Date date) {
		String formattedDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
		Attendance found = null;
		int size = attendanceDates.size();
		if (size > 0) {
			Attendance attendance = null;
			for (int i = 0; i < size; i++) {
				attendance = attendanceDates.get(i);
				if (attendance.getDate().equals(formattedDate)) {
					break;
				} else {
					// Reset on each miss, so after a loop with no match the result is null.
					attendance = null;
				}

			}
			found = attendance;
		}
		return found;
	}

	@Override
	public void onFinishEditDialog(int id, String inputText) {

		try {

			// Null or empty remarks are ignored with no message.
			if (inputText != null && !inputText.isEmpty()) {

				final ConnectionDetector cd = new ConnectionDetector(
						getActivity());
				connectivity = cd.isConnectingToInternet();

				if (connectivity) {
					// tag used to cancel the request
					String tag_json_obj = "attendance_api";

					// This dialog stays open until an error path closes it or the reload started
					// on success answers.
					Utility.showProgressDialog(getActivity(),
							"Attendance Remarks",
							"Saving Attendance Remarks. Please wait.");

					Map<String, String> params = new HashMap<String, String>();
					String url = UrlHelper.getApiUrl(context,
							R.string.ATTENDANCE_UPDATE_PARENT_REMARK);

					// The id comes from the dialog's result, not from the field.
					params.put("id", Integer.toString(id));
					params.put("parentremark", inputText);

					JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
							new JSONObject(params),
							new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {

									MyLog.d("Attendance Remarks", response.toString());

									try {

										String error = response
												.getString("error");
										// Same failure rule as the month load: any non-empty
										// "error" other than "0".
										if (!TextUtils.isEmpty(error)
												&& !TextUtils.equals(error, "0")) {
											String message = response
													.getString("message");
											Utility.hideProgressDialog();
											Utility.showAlertDialog(
													getActivity(),
													"",
													message);

										} else {

											MyLog.i("Attendance Remarks",
													response.toString());
											// Reloads the month in view with hideDialog set, so
											// the progress dialog stays up until the reload
											// answers.
											getAttendance(calYear, calMonth, true);
										}
									} catch (JSONException e) {
										Utility.hideProgressDialog();
										e.printStackTrace();
									}

								}

							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									// Closes the saving dialog, then reports the same Volley
									// message as both a toast and an alert.
									Utility.hideProgressDialog();

									MyLog.d("Attendance Remarks",
											"Error: " + error.getMessage());
									MyLog.showToast(
											getActivity(),
											"Error: "
													+ VolleyErrorHelper
															.getMessage(error,
																	getActivity()));
									Utility.showAlertDialog(
											getActivity(),
											"",
											VolleyErrorHelper.getMessage(error,
													getActivity()));

								}

							});
					int socketTimeout = 20000;// 20 seconds

					RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
							1, 1.0f);
					jsonObjReq.setRetryPolicy(policy);
					// Adding request to request queue
					MyApplication.getInstance().addToRequestQueue(jsonObjReq,
							tag_json_obj);
				} else {
					// Offline: only an alert is shown, and no progress dialog was opened.
					Utility.showAlertDialog(
							getActivity(),
							"",
							getResources().getString(R.string.no_internet));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
