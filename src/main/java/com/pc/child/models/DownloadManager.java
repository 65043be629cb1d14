package com.pc.child.models;

/**
 * One file queued for download into the offline store. status is "0" until the file has been
 * downloaded (the downloadmanager table's default).
 */
public class DownloadManager {

	private int id;
	private int fileid;
	private String url;
	private String fileName;
	private String status = "0";

	public DownloadManager() {
	}

	public DownloadManager(int fileid, String url, String fileName) {
		this.fileid = fileid;
		this.url = url;
		this.fileName = fileName;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFileid() {
		return fileid;
	}

	public void setFileid(int fileid) {
		this.fileid = fileid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getStatus() {
		return status;
	}
}
