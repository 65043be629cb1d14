/*
 * A mutable bean with no checks on any field; the int fields read 0 until set.
 */
package com.pc.child.listfragments;

/**
 * One subject of an exam: its schedule (yyyy-MM-dd HH:mm:ss) and, when result is above 0, the
 * marks.
 */
public class Subject {

	/**
	 * examID and examTypeID have setters only; nothing in the class reads them back.
	 */
	private int examID;
	private int examTypeID;
	private String examName;
	private String subjectName;
	private String startTime;
	private String endTime;
	/**
	 * Defaults to 0, so a subject whose result was never set counts as having no marks under the
	 * rule above.
	 */
	private int result;
	/**
	 * Neither marks field is range-checked; nothing here keeps marksObtained at or below maxMarks.
	 */
	private int maxMarks;
	private int marksObtained;

	public void setExamID(int examID) {
		this.examID = examID;
	}

	public void setExamTypeID(int examTypeID) {
		this.examTypeID = examTypeID;
	}

	public String getExamName() {
		return examName;
	}

	public void setExamName(String examName) {
		this.examName = examName;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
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

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getMaxMarks() {
		return maxMarks;
	}

	public void setMaxMarks(int maxMarks) {
		this.maxMarks = maxMarks;
	}

	public int getMarksObtained() {
		return marksObtained;
	}

	public void setMarksObtained(int marksObtained) {
		this.marksObtained = marksObtained;
	}
}
