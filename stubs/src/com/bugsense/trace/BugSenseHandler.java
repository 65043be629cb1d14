// Stand-in for BugSense (com.bugsense.trace, not served): crash/usage reporting. Each event is
// written to the Android log under the tag "BugSense" instead of being sent.
package com.bugsense.trace;

import android.util.Log;

public class BugSenseHandler {

	private static final String TAG = "BugSense";

	public static void sendEvent(String event) {
		Log.i(TAG, "event: " + event);
	}
}
