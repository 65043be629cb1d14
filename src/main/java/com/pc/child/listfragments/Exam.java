package com.pc.child.listfragments;

/**
 * An exam (the group header of the exam list). Two Exam objects with the same exam type id are
 * the same exam, so the rows of one exam are merged under one header.
 */
public class Exam {

	private int examTypeID;
	private String examName;
	private String startDate;
	private String endDate;

	public void setExamTypeID(int examTypeID) {
		this.examTypeID = examTypeID;
	}

	public String getExamName() {
		return examName;
	}

	public void setExamName(String examName) {
		this.examName = examName;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Exam))
			return false;
		return examTypeID == ((Exam) o).examTypeID;
	}

	@Override
	public int hashCode() {
		return examTypeID;
	}
}
