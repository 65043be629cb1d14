/*
 * Shows a child's normal or emergency messages from the server as a pull-to-refresh list, with a
 * search filter in the action bar. The "data" argument picks the message type. That type selects
 * the request URLs and queue tags, and it is passed on to the adapter and the details screen. The
 * first load runs only once the page is visible and has a view: setUserVisibleHint loads at once
 * when a view exists, and otherwise sets isVisible so that onActivityCreated loads instead. Pulls
 * from the top or bottom fetch messages newer or older than the ids already held and merge them
 * into origItems. Each request's outcome sets connectivity and rebuilds the menu, which shows a
 * retry item only after a failure.
 */
package com.pc.child.listfragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bugsense.trace.BugSenseHandler;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.ContextualUndoAdapter;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.adapters.MessageAdapter;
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
import com.pc.child.models.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****************** displays normal or emergency messages with pull-to-refresh and search *************************/
public class MessageListFragment extends PullToRefreshListFragment implements
		SearchView.OnQueryTextListener,
		PullToRefreshBase.OnRefreshListener<ListView>,SubscriptionHelper.SubscribeDialogEventListener {

	// Log tag
	private static final String TAG = MessageListFragment.class
			.getSimpleName();
	/**
	 * The adapter now attached to the list. loadList and every search replace it, so
	 * notifyDataSetChanged reaches only the latest one.
	 */
	private ArrayAdapter<Message> mAdapter;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Holds the full list from the last full load plus any merged pages. It stays null until a
	 * first load succeeds, and onRefresh relies on that to skip paging.
	 */
	private ArrayList<Message> origItems;
	/**
	 * Holds the list shown for the current search. After loadList it is the same list object as
	 * origItems.
	 */
	private ArrayList<Message> items;
	private SearchView searchView;
	/**
	 * The last search text that was acted on. It starts empty, so an empty query at first changes
	 * nothing.
	 */
	private String lastQuery = "";
	private Menu menu;
	private ContextualUndoAdapter adapter;
	/**
	 * Read by onPrepareOptionsMenu: false shows the retry item. hideRefreshButton sets it after
	 * each request.
	 */
	private boolean connectivity = true;
	/**
	 * Set in onAttach and cleared in onDetach. It is used to build URLs and to start the details
	 * activity.
	 */
	private Context context;
	private String baseDetailsExtra = "";
	/**
	 * True when the page became visible before its view existed, which tells onActivityCreated to
	 * do the first load.
	 */
	private boolean isVisible=false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Arguments must carry "data" as "normal" or "emergency"; a missing value throws here, and
        // any other value leaves the request URL and tag empty in getMessages.
        baseDetailsExtra = getArguments().getString("data");

        if(baseDetailsExtra.equals("normal"))
            BugSenseHandler.sendEvent("Viewed School messages");
        else if(baseDetailsExtra.equals("emergency"))
            BugSenseHandler.sendEvent("Viewed Emergency messages");

		// We have a menu item to show in action bar.
		setHasOptionsMenu(true);
		connectivity = true;

		// Locks the whole hosting activity to portrait, not only this page.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// list was made visible before the view existed, so load it now
		if (isVisible) {
			mPullRefreshListView = getPullToRefreshListView();
			mPullRefreshListView
					.setOnRefreshListener(MessageListFragment.this);

			ListView refreshableView = mPullRefreshListView
					.getRefreshableView();

			// Enables pulling from both ends. onRefresh maps a pull from the top to newer messages
			// and a pull from the bottom to older ones.
			mPullRefreshListView.setMode(Mode.BOTH);
            getMessages(RequestMode.NORMAL);
		}
		// ISVISIBLE is a static flag written by showSubscriptionDialog, so a prompt raised earlier
		// is raised again whenever this fragment's activity is created while the flag is still
		// set.
		if(SubscriptionUtility.ISVISIBLE)
		SubscriptionHelper.showSubscriptionDialog(getActivity(), this, "Subscribe", "Hope you liked the App. Upgrade now to continue.");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Only the becoming-visible case does anything; hiding the page leaves state alone.
		if (isVisibleToUser) {
			baseDetailsExtra = getArguments().getString("data");
			MyLog.d(TAG, "baseDetailsExtra:" + baseDetailsExtra);
			// The match here ignores case, unlike the exact equals used by the request methods.
			if (baseDetailsExtra.equalsIgnoreCase("normal"))
				showSubscriptionDialog("Messages");
			else if (baseDetailsExtra.equalsIgnoreCase("emergency"))
				showSubscriptionDialog("Emergency messages");
			// The view exists, so the first load can run now and the deferred flag is cleared.
			if (getView() != null) {
				isVisible = false;
				mPullRefreshListView = getPullToRefreshListView();
				mPullRefreshListView
						.setOnRefreshListener(MessageListFragment.this);

				ListView refreshableView = mPullRefreshListView
						.getRefreshableView();

				mPullRefreshListView.setMode(Mode.BOTH);
                getMessages(RequestMode.NORMAL);
				super.setUserVisibleHint(isVisibleToUser);
			} else {
				// No view yet, so the load is left to onActivityCreated.
				isVisible = true;
			}
		}
	}

	/**
	 * Shows the subscribe dialog when checkPermission accepts the module's permission JSON. The
	 * outcome is recorded in the static ISVISIBLE flag that onActivityCreated reads.
	 */
	public void showSubscriptionDialog(String moduleName) {
		JSONObject mdouleJson = RolePermissionTask.getPermissionJson(
				MyApplication.getInstance(), moduleName);
		boolean isEnabled = RolePermissionTask.checkPermission(mdouleJson);
		if (isEnabled) {
			SubscriptionHelper
					.showSubscriptionDialog(
							getActivity(),
							this,
							"Subscribe",
							"Glad you liked the app. Upgrade your subscription through brightnest to continue.");
			SubscriptionUtility.ISVISIBLE = true;
		} else
			SubscriptionUtility.ISVISIBLE = false;
	}

	@Override
	public void onLaterClick(Dialog dialog) {
		ModuleMaster.navigateToDashboard(getActivity());
	}

	/************ gets the message list from server ****************/
	@SuppressLint("NewApi")
	private void getMessages(RequestMode mode) {
		try {
			// check for the internet connection
			if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {

				// Only a full load hides the list behind the progress indicator. Paging keeps the
				// list on screen and relies on the pull indicator.
				if (mode == RequestMode.NORMAL) {
					setListShown(false);
					setEmptyText("No Records Found");
				}
				// For an unknown type, both the tag and the URL stay empty.
				String tag_json_obj = "";
				String url = "";
				if (baseDetailsExtra.equals("normal")) {
					tag_json_obj = "messaging_api";
					url = UrlHelper.getApiUrl(context,
							R.string.MESSAGING_GET_ALL);
				} else if (baseDetailsExtra.equals("emergency")) {
					tag_json_obj = "emergency_messaging_api";
					url = UrlHelper.getApiUrl(context,
							R.string.EMERGENCY_MESSAGING_GET_ALL);
				}
				Map<String, String> params = new HashMap<String, String>();
				// The userid comes from the stored child details JSON. If parsing fails, the
				// request is sent without it.
				try {
					JSONObject childObj = new JSONObject(
							PreferenceManager.getChildDetails(getActivity()));
					int userid = childObj.getInt("userid");
					params.put("userid", userid + "");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// For example, with ids 12, 15 and 9 held, NEWER sends id 15 and OLDER sends id 9.
				if (mode == RequestMode.NEWER) {
					params.put("scrollfor", "newer");
					int id = getLatestId();
					params.put("id", id + "");
				}
				if (mode == RequestMode.OLDER) {
					params.put("scrollfor", "older");
					int id = getOldestId();
					params.put("id", id + "");
				}
				// Creating a new json object request
				JsonObjectRequest jsonObjReq = new JsonObjectRequest(
						url, (new JSONObject(params)),

						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {

								MyLog.d("Messages ", response.toString());
								try {
									// A missing "error" key throws and is caught below, leaving
									// the list unchanged. An "error" of "" or "0" counts as
									// success.
									String error = response.getString("error");
									// checking whether there is any error
									if (TextUtils.isEmpty(error)
											|| TextUtils.equals(error, "0")) {
										MyLog.i("Messages", response.toString());
										String message = response.getString("message");
										// getting the result array from
										// repsonse
										JSONArray result = response
												.getJSONArray("result");
										ArrayList<Message> arr = new ArrayList<>();
										// parsing each json object and storing
										// them into the list.
										for (int i = 0; i < result.length(); i++) {
											JSONObject jObj = result
													.getJSONObject(i);
											Message msg = new Message();
											msg.setId(jObj.getInt("id"));
											msg.setMessage(jObj
													.getString("message"));
											msg.setCreatedTime(jObj
													.getString("createdtime"));
											msg.setIsRead(jObj.getInt("isread"));
											if (jObj.has("filepath")) {
												String temp = jObj.getString("filepath");
												// JSONObject.getString turns a JSON null into the
												// text "null", so that value leaves the url unset.
												if (!"null".equals(temp))
													msg.setUrl(temp);
											}
											arr.add(msg);
										}

										// Exactly one branch runs: a full load replaces the list,
										// and a paging load merges the results into it.
										if (mode == RequestMode.NORMAL)
											loadList(arr);
										if (mode == RequestMode.NEWER)
											LoadNewer(arr);
										if (mode == RequestMode.OLDER)
											LoadOlder(arr);
										// Marks the request as succeeded, which hides the retry
										// item.
										hideRefreshButton(true);
									} else {
										String message = response.getString("message");
										Utility.showAlertDialog(getActivity(), "", message);
										hideRefreshButton(false);
										// The server's message appears both in the dialog and as
										// the empty-list text.
										setListShown(true);
                                        setEmptyText(message);
										mPullRefreshListView.onRefreshComplete();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// The page's view is gone when the screen was left while the
								// request was pending.
								if (getView() == null)
									return;
								setListShown(true);
								setEmptyText(VolleyErrorHelper.getMessage(error,
										getActivity()));
								MyLog.d("Messages", "Error: " + error.getMessage());
								hideRefreshButton(false);
								mPullRefreshListView.onRefreshComplete();
								Utility.showAlertDialog(getActivity(), "",
										VolleyErrorHelper
												.getMessage(error,getActivity()));

							}
						});

				// Uses a 20000 ms timeout with one retry. The backoff multiplier of 1.0 gives the
				// retry the same 20-second wait.
				jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
				// Adding request to request queue
				MyApplication.getInstance().addToRequestQueue(jsonObjReq,
						tag_json_obj);
			} else {
				// Without a connection, the method shows the alert, reveals the retry item and
				// ends any running pull.
				Utility.showAlertDialog(getActivity(), "", getResources()
						.getString(R.string.no_internet));
				hideRefreshButton(false);
				setListShown(true);
				mPullRefreshListView.onRefreshComplete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/************ marks a message as read on the server ****************/
	private void setMessageRead(Message message) {
		try {
			// check for the internet connection
			if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {

				String tag_json_obj = "";
				String url = "";
				// Both types use the same set-read URL; only the queue tag differs.
				if (baseDetailsExtra.equals("normal")) {
					tag_json_obj = "messaging_api";
					url = UrlHelper.getApiUrl(context,
							R.string.MESSAGING_SET_READ);
				} else if (baseDetailsExtra.equals("emergency")) {
					tag_json_obj = "emergency_messaging_api";
					url = UrlHelper.getApiUrl(context,
							R.string.MESSAGING_SET_READ);
				}
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject childObj = new JSONObject(
							PreferenceManager.getChildDetails(getActivity()));
					int userid = childObj.getInt("userid");
					params.put("userid", userid + "");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// The message id is sent as text, matching the string map.
				params.put("id", message.getId()+"");
				// Creating a new json object request
				JsonObjectRequest jsonObjReq = new JsonObjectRequest(
						url, (new JSONObject(params)),

						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {

								MyLog.d("Message Set Read", response.toString());
								try {
									String error = response.getString("error");
									// checking whether there is any error
									if (TextUtils.isEmpty(error)
											|| TextUtils.equals(error, "0")) {
										MyLog.i("Message Set Read", response.toString());
										String message = response.getString("message");
									} else {
										String message = response.getString("message");
										Utility.showAlertDialog(getActivity(), "", message);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								MyLog.d("Message Set Read", "Error: " + error.getMessage());
                                Utility.showAlertDialog(getActivity(), "",
                                        VolleyErrorHelper.getMessage(error,context));
							}
						});

				jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
				// Adding request to request queue
				MyApplication.getInstance().addToRequestQueue(jsonObjReq,
						tag_json_obj);
			} else {
				Utility.showAlertDialog(getActivity(), "", getActivity().getResources()
						.getString(R.string.no_internet));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the smallest id in origItems, or 100000 when the list is empty or every id is
	 * larger. For example, ids 12, 15 and 9 give 9.
	 */
	private int getOldestId() {
		int min = 100000;
		for (Message n : origItems) {
            if (n.getId() < min)
				min = n.getId();
		}
		return min;
	}

	/**
	 * Returns the largest id, or 0 for an empty list. For example, ids 12, 15 and 9 give 15.
	 */
	private int getLatestId() {
		int max = 0;
		for (Message n : origItems) {
            if (n.getId() > max)
				max = n.getId();
		}
		return max;
	}
	/**
	 * Appends the older page to the end of origItems.
	 */
	protected void LoadOlder(ArrayList<Message> arr) {
		origItems.addAll(origItems.size(), arr);
		mAdapter.notifyDataSetChanged();
		// Ends the pull animation so that another pull can start.
		mPullRefreshListView.onRefreshComplete();

	}

	/**
	 * Prepends the batch in reverse order. For example, a batch [a, b, c] becomes [c, b, a] and
	 * goes in front of the existing items.
	 */
	protected void LoadNewer(ArrayList<Message> arr) {
		Collections.reverse(arr);
		origItems.addAll(0, arr);
		mAdapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();

	}

	/*************
	 * IMP: this function loads full list and second it refreshes the array
	 * holder with new data.
	 *********************/
	private void loadList(ArrayList<Message> arr) {
		// Both fields refer to one list, so a later page merge also changes items until a search
		// replaces it.
		origItems = arr;
		items = arr;
		MyLog.d("Messages Received", origItems.toString());
		mAdapter = new MessageAdapter(getActivity(), origItems,
                baseDetailsExtra);
		getListView().setAdapter(mAdapter);
		setListShown(true);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
        if(baseDetailsExtra.equals("normal"))
            BugSenseHandler.sendEvent("Viewed School messages Details");
        else if(baseDetailsExtra.equals("emergency"))
            BugSenseHandler.sendEvent("Viewed Emergency messages Details");
		// The message is read from the list view, so it comes from whatever filtered adapter is
		// attached.
		Message message = (Message) l.getItemAtPosition(position);

		Intent intent = new Intent(getActivity(),BaseDetailsActivity.class);
		intent.putExtra("type", R.string.MESSAGE_DETAILS_FRAGMENT);
		// Only unread messages (isRead 0) trigger the server call. The detail screen gets the
		// message as "data" and the type as "data2".
		if(message.getIsRead()==0)
		setMessageRead(message);
		intent.putExtra("data", message);
		intent.putExtra("data2", baseDetailsExtra);
		context.startActivity(intent);

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu items for use in the action bar
		inflater.inflate(R.menu.list_fragment_menu, menu);
		// The add item is hidden. Retry visibility is handled in onPrepareOptionsMenu.
		MenuItem addItem = menu.findItem(R.id.action_add);
		addItem.setVisible(false);
		// Get the SearchView
		MenuItem searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		((ActionBarActivity) getActivity()).getSupportActionBar().setIcon(
				R.drawable.dash_top_logo);
		searchView.setOnQueryTextListener(this);

		// Each menu creation resets the search to empty and collapsed. lastQuery is not reset
		// here.
		searchView.setQuery("", false);
		searchView.setIconified(true);
		searchView.clearFocus();
		menu.findItem(R.id.action_add).setVisible(false);
		this.menu = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// Text that differs only in case from the last query is skipped.
		if (!query.equalsIgnoreCase(lastQuery)) {
			lastQuery = query;
			if (origItems != null && origItems.size() > 0) {
				setListShown(false);
				items = new ArrayList<>();
				for (Message message : origItems) {
					// Matches case-insensitive substrings; for example, "exam" matches "EXAM
					// tomorrow". An empty query matches every message.
					if (message.getMessage().toUpperCase().contains(query.toUpperCase()))
						items.add(message);
				}
				mAdapter = new MessageAdapter(getActivity(), items,
                        baseDetailsExtra);
				getListView().setAdapter(mAdapter);
				setListShown(true);
			}

		}

		// Returning false leaves the SearchView's default handling in place.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {

		searchView.clearFocus();
		return false;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (connectivity) {
			menu.findItem(R.id.action_retry).setVisible(false);
		} else
			menu.findItem(R.id.action_retry).setVisible(true);
		super.onPrepareOptionsMenu(menu);
	}

	@SuppressLint("NewApi")
	private void hideRefreshButton(boolean connectivity) {
		this.connectivity = connectivity;
		// From Honeycomb the platform method is used; older versions go through the support
		// method.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Activity activity  = this.getActivity();
			if(activity!=null) {
				getActivity().invalidateOptionsMenu();
			}
		} else {
			Activity activity  = this.getActivity();
			if(activity!=null) {
				getActivity().supportInvalidateOptionsMenu();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		// Retry always does a full reload, never a page.
		case R.id.action_retry:
			getMessages(RequestMode.NORMAL);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Mode.BOTH is set on the list: pulling from the top loads newer messages, and pulling
		// from the bottom loads older ones. Before a first load has succeeded there is nothing to
		// page from, so the pull only ends.
		if (origItems == null) {
			refreshView.onRefreshComplete();
			return;
		}
		// Only one of these two modes can be current during a pull.
		if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
			getMessages(RequestMode.NEWER);
		}
		if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
			getMessages(RequestMode.OLDER);

		}
	}

	/**
	 * NORMAL replaces the whole list, NEWER fetches ids above the largest held, and OLDER fetches
	 * ids below the smallest held.
	 */
	private enum RequestMode {
		NORMAL, NEWER, OLDER
	}

	/**
	 * A callback contract that receives a clicked message and a condition string.
	 */
	public interface onMessageEventListener {
		public void onMessageItemClick(Message message, String condition);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		// Ads are shown as soon as the page attaches to an activity.
		Utility.showAds(context);
	}

	@Override
	public void onDetach() {
		// Clears the stored context so that this page no longer refers to its activity once
		// detached.
		context = null;
		super.onDetach();
	}

}
