/*
 * Loads and displays one exam-result chart for the child: a pie, bar or line chart, picked by the
 * analysis type in the host intent. onActivityCreated reads the ResultGraphParameters extra, and
 * getChart hands off to one loader. That loader checks the network, posts a JSON body built from
 * the stored child id and those parameters, and on success adds a chart fragment built from the
 * reply to R.id.chart_fragment. The connectivity field links loaders and menu: the offline,
 * server-error and request-error paths leave it false so the retry action appears, and retry runs
 * getChart again.
 */
package com.pc.child.graphfragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.helpers.ConnectionDetector;
import com.pc.child.helpers.MyLog;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.helpers.UrlHelper;
import com.pc.child.helpers.Utility;
import com.pc.child.helpers.VolleyErrorHelper;
import com.pc.child.views.BarChartFragment;
import com.pc.child.views.LineChartFragment;
import com.pc.child.views.PieChartFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamChartFragment extends Fragment implements
		BaseDetailsActivity.onActivityEventListener {

	/**
	 * Host activity, held from onAttach to onDetach; the loaders use it to build request URLs, and
	 * it is null once detached.
	 */
	private Context context;
	private ResultGraphParameters params;
	private String title;
	/**
	 * True while the last network check passed and no failure has been reported since;
	 * onPrepareOptionsMenu hides the retry item while it is true.
	 */
	private boolean connectivity = false;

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_exam_chart, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must put a ResultGraphParameters under "data" and the title under "title"; each
		// loader later replaces this title with its own.
		params = (ResultGraphParameters) getActivity().getIntent()
				.getSerializableExtra("data");
		title = getActivity().getIntent().getStringExtra("title");
		getActivity().setTitle(title);
		// Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called and the retry
		// item never exists.
		setHasOptionsMenu(true);
		getChart();
	}

	/**
	 * Dispatches on the exact, case-sensitive analysis type; any value other than "Percentile",
	 * "Rank" or "Trend" loads nothing and leaves the container empty.
	 */
	private void getChart() {
		String type = params.getAnalysisType();
		if (type.equals("Percentile"))
			getPieChart();
		else if (type.equals("Rank"))
			getBarChart();
		else if (type.equals("Trend"))
			getLineChart();
	}

	/**
	 * Requests percentile data and adds a PieChartFragment with four strings: the child's and the
	 * class's percentile and their descriptions.
	 */
	private void getPieChart() {
		JsonObjectRequest jsonObjReq;
		try {
			String level = "";
			// Level codes 1 to 4 name the scope, so level 2 gives the title "Class Percentile";
			// any other code leaves the prefix empty, giving " Percentile".
			switch (params.getLevel()) {
			case 1:
				level = "Section";
				break;
			case 2:
				level = "Class";
				break;
			case 3:
				level = "School";
				break;
			case 4:
				level = "Board";
				break;
			}
			getActivity().setTitle(level + " Percentile");
			ConnectionDetector cd = new ConnectionDetector(getActivity());
			// Kept in the field so the menu follows it: true hides retry until a failure sets it
			// back to false.
			connectivity = cd.isConnectingToInternet();
			if (connectivity) {
				String tag_json_obj = "analytics_api";
				String url = UrlHelper.getApiUrl(context,
						R.string.EXAM_RESULTS_GET_PERCENTILE);

				// This map shadows the params field, so the request values below reach the field
				// through this.params.
				Map<String, String> params = new HashMap<String, String>();
				try {
					// The student id comes from the child details JSON stored in preferences; if
					// that JSON cannot be parsed or lacks "id", studentid is left out and the
					// request is still sent.
					int studid = new JSONObject(
							PreferenceManager
									.getChildDetails(getActivity())).getInt(
							"id");
					params.put("studentid", studid + "");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				params.put("level", this.params.getLevel() + "");
				params.put("examlevel", this.params.getExamlevel() + "");
				params.put("resultid", this.params.getResultid() + "");

				// Volley sends a POST when a JSON body is given; every value in the body is a
				// string, so level 2 is sent as "2".
				jsonObjReq = new JsonObjectRequest(url, new JSONObject(params),
						new Response.Listener<JSONObject>() {

							@SuppressLint("NewApi")
							@Override
							public void onResponse(JSONObject response) {
								MyLog.d("Exams", response.toString());
								try {
									// Check for error node in json
									Activity activity = getActivity();
									// A reply that arrives after the fragment has left its
									// activity is dropped here, since the title, dialogs and child
									// fragment manager all need a host.
									if (activity != null) {
										String error = response
												.getString("error");
										// Any "error" value other than empty or "0" is a
										// server-side failure: "1", for example, clears
										// connectivity, shows the reply's message and adds no
										// chart. A missing "error" key throws JSONException, which
										// is only logged.
										if (!TextUtils.isEmpty(error)
												&& !TextUtils.equals(error, "0")) {
											connectivity = false;
											refreshMenu();
											String message = response
													.getString("message");
											Utility.showAlertDialog(
													getActivity(), "", message);
											return;
										}
										// Connectivity is still true from the check, so redrawing
										// the menu hides the retry item.
										if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
											if (getActivity() != null) {
												getActivity()
														.invalidateOptionsMenu();
											}
										} else {
											if (getActivity() != null) {
												getActivity()
														.supportInvalidateOptionsMenu();
											}
										}
										MyLog.i("Events", response.toString());
										// The value is not used, but a reply without "message"
										// still ends in the JSONException handler before any chart
										// is built.
										response.getString("message");
										JSONObject result = response
												.getJSONObject("result");
										String percentile = result
												.getString("percentile");
										String class_percentile = result
												.getString("class_percentile");
										String childPer_desc = result
												.getString("childPer_desc");
										String classPer_desc = result
												.getString("classPer_desc");
										Bundle args = new Bundle();
										args.putString("percentile",
												percentile);
										args.putString("class_percentile",
												class_percentile);
										args.putString("childPer_desc",
												childPer_desc);
										args.putString("classPer_desc",
												classPer_desc);
										Fragment f = new PieChartFragment();
										f.setArguments(args);
										FragmentTransaction transaction = getChildFragmentManager()
												.beginTransaction();
										// add, not replace: each successful load puts one more
										// chart into the container. The answer may come after the
										// host has saved its state (the user has left for a while):
										// the chart is added all the same.
										transaction.add(R.id.chart_fragment, f);
										transaction.commitAllowingStateLoss();
										// Runs the add at once so the chart is attached before
										// this callback returns.
										getChildFragmentManager()
												.executePendingTransactions();
									}
								} catch (JSONException e) {
									// JSON error
									e.printStackTrace();
								}

							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// Network and HTTP failures clear connectivity so retry shows,
								// then an alert shows the helper's text for the error.
								Activity activity = getActivity();
								if (activity != null) {
									connectivity = false;
									refreshMenu();
									MyLog.d("Events Calendar",
											"Error: " + error.getMessage());
									Utility.showAlertDialog(activity, "",
											VolleyErrorHelper.getMessage(error,
													activity));
								}
							}
						});

				// Adding request to request queue
				jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
				// Each attempt times out after 20 s with one retry; Volley grows the timeout by 20
				// 000 ms × 1, so the retry waits up to 40 s. The request goes into the app-wide
				// queue under the "analytics_api" tag.
				MyApplication.getInstance().addToRequestQueue(jsonObjReq,
						tag_json_obj);
			} else {
				((ActionBarActivity) getActivity())
						.setProgressBarIndeterminateVisibility(false);
				// Offline branch: the progress spinner is hidden and, with connectivity false from
				// the check, the menu is redrawn to show retry; this cast needs the host to be an
				// ActionBarActivity.
				refreshMenu();
				Utility.showAlertDialog(getActivity(), "",
						getResources().getString(R.string.no_internet));
			}
		} catch (Exception e) {
			// Only catches failures while building or queuing the request; the callbacks run
			// later, outside this try block.
			e.printStackTrace();
		}
	}

	/**
	 * Requests rank data and adds a BarChartFragment; same flow as getPieChart with another URL, a
	 * "Rank" title suffix (level 3 gives "School Rank") and another reply layout.
	 */
	private void getBarChart() {
		JsonObjectRequest jsonObjReq;
		try {
			String level = "";
			switch (params.getLevel()) {
			case 1:
				level = "Section";
				break;
			case 2:
				level = "Class";
				break;
			case 3:
				level = "School";
				break;
			case 4:
				level = "Board";
				break;
			}
			getActivity().setTitle(level + " Rank");
			ConnectionDetector cd = new ConnectionDetector(getActivity());
			connectivity = cd.isConnectingToInternet();
			if (connectivity) {
				String tag_json_obj = "analytics_api";
				String url = UrlHelper.getApiUrl(context,
						R.string.EXAM_RESULTS_GET_RANK);

				Map<String, String> params = new HashMap<String, String>();
				try {
					int studid = new JSONObject(
							PreferenceManager
									.getChildDetails(getActivity())).getInt(
							"id");
					params.put("studentid", studid + "");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				params.put("level", this.params.getLevel() + "");
				params.put("examlevel", this.params.getExamlevel() + "");
				params.put("resultid", this.params.getResultid() + "");

				jsonObjReq = new JsonObjectRequest(url, new JSONObject(params),
						new Response.Listener<JSONObject>() {

							@SuppressLint("NewApi")
							@Override
							public void onResponse(JSONObject response) {
								MyLog.d("Exams", response.toString());
								try {
									// Check for error node in json
									Activity activity = getActivity();
									if (activity != null) {
										String error = response
												.getString("error");
										if (!TextUtils.isEmpty(error)
												&& !TextUtils.equals(error, "0")) {
											connectivity = false;
											refreshMenu();
											String message = response
													.getString("message");
											Utility.showAlertDialog(
													getActivity(), "", message);
											return;
										}
										if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
											if (getActivity() != null) {
												getActivity()
														.invalidateOptionsMenu();
											}
										} else {
											if (getActivity() != null) {
												getActivity()
														.supportInvalidateOptionsMenu();
											}
										}
										MyLog.i("Events", response.toString());
										response.getString("message");
										JSONObject result = response
												.getJSONObject("result");
										// The combined array is read by position: 0 rank, 1 total,
										// 2 highest marks, 3 top scorer, 4 the child's marks, 5
										// average, 6 maximum marks. Fewer than seven entries throw
										// JSONException and no chart is added.
										JSONArray combined = result
												.getJSONArray("combined");
										String marks = combined.getString(4);
										String highest_marks = combined
												.getString(2);
										String maximum_marks = combined
												.getString(6);
										int rank = combined.getInt(0);
										int total = combined.getInt(1);
										String average = combined.getString(5);
										String top_scorer = combined
												.getString(3);
										Bundle args = new Bundle();
										// Order is marks, highest, maximum, each rounded to a whole
										// mark: "78.5" gives 79.
										int[] marks_ = new int[] {
												(int) Math.round(Double.parseDouble(marks)),
												(int) Math.round(Double.parseDouble(highest_marks)),
												(int) Math.round(Double.parseDouble(maximum_marks)) };
										args.putIntArray("marks", marks_);
										// Holds [rank, total], for example [3, 40] for third of
										// forty.
										args.putIntArray("rank", new int[] {
												rank, total });
										args.putString("average", average);
										args.putString("top_scorer",
												top_scorer);
										Fragment f = new BarChartFragment();
										f.setArguments(args);
										FragmentTransaction transaction = getChildFragmentManager()
												.beginTransaction();
										transaction.add(R.id.chart_fragment, f);
										transaction.commitAllowingStateLoss();
										getChildFragmentManager()
												.executePendingTransactions();
									}
								} catch (JSONException e) {
									// JSON error
									e.printStackTrace();
								}

							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								Activity activity = getActivity();
								if (activity != null) {
									connectivity = false;
									refreshMenu();
									MyLog.d("Events Calendar",
											"Error: " + error.getMessage());
									Utility.showAlertDialog(activity, "",
											VolleyErrorHelper.getMessage(error,
													activity));
								}
							}
						});

				// Adding request to request queue
				jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
				MyApplication.getInstance().addToRequestQueue(jsonObjReq,
						tag_json_obj);
			} else {
				((ActionBarActivity) getActivity())
						.setProgressBarIndeterminateVisibility(false);
				refreshMenu();
				Utility.showAlertDialog(getActivity(), "",
						getResources().getString(R.string.no_internet));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests trend data and adds a LineChartFragment; unlike the other loaders it sends only the
	 * student and result ids, and the title is always "Trend".
	 */
	private void getLineChart() {
		JsonObjectRequest jsonObjReq;
		try {
			getActivity().setTitle("Trend");
			ConnectionDetector cd = new ConnectionDetector(getActivity());
			connectivity = cd.isConnectingToInternet();
			if (connectivity) {
				String tag_json_obj = "analytics_api";
				String url = UrlHelper.getApiUrl(context,
						R.string.EXAM_RESULTS_GET_TRENDS);

				Map<String, String> params = new HashMap<String, String>();
				try {
					int studid = new JSONObject(
							PreferenceManager
									.getChildDetails(getActivity())).getInt(
							"id");
					params.put("studentid", studid + "");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				params.put("resultid", this.params.getResultid() + "");

				jsonObjReq = new JsonObjectRequest(url, new JSONObject(params),
						new Response.Listener<JSONObject>() {

							@SuppressLint("NewApi")
							@Override
							public void onResponse(JSONObject response) {
								MyLog.d("Exams", response.toString());
								try {
									// Check for error node in json
									Activity activity = getActivity();
									if (activity != null) {
										String error = response
												.getString("error");
										if (!TextUtils.isEmpty(error)
												&& !TextUtils.equals(error, "0")) {
											connectivity = false;
											refreshMenu();
											String message = response
													.getString("message");
											Utility.showAlertDialog(
													getActivity(), "", message);
											return;
										}
										if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
											if (getActivity() != null) {
												getActivity()
														.invalidateOptionsMenu();
											}
										} else {
											if (getActivity() != null) {
												getActivity()
														.supportInvalidateOptionsMenu();
											}
										}
										MyLog.i("Events", response.toString());
										response.getString("message");
										JSONObject result = response
												.getJSONObject("result");
										// Each key of result becomes an x label, and its value,
										// read as a string, becomes the y value at the same index:
										// {"Term 1": "72"} gives x ["Term 1"] and y ["72"].
										Iterator<?> keys = result.keys();
										ArrayList<String> xValues = new ArrayList<String>();
										ArrayList<String> yValues = new ArrayList<String>();
										while (keys.hasNext()) {
											String currentDynamicKey = (String) keys
													.next();
											xValues.add(currentDynamicKey);
											String currentDynamicValue = result
													.getString(currentDynamicKey);
											yValues.add(currentDynamicValue);
										}
										Bundle args = new Bundle();
										args.putStringArrayList("x_values",
												xValues);
										args.putStringArrayList("y_values",
												yValues);
										Fragment f = new LineChartFragment();
										f.setArguments(args);
										FragmentTransaction transaction = getChildFragmentManager()
												.beginTransaction();
										transaction.add(R.id.chart_fragment, f);
										transaction.commitAllowingStateLoss();
										getChildFragmentManager()
												.executePendingTransactions();
									}
								} catch (JSONException e) {
									// JSON error
									e.printStackTrace();
								}

							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								Activity activity = getActivity();
								if (activity != null) {
									connectivity = false;
									refreshMenu();
									MyLog.d("Events Calendar",
											"Error: " + error.getMessage());
									Utility.showAlertDialog(activity, "",
											VolleyErrorHelper.getMessage(error,
													activity));
								}
							}
						});

				// Adding request to request queue
				jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
				MyApplication.getInstance().addToRequestQueue(jsonObjReq,
						tag_json_obj);
			} else {
				((ActionBarActivity) getActivity())
						.setProgressBarIndeterminateVisibility(false);
				refreshMenu();
				Utility.showAlertDialog(getActivity(), "",
						getResources().getString(R.string.no_internet));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Inflates the retry action; its visibility is set again in onPrepareOptionsMenu each time
		// the menu is redrawn.
		inflater.inflate(R.menu.retry, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		int id = item.getItemId();
		// Home closes the screen through onBackPressed; retry runs getChart again with the same
		// parameters read in onActivityCreated.
		switch (id) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_retry:
			getChart();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("NewApi")
	private void refreshMenu() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Activity activity = getActivity();
			if (activity != null)
				getActivity().invalidateOptionsMenu();
		} else {
			Activity activity = getActivity();
			if (activity != null)
				getActivity().supportInvalidateOptionsMenu();
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Retry is visible exactly when connectivity is false.
		if (connectivity)
			menu.findItem(R.id.action_retry).setVisible(false);
		else
			menu.findItem(R.id.action_retry).setVisible(true);
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Implements the BaseDetailsActivity listener by calling the host's killActivity, so the host
	 * must be a BaseDetailsActivity.
	 */
	@Override
	public void onBackPressed() {
		((BaseDetailsActivity) getActivity()).killActivity();
	}
}
