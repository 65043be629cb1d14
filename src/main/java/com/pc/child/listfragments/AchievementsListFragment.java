/*
 * Shows the child's memories as a searchable pull-to-refresh list filled from a JSON API, with a
 * stored copy as a fallback. onActivityCreated starts a NORMAL fetch, which replaces the list.
 * Pulling from the top or the bottom fetches rows newer or older than the ids already held and
 * merges them into origItems. A successful response also starts a background task that rewrites
 * the stored rows and queues missing files for DownloadService. Server errors, parse errors and
 * being offline instead reload the stored rows through loadList. The connectivity flag, set by
 * refreshMenu, decides whether the retry menu item is shown.
 */
package com.pc.child.listfragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.ContextualUndoAdapter;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingRightInAnimationAdapter;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.adapters.AchievementAdapter;
import com.pc.child.helpers.ConnectionDetector;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.MyLog;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.helpers.RolePermissionTask;
import com.pc.child.helpers.SubscriptionHelper;
import com.pc.child.helpers.UrlHelper;
import com.pc.child.helpers.Utility;
import com.pc.child.helpers.VolleyErrorHelper;
import com.pc.child.models.Achievement;
import com.pc.child.models.DownloadManager;
import com.pc.child.offlinedata.DB;
import com.pc.child.services.DownloadService;
import com.pc.child.services.FolderPath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Is its own refresh listener, search listener and subscription-dialog listener, so every pull,
 * query change and dialog choice comes back into this class.
 */
public class AchievementsListFragment extends PullToRefreshListFragment implements SearchView.OnQueryTextListener,
        PullToRefreshBase.OnRefreshListener<ListView>, SubscriptionHelper.SubscribeDialogEventListener {
    /**
     * loadList makes both fields point at the same list. A search then gives items its own
     * filtered list, while origItems keeps every loaded row and is what paging and storing read.
     */
    private ArrayList<Achievement> items, origItems;

    private Activity context;
    private SearchView searchView;
    /**
     * Starts empty, so an initial empty query-change event does not trigger a refilter.
     */
    private String lastQuery = "";
    /**
     * Read by onPrepareOptionsMenu to hide the retry item when true. refreshMenu and the add
     * action overwrite it.
     */
    private boolean connectivity = false;
    private Menu menu;
    /**
     * The adapter whose notifyDataSetChanged LoadNewer and LoadOlder call. Both loadList and a
     * search replace it.
     */
    private ArrayAdapter<Achievement> mAdapter;
    private ContextualUndoAdapter adapter;
    private PullToRefreshListView mPullRefreshListView;

    public interface onAchievementEventListener {
        void onAchievementItemClick(Achievement achievement);
    }

    /**
     * NORMAL replaces the whole list. NEWER and OLDER send an id taken from origItems so the
     * server returns one more page on either side.
     */
    private enum RequestMode {NORMAL, NEWER, OLDER}

    public AchievementsListFragment() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context.setTitle("Memories");
        setHasOptionsMenu(true);
        connectivity = false;
        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mPullRefreshListView = getPullToRefreshListView();
        mPullRefreshListView.setOnRefreshListener(this);
        ListView list = mPullRefreshListView.getRefreshableView();
        // BOTH enables pulls at either end, and onRefresh tells them apart by the current mode.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        getAchievement(RequestMode.NORMAL);
        showSubscriptionDialog();

    }


    /**
     * Builds one request for the given mode, or falls back to stored rows when there is no
     * connection. The response is routed to loadList, LoadNewer or LoadOlder by the mode captured
     * here.
     */
    private void getAchievement(final RequestMode mode) {

        // making json object request
        try {
            ConnectionDetector cd = new ConnectionDetector(context);
            if (cd.isConnectingToInternet()) {
                // Only a full load hides the list behind the progress view; a pull keeps the
                // current rows visible while it waits.
                if (mode == RequestMode.NORMAL) {
                    setListShown(false);
                    setEmptyText(getResources().getString(R.string.memories_message_when_no_data_found));
                }
                String tag_json_obj = "achievement_api";
                String url = UrlHelper.getApiUrl(context, R.string.ACHIEVEMENT_GET_ALL);
                Map<String, String> params = new HashMap<String, String>();
                String studentid = PreferenceManager.getChildInfo(
                        context, "id").toString();
                params.put("studentid", studentid);
                // With ids 12, 40 and 57 loaded, NEWER sends id 57 and OLDER sends id 12.
                if (mode == RequestMode.NEWER) {
                    params.put("scrollfor", "newer");
                    int id = getLatestId();
                    params.put("id", "" + id);
                }
                if (mode == RequestMode.OLDER) {
                    params.put("scrollfor", "older");
                    int id = getOldestId();
                    params.put("id", "" + id);
                }
                MyLog.d("AchievementListFragment", "Params : " + params);
                // Volley's JsonObjectRequest sends a POST when it is given a non-null body, as it
                // is here.
                JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, new JSONObject(params),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {

                                MyLog.d("Achievement ", response.toString());
                                try {

                                    String error = response.getString("error");
                                    // Either an empty error field or "0" counts as success; any
                                    // other value takes the else branch with the server's message.
                                    if (TextUtils.isEmpty(error)
                                            || TextUtils.equals(error, "0")) {

                                        MyLog.i("Achievement", response.toString());
                                        // The value is discarded, but getString throws if the key
                                        // is absent, which sends the response to the offline
                                        // fallback.
                                        response.getString("message");
                                        JSONArray result = response
                                                .getJSONArray("result");
                                        ArrayList<Achievement> arr = new ArrayList<Achievement>();
                                        for (int i = 0; i < result.length(); i++) {
                                            JSONObject jObj = result.getJSONObject(i);
                                            Achievement achievement = new Achievement();
                                            // getInt/getString throw on a missing key, so one bad
                                            // row makes the catch below show the offline rows
                                            // instead of the batch.
                                            achievement.setId(jObj.getInt("id"));
                                            achievement.setTitle(jObj.getString("title"));
                                            achievement.setDescription(jObj.getString("description"));
                                            // Keeps at most the first 10 characters of the date.
                                            String tdate = jObj.getString("uploadeddate");
                                            // Math.min stops substring from throwing on short
                                            // values: a 19-character value keeps 10 characters,
                                            // while a 6-character one stays whole.
                                            tdate = tdate.substring(0, Math.min(tdate.length(), 10));
                                            achievement.setUploadedDate(tdate);
                                            achievement.setUrl(jObj.getString("url"));
                                            achievement.setIsAcademic(jObj.getInt("isacademic"));
                                            achievement.setFileid(jObj.getInt("fileid"));
                                            arr.add(achievement);
                                        }
                                        // Exactly one of the three loaders runs, chosen by the
                                        // mode of the request that produced this response.
                                        if (mode == RequestMode.NORMAL)
                                            loadList(arr);
                                        if (mode == RequestMode.NEWER)
                                            LoadNewer(arr);
                                        if (mode == RequestMode.OLDER)
                                            LoadOlder(arr);
                                        // true hides the retry item, because the fetch succeeded.
                                        refreshMenu(true);

                                        // Store the data in SqLite DataBase
                                        storeOfflineData();

                                    } else {
                                        // The server reported an error. The alert shows its
                                        // message, the stored rows are loaded, and the message
                                        // becomes the empty-list text.
                                        String message = response
                                                .getString("message");
                                        Utility.showAlertDialog(context, "",
                                                message);
                                        refreshMenu(false);
                                        displayOfflineData();

                                        setListShown(true);
                                        setEmptyText(message);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    displayOfflineData();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    displayOfflineData();
                                }

                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The screen may have been left meanwhile.
                        if (getView() == null)
                            return;
                        // Hiding the list shows progress until POJOFetcher's onPostExecute calls
                        // loadList, which shows it again.
                        setListShown(false);
                        setEmptyText(VolleyErrorHelper.getMessage(error, context));
                        MyLog.d("Achievements", "Error: " + error.getMessage());
                        refreshMenu(false);
                        displayOfflineData();
                        Utility.showAlertDialog(
                                context,
                                "",
                                VolleyErrorHelper.getMessage(error,
                                        context));
                        // Ends the pull indicator, because a failed NEWER or OLDER request never
                        // reaches LoadNewer or LoadOlder.
                        mPullRefreshListView.onRefreshComplete();
                    }
                });
                // Adding request to request queue
                MyApplication.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
            } else {
                // Without a connection no request is made. The retry item is shown and stored rows
                // are loaded instead.
                Utility.showAlertDialog(context, "",
                        getResources().getString(R.string.no_internet));
                refreshMenu(false);
                setListShown(true);
                setEmptyText(getResources().getString(R.string.no_internet));
                displayOfflineData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the smallest id in origItems, capped at 100000. Ids 40, 12 and 57 give 12; an empty
     * list, or ids all above 100000, gives 100000.
     */
    private int getOldestId() {
        int oldestId = 100000;
        for (Achievement n : origItems) {
            if (n.getId() < oldestId) oldestId = n.getId();
        }
        return oldestId;
    }

    /**
     * Returns the largest id in origItems, or 0 when the list is empty. Ids 40, 12 and 57 give 57.
     */
    private int getLatestId() {
        int latestId = 0;
        for (Achievement n : origItems) {
            if (n.getId() > latestId) latestId = n.getId();
        }
        return latestId;
    }

    /**
     * Appends the page after the last row, in the order received, then ends the bottom pull.
     */
    protected void LoadOlder(ArrayList<Achievement> arr) {
        origItems.addAll(origItems.size(), arr);
        mAdapter.notifyDataSetChanged();
        mPullRefreshListView.onRefreshComplete();
    }

    /**
     * Reverses the page and inserts it before the first row. A received page [A, B] becomes B, A,
     * followed by the rows already shown.
     */
    protected void LoadNewer(ArrayList<Achievement> arr) {
        Collections.reverse(arr);
        origItems.addAll(0, arr);
        mAdapter.notifyDataSetChanged();
        mPullRefreshListView.onRefreshComplete();
    }


    /**
     * Makes the given list the source for both the display and paging. It wraps a new
     * AchievementAdapter in a swing-in animation adapter and ends the progress view.
     */
    private void loadList(ArrayList<Achievement> arr) {

        this.origItems = arr;
        this.items = arr;

        MyLog.d("Achievements Received", origItems.toString());

        mAdapter = new AchievementAdapter(
                context, origItems);

        AnimationAdapter animAdapter = new SwingRightInAnimationAdapter(
                mAdapter);
        animAdapter.setAbsListView(getListView());
        getListView().setAdapter(animAdapter);
        setListShown(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list_fragment_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItem addItem = menu.findItem(R.id.action_add);
        addItem.setVisible(false);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setIcon(
                R.drawable.dash_top_logo);
        searchView.setOnQueryTextListener(this);
        searchView.setQuery("", false); // clear search query in the searchview
        searchView.setIconified(true);
        searchView.clearFocus();
        this.menu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onQueryTextChange(String query) {
    /* The queryTextListener may fire onQueryTextChange without a real change,
       so the list is only filtered again when the query differs from the last one */
        if (!query.equalsIgnoreCase(lastQuery)) {
            lastQuery = query;
            if (origItems != null && origItems.size() > 0) {

                setListShown(false);
                items = new ArrayList<Achievement>();
                for (Achievement achievement : origItems) {
                    if (achievement.getTitle().toUpperCase()
                            .contains(query.toUpperCase())) {
                        items.add(achievement);
                    }

                }
                mAdapter = new AchievementAdapter(
                        context, items);
                // A filtered list gets a transparent divider 20 pixels high and a transparent
                // background; loadList sets neither.
                getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
                getListView().setDividerHeight(20);
                getListView().setBackgroundColor(
                        (getResources().getColor(android.R.color.transparent)));
                AnimationAdapter animAdapter = new SwingRightInAnimationAdapter(
                        mAdapter);
                animAdapter.setAbsListView(getListView());
                getListView().setAdapter(animAdapter);
                setListShown(true);
            }
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchView.clearFocus();
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            // Retry repeats a full NORMAL load, which replaces the list rather than paging it.
            case R.id.action_retry:
                getAchievement(RequestMode.NORMAL);
                break;

            case R.id.action_add:
                // Checks the connection when the add item is tapped and stores the result in
                // connectivity, so the next menu preparation reflects it.
                ConnectionDetector cd = new ConnectionDetector(context);
                connectivity = cd.isConnectingToInternet();
                if (connectivity)
                    ModuleMaster.navigateToMemoryDetails(context, new Achievement());
                else
                    Utility.showAlertDialog(
                            context, "ItsMyApp",
                            "Turn on an internet connection to add a memories.");
                break;
        }
        return super.onOptionsItemSelected(item);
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
    private void refreshMenu(boolean connectivity) {
        this.connectivity = connectivity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (context != null)
                context.invalidateOptionsMenu();
        } else {
            if (context != null)
                ((ActionBarActivity) context).supportInvalidateOptionsMenu();
        }

    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            getAchievement(RequestMode.NEWER);
        }
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            getAchievement(RequestMode.OLDER);
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
        Utility.showAds(context);
    }

    @SuppressLint("NewApi")
    private void storeOfflineData() {
        Activity c = getActivity();
        if (c != null) {
            DB database = new DB(c);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new POJOMapper().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        database);
            } else {
                new POJOMapper().execute(database);
            }
        }
    }

    @SuppressLint("NewApi")
    private void displayOfflineData() {
        Activity c = getActivity();
        if (c != null) {
            DB database = new DB(c);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new POJOFetcher().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        database);
            else
                new POJOFetcher().execute(database);
        }

    }

    /**
     * Rewrites the Memories table from every loaded row (`origItems`, copied when the task is
     * made, so that later pages do not change it meanwhile), fills the download table, and queues
     * for the download service the distinct non-empty urls for which
     * FolderPath.isFileMissing returns true.
     */
    private class POJOMapper extends AsyncTask<DB, Void, Void> {
        private final ArrayList<Achievement> rows = new ArrayList<Achievement>(origItems);

        @Override
        protected Void doInBackground(final DB... params) {
            ArrayList<String> files = new ArrayList<String>();

            // The table is cleared first, so the stored rows always match the last written rows
            // rather than accumulating.
            if (!params[0].isEmpty("Memories")) {
                params[0].emptyTable("Memories");
            }
            // True after the clear above, so the stored rows are rebuilt from rows in order.
            if (params[0].isEmpty("Memories")) {
                for (Achievement n : rows) {
                    params[0].addAchievements(n);
                    MyLog.d("Adding Achievemetns Object", n.toString());
                    String url = n.getUrl().trim();
                    // Takes the text after the last '/'. "a/b/c.jpg" gives "c.jpg", and a url with
                    // no '/' gives the whole string, because lastIndexOf returns -1.
                    String filename = url.substring(url.lastIndexOf('/') + 1);
                    String folderpath = FolderPath.getFolderPath(context, "Memories");

                    // Both branches add a url that is non-empty and whose file is missing. The
                    // second also skips urls already queued, so each url is downloaded once.
                    if (files.isEmpty()) {
                        if (url != null && !TextUtils.isEmpty(url) && FolderPath.isFileMissing(filename, folderpath)) {
                            files.add(url);
                        }
                    } else {
                        if (url != null && !TextUtils.isEmpty(url) && !files.contains(url) && FolderPath.isFileMissing(filename, folderpath)) {
                            files.add(url);
                        }
                    }
                }
            }


            // When the download table is empty, every row gets an entry, keyed by the row's id.
            // Otherwise only the records returned by getUncommonRecordsFromAchievments get one,
            // and their urls are also considered for download.
            if (params[0].isEmpty("downloadmanager")) {
                for (Achievement n : rows) {

                    int fileid = n.getId();
                    String url = n.getUrl().trim();
                    String filename = url.substring(url.lastIndexOf('/') + 1);
                    DownloadManager dm = new DownloadManager(fileid, url, filename);
                    params[0].addDownloadManager(dm);
                    MyLog.d("Adding DownloadManager Object", dm.toString());
                    MyLog.d("Adding url Object", n.getUrl());
                    MyLog.d("FileName = ", filename);
                }
            } else if (!params[0].isEmpty("Memories")
                    && !params[0].isEmpty("downloadmanager")) {
                ArrayList<Achievement> achievements = params[0]
                        .getUncommonRecordsFromAchievments();
                if (achievements != null && !achievements.isEmpty()) {
                    for (int j = 0; j < achievements.size(); j++) {
                        int fileid = achievements.get(j).getId();
                        String url = achievements.get(j).getUrl().trim();
                        String filename = url.substring(url.lastIndexOf('/') + 1);
                        DownloadManager dm = new DownloadManager(fileid, url, filename);
                        params[0].addDownloadManager(dm);
                        MyLog.d("Adding DownloadManager Object", dm.toString());

                        String folderpath = FolderPath.getFolderPath(context, "Memories");

                        if (files.isEmpty()) {
                            if (url != null && !TextUtils.isEmpty(url) && FolderPath.isFileMissing(filename, folderpath)) {
                                files.add(url);
                            }
                        } else {
                            if (url != null && !TextUtils.isEmpty(url) && !files.contains(url) && FolderPath.isFileMissing(filename, folderpath)) {
                                files.add(url);
                            }
                        }

                    }
                }
            }

            // The service is started only when at least one url was collected.
            if (!files.isEmpty() && files.size() != -1) {
                downloadFiles(files);
            }


            files.clear();
            return null;
        }

    }

    /**
     * Reads all stored rows on a worker thread. It returns null when the store reports no rows,
     * which onPostExecute turns into an empty list.
     */
    private class POJOFetcher extends AsyncTask<DB, Void, ArrayList<Achievement>> {

        // For performing the action in backGround
        @Override
        protected ArrayList<Achievement> doInBackground(final DB... params) {
            ArrayList<Achievement> arr = null;
            if (!params[0].isEmpty("Memories")) {
                ArrayList<Achievement> listData = new ArrayList<Achievement>();
                listData = params[0].getAllAchievements();
                arr = listData;
                MyLog.d("Getting All Achievements Objects", arr.toString());
            }

            return arr;
        }

        @Override
        protected void onPostExecute(ArrayList<Achievement> result) {
            // The screen may have been left meanwhile.
            if (getView() == null)
                return;
            // Stored rows go through loadList, replacing whatever list was shown. With none, an
            // empty list is shown, so that the progress view ends and a later pull has a list to
            // add to.
            if (result != null) {
                loadList(result);
                mPullRefreshListView.onRefreshComplete();
            } else {
                loadList(new ArrayList<Achievement>());
                mPullRefreshListView.onRefreshComplete();
                setEmptyText(getResources().getString(R.string.memories_message_when_no_data_found));
            }
        }

    }

    /**
     * Sends the url list and the local Memories folder path to DownloadService as extras
     * "url_list" and "localPath". It is called from POJOMapper's background thread.
     */
    public void downloadFiles(ArrayList<String> files) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putStringArrayListExtra("url_list", files);
        String path = FolderPath.getFolderPath(context, "Memories");
        intent.putExtra("localPath", path);
        Log.d("path :", path);
        context.startService(intent);
    }

    @Override
    public void onLaterClick(Dialog dialog) {
        ModuleMaster.navigateToDashboard(getActivity());
    }

    /**
     * Shows the subscription prompt only when RolePermissionTask.checkPermission returns true for
     * the "Memories" permission JSON. This fragment is passed as the listener, so the dialog's
     * "later" choice reaches onLaterClick.
     */
    public void showSubscriptionDialog() {
        JSONObject mdouleJson = RolePermissionTask.getPermissionJson(MyApplication
                .getInstance(), "Memories");
        boolean isEnabled = RolePermissionTask.checkPermission(mdouleJson);
        if (isEnabled) {
            SubscriptionHelper.showSubscriptionDialog(context, this, "Subscribe", "Hope you liked the App. Upgrade now to continue.");
        }
    }
}
