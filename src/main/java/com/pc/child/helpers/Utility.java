/*
 * Shared UI helpers: a one-button alert dialog, a single app-wide progress dialog held in a static
 * field, and a check of whether a service class is among the running services. showProgressDialog
 * closes any dialog it is already tracking first, so at most one is tracked at a time.
 */
package com.pc.child.helpers;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.pc.child.R;

/**
 * Dialogs shared by the screens: alerts, and the one progress dialog that hideProgressDialog closes.
 */
public class Utility {
	/**
	 * Keeps the dialog, and with it its activity, referenced until hideProgressDialog clears the
	 * field.
	 */
	private static ProgressDialog progressDialog;

	public static void showAlertDialog(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// An empty or null title leaves the dialog with no title bar rather than a blank one.
		if (!TextUtils.isEmpty(title))
			builder.setTitle(title);
		// Not cancelable, so the user must press OK to close it.
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	public static void showProgressDialog(Context context, String title, String message) {
		hideProgressDialog();
		// Indeterminate and not cancelable: only hideProgressDialog or the next showProgressDialog
		// closes it.
		progressDialog = ProgressDialog.show(context, title, message, true, false);
	}

	public static void hideProgressDialog() {
		try {
			// dismiss can throw when the dialog's window is already gone; the error is logged and
			// the field is cleared either way.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (Exception e) {
			MyLog.e("Utility", "" + e.getMessage());
		}
		progressDialog = null;
	}

	@SuppressWarnings("deprecation")
	public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Compares fully qualified class names against each running service the system reports.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName()))
				return true;
		}
		return false;
	}

	/**
	 * Stand-in for the ad service, which is not rebuilt: no ad is fetched or shown.
	 */
	public static void showAds(Context context) {
		MyLog.d("Utility", "ads are not shown (ad service stand-in)");
	}
}
