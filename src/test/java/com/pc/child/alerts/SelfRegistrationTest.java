/*
 * Tests the self-registration screens that BaseDetailsActivity shows by its type extra, starting
 * each test with a pending self-registration stored. open builds the screen for a type and idles
 * once. started and dialogMessage report what the app did, returning null or an empty string when
 * nothing happened, so they can be polled inside waitFor. Email verification is completed by
 * fetching the verification link from the server replacement directly. Other tests cover being
 * offline, a stopped server and a screen recreated while a request is out.
 */
package com.pc.child.alerts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.pc.child.R;
import com.pc.child.ServerTest;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.receivers.GPSAlarmReceiver;
import com.pc.child.server.SchoolServer;
import com.pc.child.services.AppManagerService;
import com.pc.child.services.GPSTrackingService;
import com.pc.child.services.GeoFenceService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Code confirmation, email verification and role confirmation for the self-registered child Lily. */
public class SelfRegistrationTest extends ServerTest {
	private Context context;

	/**
	 * Stores the pending registration with userid 102, studentid 202, the child's name and code,
	 * so each test starts past a self-registered sign-in.
	 */
	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		PreferenceManager.setSelfRegistered(context, 102, 202, "Lily Brown", "lily3052");
	}

	/**
	 * The single idle lets the fragment for the type attach and run any request it makes on start.
	 */
	static BaseDetailsActivity open(int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseDetailsActivity.class).putExtra("type", type);
		BaseDetailsActivity activity = Robolectric.buildActivity(BaseDetailsActivity.class, intent).setup().get();
		waitFor(() -> true);
		return activity;
	}

	/**
	 * Gives an empty string instead of failing when no dialog exists, so it can be polled;
	 * String.valueOf turns a null message into the text null.
	 */
	static String dialogMessage() {
		return ShadowDialog.getLatestDialog() == null ? ""
				: String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	/**
	 * Each call consumes the next started activity, so repeated calls see the starts in order. The
	 * result is class:type, with 0 when there is no type extra.
	 */
	static String started() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName() + ":" + next.getIntExtra("type", 0);
	}

	/**
	 * Confirming the right code signs in only after the email link has been opened. A wrong code
	 * is refused without a request, and the right code first only shows a dialog. After the link,
	 * a second confirm opens the session, starts the dashboard, AppManagerService and
	 * GeoFenceService, posts the location-off notification and sets a GPS alarm.
	 */
	@Test
	public void codeConfirmationSignsInAndStartsTheLocationServices() throws Exception {
		LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Both providers are off so that the location-off notification is posted once the session
		// opens.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		BaseDetailsActivity activity = open(R.string.LOGIN_CONFIRM_FRAGMENT);
		assertEquals("Hi Lily Brown,", ((TextView) activity.findViewById(R.id.xtxtvwwelcometext)).getText().toString());
		EditText code = (EditText) activity.findViewById(R.id.xedttxtconfirmcode);
		code.setText("lily3053");
		activity.findViewById(R.id.xbtnconfirm).performClick();
		// A code that differs from the stored one is refused on the field, and the null
		// verify_code call shows no request was made.
		assertEquals("Please provide correct sign in code.", code.getError().toString());
		assertNull(SchoolServer.start().lastCall("registration/verify_code"));

		code.setText("lily3052");
		activity.findViewById(R.id.xbtnconfirm).performClick();
		waitFor(() -> dialogMessage().equals("Please verify your email first.")); // the code only is confirmed
		// The email flag is already true after the code step, although the session still waits for
		// the link.
		assertTrue(PreferenceManager.isEmailVerified(context));
		assertFalse(PreferenceManager.isSessionActive(context));
		openEmailLink();
		activity.findViewById(R.id.xbtnconfirm).performClick();
		waitFor(() -> PreferenceManager.isSessionActive(context));
		assertEquals("Lily", PreferenceManager.getChildInfo(context, "fname"));
		assertFalse(PreferenceManager.isFirstTime(context));
		assertEquals("com.pc.child.activities.DashBoardActivity:0", started());
		// Each getNextStartedService call consumes one start, so AppManagerService must have
		// started before GeoFenceService.
		assertEquals(AppManagerService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertEquals(GeoFenceService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(GPSTrackingService.LOCATION_NOTIFICATION_ID));
		waitFor(() -> SchoolServer.start().lastCall("permissions/status") != null); // the role check

		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// 30 * 60 * 1000 = 1800000 ms, so the GPS position is sent every half hour.
		assertEquals(30 * 60 * 1000, alarm.interval);
		assertEquals(GPSAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// sign-out tears the location services down
		PreferenceManager.destroySession(context);
		// destroySession alone cancels the GPS alarm, removes the notification and stops
		// GeoFenceService, with no screen involved.
		assertNull(alarms.getNextScheduledAlarm());
		assertNull(shadowOf(notifications).getNotification(GPSTrackingService.LOCATION_NOTIFICATION_ID));
		assertEquals(GeoFenceService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
	}

	/**
	 * The not-me link shows the stored child's name, clears the pending registration and returns
	 * to the login screen.
	 */
	@Test
	public void iAmNotLilyReturnsToSignIn() {
		BaseDetailsActivity activity = open(R.string.LOGIN_CONFIRM_FRAGMENT);
		TextView notMe = (TextView) activity.findViewById(R.id.xtxtvwnotrealuser);
		assertEquals("I am not Lily Brown", notMe.getText().toString());
		notMe.performClick();
		assertFalse(PreferenceManager.isSelfRegistered(context));
		assertEquals("com.pc.child.activities.LoginActivity:0", started());
	}

	/** Opens the link of the verification email, as the server replacement prints it. */
	private static void openEmailLink() throws Exception {
		// The link is fetched with a plain URL stream, outside the app, so the server replacement
		// marks user 102 verified before the app's next check.
		new java.net.URL("http://localhost:" + SchoolServer.PORT + "/api/registration/verify_email?userid=102").openStream().close();
	}

	/**
	 * A new start with the email flag true opens email verification, which checks with the server
	 * at once and reports the email as not yet verified. Resend, retry and verified each answer
	 * with a dialog until the link is opened. After that, verified signs in and starts the same
	 * alarm and services as code confirmation.
	 */
	@Test
	public void emailVerification() throws Exception {
		PreferenceManager.setEmailVerified(context, true); // the code was confirmed: a new start opens verification
		Robolectric.buildActivity(com.pc.child.activities.LoginActivity.class).setup();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(R.string.EMAIL_VERIFICATION_FRAGMENT, start.getIntExtra("type", 0));
		BaseDetailsActivity activity = Robolectric.buildActivity(BaseDetailsActivity.class, start).setup().get();
		waitFor(() -> !dialogMessage().isEmpty());
		assertEquals(context.getString(R.string.email_not_yet_verified), dialogMessage());

		activity.findViewById(R.id.xbtnresend).performClick();
		waitFor(() -> dialogMessage().startsWith("A verification"));
		assertEquals("A verification email has been sent to maria.brown@example.com.", dialogMessage());
		assertEquals("102", SchoolServer.start().lastCall("registration/resend_email").params.getString("userid"));

		// The reset empties the dialog record because the next dialog carries the same message;
		// waiting for a non-empty message then sees only the new dialog.
		ShadowDialog.reset();
		shadowOf(activity).clickMenuItem(R.id.action_retry);
		waitFor(() -> !dialogMessage().isEmpty());
		assertEquals(context.getString(R.string.email_not_yet_verified), dialogMessage());
		ShadowDialog.reset();
		activity.findViewById(R.id.xbtnverified).performClick(); // before the link: still there
		waitFor(() -> !dialogMessage().isEmpty());
		assertEquals(context.getString(R.string.email_not_yet_verified), dialogMessage());
		// Nothing has been started before the link, so started() still returns null.
		assertNull(started());

		openEmailLink();
		activity.findViewById(R.id.xbtnverified).performClick();
		waitFor(() -> PreferenceManager.isSessionActive(context));
		assertEquals("202", PreferenceManager.getChildInfo(context, "studentid"));
		assertEquals("com.pc.child.activities.DashBoardActivity:0", started());
		assertFalse(PreferenceManager.isFirstTime(context));
		assertEquals(GPSAlarmReceiver.class.getName(), shadowOf(shadowOf((AlarmManager) context.getSystemService(
				Context.ALARM_SERVICE)).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
		assertEquals(AppManagerService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertEquals(GeoFenceService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}

	/**
	 * With no network, resend shows no_internet without waiting on the looper. The network is
	 * restored before back-to-login, whose login screen appears only after 3 s of idled time.
	 */
	@Test
	public void emailVerificationOfflineAndSignOut() {
		BaseDetailsActivity activity = open(R.string.EMAIL_VERIFICATION_FRAGMENT);
		waitFor(() -> !dialogMessage().isEmpty());
		ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		activity.findViewById(R.id.xbtnresend).performClick();
		assertEquals(context.getString(R.string.no_internet), dialogMessage());
		shadowOf(network).setActiveNetworkInfo(online);
		activity.findViewById(R.id.xbtnbacktologin).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("com.pc.child.activities.LoginActivity:0", started());
	}

	/**
	 * With the registration cleared, a start opens the role question. Yes starts the slideshow and
	 * finishes the question screen. No opens the store or the web page.
	 */
	@Test
	public void roleConfirmationOnTheFirstStart() {
		PreferenceManager.destroySelfRegisteredDetails(context);
		Robolectric.buildActivity(com.pc.child.activities.LoginActivity.class).setup();
		Intent role = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		BaseDetailsActivity activity = Robolectric.buildActivity(BaseDetailsActivity.class, role).setup().get();
		activity.findViewById(R.id.xbtnyes).performClick();
		Intent slideshow = shadowOf(activity).getNextStartedActivity();
		assertTrue(activity.isFinishing());
		Robolectric.buildActivity(BaseDetailsActivity.class, slideshow).setup().get().onBackPressed();
		assertEquals(R.string.STARTUP_SLIDESHOW_FRAGMENT, slideshow.getIntExtra("type", 0));

		// No: the store page, or with no store app the same page in the browser
		Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.pc.itsmychild");
		android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = browser.activityInfo.name = "browser";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
		// With checkActivities off, any intent counts as started, so the market link is used. With
		// it on, only the browser entry registered above resolves, so the screen falls back to the
		// web page. Both variants finish the question screen.
		for (boolean store : new boolean[] { true, false }) {
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(!store);
			activity = Robolectric.buildActivity(BaseDetailsActivity.class, role).setup().get();
			activity.findViewById(R.id.xbtnno).performClick();
			assertEquals(store ? Uri.parse("market://details?id=com.pc.itsmychild") : web,
					shadowOf(activity).getNextStartedActivity().getData());
			assertTrue(activity.isFinishing());
		}
	}

	/**
	 * Whether the confirmation cannot reach the server or the server fails the child's sync, no
	 * progress dialog is left showing.
	 */
	@Test
	public void failedConfirmationRequestsHideTheProgressDialog() throws Exception {
		BaseDetailsActivity activity = open(R.string.LOGIN_CONFIRM_FRAGMENT);
		((EditText) activity.findViewById(R.id.xedttxtconfirmcode)).setText("lily3052");
		// Stopping the server makes the confirmation request fail on the network rather than get
		// an error answer.
		SchoolServer.stop(); // the code's confirmation cannot reach the server
		activity.findViewById(R.id.xbtnconfirm).performClick();
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));

		// confirmed, but the child's sync fails on the server (its record lacks the name it answers with)
		SchoolServer.find(SchoolServer.list(SchoolServer.start().data(), "children"), "userid", 102).remove("fname");
		activity.findViewById(R.id.xbtnconfirm).performClick();
		// The wait includes the sync call itself, so the check runs after the second request and
		// not on the first attempt's dialogs.
		waitFor(() -> SchoolServer.start().lastCall("registration/sync_child") != null
				&& !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
	}

	/**
	 * A resend that fails because the server is stopped enables the resend and back-to-login
	 * buttons again.
	 */
	@Test
	public void resendWithTheServerDownEnablesTheButtonsAgain() {
		BaseDetailsActivity activity = open(R.string.EMAIL_VERIFICATION_FRAGMENT);
		waitFor(() -> !dialogMessage().isEmpty());
		SchoolServer.stop();
		activity.findViewById(R.id.xbtnresend).performClick();
		waitFor(() -> activity.findViewById(R.id.xbtnresend).isEnabled());
		assertTrue(activity.findViewById(R.id.xbtnbacktologin).isEnabled());
	}

	/**
	 * The screen is recreated while the confirmation is out. The progress dialog shown by the old
	 * instance must still be dismissed, and the new instance must not be finishing.
	 */
	@Test
	public void rotatedWhileTheCodeIsBeingConfirmed() {
		org.robolectric.android.controller.ActivityController<BaseDetailsActivity> screen = Robolectric.buildActivity(BaseDetailsActivity.class,
				new Intent(context, BaseDetailsActivity.class).putExtra("type", R.string.LOGIN_CONFIRM_FRAGMENT)).setup();
		((EditText) screen.get().findViewById(R.id.xedttxtconfirmcode)).setText("lily3052");
		screen.get().findViewById(R.id.xbtnconfirm).performClick();
		android.app.Dialog progress = ShadowDialog.getLatestDialog();
		screen.recreate(); // the answer reaches the fragment that the rotation detached
		waitFor(() -> !progress.isShowing());
		assertFalse(screen.get().isFinishing());
	}
}
