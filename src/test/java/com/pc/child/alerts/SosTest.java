/*
 * Drives the dashboard's SOS and check-in buttons under Robolectric against SchoolServer, with
 * Sam's details and emergency contacts stored in preferences and both location providers on before
 * each test. A test builds the dashboard, taps a button, builds the started screen from the
 * captured intent and advances the main looper through the countdown. It then checks the screen's
 * text, the dialogs, the sent SMS, or the notifications and calls the server recorded. Some tests
 * hold the server's monitor in a synchronized block so that time can pass or the screen can be
 * destroyed before the server answers.
 */
package com.pc.child.alerts;

import static com.pc.child.alerts.SelfRegistrationTest.dialogMessage;
import static com.pc.child.alerts.SelfRegistrationTest.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.pc.child.R;
import com.pc.child.ServerTest;
import com.pc.child.activities.DashBoardActivity;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.helpers.ServiceHandler;
import com.pc.child.helpers.UrlHelper;
import com.pc.child.server.SchoolServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/** The drawer's SOS (AlertFragment) and check-in buttons, as the signed-in child Sam. */
public class SosTest extends ServerTest {
	/**
	 * Application context, set again in signIn before every test; the preferences, system services
	 * and string lookups the tests compare against all go through it.
	 */
	private Context context;
	/**
	 * Shadowed location manager; tests switch its providers and feed it fixes through move.
	 */
	private LocationManager location;

	/**
	 * Seeds preferences from the server's own data, so the app and the server agree: the first
	 * entry of "children" and the emergency contacts whose studentid is 201, the same id later
	 * sent to NOTIFICATIONS_GET_ALL. Both providers start enabled, so the drawer's location check
	 * passes unless a test turns them off.
	 */
	@Before
	public void signIn() throws Exception {
		context = RuntimeEnvironment.getApplication();
		JSONObject sam = SchoolServer.list(SchoolServer.start().data(), "children").getJSONObject(0);
		PreferenceManager.saveChildDetails(context, sam.toString());
		PreferenceManager.saveChildEmergency(context, SchoolServer.where(
				SchoolServer.list(SchoolServer.start().data(), "emergency_contacts"), "studentid", 201).toString());
		location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	private DashBoardActivity dashboard() {
		// setup runs create, start and resume, so the drawer's buttons can be clicked at once.
		return Robolectric.buildActivity(DashBoardActivity.class).setup().get();
	}

	/** Taps SOS in the drawer and opens the screen it starts. */
	private BaseDetailsActivity sos() {
		DashBoardActivity dashboard = dashboard();
		dashboard.findViewById(R.id.xbtnsos).performClick();
		Intent alert = shadowOf(dashboard).getNextStartedActivity();
		// getIntExtra falls back to 0 when the extra is absent, so an intent without the type
		// fails this check.
		assertEquals(R.string.ALERT_FRAGMENT, alert.getIntExtra("type", 0));
		return Robolectric.buildActivity(BaseDetailsActivity.class, alert).setup().get();
	}

	private static void move(LocationManager manager, double lat, double lon) {
		// The fix is tagged with the network provider; simulateLocation hands it to listeners
		// registered with the shadowed manager.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		shadowOf(manager).simulateLocation(fix);
	}

	private static JSONArray notifications(String type) throws Exception {
		// Tests count these before and after an action, so before + 1 shows that exactly one
		// notification of that type was added.
		return SchoolServer.where(SchoolServer.list(SchoolServer.start().data(), "notifications"), "type", type);
	}

	private void storePosition(String lat, String lon) {
		// commit rather than apply, so the position is written before the next tap; this gives the
		// app a stored position without any fix.
		context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("lat", lat).putString("lon", lon).commit();
	}

	private static String text(BaseDetailsActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void sosSendsThePositionAfterTheCountdown() throws Exception {
		// Counted before the screen opens, so only the alert sent here raises the count.
		int before = notifications("enact").length();
		BaseDetailsActivity activity = sos();
		move(location, 39.799, -89.644);
		// Six seconds of looper time carry the screen past its countdown; the fix fed just before
		// is the position it sends and shows as "39.799, -89.644".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// The answer arrives off the main thread, so the test waits until the message view has
		// text before comparing it.
		waitFor(() -> text(activity, R.id.xtxtvwmsg).length() > 0);
		assertEquals(context.getString(R.string.alert_send_message), text(activity, R.id.xtxtvwmsg));
		assertEquals("39.799, -89.644", text(activity, R.id.xtxtvwaddress));
		assertEquals(before + 1, notifications("enact").length());
		// NOTIFICATIONS_GET_ALL lists it first among Sam's SOS alerts
		String page = new ServiceHandler().makeServiceCall(UrlHelper.getApiUrl(context, R.string.NOTIFICATIONS_GET_ALL),
				ServiceHandler.POST, Arrays.<NameValuePair>asList(new BasicNameValuePair("studentid", "201"),
						new BasicNameValuePair("type", "enact")));
		// Entry 0 of "result" must be the alert just sent, with the same address string the screen
		// showed.
		JSONObject listed = new JSONObject(page).getJSONArray("result").getJSONObject(0);
		assertEquals("39.799, -89.644", listed.getString("address"));

		// call emergency contacts: the server's list, then the stored one offline; a tap dials
		activity.findViewById(R.id.xbtnCallEmergencyContacts).performClick();
		// The call button's intent is captured once and reused, so the online and offline screens
		// start from the same extras.
		Intent call = shadowOf(activity).getNextStartedActivity();
		for (boolean online : new boolean[] { true, false }) {
			if (!online)
				shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			BaseDetailsActivity contacts = Robolectric.buildActivity(BaseDetailsActivity.class, call).setup().get();
			ListView list = (ListView) contacts.findViewById(android.R.id.list);
			waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
			assertEquals("Maria Brown", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
			shadowOf(list).performItemClick(0);
			Intent dial = shadowOf(contacts).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, dial.getAction());
			assertEquals("tel:+1 555 0101", dial.getDataString());
		}
		// Only the online pass reached emergency/list; the offline pass used the contacts stored
		// in signIn, so the count is exactly 1.
		assertEquals(1, SchoolServer.start().calls().stream().filter(c -> c.path.equals("emergency/list")).count());
	}

	@Test
	public void sendFailureOffersRetry() throws Exception {
		int before = notifications("enact").length();
		BaseDetailsActivity activity = sos(); // no position yet: the server refuses the alert
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// dialogMessage comes from SelfRegistrationTest and reads the latest dialog's message.
		waitFor(() -> dialogMessage().equals("Please try again."));
		// Until a send succeeds, the screen keeps its pre-send message.
		assertEquals(context.getString(R.string.alert_message), text(activity, R.id.xtxtvwmsg));
		// The position is stored before the dialog's positive button is tapped, so the retry has
		// coordinates to send.
		storePosition("39.8", "-89.6");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(activity, R.id.xtxtvwmsg).equals(context.getString(R.string.alert_send_message)));
		assertEquals(before + 1, notifications("enact").length());
	}

	@Test
	public void offlineTheAlertGoesBySms() {
		// Offline is set before the screen opens, so the send goes out by SMS.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		BaseDetailsActivity activity = sos();
		move(location, 39.799, -89.644);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// The message view names the SMS route instead of the server route.
		assertEquals(context.getString(R.string.alert_send_message_sms), text(activity, R.id.xtxtvwmsg));
		org.robolectric.shadows.ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault())
				.getLastSentTextMessageParams();
		assertEquals("+1 555 0101", sms.getDestinationAddress());
		// The text holds the coordinates as shown on screen, followed by a maps link whose query
		// repeats them joined by a comma without a space.
		assertEquals("SOS: 39.799, -89.644 http://maps.google.com/?q=39.799,-89.644", sms.getText());
	}

	@Test
	public void noAnswerWithinAMinuteOffersToTryAgain() {
		BaseDetailsActivity activity = sos();
		synchronized (SchoolServer.start()) { // the server does not answer
			// 67 seconds is past the one minute in the test's name, so the try-again dialog must
			// already be up while the server is still held.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(67));
			assertEquals("Please try again.", dialogMessage());
		}
		waitFor(() -> text(activity, R.id.xtxtvwmsg).length() > 0); // answered once the server is back
	}

	@Test
	public void cancelStopsTheCountdown() {
		BaseDetailsActivity activity = sos();
		// Cancel is tapped inside the countdown, before any send.
		activity.findViewById(R.id.xbtncancel).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// The screen finishes, the dashboard is the last started screen as reported by started(),
		// and no alerts/send call reached the server.
		assertTrue(activity.isFinishing());
		assertEquals(DashBoardActivity.class.getName() + ":0", started());
		assertNull(SchoolServer.start().lastCall("alerts/send"));
	}

	@Test
	public void sosNeedsLocationAndNoAirplaneMode() {
		// With both providers off, location counts as disabled.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		DashBoardActivity dashboard = dashboard();
		// Each of the two buttons shows the same GPS dialog.
		for (int button : new int[] { R.id.xbtnsos, R.id.xbtncheckin }) {
			dashboard.findViewById(button).performClick();
			assertEquals("GPS is not enabled. Do you want to go to settings menu?", dialogMessage());
		}

		// With the network provider back on, only airplane mode stands in the way, and that is the
		// dialog checked next.
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		// the drawer reads it through Settings.System, which Android (not Robolectric) redirects to Global
		Settings.System.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		dashboard.findViewById(R.id.xbtnsos).performClick();
		assertEquals("Airplane mode is enabled. Do you want to go to settings menu?", dialogMessage());
		// The dialog replaces navigation: no screen was started.
		assertNull(shadowOf(dashboard).getNextStartedActivity());
	}

	@Test
	public void checkIn() throws Exception {
		DashBoardActivity dashboard = dashboard();
		dashboard.findViewById(R.id.xbtncheckin).performClick(); // no position known yet
		waitFor(() -> dialogMessage().equals("Failed to Check-In. Please try again."));

		// With a stored position the second tap succeeds; the newest check_in notification, last
		// in the list, carries that latitude, compared within 1e-9.
		storePosition("39.7817", "-89.6501");
		dashboard.findViewById(R.id.xbtncheckin).performClick();
		waitFor(() -> dialogMessage().equals("Checked-In successfully"));
		JSONArray checkIns = notifications("check_in");
		assertEquals(39.7817, checkIns.getJSONObject(checkIns.length() - 1).getDouble("latitude"), 1e-9);
	}

	@Test
	public void leavingTheCallListWhileItsLoadFailsDropsTheError() {
		// A bare Activity is the starting point for ModuleMaster's navigation, so the call list
		// opens without the drawer.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ModuleMaster.navigateToCallEmergencyContacts(from, 0);
		Intent call = shadowOf(from).getNextStartedActivity();
		// The screen runs from create to destroy inside failAfter, given the "emergency_api" tag
		// and a count of 1, so its load ends in failure only after the screen is gone.
		failAfter(() -> Robolectric.buildActivity(BaseDetailsActivity.class, call).setup().pause().stop().destroy(),
				"emergency_api", 1);
	}

	/** The drawer's SOS screen, as a controller, so that a test can take it through its lifecycle. */
	private org.robolectric.android.controller.ActivityController<BaseDetailsActivity> sosScreen() {
		DashBoardActivity dashboard = dashboard();
		dashboard.findViewById(R.id.xbtnsos).performClick();
		// The controller is returned rather than the activity, so callers can recreate or destroy
		// the screen.
		return Robolectric.buildActivity(BaseDetailsActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup();
	}

	@Test
	public void rotatedWithLocationOffTheScreenStillSendsTheAlert() {
		// The position is stored before the screen opens, so a send can go out even with location
		// off.
		storePosition("39.8", "-89.6");
		org.robolectric.android.controller.ActivityController<BaseDetailsActivity> screen = sosScreen();
		shadowOf(location).setLocationEnabled(false);
		// recreate rebuilds the activity as a rotation does; screen.get() then returns the new
		// instance, which is why the checks below call it again.
		screen.recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		waitFor(() -> text(screen.get(), R.id.xtxtvwmsg).length() > 0);
		assertEquals(context.getString(R.string.alert_send_message), text(screen.get(), R.id.xtxtvwmsg));
	}

	@Test
	public void leavingTheScreenStopsItsTimersAndLocationUpdates() {
		// left during the countdown, and while the alert waits for its answer
		for (int seconds : new int[] { 3, 6 }) {
			org.robolectric.android.controller.ActivityController<BaseDetailsActivity> screen = sosScreen();
			synchronized (SchoolServer.start()) { // the server does not answer before the screen is left
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
				screen.pause().stop().destroy();
				// A fix after destroy would only reach a screen that still listens, and 61 more
				// seconds would fire any timer left running.
				move(location, 39.799, -89.644);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
			}
		}
		// Only the six-second pass sent its alert, so exactly one alerts/send call is recorded and
		// no dialog was ever shown.
		waitFor(() -> SchoolServer.start().lastCall("alerts/send") != null); // sent before the second left
		assertEquals(1, SchoolServer.start().calls().stream().filter(c -> c.path.equals("alerts/send")).count());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
