package com.pc.child.helpers;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;

/**
 * Logging and toasts. Debug output and debug toasts are shown only while DEBUG is true;
 * showToastAlways is for messages the user must see.
 */
public class MyLog {
	public static boolean DEBUG = true;

	public static void d(String tag, String msg) {
		if (DEBUG)
			Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (DEBUG)
			Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void showToast(Context context, String msg) {
		if (DEBUG)
			showToastAlways(context, msg);
	}

	public static void showToastAlways(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reports the screen that opened to the crash and event reporter.
	 */
	public static void reportBugSense(Context context) {
		BugSenseHandler.sendEvent(context.getClass().getSimpleName() + " opened");
	}
}
