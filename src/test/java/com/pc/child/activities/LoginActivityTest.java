/*
 * Tests LoginActivity and the screens it leads to against the server replacement. It covers which
 * screen the stored preferences send a fresh start to, signing in with normal, self-registered and
 * demo codes, the forgot-password form, and the dashboard's drawer and sign-out. Each test builds
 * activities with Robolectric, acts through views or menu items, and uses waitFor to run the main
 * looper until the server's answer has changed preferences, dialogs or started activities. setUp
 * clears the first-start flag before every test, so only firstStartAsksWhoseDeviceThisIs sees the
 * role question.
 */
package com.pc.child.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pc.child.R;
import com.pc.child.ServerTest;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.base.BaseTabsActivity;
import com.pc.child.fragments.ForgotPasswordFragment;
import com.pc.child.fragments.LoginFragment;
import com.pc.child.helpers.LogoutService;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.server.SchoolServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

public class LoginActivityTest extends ServerTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		PreferenceManager.setIsFirstTime(context, false); // past the first start's role question
	}

	/**
	 * setup() runs create, start and resume, so whatever the activity decides from stored state on
	 * start has already happened when this returns.
	 */
	private LoginActivity launch() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * The single idle inside waitFor lets a pending fragment transaction commit before the
	 * container is asked which fragment it holds.
	 */
	private Fragment shown(LoginActivity activity) {
		waitFor(() -> true);
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/**
	 * Only types the code and clicks login; any answer from the server arrives later on the main
	 * looper, so callers wait for its effect.
	 */
	private static void signIn(LoginActivity activity, String code) {
		((EditText) activity.findViewById(R.id.xedttxtpassword)).setText(code);
		activity.findViewById(R.id.xbtnlogin).performClick();
	}

	/**
	 * Reads the latest dialog, which may still be a progress dialog while a request is out, so
	 * callers first wait until the intended dialog is the latest.
	 */
	private static String dialogMessage() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	/**
	 * Stores the first child of the server's seed data as the signed-in child without any login
	 * request; the later tests treat this as an active session.
	 */
	private static void signInSeedChild(Context context) throws Exception {
		PreferenceManager.saveChildDetails(context,
				SchoolServer.list(SchoolServer.start().data(), "children").getJSONObject(0).toString());
	}

	/**
	 * One stored state per launch, each step adding to the preferences of the one before. No state
	 * gives the login fragment, and a pending self-registration opens code confirmation while the
	 * email flag is false and email verification once it is true. Stored child details open the
	 * dashboard even though the self-registration is still stored, so the child details take
	 * precedence.
	 */
	@Test
	public void startOpensTheScreenTheStoredStateImplies() throws Exception {
		assertTrue(shown(launch()) instanceof LoginFragment);

		PreferenceManager.setSelfRegistered(context, 102, 202, "Lily Brown", "lily3052");
		PreferenceManager.setEmailVerified(context, false);
		Intent next = shadowOf(launch()).getNextStartedActivity();
		assertEquals(R.string.LOGIN_CONFIRM_FRAGMENT, next.getIntExtra("type", 0));
		PreferenceManager.setEmailVerified(context, true);
		assertEquals(R.string.EMAIL_VERIFICATION_FRAGMENT, shadowOf(launch()).getNextStartedActivity().getIntExtra("type", 0));

		signInSeedChild(context);
		assertEquals(DashBoardActivity.class.getName(), shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The problem menu item swaps the forgot-password fragment into the same container, and that
	 * fragment's sign-in button swaps the login fragment back.
	 */
	@Test
	public void problemShowsForgotPasswordAndSignInReturns() {
		LoginActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.action_problem);
		assertTrue(shown(activity) instanceof ForgotPasswordFragment);
		activity.findViewById(R.id.xbtnsignin).performClick();
		assertTrue(shown(activity) instanceof LoginFragment);
	}

	/**
	 * An empty code is refused on the field itself, with no dialog. An unknown code gets the
	 * server's error dialog and empties the field. The seed child's code, padded with spaces,
	 * still signs in.
	 */
	@Test
	public void signInWithACode() throws Exception {
		LoginActivity activity = launch();
		shown(activity);
		EditText code = (EditText) activity.findViewById(R.id.xedttxtpassword);
		signIn(activity, "");
		assertNotNull(code.getError());

		signIn(activity, "nosuchcode");
		// The wait excludes the progress dialog, which is the latest dialog while the request is
		// out.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
		assertEquals("Invalid sign in code. Please try again.", dialogMessage());
		assertEquals("", code.getText().toString());

		signIn(activity, " sam2041 ");
		waitFor(() -> PreferenceManager.isSessionActive(context));
		assertEquals("101", PreferenceManager.getChildInfo(context, "userid"));
		assertTrue(PreferenceManager.getChildEmergency(context).contains("Maria Brown"));
		assertEquals(DashBoardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The user mode is asserted only after the permissions/status call has reached the server,
		// not as soon as the session is active.
		waitFor(() -> SchoolServer.start().lastCall("permissions/status") != null);
		assertEquals("live", PreferenceManager.getUserMode(context));
		assertEquals(SchoolServer.LIVE, SchoolServer.start().lastCall("child/login").base);
	}

	/**
	 * A self-registered child's code opens no session. It stores the pending registration, with
	 * the email flag false, and sends the user to code confirmation.
	 */
	@Test
	public void selfRegisteredCodeStoresThePendingRegistration() {
		LoginActivity activity = launch();
		shown(activity);
		signIn(activity, "lily3052");
		waitFor(() -> PreferenceManager.isSelfRegistered(context));
		assertEquals(202, PreferenceManager.getSelfRegisteredStudentId(context));
		assertEquals("Lily Brown", PreferenceManager.getSelfRegisteredChildName(context));
		assertFalse(PreferenceManager.isEmailVerified(context));
		assertEquals(R.string.LOGIN_CONFIRM_FRAGMENT, shadowOf(activity).getNextStartedActivity().getIntExtra("type", 0));
	}

	/**
	 * pcusdemo signs in on the US demo base and pcdemo on the other demo base, both in demo mode.
	 * The second sign-in also schedules a LogoutService alarm about five days ahead.
	 */
	@Test
	public void demoCodesUseTheDemoServersAndExpireAfterFiveDays() throws Exception {
		LoginActivity activity = launch();
		shown(activity);
		signIn(activity, "pcusdemo");
		waitFor(() -> PreferenceManager.isSessionActive(context));
		assertEquals(SchoolServer.DEMO_US, SchoolServer.start().lastCall("child/login").base);
		assertEquals("demo", PreferenceManager.getUserMode(context));

		// The session is ended between the two sign-ins; otherwise the second wait on
		// isSessionActive would pass before the pcdemo answer arrived.
		PreferenceManager.destroySession(context);
		signIn(activity, "pcdemo");
		waitFor(() -> PreferenceManager.isSessionActive(context));
		assertEquals(SchoolServer.DEMO, SchoolServer.start().lastCall("child/login").base);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = null;
		// Keeps the last scheduled alarm whose saved intent targets LogoutService, ignoring alarms
		// for other components.
		for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms())
			if (shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName().equals(LogoutService.class.getName()))
				alarm = scheduled;
		// Integer division floors the result: for example, 431999990 ms left of the 432000000 ms
		// in five days gives 431999990 / 86400000 = 4.
		long days = (alarm.triggerAtTime - System.currentTimeMillis()) / (24L * 3600 * 1000);
		assertEquals(4, days); // a few ms short of five days

		// Running LogoutService directly does what the alarm would trigger, and it ends the
		// session.
		Robolectric.buildService(LogoutService.class).create().startCommand(0, 1);
		assertFalse(PreferenceManager.isSessionActive(context));
	}

	/**
	 * Validation happens before any request. An empty and a malformed address only set field
	 * errors, which the null child/forgot call confirms. The server then answers an unregistered
	 * address with a dialog naming it, and a registered one with the sent message, after which the
	 * login fragment is shown again.
	 */
	@Test
	public void forgotPassword() {
		LoginActivity activity = launch();
		activity.onProblemClick();
		shown(activity);
		EditText email = (EditText) activity.findViewById(R.id.xedttxtemail);
		Button submit = (Button) activity.findViewById(R.id.xbtnsubmit);
		submit.performClick();
		assertEquals("Please provide email", email.getError().toString());
		email.setText("not an email");
		submit.performClick();
		assertEquals("Invalid email", email.getError().toString());
		assertNull(SchoolServer.start().lastCall("child/forgot"));

		email.setText("nobody@example.com");
		submit.performClick();
		// Waiting for the address in the message skips the progress dialog, whose message does not
		// contain it.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogMessage().contains("nobody"));
		assertEquals("No account is registered with nobody@example.com.", dialogMessage());

		email.setText("maria.brown@example.com");
		submit.performClick();
		waitFor(() -> dialogMessage().startsWith("The sign in code has been sent"));
		assertTrue(shown(activity) instanceof LoginFragment);
	}

	/**
	 * Drawer rows are found by their labels rather than their positions; a label that is not found
	 * leaves its index at -1.
	 */
	@Test
	public void dashboardDrawerOpensSectionsAndSignsOut() throws Exception {
		signInSeedChild(context);
		DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
		assertEquals("Sam Brown", ((TextView) dashboard.findViewById(R.id.xtxtvwactivechildname)).getText().toString());
		ListView drawer = (ListView) dashboard.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		int notices = -1, classroom = -1, signOut = -1;
		for (int i = 0; i < drawer.getCount(); i++) {
			String label = ((com.pc.child.navigationdrawer.NavigationItem) drawer.getAdapter().getItem(i)).getText();
			if (label.equals("Notice Board")) notices = i;
			if (label.equals("My Classroom")) classroom = i;
			if (label.equals("Sign Out")) signOut = i;
		}
		// Notice Board starts BaseTabsActivity at tab 0; the intent is kept to build the tabs
		// screen later.
		shadowOf(drawer).performItemClick(notices);
		Intent school = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(BaseTabsActivity.class.getName(), school.getComponent().getClassName());
		assertEquals(0, school.getIntExtra("selected_index", -1));

		// The classroom request carries the signed-in child's userid, 101 in the seed data.
		shadowOf(drawer).performItemClick(classroom);
		waitFor(() -> SchoolServer.start().lastCall("classrooms/list") != null);
		assertEquals("101", SchoolServer.start().lastCall("classrooms/list").params.getString("studentuserid"));

		// Back on the dashboard shows a dialog instead of leaving, while back on the tabs screen
		// starts the dashboard.
		dashboard.onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		BaseTabsActivity tabs = Robolectric.buildActivity(BaseTabsActivity.class, school).setup().get();
		tabs.onBackPressed();
		assertEquals(DashBoardActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

		// The session ends once the server has answered. The login screen is only seen after 3 s
		// of main-looper time have been idled, so it comes from a delayed post.
		shadowOf(drawer).performItemClick(signOut);
		waitFor(() -> !PreferenceManager.isSessionActive(context));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		assertEquals(LoginActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * With no active network, sign-out only shows the no_internet dialog and the session stays
	 * active.
	 */
	@Test
	public void signOutOfflineOnlyAlerts() throws Exception {
		signInSeedChild(context);
		DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ModuleMaster.signOut(dashboard);
		waitFor(() -> true);
		assertEquals(context.getString(R.string.no_internet), dialogMessage());
		assertTrue(PreferenceManager.isSessionActive(context));
	}

	/**
	 * With the first-start flag set, launch asks whose device this is. Yes opens the startup
	 * slideshow, which can be built from that intent. No opens the store page of the package named
	 * by ItsMyChildPackage and finishes the question screen.
	 */
	@Test
	public void firstStartAsksWhoseDeviceThisIs() {
		PreferenceManager.setIsFirstTime(context, true);
		Intent question = shadowOf(launch()).getNextStartedActivity();
		assertEquals(R.string.ROLE_CONFIRMATION_FRAGMENT, question.getIntExtra("type", 0));
		BaseDetailsActivity role = Robolectric.buildActivity(BaseDetailsActivity.class, question).setup().get();
		role.findViewById(R.id.xbtnyes).performClick();
		Intent slideshow = shadowOf(role).getNextStartedActivity();
		assertEquals(R.string.STARTUP_SLIDESHOW_FRAGMENT, slideshow.getIntExtra("type", 0));
		assertNotNull(Robolectric.buildActivity(BaseDetailsActivity.class, slideshow).setup().get());

		// A fresh role screen is built from the same intent because the first one has already
		// moved on.
		role = Robolectric.buildActivity(BaseDetailsActivity.class, question).setup().get();
		role.findViewById(R.id.xbtnno).performClick();
		assertEquals("market://details?id=" + context.getString(R.string.ItsMyChildPackage),
				shadowOf(role).getNextStartedActivity().getDataString());
		assertTrue(role.isFinishing());
	}
}
