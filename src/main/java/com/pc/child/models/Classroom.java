/*
 * Mutable holder for one joined classroom; code and postTitle can be set but have no getters, so
 * only the title, teacher name and post text are read back.
 */
package com.pc.child.models;

/**
 * A classroom the child joined, with its teacher and its latest post.
 */
public class Classroom {

	private String code;
	private String title;
	private String teacherName;
	private String postText;
	private String postTitle;

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getPostText() {
		return postText;
	}

	public void setPostText(String postText) {
		this.postText = postText;
	}

	public void setPostTitle(String postTitle) {
		this.postTitle = postTitle;
	}
}
