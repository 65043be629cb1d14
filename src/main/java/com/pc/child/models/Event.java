/*
 * Holds one event with its start and end split into separate date and time strings; nothing parses
 * them or checks that the end comes after the start. The empty constructor is for filling by
 * setters, and the full one takes all eight fields in order.
 */
package com.pc.child.models;

import java.io.Serializable;

/**
 * A school or calendar event. Dates are yyyy-MM-dd and times HH:mm:ss. Serializable so it can
 * travel as the "data" extra.
 */
public class Event implements Serializable {

	private int id;
	/**
	 * Stays 0 when the empty constructor is used and setSchoolId is never called.
	 */
	private int schoolId;
	private String title;
	private String description;
	private String fromDate;
	private String fromTime;
	private String toDate;
	private String toTime;

	public Event() {
	}

	/**
	 * The order is id, schoolId, title, description, fromDate, fromTime, toDate, toTime; the six
	 * strings share one type, so swapping two still compiles.
	 */
	public Event(int id, int schoolId, String title, String description, String fromDate, String fromTime, String toDate, String toTime) {
		this.id = id;
		this.schoolId = schoolId;
		this.title = title;
		this.description = description;
		this.fromDate = fromDate;
		this.fromTime = fromTime;
		this.toDate = toDate;
		this.toTime = toTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFromDate() {
		return fromDate;
	}

	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}

	public String getFromTime() {
		return fromTime;
	}

	public void setFromTime(String fromTime) {
		this.fromTime = fromTime;
	}

	public String getToDate() {
		return toDate;
	}

	public void setToDate(String toDate) {
		this.toDate = toDate;
	}

	public String getToTime() {
		return toTime;
	}

	public void setToTime(String toTime) {
		this.toTime = toTime;
	}
}
