package com.pc.child.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Health: the child's documents (HealthDocumentsListFragment) and physiological record
 * (PhysiologicalDetailsFragment), from the seed's "health_documents" {id, studentid, title,
 * reportdate, filepath} and "physiological" (one record per studentid, in the keys the app reads).
 */
final class HealthEndpoints {

	static void register(SchoolServer s) {
		// HEALTH_GET_ALL: JSON studentid; that child's documents [{id, title, reportdate, filepath}].
		s.on("health/documents", (params, data) -> {
			JSONArray docs = SchoolServer.where(SchoolServer.list(data, "health_documents"), "studentid",
					params.optString("studentid"));
			JSONArray result = new JSONArray();
			for (int i = 0; i < docs.length(); i++) {
				JSONObject doc = docs.getJSONObject(i);
				result.put(new JSONObject().put("id", doc.getInt("id")).put("title", doc.getString("title"))
						.put("reportdate", doc.getString("reportdate")).put("filepath", doc.getString("filepath")));
			}
			return SchoolServer.ok(result);
		});

		// PHYSIO_RECORDS_GET: JSON studentid; that child's record, or error 404 when there is none.
		s.on("health/physiological", (params, data) -> {
			JSONObject record = SchoolServer.find(SchoolServer.list(data, "physiological"), "studentid",
					params.optString("studentid"));
			return record == null ? SchoolServer.error("404", "No physiological record for this child.")
					: SchoolServer.ok(new JSONObject(record.toString()));
		});
	}
}
