package com.pc.child.models;

import java.io.Serializable;

/**
 * One period of the time table; subject holds the period's name. Serializable so it can travel as
 * the "data" extra.
 */
public class TimeTablePeriod implements Serializable {

	private int id;
	private String subject;
	private String subjectName;
	private String teacherName;
	private String day;
	private String startTime;
	private String endTime;
	private int isHalfDay;
	private int isRecess;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setIsHalfDay(int isHalfDay) {
		this.isHalfDay = isHalfDay;
	}

	public int getIsRecess() {
		return isRecess;
	}

	public void setIsRecess(int isRecess) {
		this.isRecess = isRecess;
	}
}
