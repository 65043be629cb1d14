/*
 * Base activity for screens with a navigation drawer. onCreate installs the drawer fragment, fills
 * the header with the active child's saved name and photo, and wires the SOS and Check-In buttons.
 * A Check-In sends an alert through AlertManager, shows a progress dialog and registers
 * mHandleMessageReceiver; the receiver reports the outcome and unregisters itself, and onDestroy
 * unregisters it if a result is still pending. Drawer clicks are routed to ModuleMaster screens by
 * comparing item text with string resources. My Classroom first asks the server and then opens
 * either the classroom list or the single-classroom screen.
 */
package com.pc.child.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bugsense.trace.BugSenseHandler;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.activities.DashBoardActivity;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.MyLog;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.helpers.UrlHelper;
import com.pc.child.helpers.Utility;
import com.pc.child.helpers.VolleyErrorHelper;
import com.pc.child.models.AlertManager;
import com.pc.child.navigationdrawer.NavigationDrawerFragment;
import com.pc.child.navigationdrawer.NavigationItem;
import com.pc.child.navigationdrawer.Type;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseNavigationDrawerActivity extends ActionBarActivity
		implements NavigationDrawerFragment.NavigationDrawerCallbacks {

	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Log tag used by the MyLog calls in this class.
	 */
	private String TAG = "BaseNavigationDrawerActivity";
	private TextView txtvwactivechildname;
	private ImageView imgvwactivechildpic;
	private Spinner spnrchildren;
	private TextView txtvwAddAChild;
	private Button btnSos, btnCheckin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this call has to come first.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.activity_main);

		// The indeterminate spinner starts hidden until some work turns it on.
		setSupportProgressBarIndeterminateVisibility(false);

		// The drawer fragment is declared in the activity_main layout, so this lookup only works
		// after setContentView.
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.menu,
				(DrawerLayout) findViewById(R.id.drawer_layout));

		txtvwactivechildname = (TextView) findViewById(R.id.xtxtvwactivechildname);
		imgvwactivechildpic = (ImageView) findViewById(R.id.ximgvwactivechildpic);

		// The header views are looked up before this call because loadActiveChildDetails writes
		// into them.
		loadActiveChildDetails();
		
		handleAlerts();
	}

	/**
	 * Both buttons first require an enabled location provider. SOS also refuses to run while
	 * airplane mode is on, and only then opens the alert screen. Check-In sends its alert straight
	 * away and waits for a broadcast with the result.
	 */
	private void handleAlerts() {

		btnSos = (Button) findViewById(R.id.xbtnsos);
		btnCheckin = (Button) findViewById(R.id.xbtncheckin);

		btnSos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				BugSenseHandler.sendEvent("Sos button Clicked from Drawer. ");
				
				LocationManager locationManager = (LocationManager) BaseNavigationDrawerActivity.this.getSystemService(LOCATION_SERVICE);
				// The settings dialog appears only when both GPS and network location are off;
				// either one being on lets the alert go ahead.
				if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) 
				{
					showSettingsAlert();
				} 
				else 
				{
					// Reads the airplane-mode flag, with 0 (off) as the default when the setting
					// is missing.
					if(Settings.System.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0) 
					{
						MyLog.d(TAG , "Airplane mode is on.");
						showAirplaneModeSetting();
					} 
					else 
					{
						// Get instance of Vibrator from current Context
						Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						// Vibrate for 500 milliseconds
						vibrator.vibrate(500);
						
						// SOS sends nothing itself; it opens the alert fragment with the ENACT
						// type, which handles the rest.
						ModuleMaster.navigateToAlertFragment(BaseNavigationDrawerActivity.this, AlertManager.AlertType.ENACT);
					}
				}
			}
		});
		
		btnCheckin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				BugSenseHandler.sendEvent("CheckIn button Clicked from Drawer. ");
				
				LocationManager locationManager = (LocationManager) BaseNavigationDrawerActivity.this.getSystemService(LOCATION_SERVICE);
				if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					showSettingsAlert();
				} else {
					// Get instance of Vibrator from current Context
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					// Vibrate for 500 milliseconds
					vibrator.vibrate(500);

					// The order is: send the alert, show the blocking progress dialog, then listen
					// for the result. The permission argument means only senders holding
					// AlertManager.PERMISSION_ENACT_MESSAGE can reach the receiver.
					new AlertManager().sendAlertToServer(BaseNavigationDrawerActivity.this, AlertManager.AlertType.CHECK_IN);
					Utility.showProgressDialog(BaseNavigationDrawerActivity.this, "Check-In", "Please wait...");
					registerReceiver(mHandleMessageReceiver,
							new IntentFilter("com.pc.child.ENACT_MESSAGE"),
							AlertManager.PERMISSION_ENACT_MESSAGE, null);
				}
				
			}
		});
	}
	/**
	 * Reports one Check-In outcome. Only the "sent" boolean decides which dialog appears; either
	 * way the progress dialog is hidden first.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String address = intent.getExtras().getString("address");
			String latitude = intent.getExtras().getString("latitude");
			String longitude = intent.getExtras().getString("longitude");
			boolean sent = intent.getExtras().getBoolean("sent");

			setProgressBarIndeterminateVisibility(false);
			if (sent) {
				Utility.hideProgressDialog();
				Utility.showAlertDialog(context, "Check-In",
						"Checked-In successfully");
			} else {
				Utility.hideProgressDialog();
				Utility.showAlertDialog(context, "Check-In",
						"Failed to Check-In. Please try again.");
			}

			// Unregistering here ends the wait, so later broadcasts go unheard until the next
			// Check-In registers the receiver again.
			unregisterReceiver(mHandleMessageReceiver);

		}
	};

	@Override
	protected void onDestroy() {
		// A check-in whose result has not come is no longer waited for.
		try {
			// This throws IllegalArgumentException when the receiver is not registered, meaning no
			// Check-In ran or its result already came. The catch turns that case into a log line.
			unregisterReceiver(mHandleMessageReceiver);
		} catch (IllegalArgumentException e) {
			MyLog.d("UnRegister Receiver", "no check-in result awaited");
		}
		super.onDestroy();
	}

	/**
	 * Asks the user to turn on location. Settings opens the system location-source screen, and
	 * Cancel just closes the dialog. On API 11 and above the Holo light theme is used.
	 */
	@SuppressLint("NewApi")
	public void showSettingsAlert() {		
		AlertDialog.Builder alertDialog;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		else
			alertDialog =  new AlertDialog.Builder(this);

		// Setting Dialog Title
		alertDialog.setTitle("GPS is settings");

		// Setting Dialog Message
		alertDialog
				.setMessage("GPS is not enabled. Do you want to go to settings menu?");

		// On pressing Settings button
		alertDialog.setPositiveButton("Settings",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						BaseNavigationDrawerActivity.this.startActivity(intent);
					}
				});

		// on pressing cancel button
		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// Showing Alert Message
		alertDialog.create().show();
	}

	/**
	 * Fills the drawer header from stored child info. The text is built by formatting first and
	 * last name and then stripping "null". For example, fname "Ann" with a missing lname gives
	 * "Ann null", then "Ann ", then "Ann". Any exception, such as a missing gender, is swallowed
	 * and leaves the header partly filled.
	 */
	private void loadActiveChildDetails() {
		try {
			HashMap<String, String> data = (HashMap<String, String>) PreferenceManager
					.getChildInfo(getApplicationContext(), "fname", "lname",
							"gender", "url");
			String text = String
					.format("%s %s", data.get("fname"), data.get("lname"))
					.replace("null", "").trim();
			txtvwactivechildname.setText(text);

			String gender = data.get("gender");
			String url = data.get("url");
			// Any gender other than "male" (case-insensitive) gets the female placeholder while
			// Picasso loads the photo URL.
			if (gender.equalsIgnoreCase("male")) {
					Picasso.with(this).load(url).placeholder(R.drawable.ic_user_male).into(imgvwactivechildpic);
			} else {
				Picasso.with(this).load(url)
						.placeholder(R.drawable.ic_user_female)
						.into(imgvwactivechildpic);
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// With the drawer closed, the method returns true without inflating a menu, so the action
		// bar shows only the title.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// There is no item handling of its own; everything goes to the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only SUBITEM entries navigate. Matching is by case-insensitive item text against string
	 * resources, so changing a string resource changes the routing. Home, sign out and the two
	 * safety-net tabs (1 for friends, 0 for emergency contacts) are checked before anything
	 * depends on the school.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position, NavigationItem item) {
		if (item != null) {
			String itemText = item.getText();

			if (item.getType() == Type.SUBITEM) {
				if (itemText.equalsIgnoreCase(UrlHelper.getStringById(this, R.string.home))) {
					ModuleMaster.navigateToHome(this);
				} else if (itemText.equalsIgnoreCase(UrlHelper.getStringById(this, R.string.sign_out))) {
					ModuleMaster.signOut(this);
				} 
				else if (itemText.equalsIgnoreCase(UrlHelper.getStringById(this, R.string.friends_contacts))) {
					ModuleMaster.navigateToSafetyNet(this, 1);
				} else if (itemText.equalsIgnoreCase(UrlHelper.getStringById(this, R.string.emergency_contacts))) {
					ModuleMaster.navigateToSafetyNet(this, 0);
				} else {

					// The stored school id is read as text; "null", "0" or "" count as the child
					// having no school.
					String schoolid = PreferenceManager.getChildInfo(getApplication(), "schoolid").toString();

					MyLog.d("BaseNavigationDrawerActivity",
							"++++++++++++++++++++++++++++++School Id : "
									+ schoolid);
					if(schoolid.equals("null") || schoolid.equals("0") || schoolid.equals(""))
					{
						// Without a school, only "find a tutor" is taken here, going to school
						// page 0. Every other item falls through to the general list below.
						if(itemText.equalsIgnoreCase(UrlHelper.getStringById(this, R.string.find_a_tutor))) {
							ModuleMaster.navigateToSchool(this, 0);
							return;
						}
					}
					else if(!schoolid.equals("null") || !schoolid.equals("0") || !schoolid.equals(""))
					{
						if (itemText.equalsIgnoreCase(UrlHelper.getStringById(this, R.string.notice_board))) {
							ModuleMaster
									.navigateToSchool(this, 0);
							return;
						} 
						else if (itemText.equalsIgnoreCase(UrlHelper.getStringById(this, R.string.messages))) {
							ModuleMaster.navigateToSchool(this, 6);
							return;
						} 
						else if (itemText.equalsIgnoreCase(UrlHelper.getStringById(this, R.string.attendance))) {
							ModuleMaster.navigateToSchool(this, 1);
							return;
						} 
						else if (itemText.equalsIgnoreCase(UrlHelper.getStringById(this, R.string.behavior))) {
							ModuleMaster.navigateToSchool(this, 4);
							return;
						} 
						else if (itemText.equalsIgnoreCase(UrlHelper.getStringById(this, R.string.homework))) {
							ModuleMaster.navigateToSchool(this, 2);
							return;
						} 
						else if (itemText.equalsIgnoreCase(UrlHelper.getStringById(this, R.string.timetable))) {
							ModuleMaster.navigateToSchool(this, 7);
							return;
						}
						else if (itemText.equalsIgnoreCase(UrlHelper.getStringById(this, R.string.exams))) {
							ModuleMaster.navigateToSchool(this,
									3);
							return;
						} 
						else if (itemText.equalsIgnoreCase(UrlHelper.getStringById(this, R.string.emergency_messages))) {
							ModuleMaster.navigateToSchool(this, 5);
							return;
						}
						else if (itemText.equalsIgnoreCase(UrlHelper.getStringById(this, R.string.find_a_tutor))) {
							ModuleMaster.navigateToSchool(this, 8);
							return;
						}
						
					}
					// Items not handled above are matched here. Text that matches nothing leads to
					// no navigation.
					if (itemText.equalsIgnoreCase(UrlHelper.getStringById(this, R.string.calendar_title))) {
						ModuleMaster
								.navigateToMycalendar(this, 0);
					} else if (itemText.equalsIgnoreCase(UrlHelper.getStringById(this, R.string.reminders))) {
						ModuleMaster
							.navigateToMycalendar(this, 1);
					} else if (itemText.equalsIgnoreCase(UrlHelper.getStringById(this, R.string.child_portfolio))) {
						BugSenseHandler.sendEvent("Memories clicked from Drawer.");
						ModuleMaster
								.navigateToChildPortfolio(this, 0);
					}
					
					else if (itemText.equalsIgnoreCase(UrlHelper.getStringById(this, R.string.find_a_doctor))) {
						BugSenseHandler.sendEvent("Find a Doctor is clicked from Drawer.");
						ModuleMaster
								.navigateToHealth(this, 0);
					} else if (itemText.equalsIgnoreCase(UrlHelper.getStringById(this, R.string.physiological))) {
						ModuleMaster
								.navigateToHealth(this, 2);
					} else if (itemText.equalsIgnoreCase(UrlHelper.getStringById(this, R.string.health_documents))) {
						ModuleMaster.navigateToHealth(this, 1);
					} 
					
					else if (itemText.equalsIgnoreCase(UrlHelper.getStringById(this, R.string.find_a_counselor))) {
						ModuleMaster
								.navigateToCareer(this, 0);
					} 
					
					else if (itemText.equalsIgnoreCase(UrlHelper.getStringById(this, R.string.pinga_initCap))) {
						BugSenseHandler.sendEvent("Ping Notifications checked from Drawer.");
						ModuleMaster
								.navigateToNotification(this, 0);
					} else if (itemText.equalsIgnoreCase(UrlHelper.getStringById(this, R.string.SOS))) {
						BugSenseHandler.sendEvent("SOS Notifications checked from Drawer.");
						ModuleMaster
								.navigateToNotification(this, 1);
					} else if (itemText.equalsIgnoreCase(UrlHelper.getStringById(this, R.string.check_in))) {
						BugSenseHandler.sendEvent("CheckIn Notifications checked from Drawer.");
						ModuleMaster
								.navigateToNotification(this,
										2);
					} else if (itemText.equalsIgnoreCase(UrlHelper.getStringById(this, R.string.password_failure))) {
						BugSenseHandler.sendEvent("password_failure Notifications checked from Drawer.");
						ModuleMaster
								.navigateToNotification(
										this,
										3);
					} 
					
					else if (itemText.equalsIgnoreCase(UrlHelper.getStringById(this, R.string.settings))) {
						ModuleMaster.navigateToSettings(this);
					} 
					
					
					else if (itemText.equalsIgnoreCase(UrlHelper.getStringById(this, R.string.safe_places))) {
						ModuleMaster
								.navigateToLocationsSafe(this, 0);
					} else if (itemText
							.equalsIgnoreCase(UrlHelper.getStringById(this, R.string.my_classroom_title))) {
						// My Classroom needs a server round trip before it can choose a screen.
						navigateToMyClassroom();
					}
				}

			}
		}
	}

	/**
	 * On the dashboard, back asks for confirmation before finishing. On any other subclass, back
	 * starts a new DashBoardActivity, finishes this one and plays the slide-out animation.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onBackPressed() {
		if(this instanceof DashBoardActivity)	
		{
			AlertDialog alertDialog;

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				alertDialog = new AlertDialog.Builder(BaseNavigationDrawerActivity.this, AlertDialog.THEME_HOLO_LIGHT).create();
			else
				alertDialog =  new AlertDialog.Builder(BaseNavigationDrawerActivity.this).create();
			
			String title = getResources().getString(R.string.app_name);
			alertDialog.setTitle(title);
			alertDialog.setMessage("Do you want to exit?");
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
			    "Yes", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			           	dialog.dismiss();
			           	BaseNavigationDrawerActivity.this.finish();
			             
			        }
			    });
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				"No", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			            dialog.dismiss();   
			        }
			    });
			alertDialog.show();
			
			
		} else {	
			Intent i = new Intent(this,DashBoardActivity.class);
			startActivity(i);
			finish();
			super.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		}
	}
	/**
	 * Same flow as showSettingsAlert, but Settings opens the airplane-mode screen.
	 */
	@SuppressLint("NewApi")
	public void showAirplaneModeSetting()
	{		
		AlertDialog.Builder alertDialog;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		else
			alertDialog =  new AlertDialog.Builder(this);

		// Setting Dialog Title
		alertDialog.setTitle("Airplane mode is settings");

		// Setting Dialog Message
		alertDialog
				.setMessage("Airplane mode is enabled. Do you want to go to settings menu?");

		// On pressing Settings button
		alertDialog.setPositiveButton("Settings",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_AIRPLANE_MODE_SETTINGS);
						BaseNavigationDrawerActivity.this.startActivity(intent);
					}
				});

		// on pressing cancel button
		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// Showing Alert Message
		alertDialog.create().show();
	}
	
	/**
	 * Posts {"studentuserid": value} as a JSON body built from the params map. Because of the "" +
	 * concatenation, a missing user id is sent as the text "null". Exceptions while building the
	 * request are only printed.
	 */
	public void navigateToMyClassroom()
	{
		try
		{
			String tag_json_obj = "Get_all_classroom_with_latestpost_by_studentuserid_api";
			
			Map<String, String> params = new HashMap<String, String>();
			String url = UrlHelper.getApiUrl(this, R.string.GET_ALL_CLASSROOM_WITH_LETEST_POST_BY_STUDENTUSERID);
			MyLog.d(TAG, "Url : " + url);
			
			params.put("studentuserid", "" + PreferenceManager.getChildInfo(this, "userid"));
			
			
			MyLog.d(TAG, "params : " + params);
		    
		    JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
	                new JSONObject(params),
	                new Response.Listener<JSONObject>() {
	    
	                    @Override
	                    public void onResponse(JSONObject response) {
	                    	MyLog.d(TAG, "getClassroomCount : " + response.toString());
	                    	
	                    	// Any progress dialog is hidden as soon as a response arrives,
	                    	// whatever its content.
	                    	Utility.hideProgressDialog();
	                    	
	                    	
							try 
							{
								String error = response.getString("error");
								// A missing or "0" error field means success; any other value
								// shows the server's message in a dialog.
								if (!(TextUtils.isEmpty(error) || TextUtils.equals(error, "0"))) 
								{
									String message = response.getString("message");
									
									Utility.hideProgressDialog();
									
									Utility.showAlertDialog(	
											BaseNavigationDrawerActivity.this,
											"", message);
									
								}else {
									// Parsing json
									MyLog.i(TAG, response.toString());
									String message = response.getString("message");
									String result = response.getString("result");
									
									// A non-empty result is parsed as an array. A non-empty array
									// is saved to preferences and opens the list screen; an empty
									// array leads nowhere. An empty result string opens the
									// single-classroom screen instead.
									if(result != null && !result.equals("")) {
										JSONArray jarr = new JSONArray();
									
										jarr = response.getJSONArray("result");
	
										if(jarr != null)
										{
											int cnt = jarr.length();
											if(cnt > 0) {			
													PreferenceManager.setClassroomList(BaseNavigationDrawerActivity.this, jarr.toString());
													MyLog.d(TAG, "setClassroomList : " + jarr.toString());
													ModuleMaster
														.navigateToMyClassroomsList(BaseNavigationDrawerActivity.this);
											}
										}
									}else {
										ModuleMaster
												.navigateToMyClassrooms(BaseNavigationDrawerActivity.this);
									}
								}
								
							} catch (JSONException e) {
								Utility.hideProgressDialog();
								e.printStackTrace();
							}
	                        
	                    }
	                }, new Response.ErrorListener() {
	    
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                    	// On a network failure the message from VolleyErrorHelper is shown
	                    	// twice, once as a toast and once as a dialog.
	                    	Utility.hideProgressDialog();
							MyLog.d(TAG,
									"Error: " + error.getMessage());
							MyLog.showToast(
									BaseNavigationDrawerActivity.this, "Error: "
											+ VolleyErrorHelper.getMessage(error,
													BaseNavigationDrawerActivity.this));
							
							Utility.showAlertDialog(
									BaseNavigationDrawerActivity.this,
									"", VolleyErrorHelper.getMessage(error,
											BaseNavigationDrawerActivity.this));
							

	                    }
	
	    });
	
		    
		    // Sets a 20000 ms timeout and the default retry count. A backoff multiplier of 1.0
		    // keeps every retry at 20 s. The request then goes to the application's request queue
		    // under tag_json_obj.
		    jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 
			        DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
			        1.0f));
		    
		    // Adding request to request queue
		    MyApplication.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
		}catch(Exception e){e.printStackTrace();}
}
	

}
