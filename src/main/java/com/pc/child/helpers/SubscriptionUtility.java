/*
 * Holds the static ISVISIBLE flag, reset by SubscriptionHelper.showSubscriptionDialog, and three
 * groups of string constants for modules. The groups are lowercase module keys, lowercase action
 * keys and mixed-case display titles. getPermissionJson matches its moduleName against stored
 * titles ignoring case. getRolesAndPermissions compares titles exactly, so a value's spelling and
 * case decide whether it matches.
 */
package com.pc.child.helpers;

/**
 * This class is used for subscription utility constants which are used for
 * enabling/disabling modules
 * 
 *
 */
public class SubscriptionUtility {
	/**
	 * This variable is for checking whether any subscription dialog is showing
	 * or not
	 */
	public static boolean ISVISIBLE = false;

	/**
	 * This interface is used to define constant for current modules
	 * 
	 *
	 */
	public interface Module {

		/**
		 * Lowercase snake_case keys; several values differ from their constant names, for example
		 * EXAM_RESULTS is "exam_result" and KEYWORDS is "add_keywords".
		 */
		String HOMEWORK = "homework";
		String ATTENDANCE = "attendance";
		String REMINDERS = "reminders";
		String EVENTS = "events";
		String EXAM_RESULTS = "exam_result";
		String NOTICES = "notices";
		String SAFE_PLACE = "safe_places";
		String RESTRICTED_PLACE = "restricted_places";
		String KEYWORDS = "add_keywords";
		String TIMETABLE = "timetable";
		String PING = "ping";
		String EMERGENCY_CONTACT = "emergency_contact";

		/**
		 * Notification keys keep the "_notification" suffix in the value, while their constant
		 * names start with NOTIFICATION_.
		 */
		String NOTIFICATION_PASSWORD_FAILURE = "password_failure_notification";
		String NOTIFICATION_CHECKIN = "checkin_notification";
		String NOTIFICATION_SAFE_PLACE = "safe_place_notification";
		String NOTIFICATION_RESTRICTED_PLACE = "restricted_place_notification";
		String NOTIFICATION_DISABLE_SECURITY = "disable_security_notification";
		String NOTIFICATION_BATTERY = "battery_notification";
		String NOTIFICATION_PING = "ping_notification";
		/**
		 * Lookup-type keys: the generic find plus tutor and doctor searches.
		 */
		String FIND = "find";
		String FIND_A_TUTOR = "find_tutor";
		String FIND_A_DOCTOR = "find_doctor";
		String EMERGENCY_MESSAGE = "emergency_message";
		String FRIENDS_CONTACT = "friends_contact";
		String NOTIFICATION_SOS = "sos_notification";
		String HEALTH_DOCUMENTS = "health_documents";
		String PHONESAFE = "phone_safe";
		String CHILD_PORTFOLIO_MEMORY = "child_portfolio_memory";
		String SCHOOL_LINK = "school_link";

		/**
		 * MESSAGES maps to the singular "message".
		 */
		String MESSAGES = "message";
		String INSTAGRAM = "instagram";
		String FACEBOOK = "facebook";
		String TWITTER = "twitter";
		String FIND_CAREER_COUNSELER = "find_career_counseler";
		String PHYSIOLOGICAL = "physiological";
		String SCHOOL_BEHAVIOUR = "school_behaviour";

	}

	/**
	 * This interface is used to define constant for current modules Actions
	 * 
	 *
	 */
	public interface ModuleAction {
		/**
		 * Action keys, mostly verb_object strings such as "add_safe_place"; a few, like
		 * VIEW_SOS_NOTIFICATIONS ("view_sos"), are shorter than their names.
		 */
		String VIEW_SAFE_PLACE = "view_safe_place";
		String ADD_SAFE_PLACE = "add_safe_place";
		String VIEW_RESTRICTED_PLACE = "view_restricted_place";
		String ADD_RESTRICTED_PLACE = "add_restricted_place";
		String ADD_KEYWORD = "add_keyword";
		String ADD_HEALTH_DOC = "add_health_doc";
		String DELETE_HEALTH_DOC = "delete_health_doc";
		String VIEW_PHONESAFE = "view_phonesafe";
		String VIEW_SOS_NOTIFICATIONS = "view_sos";
		String SEARCH_EMERGENCY_CONTACTS = "search_emergency_contacts";
		String DELETE_EMERGENCY_CONTACTS = "delete_emergency_contacts";
		String ADD_EMERGENCY_CONTACTS = "add_emergency_contacts";
		String ADD_REMINDERS = "add_reminder";
		String SEARCH_MENORY = "search_memory";
		String ADD_MEMORY = "add_memory";
		String EDIT_MEMORY = "edit_memory";
		String DELETE_MEMORY = "delete_memory";
		String SHARE_MEMORY = "share_memory";
		/**
		 * Notifications
		 */
		String VIEW_PASSWORD_FAILURE_NOTIFICATION = "view_password_failure";
		/**
		 * Notification view actions drop the "_notification" suffix, for example "view_checkin".
		 */
		String VIEW_CHECKIN_NOTIFICATIONS = "view_checkin";
		String VIEW_DISABLE_SECURITY_NOTIFICATION = "view_disable_security";
		String VIEW_BATTERY_NOTIFICATION = "view_battery";
		String VIEW_PING = "view_ping";
		String SEARCH_REMINDER = "search_reminder";
		String ADD_EVENT = "add_event";
		String FIND_COUNSELLOR = "find_counsellor";
		String SAVE_PHYSIOLOGICAL = "save_physiological";
		/**
		 * The value is "show_location_history", not the constant's spelling.
		 */
		String SHOW_LOCATION_HISTRY_SAFETY_TRACK = "show_location_history";
		String SAVE_MEMORY = "save_memory";
		String SET_REMINDER = "set_reminder";

	}

	/**
	 * This interface is used to define constant for current modules Titles
	 * 
	 *
	 */
	public interface ModuleTitle {
		/**
		 * Display titles with spaces and capitals; EXAM_RESULTS contains a slash ("Exam/results").
		 */
		String HOMEWORK = "Homework";
		String ATTENDANCE = "Attendance";
		String REMINDERS = "Reminders";
		String EVENTS = "Events";
		String EXAM_RESULTS = "Exam/results";
		String NOTICES = "Notices";
		String SAFE_PLACES = "Safe Places";
		String RESTRICTED_PLACES = "Restricted Places";
		String ADD_KEWWORDS = "Add keywords";
		String TIME_TABLE = "Time Table";
		String PING = "Ping";
		String EMERGENCY_CONTACT = "Emergency Contact";

		String PASSWORD_FAILURE = "Password Failure";
		String CHECKIN = "Check in";
		String SAFE_PLACES_NOTIFICATIONS = "Safe Places Notification";
		String RESTRICTED_PLACES_NOTIFICATIONS = "Restricted Places Notification";
		String DISABLED_SECURITY = "Disabled Security";
		String BATTERY = "Battery";
		String FINDTUTOR = "Find a Tutor";
		String SOS = "SOS";
		String EMERGENCY_MESSAGE = "Emergency messages";
		String FRIENDS_CONTACT = "Friends Contact";
		String HEALTH_DOCUMENTS = "Health Documents";

		/**
		 * The value is "Apps", not the constant name.
		 */
		String PHONESAFE = "Apps";
		String MEMORIES = "Memories";
		String SCHOOL_LINKS = "School Links";

		/**
		 * Titles with no counterpart in Module or ModuleAction.
		 */
		String LEARNING = "Learning";
		String PLAYING = "Playing";
		String MYSTERYBOX = "Mystery Box";
		String OFFERS_SAVINGS = "Offers and Savings";

		String SAFETY_TRACK = "Safety Track";
		String MESSAGES = "Messages";

		String INSTAGRAM = "Instagram";
		/**
		 * The value is the short form "FB".
		 */
		String FACEBOOK = "FB";
		String TWITTER = "Twitter";
		String FIND = "Find";
		String FIND_COUNSELLOR = "Find a Counsellor";
		String PHYSICOLOGICAL = "Physiological";
		/**
		 * The value uses the spelling "Behavior", unlike the constant name.
		 */
		String SCHOOL_BEHAVIOUR="School Behavior";

	}

}
