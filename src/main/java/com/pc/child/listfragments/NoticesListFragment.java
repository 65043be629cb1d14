/*
 * Shows a pull-to-refresh list of school notices fetched as JSON from a server through Volley. It
 * filters the list by subject from a search box, keeps the last result in a local database table
 * for offline use, and opens a details screen when a notice is tapped, first telling the server
 * that an unread notice was read. Loading starts from either onActivityCreated or
 * setUserVisibleHint, depending on whether the view already exists when the page becomes visible;
 * the isVisible flag carries a load that had to wait. origItems is the shared list: loadList
 * replaces it, LoadNewer and LoadOlder splice into it, the id helpers read its bounds, and
 * POJOMapper writes it to storage. The connectivity flag, set through hideRefreshButton, decides
 * in onPrepareOptionsMenu whether the retry item is shown.
 */
package com.pc.child.listfragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.ContextualUndoAdapter;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.adapters.NoticeAdapter;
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
import com.pc.child.models.Notice;
import com.pc.child.offlinedata.DB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticesListFragment extends PullToRefreshListFragment implements SearchView.OnQueryTextListener, PullToRefreshBase.OnRefreshListener<ListView>, SubscriptionHelper.SubscribeDialogEventListener{

	private PullToRefreshListView mPullRefreshListView;
	private Context context;
	/**
	 * origItems holds every loaded notice and items holds the search-filtered subset; right after
	 * loadList both refer to the same list object.
	 */
	private ArrayList<Notice> origItems, items;
	private SearchView searchView;
	/**
	 * Replaced by each loadList and each changed search query, so LoadNewer and LoadOlder notify
	 * whichever adapter was set last.
	 */
	private ArrayAdapter<Notice> mAdapter;
	private Menu menu;

	private ContextualUndoAdapter adapter;

	/**
	 * Starts empty, so the first non-empty query triggers filtering; it is compared ignoring case.
	 */
	private String lastQuery = "";
	/**
	 * True hides the retry menu item; it is set false whenever a load fails or there is no
	 * connection.
	 */
	private boolean connectivity = true;
	/**
	 * Set when the page became visible before its view existed, so that onActivityCreated performs
	 * the load that could not run then.
	 */
	private boolean isVisible=false;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		BugSenseHandler.sendEvent("Viewed School notices");
		setHasOptionsMenu(true);
		connectivity = true;
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The list can only be configured once the view exists, which is why the deferred load
		// happens here rather than in setUserVisibleHint.
		if (isVisible) {
			mPullRefreshListView = getPullToRefreshListView();
			mPullRefreshListView.setOnRefreshListener(this);
			ListView actualListView = mPullRefreshListView.getRefreshableView();
			// BOTH allows pulling at either end; onRefresh reads which end was pulled.
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			getNotice(RequestMode.NORMAL);
		}

		// ISVISIBLE is a static flag set by showSubscriptionDialog, so the dialog is shown again
		// when the activity is created after the flag was set.
		if (SubscriptionUtility.ISVISIBLE) {
			SubscriptionHelper.showSubscriptionDialog(getActivity(), this,
					"Subscribe", getResources().getString(R.string.subscribe_later));
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		// Only becoming visible does work here; being hidden just passes through to super.
		if (isVisibleToUser) {
			showSubscriptionDialog("Notices");
			// With a view present the load runs now and the deferred flag is cleared; otherwise
			// the flag asks onActivityCreated to load.
			if (getView() != null) {
				isVisible=false;
				mPullRefreshListView = getPullToRefreshListView();
				mPullRefreshListView.setOnRefreshListener(this);
				ListView actualListView = mPullRefreshListView.getRefreshableView();
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				getNotice(RequestMode.NORMAL);
			} else {
				isVisible=true;
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	/**
	 * Reads the module's permission JSON; when checkPermission returns true it shows the
	 * subscription dialog and records that in the static flag read by onActivityCreated.
	 */
	public void showSubscriptionDialog(String moduleName) {	
		JSONObject mdouleJson = RolePermissionTask.getPermissionJson(
				MyApplication.getInstance(), moduleName);
		boolean isEnabled = RolePermissionTask.checkPermission(mdouleJson);
		if (isEnabled) {
			SubscriptionHelper.showSubscriptionDialog(getActivity(), this, "Subscribe",
					"Glad you liked the app. Upgrade your subscription through itsmychild to continue.");
			SubscriptionUtility.ISVISIBLE=true;
		}else {
			SubscriptionUtility.ISVISIBLE = false;
		}
	}
	
	@Override
	public void onLaterClick(Dialog dialog) {
		ModuleMaster.navigateToDashboard(getActivity());
		
	}

	/**
	 * Chooses whether getNotice replaces the list (NORMAL), prepends to it (NEWER) or appends to
	 * it (OLDER), and which paging parameters it sends.
	 */
	private enum RequestMode {
		NORMAL, NEWER, OLDER
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Kept for building URLs and starting activities; onDetach clears it.
		this.context = activity;
		Utility.showAds(context);
	}

	@Override
	public void onDetach() {
		this.context = null;// <---- set to null
		super.onDetach();
	}

	/**
	 * Checks connectivity, then posts the user id, plus for NEWER and OLDER a scrollfor value and
	 * a boundary id, to the notices endpoint. On success it parses the result array into Notice
	 * objects, hands them to the loader matching the mode, hides retry and overwrites the offline
	 * cache; on a server error, a network failure or no connection it shows an alert, shows retry
	 * and falls back to cached notices. Any exception thrown while setting up is only printed.
	 */
	@SuppressLint("NewApi")
	private void getNotice(final RequestMode mode) {

		try{
			// Checking for Internet Connection
			ConnectionDetector cd = new ConnectionDetector(getActivity());

			if (cd.isConnectingToInternet()) {
				// Only a full load hides the list behind the progress view; pull refreshes keep
				// the current list visible while the spinner runs.
				if (mode == RequestMode.NORMAL) {
					setListShown(false);
					setEmptyText("No Records Found");
				}
				String tag_json_obj = "notice_api";
				String url = UrlHelper.getApiUrl(context, R.string.NOTICES_GET_ALL);

				Map<String, String> params = new HashMap<String, String>();
				try {
					// Child details are stored as a JSON string; if it cannot be parsed the
					// request goes out without a userid.
					int userid = new JSONObject(PreferenceManager.getChildDetails(getActivity())).getInt("userid");
					params.put("userid", String.valueOf(userid));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				if (mode == RequestMode.NEWER) {
					params.put("scrollfor", "newer");
					// With loaded ids 12, 15 and 9, NEWER sends id 15 and OLDER sends id 9.
					int id = getLatestId();
					params.put("id", String.valueOf(id));
				}

				if (mode == RequestMode.OLDER) {
					params.put("scrollfor", "older");
					int id = getOldestId();
					params.put("id", String.valueOf(id));
				}

				// Volley sends a request with a non-null JSON body as a POST.
				JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, new JSONObject(params),
						new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						MyLog.d("Notice ", response.toString());
						try {
							String error = response.getString("error");

							// An empty error field or "0" means success; any other value is
							// treated as a server-side refusal.
							if (TextUtils.isEmpty(error)
									|| TextUtils.equals(error, "0")) {
								MyLog.i("Notice", response.toString());
								String message = response.getString("message");

								JSONArray result = response.getJSONArray("result");
								ArrayList<Notice> arr = new ArrayList<Notice>();
								for (int i = 0; i < result.length(); i++) {
									JSONObject jObj = result.getJSONObject(i);
									Notice notice = new Notice();

									notice.setId(jObj.getInt("id"));
									notice.setSubject(jObj
											.getString("subject"));
									notice.setMessage(jObj
											.getString("message"));
									notice.setCreatedTime(jObj
											.getString("createdtime"));
									notice.setIsRead(jObj.getInt("isread"));							
									// filepath is optional, and the literal string "null", which
									// is what getString returns for a JSON null, is treated as
									// having no attachment.
									if (jObj.has("filepath")) {
										String temp = jObj.getString("filepath");
										if (!"null".equals(temp)) {
											notice.setUrl(temp);
										}
									}

									arr.add(notice);
								}

								// Exactly one of these three branches matches the mode.
								if (mode == RequestMode.NORMAL) {
									loadList(arr);
								}

								if (mode == RequestMode.NEWER) {
									LoadNewer(arr);
								}

								if (mode == RequestMode.OLDER) {
									LoadOlder(arr);
								}
								hideRefreshButton(true);
								// Stores whatever origItems holds after the loader ran, so the
								// cache always reflects the whole displayed list, not just this
								// batch.
								storeOfflineData();
							} else {
								String message = response.getString("message");							
								Utility.showAlertDialog(getActivity(),"",message);
								hideRefreshButton(false);
								// The server's message appears both in the alert and as the
								// empty-list text while cached notices are loaded.
								displayOfflineData();

								setListShown(true);
								setEmptyText(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs after either branch and after a caught parse error, so the pull
						// spinner is never left running after a response.
						mPullRefreshListView.onRefreshComplete();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Left before the answer came: there is no list to show it in.
						if (getView() == null)
							return;
						mPullRefreshListView.onRefreshComplete();
						setListShown(true);
						setEmptyText(VolleyErrorHelper.getMessage(error, getActivity()));
						MyLog.d("Emergency Contacts", "Error: " + error.getMessage());

						hideRefreshButton(false);

						displayOfflineData();

						Utility.showAlertDialog(getActivity(),"",VolleyErrorHelper.getMessage(error, getActivity()));
					}
				});

				// 20-second timeout with one retry and a backoff multiplier of 1.0, so the retry
				// also waits 20 seconds.
				jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
				// The tag lets requests in the queue be cancelled as a group.
				MyApplication.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);

			} else {
				// No request is made offline: the retry item is shown and the cached notices are
				// loaded instead.
				Utility.showAlertDialog(getActivity(),"",getResources().getString(R.string.no_internet));
				hideRefreshButton(false);
				mPullRefreshListView.onRefreshComplete();
				setListShown(true);
				displayOfflineData();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int getOldestId() {
		// With an empty origItems this returns Integer.MAX_VALUE.
		int min = Integer.MAX_VALUE;
		for (Notice n : origItems) {
			if (n.getId() < min) {
				min = n.getId();
			}
		}
		return min;
	}

	/**
	 * Returns 0 when origItems is empty, so a NEWER request would then send id 0; onRefresh keeps
	 * both helpers from running while origItems is null.
	 */
	private int getLatestId() {
		int max = 0;
		for (Notice n : origItems) {
			if (n.getId() > max) {
				max = n.getId();
			}
		}
		return max;
	}

	/**
	 * Because both fields point at the same list, later splices into origItems also change items;
	 * setting a new adapter drops any search filter that was active.
	 */
	private void loadList(ArrayList<Notice> arr) {
		origItems = arr;
		items = arr;
		MyLog.d("Notices Received", origItems.toString());
		mAdapter = new NoticeAdapter(getActivity(), origItems);
		getListView().setAdapter(mAdapter);
		setListShown(true);
	}

	@SuppressLint("NewApi")
	private void hideRefreshButton(boolean connectivity) {
		this.connectivity = connectivity;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Activity activity = getActivity();
			if( activity != null ){ 
				getActivity().invalidateOptionsMenu();
			}			
		} else {
			Activity activity = getActivity();
			if( activity != null ){ 
				getActivity().supportInvalidateOptionsMenu();
			}			
		}

	}

	// add items to list after load on scroll list
	protected void LoadOlder(ArrayList<Notice> arr) {
		// Older notices go below the ones already shown.
		origItems.addAll(origItems.size(), arr);
		mAdapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}

	// add items to list after refresh list
	protected void LoadNewer(ArrayList<Notice> arr) {
		// The batch is reversed before insertion at index 0, so a batch [a, b, c] makes the list
		// begin c, b, a.
		Collections.reverse(arr);
		origItems.addAll(0, arr);
		mAdapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}


	/* Offline Requirements */
	private class POJOMapper extends AsyncTask<DB, Void, Void> {

		@Override
		protected Void doInBackground(DB... params) {

			// The table is emptied first so stale notices do not mix with the new list.
			if( !params[0].isEmpty( "notices" )) {
				params[0].emptyTable( "notices" );
			}

			for( Notice n : origItems ) {
				params[0].addNotice(n);
				MyLog.d("Adding Notice Object", n.toString());
			}

			return null;
		}
	}

	/**
	 * Returns null for an empty table so onPostExecute shows a message instead of binding an empty
	 * list.
	 */
	private class POJOFetcher extends AsyncTask<DB, Void, ArrayList<Notice>> {

		@Override
		protected ArrayList<Notice> doInBackground(DB... params) {

			ArrayList<Notice> arr = null;
			if( !params[0].isEmpty( "notices" )) {
				ArrayList<Notice> notices = new ArrayList<Notice>();
				notices = params[0].getAllNotices();
				MyLog.d("Getting All Notice Objects", notices.toString());
				arr = notices;
			}
			return arr;
		}

		@Override
		protected void onPostExecute(ArrayList<Notice> arr) {
			// Left before the read finished: there is no list to show it in.
			if( getView() == null ) {
				return;
			}
			if( arr != null ) {
				// The cached list becomes origItems, so later pulls page from the cached ids.
				loadList(arr);
			} else {
				setEmptyText("No offline data available.");
			}
		}
	}

	@SuppressLint("NewApi")
	private void storeOfflineData() {
		Activity activity = getActivity();
		if( activity != null ){ 
			DB db = new DB(activity);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new POJOMapper().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, db);
			} else {
				new POJOMapper().execute(db);	
			}
		}		
	}

	@SuppressLint("NewApi")
	private void displayOfflineData() {
		Activity activity = getActivity();
		if( activity != null ){ 
			DB db = new DB(activity);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new POJOFetcher().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, db);
			} else {
				new POJOFetcher().execute(db);	
			}
		}		
	}
	
	/**
	 * Posts the user id and the notice id to the read endpoint; success is only logged and
	 * failures raise an alert. The Notice object's own read flag is not changed here.
	 */
	private void setNoticeRead(final Notice notice) {
		try{
			// Checking for Internet Connection
			ConnectionDetector cd = new ConnectionDetector(getActivity());
			if (cd.isConnectingToInternet()) {
				// tag used to cancel the request
				String tag_json_obj = "notice_api";
				Map<String, String> params = new HashMap<String, String>();
				// -1 is sent as the user id when the stored child details cannot be parsed.
				int userid = -1;
				try {
					userid = new JSONObject(PreferenceManager
							.getChildDetails(getActivity())).getInt("userid");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				params.put("userid", userid + "");
				

				params.put("id", notice.getId() + "");

				String url = UrlHelper.getApiUrl(context,
						R.string.NOTICE_SET_READ);

				JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
						new JSONObject(params),
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								MyLog.d("Notice Set Read", response.toString());
								try {
									String error = response.getString("error");

									if (TextUtils.isEmpty(error)
											|| TextUtils.equals(error, "0")) {									
										MyLog.i("Notice Set Read",
												response.toString());
										String message = response
												.getString("message");
									} else {
										String message = response
												.getString("message");
										Utility.showAlertDialog(
												getActivity(), "", message);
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
								MyLog.d("Notice Set Read",
										"Error: " + error.getMessage());
								Utility.showAlertDialog(getActivity(), "",
										VolleyErrorHelper.getMessage(error,
												getActivity()));
							}
						});
				jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
				MyApplication.getInstance().addToRequestQueue(jsonObjReq,
						tag_json_obj);
			} else {
				Utility.showAlertDialog(
						getActivity(),
						"",
						getActivity().getResources().getString(
								R.string.no_internet));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Read from the ListView, so when a search filter is active the position maps into the
		// filtered list.
		Notice notice = (Notice) l.getItemAtPosition(position);
		Intent intent = new Intent(getActivity(), BaseDetailsActivity.class);
		intent.putExtra("type", R.string.NOTICES_DETAILS_FRAGMENT);
		// Only notices with isRead 0 trigger the server call; the details screen opens either way,
		// without waiting for the reply.
		if( notice.getIsRead() == 0 ) {
			setNoticeRead(notice);
		}
		intent.putExtra("data", notice);
		context.startActivity(intent);

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The add action is hidden, and the search view is reset to an empty, collapsed state each
		// time the menu is built.
		inflater.inflate(R.menu.list_fragment_menu, menu);
		MenuItem addItem = menu.findItem(R.id.action_add);
		addItem.setVisible(false);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		//get action bar object used in Fragment
		ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setIcon(R.drawable.dash_top_logo);
		searchView.setOnQueryTextListener(this);
		searchView.setQuery("", false);
		searchView.setIconified(true);
		searchView.clearFocus();

		MenuItem item = menu.findItem(R.id.action_add);
		item.setVisible(false);
		this.menu = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// Changing only the letter case does not refilter, since matching ignores case anyway; for
		// example "exam" matches the subject "Final Exam Dates".
		if (!query.equalsIgnoreCase(lastQuery)) {
			lastQuery = query;
			// Searching does nothing until notices have been loaded.
			if (origItems != null && origItems.size() > 0) {
				setListShown(false);
				items = new ArrayList<>();
				for (Notice notice : origItems) {
					if (notice.getSubject().toUpperCase()
							.contains(query.toUpperCase())) {
						items.add(notice);
					}
				}
				mAdapter = new NoticeAdapter(getActivity(), items);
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
		// Retry is visible only after the last load failed or found no connection.
		if (connectivity) {
			menu.findItem(R.id.action_retry).setVisible(false);
		} else {
			menu.findItem(R.id.action_retry).setVisible(true);
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		switch (id) {
		case R.id.action_retry:
			// Retry always does a full reload that replaces the list.
			getNotice(RequestMode.NORMAL);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// With Mode.BOTH, pulling at the top fetches newer notices and pulling at the bottom
		// fetches older ones; with none loaded yet, either loads the list.
		if (origItems == null) {
			getNotice(RequestMode.NORMAL);
			return;
		}
		// getCurrentMode reports which end the user pulled; either branch runs at most once per
		// pull.
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			getNotice(RequestMode.NEWER);
		}
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			getNotice(RequestMode.OLDER);
		}
	}

	public interface onNoticeEventListener {
		public void onNoticeItemClick(Notice notice);
	}

}
