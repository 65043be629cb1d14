package com.pc.child.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subscription (SubscriptionHelper.getSubscriptionDetails). The account stays unpaid: every answer
 * is the free type, whatever the data holds; nothing here makes it paid or trial.
 */
final class SubscriptionEndpoints {
	/** SubscriptionHelper.TYPE_FREE (TYPE_TRAIL is 1, TYPE_SUBSCRIBED 2). */
	static final int FREE = 3;

	static void register(SchoolServer s) {
		// SUBSCRIPTION_API: JSON userid (a child's or a parent's); result [{"studentid", "userid",
		// "subscription_status": 3, "plan"}], one per child of that user.
		s.on("subscription/details", (params, data) -> {
			JSONArray children = PermissionsEndpoints.children(data, params.optString("userid"));
			if (children.length() == 0)
				return SchoolServer.error("404", "Unknown user");
			JSONArray result = new JSONArray();
			for (int i = 0; i < children.length(); i++) {
				JSONObject child = children.getJSONObject(i);
				result.put(new JSONObject().put("studentid", child.optString("studentid"))
						.put("userid", child.optString("userid")).put("subscription_status", FREE)
						.put("plan", data.getJSONObject("plan").optString("name")));
			}
			return SchoolServer.ok(result);
		});
	}
}
