/*
 * Maps a Volley error to user text: timeouts go to the server-down string, connection and network
 * failures to the no-internet string, server and auth failures to the server's "message" field or
 * else the server-down string, and anything else to the generic error.
 */
package com.pc.child.helpers;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.pc.child.R;

import org.json.JSONObject;

/**
 * Turns a Volley error into a message for the user: the server's own "message" where its answer
 * has one, else a text by the kind of error.
 */
public class VolleyErrorHelper {

	public static String getMessage(Object error, Context context) {
		if (error instanceof TimeoutError) {
			return context.getResources().getString(R.string.generic_server_down);
		} else if (error instanceof NoConnectionError || error instanceof NetworkError) {
			return context.getResources().getString(R.string.no_internet);
		} else if (error instanceof ServerError || error instanceof AuthFailureError) {
			VolleyError volleyError = (VolleyError) error;
			if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
				try {
					// The body bytes are decoded with the platform charset; a non-JSON body
					// throws, is logged, and falls through to the server-down text.
					JSONObject json = new JSONObject(new String(volleyError.networkResponse.data));
					if (json.has("message"))
						return json.getString("message");
				} catch (Exception e) {
					MyLog.e("VolleyErrorHelper", "" + e.getMessage());
				}
			}
			return context.getResources().getString(R.string.generic_server_down);
		}
		// Any other type, including null or a non-Volley object, gets the generic text.
		return context.getResources().getString(R.string.generic_error);
	}
}
