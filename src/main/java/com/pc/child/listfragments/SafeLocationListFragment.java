/*
 * Shows a child's saved places of one kind, safe or restricted, chosen by the int "data" argument,
 * loaded from the server into a list. getSafeLocations posts the student id and type with Volley,
 * turns each result object into a GeoFenceLocation and binds the list to a new
 * SafeLocationsAdapter. Server errors, network errors and the offline case instead put a message
 * in the empty text and refresh the menu. The load runs once the view is created and again each
 * time the fragment becomes visible with a view. Each visibility change also runs a "Safe Places"
 * permission check that may open the subscription dialog and sets the static
 * SubscriptionUtility.ISVISIBLE flag, which onViewCreated reads.
 */
package com.pc.child.listfragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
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
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.adapters.SafeLocationsAdapter;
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
import com.pc.child.models.GeoFenceLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SafeLocationListFragment extends ListFragment implements SubscriptionHelper.SubscribeDialogEventListener {

    /**
     * After a successful load this and origItems refer to the same list; a successful load is the
     * only place items is assigned.
     */
    private ArrayList<GeoFenceLocation> items;
    private ArrayList<GeoFenceLocation> origItems;
    /**
     * Replaced by a new SafeLocationsAdapter on every successful load rather than updated in
     * place.
     */
    private ArrayAdapter<GeoFenceLocation> mAdapter;
    /**
     * Set from the connection check and forced to false on server or network errors; it starts
     * true and is reset to true each time the view is created.
     */
    private boolean connectivity = true;
    /**
     * The host activity, held from onAttach until onDetach sets it back to null; refreshMenu
     * checks it for null before use.
     */
    private Activity context;
    
    /**
     * Values of the "data" argument. getSafeLocations maps 1 to "safe" and 2 to "restricted";
     * TYPE_AUTO_SAFE matches neither branch, so that value sends no type parameter.
     */
    public final static int TYPE_SAFE_PLACES = 1;
    public final static int TYPE_RESTRICTED_PLACES = 2;
    public final static int TYPE_AUTO_SAFE = 3;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored so the request callbacks and helpers can use the activity without calling
        // getActivity.
        context = activity;
        Utility.showAds(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
		// fragment.
		setHasOptionsMenu(true);
		connectivity = true;
		((ActionBarActivity) context)
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Uses ListFragment's default view, which supplies the list, progress indicator and empty
		// text driven by setListShown and setEmptyText.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The first load goes here because setListShown and getListView need the list view to
		// exist.
		getSafeLocations();
		
		// ISVISIBLE is static and is also set by TimeTableListFragment, so a true value left by
		// either fragment's permission check opens the dialog again here.
		if(SubscriptionUtility.ISVISIBLE){
			SubscriptionHelper.showSubscriptionDialog(getActivity(), this,
					"Subscribe", getResources().getString(R.string.subscribe_later));	
		}
	}
    
    @Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The reload is skipped while there is no view yet, because onViewCreated loads once the
		// view exists.
		if (isVisibleToUser) {
			// The module name is "Safe Places" in both the safe and the restricted mode.
			showSubscriptionDialog("Safe Places");
			if (getView() != null) {
				getSafeLocations();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
    
    /**
     * Looks up the permission JSON for moduleName. When checkPermission returns true it shows the
     * upgrade dialog and sets the shared flag, so later view creations show the dialog too;
     * otherwise it clears the flag.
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
	
    private void getSafeLocations() {
        try {

            ConnectionDetector cd = new ConnectionDetector(context);

            // When this is false, the request is skipped and the else branch shows the no-internet
            // text.
            connectivity = cd.isConnectingToInternet();

            if (connectivity) {
                // Shows the progress indicator until the response or error listener calls
                // setListShown(true).
                setListShown(false);
                String tag_json_obj = "safe_locations_api";
                String url = UrlHelper.getApiUrl(context, R.string.SAFE_LOCATIONS_GET_ALL);
                
                // Needs an arguments bundle; null arguments throw, and the outer catch only prints
                // the stack trace.
                int CURRENT_TYPE = getArguments().getInt("data"); 
                
                MyLog.d("", "++++++++++++++++++++++++++type : "+CURRENT_TYPE);
                
                Map<String, String> params = new HashMap<String, String>();
                params.put("studentid", "" + PreferenceManager.getChildInfo(context, "id"));
                
                if (CURRENT_TYPE == TYPE_SAFE_PLACES) {
            	   setEmptyText(getResources().getString(R.string.safe_place_message_when_no_data_found));
            	   params.put("type", "safe");
				}
                else if (CURRENT_TYPE == TYPE_RESTRICTED_PLACES) {
            	   setEmptyText(getResources().getString(R.string.restricted_place_message_when_no_data_found));
            	   params.put("type", "restricted");
            	}

                // Volley sends this request as a POST with the params map as its JSON body,
                // because the body is not null.
                JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, new JSONObject(params),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                setListShown(true);
                                MyLog.d("Safe Locations", response.toString());
                                try {
                                    // A missing "error" key throws here, and the catch below
                                    // leaves the current list and adapter unchanged.
                                    String error = response.getString("error");

                                    // An empty error string or "0" counts as success; any other
                                    // value goes to the else branch, which shows the server's
                                    // message.
                                    if (TextUtils.isEmpty(error) || TextUtils.equals(error, "0")) {
                                        MyLog.i("Safe Locations", response.toString());
                                        // The value is discarded; the call only throws when
                                        // "message" is absent, and that aborts the success path.
                                        response.getString("message");
                                        JSONArray result = new JSONArray();
                                        // A missing or non-array "result" leaves an empty array,
                                        // so the list is shown empty with the empty text set for
                                        // this type.
                                        try {
                                            result = response.getJSONArray("result");
                                        } catch (Exception e) {
                                        }
                                        
                                        MyLog.d("", "+++++++++++++++++++++++++++result : "+result);
                                        origItems = new ArrayList<GeoFenceLocation>();
                                        
                                        for (int i = 0; i < result.length(); i++) {
                                            // Any missing or mistyped field throws out of the
                                            // loop, so no location from this response is shown.
                                            JSONObject jObj = result.getJSONObject(i);
                                            GeoFenceLocation location = new GeoFenceLocation();
                                            location.setId(jObj.getInt("id"));
                                            location.setStudentid(jObj.getInt("studentid"));
                                            location.setTitle(jObj.getString("title"));
                                            location.setLatitude(jObj.getDouble("latitude"));
                                            location.setLongitude(jObj.getDouble("longitude"));
                                            location.setAddress(jObj.getString("address"));
                                            location.setNotifyArrival(jObj.getInt("notify_arrival"));
                                            location.setNotifyDeparture(jObj.getInt("notify_departure"));
                                            // Only the exact string "restricted" gives a
                                            // restricted location; "safe" or any other value gives
                                            // a safe one.
                                            if (jObj.get("type").equals("restricted")) {
                                                location.setType(GeoFenceLocation.GeoFenceLocationType.restricted);
                                            } else {
                                                location.setType(GeoFenceLocation.GeoFenceLocationType.safe);
                                            }
                                            location.setInTime(jObj.getString("in_time"));
                                            location.setOutTime(jObj.getString("out_time"));
                                            location.setRadius(jObj.getInt("radius"));
                                            location.setIsEnabled(jObj.getInt("isenabled"));
                                            
                                            // A missing or malformed "days" field only loses the
                                            // days: the location keeps the empty list set just
                                            // below and is still added.
                                            try {
                                            	 ArrayList<Integer> days = new ArrayList<Integer>();
                                                 location.setDays(days);
                                                 JSONArray jArrDays = jObj.getJSONArray("days");
                                                 if (jArrDays != null && jArrDays.length() > 0) {
                                                     for (int d = 0; d < jArrDays.length(); d++) {
                                                         // Each day entry is an object, and only its "id" is
                                                         // kept; for example [{"id":1},{"id":3}] gives [1,
                                                         // 3].
                                                         days.add(((JSONObject) jArrDays.get(d)).getInt("id")); 
                                                     }
                                                     
                                                     location.setDays(days);
                                                 }
											} catch (Exception e) {
											}
                                            
                                            origItems.add(location);
                                        }
                                        
                                        
                                        items = origItems;
                                        
                                        MyLog.d("Safe Locations Received", origItems.toString());
                                        
                                        
                                        mAdapter = new SafeLocationsAdapter(context, origItems);
                                        getListView().setAdapter(mAdapter);
                                        setListShown(true);
                                        // Rebuilds the options menu after a successful load.
                                        refreshMenu();
                                        

                                    }
                                    else {
                                        String message = response.getString("message");
                                        // A server-reported error is treated like lost
                                        // connectivity.
                                        connectivity = false;
                                        refreshMenu();
                                        setListShown(true);
                                        setEmptyText(message);
                                    }
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                try {
                                    setListShown(true);
                                    // VolleyErrorHelper turns the Volley error into text for the
                                    // empty view.
                                    setEmptyText(VolleyErrorHelper.getMessage(error, context));
                                    MyLog.d("Emergency Contacts", "Error: " + error.getMessage());
                                    connectivity = false;
                                    refreshMenu();
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                // 20000 ms initial timeout, with Volley's default retry count and backoff
                // multiplier.
                jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                // Adding request to request queue
                MyApplication.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
            }
            else {
                refreshMenu();
                setListShown(true);
                setEmptyText(getResources().getString(R.string.no_internet));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void refreshMenu() {
        // Honeycomb and later use the platform invalidateOptionsMenu; older versions use the
        // support library's equivalent. Both rebuild the menu through onCreateOptionsMenu.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Activity hcActivity = (ActionBarActivity) context;
            if (hcActivity != null) {
                ((ActionBarActivity) context).invalidateOptionsMenu();
            }
        }
        else {
            Activity cActivity = (ActionBarActivity) context;
            if (cActivity != null) {
                ((ActionBarActivity) context).supportInvalidateOptionsMenu();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {

            // Retry runs the whole load again, including the connection check.
            case R.id.action_retry:
                getSafeLocations();
                break;
            case R.id.action_add:
            	// A new location gets the restricted type for any value other than
            	// TYPE_SAFE_PLACES, including TYPE_AUTO_SAFE.
            	int CURRENT_TYPE = getArguments().getInt("data");
            	
            	ConnectionDetector internetConnection = new ConnectionDetector(getActivity());
            	connectivity = internetConnection.isConnectingToInternet();
    			if (connectivity) {
    			   GeoFenceLocation location = new GeoFenceLocation();
                   if (CURRENT_TYPE == TYPE_SAFE_PLACES) {
  	        		  location.setType(GeoFenceLocation.GeoFenceLocationType.safe);
  				   }else {
					  location.setType(GeoFenceLocation.GeoFenceLocationType.restricted);  
				   }
                   // The location passed on carries only its type.
                   ModuleMaster.navigateToSafeLocationDetails(context, location);
                   break;
    			}
    			else {
    				// Offline, the alert names the kind of place; TYPE_AUTO_SAFE gets no alert.
    				if (CURRENT_TYPE == TYPE_SAFE_PLACES) {
    					Utility.showAlertDialog(context, "ItsMyChild", "Turn on an internet connection to add a safe place.");
    				}
    				if (CURRENT_TYPE ==  TYPE_RESTRICTED_PLACES) {
    					Utility.showAlertDialog(context, "ItsMyChild", "Turn on an internet connection to add a restricted place.");  
    				}
    				break;
				}

            default:
                break;
        }

        // The return value is always super's result, whichever case ran.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.list_fragment_menu, menu);
        
        // Search and add are hidden; the other items from list_fragment_menu keep the state they
        // were inflated with.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(false);
        
        MenuItem addItem = menu.findItem(R.id.action_add);
        addItem.setVisible(false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The row's GeoFenceLocation comes from the adapter bound in the last successful load.
        GeoFenceLocation location = (GeoFenceLocation) l.getItemAtPosition(position);
        ModuleMaster.navigateToSafeLocationDetails(context, location);
        super.onListItemClick(l, v, position, id);
    }
}
