/*
 * Mutable record of one geofence; the class only stores values and does no distance or schedule
 * checks. Because it is Serializable, every field, including the days list and the type enum, must
 * stay serializable for it to travel as an extra.
 */
package com.pc.child.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A safe or restricted place of the child: a radius around a position, the
 * days and times it applies, and whether arrival and departure are notified. Serializable so it
 * can travel as the "data" extra.
 */
public class GeoFenceLocation implements Serializable {

	private int id;
	private int studentid;
	private String title;
	/**
	 * Degrees as doubles; an unset position reads as 0, 0.
	 */
	private double latitude;
	private double longitude;
	private String address;
	/**
	 * The notify flags are ints, not booleans, and their values are not checked here.
	 */
	private int notifyArrival;
	private int notifyDeparture;
	/**
	 * Null until set; an enum serializes by its name, so renaming a constant changes its
	 * serialized form.
	 */
	private GeoFenceLocationType type;
	/**
	 * In and out times are strings with no format enforced by this class.
	 */
	private String inTime;
	private String outTime;
	/**
	 * An int with no unit or lower bound given here; 0 when unset.
	 */
	private int radius;
	private int isEnabled;
	/**
	 * Stored by reference: setDays keeps the caller's list and getDays returns that same list, so
	 * a change on either side shows on the other.
	 */
	private ArrayList<Integer> days;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStudentid() {
		return studentid;
	}

	public void setStudentid(int studentid) {
		this.studentid = studentid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getNotifyArrival() {
		return notifyArrival;
	}

	public void setNotifyArrival(int notifyArrival) {
		this.notifyArrival = notifyArrival;
	}

	public int getNotifyDeparture() {
		return notifyDeparture;
	}

	public void setNotifyDeparture(int notifyDeparture) {
		this.notifyDeparture = notifyDeparture;
	}

	public GeoFenceLocationType getType() {
		return type;
	}

	public void setType(GeoFenceLocationType type) {
		this.type = type;
	}

	public String getInTime() {
		return inTime;
	}

	public void setInTime(String inTime) {
		this.inTime = inTime;
	}

	public String getOutTime() {
		return outTime;
	}

	public void setOutTime(String outTime) {
		this.outTime = outTime;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public int getIsEnabled() {
		return isEnabled;
	}

	public void setIsEnabled(int isEnabled) {
		this.isEnabled = isEnabled;
	}

	public ArrayList<Integer> getDays() {
		return days;
	}

	public void setDays(ArrayList<Integer> days) {
		this.days = days;
	}

	/**
	 * The constant names are lower case, so name() and toString() give "safe" and "restricted"
	 * unchanged.
	 */
	public enum GeoFenceLocationType {
		safe, restricted
	}
}
