/*
 * Shows the child's ping notifications in a pull-to-refresh list, loading pages by id much like
 * the per-kind notification list. The first load replaces origItems with a fresh adapter, while
 * pulls at the top or bottom fetch newer or older items by the highest or lowest id held and
 * splice them into the same list. The request is keyed on the child's stored userid, the heading
 * is fixed, and each time the page becomes visible the "Ping" permission is checked and may raise
 * a subscription dialog. The error field is read as a number, and item parsing is wrapped on its
 * own, so the paging methods accept a null list and the id helpers accept a null origItems.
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
import com.pc.child.adapters.PingNotificationAdapter;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.MyLog;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.helpers.RolePermissionTask;
import com.pc.child.helpers.SubscriptionHelper;
import com.pc.child.helpers.SubscriptionUtility;
import com.pc.child.helpers.UrlHelper;
import com.pc.child.helpers.Utility;
import com.pc.child.helpers.VolleyErrorHelper;
import com.pc.child.models.PingNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PingNotificationsListFragment extends PullToRefreshListFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
        SubscriptionHelper.SubscribeDialogEventListener {
    /**
     * Host activity between onAttach and onDetach, null otherwise; the callbacks return early when
     * it is null.
     */
    private Activity context;
    private ArrayAdapter<PingNotification> adapter;
    /**
     * Stays null until the first successful load; getOldestId and getLatestId check for that.
     */
    private ArrayList<PingNotification> origItems;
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
        // BOTH allows pulls at either end; error paths later set DISABLED to stop paging.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        getNotifications(RequestMode.NORMAL);

        // Reads the static flag that showSubscriptionDialog sets, so an earlier positive check
        // shows the dialog again when the view is built.
        if (SubscriptionUtility.ISVISIBLE) {
            SubscriptionHelper.showSubscriptionDialog(getActivity(), PingNotificationsListFragment.this, "Subscribe",
                    getResources().getString(R.string.subscribe_later));
        }
    }

    /**
     * The heading is the same for every ping page, so it is written straight from the string
     * resource.
     */
    private void setTitle() {
        TextView txtvwTitle = (TextView) context.findViewById(R.id.xtxtvwtitlemain);
        txtvwTitle.setText(UrlHelper.getStringById(context, R.string.ping));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Every time the page becomes visible the "Ping" permission is checked again; the heading
        // waits for onViewCreated when there is no view yet.
        if (isVisibleToUser) {
            if (getView() != null)
                setTitle();
            showSubscriptionDialog("Ping");
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * When checkPermission is true the subscribe dialog opens with this fragment as listener;
     * ISVISIBLE records the result either way.
     */
    public void showSubscriptionDialog(String moduleName) {
        JSONObject mdouleJson = RolePermissionTask.getPermissionJson(MyApplication.getInstance(),
                moduleName);
        boolean isEnabled = RolePermissionTask.checkPermission(mdouleJson);
        if (isEnabled) {
            SubscriptionHelper.showSubscriptionDialog(getActivity(),
                    PingNotificationsListFragment.this, "Subscribe",
                    "Glad you liked the app. Upgrade your subscription through itsmychild to continue.");
            SubscriptionUtility.ISVISIBLE = true;
        } else {
            SubscriptionUtility.ISVISIBLE = false;
        }
    }

    @Override
    public void onLaterClick(Dialog dialog) {
        ModuleMaster.navigateToDashboard(getActivity());
    }

    private enum RequestMode {
        NORMAL, NEWER, OLDER
    }

    /**
     * The body holds studentuserid and, when paging, scrollfor with the boundary id; e.g. holding
     * ids 3 and 8, OLDER sends id=3 and NEWER sends id=8.
     */
    private void getNotifications(final RequestMode mode) {
        try {
            prepareToStartRequest();
            if (mode == RequestMode.NORMAL) {
                setListShown(false);
                setEmptyText(this.getResources().getString(R.string.notification_message_when_no_data_found));
            }

            String tag = "PING_NOTIFICATIONS_GET_ALL";

            String url = UrlHelper.getApiUrl(context, R.string.PING_NOTIFICATIONS_GET_ALL);
            HashMap<String, String> params = new HashMap<String, String>();

            // The child's "userid" from stored child info, not its "id", identifies whose pings to
            // fetch.
            String childUserId = PreferenceManager.getChildInfo(context, "userid").toString();

            params.put("studentuserid", childUserId + "");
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
            JsonObjectRequest req = new JsonObjectRequest(url, new JSONObject(params),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // Left before the answer came: there is no screen to show it on.
                            if (context == null)
                                return;
                            try {
                                // error is read as an int and turned into text; a missing or
                                // non-numeric value throws into the outer catch, which only prints
                                // it.
                                String error = String.valueOf(response.getInt("error"));

                                // Any value other than "0" is a failure, and the server's message
                                // becomes the empty text.
                                if (!TextUtils.isEmpty(error) && !TextUtils.equals(error, "0")) {
                                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                                    mPullRefreshListView.onRefreshComplete();
                                    setListShown(true);
                                    String message = response.getString("message");
                                    setEmptyText(message);
                                } else {
                                    // Stays null if "result" is missing; if an item fails partway,
                                    // arr keeps the items parsed before it.
                                    ArrayList<PingNotification> arr = null;
                                    try {
                                        JSONArray result = response.getJSONArray("result");
                                        arr = new ArrayList<PingNotification>();
                                        for (int i = 0; i < result.length(); i++) {
                                            JSONObject obj = result.getJSONObject(i);
                                            PingNotification notification = new PingNotification(obj.getInt("id"),
                                                    obj.getInt("studentuserid"), obj.getInt("parentid"),
                                                    obj.getString("name"), obj.getString("createdtime"));
                                            arr.add(notification);
                                        }
                                    } catch (Exception e) {
                                        // Shows the list even on a parse failure, so the progress
                                        // view does not stay in front.
                                        setListShown(true);
                                    }

                                    // The request's mode picks exactly one of the three loaders;
                                    // NEWER and OLDER skip a null arr.
                                    if (mode == RequestMode.NORMAL) {
                                        loadList(arr);
                                    }
                                    if (mode == RequestMode.NEWER) {
                                        LoadNewer(arr);
                                    }
                                    if (mode == RequestMode.OLDER) {
                                        LoadOlder(arr);
                                    }

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            prepareToEndRequest();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Logged before the context check, so errors are recorded even after
                            // the fragment has left.
                            MyLog.d("Ping Notifications get all ", "Error: " + error.getMessage());
                            if (context == null)
                                return;
                            prepareToEndRequest();

                            mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                            mPullRefreshListView.onRefreshComplete();
                            setListShown(true);
                            setEmptyText(VolleyErrorHelper.getMessage(error, context));
                        }
                    });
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
     * Example: ids 12, 7 and 30 give 7. A null or empty list gives Integer.MAX_VALUE.
     */
    private int getOldestId() {
        int min = Integer.MAX_VALUE;
        // Guards the null and empty cases: both give Integer.MAX_VALUE.
        if (origItems != null && origItems.size() > 0) {
            for (PingNotification n : origItems) {
                if (n.getId() < min) {
                    min = n.getId();
                }
            }
            return min;
        }
        return min;
    }

    /**
     * Largest id held: ids 12, 7 and 30 give 30; a null or empty list gives 0.
     */
    private int getLatestId() {
        int max = 0;
        if (origItems != null && origItems.size() > 0) {
            for (PingNotification n : origItems) {
                if (n.getId() > max) {
                    max = n.getId();
                }
            }
            return max;
        }
        return max;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            getNotifications(RequestMode.NEWER);
        }
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            getNotifications(RequestMode.OLDER);
        }
    }

    private void loadList(ArrayList<PingNotification> arr) {
        origItems = arr;
        MyLog.d("Achievements Received", origItems.toString());
        adapter = new PingNotificationAdapter(origItems, context);
        getListView().setAdapter(adapter);
        setListShown(true);
    }

    /**
     * A null arr changes nothing, but the refresh animation still ends.
     */
    protected void LoadOlder(ArrayList<PingNotification> arr) {
        if (arr != null) {
            origItems.addAll(origItems.size(), arr);
            adapter.notifyDataSetChanged();
        }
        mPullRefreshListView.onRefreshComplete();
    }

    protected void LoadNewer(ArrayList<PingNotification> arr) {
        if (arr != null) {
            // The answer is reversed before it goes on top: 15, 16, 17 is inserted as 17, 16, 15
            // ahead of the held items.
            Collections.reverse(arr);
            origItems.addAll(0, arr);
            adapter.notifyDataSetChanged();
        }
        mPullRefreshListView.onRefreshComplete();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // The stored activity is what requests and callbacks use until onDetach clears it.
        Utility.showAds(context);
    }

    @Override
    public void onDetach() {
        // Cleared before the base call, so any callback after this point returns at its context
        // check.
        context = null;
        super.onDetach();
    }

}
