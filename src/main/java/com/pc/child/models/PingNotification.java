package com.pc.child.models;

import com.pc.child.interfaces.NotificationData;

/**
 * A ping sent to the child by a parent, with the parent's name and the time (yyyy-MM-dd HH:mm:ss).
 */
public class PingNotification implements NotificationData {

	private int id;
	private int studentuserid;
	private int parentid;
	private String parentname;
	private String time;

	public PingNotification(int id, int studentuserid, int parentid, String parentname, String time) {
		this.id = id;
		this.studentuserid = studentuserid;
		this.parentid = parentid;
		this.parentname = parentname;
		this.time = time;
	}

	public int getId() {
		return id;
	}

	public String getParentname() {
		return parentname;
	}

	public String getTime() {
		return time;
	}
}
