/*
 * Shows a child's health documents as a searchable list, loaded from the server with a Volley JSON
 * request and falling back to a SQLite cache. Becoming visible (setUserVisibleHint, or
 * onViewCreated when the view did not exist yet) triggers getHealthDocuments. A good response
 * fills the list, and POJOMapper rewrites the cache in the background and passes missing files to
 * DownloadService. A network failure, an error reply or no connection runs POJOFetcher instead,
 * which loads cached rows through loadList. The connectivity flag, read by onPrepareOptionsMenu
 * after refreshMenu, decides whether the retry action shows.
 */
package com.pc.child.listfragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.ContextualUndoAdapter;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.adapters.HealthDocumentsAdapter;
import com.pc.child.helpers.ConnectionDetector;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.MyLog;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.helpers.RolePermissionTask;
import com.pc.child.helpers.SubscriptionHelper;
import com.pc.child.helpers.SubscriptionUtility;
import com.pc.child.helpers.UrlHelper;
import com.pc.child.helpers.VolleyErrorHelper;
import com.pc.child.models.DownloadManager;
import com.pc.child.models.HealthDocument;
import com.pc.child.offlinedata.DB;
import com.pc.child.services.DownloadService;
import com.pc.child.services.FolderPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HealthDocumentsListFragment extends ListFragment implements SearchView.OnQueryTextListener,
		SubscriptionHelper.SubscribeDialogEventListener {
	private final static String TAG = "HealthDocumentsListFragment";
	private Menu menu;
	/**
	 * Set in onAttach and null after onDetach; the request callbacks, refreshMenu and the cast in
	 * onCreateView all go through it.
	 */
	private Activity context;
	private SearchView searchView;
	/**
	 * The last search text seen; a query equal to it ignoring case does no filtering.
	 */
	private String lastQuery = "";
	/**
	 * origItems is the full list from the server or the cache; items is the list currently shown,
	 * equal to origItems after a load and a filtered copy after a search. POJOMapper caches
	 * whatever items refers to when it runs.
	 */
	private ArrayList<HealthDocument> items, origItems;
	private ArrayAdapter<HealthDocument> mAdapter;
	private ContextualUndoAdapter adapter;
	/**
	 * Cleared after an error reply, a failed request or no connection, so the next
	 * onPrepareOptionsMenu shows the retry action.
	 */
	private boolean connectivity = true;
	/**
	 * Records that the tab became visible before the view existed, so onViewCreated runs the load.
	 */
	private boolean isVisible = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		connectivity = true;
		((ActionBarActivity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		return super.onCreateView(inflater, container, savedInstanceState); 
	}

	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
       
        // Runs the load that setUserVisibleHint deferred because getView() was still null then.
        if (isVisible) {
			getHealthDocuments();
		}
        MyLog.d(TAG, "SubscriptionUtility.ISVISIBLE:" + SubscriptionUtility.ISVISIBLE);
     }
	
	//Get Dialog Box on Fragment when the tab is clicked
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each time the tab becomes visible the subscription dialog is checked and the list
        // reloads, or the reload is deferred through isVisible.
        if (isVisibleToUser) {
        	MyLog.d(TAG, "isVisibleToUser");
        	showSubscriptionDialog();
        	if (getView() != null) {
					isVisible = false;
					getHealthDocuments();
				} else {
					isVisible = true;
				}
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
	
	
	public void showSubscriptionDialog() {
								// Reads the permission JSON for the "Health Documents" module;
								// when checkPermission returns true the dialog shows and the
								// static SubscriptionUtility.ISVISIBLE flag, which other code can
								// read, is set.
								JSONObject mdouleJson = RolePermissionTask.getPermissionJson(
										MyApplication.getInstance(), "Health Documents");
								boolean isEnabled = RolePermissionTask.checkPermission(mdouleJson);
								MyLog.d(TAG, "isEnabled" + isEnabled);
								// Subscription is enabled
								if (isEnabled) {
									SubscriptionHelper.showSubscriptionDialog(context, HealthDocumentsListFragment.this,
											"Subscribe",
											"Glad you liked the app. Upgrade your subscription through itsmychild to continue.");
									SubscriptionUtility.ISVISIBLE = true;
								// Non Subscription
								} else {
									SubscriptionUtility.ISVISIBLE = false;
								}
	}
	
		
	@Override
	public void onLaterClick(Dialog dialog) {
		// Choosing "later" leaves this screen for the dashboard instead of showing the list.
		ModuleMaster.navigateToDashboard(getActivity());
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);			
	}
	
	
	/**
	 * Checks connectivity first; with a connection it posts the student id and handles the reply
	 * in the listeners below, and without one it shows the no-internet text and the cache.
	 */
	private void getHealthDocuments() {
		try {
			ConnectionDetector cd = new ConnectionDetector(context);
			connectivity = cd.isConnectingToInternet();

			if (connectivity) {
				// Hides the list behind the progress view until a callback calls
				// setListShown(true); the empty text set now shows if the result array is empty.
				setListShown(false);
				setEmptyText(getResources().getString(R.string.health_documents_message_when_no_data_found));

				String tag_json_obj = "health_document_api";
				String url = UrlHelper.getApiUrl(context, R.string.HEALTH_GET_ALL);
				Map<String, String> params = new HashMap<String, String>();
				String studid = PreferenceManager.getChildInfo(context, "id").toString();
				params.put("studentid", studid);

				// With a non-null JSON body Volley sends this request as a POST with the params as
				// its JSON body.
				JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
						new JSONObject(params),
						new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						MyLog.d("Health Documents", response.toString());
						try {
							String error = response.getString("error");
							// Any non-empty "error" other than "0" counts as a server error, e.g.
							// "1" shows the server's message over the cached list. "0" or "" goes
							// on to parse "result". A missing "error" key throws and ends in the
							// catch below.
							if (!TextUtils.isEmpty(error) && !TextUtils.equals(error, "0") ) {
								String message = response.getString("message");
								connectivity = false;
								refreshMenu();
								displayOfflineData();
								setListShown(true);
								setEmptyText(message);
							} else {
								MyLog.i("Health Documents", response.toString());

								response.getString("message");
								JSONArray result = response.getJSONArray("result");	            
								// A new list each time; items points to the same list, so search
								// and storeOfflineData start from the full set.
								origItems = new ArrayList<HealthDocument>();
								for (int i =0; i < result.length(); i++) {
									JSONObject jObj = result.getJSONObject(i);
									HealthDocument document = new HealthDocument();
									document.setId(jObj.getInt("id"));
									document.setTitle(jObj.getString("title"));
									document.setDate(jObj.getString("reportdate"));
									document.setUrl(jObj.getString("filepath"));

									origItems.add(document);
								}
								items = origItems;
								MyLog.d("Health Documents Received", origItems.toString());
								mAdapter =  new HealthDocumentsAdapter(context, origItems);
								getListView().setAdapter(mAdapter);						
								setListShown(true);
								refreshMenu();
								// Runs after the adapter is set; the background task reads items
								// as it is at that point.
								storeOfflineData();
							}	         
						} catch(Exception e){
							e.printStackTrace();
							displayOfflineData();
						}         
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							// Volley gives up after its retries: error text, cached rows, and
							// retry shown through refreshMenu. Exceptions here, e.g. after the
							// fragment was detached, are swallowed.
							setListShown(true);
							setEmptyText(VolleyErrorHelper.getMessage(
									error, context));
							MyLog.d("Emergency Contacts", "Error: " + error.getMessage());
							displayOfflineData();
							connectivity = false;
							refreshMenu();
						} catch(Exception e){}
					}
				});

				//Volley's default timeout is 2.5 seconds. Hence increasing it.
				jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				// The tag groups this request in the application's queue under
				// "health_document_api".
				MyApplication.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
			} else {
				// connectivity is already false from the detector, so refreshing the menu shows
				// retry.
				refreshMenu();
				setListShown(true);
				setEmptyText(getResources().getString(R.string.no_internet));
				//Get data from sqlite
				displayOfflineData();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public interface onHealthDocumentEventListener {
		void onHealthDocumentAddClick();
		void onHealthDocumentItemClick(HealthDocument homework);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {		
		// Reads from the adapter currently set, which may be the filtered one, so the position
		// maps to the item the user tapped.
		HealthDocument document = (HealthDocument) l.getItemAtPosition(position);
		ModuleMaster.navigateToHealthDocumentDetails(context, document);
		super.onListItemClick(l, v, position, id);
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The add action is hidden, and the search box is reset to empty and collapsed each time
		// the menu is built.
		inflater.inflate(R.menu.list_fragment_menu, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		MenuItem addItem =  menu.findItem(R.id.action_add);
		addItem.setVisible(false);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		((ActionBarActivity)getActivity()).getSupportActionBar().setIcon(R.drawable.dash_top_logo);
		searchView.setOnQueryTextListener(this);
		searchView.setQuery("", false);
		searchView.setIconified(true);
		searchView.clearFocus();
		this.menu = menu;		
		super.onCreateOptionsMenu(menu, inflater);
	}


	@Override
	public boolean onQueryTextChange(String query) {		
		// Case-insensitive substring match on the title, e.g. "blo" keeps "Blood Test". An empty
		// query matches every item and restores the full list. It builds a new adapter each time
		// and returns false so SearchView keeps its default handling.
		if (!query.equalsIgnoreCase(lastQuery)) {
			lastQuery = query;
			// The query is recorded even when nothing is loaded yet, so nothing is filtered then.
			if (origItems != null && origItems.size() > 0) {
				setListShown(false);
				items = new ArrayList<HealthDocument>();					

				//Search for matching queries in the title field of the health documents
				for (HealthDocument document : origItems) {
					if (document.getTitle().toUpperCase().contains(query.toUpperCase())) {
						items.add(document);
					}
				}				
				mAdapter =  new HealthDocumentsAdapter(context, items);
				getListView().setAdapter(mAdapter);				
				setListShown(true);	
			}
		}
		return false;
	}


	@Override
	public boolean onQueryTextSubmit(String query) {
		// Only hides the keyboard; the list was already filtered as the text changed.
		searchView.clearFocus();
		return false;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.action_retry: {
			// Retry runs the full load again, connectivity check included.
			getHealthDocuments();
			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (connectivity) {
			// Retry is visible only while connectivity is false.
			menu.findItem(R.id.action_retry).setVisible(false);
		} else {
			menu.findItem(R.id.action_retry).setVisible(true);
		}		
		super.onPrepareOptionsMenu(menu);
	}
	

	@SuppressLint("NewApi")
	private void refreshMenu() {
		// Invalidating makes the system call onPrepareOptionsMenu again; API 11 and later use the
		// framework call, older versions the support one. Nothing happens once detached.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if ((ActionBarActivity)this.context != null)
				((ActionBarActivity)this.context).invalidateOptionsMenu();
		} else { //Older versions of android
			if ((ActionBarActivity)this.context != null)
				((ActionBarActivity)this.context).supportInvalidateOptionsMenu();
		}	
	}
	
	
	@Override
	public void onAttach(Activity activity) {		
		super.onAttach(activity);
		// Callbacks use this reference. It is cleared in onDetach.
		context = activity;
	}


	@Override
	public void onDetach() {		
		super.onDetach();
		context = null;
	}
	
	
	@SuppressLint("NewApi")
	private void storeOfflineData() {
		// Uses getActivity() rather than context; nothing is cached if the fragment is no longer
		// attached.
		Activity activity = getActivity();
		if (activity != null) {
			DB db = new DB(activity);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// On API 11 and later the task runs on the thread pool executor, so it can run
				// alongside the fetch task; older versions use plain execute.
				new POJOMapper().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, db);
			} else {
				new POJOMapper().execute(db);
			}
		}
	}
	
	
	@SuppressLint("NewApi")
	private void displayOfflineData() { 			
		// Same guard and executor choice as storeOfflineData, with POJOFetcher reading the cache.
		Activity activity = getActivity();
		if (activity != null) {
			DB db = new DB(activity);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new POJOFetcher().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, db);
			} else {		    	
				new POJOFetcher().execute(db);
			}
		}
	}
	
	
	/**
	 * Runs off the UI thread: replaces the healthdocs rows with items, fills the downloadmanager
	 * table, and collects file URLs for which FolderPath.isFileMissing returns true, to hand them
	 * to downloadFiles.
	 */
	private class POJOMapper extends AsyncTask<DB, Void, Void> {
		@Override
		protected Void doInBackground(DB... params) {

			ArrayList<String> files = new ArrayList<String>();

			//Add HealthObject to HEALTHDOCS Table
			if (!params[0].isEmpty("healthdocs")) {
				// Clearing first means the cache holds only the latest list after the refill
				// below.
				params[0].emptyTable("healthdocs");
			}
			if (params[0].isEmpty("healthdocs")) {
				for (HealthDocument n : items) {
					params[0].addHealthdocs(n);
					MyLog.d("Adding HealthDocument Object", n.toString());
					String url = n.getUrl().trim();
					// Text after the last '/', e.g. ".../docs/report.pdf" gives "report.pdf"; a
					// URL with no '/' gives the whole string, since lastIndexOf returns -1.
					String filename  = url.substring(url.lastIndexOf('/')+1);
					String folderpath = FolderPath.getFolderPath(MyApplication.getInstance(), "HealthDocs");

					// Only non-blank URLs for which isFileMissing returns true are collected.
					// A URL is never added twice.
					if (files.isEmpty()) {
						if (url != null && !TextUtils.isEmpty(url)) {
							if (FolderPath.isFileMissing(filename, folderpath)) {
								files.add(url);
							}	
						}						
					} else {						
						if (url != null && !TextUtils.isEmpty(url) && !files.contains(url)) {
							if (FolderPath.isFileMissing(filename, folderpath)) {
								files.add(url);	
							}	
						}
					}
				}
			}

			//Add HealthDownlaodManager to Table
			if (params[0].isEmpty("downloadmanager")) {
				for (HealthDocument n : items) {
					int fileid = n.getId();
					String url = n.getUrl().trim();
					String filename  = url.substring(url.lastIndexOf('/')+1);
					DownloadManager dm = new DownloadManager(fileid, url, filename);
					params[0].addDownloadManager(dm);
					MyLog.d("Adding DownloadManager Object", dm.toString());
					MyLog.d("Adding url Object", n.getUrl());
					MyLog.d("FileName = ", filename);
				}
			} else if (!params[0].isEmpty("healthdocs") && !params[0].isEmpty("downloadmanager")) {
				// With both tables filled, rows come from getUncommonRecordsFromHealth, and their
				// missing files are collected with the same checks as above.
				ArrayList<HealthDocument> hdoc = params[0].getUncommonRecordsFromHealth();
				if (hdoc != null && !hdoc.isEmpty()) {
					for (int j=0; j < hdoc.size(); j++) {
						int fileid = hdoc.get(j).getId();
						String url = hdoc.get(j).getUrl().trim();
						String filename  = url.substring(url.lastIndexOf('/')+1);
						DownloadManager dm = new DownloadManager(fileid, url, filename);
						params[0].addDownloadManager(dm);
						MyLog.d("Adding DownloadManager Object", dm.toString());

						String folderpath = FolderPath.getFolderPath(MyApplication.getInstance(), "HealthDocs");

						if (files.isEmpty()) {
							if (url != null && !TextUtils.isEmpty(url)) {
								if (FolderPath.isFileMissing(filename, folderpath)) {
									files.add(url);
								}
							}
						} else {
							if (url != null && !TextUtils.isEmpty(url) && !files.contains(url)) {
								if (FolderPath.isFileMissing(filename, folderpath)) {
									files.add(url);
								}
							}
						}
					}
				}	
			} 

			if (!files.isEmpty() && files.size() != -1) {
				// Starts the service once with every collected URL instead of once per file.
				downloadFiles(files);
			}

			files.clear();
			return null;
		}
	}
	
	
	/**
	 * Sends the URLs as "url_list" and the HealthDocs folder as "localPath", the folder where
	 * isFileMissing looked.
	 */
	public void downloadFiles(ArrayList<String> files) {
		// The application, not the fragment's context: the save that calls this may still run after
		// the screen was left (onDetach clears context).
		Intent intent = new Intent(MyApplication.getInstance(), DownloadService.class);
		intent.putStringArrayListExtra("url_list", files);
		String path = FolderPath.getFolderPath(MyApplication.getInstance(), "HealthDocs");
		intent.putExtra("localPath", path);
		Log.d("path :", path);
		MyApplication.getInstance().startService(intent);
	}
	
	
	private void loadList(ArrayList<HealthDocument> arr) {
		// Both lists point to the cached list, so a search then filters the cached documents.
		origItems = arr;
		items = arr;
		MyLog.d("Notices Received", origItems.toString());
		// getActivity() rather than context; onPostExecute has already checked that the view still
		// exists.
		mAdapter =  new HealthDocumentsAdapter(getActivity(), origItems);
		getListView().setAdapter(mAdapter);
		setListShown(true);		
	}
	
	
	private class POJOFetcher extends AsyncTask<DB, Void, ArrayList<HealthDocument>> {
		@Override
		protected ArrayList<HealthDocument> doInBackground(DB... params) {
			ArrayList<HealthDocument> arr = null;
			// Returns null when no rows are cached. onPostExecute then shows an empty list with the
			// no-data text.
			if (! params[0].isEmpty("healthdocs")) {
				arr = new ArrayList<HealthDocument>();
				arr = params[0].getAllHealthDocs();

				MyLog.d("Getting All Health Objects", arr.toString());
			}					
			return arr;
		}

		@Override
		protected void onPostExecute(ArrayList<HealthDocument> arr) {
			// The screen may have been left meanwhile.
			if (getView() == null) {
				return;
			}
			if (arr != null) { 
				// A cached but empty result still goes through loadList and shows the list's empty
				// text.
				loadList(arr);
			} else {
				// An empty list replaces any list shown earlier, with the no-data text as its
				// message.
				loadList(new ArrayList<HealthDocument>());
				setEmptyText(getResources().getString(R.string.health_documents_message_when_no_data_found));
			}
		}
	}
	

}
