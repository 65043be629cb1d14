package com.pc.child.server;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Safety net (EmergencyContactsListFragment, EmergencyContactsDetailsFragment), safe places
 * (SafeLocationListFragment) and the notifications tabs (PingNotificationsListFragment,
 * NotificationsListFragment). Contacts live in the seed's "emergency_contacts" and
 * "friend_contacts", places in "safe_locations", pings in "pings" and the alerts sent from the
 * child's phone (SOS "enact", "check_in", "password_failure"; the alerts area adds to them) in
 * "notifications".
 */
final class SafetyEndpoints {

	/** How many notifications one page holds (first load, newer and older). */
	static final int PAGE = 5;

	static void register(SchoolServer s) {
		contacts(s, "emergency", "emergency_contacts");
		contacts(s, "friends", "friend_contacts");

		// SAFE_LOCATIONS_GET_ALL: JSON studentid and, optionally, type ("safe" or "restricted");
		// result the child's places of that type, each with days [{"id"}].
		s.on("safeplaces/list", (params, data) -> {
			JSONArray places = SchoolServer.where(SchoolServer.list(data, "safe_locations"), "studentid",
					params.optString("studentid"));
			return SchoolServer.ok(params.has("type") ? SchoolServer.where(places, "type", params.optString("type"))
					: places);
		});

		// PING_NOTIFICATIONS_GET_ALL: JSON studentuserid, scrollfor and id; result one page of that
		// child's pings {id, studentuserid, parentid, name (the parent's), createdtime}.
		s.on("pings/list", (params, data) -> {
			JSONArray result = new JSONArray();
			for (JSONObject ping : SchoolServer.page(SchoolServer.where(SchoolServer.list(data, "pings"), "studentuserid",
					params.optString("studentuserid")), params, PAGE)) {
				JSONObject parent = SchoolServer.find(SchoolServer.list(data, "parents"), "id", ping.opt("parentid"));
				result.put(new JSONObject(ping.toString()).put("name",
						parent == null ? "" : parent.optString("fname") + " " + parent.optString("lname")));
			}
			return SchoolServer.ok(result);
		});

		// NOTIFICATIONS_GET_ALL: JSON studentid, type, scrollfor and id; result one page of that
		// child's alerts of that type {id, studentid, type, latitude, longitude, address, time}.
		s.on("notifications/list", (params, data) -> {
			JSONArray mine = SchoolServer.where(SchoolServer.where(SchoolServer.list(data, "notifications"),
					"studentid", params.optString("studentid")), "type", params.optString("type"));
			return SchoolServer.ok(new JSONArray(SchoolServer.page(mine, params, PAGE)));
		});
	}

	/**
	 * GET_ALL, ADD, UPDATE and DELETE of one kind of contact: list by JSON studentid; add
	 * {studentid, name, email, contact, relation}; update the same with id; delete by id.
	 */
	private static void contacts(SchoolServer s, String area, String key) {
		s.on(area + "/list", (params, data) -> SchoolServer
				.ok(SchoolServer.where(SchoolServer.list(data, key), "studentid", params.optString("studentid"))));

		s.on(area + "/add", (params, data) -> {
			JSONArray contacts = SchoolServer.list(data, key);
			JSONObject contact = fill(new JSONObject().put("id", SchoolServer.nextId(contacts)), params);
			contact.put("studentid", Integer.parseInt(params.getString("studentid")));
			contacts.put(contact);
			return SchoolServer.ok("Contact added", contact);
		});

		s.on(area + "/update", (params, data) -> {
			JSONObject contact = SchoolServer.find(SchoolServer.list(data, key), "id", params.optString("id"));
			return contact == null ? SchoolServer.error("404", "No such contact")
					: SchoolServer.ok("Contact updated", fill(contact, params));
		});

		s.on(area + "/delete", (params, data) -> {
			JSONArray contacts = SchoolServer.list(data, key);
			for (int i = 0; i < contacts.length(); i++)
				if (SchoolServer.is(contacts.getJSONObject(i), "id", params.optString("id"))) {
					contacts.remove(i);
					return SchoolServer.ok("Contact deleted", "");
				}
			return SchoolServer.error("404", "No such contact");
		});
	}

	private static JSONObject fill(JSONObject contact, JSONObject params) throws JSONException {
		for (String field : new String[] { "name", "email", "contact", "relation" })
			contact.put(field, params.optString(field));
		return contact;
	}
}
