package com.pc.child.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The background service that LoginConfirmFragment starts after sign-in when it is not running.
 * It only stays started.
 */
public class AppManagerService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
