package com.pc.child.models;

import java.io.Serializable;

/**
 * A notice from the school; isRead is 0 until it has been read. Serializable so it can travel
 * as the "data" extra.
 */
public class Notice implements Serializable {

	private int id;
	private String message;
	private String subject;
	private String createdTime;
	private int isRead;
	private String url;

	public Notice() {
	}

	public Notice(int id, String message, String subject, String createdTime) {
		this.id = id;
		this.message = message;
		this.subject = subject;
		this.createdTime = createdTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
