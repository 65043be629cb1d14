package com.pc.child.models;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.helpers.ConnectionDetector;
import com.pc.child.helpers.MyLog;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.helpers.UrlHelper;
import com.pc.child.helpers.VolleyErrorHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an SOS (ENACT) or check-in alert with the child's last stored position to the server, or
 * by SMS to the emergency contacts when there is no connection, and then tells the screens the
 * result through the "com.pc.child.ENACT_MESSAGE" broadcast (extras address, latitude, longitude,
 * sent, and medium "sms" when it went by SMS).
 */
public class AlertManager {

	private static final String ACTION_ENACT_MESSAGE = "com.pc.child.ENACT_MESSAGE";
	/** The signature permission that keeps the result broadcast within this app. */
	public static final String PERMISSION_ENACT_MESSAGE = "com.pc.child.permission.ENACT_MESSAGE";

	public enum AlertType {
		ENACT, CHECK_IN
	}

	public void sendAlertToServer(final Context context, AlertType type) {
		// The position AlertFragment stores on each location update.
		SharedPreferences prefs = context.getSharedPreferences("prefs",
				Context.MODE_PRIVATE);
		final String latitude = prefs.getString("lat", "");
		final String longitude = prefs.getString("lon", "");
		final String address = getAddress(context, latitude, longitude);

		if (!new ConnectionDetector(context).isConnectingToInternet()) {
			sendAlertBySms(context, type, latitude, longitude, address);
			return;
		}

		try {
			String tag_json_obj = "alert_api";
			String url = UrlHelper.getApiUrl(context, R.string.SEND_ALERT);

			Map<String, String> params = new HashMap<String, String>();
			params.put("studentid",
					String.valueOf(PreferenceManager.getChildInfo(context, "id")));
			// "enact" or "check_in", the types the notifications lists ask for.
			params.put("type", type.toString().toLowerCase(Locale.ENGLISH));
			params.put("latitude", latitude);
			params.put("longitude", longitude);
			params.put("address", address);

			JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
					new JSONObject(params), new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							MyLog.d("Alert", response.toString());
							boolean sent = false;
							try {
								String error = response.getString("error");
								sent = TextUtils.isEmpty(error)
										|| TextUtils.equals(error, "0");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							sendResult(context, address, latitude, longitude, sent, null);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							MyLog.d("Alert", "Error: "
									+ VolleyErrorHelper.getMessage(error, context));
							sendResult(context, address, latitude, longitude, false, null);
						}
					});

			MyApplication.getInstance().addToRequestQueue(jsonObjReq,
					tag_json_obj);
		} catch (Exception e) {
			e.printStackTrace();
			sendResult(context, address, latitude, longitude, false, null);
		}
	}

	/**
	 * Offline: texts the alert to every emergency contact stored at login. Counts as sent when at
	 * least one message went out.
	 */
	private void sendAlertBySms(Context context, AlertType type,
			String latitude, String longitude, String address) {
		boolean sent = false;
		String text = (type == AlertType.ENACT ? "SOS" : "Check-In") + ": "
				+ address + " http://maps.google.com/?q=" + latitude + ","
				+ longitude;
		try {
			JSONArray contacts = new JSONArray(
					PreferenceManager.getChildEmergency(context));
			SmsManager smsManager = SmsManager.getDefault();
			for (int i = 0; i < contacts.length(); i++) {
				String number = contacts.getJSONObject(i).getString("contact");
				smsManager.sendTextMessage(number, null, text, null, null);
				sent = true;
			}
		} catch (Exception e) {
			MyLog.e("Alert", "SMS not sent: " + e.getMessage());
		}
		sendResult(context, address, latitude, longitude, sent, "sms");
	}

	/**
	 * Sent from the main looper after the caller's current work, because the check-in button
	 * registers its receiver only after calling sendAlertToServer.
	 */
	private void sendResult(final Context context, String address, String latitude,
			String longitude, boolean sent, String medium) {
		final Intent intent = new Intent(ACTION_ENACT_MESSAGE);
		intent.putExtra("address", address);
		intent.putExtra("latitude", latitude);
		intent.putExtra("longitude", longitude);
		intent.putExtra("sent", sent);
		if (medium != null)
			intent.putExtra("medium", medium);
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				context.sendBroadcast(intent, PERMISSION_ENACT_MESSAGE);
			}
		});
	}

	/**
	 * The street address of the position, or the position itself ("lat, lon") when it cannot be
	 * looked up; empty when no position is stored.
	 */
	private String getAddress(Context context, String latitude, String longitude) {
		if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude))
			return "";
		String address = latitude + ", " + longitude;
		try {
			List<Address> addresses = new Geocoder(context, Locale.getDefault())
					.getFromLocation(Double.parseDouble(latitude),
							Double.parseDouble(longitude), 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address a = addresses.get(0);
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
					if (i > 0)
						sb.append(", ");
					sb.append(a.getAddressLine(i));
				}
				if (sb.length() > 0)
					address = sb.toString();
			}
		} catch (Exception e) {
			MyLog.e("Alert", "No address: " + e.getMessage());
		}
		return address;
	}
}
