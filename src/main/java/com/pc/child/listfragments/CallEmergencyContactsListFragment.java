/*
 * Shows the child's emergency contacts as a list and places a phone call to the one tapped. Each
 * onResume reloads the list. With a connection, it posts the stored student id to the emergency
 * endpoint through the app-wide Volley queue and builds the adapter from the "result" array.
 * Without one, it parses the contacts JSON cached in preferences instead. The context field is set
 * in onAttach and is then read by onCreateView and the loader. The action bar home item goes
 * through onBackPressed to the host BaseDetailsActivity's killActivity.
 */
package com.pc.child.listfragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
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
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.adapters.CallEmergencyContactsAdapter;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.helpers.ConnectionDetector;
import com.pc.child.helpers.MyLog;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.helpers.UrlHelper;
import com.pc.child.helpers.Utility;
import com.pc.child.helpers.VolleyErrorHelper;
import com.pc.child.models.EmergencyContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallEmergencyContactsListFragment extends ListFragment implements
		BaseDetailsActivity.onActivityEventListener {

	/**
	 * Replaced by a new adapter on every successful load, online or from the cache.
	 */
	private CallEmergencyContactsAdapter adapter;
	private Context context;
	/**
	 * After each load both names refer to the same list.
	 */
	private ArrayList<EmergencyContact> items, origItems;
	/**
	 * Set from the connection check at load time, and set to false again on a server error or a
	 * network error.
	 */
	private boolean connectivity = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setHasOptionsMenu(true);

		connectivity = true;

		// Locks the screen to portrait and sets the title before the default list layout is built.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getActivity().setTitle("SOS");
		((ActionBarActivity)context).getSupportActionBar().setHomeButtonEnabled(true);

		setHasOptionsMenu(true);

		// Let ListFragment create its default list layout
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((ActionBarActivity)getActivity())
				.setSupportProgressBarIndeterminate(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from a call or another screen shows fresh data.
		getEmergencyContacts();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	// GET EMERGENCY CONTACT LIST
	private void getEmergencyContacts() {
		try {
			ConnectionDetector cd = new ConnectionDetector(getActivity());
			connectivity = cd.isConnectingToInternet();
			if (connectivity) {
				// Hides the list and shows the ListFragment progress indicator until a response
				// arrives.
				setListShown(false);
				String tag_json_obj = "emergency_api";
				String url;

				url = UrlHelper.getApiUrl(context,
						R.string.EMERGENCY_GET_ALL);
				// Set before the request so that an empty "result" array shows the no-data
				// message.
				setEmptyText(getResources().getString(
						R.string.call_emergency_contacts_message_when_no_data_found));

				Map<String, String> params = new HashMap<String, String>();
				// Appending "" turns the stored value into a String, and a null becomes the text
				// "null".
				params.put("studentid",
						PreferenceManager.getChildInfo(context, "id") + "");

				// Volley sends this request as a POST because it has a non-null JSON body.
				final JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
						new JSONObject(params),
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								MyLog.d("Emergency Contacts", response.toString());

								try {
									// A missing "error" key throws here and lands in the catch
									// blocks below, which only print the trace.
									String error = response.getString("error");

									// An empty error or "0" means success. Any other value, such
									// as "1", shows the server's "message" in a dialog and also as
									// the empty text.
									if (!TextUtils.isEmpty(error)
											&& !TextUtils.equals(error, "0")) {
										String message = response
												.getString("message");
										Utility.showAlertDialog(getActivity(), "",
												message);
										connectivity = false;

										setListShown(true);
										setEmptyText(message);
									} else {
										MyLog.i("Emergency Contacts",
												response.toString());
										// The value is discarded, but the call still throws if
										// "message" is missing, so a success reply must include
										// it.
										response.getString("message");

										JSONArray json = response.getJSONArray("result");
										origItems = new ArrayList<>();

										// Each entry needs an int "id", a "name" and a "contact".
										// One missing field ends the whole parse in the catch
										// blocks.
										for (int i = 0; i < json.length(); i++) {
											JSONObject jObj = json.getJSONObject(i);
											EmergencyContact econ = new EmergencyContact();
											econ.setId(jObj.getInt("id"));
											econ.setName(jObj.getString("name"));
											econ.setcontact(jObj.getString("contact"));
											origItems.add(econ);
										}
										items = origItems;
										MyLog.d("Emergency Contacts Received",
												origItems.toString());

										adapter = new CallEmergencyContactsAdapter(context,
												origItems);
										getListView().setAdapter(adapter);
										setListShown(true);
										((ActionBarActivity) getActivity())
												.setSupportProgressBarIndeterminate(false);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// The view is gone when the screen was left while the request
								// was pending.
								if (getView() == null)
									return;
								setListShown(true);
								setEmptyText(VolleyErrorHelper.getMessage(error,
										getActivity()));
								MyLog.d("Emergency Contacts",
										"Error: " + error.getMessage());
								connectivity = false;
							}
						});

				// 20000 ms timeout with 1 retry and multiplier 1.0: the retry waits 20000 + 20000
				// × 1.0 = 40000 ms, so there are at most two attempts.
				jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
				// The tag lets the shared queue cancel requests for this screen as a group.
				MyApplication.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
			} else {
				try {
					// Offline path: uses the contacts array cached in preferences, with the same
					// three fields per entry. It does not change the empty text set earlier.
					JSONArray jArr = new JSONArray(PreferenceManager.getChildEmergency(context));
					origItems = new ArrayList<>();
					for (int i = 0; i < jArr.length(); i++) {
						JSONObject jObj = jArr.getJSONObject(i);
						EmergencyContact econ = new EmergencyContact();
						econ.setId(jObj.getInt("id"));
						econ.setName(jObj.getString("name"));
						econ.setcontact(jObj.getString("contact"));
						origItems.add(econ);
					}
					items = origItems;
					MyLog.d("Emergency Contacts Received", origItems.toString());

					adapter = new CallEmergencyContactsAdapter(context,
							origItems);
					getListView().setAdapter(adapter);
					setListShown(true);
					((ActionBarActivity) getActivity())
							.setSupportProgressBarIndeterminate(false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored for the loader and the action bar calls, which run after attachment.
		context = activity;
		Utility.showAds(context);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		EmergencyContact econ = (EmergencyContact) l.getItemAtPosition(position);
		String cno = econ.getcontact();
		// ACTION_CALL starts the call directly with a "tel:" URI instead of opening the dialer. A
		// null number does nothing.
		if (cno != null) {
			String phoneCallUri = "tel:" + cno;
			Intent phoneCallIntent = new Intent(Intent.ACTION_CALL);
			phoneCallIntent.setData(Uri.parse(phoneCallUri));
			startActivity(phoneCallIntent);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onBackPressed() {
		((BaseDetailsActivity) getActivity())
				.killActivity();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.details_menu_delete, menu);
		// The shared details menu is inflated with its discard item hidden.
		menu.findItem(R.id.action_discard).setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		switch (id){
			// Home calls onBackPressed, then still falls through to the superclass result.
			case android.R.id.home:
				MyLog.d("", "+++++++++++++++++++++++++++++++++++++++++++back clicked...");
				onBackPressed();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
