/*
 * Confirms a self-registered child's sign-in code, then finishes sign-in through two chained
 * requests. The screen greets the child by the name stored in preferences. The confirm button
 * accepts the typed code only if it matches the stored self-registered code. verify_code posts
 * that code; when the reply's error is empty or "0", sync_child posts the stored student id, saves
 * the returned child and emergency data and calls onLoginSuccess, which runs the static onSignedIn
 * and opens home. The attached activity is kept in context from onAttach to onDetach, and every
 * response handler returns early once it is null.
 */
package com.pc.child.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.helpers.AlarmMaster;
import com.pc.child.helpers.ConnectionDetector;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.MyLog;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.helpers.RolePermissionTask;
import com.pc.child.helpers.UrlHelper;
import com.pc.child.helpers.Utility;
import com.pc.child.helpers.VolleyErrorHelper;
import com.pc.child.receivers.GpsProviderChangedReciever;
import com.pc.child.services.AppManagerService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginConfirmFragment extends Fragment implements
		BaseDetailsActivity.onActivityEventListener {

	// Variables
	private TextView txtvwnotrealuser, txtvwwelcometext, txtvwtermsnconditions;
	/**
	 * tCode is read from preferences in onCreateView and is both the value the typed code must
	 * equal and the value sent to the server.
	 */
	private String tChild, tEmergency, tCode;

	private ConnectionDetector cd;

	private Button btnconfirm;

	private EditText edttxtconfirmcode;

	// Variables
	private Activity context;
	private LoginFragment.LoginFragmentEventListener loginFragmentEventListener;

	/**
	 * Casts the attached activity to ActionBarActivity, so the host must be one; context is
	 * already set because onAttach runs before onCreateView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setHasOptionsMenu(true);
		((ActionBarActivity) context).getSupportActionBar().hide();
		((ActionBarActivity) context).getSupportActionBar()
				.setDisplayHomeAsUpEnabled(false);
		((ActionBarActivity) context)
				.setSupportProgressBarIndeterminateVisibility(false);
		View rootView = inflater.inflate(R.layout.fragment_login_confirm,
				container, false);

		// Loaded here so it is ready before the confirm listener is attached in onActivityCreated.
		tCode = PreferenceManager.getSelfRegisteredLoginCode(getActivity());

		// Buttons
		btnconfirm = (Button) rootView.findViewById(R.id.xbtnconfirm);

		// EditText
		edttxtconfirmcode = (EditText) rootView
				.findViewById(R.id.xedttxtconfirmcode);
		txtvwtermsnconditions = (TextView) rootView
				.findViewById(R.id.xtxtvwtermsnconditions);
		txtvwwelcometext = (TextView) rootView
				.findViewById(R.id.xtxtvwwelcometext);
		txtvwnotrealuser = (TextView) rootView
				.findViewById(R.id.xtxtvwnotrealuser);

		String html = "<font color='blue'><U>I am not Sam</U></font> ";

		// This default label stays only when no usable name is stored; the try block below
		// replaces it with plain, unstyled text.
		txtvwnotrealuser.setText(Html.fromHtml(html));

		// Without LinkMovementMethod, anchors in the HTML terms text would display but not respond
		// to taps.
		txtvwtermsnconditions.setMovementMethod(LinkMovementMethod
				.getInstance());

		txtvwtermsnconditions.setText(Html.fromHtml(getResources().getString(R.string.terms_n_conditions)));

		// Any exception while building the greeting is printed so that the view is still returned.
		try {
			String name = PreferenceManager.getSelfRegisteredChildName(getActivity());

			// The literal text "null" is treated the same as a missing or empty name.
			if (name != null && !name.equals("") && !name.equals("null")) {
				txtvwwelcometext.setText("Hi " + name + ",");
				txtvwnotrealuser.setText("I am not " + name);
			} else {
				MyLog.d("LoginConfirmationFragment", "Name is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		edttxtconfirmcode.requestFocus();

		return rootView;
	}

	/**
	 * Listeners are attached here because the views assigned in onCreateView exist by now.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Setting up click listener
		txtvwnotrealuser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stored self-registration details are wiped before navigating, so the login
				// screen does not return to this confirmation.
				PreferenceManager.destroySelfRegisteredDetails(
						LoginConfirmFragment.this.getActivity());

				ModuleMaster.navigateToLogin(context);
			}
		});

		// Setting up click listener
		btnconfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Accepts 1 to 10 characters; for example an 11-character entry is rejected before
				// it is compared.
				if (edttxtconfirmcode.getText().length() > 0
						&& edttxtconfirmcode.getText().length() < 11) {

					edttxtconfirmcode.setError(null);

					// Exact, case-sensitive match with no trimming; stored "AB12" rejects typed
					// "ab12" or "AB12 ".
					if (edttxtconfirmcode.getText().toString().equals(tCode)) {
						// Passing tCode sends the same text the user typed, since the two were
						// just found equal.
						verify_code(tCode);
					} else {
						edttxtconfirmcode
								.setError("Please provide correct sign in code.");
					}

				} else {
					edttxtconfirmcode
							.setError("Please provide correct sign in code.");
				}

			}
		});
	}

	/**
	 * Posts the code as {"login_code": code} on the app-wide Volley queue and chains into
	 * sync_child on success.
	 */
	protected void verify_code(final String loginCode) {

		try {

			String tag = "SYNC_PARENT_CHILD_REGISTRATION";
			String url = UrlHelper.getApiUrl(context, R.string.VERIFY_LOGIN_CODE);

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("login_code", loginCode);

			// The dialog is opened before enqueueing, and each listener hides it before the
			// null-context check so it closes even after detach.
			Utility.showProgressDialog(context, "", "");
			JsonObjectRequest req = new JsonObjectRequest(url, new JSONObject(
					map), new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {

					Utility.hideProgressDialog();
					// Nothing more to do once the screen has been left (e.g. rotated).
					if (context == null)
						return;

					try {
						/*
						 * JsonResponse: error, message, result
						 */
						String error = response.getString("error");

						// Check for error node in json
						if (!TextUtils.isEmpty(error)
								&& !TextUtils.equals(error, "0")) {
							// Any non-empty error other than "0" shows the server message; "0" or
							// "" continue to the sync. A missing "error" key throws JSONException,
							// which is only printed.
							String message = response.getString("message");
							Utility.showAlertDialog(context, "", message);
						} else {
							MyLog.i("Login Response", response.toString());
							// Email is marked verified before the sync starts, so it stays set
							// even if the sync request fails.
							PreferenceManager.setEmailVerified(
									LoginConfirmFragment.this.getActivity(), true);
							// The student id saved at self-registration becomes the body of the
							// sync request.
							sync_child(PreferenceManager

									.getSelfRegisteredStudentId(LoginConfirmFragment.this
											.getActivity()));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					Utility.hideProgressDialog();
					if (context == null)
						return;
					Utility.showAlertDialog(context, "",
							VolleyErrorHelper.getMessage(error, context));
				}
			});
			MyApplication.getInstance().addToRequestQueue(req, tag);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fetches the child's profile and emergency list for the given id and completes sign-in when
	 * both are saved.
	 */
	protected void sync_child(int selfRegisteredStudentId) {

		try {

			String tag = "SYNC_PARENT_CHILD_REGISTRATION";

			String url = UrlHelper.getApiUrl(context, R.string.SYNC_CHILD);

			HashMap<String, String> map = new HashMap<String, String>();
			// The int is sent as text; for example 42 becomes "42".
			map.put("studentid", "" + selfRegisteredStudentId);

			Utility.showProgressDialog(context, "", "");
			JsonObjectRequest req = new JsonObjectRequest(url, new JSONObject(
					map), new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {

					Utility.hideProgressDialog();
					if (context == null)
						return;

					try {
						/*
						 * JsonResponse: error, message, result
						 */
						String error = response.getString("error");

						// Check for error node in json
						if (!TextUtils.isEmpty(error)
								&& !TextUtils.equals(error, "0")) {
							String message = response.getString("message");
							Utility.showAlertDialog(context, "", message);
						} else {
							MyLog.i("Login Response", response.toString());
							JSONObject result = response
									.getJSONObject("result");

							// Both values are stored as JSON text; if "child" or "emergency" is
							// missing, JSONException skips onLoginSuccess and no navigation
							// occurs.
							String child = result.getJSONObject("child").toString();
							PreferenceManager.saveChildDetails(context, child);

							String emergency = result.getJSONArray("emergency")
									.toString();
							PreferenceManager.saveChildEmergency(context,
									emergency);

							RolePermissionTask rollTask = null;
							rollTask = new RolePermissionTask(
									LoginConfirmFragment.this.getActivity());
							// The role check runs before onLoginSuccess starts services and opens
							// home.
							rollTask.checkRollId();

							onLoginSuccess();

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					Utility.hideProgressDialog();
					if (context == null)
						return;
					Utility.showAlertDialog(context, "",
							VolleyErrorHelper.getMessage(error, context));
				}
			});
			MyApplication.getInstance().addToRequestQueue(req, tag);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Runs the shared sign-in steps with the attached activity, then opens the home screen.
	 */
	public void onLoginSuccess() {
		onSignedIn(context);

		// Navigate to home
		ModuleMaster.navigateToHome(context);

	}

	/**
	 * What every sign-in success runs before its dashboard opens (this fragment, LoginActivity and
	 * EmailVerificationFragment): the first start is over, the background and location services start.
	 */
	public static void onSignedIn(Context context) {
		// Clears the first-time flag before the background service and alarms start.
		PreferenceManager.setIsFirstTime(context, false);
		// Start background service
		if (!Utility.isMyServiceRunning(context, AppManagerService.class)) {
			Intent service = new Intent(context, AppManagerService.class);
			context.startService(service);
		}
		// Notify the user if both location providers are off
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Shows the notification only when both the GPS and network providers are off; one enabled
		// provider is enough to skip it.
		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			GpsProviderChangedReciever.showLocationNotification(context);
		}

		// Schedule alarms
		AlarmMaster.setRecurringGPSAlarm(context);
		// The recurring GPS alarm and the geofence service are set up on every sign-in.
		AlarmMaster.startGeoFenceService(context);
	}
	// Close activity on device back button pressed
	@Override
	public void onBackPressed() {
		((BaseDetailsActivity) context).killActivity();
	}

	// Overridden events of Fragment
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored here because onCreateView and the listeners use it as a Context and as the host
		// activity.
		this.context = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing it lets queued request callbacks detect that the screen is gone and stop.
		this.context = null;
	}

}
