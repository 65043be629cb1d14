package com.pc.child.models;

import java.io.Serializable;

/**
 * A health document of the child, with its file url and date. Serializable so it can travel as
 * the "data" extra.
 */
public class HealthDocument implements Serializable {

	private int id;
	private String title;
	private int studentId;
	private String url;
	private String date;

	public HealthDocument() {
	}

	public HealthDocument(int id, String title, int studentId, String url, String date) {
		this.id = id;
		this.title = title;
		this.studentId = studentId;
		this.url = url;
		this.date = date;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getStudentId() {
		return studentId;
	}

	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
