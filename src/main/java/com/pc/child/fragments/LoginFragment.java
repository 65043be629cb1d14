/*
 * Takes a sign-in code, chooses a server and user mode from how the code is written, and posts it
 * to the login URL. Each click resets the server to the default and switches to a demo server for
 * codes that start with "pc" and end in demo, sales or dummy, with a US server for the "us" forms.
 * A stored "demo" mode also schedules a logout five days later. If a connection is present,
 * validateLogin runs. A "403" reply stores self-registration details and opens the confirm screen,
 * other errors show the message and clear the field, and success saves child data and notifies the
 * host. The host activity must implement LoginFragmentEventListener, which onAttach enforces.
 */
package com.pc.child.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.helpers.ConnectionDetector;
import com.pc.child.helpers.LogoutService;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.MyLog;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.helpers.RolePermissionTask;
import com.pc.child.helpers.UrlHelper;
import com.pc.child.helpers.Utility;
import com.pc.child.helpers.VolleyErrorHelper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment {

	// Variables
	private TextView txtvwreadmore, txtvwwhatsthis;

	private ConnectionDetector cd;

	private Button btnLogin;

	private EditText edttxtPwd;

	// Variables
	private Activity context;
	/**
	 * Holds the host activity, cast in onAttach; a successful login is reported through it.
	 */
	private LoginFragmentEventListener loginFragmentEventListener;

	// Interface
	public interface LoginFragmentEventListener {
		public void onProblemClick();

		/**
		 * Called after the child and emergency data from a successful login have been saved.
		 */
		public void onLoginSuccess();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setHasOptionsMenu(true);
		View rootView = inflater
				.inflate(R.layout.fragment_login, container, false);

		// Buttons
		btnLogin = (Button) rootView.findViewById(R.id.xbtnlogin);

		// EditText
		edttxtPwd = (EditText) rootView.findViewById(R.id.xedttxtpassword);
		txtvwreadmore = (TextView) rootView
				.findViewById(R.id.xtxtvwreadmore);
		txtvwwhatsthis = (TextView) rootView
				.findViewById(R.id.xtxtvwwhatsthis);

		// context is usable here because onAttach has already stored it.
		txtvwwhatsthis.setText(Html.fromHtml(UrlHelper.getStringById(context, R.string.whats_this_html)));

		txtvwreadmore.setMovementMethod(LinkMovementMethod.getInstance());

		txtvwreadmore.setText(Html.fromHtml(getResources().getString(R.string.register_text)));

		edttxtPwd.requestFocus();
		return rootView;
	}

	// Overridden events of Fragment
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
		try {
			// A host that does not implement the interface fails right away with a
			// ClassCastException instead of failing later on success.
			loginFragmentEventListener = (LoginFragmentEventListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnProblemClickListener");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Setting up click listener what's this message
		txtvwwhatsthis.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Show alert with what's this message for register/login
				Utility.showAlertDialog(context, "ItsMyApp", getResources()
						.getString(R.string.whats_this_msg));
			}

		});

		// Setting up click listener
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Only an empty field is rejected; whitespace-only input passes and is sent as an
				// empty code after trimming.
				if (edttxtPwd.getText().length() <= 0) {
					edttxtPwd
							.setError("Please provide correct sign in code.");
				} else {

					// Resetting to the default server first keeps a demo server chosen on an
					// earlier click from carrying over to an ordinary code.
					UrlHelper.setServerUrl(
							context,
							UrlHelper.getStringById(
									context, UrlHelper.getDefaultServer()));


					// for demo and sales accounts
					// login codes start with pc and end with demo, sales or dummy
					if (
							(edttxtPwd.getText().toString().trim()
									.startsWith("pc")) &&
									(
									edttxtPwd.getText().toString().trim()
											.endsWith("demo") ||
									edttxtPwd.getText().toString().trim()
											.endsWith("sales")
											||
									edttxtPwd.getText().toString().trim()
											.endsWith("dummy")
									)
							)

					{
						// For example, "pcxdemo" starts with "pc" and ends with "demo", so it
						// selects the demo server and mode "demo".
						UrlHelper.setServerUrl(
								context,
								UrlHelper.getStringById(context,
										R.string.DEMO_SERVER_URL));

						if (edttxtPwd.getText().toString().trim()
								.endsWith("dummy")) {
							PreferenceManager.setUserMode(context, "dummy");
						} else if (edttxtPwd.getText().toString().trim()
								.endsWith("demo")) {
							PreferenceManager.setUserMode(context, "demo");
						} else {
							PreferenceManager.setUserMode(context, "sales");
						}
					}

					// "pcxusdemo" also matched the block above, since it ends with "demo"; this
					// block then replaces the URL with the US demo server.
					if ((edttxtPwd.getText().toString().trim()
							.startsWith("pc")) &&
							(edttxtPwd.getText().toString().trim()
									.endsWith("usdemo")
									|| edttxtPwd.getText().toString().trim()
											.endsWith("ussales") ||
									edttxtPwd.getText().toString().trim()
											.endsWith("usdummy")
									)

					)

					// for US demo and sales accounts
					// login codes start with pc and end with usdemo, ussales or usdummy
					{

						UrlHelper.setServerUrl(
								context,
								UrlHelper.getStringById(context,
										R.string.DEMO_US_SERVER_URL));

						// The dummy, demo and sales endings are mutually exclusive, so the check
						// order does not change which mode is stored.
						if (edttxtPwd.getText().toString().trim()
								.endsWith("dummy")) {
							PreferenceManager.setUserMode(context, "dummy");
						}
						else if (edttxtPwd.getText().toString().trim()
								.endsWith("demo")) {
							PreferenceManager.setUserMode(context, "demo");
						} else {
							PreferenceManager.setUserMode(context, "sales");
						}
					}

					// Mode is read back from preferences and is only written for "pc" codes above,
					// so a "demo" value stored by an earlier click also counts here.
					if (PreferenceManager.getUserMode(context)
							.equalsIgnoreCase("demo")) {
						setLogoutAlarm();
					}

					edttxtPwd.setError(null);
					edttxtPwd.setError(null);

					// Shows the chosen mode and server URL as a toast.
					MyLog.showToast(context, "mode = "
							+ PreferenceManager.getUserMode(context) + " url = "
							+ UrlHelper
							.getServerUrl());

					// Connectivity is checked before the request so an offline user gets an alert
					// instead of a network error.
					cd = new ConnectionDetector(context);

					// Check for internet connection
					if (cd.isConnectingToInternet()) {
						validateLogin();
					} else {
						Utility.showAlertDialog(
								context,
								"No Internet Connection",
								"You don't have internet connection. Please enable Internet to continue.");
					}
				}

			}



		});
	}

	/**
	 * Uses the same LogoutService intent and request code 0 for cancel and set, so at most one
	 * logout alarm exists. For example, a sign-in at noon on day 1 sets it for noon on day 6.
	 */
	protected void setLogoutAlarm() {
		Intent cancelIntent = new Intent(context, LogoutService.class);
		PendingIntent cancelpendingIntent = PendingIntent.getService(context,
				0, cancelIntent, 0);

		AlarmManager cancelalarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		cancelalarmManager.cancel(cancelpendingIntent);

		Intent myIntent = new Intent(context, LogoutService.class);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				myIntent, 0);

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Calendar.add rolls over month and year boundaries, so five days added in late December
		// land in January.
		calendar.add(Calendar.DAY_OF_YEAR, 5);

		// Log the demo user out after five days
		alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(),
				pendingIntent);
	}

	/**
	 * Posts the trimmed code as {"login_code": code} and branches on the reply's "error" value.
	 */
	protected void validateLogin() {

		try {

			String tag_json_obj = "login_api";

			String url = UrlHelper.getApiUrl(context, R.string.LOGIN_URL);

			Map<String, String> params = new HashMap<String, String>();
			params.put("login_code", (edttxtPwd.getText().toString().trim())
					.trim());

			Utility.showProgressDialog(context, "", "");
			JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
					new JSONObject(params), new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {

					MyLog.d("Login", response.toString());

					Utility.hideProgressDialog();

					try {
						/*
						 * JsonResponse: error, message, result
						 */
						String error = response.getString("error");

						// Check for error node in json
						if (!TextUtils.isEmpty(error)
								&& !TextUtils.equals(error, "0")) {

							// Any other non-empty error apart from "0" goes to the else branch,
							// which shows the message.
							if (error.equals("403")) {

								JSONObject result = response
										.getJSONObject("result");
								int userid = result.getInt("userid");
								int studentid = result.getInt("studentid");
								String studentname = result
										.getString("childname");

								// The stored code is the trimmed text, which the confirm screen
								// later requires the user to type again exactly.
								PreferenceManager.setSelfRegistered(context,
										userid, studentid, studentname, edttxtPwd
												.getText().toString().trim());
								PreferenceManager.setEmailVerified(
										LoginFragment.this.getActivity(), false);

								ModuleMaster.navigateToLoginConfirm(context);
							} else {
								String message = response.getString("message");
								Utility.showAlertDialog(context, "", message);

								// Clears the field so the user can enter the code again.
								edttxtPwd.setText("");

							}

						} else {
							MyLog.i("Login Response", response.toString());

							JSONObject result = response
									.getJSONObject("result");

							// A missing "child" or "emergency" throws JSONException and skips the
							// host callback, so the user stays on this screen.
							String tChild = result.getJSONObject("child")
									.toString();
							PreferenceManager.saveChildDetails(context, tChild);

							String tEmergency = result.getJSONArray(
									"emergency").toString();
							PreferenceManager.saveChildEmergency(context,
									tEmergency);

							RolePermissionTask rollTask = null;
							rollTask = new RolePermissionTask(
									LoginFragment.this.getActivity());
							rollTask.checkRollId();

							// Notify the host activity
							loginFragmentEventListener.onLoginSuccess();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}, new Response.ErrorListener() {

				// Shows the Volley error both as a toast and as an alert after closing the
				// progress dialog.
				@Override
				public void onErrorResponse(VolleyError error) {
					VolleyLog.d("Login", "Error: " + error.getMessage());

					MyLog.d("Login", "Error: " + error.getMessage());
					MyLog.showToast(context, "Error: "
							+ VolleyErrorHelper.getMessage(error, context));
					Utility.hideProgressDialog();

					Utility.showAlertDialog(context, "",
							VolleyErrorHelper.getMessage(error, context));
				}

			});

			// Adding request to request queue
			MyApplication.getInstance().addToRequestQueue(jsonObjReq,
					tag_json_obj);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
