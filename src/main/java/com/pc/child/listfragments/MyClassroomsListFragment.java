package com.pc.child.listfragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingRightInAnimationAdapter;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.adapters.MyClassroomAdapter;
import com.pc.child.helpers.MyLog;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.helpers.UrlHelper;
import com.pc.child.helpers.Utility;
import com.pc.child.helpers.VolleyErrorHelper;
import com.pc.child.models.Classroom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the child's classrooms from the copy saved in preferences and lets the child join another
 * one by code, then saves and shows the updated list the server returns.
 */
public class MyClassroomsListFragment extends ListFragment {

	/**
	 * A TAG
	 */
	private static final String TAG = "MyClassroomsListFragment";

	/**
	 * Activity
	 */
	private Activity context;

	/**
	 * A MyClassroomAdapter
	 */
	private MyClassroomAdapter mAdapter;

	/**
	 * Classrooms parsed from the stored list
	 */
	private ArrayList<Classroom> origItems;

	/**
	 * Join Classroom button
	 */
	private Button btnJoinNewClassroom;

	/**
	 * Dialog
	 */
	private Dialog dialog;
	
	/**
	 * Connectivity Status
	 */
	private boolean connectivity = true;

	/**
	 * Locks the screen to portrait and hides the activity's progress indicator before the layout
	 * is inflated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Set Menu
		setHasOptionsMenu(true);

		// Initially connectivity = true
		connectivity = true;

		// Hide the ProgressBar and enable home button
		((ActionBarActivity) context).setSupportProgressBarIndeterminateVisibility(false);
		((ActionBarActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);

		// Lock the screen to portrait orientation
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_my_classrooms_list, container, false);

	}

	/**
	 * If the fragment's view hierarchy has been created then this method is
	 * called. savedInstanceState is a reference to a Bundle object that is
	 * passed into the onCreate method of every fragment, allowing the fragment
	 * to restore previously saved states.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The stored list is shown right away, before any network call.
		super.onViewCreated(view, savedInstanceState);

		// Set the title
		getActivity().setTitle("My Classrooms");

		// Initialize the Button
		btnJoinNewClassroom = (Button) view.findViewById(R.id.xbtnJoinNewClassroom);

		// Set the ListView from Preference Manager
		getClassroomListFromPreferenceManager();

		// Set the onClickListener for the Button
		btnJoinNewClassroom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Create an Object of Dialog
				dialog = new Dialog(getActivity());

				// Remove the title bar of the Dialog
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				// Set the content view of Dialog
				LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Inflated with no parent; the size comes from dialogParams passed to
				// setContentView.
				View dislogView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.dialog_classroom, null);
				// Content must be set before the dialog's findViewById calls below, which search
				// only this view.
				dialog.setContentView(dislogView, dialogParams);

				// Initialize the interactive widgets of Dialog
				final EditText edttxtClassroomCode = (EditText) dialog.findViewById(R.id.xedttxtClassroomCode);

				// Initialize the Text
				final TextView txtvwOk = (TextView) dialog.findViewById(R.id.xtxtvwOk);
				txtvwOk.setOnClickListener(new View.OnClickListener() {

					// The dialog closes as soon as the request is queued; the outcome arrives
					// later in the Volley callbacks.
					@Override
					public void onClick(View v) {

						// Here call checkClassroomCode() to check the classroom code with backend
						checkClassroomCode(edttxtClassroomCode.getText().toString());

						// Dismiss the dialog
						dialog.dismiss();
					}
				});

				// Cancel Button to cancel the dialog
				TextView txtvwCancel = (TextView) dialog.findViewById(R.id.xtxtvwCancel);
				txtvwCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Dismiss the dialog
						dialog.dismiss();
					}
				});

				// Show the Dialog
				dialog.show();

			} // onClick() ends
		});
	}

	/**
	 * Parse the JSON and set data to the Model class and List
	 * 
	 * @param list
	 */
	private void setDataToModelClass(String list) {

		JSONArray result;
		try {
			result = new JSONArray(list);

			int cnt = result.length();

			// An empty array changes nothing, so the list already on screen stays as it was.
			if (cnt > 0) {
				origItems = new ArrayList<Classroom>();

				for (int i = 0; i < cnt; i++) {
					JSONObject jObj = result.getJSONObject(i);

					Classroom cr = new Classroom();

					// getString throws if any of these keys is missing, so one incomplete entry
					// drops the whole parse and nothing is loaded.
					cr.setCode(jObj.getString("classroom_code"));
					cr.setTitle(jObj.getString("classroom_title"));
					cr.setTeacherName(jObj.getString("fullname"));
					cr.setPostText(jObj.getString("post_text"));
					cr.setPostTitle(jObj.getString("post_title"));
					origItems.add(cr);

				}
				MyLog.d(TAG, origItems.toString());
				loadListFromAdapter(origItems);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Method to load the Adapter from Classroom List
	 * 
	 * @param classrooms
	 */
	private void loadListFromAdapter(final ArrayList<Classroom> classrooms) {
		MyLog.d(TAG, "From loadList : " + classrooms.toString());

		// A new adapter is built on every load, replacing the previous one.
		mAdapter = new MyClassroomAdapter(context, classrooms);

		// make separator line
		getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
		getListView().setDividerHeight(1);

		getListView().setBackgroundColor(getResources().getColor(android.R.color.transparent));

		AnimationAdapter animAdapter = new SwingRightInAnimationAdapter(mAdapter);
		// The animation adapter must know its list view before it is set as the adapter.
		animAdapter.setAbsListView(getListView());

		getListView().setAdapter(animAdapter);

	}

	/**
	 * Method to get the classroom list from Preference Manager
	 */
	private void getClassroomListFromPreferenceManager() {

		// Get the classroom list from Preference Manager
		String list = PreferenceManager.getClassroomList(context);

		// Load the list only if something is stored
		if (list != null && !list.equals("{}") && !list.equals("")) {
			
			// The stored value must be a JSON array; anything else is only logged by the parser.
			setDataToModelClass(list);
		}

	}

	/**
	 * Called when a fragment is first attached to its context.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Kept for the helpers below; it is null between onDetach and the next onAttach.
		this.context = activity;
	}

	/**
	 * Called when the fragment is no longer attached to its activity.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		// A join still pending would answer into a screen that is gone.
		MyApplication.getInstance().getRequestQueue().cancelAll("Join_classroom_api");
		this.context = null;
	}

	/**
	 * Method to call the api checking the classroom code with backend
	 * 
	 * @param classroomCode
	 */
	private void checkClassroomCode(String classroomCode) {

		// Check the validity of the classroom code
		if (classroomCode == null || classroomCode.equals("") || TextUtils.isEmpty(classroomCode)) {
			// Empty input is rejected here, so no request is sent and no progress dialog is shown.
			Utility.showAlertDialog(context, "ItsMyApp", "Invalid Classroom Code.");
			return;
		}
		else {

			try {

				// Show ProgressDialog
				Utility.showProgressDialog(context, "", "Please wait...");

				// Tag used to cancel the request
				String tag_json_obj = "Join_classroom_api";

				Map<String, String> params = new HashMap<String, String>();

				// Url for joining a classroom
				final String url = UrlHelper.getApiUrl(context, R.string.JOIN_CLASSROOM);
				MyLog.d(TAG, "Url : " + url);

				// Assign the required parameters
				params.put("studentuserid", "" + PreferenceManager.getChildInfo(context, "userid"));
				params.put("classroomcode", classroomCode);

				MyLog.d(TAG, "params : " + params);

				// With a non-null JSON body, Volley sends this request as a POST.
				JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, new JSONObject(params),
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								// Hide the Progress Dialog
								Utility.hideProgressDialog();

								MyLog.d(TAG, "checkClassroomCode : " + response.toString());

								try {

									// For error free classroom code : String error = 0
									String error = response.getString("error");

									// A missing-value "error" or "0" counts as success; any other
									// value shows the server's message.
									if (TextUtils.isEmpty(error) || TextUtils.equals(error, "0")) {

										MyLog.i(TAG, response.toString());

										String message = response.getString("message");

										String result = response.getString("result");

										// Check for result
										if (result != null) {
											if (!result.equals("")) {
												JSONObject jObj = new JSONObject();
												jObj = response.getJSONObject("result");
												JSONArray jArr = new JSONArray();
												// The server sends the full list of joined
												// classrooms, so the stored list is replaced, not
												// appended to.
												jArr = jObj.getJSONArray("all_classroom_with_latestposts");
												// The list is saved first because the reload below
												// reads it back from preferences rather than from
												// this response.
												PreferenceManager.setClassroomList(context, jArr.toString());
												MyLog.d(TAG, "setClassroomList : " + jArr.toString());

												// Load the list again
												getClassroomListFromPreferenceManager();

											}

										}

									}

									else {

										// For error encountered
										String message = response.getString("message");

										Utility.hideProgressDialog();
										Utility.showAlertDialog(getActivity(), "", message);
									}

								} catch (JSONException e) {

									// Hide the Progress Dialog
									Utility.hideProgressDialog();

									e.printStackTrace();
								}

							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {

								// Hide the Progress Dialog
								Utility.hideProgressDialog();

								MyLog.d(TAG, "Error: " + error.getMessage());

								MyLog.showToast(getActivity(),
										"Error: " + VolleyErrorHelper.getMessage(error, getActivity()));

								Utility.showAlertDialog(getActivity(), "",
										VolleyErrorHelper.getMessage(error, getActivity()));

							}
						});

				// Adding request to request queue

				// Set the timeout : 20 SECS
				int socketTimeout = 20000;

				// Waits 20 seconds, retries once, and a backoff multiplier of 1.0 keeps the retry
				// at 20 seconds too, so a join can take about 40 seconds before the error listener
				// runs.
				RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0F);

				jsonObjReq.setRetryPolicy(policy);

				// The tag lets requests to join a classroom be cancelled as a group through the
				// queue.
				MyApplication.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
