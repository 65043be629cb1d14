/*
 * Shows one reminder for adding, editing or answering an alert, and keeps it in step with the
 * server, the local database and the alarm scheduler. The Reminder comes from the host intent's
 * "data" extra, and an id above zero marks a record the server already has. The form shows dates
 * as "MMMM dd, yyyy" and times as "hh:mm a", and these are converted back to "yyyy-MM-dd" and
 * "HH:mm:ss" before a Volley POST adds or updates the reminder, which then gets an alarm. When the
 * intent carries a "notify" extra, the fields are locked and done/snooze buttons appear, and a
 * back press marks the reminder complete unless it was saved or snoozed first. Discard deletes the
 * reminder on the server, cancels its alarm and removes the local row.
 */
package com.pc.child.detailsfragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TimePicker;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bugsense.trace.BugSenseHandler;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.MyLog;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.helpers.UrlHelper;
import com.pc.child.helpers.Utility;
import com.pc.child.helpers.VolleyErrorHelper;
import com.pc.child.models.AlarmTasks;
import com.pc.child.models.Reminder;
import com.pc.child.offlinedata.DB;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onBackPressed fulfils the listener interface, and this class also calls it directly from the
 * home menu item, the done button and handleDiscard.
 */
public class ReminderDetailFragment extends Fragment implements BaseDetailsActivity.onActivityEventListener {

	private Button btnSave;

	private EditText edttxtTitle;
	private EditText edttxtDescription;
	private EditText edttxtDate;
	private EditText edttxtTime;

	private ImageButton imgbtnCalendar;
	/**
	 * Loaded from the intent in both onCreateOptionsMenu and onActivityCreated. saveReminder
	 * overwrites its fields with the form values and takes its id from the server's "result".
	 */
	private Reminder reminder;
	/**
	 * Holds the attached activity between onAttach and onDetach. Network callbacks use it for API
	 * URLs, the saved toast and the list navigation in completeReminder.
	 */
	private Context context;
	/**
	 * Kept so that onStart can hide the discard item after the menu exists.
	 */
	private Menu menu;

	@Override
	public void onAttach(Activity activity) {
		this.context = activity;
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		this.context = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
		// this fragment.
		setHasOptionsMenu(true);

		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getActivity().setTitle("Reminders");
		return inflater
				.inflate(R.layout.fragment_reminder_details, container, false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.details_menu_delete, menu);

		this.menu = menu;

		// isReminderinPast reads this.reminder, so the intent extra is loaded here as well, in
		// case onActivityCreated has not set it yet.
		reminder = (Reminder) getActivity().getIntent().getSerializableExtra(
				"data");
		// The new-reminder check reads the fragment arguments, while the past check reads the
		// intent. Discard is hidden for a new reminder (id <= 0), for a notification launch, and
		// for a stored reminder whose time has already passed.
		if (((Reminder) getArguments().get("data")).getId() <= 0) {
			menu.findItem(R.id.action_discard).setVisible(false);
		}

		else if (getActivity().getIntent().hasExtra("notify")
				|| isReminderinPast()) {
			menu.findItem(R.id.action_discard).setVisible(false);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Joins the stored date and time, for example a date plus "14:30:00", and parses them with one
	 * pattern. It reports true only when that moment is earlier than now. It returns false for new
	 * reminders or when the stored text does not parse.
	 */
	private boolean isReminderinPast() {
		boolean flag = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		if (this.reminder.getId() > 0) {

			Date reminderDate = null;
			try {
				reminderDate = sdf.parse(reminder.getDate() + " "
						+ reminder.getTime());
				Date currentDate = new Date();
				flag = currentDate.after(reminderDate);

			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

		return flag;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Discard and the home arrow are handled here, and the item is still passed on to super
		// afterwards.
		int id = item.getItemId();
		switch (id) {
		case R.id.action_discard:
			handleDiscard();
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private CaldroidListener listener;
	private CaldroidFragment dialogCaldroidFragment;
	/**
	 * Saved state from onActivityCreated. When it is not null, showCalendarDialog1 restores the
	 * calendar dialog from it instead of building fresh arguments.
	 */
	private Bundle state;

	/**
	 * The storage date format, which the calendar listener also uses to turn a picked Date into
	 * "yyyy-MM-dd".
	 */
	final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * The storage time format. It is shared with TimePickerFragment1 and the two time helpers, so
	 * changing it changes what the server receives.
	 */
	final SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm:ss");

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.state = savedInstanceState;

		// The views are found through the activity, so the inflated fragment layout must already
		// be attached, which it is by onActivityCreated.
		this.edttxtTitle = (EditText) getActivity().findViewById(
				R.id.xedttxteventtitle);
		this.edttxtDescription = (EditText) getActivity().findViewById(
				R.id.xedttxteventdescription);
		this.edttxtDate = (EditText) getActivity().findViewById(
				R.id.xedttxteventfromdate);
		this.edttxtTime = (EditText) getActivity().findViewById(
				R.id.xedttxteventfromtime);
		this.imgbtnCalendar = (ImageButton) getActivity().findViewById(
				R.id.ximgbtncalendar1);

		this.btnSave = (Button) getActivity().findViewById(R.id.xbtnsave1);

		getActivity().setProgressBarIndeterminateVisibility(false);

		reminder = (Reminder) getActivity().getIntent().getSerializableExtra(
				"data");

		// An existing reminder fills all four fields. A new one only gets today's date, and the
		// time stays empty so that the time picker opens at the current time.
		if (reminder.getId() > 0) {
			edttxtTitle.setText(reminder.getTitle());
			edttxtDescription.setText(reminder.getNote());

			edttxtDate.setText(getHumanReadableDate(reminder.getDate()));
			edttxtTime.setText(getHumanReadableTime(reminder.getTime()));
		} else {
			String currentDateStr = new SimpleDateFormat("yyyy-MM-dd")
					.format(new Date());
			edttxtDate.setText(getHumanReadableDate(currentDateStr));

		}

		edttxtDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showCalendarDialog1();
			}
		});

		imgbtnCalendar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showCalendarDialog1();
			}
		});

		// Shown through the child fragment manager so that getParentFragment in
		// TimePickerFragment1 returns this fragment, which its cast requires.
		edttxtTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DialogFragment newFragment = new TimePickerFragment1();
				newFragment.show(getChildFragmentManager(), "timePicker");
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Set before saving so that a later back press in notify mode closes the screen
				// instead of completing the reminder. It is set even if validation or the request
				// fails.
				saveFlag = true;
				saveReminder();
			}
		});

		// In notify mode, the title, description, date and time can no longer be edited, and only
		// done, snooze and back act on the reminder.
		if (getActivity().getIntent().hasExtra("notify")) {
			// These two buttons are looked up in the fragment's own view, not through the activity
			// like the other views.
			Button xbtnalarmdone = (Button) getView().findViewById(
					R.id.xbtnalarmdone);
			Button xbtnalarmsnooze = (Button) getView().findViewById(
					R.id.xbtnalarmsnooze);

			xbtnalarmdone.setVisibility(View.VISIBLE);
			xbtnalarmsnooze.setVisibility(View.VISIBLE);
			btnSave.setVisibility(View.GONE);

			edttxtTitle.setFocusable(false);
			edttxtDescription.setFocusable(false);
			edttxtDate.setFocusable(false);

			edttxtDate.setEnabled(false);
			edttxtTime.setEnabled(false);

			edttxtTime.setFocusable(false);

			imgbtnCalendar.setClickable(false);

			xbtnalarmdone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Done goes through onBackPressed, which completes the reminder unless a save
					// or snooze happened first.
					onBackPressed();
				}
			});

			xbtnalarmsnooze.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The click handler below matches these exact strings, so a renamed label
					// needs its branch renamed too, or that choice does nothing.
					final String[] items = { "2 minutes", "5 minutes",
							"10 minutes", "15 minutes", "30 minutes", "1 hour" };
					final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							getActivity(),
							android.R.layout.simple_spinner_dropdown_item,
							items);
					// Dialog to ask for snoozing time duration
					AlertDialog myDialog = new AlertDialog.Builder(
							getActivity())
							.setTitle("Snooze For:")
							.setAdapter(adapter,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											// Set first so that a back press after snoozing closes
											// the screen instead of completing the reminder.
											snoozeFlag = true;

											String time = adapter.getItem(
													which).toString();

											if (time.equals("2 minutes")) {
												setSnoozeTime(2);
											} else if (time.equals("5 minutes")) {
												setSnoozeTime(5);
											} else if (time
													.equals("10 minutes")) {
												setSnoozeTime(10);
											} else if (time
													.equals("15 minutes")) {
												setSnoozeTime(15);
											} else if (time
													.equals("30 minutes")) {
												setSnoozeTime(30);
											} else if (time.equals("1 hour")) {
												setSnoozeTime(60);
											}
										}

										// to snooze the alarm
										private void setSnoozeTime(int min) {
											// Adds the chosen minutes to the current time, so
											// 23:55 plus 10 gives 00:05 on the next date, and
											// writes both fields in display form. saveReminder
											// converts them back and updates the existing reminder
											// through the same path as Save, including isValid's
											// future-time check.
											Calendar cal = Calendar
													.getInstance();
											cal.setTime(new Date());
											cal.add(Calendar.MINUTE, min);
											Date snoozeTime = cal.getTime();

											String editDate = new SimpleDateFormat(
													"yyyy-MM-dd")
													.format(snoozeTime);
											String editTime = new SimpleDateFormat(
													"HH:mm:ss")
													.format(snoozeTime);

											edttxtDate
													.setText(getHumanReadableDate(editDate));
											edttxtTime
													.setText(getHumanReadableTime(editTime));

											saveReminder();

										}
									}).create();
					myDialog.show();
				}
			});
		}
	}

	/**
	 * A new listener and dialog are built on every open. The minimum date is today and there is no
	 * upper bound.
	 */
	protected void showCalendarDialog1() {
		// Setup listener
		setUpListener1();

		// Create CaldroidFragment
		dialogCaldroidFragment = new CaldroidFragment();

		dialogCaldroidFragment.setCaldroidListener(listener);
		dialogCaldroidFragment.setMinDate(new Date());

		dialogCaldroidFragment.setMaxDate(null);
		// If activity is recovered from rotation
		if (state != null) {
			// After recreation, the dialog state is restored from the saved bundle under the same
			// tag used by show below. The title is then written into whatever arguments the
			// restored fragment has.
			dialogCaldroidFragment.restoreDialogStatesFromKey(getActivity()
					.getSupportFragmentManager(), state,
					"DIALOG_CALDROID_SAVED_STATE", "CALDROID_DIALOG_FRAGMENT");
			Bundle args = dialogCaldroidFragment.getArguments();
			if (args == null) {
				args = new Bundle();
				dialogCaldroidFragment.setArguments(args);
			}
			args.putString("dialogTitle", "Select Date");
		} else {
			// Setup arguments
			Bundle bundle = new Bundle();

			bundle.putString("dialogTitle", "Select Date ");

			dialogCaldroidFragment.setArguments(bundle);
		}

		dialogCaldroidFragment.show(getActivity()
				.getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
	}

	/**
	 * Assigns the field that showCalendarDialog1 passes to the dialog, so it must run before the
	 * dialog is created.
	 */
	public void setUpListener1() {
		listener = new CaldroidListener() {

			@Override
			public void onSelectDate(Date date, View view) {
				// The picked Date is formatted as "yyyy-MM-dd" and then rewritten as "MMMM dd,
				// yyyy", because that is the form getComputerReadableDate and isValid expect.
				edttxtDate.setText(getHumanReadableDate(formatter.format(date)));
				dialogCaldroidFragment.dismiss();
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
	}

	/**
	 * Both flags matter only in notify mode, where they decide between completing the reminder and
	 * just closing the screen.
	 */
	private boolean snoozeFlag = false;
	private boolean saveFlag = false;

	/**
	 * In notify mode, the reminder is completed on the server only when neither save nor snooze
	 * was triggered. Every other case just closes the activity.
	 */
	@Override
	public void onBackPressed() {
		if (getActivity().getIntent().hasExtra("notify")) {

			if (saveFlag) { // if user save the current alarm then no need to
							// delete at back press
				((BaseDetailsActivity) getActivity()).killActivity();
			} else if (snoozeFlag == false) // condition check for snooze
			{ // complete the reminder when it was not snoozed
				completeReminder();
			} else { // no need to call when event snoozed back and just played
						// with
				((BaseDetailsActivity) getActivity()).killActivity();
			}

		} else {
			((BaseDetailsActivity) getActivity()).killActivity();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// hide discard button since it is add reminder
		if (reminder != null) {
			// Repeats the onCreateOptionsMenu rule for a menu that already exists, checking the
			// reminder loaded from the intent.
			if (reminder.getId() <= 0 && menu != null)
				menu.findItem(R.id.action_discard).setVisible(false);

		}

	}

	/**
	 * Does nothing unless isValid passes. It then copies the form into reminder and posts an add
	 * when the id is zero or less, or an update carrying "reminderid" when the id is positive. Any
	 * exception is printed and swallowed.
	 */
	private void saveReminder() {

		try {
			if (isValid()) {
				// tag used to cancel the request
				String tag_json_obj = "reminders_api";

				Utility.showProgressDialog(getActivity(), "Reminder",
						"Saving Reminder. Please wait.");
				// The reminder object is changed before the request is sent, so it holds the
				// edited values even if the server call fails.
				reminder.setDate(getComputerReadableDate(edttxtDate.getText()
						.toString()));
				reminder.setTitle(edttxtTitle.getText().toString());
				reminder.setNote(edttxtDescription.getText().toString());
				reminder.setTime(getComputerReadableTime(edttxtTime.getText()
						.toString()));

				String url;
				Map<String, String> params = new HashMap<String, String>();

				if (reminder.getId() > 0) { // Update Reminder
					BugSenseHandler.sendEvent("updated reminder");
					url = UrlHelper.getApiUrl(this.context,
							R.string.REMINDERS_UPDATE);
					params.put("reminderid",
							String.valueOf(reminder.getId()));
				} else { // Add Reminder
					BugSenseHandler.sendEvent("Added reminder");
					url = UrlHelper.getApiUrl(this.context,
							R.string.REMINDERS_ADD);
				}

				// The user id comes from the stored child details JSON. If that JSON does not
				// parse or lacks "userid", the request is still sent without that field.
				try {
					JSONObject json = new JSONObject(
							PreferenceManager
									.getChildDetails(getActivity()));
					int userid = json.getInt("userid");
					params.put(
							"userid",
							String.valueOf(userid));

				} catch (JSONException e1) {

					e1.printStackTrace();
				}

				params.put("title", edttxtTitle.getText().toString());
				params.put("note", edttxtDescription.getText().toString());

				// ADD or update params
				params.put("reminderdatetime",
						getComputerReadableDate(edttxtDate.getText().toString()) + " " + getComputerReadableTime(edttxtTime.getText().toString()));

				// Volley sends a POST because a JSON body is given. Both callbacks run on the main
				// thread.
				JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
						new JSONObject(params),
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								MyLog.d("Reminders", response.toString());
								try {
									String error = response
											.getString("error");

									// A missing "error" key throws JSONException, which only hides
									// the progress dialog. An empty value or "0" counts as
									// success.
									if (!TextUtils.isEmpty(error)
											&& !TextUtils.equals(error, "0")) {
										String messageStr = response
												.getString("message");

										Utility.hideProgressDialog();
										Utility.showAlertDialog(
												getActivity(), "", messageStr);

									} else {

										MyLog.i("Reminders", response.toString());
										response.getString("message");

										// An add returns the new id in "result". If the key is
										// absent, as may happen on an update, the existing id is
										// kept.
										if (response.has("result")) {
											reminder.setId(response
													.getInt("result"));
										}
										// set alarm
										AlarmTasks.setAlarm(
												reminder,
												getActivity()
														.getApplicationContext());

										Utility.hideProgressDialog();

										MyLog.showToastAlways(
												ReminderDetailFragment.this.context,
												"Reminder has been saved.");

										// After a successful save, the screen moves to the
										// calendar module with argument 1.
										ModuleMaster
												.navigateToMycalendar(
														getActivity(),
														1);

									}
								} catch (JSONException e) {
									Utility.hideProgressDialog();
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								Utility.hideProgressDialog();
								MyLog.d("Reminders",
										"Error: " + error.getMessage());

								MyLog.showToast(getActivity(),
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

				// A 20000 ms timeout with one retry and multiplier 1.0 makes the second attempt
				// wait 20000 + 20000 × 1.0 = 40000 ms.
				jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000,
						1, 1.0f));
				// Adding request to request queue
				MyApplication.getInstance().addToRequestQueue(jsonObjReq,
						tag_json_obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Ask for confirmation and delete the reminder.
	@SuppressLint("NewApi")
	private void handleDiscard() {
		// Only a reminder the server knows asks for confirmation. A new one just leaves through
		// onBackPressed.
		if (reminder.getId() > 0) {
			AlertDialog alertDialog = null;
			// The themed Builder constructor exists only from API 11, so older devices use the
			// plain dialog.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				alertDialog = new AlertDialog.Builder(this.getActivity(), AlertDialog.THEME_HOLO_LIGHT)
						.create();
			} else {
				alertDialog = new AlertDialog.Builder(this.getActivity())
						.create();
			}

			alertDialog.setTitle("Reminder");

			alertDialog.setMessage("Are you sure, you want to delete?");
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							deleteReminderFromServer();
						}

					});
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}

					});
			alertDialog.show();
		} else {
			onBackPressed();
		}
	}

	/**
	 * Sends "reminderid" and, when available, "userid". Only a successful response cancels the
	 * alarm and removes the local row, and then the screen moves to the calendar.
	 */
	private void deleteReminderFromServer() {
		try {
			// tag used to cancel the request
			String tag_json_obj = "reminders_api";

			String url = UrlHelper.getApiUrl(this.context,
					R.string.REMINDERS_DELETE);

			Utility.showProgressDialog(getActivity(), "Reminder",
					"Deleting Reminder. Please wait.");

			Map<String, String> params = new HashMap<String, String>();
			params.put(
					"reminderid",
					String.valueOf(reminder.getId()));

			try {
				JSONObject json = new JSONObject(
						PreferenceManager
								.getChildDetails(getActivity()));
				int userid = json.getInt("userid");
				params.put("userid",
						String.valueOf(userid));

			} catch (JSONException e1) {

				e1.printStackTrace();
			}

			JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
					new JSONObject(params),
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							MyLog.d("Reminders", response.toString());
							try {
								String error = response.getString("error");

								if (!TextUtils.isEmpty(error)
										&& !TextUtils.equals(error, "0")) {
									String message = response
											.getString("message");
									Utility.hideProgressDialog();
									Utility.showAlertDialog(getActivity(), "",
											message);
								} else {
									MyLog.i("Reminders", response.toString());
									response.getString("message");

									// cancel alarm
									AlarmTasks.cancelAlarm(getActivity(),
											reminder);
									deleteFromLocalCache();
									Utility.hideProgressDialog();

									ModuleMaster
											.navigateToMycalendar(
													getActivity(),
													1);
								}
							} catch (JSONException e) {

								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Utility.hideProgressDialog();
							MyLog.d("Reminders",
									"Error: " + error.getMessage());

							MyLog.showToast(
									getActivity(),
									"Error: "
											+ VolleyErrorHelper.getMessage(
													error,
													getActivity()));

							Utility.showAlertDialog(getActivity(), "",
									VolleyErrorHelper.getMessage(error,
											getActivity()));
						}
					});

			jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000,
					1, 1.0f));
			// Adding request to request queue
			MyApplication.getInstance().addToRequestQueue(jsonObjReq,
					tag_json_obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The local row is removed before the request is sent, so it is gone whatever the server
	 * answers. Only "reminderid" is sent. On success, the screen moves to the reminders list
	 * through context cast to Activity.
	 */
	private void completeReminder() {
		try {
			deleteFromLocalCache();
			// tag used to cancel the request
			String tag_json_obj = "reminders_api";

			String url = UrlHelper.getApiUrl(this.context,
					R.string.REMINDERS_COMPLETE);

			Utility.showProgressDialog(getActivity(), "Reminder",
					"Completing Reminder. Please wait.");

			Map<String, String> params = new HashMap<String, String>();
			params.put(
					"reminderid",
					String.valueOf(reminder.getId()));

			JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
					new JSONObject(params),
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							MyLog.d("Reminders", response.toString());
							try {
								String error = response.getString("error");

								if (!TextUtils.isEmpty(error)
										&& !TextUtils.equals(error, "0")) {
									String message = response
											.getString("message");
									Utility.hideProgressDialog();
									Utility.showAlertDialog(getActivity(), "",
											message);

								} else {
									MyLog.i("Reminders", response.toString());
									response.getString("message");

									Utility.hideProgressDialog();

									ModuleMaster
											.navigateToRemindersList((Activity) (context));

								}
							} catch (JSONException e) {

								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Utility.hideProgressDialog();
							MyLog.d("Reminders",
									"Error: " + error.getMessage());

							MyLog.showToast(
									getActivity(),
									"Error: "
											+ VolleyErrorHelper.getMessage(
													error,
													getActivity()));

							Utility.showAlertDialog(getActivity(), "",
									VolleyErrorHelper.getMessage(error,
											getActivity()));
						}
					});

			jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000,
					1, 1.0f));
			// Adding request to request queue
			MyApplication.getInstance().addToRequestQueue(jsonObjReq,
					tag_json_obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Skips the database when the fragment is detached, since DB needs an activity.
	 */
	private void deleteFromLocalCache() {
		Activity activity = getActivity();
		if (activity != null) {
			DB db = new DB(activity);
			db.deleteReminder(reminder);
		}
	}

	// A shown fragment must be a public static class (the support library refuses others), so it
	// takes the fields it uses from ReminderDetailFragment, its parent.
	public static class TimePickerFragment1 extends DialogFragment implements
			TimePickerDialog.OnTimeSetListener {

		/**
		 * These three fields are copied from the parent in onCreateDialog, so they are null until
		 * the dialog is created.
		 */
		private EditText edttxtTime;
		private Reminder reminder;
		private SimpleDateFormat formatter2;

		/**
		 * The fragment manager rebuilds dialog fragments through this public no-argument
		 * constructor.
		 */
		public TimePickerFragment1() {
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The cast holds only because the dialog is shown from ReminderDetailFragment's child
			// fragment manager.
			ReminderDetailFragment parent = (ReminderDetailFragment) getParentFragment();
			edttxtTime = parent.edttxtTime;
			reminder = parent.reminder;
			formatter2 = parent.formatter2;

			int hourNum = 0;
			int minuteNum = 0;
			// An empty field starts from the current time, which the reminder's stored "HH:mm:ss"
			// time replaces when it parses. A filled field is parsed as "hh:mm a", so "02:30 PM"
			// opens at hour 14, minute 30.
			if (edttxtTime.getText().toString().equals("")) {
				final Calendar c = Calendar.getInstance();
				hourNum = c.get(Calendar.HOUR_OF_DAY);
				minuteNum = c.get(Calendar.MINUTE);

				Date date = null;
				if (reminder.getTime() != null) {
					try {
						date = formatter2.parse(reminder.getTime());
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				if (date != null) {
					hourNum = date.getHours();
					minuteNum = date.getMinutes();
				}

			} else {
				String xtime = edttxtTime.getText().toString();
				SimpleDateFormat dateParser = new SimpleDateFormat("hh:mm a");
				Date date = null;
				if (xtime != null) {
					try {
						date = dateParser.parse(xtime);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				if (date != null) {
					hourNum = date.getHours();
					minuteNum = date.getMinutes();
				}
			}

			// The dialog follows the device's 24-hour setting, but onTimeSet always writes the
			// field in 12-hour form.
			return new TimePickerDialog(getActivity(), this, hourNum,
					minuteNum, DateFormat.is24HourFormat(getActivity()));
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// For 9 and 5 this builds "9:5:00". Lenient numeric parsing accepts that string, and
			// the target format turns it into "09:05 AM". English locale keeps the AM/PM marker in
			// English.
			String time = hourOfDay + ":" + minute + ":00";
			SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm:ss",
					Locale.ENGLISH);

			Date date = null;
			try {
				date = originalFormat.parse(time);
			} catch (ParseException e) {

				e.printStackTrace();
			}
			SimpleDateFormat targetFormat = new SimpleDateFormat("hh:mm a",
					Locale.ENGLISH);

			edttxtTime.setText(targetFormat.format(date));
		}
	}

	/**
	 * Each empty field gets its own error. The combined date and time must then be strictly after
	 * now: at 14:30:20, a choice of 14:30 today parses as 14:30:00 and is rejected. If the
	 * combined text does not parse, only the emptiness checks decide the result.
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

		if (edttxtDate.getText().toString().trim().equals("")) {
			edttxtDate.setError("Please provide from date");
			bValid = false;
		}

		if (edttxtTime.getText().toString().trim().equals("")) {
			edttxtTime.setError("Please provide from time");
			bValid = false;
		}

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy hh:mm a");
			Date currentDate = new Date();
			Date selectedDate = sdf.parse(edttxtDate.getText().toString().trim()
					+ " " + edttxtTime.getText().toString().trim());

			if (selectedDate.before(currentDate)) {
				edttxtDate.setError("Please enter a valid date & time");
				edttxtTime.setError("Please enter a valid date & time");
				bValid = false;
			} else if (selectedDate.equals(currentDate)) {
				edttxtDate.setError("Please enter a valid date & time");
				edttxtTime.setError("Please enter a valid date & time");
				bValid = false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return bValid;
	}

	// Utility Functions start

	private String getHumanReadableTime(String time) {

		// Turns storage time into display time, so "14:30:00" becomes "02:30 PM".
		// getComputerReadableTime below does the reverse.
		SimpleDateFormat targetFormat = new SimpleDateFormat("hh:mm a"); // Human
																			// Date
		Date date = null;
		try {
			date = formatter2.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return targetFormat.format(date);
	}

	private String getComputerReadableTime(String time) {

		SimpleDateFormat originalFormat = new SimpleDateFormat("hh:mm a");

		Date date = null;
		try {
			date = originalFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return formatter2.format(date);
	}


	/**
	 * Converts "yyyy-MM-dd" to "MMMM dd, yyyy", with the full month name in the default locale. It
	 * returns an empty string when the input does not parse.
	 */
	private String getHumanReadableDate(String dob) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("MMMM dd, yyyy");
		String dobStr = "";
		try {
			Date dobDate = sdf.parse(dob);
			dobStr = sdf2.format(dobDate);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dobStr;

	}

	/**
	 * The inverse of getHumanReadableDate. It also returns an empty string on parse failure, and
	 * that empty value would then be stored on the reminder and sent to the server.
	 */
	private String getComputerReadableDate(String dob) {

		SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		String dobStr = "";
		try {
			Date dobDate = sdf.parse(dob);
			dobStr = sdf2.format(dobDate);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dobStr;

	}
}
