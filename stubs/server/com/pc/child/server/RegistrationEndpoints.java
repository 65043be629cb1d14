package com.pc.child.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A self-registered child's first sign-in (LoginConfirmFragment, EmailVerificationFragment): the
 * sign-in code confirmed, the email verified by the link of the verification email, and the
 * child's record handed over once it is. The two steps stay apart, as on a real server.
 */
final class RegistrationEndpoints {

	static void register(SchoolServer s) {
		// VERIFY_LOGIN_CODE: JSON login_code of a self-registered child. It confirms the code
		// only; the email stays unverified until its link is opened.
		s.on("registration/verify_code", (params, data) -> {
			JSONObject child = SchoolServer.find(SchoolServer.list(data, "children"), "login_code",
					params.optString("login_code"));
			if (child == null || !child.optBoolean("self_registered"))
				return SchoolServer.error("1", "Invalid sign in code. Please try again.");
			return SchoolServer.ok("Your sign in code is confirmed.", "");
		});

		// The link of the verification email (a GET with userid): it verifies that child's email.
		s.on("registration/verify_email", (params, data) -> {
			JSONObject child = withEmail(data, params);
			if (child == null)
				return SchoolServer.error("404", "No email is registered for this user.");
			child.put("email_verified", true);
			return SchoolServer.ok("Your email is verified.", "");
		});

		// SYNC_CHILD: JSON studentid; result {"child", "emergency": [its contacts]} as at sign-in,
		// or error "403" with {userid, studentid, childname} while the email is not verified.
		s.on("registration/sync_child", (params, data) -> {
			JSONObject child = SchoolServer.find(SchoolServer.list(data, "children"), "studentid",
					params.optString("studentid"));
			if (child == null)
				return SchoolServer.error("404", "No such child.");
			if (child.optBoolean("self_registered") && !child.optBoolean("email_verified"))
				return SchoolServer.error("403", "Please verify your email first.", new JSONObject()
						.put("userid", child.get("userid")).put("studentid", child.get("studentid"))
						.put("childname", child.getString("fname") + " " + child.getString("lname")));
			return SchoolServer.ok(new JSONObject().put("child", LoginEndpoints.publicChild(child)).put("emergency",
					SchoolServer.where(SchoolServer.list(data, "emergency_contacts"), "studentid", child.get("studentid"))));
		});

		// IS_EMAIL_VERIFIED: JSON userid; result 1 when that child's email is verified, else 0.
		s.on("registration/is_email_verified", (params, data) -> {
			JSONObject child = SchoolServer.find(SchoolServer.list(data, "children"), "userid",
					params.optString("userid"));
			if (child == null)
				return SchoolServer.error("404", "No such user.");
			return SchoolServer.ok(child.optBoolean("email_verified") ? 1 : 0);
		});

		// RESEND_VERIFICATION_EMAIL: form field userid; the message names the address it went to.
		s.on("registration/resend_email", (params, data) -> {
			JSONObject child = withEmail(data, params);
			if (child == null)
				return SchoolServer.error("404", "No email is registered for this user.");
			if (child.optBoolean("email_verified"))
				return SchoolServer.ok("Your email is already verified.", "");
			child.put("verification_emails", child.optInt("verification_emails") + 1);
			System.out.println("Verification email to " + child.getString("email") + ": open http://localhost:"
					+ SchoolServer.PORT + SchoolServer.LIVE + "registration/verify_email?userid=" + child.get("userid"));
			return SchoolServer.ok("A verification email has been sent to " + child.getString("email") + ".", "");
		});
	}

	/** The child that the call's userid names, if an email is registered for it; else null. */
	private static JSONObject withEmail(JSONObject data, JSONObject params) throws JSONException {
		JSONObject child = SchoolServer.find(SchoolServer.list(data, "children"), "userid", params.optString("userid"));
		return child == null || child.optString("email").isEmpty() ? null : child;
	}
}
