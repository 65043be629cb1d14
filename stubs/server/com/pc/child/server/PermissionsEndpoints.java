package com.pc.child.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Role permissions (RolePermissionTask, SubscriptionHelper): the role of a child's user and the
 * module permissions of the seed's plan, in which "Password Failure" is off and Reminders are
 * limited by count.
 */
final class PermissionsEndpoints {

	static void register(SchoolServer s) {
		// GET_PERMISSION_UPDATE_STATUS: form field userid; result {"roleid", "role_update_version"}
		// (strings) of that user's role.
		s.on("permissions/status", (params, data) -> {
			JSONObject role = role(data, params.optString("userid"));
			return role == null ? SchoolServer.error("404", "Unknown user") : SchoolServer.ok(version(role));
		});

		// GET_PERMISSION: form field userid; result {"roleid", "role_update_version", "permissions":
		// [{title, isenabled, basis, usage_limit, moduleid}]}, kept whole by the app.
		s.on("permissions/list", (params, data) -> {
			JSONObject role = role(data, params.optString("userid"));
			if (role == null)
				return SchoolServer.error("404", "Unknown user");
			return SchoolServer.ok(version(role).put("permissions", permissions(data)));
		});

		// ROLE_AND_PERMISSIONS_API: JSON userid (a child's or a parent's); result [{"studentid",
		// "roleid", "role_update_version", "permissions"}], one per child of that user.
		s.on("permissions/roles", (params, data) -> {
			JSONArray children = children(data, params.optString("userid"));
			JSONArray result = new JSONArray();
			for (int i = 0; i < children.length(); i++) {
				JSONObject child = children.getJSONObject(i);
				JSONObject role = SchoolServer.find(SchoolServer.list(data, "roles"), "roleid", child.opt("roleid"));
				if (role != null)
					result.put(version(role).put("studentid", child.optString("studentid"))
							.put("permissions", permissions(data)));
			}
			return result.length() == 0 ? SchoolServer.error("404", "Unknown user") : SchoolServer.ok(result);
		});
	}

	/** The children a user id stands for: the child with that userid, or a parent's children. */
	static JSONArray children(JSONObject data, String userid) throws JSONException {
		JSONArray children = SchoolServer.list(data, "children");
		JSONArray found = SchoolServer.where(children, "userid", userid);
		JSONObject parent = SchoolServer.find(SchoolServer.list(data, "parents"), "userid", userid);
		if (found.length() == 0 && parent != null)
			found = SchoolServer.where(children, "parentid", parent.opt("id"));
		return found;
	}

	/** The role of the child whose userid this is, or null. */
	private static JSONObject role(JSONObject data, String userid) throws JSONException {
		JSONObject child = SchoolServer.find(SchoolServer.list(data, "children"), "userid", userid);
		return child == null ? null : SchoolServer.find(SchoolServer.list(data, "roles"), "roleid", child.opt("roleid"));
	}

	private static JSONObject version(JSONObject role) throws JSONException {
		return new JSONObject().put("roleid", role.optString("roleid"))
				.put("role_update_version", role.optString("role_update_version"));
	}

	private static JSONArray permissions(JSONObject data) throws JSONException {
		JSONArray plan = data.getJSONObject("plan").getJSONArray("permissions");
		return new JSONArray(plan.toString());
	}
}
