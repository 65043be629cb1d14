package com.pc.child.server;


import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Memories (AchievementsListFragment, AchievementAdapter), from the seed's "memories" {id,
 * studentid, title, description, uploadeddate, url, isacademic, fileid}; a larger id is newer.
 */
final class MemoriesEndpoints {
	/** Memories per answer. */
	static final int PAGE = 3;

	static void register(SchoolServer s) {
		// ACHIEVEMENT_GET_ALL: JSON studentid, and for paging scrollfor ("newer"/"older") and id.
		// No scrollfor: the newest PAGE, newest first. "older": the PAGE just below id, newest
		// first. "newer": the PAGE just above id, oldest first (the app reverses that batch).
		s.on("memories/list", (params, data) -> {
			JSONArray mine = SchoolServer.where(SchoolServer.list(data, "memories"), "studentid",
					params.optString("studentid"));
			return SchoolServer.ok(new JSONArray(SchoolServer.page(mine, params, PAGE)));
		});

		// ACHIEVEMENT_UPDATE: JSON id, title, description; changes that memory's title and description.
		s.on("memories/update", (params, data) -> {
			JSONObject memory = SchoolServer.find(SchoolServer.list(data, "memories"), "id", params.optString("id"));
			if (memory == null)
				return SchoolServer.error("404", "No such memory.");
			memory.put("title", params.optString("title")).put("description", params.optString("description"));
			return SchoolServer.ok("Memory updated.", "");
		});

		// ACHIEVEMENT_DELETE: JSON id; removes that memory.
		s.on("memories/delete", (params, data) -> {
			JSONArray memories = SchoolServer.list(data, "memories");
			for (int i = 0; i < memories.length(); i++) {
				if (SchoolServer.is(memories.getJSONObject(i), "id", params.optString("id"))) {
					memories.remove(i);
					return SchoolServer.ok("Memory deleted.", "");
				}
			}
			return SchoolServer.error("404", "No such memory.");
		});
	}
}
