/*
 * Same shape as Attendance, but a separate type: a mutable record of one day with its date kept as
 * text and no checks on any field.
 */
package com.pc.child.models;

/**
 * One day of behavior: the date (yyyy-MM-dd), the status code and the teacher's and parent's remarks.
 */
public class Behavior {

	private int id;
	private String date;
	/**
	 * An int code read as is; unset, it stays 0.
	 */
	private int status;
	/**
	 * Both remark fields are null until set.
	 */
	private String teacherremark;
	private String parentremark;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTeacherremark() {
		return teacherremark;
	}

	public void setTeacherremark(String teacherremark) {
		this.teacherremark = teacherremark;
	}

	public String getParentremark() {
		return parentremark;
	}

	public void setParentremark(String parentremark) {
		this.parentremark = parentremark;
	}
}
