// Stand-in for the GCM client library (com.google.android.gcm, not served): push registration.
// There is no push server here, so the answer comes straight from this class, the way GCM answers.
//
// Callback contract (as GCM's): unregister sends a broadcast to the app's own package
// (Intent.setPackage), asynchronously, with
//   action "com.google.android.c2dm.intent.REGISTRATION" and the extra
//   "unregistered" = the app's package name.
// The app's receiver declares an intent-filter for that action in the manifest (a category filter
// is allowed, none is sent; no android:permission, since the sender is the app itself).
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

public final class GCMRegistrar {

	public static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String EXTRA_UNREGISTERED = "unregistered";

	private GCMRegistrar() {
	}

	/** Delivers "unregistered" with the package name. */
	public static void unregister(Context context) {
		deliver(context, EXTRA_UNREGISTERED, context.getPackageName());
	}

	private static void deliver(Context context, String extra, String value) {
		Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.setPackage(context.getPackageName());
		intent.putExtra(extra, value);
		context.sendBroadcast(intent);
	}
}
