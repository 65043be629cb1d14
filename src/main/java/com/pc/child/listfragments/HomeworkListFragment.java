/*
 * Shows the child user's homework as a pull-to-refresh list, fetched from the server with Volley,
 * shown through HomeworkAdapter and filtered by subject from the action-bar search. Loading starts
 * when the page becomes visible: setUserVisibleHint loads at once if the view exists, otherwise it
 * sets isVisible so onActivityCreated loads later. getHomeworkObjects sends one request whose mode
 * decides the outcome: NORMAL replaces the list, NEWER prepends and OLDER appends, paging from the
 * highest or lowest id in origItems. A failed load clears the connectivity flag and rebuilds the
 * menu, which reveals a retry item that starts a NORMAL load again.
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
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bugsense.trace.BugSenseHandler;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.ContextualUndoAdapter;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.adapters.HomeworkAdapter;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.helpers.ConnectionDetector;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.MyLog;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.helpers.RolePermissionTask;
import com.pc.child.helpers.SubscriptionHelper;
import com.pc.child.helpers.SubscriptionHelper.SubscribeDialogEventListener;
import com.pc.child.helpers.SubscriptionUtility;
import com.pc.child.helpers.UrlHelper;
import com.pc.child.helpers.Utility;
import com.pc.child.helpers.VolleyErrorHelper;
import com.pc.child.models.Homework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for search text changes, pull-to-refresh gestures and the subscription
 * dialog's "later" button.
 */
public class HomeworkListFragment extends PullToRefreshListFragment implements OnQueryTextListener, OnRefreshListener<ListView> , SubscribeDialogEventListener {

	private String TAG = "HomeworkListFragment";
	/**
	 * Set in onAttach and cleared in onDetach, so the URL lookup and starting the details screen
	 * only work while the fragment is attached.
	 */
	private Context context;
	/**
	 * The list currently on screen; loadList points it at the same list as origItems, and a search
	 * replaces it with a filtered copy.
	 */
	private ArrayList<Homework> items;
	public interface onHomeworkEventListener {
		public void onHomeworkItemClick(Homework homework);
	}
	private Menu menu;
	private enum RequestMode{NORMAL, NEWER, OLDER};
	private ArrayAdapter<Homework> mAdapter;
	/**
	 * Compared case-insensitively, so retyping the same text in another case does not rebuild the
	 * list.
	 */
	private String lastQuery = "";
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * The full unfiltered list that paging adds to and that getOldestId and getLatestId scan; it
	 * stays null until the first successful NORMAL load.
	 */
	private ArrayList<Homework> origItems;
	private ContextualUndoAdapter adapter;
	private SearchView searchView;
	/**
	 * Read by onPrepareOptionsMenu: false makes the retry item visible.
	 */
	private boolean connectivity = true;
	/**
	 * True only while a load is pending because the page became visible before its view existed.
	 */
	private boolean isVisible = false;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		BugSenseHandler.sendEvent("Viewed Homework");
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);
		connectivity = true;
		// Locks the host activity to portrait while this page is shown.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Performs the load that setUserVisibleHint put off until the view existed.
		if(isVisible) {
			mPullRefreshListView = getPullToRefreshListView();
			mPullRefreshListView.setOnRefreshListener(this);
			ListView actualListView = mPullRefreshListView.getRefreshableView();
			mPullRefreshListView.setMode(Mode.BOTH);
			getHomeworkObjects(RequestMode.NORMAL);
		}
		// ISVISIBLE is a static flag set by showSubscriptionDialog, so the dialog is shown again
		// here after the activity is recreated.
		if(SubscriptionUtility.ISVISIBLE){	
			SubscriptionHelper.showSubscriptionDialog(getActivity(), this, "Subscribe",getResources().getString(R.string.subscribe_later));
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			// Runs on every switch to this page, before any load starts.
			showSubscriptionDialog("Homework");
			if (getView() != null) {
				// Clears the deferred flag so onActivityCreated does not load a second time.
				isVisible = false;
				mPullRefreshListView = getPullToRefreshListView();
				mPullRefreshListView.setOnRefreshListener(this);
				ListView actualListView = mPullRefreshListView.getRefreshableView();
				mPullRefreshListView.setMode(Mode.BOTH);
				getHomeworkObjects(RequestMode.NORMAL);
			}
			else {
				// Not created yet; load once the activity is created
				isVisible = true;
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	public void showSubscriptionDialog(String moduleName){
		// Reads the permission JSON for the named module; when checkPermission returns true the
		// dialog is shown and the shared static flag is set, otherwise the flag is cleared.
		JSONObject mdouleJson = RolePermissionTask.getPermissionJson(MyApplication.getInstance(), moduleName);
		boolean isEnabled = RolePermissionTask.checkPermission(mdouleJson);
		if(isEnabled) {
				SubscriptionHelper.showSubscriptionDialog(getActivity(), this, "Subscribe","Glad you liked the app. Upgrade your subscription through itsmychild to continue.");	
				SubscriptionUtility.ISVISIBLE = true;
		} else {
			SubscriptionUtility.ISVISIBLE = false;
		}
	}

	@Override
	public void onLaterClick(Dialog dialog) {
		// Choosing "later" leaves this page for the dashboard instead of closing the dialog only.
		ModuleMaster.navigateToDashboard(getActivity());
	}

	private int getOldestId() {
		// Starts at 100000, so an empty list, or one where every id is 100000 or more, returns
		// 100000; ids 5, 9 and 12 return 5.
		int min = 100000;
		for(Homework h:origItems){
			if(h.getId()<min){
				min = h.getId();
			}
		}
		return min;
	}

	private int getLatestId() {
		// Starts at 0, so an empty list returns 0; ids 5, 9 and 12 return 12.
		int max = 0;
		for(Homework h:origItems){
			if(h.getId()>max){
				max = h.getId();
			}
		}
		return max;
	}

	protected void LoadOlder(ArrayList<Homework> arr) {
		// The adapter built in loadList wraps origItems itself, so adding to it in place and
		// notifying refreshes the view without a new adapter.
		origItems.addAll(origItems.size(), arr);
		mAdapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}

	protected void LoadNewer(ArrayList<Homework> arr) {
		// The batch is reversed before it goes in at index 0: a batch [7, 8] becomes [8, 7] ahead
		// of the existing items.
		Collections.reverse(arr);
		origItems.addAll(0, arr);
		mAdapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}

	private void loadList(ArrayList<Homework> arr) {
		// Both fields share one list here, and a new adapter is built on each full load.
		origItems = arr;
		items = arr;
		MyLog.d("Homework Objects Received",origItems.toString());
		mAdapter = new HomeworkAdapter(getActivity(), origItems);
		getListView().setAdapter(mAdapter);

		setListShown(true);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Mode.BOTH is set, so a pull from the top asks for newer items and a pull from the bottom
		// asks for older ones. Before a first load has succeeded there is nothing to page from, so
		// the pull only ends.
		if(origItems == null) {
			refreshView.onRefreshComplete();
			return;
		}
		if(refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
			getHomeworkObjects(RequestMode.NEWER);
		}
		if(refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
			getHomeworkObjects(RequestMode.OLDER);
		}
	}

	@Override
	public boolean onQueryTextChange(String query) {

		// Filters by case-insensitive substring on the subject, so "mat" matches "Maths" and an
		// empty query keeps every item; nothing happens while origItems is null or empty.
		if(!query.equalsIgnoreCase(lastQuery)) {
			lastQuery = query;
			if(origItems != null && origItems.size()>0){
				setListShown(false);
				items = new ArrayList<Homework>();
				for (Homework homework : origItems) {
					if (homework.getSubject().toUpperCase().contains(query.toUpperCase())) {
						items.add(homework);
					}				
				}
				mAdapter = new HomeworkAdapter(getActivity(), items);
				getListView().setAdapter(mAdapter);
				setListShown(true);
			}
		}
		// Returning false leaves the SearchView's own handling of the change in place.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Filtering already happened in onQueryTextChange, so submitting only removes focus from
		// the search field.
		searchView.clearFocus();
		return false;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		BugSenseHandler.sendEvent("Viewed Homework details");
		// Reading the item from the ListView, not from items, keeps the position consistent with
		// whatever list, filtered or not, the view shows.
		Homework homework = (Homework) l.getItemAtPosition(position);
		Intent intent = new Intent(getActivity(), BaseDetailsActivity.class);
		// The extra is the int id of a string resource, not the string text.
		intent.putExtra("type", R.string.HOMEWORK_DETAILS_FRAGMENT);
		intent.putExtra("data", homework);
		context.startActivity(intent);		
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.list_fragment_menu, menu);

		MenuItem addItem = menu.findItem(R.id.action_add);
		// Search is the only action kept; the add item is hidden, and the search field is reset to
		// an empty, collapsed state each time the menu is built.
		addItem.setVisible(false);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		((ActionBarActivity) getActivity()).getSupportActionBar().setIcon(R.drawable.dash_top_logo);
		searchView.setOnQueryTextListener(this);
		searchView.setQuery("", false);
		searchView.setIconified(true);
		searchView.clearFocus();
		menu.findItem(R.id.action_add).setVisible(false);
		this.menu = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The retry item appears only after the last load failed or found no connection.
		if(connectivity) {
			menu.findItem(R.id.action_retry).setVisible(false);
		}
		else {
			menu.findItem(R.id.action_retry).setVisible(true);
		}
		super.onPrepareOptionsMenu(menu);
	}
	
	@SuppressLint("NewApi")
	private void hideRefreshButton(boolean connectivity) {
		// Stores the flag and then rebuilds the menu so onPrepareOptionsMenu runs with it; the SDK
		// check picks the framework or the support call, and both are skipped while detached.
		this.connectivity = connectivity;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			
				if(getActivity()!=null){
					getActivity().invalidateOptionsMenu();
				}
		}else{
			
			if(getActivity()!=null){
				getActivity().supportInvalidateOptionsMenu();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		switch(id){
		case R.id.action_retry:{
			// Retry always reloads the whole list rather than a page.
			getHomeworkObjects(RequestMode.NORMAL);
		}
		break;
		default:
			break;}
		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("NewApi")
	private void getHomeworkObjects(final RequestMode mode) {
		try{
			ConnectionDetector cd = new ConnectionDetector(getActivity());
			if(cd.isConnectingToInternet()) {
				// HOMEWORK_GET_ALL
				if(mode == RequestMode.NORMAL) {
					// Only a full load hides the list behind the progress view; paging keeps it
					// shown while the pull indicator runs.
					setListShown(false);
					setEmptyText("No Records Found");
				}
				String tag_json_obj = "homework_api";
				String url = UrlHelper.getApiUrl(context, R.string.HOMEWORK_GET_ALL);
				MyLog.d(TAG, "Url : " + url);

				Map<String, String> params = new HashMap<>(); 

				try {
					// The user id comes from the stored child-details JSON; if that fails to
					// parse, the request is sent without a userid.
					JSONObject obj = new JSONObject(PreferenceManager.getChildDetails(getActivity()));
					int userid = obj.getInt("userid");
					params.put("userid", userid+"");
					MyLog.d(TAG, "User Id : " + userid);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				// A pull from the top sends the newest id and one from the bottom the oldest: with
				// ids 3 to 10, the top pull sends scrollfor=newer and id=10.
				if(mode == RequestMode.NEWER) {
					params.put("scrollfor", "newer");
					int id = getLatestId();
					MyLog.d(TAG, "id-NEWER : " + id);
					params.put("id",id+"");
				}

				if(mode == RequestMode.OLDER) {
					params.put("scrollfor", "older");
					int id = getOldestId();
					MyLog.d(TAG, "id-OLDER : " + id);
					params.put("id",id+"");
				}



				// Passing a non-null JSON body makes Volley send this request as a POST.
				JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, new JSONObject(params),new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						MyLog.d("Homework Objects ",response.toString());

						try {

							// A missing "error" key throws and lands in the catch below; an empty
							// value or "0" counts as success.
							String error = response.getString("error");

							if(TextUtils.isEmpty(error) || TextUtils.equals(error, "0")) {

								MyLog.i("Homework Objects",response.toString());		
								String message = response.getString("message");
								JSONArray result = response.getJSONArray("result");
								MyLog.d(TAG,"JSONArray Result : " + result);
								ArrayList<Homework> arr = new ArrayList<Homework>();

								for (int i = 0; i < result.length(); i++) {
									JSONObject jObj = result.getJSONObject(i);
									Homework homework = new Homework();
									homework.setId(jObj.getInt("id"));
									homework.setSubject(jObj.getString("subject"));
									homework.setMessage(jObj.getString("message"));
									homework.setAssignedDate(jObj.getString("assigneddate"));
									homework.setDueDate(jObj.getString("duedate"));
									// filepath is optional, and the literal string "null" is
									// treated as no file.
									if(jObj.has("filepath")) {
										String temp = jObj.getString("filepath");
										if(!"null".equals(temp)) {
											homework.setUrl(temp);
										}
									}
									arr.add(homework);
								}

								if(mode == RequestMode.NORMAL) {loadList(arr);}
								if(mode == RequestMode.NEWER)  {LoadNewer(arr);}
								if(mode == RequestMode.OLDER)  {LoadOlder(arr);}

								hideRefreshButton(true);

							} else {
								// A server-side error shows the server's message both in a dialog
								// and as the list's empty text.
								String message = response.getString("message");
								Utility.showAlertDialog(getActivity(), "", message);
								hideRefreshButton(false);
								setListShown(true);
								setEmptyText(message);
								mPullRefreshListView.onRefreshComplete();
							}

						} catch (JSONException e) {
							// A malformed response is only logged; the pull indicator is not
							// completed on this path.
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The page's view is gone when the screen was left while the request was
						// pending.
						if(getView() == null) {
							return;
						}
						setListShown(true);
						// The same message from VolleyErrorHelper is used both as the empty text
						// and in the dialog.
						setEmptyText(VolleyErrorHelper.getMessage(error, getActivity()));
						MyLog.d("Emergency Contacts", "Error: " + error.getMessage());
						hideRefreshButton(false);
						mPullRefreshListView.onRefreshComplete();
						Utility.showAlertDialog(getActivity(), "", VolleyErrorHelper.getMessage(error, getActivity()));
					}
				});

				int socketTimeout = 20000;// 20 seconds
				// One retry with backoff multiplier 1: Volley adds the current timeout times the
				// multiplier, so the retry waits 40 seconds after the first 20.
				RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1);
				jsonObjReq.setRetryPolicy(policy);
				// The tag is handed with the request to the application's shared request queue.
				MyApplication.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
			} else {
				// Offline, no request is sent; the retry item is shown and any running pull is
				// completed.
				Utility.showAlertDialog(getActivity(), "", getResources().getString(R.string.no_internet));
				hideRefreshButton(false);
				setListShown(true);
				mPullRefreshListView.onRefreshComplete();
			}
		}catch(Exception e){e.printStackTrace();}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
		// Attaching also triggers the ad display for the host activity.
		Utility.showAds(this.context);
	}

	@Override
	public void onDetach() {
		// Cleared so the detached activity is no longer referenced; callbacks that use context
		// after this point fail.
		this.context = null;
		super.onDetach();		
	}
}
