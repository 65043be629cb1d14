package com.pc.child.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Checks the child's position against the safe and restricted places.
 */
public class GeoFenceService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
