/*
 * Fetches subscription details and role permissions for a user from the server with Volley and
 * saves them in preferences. It also reads them back to check a module title and shows a
 * subscription prompt dialog. Each request helper runs only when online, posts {"userid": …} as
 * the JSON body, and treats an empty or "0" error field as success. getRolesAndPermissions reads
 * the stored permissions and, when reading or parsing fails, calls updateRolesAndPermission to
 * refetch them. The response listeners run later, so a read made right after a fetch still sees
 * the old stored value.
 */
package com.pc.child.helpers;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pc.child.MyApplication;
import com.pc.child.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionHelper {

	/**
	 * Values compared with the stored subscription_status integer in getPermissionsForModule.
	 */
	public static final int TYPE_TRAIL = 1;
	public static final int TYPE_SUBSCRIBED = 2;
	public static final int TYPE_FREE = 3;

	/**
	 * Shared static detector, overwritten on every showSubscriptionDialog call.
	 */
	private static ConnectionDetector cd;

	/**
	 * This static method is used to invoke api and get the details and save in
	 * preference
	 */
	public static void getSubscriptionDetails(final Context context, String userId) {
		try {
			if (new ConnectionDetector(context).isConnectingToInternet()) {
				String tag_json_obj = "get_subscription_type";
				String url = UrlHelper.getApiUrl(context, R.string.SUBSCRIPTION_API);
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", userId);
				// With a non-null JSON body, Volley's four-argument constructor sends the request
				// as POST.
				JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, new JSONObject(params),
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								MyLog.d("SubscriptionDetails", response.toString());
								try {
									String error = response.getString("error");
									// Success when error is empty or "0"; any other value, or a
									// missing key (caught as JSONException), leaves the stored
									// details unchanged.
									if (TextUtils.isEmpty(error) || TextUtils.equals(error, "0")) {
										MyLog.d("result", response.getJSONArray("result").toString());
										PreferenceManager.setSubscriptionsDetails(context,
												response.getJSONArray("result").toString());
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								MyLog.d("Health Documents", "Error: " + error.getMessage());
							}
						});

				// 20 s initial timeout with one retry. With multiplier 1.0 the timeout doubles, so
				// the retry waits 40 s.
				jsonObjReq.setRetryPolicy(
						new DefaultRetryPolicy(20000, 1, 1.0f));
				// Adding request to request queue
				MyApplication.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * check roles and permissions according to subscription type
	 */
	public static void getPermissionsForModule(Context context, Modules.ModuleType moduleType) {
		try {
			JSONObject jsonObject = new JSONObject(PreferenceManager.getSubscriptionDetails(context));
			int subscriptionType = jsonObject.getInt("subscription_status");
			// Only TYPE_FREE has a case; trial, subscribed and other values fall through doing
			// nothing.
			switch (subscriptionType) {
			case TYPE_FREE:
				if (checkRoleVersionUpgradation()) {
				}
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void getRolesAndPermissions(Context context, String userid, String module_title) {
		try {
			// Expects the whole response object stored by updateRolesAndPermission, with its
			// "result" array of per-student entries.
			JSONObject jsonObject = new JSONObject(PreferenceManager.getUserPermissions(context));
			JSONArray jsonArray = jsonObject.getJSONArray("result");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = (JSONObject) jsonArray.get(i);
				String student_id = (String) jsonObject2.getString("studentid");
				if (student_id.equals(userid)) {
					// Loops once per key in the student object. The break below leaves only the k
					// loop, so the title scan and toast repeat on each pass.
					for (int j = 0; j < jsonObject2.length(); j++) {
						JSONArray modlueArr = jsonObject2.getJSONArray("permissions");
						for (int k = 0; k < modlueArr.length(); k++) {
							JSONObject jsonObject3 = (JSONObject) modlueArr.get(k);
							String module_Title = jsonObject3.getString("title");
							if (module_Title.equals(module_title)) {
								MyLog.showToast(context, "" + module_Title);
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as no stored permissions or a missing key, triggers a refetch; the
			// result is stored asynchronously and is not rechecked here.
			updateRolesAndPermission(context, userid);
		}
	}

	public static void updateRolesAndPermission(final Context context, String userid) {
		try {
			if (new ConnectionDetector(context).isConnectingToInternet()) {
				String tag_json_obj = "subscription_api_get_permissions";
				String url = UrlHelper.getApiUrl(context, R.string.ROLE_AND_PERMISSIONS_API);
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", userid);
				JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, new JSONObject(params),
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								MyLog.d("SubscriptionDetails", response.toString());
								try {
									String error = response.getString("error");
									if (TextUtils.isEmpty(error) || TextUtils.equals(error, "0")) {
										MyLog.d("result", response.getJSONArray("result").toString());
										// Unlike getSubscriptionDetails, this stores the full
										// response rather than only its "result" array.
										PreferenceManager.setUserPermissions(context, response.toString());
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								MyLog.d("Health Documents", "Error: " + error.getMessage());
							}
						});

				jsonObjReq.setRetryPolicy(
						new DefaultRetryPolicy(20000, 1, 1.0f));
				// Adding request to request queue
				MyApplication.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a non-cancelable subscription dialog when connected to internet.
	 * Empty title or message fall back to the default resources.
	 */
	@SuppressLint("NewApi")
	public static void showSubscriptionDialog(Context context, final SubscribeDialogEventListener eventListener,
			String title, String message) {
		MyLog.d("SubscriptionHelper", "Context is :" + context);
		// Reset before the context and connectivity checks, so it becomes false even when no
		// dialog is shown.
		SubscriptionUtility.ISVISIBLE = false;
		if (context != null) {
			cd = new ConnectionDetector(context);
			if (cd.isConnectingToInternet()) {
				AlertDialog.Builder alertDialogBuilder;
				if (Build.VERSION.SDK_INT >= 11) {
					alertDialogBuilder = new AlertDialog.Builder(context, 3);
				} else {
					alertDialogBuilder = new AlertDialog.Builder(context);
				}
				String dialogTitle = TextUtils.isEmpty(title)
						? context.getResources().getString(R.string.app_name) : title;
				String dialogMessage = TextUtils.isEmpty(message)
						? context.getResources().getString(R.string.subscription_dialog_message) : message;
				alertDialogBuilder.setTitle(dialogTitle);
				alertDialogBuilder.setMessage(dialogMessage);
				final AlertDialog alertDialog = alertDialogBuilder.create();
				// Not cancelable, so the button is the only way to close the dialog; eventListener
				// must be non-null for the click to work.
				alertDialog.setCancelable(false);
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, UrlHelper.getStringById(context, R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								// The listener receives the dialog before it is dismissed.
								eventListener.onLaterClick(alertDialog);
								alertDialog.dismiss();
							}
						});
				alertDialog.show();
			}
		}
	}

	private static boolean checkRoleVersionUpgradation() {
		return true;
	}

	public interface SubscribeDialogEventListener {
		void onLaterClick(Dialog dialog);
	}

}
