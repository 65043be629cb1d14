/*
 * Shows one place on a portrait details screen. The Place passed in the fragment arguments fills
 * the name, address, phone and open-now views, then a Volley request for that place's details
 * replaces the address and phone and fills in the website. The connectivity flag links the network
 * callbacks to the menu: success sets it true and failure sets it false, and each then calls
 * refreshMenu, so onPrepareOptionsMenu shows the retry item only after a failure. Choosing retry
 * hides that item, shows the progress spinner and sends the same request again, while the back and
 * home actions close the host through killActivity.
 */
package com.pc.child.detailsfragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.helpers.MyLog;
import com.pc.child.helpers.Utility;
import com.pc.child.helpers.VolleyErrorHelper;
import com.pc.child.models.Place;
import com.pc.child.models.PlaceDetails;

import org.json.JSONObject;

/**
 * Lets the Honeycomb-only invalidateOptionsMenu call in refreshMenu pass lint, since that call is
 * guarded by a runtime SDK check.
 */
@SuppressLint("NewApi")
public class PlaceDetailsFragment extends Fragment implements BaseDetailsActivity.onActivityEventListener {

	private Place place;
	private TextView txtvwName, txtvwAddress, txtvwPhone, txtvwWebsite,
			txtvwOpenNow;
	private Menu menu;
	private boolean connectivity = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Reset each time the view is created, so a fresh menu starts with retry hidden.
		connectivity = true;

		((ActionBarActivity) getActivity()).getSupportActionBar()
				.setHomeButtonEnabled(true);
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
				"Details");

		return inflater.inflate(R.layout.fragment_place_details_view,
				container, false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.retry, menu);
		// Kept so the retry handler can hide the item at once without waiting for a menu refresh.
		this.menu = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Without this the fragment's menu callbacks are not called and the retry item never
		// appears.
		setHasOptionsMenu(true);

		// When no Place is passed, the views keep their layout text and no request is sent.
		place = (Place) this.getArguments().get("data");

		txtvwName = (TextView) getActivity().findViewById(R.id.xtxtvwname);
		txtvwAddress = (TextView) getActivity().findViewById(R.id.xtxtvwaddress);
		txtvwPhone = (TextView) getActivity().findViewById(R.id.xtxtvwphone);
		txtvwWebsite = (TextView) getActivity()
				.findViewById(R.id.xtxtvwwebsite);
		txtvwOpenNow = (TextView) getActivity().findViewById(
				R.id.xtxtvwopennow);

		txtvwPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!txtvwPhone.getText().toString().trim().equals("")) {
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					// The trimmed number is dialed with a plus in front, so "123 456" becomes
					// "tel:+123 456", and ACTION_CALL places the call directly.
					callIntent.setData(Uri.parse("tel:+"
							+ txtvwPhone.getText().toString().trim()));

					startActivity(callIntent);
				}
			}
		});

		if (place != null) {

			try {

				txtvwName.setText(place.name);
				txtvwAddress.setText(place.vicinity);
				txtvwPhone.setText(place.formatted_phone_number);
				// If opening_hours is missing, the exception lands in the catch, which leaves
				// name, address and phone already set and shows " - " for open now.
				if (place.opening_hours.open_now) {
					txtvwOpenNow.setText("YES");
				} else {
					txtvwOpenNow.setText("NO");
				}

			} catch (Exception e) {
				txtvwOpenNow.setText(" - ");
			}

			((ActionBarActivity) getActivity())
					.setSupportProgressBarIndeterminateVisibility(true);

			getPlaceDetails();
		}
	}

	private void getPlaceDetails() {
		try {

			String tag_json_obj = "places_api";

			String url = place.getPlacesDetailsUrl();

			JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							// The user may have left the screen before the answer came.
							if (getActivity() == null)
								return;
							((ActionBarActivity) getActivity())
									.setSupportProgressBarIndeterminateVisibility(false);

							try {

								PlaceDetails placeDetails = new Gson().fromJson(
										response.toString(), PlaceDetails.class);

								// Any other status leaves both the views and the menu unchanged.
								if (placeDetails.status.equals("OK")) {
									txtvwAddress
											.setText(placeDetails.result.formatted_address);

									if (placeDetails.result.website != null
											&& !placeDetails.result.website
													.equals("")) {
										txtvwWebsite
												.setText(placeDetails.result.website);
									} else {
										txtvwWebsite.setText(" - ");
									}

									txtvwPhone
											.setText(placeDetails.result.formatted_phone_number);

									connectivity = true;
									refreshMenu();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

							if (getActivity() == null)
								return;
							((ActionBarActivity) getActivity())
									.setSupportProgressBarIndeterminateVisibility(false);
							// Records the failure so the refreshed menu shows retry.
							connectivity = false;
							refreshMenu();

							VolleyLog.d("Login",
									"Error: " + error.getMessage());
							MyLog.d("Login", "Error: " + error.getMessage());
							Utility.showAlertDialog(getActivity(), "",
									VolleyErrorHelper
											.getMessage(error, getActivity()));

						}
					});

			// Sent through the application's shared request queue under the "places_api" tag.
			MyApplication.getInstance().addToRequestQueue(jsonObjReq,
					tag_json_obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {

		((BaseDetailsActivity) getActivity()).killActivity();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
			onBackPressed();
			break;

		case R.id.action_retry:
			((ActionBarActivity) getActivity())
					.setSupportProgressBarIndeterminateVisibility(true);
			// Hidden at once so it cannot be pressed again while this request is pending, and the
			// response callbacks decide whether it comes back.
			menu.findItem(R.id.action_retry).setVisible(false);
			getPlaceDetails();
			break;

		}

		// Both handled items still fall through to the superclass result.
		return super.onOptionsItemSelected(item);
	}

	private void refreshMenu() {
		// Below Honeycomb the framework method does not exist, so the support library's
		// invalidation is used instead, and both make onPrepareOptionsMenu run again.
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
	public void onPrepareOptionsMenu(Menu menu) {

		// Retry is offered only after a failed request
		if (connectivity) {
			menu.findItem(R.id.action_retry).setVisible(false);
		} else {
			menu.findItem(R.id.action_retry).setVisible(true);
		}

		super.onPrepareOptionsMenu(menu);
	}
}
