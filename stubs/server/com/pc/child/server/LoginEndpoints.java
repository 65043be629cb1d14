package com.pc.child.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sign-in (LoginFragment) and forgot password (ForgotPasswordFragment).
 */
final class LoginEndpoints {

	static void register(SchoolServer s) {
		// LOGIN_URL: JSON login_code. A known code gives {"child", "emergency": [its contacts]}; a
		// self-registered child's code gives error "403" with {userid, studentid, childname}.
		s.on("child/login", (params, data) -> {
			JSONObject child = SchoolServer.find(SchoolServer.list(data, "children"), "login_code",
					params.optString("login_code").trim());
			if (child == null)
				return SchoolServer.error("1", "Invalid sign in code. Please try again.");
			if (child.optBoolean("self_registered") && !child.optBoolean("email_verified"))
				return SchoolServer.error("403", "Please confirm your sign in code.", new JSONObject()
						.put("userid", child.get("userid")).put("studentid", child.get("studentid"))
						.put("childname", child.getString("fname") + " " + child.getString("lname")));
			return SchoolServer.ok(new JSONObject().put("child", publicChild(child)).put("emergency",
					SchoolServer.where(SchoolServer.list(data, "emergency_contacts"), "studentid", child.get("studentid"))));
		});

		// FORGOT_URL: JSON email; a parent's or child's email on record gets the codes sent.
		s.on("child/forgot", (params, data) -> {
			String email = params.optString("email").trim();
			JSONObject parent = SchoolServer.find(SchoolServer.list(data, "parents"), "email", email);
			JSONObject child = SchoolServer.find(SchoolServer.list(data, "children"), "email", email);
			if (parent == null && child == null)
				return SchoolServer.error("1", "No account is registered with " + email + ".");
			return SchoolServer.ok("The sign in code has been sent to " + email + ".", new JSONArray());
		});
	}

	/** The child's record as the app keeps it: everything but the sign-in code. */
	static JSONObject publicChild(JSONObject child) throws Exception {
		JSONObject copy = new JSONObject(child.toString());
		copy.remove("login_code");
		return copy;
	}
}
