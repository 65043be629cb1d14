package com.pc.child.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * School tabs I: notices, homework, messages and emergency messages (NoticesListFragment,
 * HomeworkListFragment, MessageListFragment) and the weekly timetable (TimeTableListFragment).
 *
 * The lists take JSON userid (the child's user) and page by id, PAGE rows at a time: no scrollfor
 * gives the newest rows, newest first; "older" the rows below id, newest first (appended by the
 * app); "newer" the rows above id, oldest first (the app reverses them and puts them on top).
 */
final class SchoolBoardEndpoints {

	static final int PAGE = 5;

	static void register(SchoolServer s) {
		// NOTICES_GET_ALL: the notices of the child's school, [{id, subject, message, createdtime,
		// isread (1 when the user is in the notice's readby), filepath}].
		s.on("notices/list", (params, data) -> {
			JSONObject child = child(data, params);
			if (child == null)
				return SchoolServer.error("404", "Unknown user");
			JSONArray notices = SchoolServer.where(SchoolServer.list(data, "notices"), "schoolid", child.opt("schoolid"));
			JSONArray result = new JSONArray();
			for (JSONObject n : SchoolServer.page(notices, params, PAGE)) {
				result.put(row(n, "id", "subject", "message", "createdtime", "filepath").put("isread",
						readBy(n, child) ? 1 : 0));
			}
			return SchoolServer.ok(result);
		});

		// NOTICE_SET_READ: JSON userid and id; adds the user to that notice's readby.
		s.on("notices/setread", (params, data) -> {
			JSONObject child = child(data, params);
			JSONObject notice = SchoolServer.find(SchoolServer.list(data, "notices"), "id", params.optString("id"));
			if (child == null || notice == null || !SchoolServer.is(notice, "schoolid", child.opt("schoolid")))
				return SchoolServer.error("404", "Unknown notice");
			if (!readBy(notice, child))
				SchoolServer.list(notice, "readby").put(child.optInt("userid"));
			return SchoolServer.ok("Notice marked as read", "");
		});

		// HOMEWORK_GET_ALL: the homework of the child's school and classroom, [{id, subject,
		// message, assigneddate, duedate, filepath}].
		s.on("homework/list", (params, data) -> {
			JSONObject child = child(data, params);
			if (child == null)
				return SchoolServer.error("404", "Unknown user");
			JSONArray homework = new JSONArray();
			JSONArray all = SchoolServer.where(SchoolServer.list(data, "homework"), "schoolid", child.opt("schoolid"));
			for (int i = 0; i < all.length(); i++)
				if (SchoolServer.is(all.getJSONObject(i), "classroom", child.opt("classroom")))
					homework.put(all.getJSONObject(i));
			JSONArray result = new JSONArray();
			for (JSONObject h : SchoolServer.page(homework, params, PAGE))
				result.put(row(h, "id", "subject", "message", "assigneddate", "duedate", "filepath"));
			return SchoolServer.ok(result);
		});

		// MESSAGING_GET_ALL and EMERGENCY_MESSAGING_GET_ALL: the user's messages of that type,
		// [{id, message, createdtime, isread, filepath}].
		s.on("messages/list", (params, data) -> messages(data, params, "normal"));
		s.on("messages/emergency", (params, data) -> messages(data, params, "emergency"));

		// MESSAGING_SET_READ (both types): JSON userid and id; sets the message's isread to 1.
		s.on("messages/setread", (params, data) -> {
			JSONObject message = SchoolServer.find(SchoolServer.list(data, "messages"), "id", params.optString("id"));
			if (message == null || !SchoolServer.is(message, "userid", params.optString("userid")))
				return SchoolServer.error("404", "Unknown message");
			message.put("isread", 1);
			return SchoolServer.ok("Message marked as read", "");
		});

		// TIME_TABLE_GET_ALL: JSON studentid; result {"workingdays": [day names], "timetable":
		// [{id, name, subjectname, teachername, day, starttime, endtime, ishalfday, isrecess}]}
		// of the child's school and classroom, in day and start time order.
		s.on("timetable/list", (params, data) -> {
			JSONObject child = SchoolServer.find(SchoolServer.list(data, "children"), "studentid", params.optString("studentid"));
			if (child == null)
				return SchoolServer.error("404", "Unknown student");
			JSONObject table = null;
			JSONArray tables = SchoolServer.where(SchoolServer.list(data, "timetables"), "schoolid", child.opt("schoolid"));
			for (int i = 0; i < tables.length(); i++)
				if (SchoolServer.is(tables.getJSONObject(i), "classroom", child.opt("classroom")))
					table = tables.getJSONObject(i);
			if (table == null)
				return SchoolServer.error("1", "No timetable for this class yet");
			JSONArray days = table.getJSONArray("workingdays");
			List<JSONObject> periods = objectList(table.getJSONArray("periods"));
			List<String> order = new ArrayList<>();
			for (int i = 0; i < days.length(); i++)
				order.add(days.getString(i));
			periods.sort(Comparator.comparing((JSONObject p) -> order.indexOf(p.optString("day")))
					.thenComparing(p -> p.optString("starttime")));
			JSONArray timetable = new JSONArray();
			for (JSONObject p : periods)
				timetable.put(row(p, "id", "name", "subjectname", "teachername", "day", "starttime", "endtime",
						"ishalfday", "isrecess"));
			return SchoolServer.ok(new JSONObject().put("workingdays", new JSONArray(days.toString()))
					.put("timetable", timetable));
		});
	}

	private static JSONObject messages(JSONObject data, JSONObject params, String type) throws JSONException {
		JSONObject child = child(data, params);
		if (child == null)
			return SchoolServer.error("404", "Unknown user");
		JSONArray mine = SchoolServer.where(SchoolServer.list(data, "messages"), "userid", child.opt("userid"));
		JSONArray result = new JSONArray();
		for (JSONObject m : SchoolServer.page(SchoolServer.where(mine, "type", type), params, PAGE))
			result.put(row(m, "id", "message", "createdtime", "filepath").put("isread", m.optInt("isread")));
		return SchoolServer.ok(result);
	}

	/** The child whose user id is the JSON userid, or null. */
	private static JSONObject child(JSONObject data, JSONObject params) throws JSONException {
		return SchoolServer.find(SchoolServer.list(data, "children"), "userid", params.optString("userid"));
	}

	private static JSONObject row(JSONObject item, String... keys) throws JSONException {
		JSONObject row = new JSONObject();
		for (String key : keys)
			row.put(key, item.has(key) ? item.get(key) : JSONObject.NULL);
		return row;
	}

	private static List<JSONObject> objectList(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++)
			list.add(array.getJSONObject(i));
		return list;
	}

	/** True when the child's user id is in the notice's readby (a list of user ids). */
	private static boolean readBy(JSONObject notice, JSONObject child) {
		JSONArray readby = notice.optJSONArray("readby");
		for (int i = 0; readby != null && i < readby.length(); i++)
			if (readby.optString(i).equals(child.optString("userid")))
				return true;
		return false;
	}
}
