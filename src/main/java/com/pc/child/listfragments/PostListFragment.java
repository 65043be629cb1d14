/*
 * Shows the posts of one classroom. The classroom code arrives as the "data" argument and the
 * screen title as "title". Once the view exists, a Volley request fetches the posts. A successful
 * reply is cached in preferences, parsed into Post objects and shown through a swing-in animated
 * adapter. The menu offers classroom details and a leave action. Leaving is confirmed in a dialog,
 * then an unjoin request is sent; on success the cached post list is reset to "{}" and the app
 * moves to the dashboard. Both requests carry tags that onDetach cancels. context is set in
 * onAttach and cleared in onDetach.
 */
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingRightInAnimationAdapter;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.adapters.PostAdapter;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.helpers.ConnectionDetector;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.MyLog;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.helpers.UrlHelper;
import com.pc.child.helpers.Utility;
import com.pc.child.helpers.VolleyErrorHelper;
import com.pc.child.models.Post;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostListFragment extends ListFragment implements 	BaseDetailsActivity.onActivityEventListener {
	private Context context;
	private boolean connectivity = true;
	private ArrayList<Post> origItems;
	private PostAdapter mAdapter;
	private String TAG = "PostListFragment";
	/**
	 * The leave dialog is shared by the menu handler, the leave response and onBackPressed, so
	 * each of them can dismiss it.
	 */
	private Dialog dialog;
	public PostListFragment() {
	}

	private void makeActionOverflowMenuShown() {
		// devices with hardware menu button (e.g. Samsung Note) don't show
		// action overflow menu
		try {
			// Uses reflection to set the framework's permanent-menu-key flag on this configuration
			// to false, so the overflow menu is drawn. If the field cannot be found or set, the
			// error is only logged.
			ViewConfiguration config = ViewConfiguration.get(context);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			MyLog.d(TAG, e.getLocalizedMessage());
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This must run before the options menu is created so the changed flag takes effect.
		makeActionOverflowMenuShown();
		setHasOptionsMenu(true);
		connectivity = true;
		((ActionBarActivity) context)
				.setSupportProgressBarIndeterminateVisibility(false);
		((ActionBarActivity) getActivity()).getSupportActionBar()
				.setHomeButtonEnabled(true);
		// The title comes from the "title" argument.
		getActivity().setTitle(getArguments().getString("title"));
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		return inflater.inflate(R.layout.fragment_post_list, container, false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.post_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.details:
			ModuleMaster.navigateToClassroomDetails(context, getArguments()
					.getString("data"));
			break;
		case R.id.leave:
			// A fresh dialog is built on every tap. OK starts the leave request, and Cancel only
			// closes the dialog.
			dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LayoutInflater dialogInflator = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			View dislogView = dialogInflator.inflate(
					R.layout.dialog_leave_classroom, null);
			dialog.setContentView(dislogView, dialogParams);
			TextView txtvwOk = (TextView) dialog.findViewById(R.id.xtxtvwOk);
			txtvwOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					handleLeaveClassroom();
				}
			});
			TextView txtvwCancel = (TextView) dialog
					.findViewById(R.id.xtxtvwCancel);
			txtvwCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	private void handleLeaveClassroom() {
		// Checking for Connectivity
		ConnectionDetector connectionDetector = new ConnectionDetector(context);
		// Without a connection no request is sent and only an alert is shown.
		if (connectionDetector.isConnectingToInternet()) {
			try {
				Utility.showProgressDialog(context, "", "Please wait...");
				String tag_json_obj = "Leave_classroom_api";
				Map<String, String> params = new HashMap<String, String>();
				String url = UrlHelper
						.getApiUrl(context, R.string.UNJOIN_CLASSROOM);
				MyLog.d(TAG, "Url : " + url);
				// The empty-string prefix turns the stored child user id into text for the string
				// map.
				params.put(
						"studentuserid",
						""
								+ PreferenceManager.getChildInfo(
										getActivity(), "userid"));
				params.put("classroomcode", getArguments().getString("data"));
				MyLog.d(TAG, "params : " + params);
				// With a non-null JSON body, Volley's JsonObjectRequest sends a POST carrying the
				// params as a JSON object.
				JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
						new JSONObject(params),
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								Utility.hideProgressDialog();
								MyLog.d(TAG, "handleLeaveClassroom : "
										+ response.toString());
								try {
									String error = response.getString("error");
									// The server reports failure with an "error" value that is
									// non-empty and not "0". A reply with no "error" key throws
									// JSONException, which is handled in the catch block.
									if (!TextUtils.isEmpty(error)
											&& !TextUtils.equals(error, "0")) {
										Utility.hideProgressDialog();
										String message = response
												.getString("message");
										Utility.showAlertDialog(getActivity(),
												"", message);
									} else {
										MyLog.i(TAG, response.toString());
										String message = response
												.getString("message");

										// Resets the cached post list so data from the classroom
										// just left is not kept.
										PreferenceManager.setPostList(context,
												"{}");
										if (dialog != null) {
											dialog.dismiss();
										}
										ModuleMaster
												.navigateToDashboard((Activity) context);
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
								MyLog.d(TAG, "Error: " + error.getMessage());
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

				// Adding request to request queue
				jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000,
						1,
						1.0f));
				// The tag must match the one cancelled in onDetach.
				MyApplication.getInstance().addToRequestQueue(jsonObjReq,
						tag_json_obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Utility.showAlertDialog(context, "ItsMyApp",
					getResources().getString(R.string.no_internet));
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getPostList();
	}

	private void getPostList() {
		try {
			Utility.showProgressDialog(context, "", "Please wait...");
			String tag_json_obj = "Get_all_post_api";
			Map<String, String> params = new HashMap<String, String>();
			String url = UrlHelper.getApiUrl(context,
					R.string.GET_ALL_POST_BY_CLASSROOM_CODE);
			MyLog.d(TAG, "Url : " + url);
			params.put("classroomcode", getArguments().getString("data"));
			MyLog.d(TAG, "params : " + params);
			JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
					new JSONObject(params),
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Utility.hideProgressDialog();
							MyLog.d(TAG, "getPostList : " + response.toString());
							try {
								String error = response.getString("error");
								if (!TextUtils.isEmpty(error)
										&& !TextUtils.equals(error, "0")) {
									String message = response
											.getString("message");
									Utility.hideProgressDialog();
									Utility.showAlertDialog(context, "",
											message);
								} else {
									MyLog.i(TAG, response.toString());
									String message = response
											.getString("message");
									JSONArray jarr;
									// "result" is first read as text so that an empty value,
									// meaning no posts, skips parsing. If the value is present but
									// is not an array, getJSONArray throws and the catch block
									// handles it.
									String result = response.getString("result");
									if (result != null && !result.equals("")) {
										jarr = new JSONArray();
										jarr = response.getJSONArray("result");
										if (jarr != null) {
											// The raw array is cached before it is parsed, so it
											// is saved even if a post fails to parse.
											PreferenceManager.setPostList(
													context, jarr.toString());
											MyLog.d(TAG, "setPostList : "
													+ jarr.toString());
											parsePostList(jarr.toString());
										}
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
							MyLog.d(TAG, "Error: " + error.getMessage());
							MyLog.showToast(context,
									"Error: "
											+ VolleyErrorHelper.getMessage(
													error, context));
							Utility.showAlertDialog(context, "", VolleyErrorHelper.getMessage(
													error, context));
						}
					});
			// Adding request to request queue
			jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000,
					1,
					1.0f));
			MyApplication.getInstance().addToRequestQueue(jsonObjReq,
					tag_json_obj);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void parsePostList(String list) {
		try {
			JSONArray result = new JSONArray(list);
			int cnt = result.length();
			// An empty array leaves origItems and the shown list unchanged.
			if (cnt > 0) {
				origItems = new ArrayList<Post>();
				for (int i = 0; i < cnt; i++) {
					// Each post needs the keys id, post_title, post_text, duedate and an integer
					// uploaded_doc_fileid. If any key is missing, the whole parse stops and
					// nothing is shown.
					JSONObject jObj = result.getJSONObject(i);
					Post post = new Post();
					post.setId(jObj.getInt("id"));
					post.setTitle(jObj.getString("post_title"));
					post.setDescription(jObj.getString("post_text"));
					post.setDueDate(jObj.getString("duedate"));
					post.setAttachment(jObj.getInt("uploaded_doc_fileid"));
					origItems.add(post);
				}
				MyLog.d(TAG, origItems.toString());
				loadList(origItems);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void loadList(ArrayList<Post> posts) {
		MyLog.d(TAG, "From loadList : " + posts.toString());
		mAdapter = new PostAdapter(context, posts);
		// A transparent divider of height 1 leaves a one-pixel gap between rows.
		getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
		getListView().setDividerHeight(1);
		getListView().setBackgroundColor(
				getResources().getColor(android.R.color.transparent));
		AnimationAdapter animAdapter = new SwingRightInAnimationAdapter(
				mAdapter);
		// The animation adapter is given the list view before it is attached, so it can animate
		// rows as they appear.
		animAdapter.setAbsListView(getListView());
		getListView().setAdapter(animAdapter);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Requests still pending would answer into a screen that is gone.
		MyApplication.getInstance().getRequestQueue().cancelAll("Get_all_post_api");
		MyApplication.getInstance().getRequestQueue().cancelAll("Leave_classroom_api");
		context = null;
	}
	@Override
	public void onBackPressed() {
		if (dialog != null) {
			// The dialog is closed before the activity is ended, so its window is not left
			// attached to a finished activity.
			dialog.dismiss();
		}
		((BaseDetailsActivity) context).killActivity();
	}

}
