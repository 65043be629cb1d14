package com.pc.child.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * School tabs II: the attendance and behaviour calendars (AttendanceCalendarFragment,
 * BehaviorCalendarFragment) and the exam results with their analytics (ExamListFragment,
 * ExamChartFragment).
 *
 * Attendance and behaviour rows are kept as the app reads them: {id, studentid, attendancedate
 * (yyyy-MM-dd), status, teacherremark, parentremark}. Exams: "exam_types" (an exam and its dates),
 * "exams" (one subject of an exam type for a grade, with its times and maximum marks) and
 * "exam_results" (a student's marks in one exam subject, its id being the app's "result"). The
 * students compared are the seed's children and "classmates": a section is a classroom ("5B") of a
 * school, a class the same grade (the classroom without its section letter) at the same school, a
 * board all.
 */
final class SchoolRecordsEndpoints {

	static void register(SchoolServer s) {
		// ATTENDANCE_GET_ALL, BEHAVIOR_GET_ALL: JSON studentid, month (1-12) and year; the student's
		// rows of that month by date, [{id, attendancedate, status, teacherremark, parentremark}].
		s.on("attendance/list", (params, data) -> month(SchoolServer.list(data, "attendance"), params));
		s.on("behavior/list", (params, data) -> month(SchoolServer.list(data, "behavior"), params));

		// ATTENDANCE_UPDATE_PARENT_REMARK, BEHAVIOR_UPDATE_PARENT_REMARK: JSON id and parentremark;
		// stores the remark on that row.
		s.on("attendance/parentremark", (params, data) -> remark(SchoolServer.list(data, "attendance"), params));
		s.on("behavior/parentremark", (params, data) -> remark(SchoolServer.list(data, "behavior"), params));

		// EXAM_RESULTS_GET_ALL: JSON studentid; one row per subject of the exams of the student's
		// grade, by start time: {examtypeid, examname, startdate, enddate, examid, subjectname,
		// starttime, endtime, result (the result id, 0 while there is none)} and, with a result,
		// {maxmarks, marksobtained}.
		s.on("exams/results", (params, data) -> {
			JSONObject student = student(data, params.optString("studentid"));
			if (student == null)
				return SchoolServer.error("404", "Unknown student");
			JSONArray exams = SchoolServer.where(SchoolServer.list(data, "exams"), "grade", grade(student));
			JSONArray result = new JSONArray();
			for (JSONObject exam : sorted(exams, "starttime")) {
				JSONObject type = SchoolServer.find(SchoolServer.list(data, "exam_types"), "id", exam.opt("examtypeid"));
				JSONObject row = new JSONObject().put("examtypeid", type.getInt("id"))
						.put("examname", type.getString("name")).put("startdate", type.getString("startdate"))
						.put("enddate", type.getString("enddate")).put("examid", exam.getInt("id"))
						.put("subjectname", exam.getString("subjectname"))
						.put("starttime", exam.getString("starttime")).put("endtime", exam.getString("endtime"))
						.put("result", 0);
				JSONObject marks = result(data, exam.opt("id"), student.opt("studentid"));
				if (marks != null)
					row.put("result", marks.getInt("id")).put("maxmarks", exam.getInt("maxmarks"))
							.put("marksobtained", marks.getInt("marksobtained"));
				result.put(row);
			}
			return SchoolServer.ok(result);
		});

		// EXAM_RESULTS_GET_PERCENTILE: JSON studentid, resultid, level (1 section, 2 class, 3 school,
		// 4 board); {percentile (the share of the group's students who scored below the student),
		// class_percentile (the rest), childPer_desc, classPer_desc}.
		s.on("exams/percentile", (params, data) -> {
			Group g = group(data, params);
			if (g == null)
				return SchoolServer.error("404", "Unknown result");
			int below = 0;
			for (JSONObject r : g.results)
				if (r.getInt("marksobtained") < g.marks)
					below++;
			long percentile = Math.round(100.0 * below / g.results.size());
			return SchoolServer.ok(new JSONObject().put("percentile", "" + percentile)
					.put("class_percentile", "" + (100 - percentile)).put("childPer_desc", "Your child's percentile")
					.put("classPer_desc", "Rest of the " + g.level));
		});

		// EXAM_RESULTS_GET_RANK: as percentile; {"combined": [rank, total, highest marks, top
		// scorer, marks, average, maximum marks]}, rank and total numbers, the rest text.
		s.on("exams/rank", (params, data) -> {
			Group g = group(data, params);
			if (g == null)
				return SchoolServer.error("404", "Unknown result");
			int rank = 1;
			int sum = 0;
			JSONObject top = g.results.get(0);
			for (JSONObject r : g.results) {
				int marks = r.getInt("marksobtained");
				sum += marks;
				if (marks > g.marks)
					rank++;
				if (marks > top.getInt("marksobtained"))
					top = r;
			}
			JSONObject scorer = student(data, top.optString("studentid"));
			JSONArray combined = new JSONArray().put(rank).put(g.results.size())
					.put("" + top.get("marksobtained")).put(scorer.getString("fname") + " " + scorer.getString("lname"))
					.put("" + g.marks).put(String.format("%.1f", (double) sum / g.results.size()))
					.put("" + g.exam.getInt("maxmarks"));
			return SchoolServer.ok(new JSONObject().put("combined", combined));
		});

		// EXAM_RESULTS_GET_TRENDS: JSON studentid and resultid; the student's percentage in that
		// result's subject in each exam with a result, by date: {exam name: percentage}.
		s.on("exams/trends", (params, data) -> {
			JSONObject mine = SchoolServer.find(SchoolServer.list(data, "exam_results"), "id", params.optString("resultid"));
			JSONObject exam = mine == null ? null : SchoolServer.find(SchoolServer.list(data, "exams"), "id", mine.opt("examid"));
			if (exam == null || !SchoolServer.is(mine, "studentid", params.optString("studentid")))
				return SchoolServer.error("404", "Unknown result");
			JSONArray subject = SchoolServer.where(SchoolServer.list(data, "exams"), "subjectname", exam.opt("subjectname"));
			JSONObject trend = new JSONObject();
			for (JSONObject e : sorted(subject, "starttime")) {
				JSONObject r = result(data, e.opt("id"), mine.opt("studentid"));
				if (r != null) {
					JSONObject type = SchoolServer.find(SchoolServer.list(data, "exam_types"), "id", e.opt("examtypeid"));
					trend.put(type.getString("name"), "" + Math.round(100.0 * r.getInt("marksobtained") / e.getInt("maxmarks")));
				}
			}
			return SchoolServer.ok(trend);
		});
	}

	private static JSONObject month(JSONArray rows, JSONObject params) throws JSONException {
		String prefix = String.format("%04d-%02d-", params.optInt("year"), params.optInt("month"));
		JSONArray mine = SchoolServer.where(rows, "studentid", params.optString("studentid"));
		JSONArray result = new JSONArray();
		for (JSONObject row : sorted(mine, "attendancedate"))
			if (row.getString("attendancedate").startsWith(prefix))
				result.put(new JSONObject().put("id", row.getInt("id")).put("attendancedate", row.getString("attendancedate"))
						.put("status", row.getInt("status")).put("teacherremark", row.opt("teacherremark"))
						.put("parentremark", row.opt("parentremark")));
		return SchoolServer.ok(result);
	}

	private static JSONObject remark(JSONArray rows, JSONObject params) throws JSONException {
		JSONObject row = SchoolServer.find(rows, "id", params.optString("id"));
		if (row == null)
			return SchoolServer.error("404", "Unknown record");
		row.put("parentremark", params.optString("parentremark"));
		return SchoolServer.ok("Remark saved", "");
	}

	/** The results of one exam subject that a student is compared with, at the requested level. */
	private static class Group {
		JSONObject exam;
		int marks;
		String level;
		List<JSONObject> results = new ArrayList<>();
	}

	private static Group group(JSONObject data, JSONObject params) throws JSONException {
		JSONObject mine = SchoolServer.find(SchoolServer.list(data, "exam_results"), "id", params.optString("resultid"));
		if (mine == null || !SchoolServer.is(mine, "studentid", params.optString("studentid")))
			return null;
		JSONObject student = student(data, mine.optString("studentid"));
		Group g = new Group();
		g.exam = SchoolServer.find(SchoolServer.list(data, "exams"), "id", mine.opt("examid"));
		g.marks = mine.getInt("marksobtained");
		int level = Math.max(1, Math.min(4, params.optInt("level", 1)));
		g.level = new String[] { "section", "class", "school", "board" }[level - 1];
		JSONArray all = SchoolServer.where(SchoolServer.list(data, "exam_results"), "examid", mine.opt("examid"));
		for (int i = 0; i < all.length(); i++) {
			JSONObject other = student(data, all.getJSONObject(i).optString("studentid"));
			if (other != null && sameGroup(level, student, other))
				g.results.add(all.getJSONObject(i));
		}
		return g;
	}

	private static boolean sameGroup(int level, JSONObject student, JSONObject other) {
		if (level == 4)
			return true;
		boolean school = SchoolServer.is(other, "schoolid", student.opt("schoolid"));
		if (level == 3)
			return school;
		if (level == 2)
			return school && grade(other).equals(grade(student));
		return school && SchoolServer.is(other, "classroom", student.opt("classroom"));
	}

	/** A child or classmate by studentid, or null. */
	private static JSONObject student(JSONObject data, String studentid) throws JSONException {
		JSONObject child = SchoolServer.find(SchoolServer.list(data, "children"), "studentid", studentid);
		return child != null ? child : SchoolServer.find(SchoolServer.list(data, "classmates"), "studentid", studentid);
	}

	private static String grade(JSONObject student) {
		return student.optString("classroom").replaceAll("[A-Za-z]+$", "");
	}

	private static JSONObject result(JSONObject data, Object examid, Object studentid) throws JSONException {
		JSONArray results = SchoolServer.where(SchoolServer.list(data, "exam_results"), "examid", examid);
		return SchoolServer.find(results, "studentid", studentid);
	}

	private static List<JSONObject> sorted(JSONArray rows, String field) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < rows.length(); i++)
			list.add(rows.getJSONObject(i));
		list.sort(Comparator.comparing(row -> row.optString(field)));
		return list;
	}
}
