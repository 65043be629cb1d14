/*
 * Keeps a process-wide handle to the application object, set in onCreate, so code without a
 * Context can reach the one Volley request queue and the shared list of event dates. The queue is
 * created on first use. Requests queued through addToRequestQueue get a tag: the given one, or TAG
 * when that is empty. Volley can use the tag to cancel requests as a group.
 */
package com.pc.child;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.pc.child.models.EventDate;

import java.util.ArrayList;

/**
 * The application: holds the one Volley request queue and the event dates that the events
 * calendar hands to the events list.
 */
public class MyApplication extends Application {
	public static final String TAG = "MyApplication";
	/**
	 * Set in onCreate; getInstance returns null before the application has been created.
	 */
	private static MyApplication mInstance;
	private RequestQueue mRequestQueue;
	private ArrayList<EventDate> eventDates = new ArrayList<EventDate>();

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static synchronized MyApplication getInstance() {
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		// Built on first use from the application context, then reused for every later call.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// A null or empty tag falls back to TAG; e.g. addToRequestQueue(req, "") tags the request
		// "MyApplication".
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		addToRequestQueue(req, TAG);
	}

	public ArrayList<EventDate> getEventDates() {
		return eventDates;
	}

	public void setEventDates(ArrayList<EventDate> eventDates) {
		// Replaces the reference itself; a caller still holding the list from an earlier
		// getEventDates does not see the new one.
		this.eventDates = eventDates;
	}
}
