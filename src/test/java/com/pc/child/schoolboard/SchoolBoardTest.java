/*
 * Robolectric tests of the school tabs screen for notices, homework, messages, emergency messages
 * and the timetable, all run against the local SchoolServer. Before each test, a child and a plan
 * are stored in preferences. Each test then opens BaseTabsActivity at a tab index, using the
 * intent ModuleMaster.navigateToSchool builds, finds that tab's fragment and waits for its list to
 * reach an exact row count. Tests change server answers by editing the shared data JSON, take the
 * device offline through the shadow ConnectivityManager, and check requests through SchoolServer's
 * recorded calls.
 */
package com.pc.child.schoolboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.ServerTest;
import com.pc.child.activities.DashBoardActivity;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.base.BaseTabsActivity;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.helpers.SubscriptionUtility;
import com.pc.child.listfragments.HomeworkListFragment;
import com.pc.child.listfragments.MessageListFragment;
import com.pc.child.listfragments.NoticesListFragment;
import com.pc.child.listfragments.TimeTableListFragment;
import com.pc.child.offlinedata.DB;
import com.pc.child.server.SchoolServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The school tabs I: notices, homework, messages, emergency messages and the timetable. */
public class SchoolBoardTest extends ServerTest {
	/**
	 * Application context used for preferences, the offline DB and the connectivity service.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * The server's live seed JSON. Rows added to its lists or removed from them change what later
	 * requests return; for example, the notice put before a pull shows up as a new first row.
	 */
	private JSONObject data;

	@Before
	public void signIn() throws Exception {
		data = SchoolServer.start().data();
		// Cleared before any screen is built, together with the child and plan below.
		SubscriptionUtility.ISVISIBLE = false;
		// The first seed child becomes the signed-in child. Tests that remove children index 0
		// make the server answer "Unknown user".
		PreferenceManager.saveChildDetails(ctx, SchoolServer.list(data, "children").getJSONObject(0).toString());
		// The plan's permissions decide which modules are enabled.
		// aSwitchedOffModuleShowsTheSubscribeDialog edits this plan and saves it again.
		PreferenceManager.setRollPermissionMenuDetails(ctx, data.getJSONObject("plan").toString());
	}

	/** Opens the school tabs at index with the intent ModuleMaster builds (extras added to it). */
	private BaseTabsActivity school(int index, String... extra) {
		// A throwaway launcher activity, so the intent ModuleMaster starts can be captured from
		// its shadow instead of being built by hand.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ModuleMaster.navigateToSchool(from, index);
		Intent i = shadowOf(from).getNextStartedActivity();
		if (extra.length > 0)
			i.putExtra(extra[0], extra[1]);
		return Robolectric.buildActivity(BaseTabsActivity.class, i).setup().visible().get();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T page(Activity a, Class<T> c, String data) {
		for (Fragment f : ((BaseTabsActivity) a).getSupportFragmentManager().getFragments())
			if (c.isInstance(f) && (data == null || data.equals(f.getArguments().getString("data"))))
				return (T) f;
		throw new AssertionError("no page " + c);
	}

	/** Waits until the page's list shows count rows. */
	private static ListView rows(ListFragment f, int count) {
		waitFor(() -> f.getListView().getAdapter() != null && f.getListView().getAdapter().getCount() == count);
		return f.getListView();
	}

	/**
	 * Renders the row freshly through getView with no convertView, so rows outside the visible
	 * area can also be read.
	 */
	private static String text(ListView l, int row, int id) {
		return ((TextView) l.getAdapter().getView(row, null, l).findViewById(id)).getText().toString();
	}

	private static boolean shown(ListView l, int row, int id) {
		return l.getAdapter().getView(row, null, l).findViewById(id).getVisibility() == android.view.View.VISIBLE;
	}

	/**
	 * Setting the refreshing state from a given end starts the fragment's load as a user pull
	 * would. The tests then see a notices/list call whose scrollfor is "older" for the end and
	 * "newer" for the start.
	 */
	private static void pull(PullToRefreshListFragment f, Mode from) {
		f.getPullToRefreshListView().setRefreshing(from);
	}

	/**
	 * Parameters of the most recent request to path. If no such request was made, this throws
	 * NullPointerException.
	 */
	private static JSONObject call(String path) {
		return SchoolServer.start().lastCall(path).params;
	}

	/** The number of calls to path once the app has had half a second to send any. */
	private static long settledCalls(String path) {
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
		return SchoolServer.start().calls().stream().filter(c -> c.path.equals(path)).count();
	}

	/** Taps row; returns the screen it opens, opened. */
	private static Activity tap(Activity a, ListView l, int row) {
		// Row index is passed as both position and id. The started intent must be
		// BaseDetailsActivity, otherwise the assertion fails before anything is built.
		l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BaseDetailsActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(BaseDetailsActivity.class, next).setup().visible().get();
	}

	private static String shownText(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Presses back on a details screen; returns the tab index of the school tabs it opens. */
	private static int back(Activity details) {
		details.onBackPressed();
		assertTrue(details.isFinishing());
		// The screen must be finishing and must have started the school tabs again. -1 means the
		// intent carried no selected_index.
		return shadowOf(details).getNextStartedActivity().getIntExtra("selected_index", -1);
	}

	@Test
	public void noticesPageBothEndsSearchAndOpenWithSetReadForUnreadOnly() throws Exception {
		BaseTabsActivity a = school(0);
		NoticesListFragment f = page(a, NoticesListFragment.class, null);
		// The first page holds 5 notices: row 0 is unread (no tick) and row 1 has an attachment.
		ListView l = rows(f, 5);
		assertEquals("Lunch menu", text(l, 0, R.id.xtxtvwsubject));
		assertFalse(shown(l, 0, R.id.tickIsRead));
		assertTrue(shown(l, 1, R.id.xtxtvdocumentattached));

		// Pulling from the end asks for notices older than id 3, the last row shown, and adds 2
		// rows.
		pull(f, Mode.PULL_FROM_END);
		rows(f, 7);
		assertEquals("older", call("notices/list").getString("scrollfor"));
		assertEquals("3", call("notices/list").getString("id"));
		assertEquals("Welcome back", text(l, 6, R.id.xtxtvwsubject));
		assertTrue(shown(l, 6, R.id.tickIsRead));

		// A notice added on the server side is returned by the next pull from the start, which
		// asks for notices newer than id 7, the current first row.
		SchoolServer.list(data, "notices").put(new JSONObject("{id: 9, schoolid: 1, subject: 'Book fair',"
				+ " message: 'Friday', createdtime: '2025-05-10 08:00:00', filepath: null}"));
		pull(f, Mode.PULL_FROM_START);
		rows(f, 8);
		assertEquals("newer", call("notices/list").getString("scrollfor"));
		assertEquals("7", call("notices/list").getString("id"));
		assertEquals("Book fair", text(l, 0, R.id.xtxtvwsubject));

		// Search ignores case, so "FAIR" keeps both "Book fair" and "Science fair".
		f.onQueryTextChange("FAIR");
		ListView found = rows(f, 2);
		assertEquals("Science fair", text(found, 1, R.id.xtxtvwsubject));

		// Opening unread notice 6 sends notices/setread, and the server records the reader in that
		// notice's readby list.
		Activity details = tap(a, found, 1);
		waitFor(() -> SchoolServer.start().lastCall("notices/setread") != null);
		assertEquals("6", call("notices/setread").getString("id"));
		assertEquals("[101]", SchoolServer.find(SchoolServer.list(data, "notices"), "id", 6).getJSONArray("readby").toString());
		assertEquals("Science fair", shownText(details, R.id.xtxtvwsubject));
		assertEquals("Projects are due on 20 May. See the attached guide.", shownText(details, R.id.xtxtvwmessage));
		assertEquals("http://localhost:8765/files/science-fair.pdf", shownText(details, R.id.xtxtvwdocument));
		// Back reopens the tabs at the notices tab, index 0.
		assertEquals(0, back(details));

		f.onQueryTextChange("");
		// Clearing the query brings back all 8 rows. Opening a read notice must leave the set-read
		// count at 1.
		tap(a, rows(f, 8), 7); // "Welcome back" is read: no set-read call
		assertEquals(1, settledCalls("notices/setread"));
	}

	@Test
	public void noticesOfflineShowTheCopyKeptInTheDb() throws Exception {
		// The first online load also stores the 5 notices in the DB; the wait makes sure the copy
		// exists before going offline.
		rows(page(school(0), NoticesListFragment.class, null), 5);
		waitFor(() -> new DB(ctx).getCount("notices") == 5);
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network is how the app sees no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		int calls = SchoolServer.start().calls().size();
		// Opened offline, the screen shows the stored copy, shows the no_internet alert and sends
		// no request, so the call count stays at `calls`.
		BaseTabsActivity a = school(0);
		ListView l = rows(page(a, NoticesListFragment.class, null), 5);
		assertEquals("Lunch menu", text(l, 0, R.id.xtxtvwsubject));
		assertFalse(shown(l, 1, R.id.xtxtvdocumentattached)); // the copy keeps no file path
		assertEquals(ctx.getString(R.string.no_internet),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(calls, SchoolServer.start().calls().size());

		shadowOf(cm).setActiveNetworkInfo(online);
		// Once back online, retry sends exactly one request, and the server rows replace the copy,
		// as the attachment icon on row 1 shows.
		shadowOf(a).clickMenuItem(R.id.action_retry);
		waitFor(() -> SchoolServer.start().calls().size() == calls + 1 && shown(l, 1, R.id.xtxtvdocumentattached));
	}

	@Test
	public void homeworkPagesSearchesOpensDetailsAndTheDownloadIconOpensTheFile() throws Exception {
		// Tab index 2 is homework.
		BaseTabsActivity a = school(2);
		HomeworkListFragment f = page(a, HomeworkListFragment.class, null);
		ListView l = rows(f, 5);
		assertEquals("English", text(l, 0, R.id.xtxtvwhomeworktitle));
		assertEquals("2025-05-08", text(l, 0, R.id.xtxtvwassigneddate));
		assertEquals("2025-05-12", text(l, 0, R.id.xtxtvwduedate));
		assertFalse(shown(l, 0, R.id.ximgbtndownload));

		pull(f, Mode.PULL_FROM_END);
		rows(f, 7); // 3 is another class's
		assertEquals("Maths", text(l, 6, R.id.xtxtvwhomeworktitle));

		// The download icon starts an ACTION_VIEW intent on the file URL instead of the details
		// screen.
		l.getAdapter().getView(4, null, l).findViewById(R.id.ximgbtndownload).performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost:8765/files/flower.pdf", view.getDataString());

		// The lowercase query matches "English" titles; the second of the 2 matches opens.
		f.onQueryTextChange("english");
		Activity details = tap(a, rows(f, 2), 1);
		assertEquals("English", shownText(details, R.id.xedttxttitle));
		assertEquals("Write a short story about a rainy day.", shownText(details, R.id.xedttxtmessage));
		assertEquals("2025-04-29", shownText(details, R.id.xedttxtassigneddate));
		assertEquals("2025-05-02", shownText(details, R.id.xedttxtduedate));
		assertEquals("http://localhost:8765/files/story-guide.pdf", shownText(details, R.id.xtxtvwdocument));
		details.onBackPressed();
		assertTrue(details.isFinishing());
	}

	@Test
	public void messagesAndEmergencyMessagesSetReadOnlyUnreadAndReturnToTheirTab() throws Exception {
		// Tab index 6 holds the normal messages.
		BaseTabsActivity a = school(6);
		MessageListFragment f = page(a, MessageListFragment.class, "normal");
		ListView l = rows(f, 5);
		assertEquals("Well done on the spelling bee!", text(l, 0, R.id.xtxtvwsubject));
		pull(f, Mode.PULL_FROM_END);
		// Pulling from the end adds 1 older message, for 6 rows.
		rows(f, 6);
		f.onQueryTextChange("boots");
		// Tapping a message that is already read must not send messages/setread; settledCalls
		// confirms 0 after back.
		Activity details = tap(a, rows(f, 1), 0); // read already: no set-read call
		assertEquals("Messages", details.getTitle().toString());
		assertEquals(6, back(details));
		assertEquals(0, settledCalls("messages/setread"));

		f.onQueryTextChange("");
		// Row 0, message 9, is unread. Opening it sends set-read, and the server stores isread as
		// 1.
		details = tap(a, rows(f, 6), 0);
		waitFor(() -> SchoolServer.start().lastCall("messages/setread") != null);
		assertEquals(1, SchoolServer.find(SchoolServer.list(data, "messages"), "id", 9).getInt("isread"));
		assertEquals("Well done on the spelling bee!", shownText(details, R.id.xtxtvwmessage));

		// Tab index 5 holds the emergency messages, and back returns there instead of to tab 6.
		a = school(5);
		l = rows(page(a, MessageListFragment.class, "emergency"), 2);
		details = tap(a, l, 0);
		assertEquals("Emergency Messages", details.getTitle().toString());
		assertEquals("The water supply is off; bring a water bottle.", shownText(details, R.id.xtxtvwmessage));
		assertEquals(5, back(details));
	}

	@Test
	public void timetableShowsTheChosenDayAndOpensPeriodsButNotRecess() throws Exception {
		String[] days = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
		// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes days. On Sunday
		// (0) or Saturday (6) the spinner, which has 5 days, starts on Monday instead.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		BaseTabsActivity a = school(7);
		TimeTableListFragment f = page(a, TimeTableListFragment.class, null);
		Spinner spinner = (Spinner) f.getView().findViewById(R.id.xspnrdays);
		waitFor(() -> spinner.getCount() == 5 && f.getListView().getAdapter() != null);
		assertEquals(today == 0 || today == 6 ? "Monday" : days[today], spinner.getSelectedItem());

		// Spinner entry 0 shows three rows: Maths, a recess row and Science.
		spinner.setSelection(0);
		ListView l = rows(f, 3);
		assertEquals("Maths", text(l, 0, R.id.xtxtvwdate));
		assertEquals("08:30 AM - 09:15 AM", text(l, 0, R.id.xtxtvwsubject).toUpperCase(Locale.US));
		assertEquals("RECESS", text(l, 1, R.id.xtxtvwdate));
		// Clicking the recess row must start no activity.
		l.performItemClick(null, 1, 1);
		assertNull(shadowOf(a).getNextStartedActivity());
		Activity details = tap(a, l, 2);
		assertEquals("Period 2", shownText(details, R.id.xtxtvwperiod));
		assertEquals("Science", shownText(details, R.id.xtxtvwsubjectname));
		assertEquals("David Miller", shownText(details, R.id.xtxtvwteachername));
		details.onBackPressed();
		assertTrue(details.isFinishing());

		// A "day" extra opens the timetable on that day instead of today's; Thursday has one
		// period.
		TimeTableListFragment thursday = page(school(7, "day", "Thursday"), TimeTableListFragment.class, null);
		ListView t = rows(thursday, 1);
		assertEquals("Geography", text(t, 0, R.id.xtxtvwdate));
	}

	@Test
	public void aSwitchedOffModuleShowsTheSubscribeDialogAndOkReturnsToTheDashboard() throws Exception {
		// Setting isenabled to "0" on the Homework permission and saving the plan again switches
		// that module off before the tab opens.
		JSONArray plan = data.getJSONObject("plan").getJSONArray("permissions");
		for (int i = 0; i < plan.length(); i++)
			if (plan.getJSONObject(i).getString("title").equals("Homework"))
				plan.getJSONObject(i).put("isenabled", "0");
		PreferenceManager.setRollPermissionMenuDetails(ctx, data.getJSONObject("plan").toString());
		BaseTabsActivity a = school(2);
		// ProgressDialog extends AlertDialog, so a loading dialog is skipped while waiting for the
		// Subscribe dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Subscribe", shadowOf(d).getTitle().toString());
		// The negative button of the Subscribe dialog leads back to DashBoardActivity.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(DashBoardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPeriodTimeWithoutSecondsOpensItsDetails() throws Exception {
		JSONArray periods = SchoolServer.list(data, "timetables").getJSONObject(0).getJSONArray("periods");
		// A start time with no seconds part. The details screen must still open, and it shows an
		// empty start before " - 10:15 AM".
		SchoolServer.find(periods, "id", 3).put("starttime", "09:30");
		BaseTabsActivity a = school(7);
		TimeTableListFragment f = page(a, TimeTableListFragment.class, null);
		Spinner spinner = (Spinner) f.getView().findViewById(R.id.xspnrdays);
		waitFor(() -> spinner.getCount() == 5 && f.getListView().getAdapter() != null);
		spinner.setSelection(0);
		Activity details = tap(a, rows(f, 3), 2);
		assertEquals("Science", shownText(details, R.id.xtxtvwsubjectname));
		assertEquals(" - 10:15 AM", shownText(details, R.id.xtxtvwsubjecttime).toUpperCase(Locale.US));
	}

	@Test
	public void noticesPullAfterAFailedFirstLoadLoadsThemAndAFailedPullEnds() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		NoticesListFragment f = page(school(0), NoticesListFragment.class, null);
		// Offline with no stored copy, the list's empty view shows the no-offline-data text.
		waitFor(() -> ((TextView) f.getListView().getEmptyView()).getText().toString().equals("No offline data available."));
		shadowOf(cm).setActiveNetworkInfo(online);
		pull(f, Mode.PULL_FROM_START);
		// After a failed first load, a pull from the start loads the 5 notices.
		rows(f, 5);
		waitFor(() -> !f.getPullToRefreshListView().isRefreshing());
		// A notice whose id is not a number makes the server fail. The pull from the end must
		// still stop refreshing.
		SchoolServer.list(data, "notices").put(new JSONObject("{id: 'x', schoolid: 1}")); // the server fails
		pull(f, Mode.PULL_FROM_END);
		waitFor(() -> !f.getPullToRefreshListView().isRefreshing());
	}

	@Test
	public void noticesPageLeftBeforeTheStoredCopyOrTheAnswerArrives() throws Exception {
		// With AsyncTasks run inline, the offline DB read below finishes at once, but its result
		// waits for the next idle of the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the stored copy is read at once and handed over at the next idle
		BaseTabsActivity a = school(0);
		NoticesListFragment f = page(a, NoticesListFragment.class, null);
		rows(f, 5);
		List<Object> answered = new ArrayList<>();
		MyApplication.getInstance().getRequestQueue().addRequestFinishedListener(r -> answered.add(r.getTag()));
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		pull(f, Mode.PULL_FROM_START); // no connection: the stored copy is read
		shadowOf(cm).setActiveNetworkInfo(online);
		SchoolServer.list(data, "notices").put(new JSONObject("{id: 'x', schoolid: 1}")); // the server fails
		pull(f, Mode.PULL_FROM_END);
		// Switching to tab 3 and then tab 4 removes the notices page's view while both the stored
		// copy and the failing reply are pending.
		a.getSupportActionBar().setSelectedNavigationItem(3);
		a.getSupportActionBar().setSelectedNavigationItem(4); // before either arrives, the notices page's view goes
		assertNull(f.getView());
		// Waits until the failing request, tagged notice_api, has finished. The test passes only
		// if handing both results to a page with no view throws nothing.
		waitFor(() -> answered.contains("notice_api"));
	}

	/** Sets the device's network (null: offline); returns the one it had. */
	private static NetworkInfo network(NetworkInfo info) {
		// Uses the application's connectivity service, so it works without a test instance.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo had = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(info);
		return had;
	}

	/** Pulls f's list from that end and waits until its pull indicator has stopped. */
	private static void pullEnds(PullToRefreshListFragment f, Mode from) {
		pull(f, from);
		waitFor(() -> !f.getPullToRefreshListView().isRefreshing());
	}

	@Test
	public void homeworkPullsEndWhenNothingIsLoadedOfflineOrTheServerFails() throws Exception {
		// Offline during the first load, so the homework list starts empty.
		NetworkInfo online = network(null);
		BaseTabsActivity a = school(2);
		HomeworkListFragment f = page(a, HomeworkListFragment.class, null);
		network(online);
		// With nothing loaded there is no id to page from, yet the pull must still stop
		// refreshing.
		pullEnds(f, Mode.PULL_FROM_START); // the first load failed: nothing to page from
		shadowOf(a).clickMenuItem(R.id.action_retry);
		rows(f, 5);
		network(null);
		// Offline, a pull from the start must end without changing the rows.
		pullEnds(f, Mode.PULL_FROM_START);
		network(online);
		// A homework row whose id is not a number makes the next request fail.
		SchoolServer.list(data, "homework").put(new JSONObject("{id: 'x', schoolid: 1, classroom: '5B'}")); // the server fails
		pullEnds(f, Mode.PULL_FROM_END);
		SchoolServer.list(data, "children").remove(0); // the server answers "Unknown user"
		pullEnds(f, Mode.PULL_FROM_START);
		// After the offline pull, the failed pull and the unknown-user pull, the 5 rows from the
		// retry are still shown.
		assertEquals(5, f.getListView().getCount());
	}

	@Test
	public void messagePullsEndWhenNothingIsLoadedOfflineOrTheServerFails() throws Exception {
		// The same sequence as the homework test, on the normal messages tab, with the pull ends
		// swapped.
		NetworkInfo online = network(null);
		BaseTabsActivity a = school(6);
		MessageListFragment f = page(a, MessageListFragment.class, "normal");
		network(online);
		pullEnds(f, Mode.PULL_FROM_END); // the first load failed: nothing to page from
		shadowOf(a).clickMenuItem(R.id.action_retry);
		rows(f, 5);
		network(null);
		pullEnds(f, Mode.PULL_FROM_END);
		network(online);
		SchoolServer.list(data, "messages").put(new JSONObject("{id: 'x', userid: 101, type: 'normal'}")); // the server fails
		pullEnds(f, Mode.PULL_FROM_START);
		SchoolServer.list(data, "children").remove(0); // the server answers "Unknown user"
		pullEnds(f, Mode.PULL_FROM_END);
		assertEquals(5, f.getListView().getCount());
	}
}
