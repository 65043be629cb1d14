package com.pc.child.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pc.child.helpers.PreferenceManager;

/**
 * GCM's registration callback. Once the device is unregistered (sign-out), the session ends,
 * which ModuleMaster.signOut waits for.
 */
public class GCMReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("unregistered"))
			PreferenceManager.destroySession(context);
	}
}
