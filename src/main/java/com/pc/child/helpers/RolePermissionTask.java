/*
 * Keeps a locally stored copy of the server's role and permission menu for the child user and
 * answers per-module permission questions from it. checkRollId starts a chain of two requests. The
 * first AsyncTask fetches the current role id and update version and compares them with the values
 * stored in preferences. Only when they differ, or nothing is stored yet, does it start the second
 * task, which saves the full permission menu. getPermissionJson reads that saved menu to build a
 * module's details, and checkPermission and isAllowed turn those details into booleans.
 */
package com.pc.child.helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.pc.child.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RolePermissionTask {
	/**
	 * Used by both inner tasks for preferences, resources and URLs, so it must stay valid until
	 * their onPostExecute runs.
	 */
	private Context context;
	private static final String TAG = "RolePermissionTask";
	/**
	 * Replaced with a new instance before each request.
	 */
	private ConnectionDetector cd;
	/**
	 * Raw stored role JSON string, reloaded from preferences in each update-status onPostExecute
	 * before the comparison.
	 */
	private String rollId;

	public RolePermissionTask(Context context) {
		this.context = context;
	}

	public void checkRollId() {
		// The stored child user id is the only input sent to both APIs.
		String userId = PreferenceManager.getChildInfo(context, "userid").toString();
		
		MyLog.d(TAG, "userId in checkRollId : " + userId);
		getPermissionUpdateStatus(userId);
	}

	/**
	 * Invoke GET_PERMISSION_UPDATE_STATUS api if connected to internet
	 *
	 * @param userId
	 */
	private void getPermissionUpdateStatus(String userId) {
		MyLog.d(TAG, "getPermissionUpdateStatus userId:" + userId);
		// creating connection detector class instance
		cd = new ConnectionDetector(context);
		// When offline, nothing is requested and nothing is retried, so the stored role and menu
		// data stay as they were.
		if (cd.isConnectingToInternet()) {
			// if connected to internet then execute AsyncTask
			if (Build.VERSION.SDK_INT >= 11) {
				// doInBackground runs the HTTP call on a worker thread, and onPostExecute then
				// compares and stores the result on the main thread.
				new InvokeGetPermissionApiTask(userId).execute();
			} else {
				new InvokeGetPermissionApiTask(userId).execute();
			}
		}
	}

	/**
	 * Invoke GET_PERMISSION api if connected to internet
	 *
	 * @param userId
	 */
	private void getPermissionMenuDetails(String userId) {
		// creating connection detector class instance
		cd = new ConnectionDetector(context);
		if (cd.isConnectingToInternet()) {
			// if connected to internet then execute AsyncTask
			if (Build.VERSION.SDK_INT >= 11) {
				// Called only from the update-status onPostExecute, after the server reports a new
				// or changed role.
				new InvokePermissionMenuDetailsApiTask(userId).execute();
			} else {
				new InvokePermissionMenuDetailsApiTask(userId).execute();
			}
		}
	}

	/**
	 * This method is used to get the Module details from Permissions in
	 * preference which we store on the first time
	 *
	 * @param context
	 *            Context
	 * @param moduleName
	 *            Module name
	 * @return JSONObject
	 */
	public static JSONObject getPermissionJson(Context context, String moduleName) {
		MyLog.d(TAG, "Check Permission moduleName:" + moduleName);
		MyLog.d(TAG, "context:" + context);
		JSONObject moduleJson = new JSONObject();
		String moduleTitle = null;
		String moduleBasis = null;
		String moduleIsEnabled = null;
		String moduleUsage = null;
		String moduleId = null;
		String menuDetails;
		// if the Module details are not found in preference then an empty
		// object is returned
		try {
			// Reads the menu JSON saved by InvokePermissionMenuDetailsApiTask; a missing value,
			// bad JSON or missing "permissions" key throws, and the catch returns the still-empty
			// object.
			menuDetails = PreferenceManager.getRollPermissionMenuDetails(context);
			JSONObject justifyArray = new JSONObject(menuDetails);
			JSONArray MenuJsonArray = justifyArray.getJSONArray("permissions");
			MyLog.d(TAG, "MenuJsonArray:" + MenuJsonArray);
			// An empty permissions array adds no keys, so callers get an empty object.
			if (MenuJsonArray.length() > 0) {
				for (int i = 0; i < MenuJsonArray.length(); i++) {
					JSONObject jsonobject = (JSONObject) MenuJsonArray.get(i);
					moduleTitle = jsonobject.getString("title");
					// Titles are matched ignoring case, and the break keeps the first match. With
					// no match the loop runs to the end, so moduleTitle holds the last entry's
					// title while the other four values stay null.
					if (moduleTitle.equalsIgnoreCase(moduleName)) {
						moduleIsEnabled = jsonobject.getString("isenabled");
						moduleBasis = jsonobject.getString("basis");
						moduleUsage = jsonobject.getString("usage_limit");
						moduleId = jsonobject.getString("moduleid");
						break;
					} else {
						continue;
					}

				}
				moduleJson.put("isenabled", moduleIsEnabled);
				moduleJson.put("basis", moduleBasis);
				moduleJson.put("usage_limit", moduleUsage);
				moduleJson.put("moduleid", moduleId);
				moduleJson.put("modulename", moduleTitle);
				MyLog.d(TAG, "moduleJson for  :" + moduleTitle + "::" + moduleJson);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return moduleJson;
	}

	/**
	 * This method is used to check if the module status is enabled/disabled
	 * based on the 'isenabled' value returned from server
	 */
	public static boolean checkPermission(JSONObject jsonObj) {
		// Examples: isenabled "0" gives true; "1" with basis "unlimited" gives false; "1" with any
		// other basis, or any other isenabled value, also leaves false. A missing key throws
		// JSONException, which is caught, and false is returned.
		boolean status = false;
		try {
			String isenabled = jsonObj.getString("isenabled");
			String basis = jsonObj.getString("basis");
			if (isenabled.equals("0")) {
				status = true;
			} else if (isenabled.equals("1")) {
				if (basis.equals("unlimited")) {
					status = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * This method is used to check if the moduly is allowed based on 'basis'
	 * returned from server
	 */
	public static boolean isAllowed(JSONObject jsonObj) {
		boolean status = false;
		try {

			String basis = jsonObj.getString("basis");
			// Only basis "count" yields true; "day", "hours", other values and a missing key all
			// return false.
			if (basis.equals("count")) {
				status = true;
			} else if (basis.equals("day")) {
			} else if (basis.equals("hours")) {
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return status;
	}

	/**
	 * This async class is used to is used for GET_PERMISSION_UPDATE_STATUS API
	 * Invocation
	 *
	 */
	private class InvokeGetPermissionApiTask extends AsyncTask<Void, Void, String> {
		String userId;

		InvokeGetPermissionApiTask(String userId) {
			this.userId = userId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg) {
			MyLog.d(TAG, "doInBackground User Id:" + userId);
			MyLog.d(TAG, "doInBackground context:" + context);
			String url = UrlHelper.getApiUrl(context, R.string.GET_PERMISSION_UPDATE_STATUS);
			ServiceHandler sh = new ServiceHandler();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", userId));
			String jsonStr = sh.makeServiceCall(url, 2, params);
			MyLog.d(TAG, "doInBackground request:" + url + "::" + params);
			MyLog.d(TAG, "doInBackground getPermissionUpdateStatus:" + jsonStr);
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String res) {
			super.onPostExecute(res);
			int rollid, rollVersion;
			MyLog.d(TAG, "onPostExecute getPermissionUpdateStatus:" + res);
			try {
				// A null or non-JSON response throws here, and the outer catch ends the method
				// without changing preferences.
				JSONObject justifyArray = new JSONObject(res);
				String error = justifyArray.getString("error");
				// if error is not 0 then it is failed
				if (!TextUtils.isEmpty(error) && !TextUtils.equals(error, "0")) {
					String errorMessage = justifyArray.getString("message");
				} else {
					String result = justifyArray.getString("result");
					MyLog.d(TAG, "onPostExecute result :" + result);

					// get permission role id and version
					JSONObject json = new JSONObject(result);
					// Both values arrive as strings and are parsed to ints; a non-numeric value
					// throws NumberFormatException, which the outer catch handles before anything
					// is saved.
					rollid = Integer.parseInt(json.getString("roleid"));
					rollVersion = Integer.parseInt(json.getString("role_update_version"));
					rollId = PreferenceManager.getRollPermissionDetails(context);
					MyLog.d(TAG, "RollId from preferences:" + rollId);
					MyLog.d(TAG, "RollId  from server:" + rollid);
					// With no stored role, the else branch below saves the new role and fetches
					// the menu.
					if (rollId != null && !rollId.equals("")) {
						try {
							JSONObject jsonObj = new JSONObject(rollId);
							String roll_IdPref = jsonObj.getString("roleid");
							String roll_versionPref = jsonObj.getString("role_update_version");
							if (roll_IdPref != null && roll_versionPref != null) {
								// Entered whenever both stored values were read.
								if (roll_IdPref != null || !roll_IdPref.equals("") || !roll_IdPref.equals("null")) {
									// Example: stored role 3 version 5 against server role 3
									// version 6 fetches the menu. Server role 3 version 5 only
									// logs. Server role 3 version 4 falls to the final else and
									// also fetches.
									if (rollid > Integer.parseInt(roll_IdPref)
											|| rollVersion > Integer.parseInt(roll_versionPref)) {

										getPermissionMenuDetails(userId);
									} else if (rollid == Integer.parseInt(roll_IdPref)
											&& rollVersion == Integer.parseInt(roll_versionPref)) {
										MyLog.d(TAG, "get Menu Details From Preferences::"
												+ PreferenceManager.getRollPermissionMenuDetails(context));
									} else {
										getPermissionMenuDetails(userId);
									}
								}
								// The new role JSON is saved after the comparison in every branch,
								// even though the menu request it may have started has not
								// returned yet.
								PreferenceManager.setRollPermissionDetails(context, result);
							}

						} catch (JSONException e) {
							// A stored role string without both keys lands here, so the new role
							// is not saved on this path.
							e.printStackTrace();
						}
					} else {
						// First run: the role is saved before the menu is requested.
						PreferenceManager.setRollPermissionDetails(context, result);
						getPermissionMenuDetails(userId);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * This async class is used to is used for GET_PERMISSION API Invocation
	 *
	 */
	private class InvokePermissionMenuDetailsApiTask extends AsyncTask<Void, Void, String> {
		String userId;

		InvokePermissionMenuDetailsApiTask(String userId) {
			this.userId = userId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg) {
			MyLog.d(TAG, "doInBackground User Id:" + userId);
			String url = UrlHelper.getApiUrl(context, R.string.GET_PERMISSION);
			ServiceHandler sh = new ServiceHandler();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", userId));
			String jsonStr = sh.makeServiceCall(url, 2, params);
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String res) {
			super.onPostExecute(res);
			MyLog.d(TAG, "onPostExecute get Permissions:" + res);
			try {
				JSONObject justifyArray = new JSONObject(res);
				String error = justifyArray.getString("error");
				// if error is not 0 then it is failed
				if (!TextUtils.isEmpty(error) && !TextUtils.equals(error, "0")) {
					String errorMessage = justifyArray.getString("message");
				} else {
					MyLog.d(TAG, "onPostExecute error:" + res);
					String result = justifyArray.getString("result");
					MyLog.d(TAG, "onPostExecute result :" + result);
					// Stores the "result" string that getPermissionJson later parses, expecting a
					// "permissions" array inside it.
					PreferenceManager.setRollPermissionMenuDetails(context, result);

				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

}
