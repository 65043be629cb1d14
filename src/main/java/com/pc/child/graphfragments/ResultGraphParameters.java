/*
 * Serializable holder of chart inputs, passed as the "data" intent extra: analysisType picks the
 * chart, resultid is sent for every chart, and level and examlevel are sent only for percentile
 * and rank.
 */
package com.pc.child.graphfragments;

import java.io.Serializable;

public class ResultGraphParameters implements Serializable{

	private int resultid;
	private int level;
	private int examlevel;
	private String analysisType;

	public int getResultid() {
		return resultid;
	}

	public void setResultid(int resultid) {
		this.resultid = resultid;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getExamlevel() {
		return examlevel;
	}

	public void setExamlevel(int examlevel) {
		this.examlevel = examlevel;
	}

	public String getAnalysisType() {
		return analysisType;
	}

	public void setAnalysisType(String analysisType) {
		this.analysisType = analysisType;
	}
}
