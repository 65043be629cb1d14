package com.pc.child.models;

import java.io.Serializable;

/**
 * A message from the school; isRead is 0 until it has been read. Serializable so it can travel
 * as the "data" extra.
 */
public class Message implements Serializable {

	private int id;
	private String message;
	private String createdTime;
	private int isRead;
	private String url;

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
