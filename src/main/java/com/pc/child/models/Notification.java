package com.pc.child.models;

import com.pc.child.interfaces.NotificationData;

/**
 * An alert sent from the child's phone (enact, check_in, ...), with where and when (time is
 * yyyy-MM-dd HH:mm:ss).
 */
public class Notification implements NotificationData {

	private int id;
	private int studentid;
	private String type;
	private double latitude;
	private double longitude;
	private String address;
	private String time;

	public Notification(int id, int studentid, String type, double latitude, double longitude, String address, String time) {
		this.id = id;
		this.studentid = studentid;
		this.type = type;
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
		this.time = time;
	}

	public int getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddress() {
		return address;
	}

	public String getTime() {
		return time;
	}
}
