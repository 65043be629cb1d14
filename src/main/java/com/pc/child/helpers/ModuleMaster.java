/*
 * Routes the user between the app's screens and resolves screen fragments from class names. Most
 * methods build an Intent for one of three generic host activities (details, list or tabs). The
 * "type" extra carries a string resource id that names the screen, and "data" carries its payload.
 * Tab screens instead receive resource ids for icon, title and fragment arrays, a selected index,
 * and an "args" list of Bundles matched to tabs by position. Many methods finish the caller so
 * back does not return to it; the rest keep it. Sign-out polls the stored session flag until it
 * drops, then opens login.
 */
package com.pc.child.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;

import com.google.android.gcm.GCMRegistrar;
import com.pc.child.R;
import com.pc.child.activities.DashBoardActivity;
import com.pc.child.activities.LoginActivity;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.base.BaseListActivity;
import com.pc.child.base.BaseTabsActivity;
import com.pc.child.graphfragments.ResultGraphParameters;
import com.pc.child.models.Achievement;
import com.pc.child.models.AlertManager;
import com.pc.child.models.Event;
import com.pc.child.models.GeoFenceLocation;
import com.pc.child.models.HealthDocument;
import com.pc.child.models.Message;
import com.pc.child.models.Place;
import com.pc.child.models.Reminder;
import com.pc.child.models.TimeTablePeriod;

import java.util.ArrayList;
import java.util.Date;

public class ModuleMaster {

	/**
	 * Reads the string resource rid as a fully qualified class name and creates it reflectively
	 * through its public no-argument constructor. A missing class, an abstract class or an
	 * inaccessible constructor is only printed, and null is returned, so callers must check for
	 * null. The named class must extend the support Fragment, or the cast throws. This takes the
	 * same kind of string resource id the navigation methods below put under "type".
	 */
	public static Fragment getFragmentInstance(Context context, int rid) {
		Fragment fragment = null;
		String module = context.getResources().getString(rid);
		try {
			Class<?> c = Class.forName(module);
			try {
				fragment = (Fragment) c.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return fragment;
	}


	/**
	 * Same reflective creation as the resource-id overload, but fragmentname is already the fully
	 * qualified class name. It returns null on the same failures.
	 */
	public static Fragment getFragmentInstance(Context context, String fragmentname) {
		Fragment fragment = null;

		try {
			Class<?> c = Class.forName(fragmentname);
			try {
				fragment = (Fragment) c.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return fragment;
	}

	/**
	 * Works only when a connection is available: it shows a progress dialog, unregisters from GCM,
	 * then starts a timer. Every two seconds for up to sixty seconds, the timer checks the session
	 * flag in PreferenceManager. This method never clears that flag itself. Login opens only once
	 * something else marks the session inactive. If that never happens, the dialog is hidden when
	 * the timer runs out and the user stays on the current screen.
	 */
	public static void signOut(final Activity context) {
		if (new ConnectionDetector(context).isConnectingToInternet()) {
			Utility.showProgressDialog(context, "",
					"Signing Out Please Wait..");
			// Unregistering from GCM
			GCMRegistrar.unregister(context);
			/**
			 * Polls until the session is no longer active, then goes to login
			 */
			new CountDownTimer(60000, 2000) {
				// Ensures the dialog is hidden and login opened at most once, even if another tick
				// arrives before cancel() takes effect.
				boolean cancelled=false;
				@Override
				public void onTick(long millisUntilFinished) {
					if (!PreferenceManager.isSessionActive(context) && !cancelled) {
						cancelled=true;
						Utility.hideProgressDialog();
						navigateToLogin(context);
						// Cancelling also stops onFinish from running, so the dialog is not hidden
						// a second time.
						this.cancel();
					}

				}

				@Override
				public void onFinish() {
					// Reached only when the session stayed active for the full sixty seconds. It
					// ends the wait without navigating anywhere.
					Utility.hideProgressDialog();
				}
			}.start();
		} else {
			// With no connection, nothing is unregistered and no polling starts; only an alert is
			// shown.
			Utility.showAlertDialog(context, "",
					UrlHelper.getStringById(context, R.string.no_internet));
		}

	}

	/**
	 * isSkipped is an optional varargs flag: only its first value is used. For example,
	 * navigateToDashboard(a, 1) puts is_skipped=1, while navigateToDashboard(a) adds no extra at
	 * all.
	 */
	public static void navigateToDashboard(Activity context,int... isSkipped){
		Intent intent = new Intent(context, DashBoardActivity.class);
		if (isSkipped.length>0)
			intent.putExtra("is_skipped", isSkipped[0]);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//If the Activity is already running, just bring it to the front or instantiate it if needed.
		context.startActivity(intent);
		// Finishing after starting the dashboard removes the caller from the back stack, so back
		// from the dashboard does not return here.
		context.finish();
		// Must come after startActivity/finish so the custom slide animation replaces the default
		// one for this transition.
		context.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	/**
	 * No flags are set, so only the caller is finished; any activities below it stay on the back
	 * stack beneath login.
	 */
	public static void navigateToLogin(Activity context) {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	/**
	 * The details host picks its single screen from "type"; here that is the login confirmation
	 * screen, and the caller is closed.
	 */
	public static void navigateToLoginConfirm(Activity context){
		Intent intent = new Intent(context, BaseDetailsActivity.class);
		intent.putExtra("type", R.string.LOGIN_CONFIRM_FRAGMENT);
		context.startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	/**
	 * Unlike navigateToDashboard, this sets no CLEAR_TOP flag and no is_skipped extra, so an
	 * existing dashboard lower in the stack is left in place.
	 */
	public static void navigateToHome(Activity context){
		Intent intent = new Intent(context, DashBoardActivity.class);
		context.startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	public static void navigateToEmailVerification(Activity context){
		Intent intent = new Intent(context, BaseDetailsActivity.class);
		intent.putExtra("type", R.string.EMAIL_VERIFICATION_FRAGMENT);
		context.startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
	}

	/**
	 * The alert kind travels as the enum constant's toString() text, so the receiving screen gets
	 * a String, not the enum value.
	 */
	public static void navigateToAlertFragment(Activity context,AlertManager.AlertType type ) {
		Intent intent = new Intent(context, BaseDetailsActivity.class);
		intent.putExtra("type", R.string.ALERT_FRAGMENT);
		intent.putExtra("alert_type", type.toString());
		context.startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
	}

	/**
	 * The caller is not finished here, so back returns to it; the int type travels as "data".
	 */
	public static void navigateToFind(Activity context,int type) {
		Intent intent = new Intent(context, BaseDetailsActivity.class);
		intent.putExtra("type",R.string.FIND_NEAR_BY_MAP);
		intent.putExtra("data",type);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
	}

	/**
	 * The finish flag decides whether back returns to the caller. data must be non-null because
	 * toString() is called on it.
	 */
	public static void navigatePlacesList(Activity context, String data,boolean finish) {
		Intent intent = new Intent(context, BaseDetailsActivity.class);
		intent.putExtra("type",R.string.FIND_NEAR_BY_PLACES_LIST);
		intent.putExtra("data", data.toString());
		context.startActivity(intent);
		if (finish)
			context.finish();
		context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
	}

	/**
	 * The Place object is put whole into the intent, and the caller stays open beneath the details
	 * screen.
	 */
	public static void navigateToPlaceDetails(Activity context,Place place) {
		Intent intent=new Intent(context, BaseDetailsActivity.class);
		intent.putExtra("data", place);
		intent.putExtra("type",R.string.FIND_NEAR_BY_PLACE_DETAILS);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	/**
	 * Same intent shape as navigatePlacesList, but the caller is always finished.
	 */
	public static void navigatePlacesMap(Activity context, String data) {
		Intent intent = new Intent(context, BaseDetailsActivity.class);
		intent.putExtra("type",R.string.FIND_NEAR_BY_PLACES_MAP);
		intent.putExtra("data", data.toString());
		context.startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
	}
	/**
	 * Logic for school section
	 * @param context
	 * @param selectedIndex
	 */
	public static void navigateToSchool(Activity context, int selectedIndex) {
		// The school id is compared as text. An empty string, "0" and the literal "null" all mean
		// no school and select the non-school tab set.
		String schoolid=PreferenceManager.getChildInfo(context, "schoolid").toString();
		MyLog.d("ModuleMaster", "+++++++++++++++++++++++++++++++++++++School Id : "+schoolid);
		if (!schoolid.equals("") && !schoolid.equals("0") && !schoolid.equals("null")){
			// The args list is positional: entry i goes to tab i of the fragments array, and null
			// means that tab gets no arguments. Its length and order must follow the tab arrays.
			// Here tabs 0–4 and 7 get nothing, tab 5 gets "emergency", tab 6 gets "normal", and
			// tab 8 gets int 3.
			ArrayList<Bundle> args = new ArrayList<Bundle>();
			args.add(null);
			args.add(null);
			args.add(null);
			args.add(null);
			args.add(null);
			Bundle EmergencymessagesFragArgs = new Bundle();
			EmergencymessagesFragArgs.putString("data", "emergency");
			args.add(EmergencymessagesFragArgs);
			Bundle messageFragArgs = new Bundle();
			messageFragArgs.putString("data", "normal");
			args.add(messageFragArgs);
			args.add(null);
			Bundle findTutorArgs = new Bundle();
			// The same bundle is the only entry in the non-school branch below.
			findTutorArgs.putInt("data", 3);
			args.add(findTutorArgs);

			Intent intent = new Intent(context, BaseTabsActivity.class);
			intent.putExtra("activity_title", R.string.school);
			intent.putExtra("icons", R.array.school_tabs_icons);
			intent.putExtra("titles", R.array.school_tabs_titles);
			intent.putExtra("fragments",
					R.array.school_tabs_fragments);
			intent.putExtra("selected_index", selectedIndex);
			intent.putExtra("args", args);

			// CLEAR_TOP removes any activities above an existing tabs host in the task; the caller
			// is then finished as well.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			context.finish();
			context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
		}else {
			// The no-school branch passes a single-entry args list and the non_school arrays.
			// selectedIndex is forwarded unchanged, so it must be valid for this smaller tab set.
			ArrayList<Bundle> args = new ArrayList<Bundle>();
			Bundle findTutorArgs = new Bundle();
			findTutorArgs.putInt("data", 3);
			args.add(findTutorArgs);
			Intent intent = new Intent(context, BaseTabsActivity.class);
			intent.putExtra("activity_title", R.string.school);
			intent.putExtra("icons", R.array.non_school_tabs_icons);
			intent.putExtra("titles", R.array.non_school_tabs_titles);
			intent.putExtra("fragments",
					R.array.non_school_tabs_fragments);
			intent.putExtra("selected_index", selectedIndex);
			intent.putExtra("args", args);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			context.finish();
			context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
		}

	}

	/**
	 * The list host chooses its fragment from "type" just as the details host does; this opens the
	 * timetable list and closes the caller.
	 */
	public static void navigateToTimetable(Activity context) {
		Intent intent = new Intent(context, BaseListActivity.class);
		intent.putExtra("type", R.string.TIMETABLE_LIST_FRAGMENT);
		context.startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
	}

	/**
	 * period must be non-null. It is sent whole as "data" and its day is also sent separately as
	 * "day". The caller stays open.
	 */
	public static void navigateToTimeTableDetails(Activity context,TimeTablePeriod period) {
		Intent intent = new Intent(context, BaseDetailsActivity.class);
		intent.putExtra("data", period);
		intent.putExtra("day", period.getDay());
		intent.putExtra("type", R.string.TIMETABLE_DETAILS_FRAGMENT);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	/**
	 * Three tabs: tab 0 gets int 0, tab 1 gets int 1, tab 2 gets no arguments.
	 */
	public static void navigateToSafetyNet(Activity context, int selectedIndex) {

		ArrayList<Bundle> args = new ArrayList<Bundle>();
		Bundle emergencyContactsArgs = new Bundle();
		emergencyContactsArgs.putInt("data", 0);
		args.add(emergencyContactsArgs);
		Bundle friendContactsArgs = new Bundle();
		friendContactsArgs.putInt("data", 1);
		args.add(friendContactsArgs);
		args.add(null);

		Intent intent = new Intent(context, BaseTabsActivity.class);
		intent.putExtra("activity_title", R.string.safety_net);
		intent.putExtra("icons", R.array.emergency_tabs_icons);
		intent.putExtra("titles", R.array.emergency_tabs_titles);
		intent.putExtra("fragments", R.array.emergency_tabs_fragments);
		intent.putExtra("selected_index", selectedIndex);
		intent.putExtra("args", args);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
	}


	/**
	 * Both message methods open the same list fragment. The "data" string ("normal" here,
	 * "emergency" in the next method) selects the variant, matching the values used in the school
	 * tabs.
	 */
	public static void navigateToMessages(Activity context) {
		Intent intent = new Intent(context, BaseListActivity.class);
		intent.putExtra("type", R.string.MESSAGE_LIST_FRAGMENT);
		intent.putExtra("data", "normal");
		context.startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
	}


	public static void navigateToEmergencyMessages(Activity context) {
		Intent intent = new Intent(context, BaseListActivity.class);
		intent.putExtra("type", R.string.MESSAGE_LIST_FRAGMENT);
		intent.putExtra("data", "emergency");
		context.startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
	}


	/**
	 * The message object is sent as "data" with a fixed "normal" marker under "data2", and the
	 * caller is finished.
	 */
	public static void navigateToMessageDetailsFragment(Activity context,
			Message msg, String title) {
		Intent intent = new Intent(context, BaseDetailsActivity.class);
		intent.putExtra("type", R.string.MESSAGE_DETAILS_FRAGMENT);
		intent.putExtra("data", msg);
		intent.putExtra("data2", "normal");
		context.startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);

	}

	public static void navigateToExams(Activity context) {
		Intent intent = new Intent(context, BaseListActivity.class);
		intent.putExtra("type", R.string.EXAMS_LIST_FRAGMENT);
		context.startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
	}

	/**
	 * A resultid of -1 together with non-null params opens the chart screen. Any other combination
	 * opens the settings screen with resultid as "data": for example, (-1, null) sends -1 there.
	 * context must be an Activity because of the cast for the transition, and it is not finished.
	 */
	public static void navigateToExamsDetails(Context context, int resultid, ResultGraphParameters params) {
		Intent intent;

		if(resultid == -1 && params != null) {
			intent = new Intent(context, BaseDetailsActivity.class);
			intent.putExtra("type", R.string.EXAM_CHART_FRAGMENT);
			intent.putExtra("data", params);
		} else {
			intent = new Intent(context, BaseDetailsActivity.class);
			intent.putExtra("type", R.string.EXAM_SETTINGS_FRAGMENT);
			intent.putExtra("data", resultid);
		}
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	public static void navigateToSettings(Activity context) {
		Intent intent = new Intent(context, BaseListActivity.class);
		intent.putExtra("type", R.string.SETTINGS_FRAGMENT);
		context.startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
	}

	/**
	 * Hands the address to any app that handles ACTION_VIEW. If none is installed, startActivity
	 * throws ActivityNotFoundException. The same holds for the privacy and FAQ methods.
	 */
	public static void navigateToTerms(Context context){
		String url = "https://www.app-vendor.example/terms";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		context.startActivity(i);
	}

	public static void navigateToPrivacy(Context context){

		String url = "https://www.app-vendor.example/privacy";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		context.startActivity(i);
	}

	public static void navigateToFAQ(Context context){

		String url = "http://www.vendor-site.example/faqs";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		context.startActivity(i);
	}

	public static void navigateToNotice(Activity context) {
		Intent intent = new Intent(context, BaseListActivity.class);
		intent.putExtra("type", R.string.NOTICES_LIST_FRAGMENT);
		context.startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
	}

	public static void navigateToHomework(Activity context) {
		Intent intent = new Intent(context, BaseListActivity.class);
		intent.putExtra("type", R.string.HOMEWORK_LIST_FRAGMENT);
		context.startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
	}

	/**
	 * Two tabs, neither with arguments.
	 */
	public static void navigateToMycalendar(Activity context, int selectedIndex) {

		ArrayList<Bundle> args = new ArrayList<Bundle>();
		args.add(null);
		args.add(null);

		Intent intent = new Intent(context, BaseTabsActivity.class);
		intent.putExtra("activity_title", R.string.calendar_title);
		intent.putExtra("icons", R.array.mycalendar_tabs_icons);
		intent.putExtra("titles", R.array.mycalendar_tabs_titles);
		intent.putExtra("fragments",
				R.array.mycalendar_tabs_fragments);
		intent.putExtra("selected_index", selectedIndex);
		intent.putExtra("args", args);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
	}

	/**
	 * The Date is sent as "data" for the event list, and the caller stays open.
	 */
	public static void navigateToEventListFragment(Activity context, Date date) {
		Intent intent = new Intent(context, BaseDetailsActivity.class);
		intent.putExtra("type", R.string.EVENT_LIST_FRAGMENT);
		intent.putExtra("data", date);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);

	}

	/**
	 * if event is null then create else update
	 * @param context
	 * @param event
	 */
	public static void navigateToEventDetails(Context context, Event event) {


		// A null event is replaced with a new empty Event, so the receiving screen always finds a
		// non-null "data" and cannot tell the two cases apart by a null check. context must be an
		// Activity because of the cast below.
		Intent intent = new Intent(context, BaseDetailsActivity.class);
		if (event != null)
			intent.putExtra("data", event);
		else
			intent.putExtra("data", new Event());
		intent.putExtra("type", R.string.EVENT_DETAILS_FRAGMENT);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}




	/**
	 * CLEAR_TOP plus finish makes the reminders list replace the caller; any activities above an
	 * existing list host are removed.
	 */
	public static void navigateToRemindersList(Activity context) {
		Intent intent = new Intent(context, BaseListActivity.class);
		intent.putExtra("type", R.string.REMINDERS_LIST_FRAGMENT);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
	}


	/**
	 * if reminder is null then create else update
	 * @param context
	 * @param reminder
	 */
	public static void navigateToRemindersDetails(Context context, Reminder reminder) {


		// As with events, a null reminder becomes a new empty Reminder before being sent.
		Intent intent = new Intent(context, BaseDetailsActivity.class);
		if (reminder != null)
			intent.putExtra("data", reminder);
		else
			intent.putExtra("data", new Reminder());
		intent.putExtra("type", R.string.REMINDERS_DETAILS_FRAGMENT);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	/**
	 * No payload is sent; context must be an Activity for the transition cast, and it stays open.
	 */
	public static void navigateToAttendaceCalendarFragment(Context context) {
		Intent intent = new Intent(context, BaseDetailsActivity.class);
		intent.putExtra("type", R.string.ATTENDANCE_CALENDAR_FRAGMENT);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);

	}

	/**
	 * Same shape as the attendance calendar, with only the screen type changed.
	 */
	public static void navigateToBehaviorCalendarFragment(Context context) {
		Intent intent = new Intent(context, BaseDetailsActivity.class);
		intent.putExtra("type", R.string.BEHAVIOR_CALENDAR_FRAGMENT);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);

	}

	/**
	 * Logic for Child Portfolio section
	 * @param context
	 * @param selectedIndex
	 */
	public static void navigateToChildPortfolio(Activity context, int selectedIndex) {
		// Only "0" and the literal "null" select the full portfolio tabs. Any other value,
		// including an empty string, selects the withoutbasic arrays. Both branches send a
		// one-entry args list and set no CLEAR_TOP flag.
		String schoolid=PreferenceManager.getChildInfo(context, "schoolid").toString();
		if (!schoolid.equals("null") && !schoolid.equals("0")){
			ArrayList<Bundle> args = new ArrayList<Bundle>();
			args.add(null);

			Intent intent = new Intent(context, BaseTabsActivity.class);
			intent.putExtra("activity_title", R.string.child_portfolio);
			intent.putExtra("icons", R.array.child_portfolio_withoutbasic_tabs_icons);
			intent.putExtra("titles", R.array.child_portfolio_withoutbasic_tabs_titles);
			intent.putExtra("fragments",
					R.array.child_portfolio_withoutbasic_tabs_fragments);
			intent.putExtra("selected_index", selectedIndex);
			intent.putExtra("args", args);

			context.startActivity(intent);
			context.finish();
			context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
		}else {
			ArrayList<Bundle> args = new ArrayList<Bundle>();
			args.add(null);

			Intent intent = new Intent(context, BaseTabsActivity.class);
			intent.putExtra("activity_title", R.string.child_portfolio);
			intent.putExtra("icons", R.array.child_portfolio_tabs_icons);
			intent.putExtra("titles", R.array.child_portfolio_tabs_titles);
			intent.putExtra("fragments",
					R.array.child_portfolio_tabs_fragments);
			intent.putExtra("selected_index", selectedIndex);
			intent.putExtra("args", args);

			context.startActivity(intent);
			context.finish();
			context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
		}

	}


	/**
	 * Memories are shown through the achievements list screen.
	 */
	public static void navigateToMemories(Activity context) {
		Intent intent = new Intent(context, BaseListActivity.class);
		intent.putExtra("type", R.string.ACHIEVEMENTS_LIST_FRAGMENT);
		context.startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
	}

	/**
	 * The achievement is sent as "data"; the caller must be an Activity and is kept.
	 */
	public static void navigateToMemoryDetails(Context context,Achievement achievement) {
		Intent intent = new Intent(context, BaseDetailsActivity.class);
		intent.putExtra("type", R.string.ACHIEVEMENTS_DETAILS_FRAGMENT);
		intent.putExtra("data", achievement);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
	}

	/**
	 * Opens the physiological screen type inside the list host and closes the caller.
	 */
	public static void navigateTophysiological(Activity context) {
		Intent intent = new Intent(context, BaseListActivity.class);
		intent.putExtra("type", R.string.PHYSIOLOGICAL_DETAILS_FRAGMENT);
		context.startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
	}

	/**
	 * Builds the same intent as navigateToHealthDocuments.
	 */
	public static void navigateToHealthDocs(Activity context) {
		Intent intent = new Intent(context, BaseListActivity.class);
		intent.putExtra("type", R.string.HEALTH_DOCUMENTS_LIST_FRAGMENT);
		context.startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
	}
	/**
	 * Navigate to Health Section
	 * @param context
	 * @param selectedIndex
	 */
	public static void navigateToHealth(Activity context, int selectedIndex) {

		// Three tabs: tab 0 gets int 1, tabs 1 and 2 get no arguments.
		ArrayList<Bundle> args = new ArrayList<Bundle>();
		Bundle doctorArgs = new Bundle();
		doctorArgs.putInt("data", 1);
		args.add(doctorArgs);
		args.add(null);
		args.add(null);

		Intent intent = new Intent(context, BaseTabsActivity.class);
		intent.putExtra("activity_title", R.string.health);
		intent.putExtra("icons", R.array.health_tabs_icons);
		intent.putExtra("titles", R.array.health_tabs_titles);
		intent.putExtra("fragments",
				R.array.health_tabs_fragments);
		intent.putExtra("selected_index", selectedIndex);
		intent.putExtra("args", args);

		context.startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
	}

	public static void navigateToHealthDocuments(Activity context) {
		Intent intent = new Intent(context, BaseListActivity.class);
		intent.putExtra("type", R.string.HEALTH_DOCUMENTS_LIST_FRAGMENT);
		context.startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
	}

	/**
	 * Opens the emergency contacts list; type is not used.
	 * @param context
	 * @param type
	 */
	public static void navigateToCallEmergencyContacts(Activity context, int type) {
		Intent intent = new Intent(context, BaseDetailsActivity.class);
		intent.putExtra("type", R.string.CALL_EMERGENCY_CONTACTS_LIST_FRAGMENT);
		// The caller is not finished, so back returns to it.
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
	}


	/**
	 * The document is sent as "data"; the caller stays beneath the details screen.
	 */
	public static void navigateToHealthDocumentDetails(Activity context,HealthDocument document) {
		Intent intent=new Intent(context, BaseDetailsActivity.class);
		intent.putExtra("data", document);
		intent.putExtra("type",R.string.HEALTH_DOCUMENTS_DETAILS_FRAGMENT);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
	/**
	 * Logic for Career Section
	 * @param context
	 * @param selectedIndex
	 */
	public static void navigateToCareer(Activity context, int selectedIndex) {

			// One tab argument: the first tab gets int 2.
			ArrayList<Bundle> args = new ArrayList<Bundle>();
			Bundle findCounsellorArgs = new Bundle();
			findCounsellorArgs.putInt("data", 2);
			args.add(findCounsellorArgs);

			Intent intent = new Intent(context, BaseTabsActivity.class);
			intent.putExtra("activity_title", R.string.career);
			intent.putExtra("icons", R.array.career_tabs_icons);
			intent.putExtra("titles", R.array.career_tabs_titles);
			intent.putExtra("fragments",
					R.array.career_tabs_fragments);
			intent.putExtra("selected_index", selectedIndex);
			intent.putExtra("args", args);

			context.startActivity(intent);
			context.finish();
			context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
	}


	public static void navigateToNotification(Activity context, int selectedIndex) {

		ArrayList<Bundle> args = new ArrayList<Bundle>();
		//For Notices Bundle
		args.add(null);

		//For Emergency Bundle
		Bundle emergencyArgs = new Bundle();
		emergencyArgs.putString("data", "enact");
		args.add(emergencyArgs);

		//For Check In Bundle
		Bundle checkinArgs = new Bundle();
		checkinArgs.putString("data", "check_in");
		args.add(checkinArgs);

		//For Password failure Bundle
		Bundle passwordArgs = new Bundle();
		passwordArgs.putString("data", "password_failure");
		args.add(passwordArgs);

		// Four positional bundles match the four notification tabs; the caller is finished, but no
		// CLEAR_TOP flag is set.
		Intent intent = new Intent(context, BaseTabsActivity.class);
		intent.putExtra("activity_title", R.string.notifications);
		intent.putExtra("icons", R.array.notifications_tabs_icons);
		intent.putExtra("titles", R.array.notifications_tabs_titles);
		intent.putExtra("fragments",
				R.array.notifications_tabs_fragments);
		intent.putExtra("selected_index", selectedIndex);
		intent.putExtra("args", args);

		context.startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
	}

	/**
	 * Two tabs: the first gets int 1, the second gets nothing.
	 */
	public static void navigateToLocationsSafe(Activity context, int selectedIndex) {

		ArrayList<Bundle> args = new ArrayList<Bundle>();

		//For Safe Location Bundle
		Bundle safePlacesArgs = new Bundle();
		safePlacesArgs.putInt("data", 1);
		args.add(safePlacesArgs);

		args.add(null);

		Intent intent = new Intent(context, BaseTabsActivity.class);
		intent.putExtra("activity_title", R.string.location_safe);
		intent.putExtra("icons", R.array.locations_safe_tabs_icons);
		intent.putExtra("titles", R.array.locations_safe_tabs_titles);
		intent.putExtra("fragments",
				R.array.locations_safe_tabs_fragments);
		intent.putExtra("selected_index", selectedIndex);
		intent.putExtra("args", args);

		context.startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
	}

	/**
	 * Logic for Locations and Safe Section
	 * @param context
	 * @param location
	 */
	public static void navigateToSafeLocationDetails(Activity context, GeoFenceLocation location) {

		// The location is forwarded as given, with no default object substituted as for events and
		// reminders. The receiving screen therefore gets whatever the caller passed, null
		// included.
		Intent intent = new Intent(context, BaseDetailsActivity.class);
		intent.putExtra("type", R.string.SAFE_LOCATION_DETAILS_FRAGMENT);
		//For create and update safe places
		intent.putExtra("data", location);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
	/**
	 * Logic for My Classrooms Section
	 * @param context
	 */
	public static void navigateToMyClassrooms(Activity context) {
		// Opens the classrooms start screen in the list host; CLEAR_TOP plus finish replace the
		// caller.
		Intent intent = new Intent(context, BaseListActivity.class);
		intent.putExtra("type", R.string.MY_CLASSROOMS_STARTUP);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
	}

	/**
	 * Logic for My Classrooms Section
	 * @param context
	 */
	public static void navigateToMyClassroomsList(Activity context) {
		// Same as the start screen method but opens the classrooms list type.
		Intent intent = new Intent(context, BaseListActivity.class);
		intent.putExtra("type", R.string.MY_CLASSROOMS_LIST_FRAGMENT);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
	}


	/**
	 * The class code goes under "data" and the title under "title". CLEAR_TOP is set, but the
	 * caller is not finished, so it stays if it sits below the new screen.
	 */
	public static void navigateToPostList(Activity context, String code, String title) {
		Intent intent = new Intent(context, BaseDetailsActivity.class);
		intent.putExtra("type", R.string.POST_LIST_FRAGMENT);
		intent.putExtra("data", code);
		intent.putExtra("title", title);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
	}
	/**
	 * Logic for details view of classrooms
	 * @param context
	 * @param code
	 */
	public static void navigateToClassroomDetails(Context context,String code) {
		// The code is sent as "data"; context must be an Activity for the transition cast, and it
		// stays open.
		Intent intent=new Intent(context, BaseDetailsActivity.class);
		intent.putExtra("type", R.string.CLASSROOM_DETAILS_FRAGMENT);
		intent.putExtra("data", code);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
}
