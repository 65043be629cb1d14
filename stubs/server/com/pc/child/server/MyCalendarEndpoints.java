package com.pc.child.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * My calendar: the events of the child's school and parent (EventsCalendarFragment) and the
 * child's reminders (ReminderListFragment, ReminderDetailFragment, EventsDetailFragment).
 *
 * Seed "events" hold {id, schoolid, parentid (for the parent's own events, schoolid 0), eventname,
 * description, startdt, enddt}; "reminders" hold {id, userid, title, remindernote,
 * alertreminderdate ("yyyy-MM-dd HH:mm:ss"), status ("pending" or "completed")}.
 */
final class MyCalendarEndpoints {

	static void register(SchoolServer s) {
		// EVENT_GET_ALL: JSON parentid and schoolid; the school's events and the parent's own ones,
		// [{id, schoolid, eventname, description, startdt, enddt}].
		s.on("events/list", (params, data) -> {
			JSONArray all = SchoolServer.list(data, "events");
			JSONArray result = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject e = all.getJSONObject(i);
				boolean own = SchoolServer.is(e, "schoolid", 0) && SchoolServer.is(e, "parentid", params.optString("parentid"));
				if (own || (!SchoolServer.is(e, "schoolid", 0) && SchoolServer.is(e, "schoolid", params.optString("schoolid"))))
					result.put(new JSONObject().put("id", e.getInt("id")).put("schoolid", e.getInt("schoolid"))
							.put("eventname", e.getString("eventname")).put("description", e.getString("description"))
							.put("startdt", e.getString("startdt")).put("enddt", e.getString("enddt")));
			}
			return SchoolServer.ok(result);
		});

		// REMINDERS_GET_ALL: JSON userid, paged by id as SchoolBoardEndpoints.page; the user's
		// pending reminders, [{id, title, remindernote, alertreminderdate, status}].
		s.on("reminders/list", (params, data) -> {
			if (child(data, params) == null)
				return SchoolServer.error("404", "Unknown user");
			JSONArray pending = SchoolServer.where(mine(data, params), "status", "pending");
			JSONArray result = new JSONArray();
			for (JSONObject r : SchoolServer.page(pending, params, SchoolBoardEndpoints.PAGE))
				result.put(new JSONObject().put("id", r.getInt("id")).put("title", r.getString("title"))
						.put("remindernote", r.getString("remindernote"))
						.put("alertreminderdate", r.getString("alertreminderdate")).put("status", r.getString("status")));
			return SchoolServer.ok(result);
		});

		// REMINDERS_ADD: JSON userid, title, note, reminderdatetime; result the new id.
		s.on("reminders/add", (params, data) -> {
			if (child(data, params) == null)
				return SchoolServer.error("404", "Unknown user");
			JSONArray reminders = SchoolServer.list(data, "reminders");
			JSONObject r = new JSONObject().put("id", SchoolServer.nextId(reminders))
					.put("userid", params.getInt("userid")).put("status", "pending");
			reminders.put(fill(r, params));
			return SchoolServer.ok("Reminder added", r.getInt("id"));
		});

		// REMINDERS_UPDATE: JSON reminderid, userid, title, note, reminderdatetime; result the id.
		s.on("reminders/update", (params, data) -> {
			JSONObject r = SchoolServer.find(mine(data, params), "id", params.optString("reminderid"));
			if (r == null)
				return SchoolServer.error("404", "Unknown reminder");
			fill(r, params).put("status", "pending");
			return SchoolServer.ok("Reminder updated", r.getInt("id"));
		});

		// REMINDERS_DELETE: JSON reminderid and userid; removes the user's reminder.
		s.on("reminders/delete", (params, data) -> {
			JSONArray reminders = SchoolServer.list(data, "reminders");
			for (int i = 0; i < reminders.length(); i++) {
				JSONObject r = reminders.getJSONObject(i);
				if (SchoolServer.is(r, "id", params.optString("reminderid"))
						&& SchoolServer.is(r, "userid", params.optString("userid"))) {
					reminders.remove(i);
					return SchoolServer.ok("Reminder deleted", "");
				}
			}
			return SchoolServer.error("404", "Unknown reminder");
		});

		// REMINDERS_COMPLETE: JSON reminderid; marks it completed, so the list leaves it out.
		s.on("reminders/complete", (params, data) -> {
			JSONObject r = SchoolServer.find(SchoolServer.list(data, "reminders"), "id", params.optString("reminderid"));
			if (r == null)
				return SchoolServer.error("404", "Unknown reminder");
			r.put("status", "completed");
			return SchoolServer.ok("Reminder completed", "");
		});
	}

	private static JSONObject child(JSONObject data, JSONObject params) throws JSONException {
		return SchoolServer.find(SchoolServer.list(data, "children"), "userid", params.optString("userid"));
	}

	private static JSONArray mine(JSONObject data, JSONObject params) throws JSONException {
		return SchoolServer.where(SchoolServer.list(data, "reminders"), "userid", params.optString("userid"));
	}

	private static JSONObject fill(JSONObject r, JSONObject params) throws JSONException {
		return r.put("title", params.getString("title")).put("remindernote", params.getString("note"))
				.put("alertreminderdate", params.getString("reminderdatetime"));
	}
}
