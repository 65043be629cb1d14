/*
 * Shows the child's school timetable one working day at a time, with a spinner choosing the day.
 * getWeeklyTimeTable posts the student id and stores the working-day names in days and every
 * period in periodItems. It then builds the spinner, whose listener calls populateTimeTableFor to
 * filter periodItems by day name and rebind the list. The starting day comes from the host
 * intent's "day" extra or, without one, from getToday. Loading needs both a view and visibility,
 * and the isVisible flag records visibility that arrived before the view existed. Failures show an
 * alert and set connectivity to false, which makes the retry menu item visible.
 */
package com.pc.child.listfragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bugsense.trace.BugSenseHandler;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.adapters.TimeTableAdapter;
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
import com.pc.child.models.TimeTablePeriod;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeTableListFragment extends ListFragment implements SubscriptionHelper.SubscribeDialogEventListener {

    private TimeTableAdapter mAdapter;
    /**
     * The full week of periods; populateTimeTableFor filters it, so it has to be loaded before a
     * spinner selection fills the list.
     */
    private ArrayList<TimeTablePeriod> periodItems;
    private Activity context;

    private ActionBar actionBar;
    private Intent intent;

    /**
     * Working-day names in server order; spinner positions index into this list, and getToday
     * falls back to its first entry.
     */
    private ArrayList<String> days;
    /**
     * Starts false, so the retry item is visible until a connection check passes; any failed
     * request sets it back to false.
     */
    private boolean connectivity;
	/**
	 * Set when the fragment becomes visible before its view exists, so that onViewCreated performs
	 * the deferred load; cleared when visibility starts the load directly.
	 */
	private boolean isVisible = false;

	private Spinner spnrDays;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sends the event each time the view is created.
        BugSenseHandler.sendEvent("Viewed School Timetable");
        setHasOptionsMenu(true);
        // The layout needs a ListView with ListFragment's required id android:id/list, plus the
        // xspnrdays spinner.
        return inflater.inflate(R.layout.fragment_timetable_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
    }
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        // Read here so the response handler can later check for a "day" extra.
        intent = context.getIntent();

        // The host must be an ActionBarActivity.
        actionBar = ((ActionBarActivity) context).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        
        spnrDays = (Spinner)view.findViewById(R.id.xspnrdays);

		// Loads here only when visibility arrived before the view existed; otherwise
		// setUserVisibleHint starts the load.
		if (isVisible) {
			getWeeklyTimeTable();
		}
		
		// The same static flag that SafeLocationListFragment reads and sets.
		if(SubscriptionUtility.ISVISIBLE){
			SubscriptionHelper.showSubscriptionDialog(getActivity(), this,
					"Subscribe", getResources().getString(R.string.subscribe_later));
		}
		
	}

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        TimeTablePeriod period = (TimeTablePeriod) l.getItemAtPosition(position);
        
        // Rows whose isRecess is nonzero are not opened; only rows with 0 open the details screen.
        if(period.getIsRecess() == 0) {
        	ModuleMaster.navigateToTimeTableDetails(context, period);
        }
        
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Matches by exact string equality with the period's day, so "Monday" selects only periods
     * whose day is exactly "Monday"; a day with no match binds an empty list.
     */
    protected void populateTimeTableFor(String day) {
    	
    	ArrayList<TimeTablePeriod> periods = new ArrayList<TimeTablePeriod>();
    	for (TimeTablePeriod t : periodItems) {
    		if(t.getDay().equals(day)) {
    			periods.add(t);
    		}
		}
		mAdapter = new TimeTableAdapter(context, periods);
        getListView().setAdapter(mAdapter);
        refreshMenu();
		
	}
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	inflater.inflate(R.menu.list_fragment_menu, menu);
    	
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(false);
        MenuItem addItem = menu.findItem(R.id.action_add);
        addItem.setVisible(false);
        // super is called after inflating, so the hidden items are already in the menu.
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    	
    	// The retry item is shown exactly when the last check or request failed.
    	if (connectivity) {
            
            menu.findItem(R.id.action_retry).setVisible(false);
        }
        else {
            
            menu.findItem(R.id.action_retry).setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }
    
    @SuppressLint("NewApi")
    private void refreshMenu() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Activity hActivity = context;
            if (hActivity != null) {
                // The null check covers the detached state, in which onDetach has set context to
                // null.
                context.invalidateOptionsMenu();
            }
        }
        else {
            Activity cActivity = context;
            if (cActivity != null) {
                ((ActionBarActivity) context).supportInvalidateOptionsMenu();
            }
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            
            case R.id.action_retry:
                // Retry runs the whole weekly load again.
                getWeeklyTimeTable();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void getWeeklyTimeTable() {
        try {

            ConnectionDetector cd = new ConnectionDetector(context);

            // Stored so that onPrepareOptionsMenu can hide or show retry.
            connectivity = cd.isConnectingToInternet();

            if (connectivity) {
                
                String tag_json_obj = "timetable_api";
                String url = UrlHelper.getApiUrl(context, R.string.TIME_TABLE_GET_ALL);
           
                Map<String, String> params = new HashMap<String, String>();
                String studid = PreferenceManager.getChildInfo(context, "id").toString();
                params.put("studentid", studid);

                // Volley sends this request as a POST, because the JSON body is not null.
                JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, new JSONObject(params),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                
                                MyLog.d("Time Table Periods", response.toString());
                                try {
                                    String error = response.getString("error");

                                    // An empty error string or "0" counts as success; any other
                                    // value goes to the else branch.
                                    if (TextUtils.isEmpty(error) || TextUtils.equals(error, "0")) {
                                        MyLog.i("Time Table Periods", response.toString());
                                        // The value is discarded; the call only throws when
                                        // "message" is absent.
                                        response.getString("message");
                                        // "result" must be an object holding "workingdays" and
                                        // "timetable" arrays; a missing one throws, and the
                                        // catches below only print it.
                                        JSONObject result = response.getJSONObject("result");
                                        
                                        days = new ArrayList<String>();
                                        JSONArray workingdays = result.getJSONArray("workingdays");
                                        for (int i = 0; i < workingdays.length(); i++) {
											days.add(workingdays.getString(i));
										}
                                        
                                        // The spinner is built from days before periodItems is
                                        // replaced; the explicit setSelection further down comes
                                        // after parsing finishes.
                                        setupActionBarSpinner();
                                        
                                        periodItems = new ArrayList<TimeTablePeriod>();
                                        JSONArray timetable = result.getJSONArray("timetable");
                                        for (int i = 0; i < timetable.length(); i++) {
                                            // Any missing or mistyped field ends the parse, and
                                            // the day is then not selected.
                                            JSONObject jObj = timetable.getJSONObject(i);
                                            TimeTablePeriod period = new TimeTablePeriod();
                                            period.setId(jObj.getInt("id"));
                                            period.setSubjectName(jObj.getString("subjectname"));
                                            period.setTeacherName(jObj.getString("teachername"));
                                            period.setDay(jObj.getString("day"));
                                            period.setStartTime(jObj.getString("starttime"));
                                            period.setEndTime(jObj.getString("endtime"));
                                            period.setIsHalfDay(jObj.getInt("ishalfday"));
                                            period.setIsRecess(jObj.getInt("isrecess"));
                                            period.setSubject(jObj.getString("name"));
                                            periodItems.add(period);
                                        }
                                        
                                        MyLog.d("Time Table Periods Received", periodItems.toString());
                                        
                                        // The chosen day reaches the list through the spinner's
                                        // selection listener.
                                        if(intent.hasExtra("day")) {
                                        	String today = intent.getExtras().getString("day");
                                        	spnrDays.setSelection(days.indexOf(today));
                                        }
                                        else {
                                        	spnrDays.setSelection(days.indexOf(getToday()));
                                        }

                                    }
                                    else {
                                        String message = response.getString("message");
                                        // The server's message is shown in an alert with an empty
                                        // title, and retry becomes visible.
                                        Utility.showAlertDialog(context, "", message);
                                        connectivity = false;
                                        refreshMenu();
                                    }
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                MyLog.d("Time Table Periods", "Error: " + error.getMessage());
                                // A network failure is handled like a server error.
                                connectivity = false;
                                refreshMenu();
                                Utility.showAlertDialog(context, "", VolleyErrorHelper.getMessage(error, context));
                            }
                        });

                // 20000 ms initial timeout, with Volley's default retry count and backoff
                // multiplier.
                jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                MyApplication.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
            }
            else {
                // The offline case shows the alert and, through refreshMenu, makes retry visible.
                Utility.showAlertDialog(context, "", getResources().getString(R.string.no_internet));
                refreshMenu();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }
    

    private void setupActionBarSpinner() {

        // The adapter and the listener both read days, so a spinner position maps directly to
        // the day name at that index.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, days);
        spnrDays.setAdapter(adapter);
        
        spnrDays.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes days, the same list the adapter shows.
				populateTimeTableFor(days.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
    }
    
    /**
     * Returns today's English day name if it is a working day, and the first working day
     * otherwise. For example, on a Sunday with workingdays Monday to Friday it returns Monday. An
     * empty days list makes get(0) throw.
     */
    private String getToday() {
    	// Uses the device's default time zone and locale to find today's weekday.
    	Calendar calendar = Calendar.getInstance();
    	int day = calendar.get(Calendar.DAY_OF_WEEK);
    	String today = "";
    	switch (day) {
		case Calendar.MONDAY:
			today = "Monday";
			break;
			
		case Calendar.TUESDAY:
			today = "Tuesday";
			break;
			
		case Calendar.WEDNESDAY:
			today = "Wednesday";
			break;
			
		case Calendar.THURSDAY:
			today = "Thursday";
			break;
			
		case Calendar.FRIDAY:
			today = "Friday";
			break;
			
		case Calendar.SATURDAY:
			today = "Saturday";
			break;
			
		case Calendar.SUNDAY:
			today = "Sunday";
			break;
			
		default:
			break;
		}
    	
    	// Fall back to the first working day when today isn't one
    	if(!days.contains(today)) {
    		today = days.get(0);  
    	}
    	return today;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        Utility.showAds(context);
    }

    @Override
    public void onDetach() {
        // context is cleared before super.onDetach, so refreshMenu's null check skips a detached
        // fragment.
        context = null;
        super.onDetach();
    }
    
    @Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Unlike SafeLocationListFragment, super is called before the load logic.
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Uses the "Time Table" module name for the permission lookup.
			showSubscriptionDialog("Time Table");
			if (getView() != null) {
				isVisible = false;
				getWeeklyTimeTable();
			} else {
				isVisible = true;
			}
		}
	}
    
    /**
     * Looks up the permission JSON for moduleName. When checkPermission returns true it shows the
     * upgrade dialog and sets the shared static flag; otherwise it clears the flag.
     */
    public void showSubscriptionDialog(String moduleName) {
		JSONObject mdouleJson = RolePermissionTask.getPermissionJson(MyApplication.getInstance(), moduleName);
		boolean isEnabled = RolePermissionTask.checkPermission(mdouleJson);
		if (isEnabled) {
			SubscriptionHelper
					.showSubscriptionDialog(
							getActivity(),
							this,
							"Subscribe",
							"Glad you liked the app. Upgrade your subscription through itsmychild to continue.");
			SubscriptionUtility.ISVISIBLE = true;
		}else {
			SubscriptionUtility.ISVISIBLE = false;
		}
	}
    
    @Override
	public void onLaterClick(Dialog dialog) {
		// Choosing "later" in the subscription dialog leaves this screen for the dashboard.
		ModuleMaster.navigateToDashboard(getActivity());
	}
}
