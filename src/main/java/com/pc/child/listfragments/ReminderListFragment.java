/*
 * Loads a user's reminders into a pull-to-refresh list, filters them by title from the action-bar
 * search, and keeps a copy in the offline DB. A load starts when the activity is created or the
 * page becomes visible, and a pull from either end asks the server for entries past the newest or
 * oldest id held in origItems. A good response is parsed into Reminder objects and merged by mode.
 * Then the stored module count is set, the retry item is hidden and the list is written to the DB.
 * Any failure or lack of network shows the DB copy instead. The connectivity flag, set by each
 * load, decides through a menu rebuild whether the retry item shows.
 */
package com.pc.child.listfragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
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
import com.pc.child.adapters.ReminderAdapter;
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
import com.pc.child.models.Reminder;
import com.pc.child.offlinedata.DB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderListFragment extends PullToRefreshListFragment implements OnQueryTextListener,
		OnRefreshListener<ListView>,SubscribeDialogEventListener {
	

	protected static final String TAG = null;

	private SearchView searchView;
	/**
	 * The full list as last loaded and merged; the id bounds for paging and the search filter both
	 * read it.
	 */
	private ArrayList<Reminder> origItems;

	/**
	 * The list the adapter currently shows: origItems itself after a load, or a filtered copy
	 * after a search.
	 */
	private ArrayList<Reminder> items;

	private Menu menu;

	/**
	 * The last search text, compared without case so that a repeat of the same text does not
	 * rebuild the list.
	 */
	private String lastQuery = "";

	private ContextualUndoAdapter adapter;

	private ArrayAdapter<Reminder> mAdapter;

	private PullToRefreshListView mPullRefreshListView;

	private Context context;
	
/**
 * True after a good load or when a connection check passes; false makes onPrepareOptionsMenu show
 * the retry item.
 */
private boolean connectivity=true;

/**
 * The stored module count as last parsed when the add item was chosen.
 */
private int count;

	
	@Override
	public void onAttach (Activity activity){
		super.onAttach(activity);
		// Kept for the URL, preference, DB and navigation helpers that need a Context.
		context=activity;
	}
	
	
	@Override
	public void onDetach(){
		context=null;
		super.onDetach();
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		BugSenseHandler.sendEvent("Viewed Reminders.");
		super.onViewCreated(view, savedInstanceState);
		// ISVISIBLE is static, so a subscription prompt that a permission check raised earlier is
		// shown again each time this view is created.
		if(SubscriptionUtility.ISVISIBLE){
			SubscriptionHelper.showSubscriptionDialog(getActivity(),ReminderListFragment.this,"Subscribe",getResources().getString(R.string.subscribe_later));
		}
		
	}
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Only the visible case does work, and super is called only then.
		if (isVisibleToUser) {
			showSubscriptionDialog("Reminders");
			// The hint can arrive before the view exists; in that case onActivityCreated does the
			// first load instead.
			if (getView() != null) {
			mPullRefreshListView = getPullToRefreshListView();
			mPullRefreshListView.setOnRefreshListener(this);

			ListView actualListView = mPullRefreshListView.getRefreshableView();

			mPullRefreshListView.setMode(Mode.BOTH);
			
			getReminder(RequestMode.NORMAL);
			}
			super.setUserVisibleHint(isVisibleToUser);
		}
	}
	
/**
 * Shows the subscribe prompt when the permission JSON for the module passes checkPermission, and
 * records the result in the shared ISVISIBLE flag read by onViewCreated.
 */
public void showSubscriptionDialog(String moduleName) {
	JSONObject mdouleJson=RolePermissionTask.getPermissionJson(MyApplication.getInstance(), moduleName);
	boolean isEnabled=RolePermissionTask.checkPermission(mdouleJson);
	if(isEnabled){
		SubscriptionHelper.showSubscriptionDialog(getActivity(),ReminderListFragment.this,"Subscribe","Glad you liked the app. Upgrade your subscription through itsmychild to continue.");
		SubscriptionUtility.ISVISIBLE=true;
	}else{
		SubscriptionUtility.ISVISIBLE=false;
	}
}
	
@Override
public void onLaterClick(Dialog dialog) {
	// Choosing the later option of the subscribe prompt leaves this screen for the dashboard.
	ModuleMaster.navigateToDashboard(getActivity());
	
}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		connectivity=true;
		// The screen is locked to portrait before the first load.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);



		mPullRefreshListView = getPullToRefreshListView();
		mPullRefreshListView.setOnRefreshListener(this);

		ListView actualListView = mPullRefreshListView.getRefreshableView();

		mPullRefreshListView.setMode(Mode.BOTH);
		getReminder(RequestMode.NORMAL);

	}
	
	@SuppressLint("NewApi")
	private void getReminder(final RequestMode mode) {
		try {
			ConnectionDetector cd = new ConnectionDetector(getActivity());

			Boolean isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent) {
				if (mode == RequestMode.NORMAL) {
					// Only a full load hides the list behind the progress view; a paging load
					// relies on the pull indicator.
					setListShown(false);
					setEmptyText(getResources().getString(
							R.string.reminder_message_when_no_data_found));

				}
				// Tag used to cancel the request
				String tag_json_obj = "reminders_api";

				String url = UrlHelper.getApiUrl(context,R.string.REMINDERS_GET_ALL);
				MyLog.i("reminders url", url);

				Map<String, String> params = new HashMap<String, String>();

				String usrid = PreferenceManager.getChildInfo(context,
						"userid").toString();

				params.put("userid", usrid);
				// Paging sends the id bound taken from origItems. With ids 4, 9 and 2 loaded, a
				// pull from the top sends newer with id 9 and a pull from the bottom sends older
				// with id 2.
				if (mode == RequestMode.NEWER) {
					params.put("scrollfor", "newer");
					int id = getLatestId();
					params.put("id", String.valueOf(id));

				}
				if (mode == RequestMode.OLDER) {
					params.put("scrollfor", "older");
					int id = getOldestId();
					params.put("id", String.valueOf(id));

				}
				JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, new JSONObject(
						params), new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						MyLog.d("Notice ", response.toString());
						try {
							String error = response.getString("error");
							// An empty error value or "0" marks success; any other value takes the
							// else branch, which shows the server's message.
							if (TextUtils.isEmpty(error)||TextUtils.equals(error, "0")) {
								MyLog.i("Notice", response.toString());
								// Throws when the response carries no message
								response.getString("message");
								
								
								JSONArray result = response
										.getJSONArray("result");
								MyLog.d(TAG, "Reminder List length:" + result.length());
								ArrayList<Reminder> arr = new ArrayList<Reminder>();
								for (int i = 0; i < result.length(); i++) {
									JSONObject jObj = result.getJSONObject(i);
									Reminder reminder=new Reminder();
									reminder.setId(jObj.getInt("id"));
									reminder.setTitle(jObj.getString("title"));
									// The value is split on runs of whitespace, and the first two
									// pieces become date and time. Example: "D T" gives date "D"
									// and time "T". A value with no whitespace gives an empty time.
									String[] from=jObj.getString("alertreminderdate").split("\\s+");
									reminder.setDate(from[0]);
									reminder.setTime(from.length > 1 ? from[1] : "");
									reminder.setNote(jObj
											.getString("remindernote"));
									reminder.setStatus(jObj
											.getString("status"));
									arr.add(reminder);
								}
								// The page is merged before the count is stored, because the count
								// reads origItems.size() after the merge.
								if (mode == RequestMode.NORMAL) {
									loadList(arr);
								}
								if (mode == RequestMode.NEWER) {
									LoadNewer(arr);
								}
								if (mode == RequestMode.OLDER) {
									LoadOlder(arr);
								}
								// The count is the list's size once the page is merged.
								// onOptionsItemSelected compares this stored value against
								// usage_limit.
								PreferenceManager.setModuleCount(context,"Reminders",String.valueOf(origItems.size()));
								
								// Marks the load as good so the retry item is hidden, then saves
								// the merged list offline.
								hideRefreshButton(true);
								
								storeOfflineData();

							} else {
								// The server's message becomes the empty text shown over the
								// offline copy.
								String message = response.getString("message");
								

								
								hideRefreshButton(false);
								displayOfflineData();
								setListShown(true);
								setEmptyText(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that cannot be parsed falls back to the offline copy, as a
							// failed request does.
							displayOfflineData();
						} catch(Exception e){
							e.printStackTrace();
							displayOfflineData();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						try{
						setListShown(true);
						// VolleyErrorHelper turns the failure into the text shown over the empty
						// list.
						setEmptyText(VolleyErrorHelper.getMessage(error,getActivity()));
						
						MyLog.d("Emergency Contacts", "Error: " + error.getMessage());
						
						hideRefreshButton(false);
						displayOfflineData();
					}catch(Exception e){
						e.printStackTrace();
					}
					}
				});
				// Volley retry policy: a 20000 ms timeout, one retry, and a backoff multiplier of
				// 1.0, so the retry keeps the same timeout.
				jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
	            		20000, 
	            		1, 
	                    1.0f));	
				MyApplication.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);

			} else {
				// With no network the list is taken from the DB at once and the retry item is
				// shown.
				hideRefreshButton(false);
				setListShown(true);
				displayOfflineData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@SuppressLint("NewApi")
	private void storeOfflineData() {
		Activity activity=getActivity();
		if(activity!=null){
			DB db=new DB(activity);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// From Honeycomb on, AsyncTask runs tasks one at a time by default, so the thread
				// pool is named to let this run beside other tasks.
				new POJOMapper().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
			            db);
			}else{
				new POJOMapper().execute(db);
			}
		}
		
	}
	
	@SuppressLint("NewApi")
	private void displayOfflineData() {
		Activity activity=getActivity();
		if(activity!=null){
			DB db=new DB(activity);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new POJOFetcher().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
			            db);
			}else{
				new POJOFetcher().execute(db);
			}
		}
		
	}


	/**
	 * Needs origItems set by an earlier load. The smallest id wins, so with ids 7, 3 and 9 the
	 * result is 3; an empty list returns the start value 100000.
	 */
	private int getOldestId() {
		int min = 100000;
		for (Reminder n : origItems) {
			if (n.getId() < min) {
				min = n.getId();
			}
		}
		return min;
	}

	/**
	 * The largest id wins, so with ids 7, 3 and 9 the result is 9; an empty list returns 0.
	 */
	private int getLatestId() {
		int max = 0;
		for (Reminder n : origItems) {
			if (n.getId() > max) {
				max = n.getId();
			}
		}
		return max;
	}


	/**
	 * Older entries go after the last row, and the pull indicator is released after the adapter is
	 * told.
	 */
	protected void LoadOlder(ArrayList<Reminder> arr) {
		origItems.addAll(origItems.size(), arr);
		mAdapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}

	protected void LoadNewer(ArrayList<Reminder> arr) {
		// The page is reversed and then put at the front. A page of 11, 12 added to 10, 9 gives
		// 12, 11, 10, 9.
		Collections.reverse(arr);
		origItems.addAll(0, arr);
		mAdapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}
	
	
	/**
	 * Replaces the whole list. origItems and items become the same object, and a new adapter is
	 * built over it, so later merges into origItems reach the adapter.
	 */
	private void loadList(ArrayList<Reminder> arr) {
		origItems = arr;
		this.items = arr;
		MyLog.d("Notices Received", origItems.toString());
		mAdapter = new ReminderAdapter(getActivity(), origItems);

		getListView().setAdapter(mAdapter);
		setListShown(true);
	}
	
	

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Reminder reminder = (Reminder) l.getItemAtPosition(position);
		// The tapped reminder is passed to the details screen; the add item passes null instead.
		ModuleMaster.navigateToRemindersDetails(context, reminder);
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.list_fragment_menu, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		((ActionBarActivity) getActivity()).getSupportActionBar().setIcon(R.drawable.dash_top_logo);
		searchView.setOnQueryTextListener(this);
		// Each menu build clears and collapses the search, but the filtered list stays until the
		// text changes.
		searchView.setQuery("", false);
		searchView.setIconified(true);
		searchView.clearFocus();
		this.menu = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onQueryTextChange(String query) {

		// Filtering runs only on a change of text. It keeps the reminders whose title contains the
		// query, ignoring case, so "ab" matches "Lab test", and an empty query keeps all of them.
		if (!query.equalsIgnoreCase(lastQuery)) {
			lastQuery = query;
			// Before any load, or with no reminders, the text is recorded but nothing is filtered.
			if (origItems != null && origItems.size() > 0) {
				setListShown(false);
				items = new ArrayList<Reminder>();
				for (Reminder reminder : origItems) {
					if (reminder.getTitle().toUpperCase()
							.contains(query.toUpperCase())) {
						items.add(reminder);
					}
				}
				mAdapter = new ReminderAdapter(getActivity(), items);
				getListView().setAdapter(mAdapter);
				setListShown(true);
			}
		}

		// Returning false lets the SearchView go on with its own handling.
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
		} else {
			menu.findItem(R.id.action_retry).setVisible(true);
		}
		super.onPrepareOptionsMenu(menu);
	}


	@SuppressLint("NewApi")
	private void hideRefreshButton(boolean connectivity) {
		this.connectivity = connectivity;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Activity activity = getActivity();
			if(activity!=null){
				getActivity().invalidateOptionsMenu();
			}
		} else {
			Activity activity = getActivity();
			if(activity!=null){
				getActivity().supportInvalidateOptionsMenu();
			}
		}

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();



		switch (id) {
		case R.id.action_retry:
			getReminder(RequestMode.NORMAL);
			break;
		case R.id.action_add:
			// The network is checked again here because adding a reminder needs a connection.
			connectivity = new ConnectionDetector(context).isConnectingToInternet();
			if (connectivity) {
				JSONObject jsonObj = RolePermissionTask.getPermissionJson(context, "Reminders");
				boolean isAllowed = RolePermissionTask.isAllowed(jsonObj);
				if (isAllowed) {
					try {
						String countValue = PreferenceManager.getModuleCount(context,"Reminders");
						// The count is the value stored after the last good load. With count 5 and
						// usage_limit 5 the subscribe prompt shows; with count 4 the add screen
						// opens.
						count = Integer.parseInt(countValue);
						int usase_limit = Integer.parseInt(jsonObj
								.getString("usage_limit"));
						MyLog.d("AchievmentsListFragment", "Count:" + count
								+ "Usage Limit:" + usase_limit);
						if (count < usase_limit) {
							ModuleMaster.navigateToRemindersDetails(context,
									null);
						} else {
							SubscriptionHelper.showSubscriptionDialog(context,
									ReminderListFragment.this, getResources()
											.getString(R.string.subscribe),
									getResources().getString(
											R.string.subscribe_later));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						// When isAllowed is false, only a basis of "unlimited" opens the add
						// screen; any other basis does nothing.
						String basis = jsonObj.getString("basis");
						if (basis.equalsIgnoreCase("unlimited")) {

							connectivity = new ConnectionDetector(
									context).isConnectingToInternet();
							if (connectivity) {
								ModuleMaster.navigateToRemindersDetails(
										context, null);
							} else {
								Utility.showAlertDialog(
										context,
										"ItsMyApp",
										"Turn on an internet connection to add a reminder.");
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				Utility.showAlertDialog(context, "ItsMyApp", "Turn on an internet connection to add a reminder.");
			}
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

		// The pulled end picks the mode: the start asks for newer entries and the end for older
		// ones.
		connectivity = new ConnectionDetector(
				context).isConnectingToInternet();

		if (connectivity) {

			if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
				getReminder(RequestMode.NEWER);
			}
			if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
				getReminder(RequestMode.OLDER);
			}
		} else {
			Utility.showAlertDialog(context,
					"ItsMyApp",
					"No internet connection.");
			// With no network no request is sent, so the pull indicator is released here.
			mPullRefreshListView.onRefreshComplete();
		}

	}
	
	/**
	 * Writes every reminder in origItems, as it was when the task was made, to the offline DB
	 * passed as the only parameter; a later page changes origItems meanwhile on the UI thread.
	 */
	private class POJOMapper extends AsyncTask<DB, Void, Void> {
		/**
		 * The copy is made when the task is built, on the main thread.
		 */
		private final ArrayList<Reminder> rows = new ArrayList<Reminder>(origItems);

		@Override
		protected Void doInBackground(DB... params) {
			for (Reminder n : rows) {
				params[0].addReminder(n);
				MyLog.d("Adding Notice Object", n.toString());
			}
			return null;
		}
		
	}
	
	/**
	 * Reads the DB copy in the background and shows it on the main thread.
	 */
	private class POJOFetcher extends AsyncTask<DB, Void, ArrayList<Reminder>> {

		@Override
		protected ArrayList<Reminder> doInBackground(DB... params) {
			ArrayList<Reminder> arr=null;
			// Returns null when the reminders table is empty. onPostExecute then loads an empty
			// list with the no-data text.
			if(!params[0].isEmpty("reminders")){
				arr=params[0].getAllReminders();
				MyLog.d("Getting All Notice Objects", arr.toString());
			}
			
			return arr;
		}

		@Override
		protected void onPostExecute(ArrayList<Reminder> arr) {
			// The screen may have been left meanwhile.
			if(getView()==null){
				return;
			}
			if(arr!=null){
				loadList(arr);	
			}else{
				// An empty list, so that a later pull has a list to add to.
				loadList(new ArrayList<Reminder>());
				setEmptyText(getResources().getString(
						R.string.reminder_message_when_no_data_found));

			}
			// Every failed or offline load ends here, so a pull that led to it is finished.
			mPullRefreshListView.onRefreshComplete();
		}
		
	}
	
	/**
	 * NORMAL replaces the list, NEWER puts the page in front, OLDER adds it at the end.
	 */
	private enum RequestMode {NORMAL, NEWER, OLDER};
}
