package com.pc.child.models;

import java.io.Serializable;

/**
 * A memory (achievement) of the child: its title, description, upload date (yyyy-MM-dd), file
 * url and file id. Serializable so it can travel as the "data" extra.
 */
public class Achievement implements Serializable {

	private int id;
	private String title;
	private String description;
	private String uploadedDate;
	private String url;
	private int isAcademic;
	private int fileid;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUploadedDate() {
		return uploadedDate;
	}

	public void setUploadedDate(String uploadedDate) {
		this.uploadedDate = uploadedDate;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getIsAcademic() {
		return isAcademic;
	}

	public void setIsAcademic(int isAcademic) {
		this.isAcademic = isAcademic;
	}

	public int getFileid() {
		return fileid;
	}

	public void setFileid(int fileid) {
		this.fileid = fileid;
	}
}
