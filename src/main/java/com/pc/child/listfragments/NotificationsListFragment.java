/*
 * Shows one kind of notification for the child in a pull-to-refresh list, with the kind taken from
 * the "data" argument. The first load fetches the whole list from the server and builds an adapter
 * over origItems. A pull from the top asks for items newer than the highest id held, a pull from
 * the bottom for items older than the lowest, and each answer is spliced into that same list. The
 * activity saved in onAttach is cleared in onDetach, and every response handler checks it before
 * touching views. Becoming visible sets the shared heading and, for three kinds, checks a role
 * permission that may raise a subscription dialog and stores the outcome in
 * SubscriptionUtility.ISVISIBLE.
 */
package com.pc.child.listfragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.adapters.NotificationAdapter;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.MyLog;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.helpers.RolePermissionTask;
import com.pc.child.helpers.SubscriptionHelper;
import com.pc.child.helpers.SubscriptionUtility;
import com.pc.child.helpers.UrlHelper;
import com.pc.child.helpers.Utility;
import com.pc.child.helpers.VolleyErrorHelper;
import com.pc.child.models.Notification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationsListFragment extends PullToRefreshListFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
        SubscriptionHelper.SubscribeDialogEventListener {
    private static final String TAG = "NotificationsListFragment";
    /**
     * Host activity, set in onAttach and null after onDetach; the request callbacks treat null as
     * the sign that the fragment has left.
     */
    private Activity context;
    /**
     * Notification kind read from the "data" argument; it is sent to the server as "type" and
     * copied into every parsed Notification.
     */
    private String type;
    private ArrayAdapter<Notification> adapter;
    /**
     * Backing list of the adapter: loadList replaces it, while LoadNewer and LoadOlder change it
     * in place and then call notifyDataSetChanged.
     */
    private ArrayList<Notification> origItems;
    private PullToRefreshListView mPullRefreshListView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The heading is shared by the pages: only the one the user sees sets it.
        if (getUserVisibleHint())
            setTitle();
        mPullRefreshListView = getPullToRefreshListView();
        mPullRefreshListView.setOnRefreshListener(this);
        ListView mListView = mPullRefreshListView.getRefreshableView();
        // BOTH lets either end be pulled; onRefresh turns a pull from the start into NEWER and a
        // pull from the end into OLDER. Every error path switches to DISABLED, which stops paging
        // for this view.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Pages beside the one shown load too, before any visibility hint has set the type.
        type = getArguments().getString("data");
        getNotifications(RequestMode.NORMAL);
        
        // ISVISIBLE is a static flag written by showSubscriptionDialog on this and other pages, so
        // an earlier positive check shows the dialog again when this view is built.
        if(SubscriptionUtility.ISVISIBLE){
            SubscriptionHelper.showSubscriptionDialog(getActivity(), NotificationsListFragment.this, "Subscribe",
                    getResources().getString(R.string.subscribe_later));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // The pager may call this before the view exists; the getView check defers the heading to
        // onViewCreated in that case.
        if (isVisibleToUser) {

            type = getArguments().getString("data");
            if (getView() != null)
                setTitle();

            MyLog.d(TAG, "isVisible to user true:" + type);
            // Maps kinds to module names: enact to "SOS", check_in to "Check in", password_failure
            // to "Password Failure". battery_low and disable_setting trigger no permission check
            // here.
            if (type.equals("enact"))
                showSubscriptionDialog("SOS");
            else if (type.equals("check_in"))
                showSubscriptionDialog("Check in");
            else if (type.equals("password_failure"))
                showSubscriptionDialog("Password Failure");

        }
        // The base call stores the hint that onViewCreated later reads through getUserVisibleHint.
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Reads the permission JSON for moduleName and, when checkPermission is true, shows the
     * subscribe dialog with this fragment as listener, so its "later" choice reaches onLaterClick.
     * ISVISIBLE is set to match the result either way.
     */
    public void showSubscriptionDialog(String moduleName) {
        JSONObject mdouleJson = RolePermissionTask.getPermissionJson(MyApplication.getInstance(),
                moduleName);
        boolean isEnabled = RolePermissionTask.checkPermission(mdouleJson);
        MyLog.d(TAG, "Is Enabled" + isEnabled);
        if (isEnabled) {
            MyLog.d(TAG, "Is context:" + context);
            SubscriptionHelper.showSubscriptionDialog(getActivity(),
                    NotificationsListFragment.this, "Subscribe",
                    "Glad you liked the app. Upgrade your subscription through itsmychild to continue.");
            SubscriptionUtility.ISVISIBLE = true;
        } else {
            SubscriptionUtility.ISVISIBLE = false;
        }
    }

    /**
     * Writes into a TextView owned by the host activity. Each kind has its own if, so a kind not
     * listed leaves the text as it was.
     */
    private void setTitle() {
        TextView txtvwTitle = (TextView) context.findViewById(R.id.xtxtvwtitlemain);
        type = getArguments().getString("data");
        if (type.equals("battery_low")) {
            txtvwTitle.setText(UrlHelper.getStringById(context, R.string.battery_notifications_title));
        }
        if (type.equals("enact")) {
            txtvwTitle.setText(UrlHelper.getStringById(context, R.string.emergency_notifications_title));
        }
        if (type.equals("check_in")) {
            txtvwTitle.setText(UrlHelper.getStringById(context, R.string.check_in_notifications_title));
        }
        if (type.equals("password_failure")) {
            txtvwTitle.setText(UrlHelper.getStringById(context, R.string.wrong_password_notifications_title));
        }
        if (type.equals("disable_setting")) {
            txtvwTitle.setText(UrlHelper.getStringById(context, R.string.disable_security_settings_title));
        }
    }

    private enum RequestMode {
        NORMAL, NEWER, OLDER
    }

    /**
     * Builds the JSON body from type, studentid and, when paging, scrollfor plus a boundary id.
     * Example: with ids 5, 9 and 14 held, NEWER sends scrollfor=newer and id=14, OLDER sends
     * scrollfor=older and id=5.
     */
    private void getNotifications(final RequestMode mode) {
        try {
            prepareToStartRequest();
            if (mode == RequestMode.NORMAL) {
                // Only the first load hides the list behind the progress view; the empty text is
                // set ahead of time so a result with no items shows it.
                setListShown(false);
                setEmptyText(this.getResources().getString(R.string.notification_message_when_no_data_found));
            }

            String tag = "NOTIFICATIONS_GET_ALL";
            String url = UrlHelper.getApiUrl(context, R.string.NOTIFICATIONS_GET_ALL);
            HashMap<String, String> params = new HashMap<String, String>();

            params.put("type", type);

            String studentid = PreferenceManager.getChildInfo(context, "id").toString();
            MyLog.d("", "++++++++++++++++++++++++++++studentid : " + studentid);
            params.put("studentid", studentid + "");
            if (mode == RequestMode.NEWER) {
                params.put("scrollfor", "newer");
                // With no items held, getLatestId gives 0.
                int id = getLatestId();
                params.put("id", id + "");
            }
            if (mode == RequestMode.OLDER) {
                params.put("scrollfor", "older");
                int id = getOldestId();
                params.put("id", id + "");
            }
            JsonObjectRequest req = new JsonObjectRequest(url, new JSONObject(params),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // Left before the answer came: there is no screen to show it on.
                            if (context == null)
                                return;
                            try {
                                String error = response.getString("error");
                                // An empty error string or "0" counts as success; any other value
                                // makes the server's message the empty text.
                                if (TextUtils.isEmpty(error) || TextUtils.equals(error, "0")) {
                                    JSONArray result = response.getJSONArray("result");
                                    ArrayList<Notification> arr = new ArrayList<Notification>();
                                    for (int i = 0; i < result.length(); i++) {
                                        JSONObject obj = result.getJSONObject(i);
                                        // Every field is required; one missing throws a
                                        // JSONException, and the catch below drops the items
                                        // parsed so far.
                                        Notification notification = new Notification(obj.getInt("id"),
                                                obj.getInt("studentid"), type, obj.getDouble("latitude"),
                                                obj.getDouble("longitude"), obj.getString("address"),
                                                obj.getString("time"));
                                        arr.add(notification);
                                    }
                                    // The mode given to getNotifications picks exactly one of
                                    // these three branches.
                                    if (mode == RequestMode.NORMAL) {
                                        loadList(arr);
                                    }
                                    if (mode == RequestMode.NEWER) {
                                        LoadNewer(arr);
                                    }
                                    if (mode == RequestMode.OLDER) {
                                        LoadOlder(arr);
                                    }
                                } else {
                                    setListShown(true);
                                    String message = response.getString("message");
                                    // After an error answer, pulling is switched off, so no
                                    // further paging happens until the view is rebuilt.
                                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                                    mPullRefreshListView.onRefreshComplete();
                                    setEmptyText(message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // An item the parser cannot read fails the page as an error
                                // answer does.
                                setListShown(true);
                                mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                                mPullRefreshListView.onRefreshComplete();
                            }
                            // Runs after both the success branch and the catch, so the progress
                            // indicator goes off either way.
                            prepareToEndRequest();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (context == null)
                                return;
                            prepareToEndRequest();
                            setListShown(true);
                            mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                            mPullRefreshListView.onRefreshComplete();
                            setEmptyText(VolleyErrorHelper.getMessage(error, context));
                        }
                    });
            // The tag groups these requests in the application's queue.
            MyApplication.getInstance().addToRequestQueue(req, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void prepareToStartRequest() {
        ((ActionBarActivity) context).setProgressBarIndeterminateVisibility(true);
    }

    protected void prepareToEndRequest() {
        ((ActionBarActivity) context).setProgressBarIndeterminateVisibility(false);
    }

    /**
     * Example: ids 12, 7 and 30 give 7. An empty list gives Integer.MAX_VALUE. Requires origItems
     * to be non-null.
     */
    private int getOldestId() {
        int min = Integer.MAX_VALUE;
        for (Notification n : origItems) {
            if (n.getId() < min) {
                min = n.getId();
            }
        }
        return min;
    }

    /**
     * Largest id held: ids 12, 7 and 30 give 30; an empty list gives 0. Requires origItems to be
     * non-null.
     */
    private int getLatestId() {
        int max = 0;
        for (Notification n : origItems) {
            if (n.getId() > max) {
                max = n.getId();
            }
        }
        return max;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // getCurrentMode tells which end was pulled; any other mode starts no request.
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            getNotifications(RequestMode.NEWER);
        }
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            getNotifications(RequestMode.OLDER);
        }
    }

    /**
     * The answer list itself becomes origItems, so the in-place additions from paging show through
     * this adapter.
     */
    private void loadList(ArrayList<Notification> arr) {
        origItems = arr;
        MyLog.d("Achievements Received", origItems.toString());
        adapter = new NotificationAdapter(origItems, context);
        getListView().setAdapter(adapter);
        setListShown(true);
    }

    protected void LoadOlder(ArrayList<Notification> arr) {
        // Inserting at size() appends, so older items go below the ones already held.
        origItems.addAll(origItems.size(), arr);
        adapter.notifyDataSetChanged();
        mPullRefreshListView.onRefreshComplete();
    }

    protected void LoadNewer(ArrayList<Notification> arr) {
        // Reversing flips the answer's order before it goes on top: an answer of 15, 16, 17 is
        // inserted as 17, 16, 15 ahead of the held items.
        Collections.reverse(arr);
        origItems.addAll(0, arr);
        adapter.notifyDataSetChanged();
        mPullRefreshListView.onRefreshComplete();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored before any request is made; getNotifications and the callbacks read it.
        context = activity;
        Utility.showAds(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing it makes callbacks that arrive later return without touching views.
        context = null;
    }

    @Override
    public void onLaterClick(Dialog dialog) {
        ModuleMaster.navigateToDashboard(getActivity());
    }
}
