/*
 * Shows a student's exam results as an expandable list, with one group per exam and one child row
 * per subject, loaded from a JSON API through Volley. The fetch runs once the tab is visible. If
 * the view already exists, setUserVisibleHint fetches at once; otherwise it sets isVisible and
 * onActivityCreated fetches later. A successful response is regrouped into exam headers and
 * per-exam subject lists and handed to ExamListAdapter. The connectivity flag decides whether the
 * Retry menu item shows, and tapping a subject with a positive result opens its details.
 */
package com.pc.child.listfragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bugsense.trace.BugSenseHandler;
import com.pc.child.MyApplication;
import com.pc.child.R;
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
import com.pc.child.views.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamListFragment extends ListFragment implements SubscriptionHelper.SubscribeDialogEventListener {

	/**
	 * Looked up by android.R.id.list in onActivityCreated, so it is null before then.
	 */
	private AnimatedExpandableListView expListView;
	private ExamListAdapter listAdapter;
	/**
	 * Rebuilt on every successful response; grouping depends on how Exam defines equals and
	 * hashCode, since each JSON row creates a fresh Exam.
	 */
	private List<Exam> listDataHeader;
	private HashMap<Exam, List<Subject>> listDataChild;
	private Context context;
	/**
	 * True while the last fetch had a network and got no error; onPrepareOptionsMenu shows Retry
	 * only when it is false.
	 */
	private boolean connectivity = false;
	/**
	 * Set when the tab becomes visible before the view exists, so onActivityCreated can run the
	 * fetch that was skipped.
	 */
	private boolean isVisible = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Used for URL building and navigation; it is cleared in onDetach, so later callbacks see
		// null.
		context = activity;
		Utility.showAds(context);
	}

	@Override
	public void onDetach() {
		context = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		BugSenseHandler.sendEvent("Viewed Exam Results");
		MyLog.d("", "+++++++++++++++++++++From ExamListFragment-onCreateView...");
		setHasOptionsMenu(true);
		// The default ListFragment layout keeps its progress container; only the list is swapped.
		// The inflated layout must itself hold a list with android.R.id.list, because this class
		// and ListFragment both find it by that id.
		View layout = super.onCreateView(inflater, container, savedInstanceState);

		// Swap the default list view for the exam list layout
		ListView lv = (ListView) layout.findViewById(android.R.id.list);
		ViewGroup parent = (ViewGroup) lv.getParent();

		int lvIndex = parent.indexOfChild(lv);
		parent.removeViewAt(lvIndex);

		LinearLayout mLinearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_exam_list, container, false);
		// Reusing the old index and layout params puts the replacement exactly where the default
		// list was.
		parent.addView(mLinearLayout, lvIndex, lv.getLayoutParams());
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		expListView = (AnimatedExpandableListView) getView().findViewById(android.R.id.list);

		// preparing list data
		if (isVisible) {
			getExams();
		}
		// SubscriptionUtility.ISVISIBLE is static and set by showSubscriptionDialog, so the dialog
		// reappears when the view is recreated.
		if (SubscriptionUtility.ISVISIBLE) {
			SubscriptionHelper.showSubscriptionDialog(getActivity(), this, "Subscribe", getResources().getString(R.string.subscribe_later));
		}
		expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				if (expListView.isGroupExpanded(groupPosition)) {
					expListView.collapseGroupWithAnimation(groupPosition);
				} else {
					expListView.expandGroupWithAnimation(groupPosition);
					// Scrolls to the flat position groupPosition plus the child count. For
					// example, group 2 with 3 subjects scrolls to position 5.
					expListView.smoothScrollToPosition(listAdapter
							.getChildrenCount(groupPosition)
							+ groupPosition);
				}
				// Returning true consumes the click, so the list does not also run its own
				// non-animated expand.
				return true;
			}
		});
		expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			// Starts at -1, so the first expansion has no earlier group of its own to close.
			int previousGroup = -1;

			// Keep only one group expanded at a time
			@Override
			public void onGroupExpand(int groupPosition) {
				if (groupPosition != previousGroup) {
					expListView.collapseGroupWithAnimation(previousGroup);
				}
				previousGroup = groupPosition;
			}
		});
		expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
			}
		});
		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Subject subject = (Subject) listAdapter.getChild(
						groupPosition, childPosition);
				// Only subjects with a positive result open details, and the result value is what
				// gets passed on.
				if (subject.getResult() > 0) {
					String title = subject.getExamName() + " " + subject.getSubjectName();

					ModuleMaster.navigateToExamsDetails(context, subject.getResult(), null);

				}
				return true;
			}
		});



	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		// On becoming visible, permission is checked first. A fetch then runs now if the view
		// exists; otherwise it is deferred through isVisible.
		if (isVisibleToUser) {
			showSubscriptionDialog("Exam/results");
			if (getView() != null) {
				isVisible = false;
				getExams();

			} else {
				isVisible = true;

			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	///// Subscription code
	public void showSubscriptionDialog(String moduleName) {
		// When the permission check for the named module passes, the upgrade dialog is shown and
		// the static flag records it for later recreation.
		JSONObject mdouleJson = RolePermissionTask.getPermissionJson(MyApplication.getInstance(), moduleName);
		boolean isEnabled = RolePermissionTask.checkPermission(mdouleJson);

		if (isEnabled) {
			SubscriptionHelper.showSubscriptionDialog(getActivity(), this, "Subscribe", "Glad you liked the app. Upgrade your subscription through campusnote to continue.");
			SubscriptionUtility.ISVISIBLE = true;
		}
		else {
			SubscriptionUtility.ISVISIBLE = false;
		}

	}

	@Override
	public void onLaterClick(Dialog dialog) {
		// Choosing "later" leaves this module and goes to the dashboard.
		ModuleMaster.navigateToDashboard(getActivity());
	}

	private void getExams() {
		try {
			ConnectionDetector connection = new ConnectionDetector(getActivity());
			// Boolean to return the current network connectivity status
			connectivity = connection.isConnectingToInternet();
			if (connectivity) {
				// Set empty Text is the result is empty
				setListShown(false);
				setEmptyText("No Records Found");

				String tag_json_obj = "exam_result_api";

				String url = UrlHelper.getApiUrl(context, R.string.EXAM_RESULTS_GET_ALL);

				Map<String, String> params = new HashMap<String, String>();
				try {
					// The student id comes from the stored child-details JSON. If parsing fails,
					// the request is sent without studentid.
					int studid = new JSONObject(
							PreferenceManager.getChildDetails(getActivity())).getInt("id");
					params.put("studentid", studid+"");

				} catch (JSONException e1) {

					e1.printStackTrace();
				}

				// The body is the params map as JSON with the id as a string, e.g.
				// {"studentid":"42"}.
				JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, new JSONObject(params), new Response.Listener<JSONObject>() {

					@SuppressLint("NewApi") @Override
					public void onResponse(JSONObject response) {
						MyLog.d("Exams", response.toString());
						try {

							Activity activity = getActivity();
							// The callback can arrive after the fragment has detached; a null
							// activity skips all UI work.
							if (activity != null) {
								String error = response.getString("error");

								// An empty or "0" error field means success; anything else is
								// treated as a server-reported failure.
								if (TextUtils.isEmpty(error) || TextUtils.equals(error, "0")) {

									// Invalidating makes onPrepareOptionsMenu run again;
									// connectivity is still true here, so Retry stays hidden.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
										if (getActivity() != null) {
											getActivity().invalidateOptionsMenu();
										}
									} else {
										if (getActivity() != null) {
											getActivity().supportInvalidateOptionsMenu();
										}
									}
									MyLog.i("Events", response.toString());
									// Get the JSONArray result
									String message = response.getString("message");
									JSONArray result = response.getJSONArray("result");


									listDataHeader = new ArrayList<Exam>();//To hold the header (List of Exams)
									listDataChild = new HashMap<Exam, List<Subject>>();//To hold the child elements (List of Subjects)

									JSONObject jObj;
									Exam exam;
									Subject subject;
									// Each row is one subject of one exam. Rows (Midterm, Math)
									// and (Midterm, Science) give one Midterm header with two
									// children when the two Exam objects compare equal.
									for (int i = 0; i < result.length(); i++) {
										jObj = result.getJSONObject(i);
										exam = new Exam();

										exam.setExamTypeID(jObj.getInt("examtypeid"));
										exam.setExamName(jObj.getString("examname"));
										exam.setStartDate(jObj.getString("startdate"));
										exam.setEndDate(jObj.getString("enddate"));

										if (!listDataHeader.contains(exam)) {
											listDataHeader.add(exam);
											listDataChild.put(exam, new ArrayList<Subject>());
										}
										subject = new Subject();
										subject.setExamID(jObj.getInt("examid"));
										subject.setExamTypeID(jObj.getInt("examtypeid"));
										subject.setExamName(jObj.getString("examname"));
										subject.setSubjectName(jObj.getString("subjectname"));
										subject.setStartTime(jObj.getString("starttime"));
										subject.setEndTime(jObj.getString("endtime"));
										subject.setResult(jObj.getInt("result"));

										// Marks are read only for rows with a positive result, so
										// rows without one need no maxmarks or marksobtained keys.
										if (subject.getResult() > 0) {
											subject.setMaxMarks(jObj.getInt("maxmarks"));
											subject.setMarksObtained(jObj.getInt("marksobtained"));
										}

										listDataChild.get(exam).add(subject);
									}

									// A new adapter replaces any previous one, so a retry shows
									// fresh data rather than appending.
									listAdapter = new ExamListAdapter(getActivity(), listDataHeader, listDataChild);

									// setting list adapter
									expListView.setAdapter(listAdapter);
									setListShown(true);



								} else {
									// A server error clears connectivity, so the refreshed menu
									// offers Retry; the server's message is shown.
									connectivity = false;
									refreshMenu();
									String message = response.getString("message");

									Utility.showAlertDialog(getActivity(), "", message);
									setListShown(true);

								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Activity activity = getActivity();
						if (activity != null) {
							setListShown(true);
							// Transport failures take the same Retry path, with the text produced
							// by VolleyErrorHelper.
							connectivity = false;
							refreshMenu();
							MyLog.d("Events Calendar", "Error: " + error.getMessage());
							Utility.showAlertDialog(activity, "", VolleyErrorHelper.getMessage(error, activity));

						}
					}
				});

				// Adding request to request queue
				jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				MyApplication.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);

			} else {

				((ActionBarActivity) getActivity()).setProgressBarIndeterminateVisibility(false);
				refreshMenu();
				setListShown(true);
				Utility.showAlertDialog(getActivity(), "", getResources().getString(R.string.no_internet));
			}


		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressLint("NewApi")
	private void refreshMenu() {

		// Honeycomb and later use the platform invalidate; older versions use the support
		// library's equivalent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Activity activity = getActivity();
			if (activity != null) {
				getActivity().invalidateOptionsMenu();
			}
		} else {
			Activity activity = getActivity();
			if (activity != null) {
				getActivity().supportInvalidateOptionsMenu();
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.list_fragment_menu, menu);
		// Add and search are always hidden here; only Retry changes visibility.
		menu.findItem(R.id.action_add).setVisible(false);
		menu.findItem(R.id.action_search).setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (connectivity) {
			menu.findItem(R.id.action_retry).setVisible(false);
		} else {
			menu.findItem(R.id.action_retry).setVisible(true);
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case R.id.action_retry:
			// Retry reruns the whole fetch, which resets connectivity from the current network
			// state.
			getExams();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
}
