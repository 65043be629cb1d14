package com.pc.child.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * My classrooms (BaseNavigationDrawerActivity.navigateToMyClassroom, MyClassroomsFragment,
 * MyClassroomsListFragment, PostListFragment, ClassroomDetailsFragment): the seed's classrooms, their
 * teachers and posts, and the memberships (classroomid, studentuserid) that join and unjoin change.
 */
final class ClassroomsEndpoints {

	static void register(SchoolServer s) {
		// GET_ALL_CLASSROOM_WITH_LETEST_POST_BY_STUDENTUSERID: JSON studentuserid; result the
		// student's classrooms (see latest), or "" when the student has joined none (the drawer then
		// opens the join screen).
		s.on("classrooms/list", (params, data) -> {
			JSONArray joined = latest(data, params.optString("studentuserid"));
			return SchoolServer.ok(joined.length() == 0 ? "" : joined);
		});

		// JOIN_CLASSROOM: JSON studentuserid, classroomcode; adds the membership; result
		// {"all_classroom_with_latestposts": [...]}, the student's classrooms after the join.
		s.on("classrooms/join", (params, data) -> {
			String userid = params.optString("studentuserid");
			JSONObject classroom = classroom(data, params.optString("classroomcode"));
			if (SchoolServer.find(SchoolServer.list(data, "children"), "userid", userid) == null)
				return SchoolServer.error("404", "Unknown student");
			if (classroom == null)
				return SchoolServer.error("1", "No classroom has the code " + params.optString("classroomcode") + ".");
			if (member(data, classroom, userid) >= 0)
				return SchoolServer.error("2", "You have already joined " + classroom.getString("classroom_title") + ".");
			SchoolServer.list(data, "classroom_members").put(new JSONObject()
					.put("classroomid", classroom.get("id")).put("studentuserid", Integer.parseInt(userid)));
			return SchoolServer.ok("You have joined " + classroom.getString("classroom_title") + ".",
					new JSONObject().put("all_classroom_with_latestposts", latest(data, userid)));
		});

		// UNJOIN_CLASSROOM: JSON studentuserid, classroomcode; drops the membership.
		s.on("classrooms/unjoin", (params, data) -> {
			JSONObject classroom = classroom(data, params.optString("classroomcode"));
			int i = classroom == null ? -1 : member(data, classroom, params.optString("studentuserid"));
			if (i < 0)
				return SchoolServer.error("1", "You are not in this classroom.");
			SchoolServer.list(data, "classroom_members").remove(i);
			return SchoolServer.ok("You have left " + classroom.getString("classroom_title") + ".", "");
		});

		// GET_ALL_POST_BY_CLASSROOM_CODE: JSON classroomcode; result [{"id", "post_title", "post_text",
		// "duedate", "uploaded_doc_fileid" (0: none)}], newest first.
		s.on("classrooms/posts", (params, data) -> {
			JSONObject classroom = classroom(data, params.optString("classroomcode"));
			if (classroom == null)
				return SchoolServer.error("1", "No classroom has this code.");
			JSONArray posts = posts(data, classroom);
			JSONArray result = new JSONArray();
			for (int i = 0; i < posts.length(); i++) {
				JSONObject p = posts.getJSONObject(i);
				result.put(new JSONObject().put("id", p.getInt("id")).put("post_title", p.getString("post_title"))
						.put("post_text", p.getString("post_text")).put("duedate", p.getString("duedate"))
						.put("uploaded_doc_fileid", p.optInt("uploaded_doc_fileid")));
			}
			return SchoolServer.ok(result);
		});

		// GET_CLASSROOM_DETAILS: JSON classroomcode; result [{"classroom_code", "classroom_title",
		// "classroom_std", "classroom_subject", "teacher_name"}].
		s.on("classrooms/details", (params, data) -> {
			JSONObject c = classroom(data, params.optString("classroomcode"));
			if (c == null)
				return SchoolServer.error("1", "No classroom has this code.");
			return SchoolServer.ok(new JSONArray().put(new JSONObject().put("classroom_code", c.getString("classroom_code"))
					.put("classroom_title", c.getString("classroom_title")).put("classroom_std", c.getString("classroom_std"))
					.put("classroom_subject", c.getString("classroom_subject"))
					.put("teacher_name", teacher(data, c))));
		});
	}

	/** The classroom with this code, or null. */
	private static JSONObject classroom(JSONObject data, String code) throws JSONException {
		return SchoolServer.find(SchoolServer.list(data, "classrooms"), "classroom_code", code);
	}

	/** The index of the student's membership of the classroom, or -1. */
	private static int member(JSONObject data, JSONObject classroom, String userid) throws JSONException {
		JSONArray members = SchoolServer.list(data, "classroom_members");
		for (int i = 0; i < members.length(); i++) {
			JSONObject m = members.getJSONObject(i);
			if (SchoolServer.is(m, "classroomid", classroom.get("id")) && SchoolServer.is(m, "studentuserid", userid))
				return i;
		}
		return -1;
	}

	/** The classroom's posts, newest (by "created", then id) first. */
	private static JSONArray posts(JSONObject data, JSONObject classroom) throws JSONException {
		JSONArray found = SchoolServer.where(SchoolServer.list(data, "classroom_posts"), "classroomid", classroom.get("id"));
		List<JSONObject> posts = new ArrayList<>();
		for (int i = 0; i < found.length(); i++)
			posts.add(found.getJSONObject(i));
		posts.sort((a, b) -> {
			int c = b.optString("created").compareTo(a.optString("created"));
			return c != 0 ? c : Integer.compare(b.optInt("id"), a.optInt("id"));
		});
		return new JSONArray(posts);
	}

	private static String teacher(JSONObject data, JSONObject classroom) throws JSONException {
		JSONObject t = SchoolServer.find(SchoolServer.list(data, "teachers"), "id", classroom.get("teacherid"));
		return t == null ? "" : t.getString("fullname");
	}

	/**
	 * The student's classrooms in joining order: [{"classroom_code", "classroom_title", "fullname"
	 * (the teacher), "post_title", "post_text"}], the post fields of the newest post, null when the
	 * classroom has none.
	 */
	private static JSONArray latest(JSONObject data, String userid) throws JSONException {
		JSONArray members = SchoolServer.where(SchoolServer.list(data, "classroom_members"), "studentuserid", userid);
		JSONArray result = new JSONArray();
		for (int i = 0; i < members.length(); i++) {
			JSONObject c = SchoolServer.find(SchoolServer.list(data, "classrooms"), "id", members.getJSONObject(i).get("classroomid"));
			JSONArray posts = posts(data, c);
			JSONObject post = posts.length() > 0 ? posts.getJSONObject(0)
					: new JSONObject().put("post_title", JSONObject.NULL).put("post_text", JSONObject.NULL);
			result.put(new JSONObject().put("classroom_code", c.getString("classroom_code"))
					.put("classroom_title", c.getString("classroom_title")).put("fullname", teacher(data, c))
					.put("post_title", post.get("post_title")).put("post_text", post.get("post_text")));
		}
		return result;
	}
}
