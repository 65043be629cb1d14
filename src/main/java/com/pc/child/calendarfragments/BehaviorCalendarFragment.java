/*
 * Shows a month calendar of a child's school behaviour entries and lets a parent read and answer
 * each day's remarks. Showing the tab, changing month or pressing retry calls getBehavior(year,
 * month). Its Volley answer is parsed into the static behaviorDates list, which the grid adapter,
 * the day lookup and retrieveBehavior all read. Tapping a marked day finds its entry in that list
 * and opens BehaviorRemarksDialog as a child fragment. The edited parent remark comes back through
 * onFinishEditDialog, is posted, and then the month is reloaded. The connectivity and show flags
 * decide which menu items onPrepareOptionsMenu shows, and each path that changes them invalidates
 * the menu so the menu is rebuilt.
 */
package com.pc.child.calendarfragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bugsense.trace.BugSenseHandler;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.adapters.BehaviorCalendarAdapter;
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
import com.pc.child.models.Behavior;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for two things: the remarks dialog's edited parent remark, and the
 * subscription dialog's "later" button.
 */
public class BehaviorCalendarFragment extends CaldroidFragment implements BehaviorRemarksDialog.RemarksDialogListener, SubscriptionHelper.SubscribeDialogEventListener {

    /**
     * Static, so every instance and any caller of retrieveBehavior see the same list. Each
     * successful fetch replaces it whole, and refreshMenu sets it back to null.
     */
    private static List<Behavior> behaviorDates = null;
    /**
     * calMonth and calYear are set only by onChangeMonth, and onFinishEditDialog reloads that
     * month after a remark is saved.
     */
    private int calMonth;
    /** The month of the latest request: only its answer fills the calendar. */
    private int askedYear, askedMonth;
    private int calYear;

    // 1 - positive
    public static final int TYPE_POSITIVE = 1;
    // 0 - needs improvement
    public static final int TYPE_NEEDS_IMPROVEMENT = 0;

    /**
     * Set in onAttach and cleared in onDetach; the URL and child-id lookups in the request
     * builders read it.
     */
    private Context context;
    private Menu menu;
    /**
     * False after a failed check or request; onPrepareOptionsMenu then shows the retry item.
     */
    private boolean connectivity = true;
    /**
     * Drives the info item's visibility; showInfoButton sets it to false while the legend popup is
     * open.
     */
    private boolean show = true;
    private static final int PARENT = 0;
    private static final int CHILD = 1;
    /**
     * Id of the entry whose remarks dialog was opened last.
     */
    private int id = -1;
    /**
     * True when the tab became visible before the view existed, so onCreate does the first fetch
     * instead of setUserVisibleHint.
     */
    private boolean isVisible = false;

    /**
     * Returns the shared list itself, not a copy. It is null before any successful load and after
     * any path that calls refreshMenu.
     */
    public static List<Behavior> retrieveBehavior(){
        return behaviorDates;
    }

    @Override
    public void onAttach(Activity activity) {
        this.context = activity;
        super.onAttach(activity);
    }



    @Override
    public void onDetach() {
        this.context = null;
        super.onDetach();
    }

    /**
     * Only the visible case does anything. With a view, it fetches the current month; without one,
     * it leaves the fetch to onCreate through isVisible. The subscription check runs on every
     * becoming-visible call.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            showSubscriptionDialog("School Behavior");


            if(getView() != null) {
                isVisible = false;
                ((ActionBarActivity) getActivity()).setProgressBarIndeterminate(true);
                 /* get today's date and do an API call to fetch the related month data */
                Calendar cal = Calendar.getInstance();
                // Calendar.MONTH counts from zero, so +1 gives the 1 to 12 value the request
                // sends; March is 2 in Calendar and is requested as 3.
                getBehavior(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
                super.setUserVisibleHint(isVisibleToUser);
            }else{
                isVisible = true;
            }
        }
    }


    /**
     * Looks up the role permission JSON for the named module. When the check passes, it shows the
     * subscribe prompt and sets the shared ISVISIBLE flag that onCreate reads; otherwise it clears
     * that flag.
     */
    public void showSubscriptionDialog(String Modulename) {
        JSONObject mdouleJson = RolePermissionTask.getPermissionJson(MyApplication.getInstance(), Modulename);
        boolean isEnabled = RolePermissionTask.checkPermission(mdouleJson);

        if(isEnabled) {
            SubscriptionHelper.showSubscriptionDialog(getActivity(), BehaviorCalendarFragment.this, "Subscribe", "Glad you liked the app. Upgrade your subscription through brightnest to continue.");
            SubscriptionUtility.ISVISIBLE = true;
        }else{
            SubscriptionUtility.ISVISIBLE = false;
        }
    }


    @Override
    public void onLaterClick(Dialog dialog) {
        // Choosing "later" on the subscription prompt leaves the screen for the dashboard.
        ModuleMaster.navigateToDashboard(getActivity());
    }


    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        // Caldroid asks for this adapter for each month page, so every page draws its cells
        // through BehaviorCalendarAdapter with the current Caldroid data and extraData.
        return new BehaviorCalendarAdapter(getActivity(), month, year,
                getCaldroidData(), extraData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        BugSenseHandler.sendEvent("Viewed school Behaviour");
        super.onCreate(savedInstanceState);


        // Needed so the framework calls this fragment's onCreateOptionsMenu, onPrepareOptionsMenu
        // and onOptionsItemSelected.
        setHasOptionsMenu(true);
        connectivity = true;
        show = true;

        if (savedInstanceState != null) {
            // Restores Caldroid's state stored under this key when the fragment is being
            // recreated.
            this.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
        }

        ((ActionBarActivity) getActivity()).setProgressBarIndeterminate(true);

        // Repeats the subscription prompt when an earlier permission check left ISVISIBLE set.
        if (SubscriptionUtility.ISVISIBLE) {
            SubscriptionHelper.showSubscriptionDialog(getActivity(), BehaviorCalendarFragment.this, "Subscribe", getResources().getString(R.string.subscribe_later));
        }


        // Covers a tab that became visible before its view existed; isVisible was set in
        // setUserVisibleHint.
        if(isVisible) {
             /* get today's date and do an API call to fetch the related month data */
            Calendar cal = Calendar.getInstance();
            getBehavior(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
        }
        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                // A tap is handled only when the cell's eventbar view has a tag; taps on other
                // cells do nothing.
                if (view.findViewById(R.id.eventbar).getTag() != null) {
                    Behavior behavior = getBehavior(date);
                    if (behavior != null) {
                        id = behavior.getId();
                        String title = "";
                        // Both known status values give the same title; any other status leaves it
                        // empty.
                        switch (behavior.getStatus()) {
                            case TYPE_NEEDS_IMPROVEMENT:
                                title = "School Behaviour";
                                break;
                            case TYPE_POSITIVE:
                                title = "School Behaviour";
                                break;
                        }
                        BugSenseHandler.sendEvent("Checked Teacher's and Parents remarks");
                        Bundle args = new Bundle();
                        args.putString(BehaviorRemarksDialog.TEACHER_REMARK, behavior.getTeacherremark());
                        args.putString(BehaviorRemarksDialog.PARENT_REMARK, behavior.getParentremark());
                        args.putInt(BehaviorRemarksDialog.ID, behavior.getId());
                        args.putString(BehaviorRemarksDialog.TITLE, title);
                        // Using the child manager makes this fragment the dialog's parent
                        // fragment, which is where the dialog sends the edited remark.
                        FragmentManager fm = getChildFragmentManager();
                        BehaviorRemarksDialog remarks = new BehaviorRemarksDialog();
                        remarks.setArguments(args);
                        remarks.show(fm, "fragment_behavior");
                    }
                }
            }


            @Override
            public void onChangeMonth(int month, int year) {
                // Remembered so a saved remark reloads the month on screen, and passed to
                // getBehavior unchanged.
                calMonth = month;
                calYear = year;
                getBehavior(year, month);
            }


            @Override
            public void onLongClickDate(Date date, View view) {
            }

            @Override
            public void onCaldroidViewCreated() {
            }

        };

        // Setup Caldroid
        setCaldroidListener(listener);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keep the month view from switching to landscape
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The orientation lock is requested before Caldroid builds its view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Loads one month of behaviour entries into behaviorDates and refreshes the calendar. On no
     * network or a failure it clears the data and shows an alert.
     */
    @SuppressLint("NewApi")
    private void getBehavior(int year, int month) {
        // Record the month first, so an answer for an earlier request can be recognised as
        // outdated and dropped in onResponse.
        askedYear = year;
        askedMonth = month;
        try {
            ConnectionDetector cd = new ConnectionDetector(getActivity());
            // On no connection it skips the request, clears the data and alerts; the connectivity
            // flag also drives the retry menu item.
            connectivity = cd.isConnectingToInternet();

            // network connectivity check

            if (connectivity) {

                ((ActionBarActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);

                String tag_json_obj = "behavior_api";
                String url = UrlHelper.getApiUrl(context, R.string.BEHAVIOR_GET_ALL);
                HashMap<String, String> params = new HashMap<String, String>();
                Calendar calendar = Calendar.getInstance();
                calendar.get(Calendar.YEAR);
                calendar.get(Calendar.MONTH);


                // The student id comes from the stored child info and goes into the body with
                // month and year as strings, for example
                // {"studentid":"12","month":"3","year":"2015"}.
                String studid = PreferenceManager.getChildInfo(context, "id").toString();
                params.put("studentid", studid);
                params.put("month", "" + month);
                params.put("year", "" + year);
                JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                        url, new JSONObject(params),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                MyLog.d("Attendance", response.toString());
                                // The user may have left the screen before the answer came.
                                if (getActivity() == null)
                                    return;
                                // The answer for a month the user has since left is dropped.
                                if (year != askedYear || month != askedMonth)
                                    return;
                                try {
                                    ((ActionBarActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);

                                    // Parsing json object response
                                    // response will be a json object
                                    String error = response.getString("error");
                                    // An empty or "0" error field counts as success; any other
                                    // value is treated as a server-side refusal and shows its
                                    // message.
                                    if (TextUtils.isEmpty(error) || TextUtils.equals(error, "0")) {
                                        // Invalidates the menu so onPrepareOptionsMenu runs again
                                        // with the current connectivity value.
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
                                        MyLog.i("Attendance", response.toString());
                                        response.getString("message");
                                        // getJSONArray throws if "result" is missing, which ends
                                        // in the catch below with behaviorDates unchanged.
                                        JSONArray result = response.getJSONArray("result");

                                        // initialize the list
                                        behaviorDates = new ArrayList<Behavior>();
                                        // parse the json array
                                        for (int i = 0; i < result.length(); i++) {
                                            JSONObject jObj = result.getJSONObject(i);

                                            // initialize the model
                                            Behavior behavior = new Behavior();
                                            // id and attendancedate are required, and a missing
                                            // one throws into the catch below; the date string is
                                            // what the day lookup later matches against.
                                            behavior.setId(jObj.getInt("id"));
                                            behavior.setDate(jObj.getString("attendancedate"));
                                            // The status is read as text first, so an empty value
                                            // is skipped instead of failing getInt.
                                            String status = jObj.getString("status");
                                            if (status != null && !status.equals("")) {
                                                behavior.setStatus(jObj.getInt("status"));
                                            }
                                            // Remarks are set only when present and not JSON null,
                                            // so absent ones keep the model's own value.
                                            if (!jObj.isNull("teacherremark")) {
                                                behavior.setTeacherremark(jObj.getString("teacherremark"));
                                            }
                                            if (!jObj.isNull("parentremark")) {
                                                behavior.setParentremark(jObj.getString("parentremark"));
                                            }

                                            behaviorDates.add(behavior);
                                            // Redraws the calendar from the list as it stands
                                            // after this entry.
                                            refreshView();
                                        }
                                        MyLog.d("Attendance Received", behaviorDates.toString());

                                    } else {
                                        // On a refusal, the data is cleared and the calendar
                                        // redrawn before the server's message is shown.
                                        refreshMenu();
                                        String message = response.getString("message");
                                        Utility.showAlertDialog(getActivity(), "", message);
                                    }

                                } catch (JSONException e) {
                                    ((ActionBarActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
                                    // A parse failure partway through the array leaves
                                    // behaviorDates holding the entries added before it.
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The fragment may already be detached when the error arrives.
                        if (getActivity() == null)
                            return;
                        ((ActionBarActivity) getActivity()).setProgressBarIndeterminateVisibility(false);
                        // Setting this flag before refreshMenu makes the rebuilt menu show the
                        // retry item.
                        connectivity = false;
                        refreshMenu();
                        MyLog.d("Attendance Calendar", "Error: " + error.getMessage());
                        Utility.showAlertDialog(getActivity(), "", VolleyErrorHelper.getMessage(error, getActivity()));

                    }
                });
                // Adding request to volley request queue
                jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
                // The request starts with a 20 second timeout and Volley's default retry count,
                // and is queued under the "behavior_api" tag.
                MyApplication.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);

            } else {

                // no network connections
                ((ActionBarActivity) getActivity()).setProgressBarIndeterminateVisibility(false);
                // With no network, the data is cleared so the calendar shows no entries, then the
                // alert explains why.
                refreshMenu();
                Utility.showAlertDialog(getActivity(), "", getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            // Any exception while building or queuing the request is only logged, so the screen
            // keeps whatever it showed.
            e.printStackTrace();
        }
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The shared main_info menu is reused with its add item hidden; the menu is also kept in a
        // field.
        inflater.inflate(R.menu.main_info, menu);

        MenuItem item = menu.findItem(R.id.action_add);
        item.setVisible(false);
        this.menu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id shadows the field of the same name.
        int id = item.getItemId();
        switch (id) {
            // Retry always fetches the current month, not the month the user has paged to.
            case R.id.action_retry:
                ((ActionBarActivity) getActivity()).setProgressBarIndeterminateVisibility(true);
                /* get today's date and do an API call to fetch the related month data */
                Calendar cal = Calendar.getInstance();
                getBehavior(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);

                break;
            case R.id.action_info:
                showLegendsPanel();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Retry is visible only while connectivity is false.
        if (this.connectivity) {
            MenuItem item = menu.findItem(R.id.action_retry);
            item.setVisible(false);
        }
        else {

            MenuItem item = menu.findItem(R.id.action_retry);
            item.setVisible(true);
        }
        // The info item is hidden while the legend popup is open.
        if (show) {

            menu.findItem(R.id.action_info).setVisible(true);
        }
        else {

            menu.findItem(R.id.action_info).setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @SuppressLint("NewApi")
    private void refreshMenu() {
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

        // Null marks "no data" both for the adapter and for retrieveBehavior callers.
        behaviorDates = null;
        refreshView();
    }

    /**
     * Shows the legend popup at the bottom of the fragment's parent view and hides the info item.
     * It closes either after five seconds or when its own dismiss view is tapped, and both ways
     * restore the info item.
     */
    private void showLegendsPanel(){
        LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.panel_legend_behavior, (ViewGroup) getView().getParent(), false);
        // create the popup window
        final PopupWindow popUp = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popUp.setContentView(popupView);

        // The popup sits 10 pixels above the bottom edge.
        int height = 10;
        ((ActionBarActivity) getActivity()).getSupportActionBar();

        // show the popup window
        popUp.showAtLocation((View)getView().getParent(),Gravity.BOTTOM,0,height);
        // After showing, it widens to the parent's width and update applies that change.
        popUp.setWindowLayoutMode(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popUp.update();
        showInfoButton(false);

        // dismiss the legend automatically after five seconds
        final Timer timer = new Timer(true);
        // Timer(true) runs this on a daemon background thread, so the dismissal is posted to the
        // UI thread.
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // When the fragment is already detached there is no activity, and the popup is
                // left as it is.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            popUp.dismiss();
                            showInfoButton(true);

                        }
                    });
                }
            }
        };

        // Fires once after 5000 ms.
        timer.schedule(timerTask, 5000);
        // A manual close cancels the pending task and the timer, so the timed dismissal does not
        // run a second time.
        popupView.findViewById(R.id.popupdismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popUp.dismiss();
                showInfoButton(true);
                timerTask.cancel();
                timer.cancel();
                timer.purge();
            }
        });
    }

    @SuppressLint("NewApi")
    private void showInfoButton(boolean show) {
        this.show = show;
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Formats the tapped day as "yyyy-MM-dd" and returns the first entry whose date string matches
     * exactly, or null when none does; for example, 5 March becomes "2015-03-05". The match is
     * text-only, so a server date in any other format never matches.
     */
    private Behavior getBehavior(Date day) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String date = format.format(day);
        int count = behaviorDates.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                Behavior behavior = behaviorDates.get(i);
                if (behavior.getDate().equals(date)) {
                    return behavior;
                }
            }
            return null;
        }else{
            return null;
        }
    }


    @Override
    public void onFinishEditDialog(int id, String remark) {
        try {
            ConnectionDetector cd = new ConnectionDetector(getActivity());
            connectivity = cd.isConnectingToInternet();
            if (connectivity) {
                String tag_json_obj = "attendance_api";
                Utility.showProgressDialog(getActivity(), "Attendance Remarks", "Saving Attendance Remarks. Please wait.");
                HashMap<String , String> params = new HashMap<String, String>();
                String url = UrlHelper.getApiUrl(context, R.string.BEHAVIOR_UPDATE_PARENT_REMARK);
                // This id is the method parameter, which is the id the dialog received in its
                // arguments.
                params.put("id", Integer.toString(id));
                params.put("parentremark", remark);
                JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                        url , new JSONObject(params),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                MyLog.d("Attendance Remarks", response.toString());
                                try {
                                    // Parsing json object response
                                    // response will be a json object
                                    String error  = response.getString("error");
                                    if(TextUtils.isEmpty(error) || TextUtils.equals(error, "0")) {

                                        MyLog.i("Attendance Remarks", response.toString());
                                        // Refetches the month last reported by onChangeMonth.
                                        getBehavior(calYear, calMonth);

                                        // The progress dialog is hidden on every outcome: success,
                                        // refusal, parse failure and network error.
                                        Utility.hideProgressDialog();
                                        MyLog.showToastAlways(getActivity(),"Your remarks have been published.");
                                    }else{
                                        String message = response.getString("message");
                                        Utility.hideProgressDialog();
                                        Utility.showAlertDialog(getActivity(), "", message);
                                    }

                                } catch (JSONException e) {
                                    Utility.hideProgressDialog();
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error shows both a toast and an alert with the same message.
                        Utility.hideProgressDialog();
                        MyLog.d("Attendance Remarks", "Error: " + error.getMessage());
                        MyLog.showToast(getActivity(), "Error: " + VolleyErrorHelper.getMessage(error, getActivity()));
                        Utility.showAlertDialog(getActivity(), "", VolleyErrorHelper.getMessage(error, getActivity()));
                    }
                });
                // Adding request to volley request queue
                jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
                MyApplication.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
            } else {
                Utility.showAlertDialog(getActivity(), "", getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
