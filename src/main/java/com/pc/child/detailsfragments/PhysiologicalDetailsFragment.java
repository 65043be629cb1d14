/*
 * Shows the child's physiological record read-only: date of birth, blood group, height, weight,
 * vision, dental hygiene, medical issues and allergies. The record is fetched with a Volley JSON
 * request when the fragment becomes visible. setUserVisibleHint and onViewCreated share the
 * isVisible flag so that the fetch runs only once views exist. If the fragment becomes visible
 * while its view exists, it fetches at once. If it becomes visible earlier, the flag defers the
 * fetch to onViewCreated. The response handler either fills the views or shows the server's
 * message. hideRefreshButton then stores the outcome in connectivity and invalidates the options
 * menu.
 */
package com.pc.child.detailsfragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.helpers.ConnectionDetector;
import com.pc.child.helpers.MyLog;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.helpers.UrlHelper;
import com.pc.child.helpers.Utility;
import com.pc.child.helpers.VolleyErrorHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PhysiologicalDetailsFragment extends Fragment {

	private TextView edttxtDOB, spnBloodGrp, edttxtHeight, edttxtWeight,
			edttxtVision, edttxtDentalHygiene, edttxtAllergies,
			edttxtMedicalIssues;

	/**
	 * Set in onAttach and cleared in onDetach. The Volley callbacks and the connectivity check all
	 * use it.
	 */
	private Activity context;
	private Matcher m;
	private static final String DATE_PATTERN = "([0-9]{4})/([0-9]{2})/([0-9]{2})";
	private Pattern p;
	/**
	 * False when offline, on a server error or on a Volley error. True after a record has been
	 * shown. hideRefreshButton writes it before invalidating the menu.
	 */
	private boolean connectivity;
	private Bundle state;

	// Set when the fragment became visible before its view existed
	private boolean isVisible = false;
	/**
	 * Holds the record "id" from the latest successful response.
	 */
	private int id;

	public PhysiologicalDetailsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(false);
		// context was set in onAttach, which runs before onCreateView, so it is non-null here.
		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		return inflater.inflate(R.layout.fragment_physiological_specs,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.state = savedInstanceState;

		edttxtDOB = (TextView) view.findViewById(R.id.xedttxtdob);

		spnBloodGrp = (TextView) view.findViewById(R.id.xspnbloodgrp);
		edttxtHeight = (TextView) view.findViewById(R.id.xedttxtheight);
		edttxtWeight = (TextView) view.findViewById(R.id.xedttxtweight);
		edttxtVision = (TextView) view.findViewById(R.id.xedttxtvision);
		edttxtDentalHygiene = (TextView) view
				.findViewById(R.id.xedttxtdentalhygiene);
		edttxtMedicalIssues = (TextView) view
				.findViewById(R.id.xedttxtmedicalissues);
		edttxtAllergies = (TextView) view.findViewById(R.id.xedttxtallergies);

		// Clearing the key listener blocks keyboard input, so fields the layout declares editable
		// show the record read-only.
		edttxtDOB.setKeyListener(null);
		spnBloodGrp.setKeyListener(null);
		edttxtHeight.setKeyListener(null);
		edttxtWeight.setKeyListener(null);
		edttxtVision.setKeyListener(null);
		edttxtDentalHygiene.setKeyListener(null);
		edttxtMedicalIssues.setKeyListener(null);
		edttxtAllergies.setKeyListener(null);

		// Runs a fetch deferred by setUserVisibleHint, when the fragment became visible before its
		// view existed.
		if (isVisible) {
			getRecordsFromServer();
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		// The hint can arrive before onCreateView, when getView() is null. Each time it turns true
		// while the view exists, a new fetch starts. Clearing the flag there stops a later
		// onViewCreated from fetching again unless visibility is set anew.
		if (isVisibleToUser) {
			if (getView() != null) {
				isVisible = false;
				getRecordsFromServer();
			} else {
				isVisible = true;
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@SuppressLint("NewApi")
	private void hideRefreshButton(boolean connectivity) {
		this.connectivity = connectivity;
		// Activity.invalidateOptionsMenu exists from Honeycomb on. Older releases use the support
		// variant through the ActionBarActivity cast. Both paths tolerate a null context, because
		// callbacks can arrive after onDetach.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (context != null) {
				context.invalidateOptionsMenu();
			}
		} else {
			ActionBarActivity activity = (ActionBarActivity) context;
			if (activity != null) {
				activity.supportInvalidateOptionsMenu();
			}
		}
	}

	private void getRecordsFromServer() {
		try {

			connectivity = (new ConnectionDetector(context))
					.isConnectingToInternet();
			if (connectivity) {
				String tag_json_obj = "physio_api";
				Utility.showProgressDialog(context, "ItsMyApp",
						"Loading. Please wait...");
				Map<String, String> params = new HashMap<String, String>();
				String url = UrlHelper.getApiUrl(context,
						R.string.PHYSIO_RECORDS_GET);

				// The stored child id is sent as the only body field, "studentid".
				params.put("studentid", PreferenceManager.getChildInfo(context,
						"id").toString());

				// Because the JSON body is non-null, Volley sends a POST. Both listeners are
				// delivered on the main thread, so they can touch views.
				JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
						new JSONObject(params),
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {

								MyLog.d("Med Record", response.toString());

								try {

									Utility.hideProgressDialog();
									String error = response.getString("error");
									// An empty error value or "0" counts as success. Any other
									// value, such as "1", shows the server's "message" in an
									// alert. A missing "error" key throws JSONException, which the
									// catch below handles by hiding the dialog.
									if (!TextUtils.isEmpty(error)
											&& !TextUtils.equals(error, "0")) {

										String message = response
												.getString("message");
										response.getString("message");
										Utility.hideProgressDialog();

										Utility.showAlertDialog(context, "",
												message);
										hideRefreshButton(false);
									} else {

										MyLog.i("Med Record",
												response.toString());

										// A missing key in "result" throws partway through. Fields
										// filled before that key keep their new text, and
										// hideRefreshButton(true) is not reached.
										JSONObject jObj = response
												.getJSONObject("result");
										id = jObj.getInt("id");

										spnBloodGrp.setText(jObj
												.getString("bloodgroup"));
										edttxtDOB.setText(jObj.getString("dob"));
										edttxtHeight.setText(jObj
												.getString("height_cm"));
										edttxtWeight.setText(jObj
												.getString("weight_kg"));
										edttxtVision.setText(jObj
												.getString("vision_LR"));
										edttxtDentalHygiene.setText(jObj
												.getString("dental_hygiene"));
										edttxtMedicalIssues.setText(jObj
												.getString("medical_issue"));
										edttxtAllergies.setText(jObj
												.getString("allergy_information"));

										// An empty vision value and the all-zero date of birth are
										// both shown as "-" instead of the raw value.
										if (jObj.getString("vision_LR").equals(
												"")) {
											edttxtVision.setText("-");
										}
										if (jObj.getString("dob").equals(
												"0000-00-00")) {
											edttxtDOB.setText("-");

										}

										hideRefreshButton(true);

									}
								} catch (JSONException e) {
									Utility.hideProgressDialog();
									e.printStackTrace();
								}

							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// A network or HTTP failure hides the dialog, records the failure
								// and shows the error text twice, as a toast and as an alert.
								Utility.hideProgressDialog();
								hideRefreshButton(false);
								MyLog.d("Med Record",
										"Error: " + error.getMessage());
								MyLog.showToast(context, "Error: "
										+ VolleyErrorHelper.getMessage(error,
												context));
								Utility.showAlertDialog(context, "",
										VolleyErrorHelper.getMessage(
												error, context));

							}
						});

				// The first attempt times out after 20000 ms. With a backoff multiplier of 1.0,
				// the single retry waits 20000 + 20000 × 1.0 = 40000 ms.
				jsonObjReq
						.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));

				// Adding request to volley request queue
				MyApplication.getInstance().addToRequestQueue(jsonObjReq,
						tag_json_obj);
			} else {
				// When there is no connection, no request is made. The user sees the no-internet
				// string and the failure is recorded.
				Utility.showAlertDialog(context, "",
						getResources().getString(R.string.no_internet));
				hideRefreshButton(false);
			}
		} catch (Exception e) {
			// Exceptions thrown while building or queueing the request are only printed.
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored as an Activity so that both menu invalidation paths can use it.
		context = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that late Volley callbacks find a null context in hideRefreshButton.
		context = null;
	}
}
