/*
 * Lists either the child's emergency contacts or their friends contacts, chosen by the int "data"
 * argument (0 or other), with name search, retry and add actions. onResume loads from the matching
 * endpoint through Volley. The response handlers fill origItems and items, install the adapter,
 * and set the connectivity flag. refreshMenu then invalidates the menu, and onPrepareOptionsMenu
 * reads that flag. Search narrows origItems into items, and a tap opens BaseDetailsActivity with
 * the tapped contact. For emergency contacts a subscription dialog can appear. Its "later" choice
 * returns to the dashboard.
 */
package com.pc.child.listfragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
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
import com.bugsense.trace.BugSenseHandler;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.adapters.EmergencyContactsAdapter;
import com.pc.child.base.BaseDetailsActivity;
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
import com.pc.child.models.EmergencyContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class EmergencyContactsListFragment extends ListFragment implements SearchView.OnQueryTextListener, SubscriptionHelper.SubscribeDialogEventListener
{

	private static final String TAG = EmergencyContactsListFragment.class.getSimpleName();

	private EmergencyContactsAdapter adapter;
	private Context context;
	/**
	 * origItems keeps the full loaded list. items is what the adapter currently shows, either all
	 * of it or a search result. Taps index into items, so it must always match the adapter.
	 */
	private ArrayList<EmergencyContact> items, origItems;
	private Menu menu;
	/**
	 * 0 selects the emergency endpoint and texts, and any other value selects friends. Only 1
	 * shows the add action.
	 */
	private int contactType;
	private SearchView searchView;
	/**
	 * Starts empty, so an initial empty query causes no refilter.
	 */
	private String lastQuery = "";
	private boolean connectivity = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setHasOptionsMenu(true);
		connectivity = true;
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Bundle.getInt returns 0 when "data" is absent, which selects emergency contacts.
		contactType = getArguments().getInt("data");

		try {
			// Wrapped so that a failing analytics call cannot stop the view from being created.
			if (contactType == 0)
				BugSenseHandler.sendEvent("Viewed Emergency contacts.");
			else
				BugSenseHandler.sendEvent("Viewed Friends contacts.");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// ISVISIBLE is static and shared across screens. It is set by showSubscriptionDialog, so a
		// recreated view shows the dialog again while it is true.
		if (SubscriptionUtility.ISVISIBLE) {

			SubscriptionHelper.showSubscriptionDialog(getActivity(), this,
					"Subscribe",
					getResources().getString(R.string.subscribe_later));
		}
	}

	/**
	 * Shows the upgrade dialog only when the permission JSON for moduleName passes
	 * checkPermission, and records the result in the shared ISVISIBLE flag.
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
		} else {
			SubscriptionUtility.ISVISIBLE = false;
		}
	}

	@Override
	public void onLaterClick(Dialog dialog) {

		ModuleMaster.navigateToDashboard(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		getEmergencyContacts();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {

			// Read again here because this can run before onCreateView has set the field.
			contactType = getArguments().getInt("data");

			MyLog.d(TAG, "Isvisible true of  "
					+ "contact" + ":" + contactType);
			if (contactType == 0) {
				showSubscriptionDialog("Emergency Contact");
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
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
				setListShown(false);

				String tag_json_obj = "emergency_api";
				String url;

				// Picks the endpoint and the no-data text that appear when the array comes back
				// empty.
				if (contactType == 0) {
					url = UrlHelper.getApiUrl(context,
							R.string.EMERGENCY_GET_ALL);
					setEmptyText(getResources().getString(
							R.string.emergency_contacts_message_when_no_data_found));
				} else {
					url = UrlHelper.getApiUrl(context,
							R.string.FRIEND_CONTACT_GET_ALL);
					setEmptyText(getResources().getString(
							R.string.friends_contacts_message_when_no_data_found));
				}

				Map<String, String> params = new HashMap<String, String>();
				params.put("studentid",
						PreferenceManager.getChildInfo(context, "id") + "");

				final JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
						new JSONObject(params),
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								MyLog.d("Emergency Contacts", response.toString());
								// The view is gone when the screen was left while the request
								// was pending.
								if (getView() == null)
									return;

								try {
									String error = response.getString("error");

									// An empty error or "0" means success. Any other value, such
									// as "1", shows "message" in a dialog and as the empty text.
									if (!TextUtils.isEmpty(error)
											&& !TextUtils.equals(error, "0")) {
										String message = response
												.getString("message");
										Utility.showAlertDialog(getActivity(), "",
												message);
										// Clearing the flag before refreshMenu makes the rebuilt
										// menu show the retry item.
										connectivity = false;
										refreshMenu();
										setListShown(true);
										setEmptyText(message);
									} else {
										MyLog.i("Emergency Contacts",
												response.toString());
										// The value is discarded, but the call still throws if
										// "message" is missing.
										response.getString("message");
										// A missing or non-array "result" leaves this empty array,
										// which shows the empty text. Each entry still needs all
										// five fields: one missing field ends the whole parse in
										// the catch below, which shows the list with an error and
										// the retry item.
										JSONArray json = new JSONArray();
										try {
											json = response.getJSONArray("result");
										} catch (Exception e) {

										}

										origItems = new ArrayList<>();

										for (int i = 0; i < json.length(); i++) {
											JSONObject jObj = json.getJSONObject(i);
											EmergencyContact econ = new EmergencyContact();
											econ.setId(jObj.getInt("id"));
											econ.setName(jObj.getString("name"));
											econ.setEmail(jObj.getString("email"));
											econ.setcontact(jObj.getString("contact"));
											econ.setRelation(jObj.getString("relation"));
											// Records which list the contact came from.
											// onListItemClick overwrites it from the selected tab.
											econ.setType(contactType);
											MyLog.d("onResponse", "+++++++++++++++++++++contactType : " + contactType);
											origItems.add(econ);
											MyLog.d("onResponse", "++++++++++++++++++++++contact data : " + econ);
										}
										items = origItems;
										MyLog.d("Emergency Contacts Received",
												origItems.toString());

										adapter = new EmergencyContactsAdapter(getActivity(),
												origItems);
										getListView().setAdapter(adapter);
										setListShown(true);
										// connectivity is still true from the check, so the
										// rebuilt menu hides retry.
										refreshMenu();
									}

								} catch (JSONException e) {
									e.printStackTrace();
									connectivity = false;
									refreshMenu();
									setListShown(true);
									setEmptyText(getResources().getString(R.string.generic_error));
								} catch (Exception e) {
									// Other failures only print the trace and leave the list and
									// the flag unchanged.
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								if (getView() == null)
									return;
								setListShown(true);
								setEmptyText(VolleyErrorHelper.getMessage(error,
										getActivity()));
								MyLog.d("Emergency Contacts",
										"Error: " + error.getMessage());
								connectivity = false;
								refreshMenu();
								// The same Volley error text appears both as the empty text and in
								// a dialog.
								Utility.showAlertDialog(getActivity(), "",
										VolleyErrorHelper.getMessage(error,
												getActivity()));
							}
						});

				// 20000 ms timeout and 1 retry at multiplier 1.0: the second attempt waits 40000
				// ms.
				jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
				MyApplication.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
			} else {
				// Only alert when this fragment's tab is the selected one
				if (((contactType == 1) && ((ActionBarActivity) context)
						.getSupportActionBar().getSelectedTab().getText()
						.equals(UrlHelper.getStringById(context,
								R.string.friends_contacts)))
						|| ((contactType == 0) && ((ActionBarActivity) context)
						.getSupportActionBar().getSelectedTab()
						.getText()
						.equals(UrlHelper.getStringById(context,
								R.string.emergency_contacts)))) {
					Utility.showAlertDialog(getActivity(), "",
							getResources()
									.getString(R.string.no_internet));
				}
				// The list is shown with the no-internet text. If a previous load set an adapter
				// with rows, those rows stay visible and the text stays hidden.
				refreshMenu();
				setListShown(true);
				setEmptyText(getResources().getString(R.string.no_internet));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		Utility.showAds(context);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Uses items, not origItems, so a tap on a filtered list gets the filtered contact.
		EmergencyContact contact = items.get(position);
		Intent intent = new Intent(getActivity(), BaseDetailsActivity.class);
		intent.putExtra("type", R.string.EMERGENCY_CONTACT_DETAILS);
		// The type comes from the selected tab's title, compared without case to the
		// emergency-contacts string. Any other tab gives type 1.
		if (((ActionBarActivity) context).getSupportActionBar()
				.getSelectedTab().getText().toString()
				.equalsIgnoreCase(context.getResources().getString(R.string.emergency_contacts))) {
			contact.setType(0);
			intent.putExtra("data", contact);
			MyLog.d("onListItemClick", "+++++++++++++++++++++++++contact type1 : " + contact);
		} else {
			contact.setType(1);
			intent.putExtra("data", contact);
			MyLog.d("onListItemClick", "+++++++++++++++++++contact type1 : " + contact);
		}

		context.startActivity(intent);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.list_fragment_menu, menu);

		// Adding is offered only on the friends list.
		if (contactType == 1) {
			menu.findItem(R.id.action_add).setVisible(true);
		}else {
			menu.findItem(R.id.action_add).setVisible(false);
		}

		MenuItem searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		((ActionBarActivity) getActivity()).getSupportActionBar()
				.setIcon(R.drawable.dash_top_logo);

		// Each menu rebuild, including those from refreshMenu, collapses the search view with an
		// empty query. lastQuery is not reset.
		searchView.setOnQueryTextListener(this);
		searchView.setQuery("", false);
		searchView.setIconified(true);
		searchView.clearFocus();

		this.menu = menu;

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The retry item appears only while connectivity is false. That happens after a server
		// error, an answer that does not parse, a network error, no connection at load time, or no
		// connection when add is tapped.
		if (connectivity) {
			menu.findItem(R.id.action_retry).setVisible(false);
		} else {
			menu.findItem(R.id.action_retry).setVisible(true);
		}
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Invalidates the hosting activity's options menu so it is rebuilt.
	 */
	private void refreshMenu() {
		// API 11 and later use the platform invalidate. Older versions use the support-library
		// one. A detached fragment is skipped on both paths.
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
	public boolean onQueryTextChange(String query) {
		// The comparison ignores case, so changing "om" to "OM" does not refilter. Matching is an
		// uppercase substring test, so "om" matches "Home".
		if(!query.equalsIgnoreCase(lastQuery)) {
			lastQuery = query;

			// With nothing loaded, only lastQuery is updated, and the adapter is left as it is.
			if (origItems != null && origItems.size() > 0) {
				setListShown(false);
				items = new ArrayList<>();
				for (EmergencyContact contact : origItems) {
					if (contact.getName().toUpperCase()
							.contains(query.toUpperCase())) {
						items.add(contact);
					}
				}

				adapter = new EmergencyContactsAdapter(getActivity(), items);
				getListView().setAdapter(adapter);
				setListShown(true);
			}
		}
		// Returning false lets the SearchView run its default handling as well.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Filtering already happens as the text changes, so submitting only hides the keyboard.
		searchView.clearFocus();
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case R.id.action_retry:
				getEmergencyContacts();
				break;

			case R.id.action_add:
				try {
					ConnectionDetector cd = new ConnectionDetector(context);
					// The add check overwrites the shared connectivity flag with the current
					// result.
					connectivity = cd.isConnectingToInternet();
					if (connectivity) {

						// For friends, opens the details screen with a new empty contact of type 1
						// to fill in.
						if (contactType == 1) {
							Intent intent = new Intent(getActivity(), BaseDetailsActivity.class);
							intent.putExtra("type", R.string.EMERGENCY_CONTACT_DETAILS);
							EmergencyContact contact = new EmergencyContact();
							contact.setType(1);
							intent.putExtra("data", contact);
							context.startActivity(intent);
						}
					} else {
						Utility.showAlertDialog(getActivity(), "ItsMyApp",
								"Turn on an internet connection to add a contact.");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Callbacks for an add click, which passes the list's contact type, and for a tapped contact.
	 */
	public interface onEmergencyContactEventListener {
		void onEmergencyContactAddClick(int contactType);

		void onEmergencyContactItemClick(EmergencyContact contact);
	}
}
