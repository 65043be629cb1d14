package com.pc.child.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.pc.child.R;

/**
 * This class is used to set server url and getting base url and apis
 * 
 *
 */
public class UrlHelper {
	/**
	 * Stays empty until set or loaded from preferences; while empty, DEFAULT_SERVER is used.
	 */
	private static String SERVER_URL = "";
	private static int DEFAULT_SERVER = R.string.LIVE_SERVER_URL;
	public static final String API_USERNAME = "API_USERNAME_PLACEHOLDER";
	public static final String API_PASSWORD = "API_PASSWORD_PLACEHOLDER";

	/**
	 * this method is used to get strings from string resources file by using
	 * context and Id
	 * 
	 * @param context
	 * @param rid
	 * @return string
	 */
	public static String getStringById(Context context, int rid) {
		return context.getResources().getString(rid);
	}

	/**
	 * This method is used to set default server
	 */
	public static void setDefaultServer(int resId) {
		DEFAULT_SERVER = resId;
	}

	/**
	 * this method is used to get complete api url from base server plus api by
	 * using resource id
	 * 
	 * @param context
	 * @param rid
	 * @return url
	 */
	public static String getApiUrl(Context context, int rid) {
		// Preferences are read only while the cache is empty. Once a value is cached, later
		// changes to the stored URL not made through setServerUrl go unseen.
		if (TextUtils.isEmpty(SERVER_URL)) {
			SERVER_URL = PreferenceManager.getServerUrl(context);
		}
		// Plain concatenation: base "A/" plus path "b" gives "A/b", so the base must end with
		// whatever separator the paths expect.
		return (TextUtils.isEmpty(SERVER_URL) ? getStringById(context, DEFAULT_SERVER) + getStringById(context, rid)
				: SERVER_URL + getStringById(context, rid));

	}

	/**
	 * This method is used to set server url
	 */
	public static void setServerUrl(Context context, String url) {
		// Updates the cache and the preference together, so the current process and later starts
		// agree.
		SERVER_URL = url;
		PreferenceManager.setServerUrl(context, url);
	}

	/**
	 * This method is used to get server url
	 */

	public static String getServerUrl() {
		return SERVER_URL;
	}

	/**
	 * This method is used to get default server
	 */

	public static int getDefaultServer() {
		return DEFAULT_SERVER;
	}

}
