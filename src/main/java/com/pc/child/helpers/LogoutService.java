/*
 * A started service that ends the user session: each start request runs
 * PreferenceManager.destroySession. The other lifecycle callbacks only show debug toasts, and
 * onBind returns null, so clients cannot bind to it.
 */
package com.pc.child.helpers;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LogoutService extends Service {

	@Override
	public void onCreate() {
		MyLog.showToast(this, "LogoutService.onCreate()");
		MyLog.showToast(this, "Start Alarm");
	}

	@Override
	public IBinder onBind(Intent intent) {
		MyLog.showToast(this, "LogoutService.onBind()");
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyLog.showToast(this, "LogoutService.onDestroy()");
	}

	@Override
	public void onStart(Intent intent, int startid) {
		// This runs once per startService call, so repeated starts just clear files that are
		// already empty.
		PreferenceManager.destroySession(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		MyLog.showToast(this, "LogoutService.onUnbind()");
		return super.onUnbind(intent);
	}

}
