/*
 * Shows one classroom's details fetched from the server. When the view is created, it posts the
 * classroom code from the fragment arguments to the classroom-details API through the shared
 * Volley queue. It then fills five text views from the first object of the response's result
 * array. A progress dialog covers the wait, failures appear as alert dialogs, and with no
 * connection it shows an alert and sends no request. The host must be both a BaseDetailsActivity
 * and an ActionBarActivity: back and home call its killActivity, and the title goes on its support
 * action bar.
 */
package com.pc.child.detailsfragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.helpers.ConnectionDetector;
import com.pc.child.helpers.MyLog;
import com.pc.child.helpers.UrlHelper;
import com.pc.child.helpers.Utility;
import com.pc.child.helpers.VolleyErrorHelper;
import com.pc.child.models.Classroom;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ClassroomDetailsFragment extends Fragment implements
		BaseDetailsActivity.onActivityEventListener
{

	/**
	 * Set in onAttach and cleared in onDetach. The network callbacks use getActivity() instead,
	 * because they can run after the fragment has detached.
	 */
	private Context context;
	private boolean connectivity = true;
	private Menu menu;
	private Classroom classroom = null;
	private TextView txtvwclassroomname;
	private TextView txtvwsubjectname;
	private TextView txtvwstdgrade;
	private TextView txtvwclassroomcode;
	private TextView txtvwteachername;
	private String TAG = ClassroomDetailsFragment.class.getSimpleName();

	public ClassroomDetailsFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		context = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Locks the host activity to portrait while this fragment is shown.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setHasOptionsMenu(true);
		connectivity = true;

		((ActionBarActivity) getActivity()).getSupportActionBar()
				.setHomeButtonEnabled(true);
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
				"Classroom Details");

		View view = inflater.inflate(R.layout.fragment_classroom_details,
				container, false);
		return view;
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu);
		this.menu = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The views are found before handleDetails runs, because its response listener writes into
		// these fields.
		txtvwclassroomname = (TextView) view
				.findViewById(R.id.xtxtvwclassroomname);
		txtvwsubjectname = (TextView) view
				.findViewById(R.id.xtxtvwsubjectname);
		txtvwstdgrade = (TextView) view.findViewById(R.id.xtxtvwstdgrade);
		txtvwclassroomcode = (TextView) view
				.findViewById(R.id.xtxtvwclassroomcode);
		txtvwteachername = (TextView) view.findViewById(R.id.xtxtvwteachername);

		handleDetails();

	}

	@Override
	public void onBackPressed() {
		((BaseDetailsActivity) getActivity()).killActivity();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		switch (id) {
		// The action bar home button goes through the same path as back and closes the host
		// activity.
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	private void handleDetails() {
		if (new ConnectionDetector(context).isConnectingToInternet()) {
			try {
				// The dialog is hidden again in both the success and error listeners.
				Utility.showProgressDialog(context, "", "Please wait...");
				String tag_json_obj = "get_classroom_details_api";

				Map<String, String> params = new HashMap<String, String>();
				String url = UrlHelper.getApiUrl(context,
						R.string.GET_CLASSROOM_DETAILS);
				MyLog.d(TAG, "Url : " + url);
				// The caller passes the classroom code in the arguments under "data". It is sent
				// as the "classroomcode" field of the JSON body.
				params.put("classroomcode", getArguments().getString("data"));
				MyLog.d(TAG, "params : " + params);
				// With a non-null JSON body and no method given, Volley sends this request as a
				// POST.
				JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
						new JSONObject(params),
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {

								MyLog.d(TAG, response.toString());
								// The dialog is hidden before the detach check so it is dismissed
								// even if the user has left the screen.
								Utility.hideProgressDialog();
								// The user may have left the screen before the answer came.
								if (getActivity() == null)
									return;
								try {
									// Parsing json object response
									// response will be a json object
									String error = response.getString("error");
									// An empty or "0" error field means success. Any other value,
									// such as "1", shows the server's message instead. A missing
									// "error" key throws JSONException, which is caught below.
									if (!TextUtils.isEmpty(error)
											&& !TextUtils.equals(error, "0")) {
										String message = response
												.getString("message");
										Utility.hideProgressDialog();
										Utility.showAlertDialog(getActivity(),
												"", message);
									} else {
										MyLog.i(TAG, response.toString());

										String message = response
												.getString("message");

										String result = response
												.getString("result");

										// getString on an array field returns its JSON text, so
										// "[]" passes this check. getJSONObject(0) then throws
										// JSONException, which is caught below, and the views stay
										// blank.
										if (result != null && !result.equals("")) {
											JSONArray jarr = new JSONArray();
											jarr = response.getJSONArray("result");
											JSONObject jObj = new JSONObject();
											jObj = jarr.getJSONObject(0);
											txtvwclassroomcode.setText(jObj
													.getString("classroom_code"));
											txtvwclassroomname.setText(jObj
													.getString("classroom_title"));
											txtvwstdgrade.setText(jObj
													.getString("classroom_std"));
											txtvwsubjectname.setText(jObj
													.getString("classroom_subject"));
											txtvwteachername.setText(jObj
													.getString("teacher_name"));
										}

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
								MyLog.d(TAG,
										"Error: " + error.getMessage());
								if (getActivity() == null)
									return;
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
				// Each attempt waits 20 seconds, with Volley's default retry count and backoff
				// multiplier.
				jsonObjReq
						.setRetryPolicy(new DefaultRetryPolicy(20000,
								DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
								DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				MyApplication.getInstance()
						.addToRequestQueue(jsonObjReq, tag_json_obj);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Offline, only this alert appears and no progress dialog or request is created.
			Utility.showAlertDialog(context, "ItsMyApp", getResources()
					.getString(R.string.no_internet));
		}
	}

}
