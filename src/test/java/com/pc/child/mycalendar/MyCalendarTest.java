/*
 * Tests of the events calendar, the events list and details, the reminders list and details, and
 * the reminder alarm. Before each test the first child is signed in and the role's menu
 * permissions are fetched, since Add checks the plan's reminder limit. Screens are reached through
 * the dashboard drawer or a ModuleMaster call; the intent each one starts is then built into an
 * activity with open. Tests edit the server's reminders through reminder(id) to change its
 * answers, and check alarms through the shadow AlarmManager.
 */
package com.pc.child.mycalendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.ServerTest;
import com.pc.child.activities.DashBoardActivity;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.base.BaseTabsActivity;
import com.pc.child.calendarfragments.EventsCalendarFragment;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.helpers.RolePermissionTask;
import com.pc.child.listfragments.ReminderListFragment;
import com.pc.child.models.AlarmTasks;
import com.pc.child.models.Event;
import com.pc.child.models.EventDate;
import com.pc.child.models.Reminder;
import com.pc.child.navigationdrawer.NavigationItem;
import com.pc.child.offlinedata.DB;
import com.pc.child.server.SchoolServer;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

/** My calendar: the events calendar, list and details, the reminders list and details, and the reminder alarm. */
public class MyCalendarTest extends ServerTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The same id, title and time as the server's reminder 1, so editing, discarding or firing it
	 * acts on that server row.
	 */
	private final Reminder library = new Reminder(1, "Library books", "Take the library books back.", "2030-06-10", "07:30:00");

	/** Signs in the seed child Sam and fetches the plan's permissions, as the login does. */
	@Before
	public void signIn() throws Exception {
		PreferenceManager.saveChildDetails(app, SchoolServer.list(SchoolServer.start().data(), "children").getJSONObject(0).toString());
		new RolePermissionTask(app).checkRollId();
		// The wait ends once the menu permissions are stored, which the reminder count-limit tests
		// need before any screen opens.
		waitFor(() -> !PreferenceManager.getRollPermissionMenuDetails(app).isEmpty());
	}

	/** Taps the dashboard drawer's item with this label; returns the screen it opens. */
	private static Intent drawer(int label) {
		// A fresh dashboard each time; the drawer item is found by its label text, not its
		// position.
		Activity a = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
		ListView drawer = (ListView) a.findViewById(R.id.navigation_drawer);
		for (int i = 0; i < drawer.getCount(); i++)
			if (((NavigationItem) drawer.getItemAtPosition(i)).getText().equals(a.getString(label)))
				drawer.performItemClick(null, i, i);
		// If no label matched nothing was started, and the intent returned is null.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The screen a ModuleMaster call opens. */
	private static Intent navigated(Consumer<Activity> call) {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		call.accept(a);
		return shadowOf(a).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().visible().get();
	}

	@SuppressWarnings("unchecked")
	private static <F extends Fragment> F fragment(Activity a, Class<F> c) {
		for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
			if (c.isInstance(f))
				return (F) f;
		// Returns null for a missing fragment, and a test that uses the result then fails on it.
		return null;
	}

	private static Date day(String d) throws Exception {
		// A ten-character date gets " 00:00" appended so both date-only and date-and-minute
		// strings parse with one pattern.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(d.length() > 10 ? d : d + " 00:00");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int type(Intent i) {
		// The extra holds the string resource id that names the fragment to show; 0 when absent.
		return i.getIntExtra("type", 0);
	}

	private static JSONObject reminder(int id) throws Exception {
		// Reads the server's live reminder by id; null once the server has deleted it.
		return SchoolServer.find(SchoolServer.list(SchoolServer.start().data(), "reminders"), "id", id);
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	/** Taps the calendar's cell of day d (yyyy-MM-dd) in the shown month; returns whether it is marked. */
	private static boolean tapDay(View root, String d) {
		// Searches the view tree depth-first for a Caldroid grid, which shows the month in the
		// calendar tab and in the date-picker dialog alike.
		if (root instanceof GridView && ((GridView) root).getAdapter() instanceof CaldroidGridAdapter) {
			GridView grid = (GridView) root;
			CaldroidGridAdapter adapter = (CaldroidGridAdapter) grid.getAdapter();
			for (int p = 0; p < adapter.getCount(); p++)
				if (adapter.getDatetimeList().get(p).format("YYYY-MM-DD").equals(d)) {
					// The cell view is built fresh from the adapter, and its event bar's tag marks
					// a day with events.
					View cell = adapter.getView(p, null, grid);
					grid.performItemClick(cell, p, p);
					View bar = cell.findViewById(R.id.eventbar);
					// A cell without an event bar, as in the picker dialog, counts as marked.
					return bar == null || bar.getTag() != null;
				}
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
			if (tapDay(((ViewGroup) root).getChildAt(i), d))
				return true;
		return false;
	}

	/** Opens the events calendar from the drawer and waits for its event dates. */
	private static BaseTabsActivity calendar() {
		Intent i = drawer(R.string.calendar_title);
		assertEquals(0, i.getIntExtra("selected_index", -1));
		BaseTabsActivity a = open(BaseTabsActivity.class, i);
		// The calendar is ready once the application holds its event dates.
		waitFor(() -> ((MyApplication) a.getApplication()).getEventDates().size() > 0);
		return a;
	}

	/** The events list as a tap on 13 June 2030 in the calendar opens it. */
	private static Intent tapJune13(BaseTabsActivity a) throws Exception {
		EventsCalendarFragment calendar = fragment(a, EventsCalendarFragment.class);
		calendar.moveToDate(day("2030-06-13"));
		// Idling the main looper lets the grid redraw the moved-to month before its cells are
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// An unmarked day starts nothing; only a marked day opens the events list.
		assertFalse(tapDay(calendar.getView(), "2030-06-15"));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(tapDay(calendar.getView(), "2030-06-13"));
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void calendarMarksEveryDayOfEachEventAndOpensTheListOfAMarkedDay() throws Exception {
		BaseTabsActivity a = calendar();
		// Each EventDate is written as its date and its number of events, so an event that spans
		// several days shows up on each of them.
		StringBuilder days = new StringBuilder();
		for (EventDate d : ((MyApplication) a.getApplication()).getEventDates())
			days.append(d.getDate()).append(':').append(d.getDateEvents().size()).append(' ');
		// Summer Camp covers 12 to 14 June; Parents' Evening is on the 13th; another school's day is left out
		assertEquals("2025-05-20:1 2030-06-12:1 2030-06-13:2 2030-06-14:1 2030-06-20:1 ", days.toString());
		// The info menu shows the legend in a popup, and its dismiss button closes it.
		shadowOf(a).clickMenuItem(R.id.action_info);
		PopupWindow legend = shadowOf((android.app.Application) a.getApplication()).getLatestPopupWindow();
		assertTrue(legend.isShowing());
		legend.getContentView().findViewById(R.id.popupdismiss).performClick();
		assertFalse(legend.isShowing());
		Intent list = tapJune13(a);
		// The list intent carries the tapped day as its data.
		assertEquals(R.string.EVENT_LIST_FRAGMENT, type(list));
		assertEquals(day("2030-06-13"), list.getSerializableExtra("data"));
	}

	@Test
	public void eventsListGroupsByDateAndAFutureEventGetsAReminder() throws Exception {
		BaseDetailsActivity list = open(BaseDetailsActivity.class, tapJune13(calendar()));
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		StringBuilder rows = new StringBuilder();
		for (int p = 0; p < lv.getCount(); p++) {
			Object item = lv.getItemAtPosition(p);
			rows.append(item instanceof Event ? ((Event) item).getTitle() : item).append('|');
		}
		assertEquals("MAY 20, 2025|Science Fair|JUNE 12, 2030|Summer Camp|JUNE 13, 2030|Summer Camp|Parents' Evening|"
				+ "JUNE 14, 2030|Summer Camp|JUNE 20, 2030|Dentist|", rows.toString());
		// The list opens scrolled to the tapped day: position 4 is that day's header, after two
		// headers and two events above it.
		assertEquals(4, lv.getFirstVisiblePosition());

		// Position 1 is an event already past, whose details hide the reminder section.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		BaseDetailsActivity past = open(BaseDetailsActivity.class, shadowOf(list).getNextStartedActivity());
		assertEquals("Science Fair", text(past, R.id.xedttxteventtitle));
		assertEquals(View.GONE, past.findViewById(R.id.linlayreminderevent).getVisibility());

		// Position 6 is the future evening event; checking its reminder adds a reminder on the
		// server, sets an alarm and returns to the list.
		lv.performItemClick(lv.getAdapter().getView(6, null, lv), 6, 6);
		Intent i = shadowOf(list).getNextStartedActivity();
		assertEquals(R.string.EVENT_DETAILS_FRAGMENT, type(i));
		BaseDetailsActivity d = open(BaseDetailsActivity.class, i);
		assertEquals("June 13, 2030", text(d, R.id.xedttxteventfromdate));
		assertEquals("06:00 PM", text(d, R.id.xedttxteventfromtime));
		assertEquals("08:00 PM", text(d, R.id.xedttxteventtotime));
		d.findViewById(R.id.remindercheckbox).performClick();
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		Intent back = shadowOf(d).getNextStartedActivity();
		assertEquals(R.string.EVENT_LIST_FRAGMENT, type(back));
		// The list opened again still has its eleven rows: the reminder adds nothing to it.
		assertEquals(11, ((ListView) open(BaseDetailsActivity.class, back).findViewById(android.R.id.list)).getCount());
		assertEquals(View.GONE, d.findViewById(R.id.linlayreminderevent).getVisibility());
		JSONObject r = reminder(5);
		assertEquals("Parents' Evening|Meet the class teachers.|2030-06-13 18:00:00|101", r.getString("title") + "|"
				+ r.getString("remindernote") + "|" + r.getString("alertreminderdate") + "|" + r.getInt("userid"));
		// The alarm fires at the event's start time.
		assertEquals(day("2030-06-13 18:00").getTime(), alarms().peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void remindersListPagesSearchesAndIsKeptOffline() throws Exception {
		Intent i = drawer(R.string.reminders);
		// The reminders item opens the tabs at index 1, showing the two pending reminders.
		assertEquals(1, i.getIntExtra("selected_index", -1));
		BaseTabsActivity a = open(BaseTabsActivity.class, i);
		ReminderListFragment f = fragment(a, ReminderListFragment.class);
		waitFor(() -> f.getListView().getCount() == 2);
		assertEquals("Swimming kit|Library books|", titles(f));
		View row = f.getListView().getAdapter().getView(0, null, f.getListView());
		// A row splits the reminder's time into a date field and a time field in twelve-hour form.
		assertEquals("June 11, 2030 07:45 AM", ((TextView) row.findViewById(R.id.xtxtvwreminderdate)).getText() + " "
				+ ((TextView) row.findViewById(R.id.xtxtvwremindertime)).getText());

		SchoolServer.list(SchoolServer.start().data(), "reminders").put(new JSONObject().put("id", 9).put("userid", 101)
				.put("title", "Gym kit").put("remindernote", "PE on Monday.").put("alertreminderdate", "2030-06-16 07:00:00")
				.put("status", "pending"));
		// A pull from the start brings the new reminder to the top, and the search then keeps the
		// two titles that contain "kit".
		f.getPullToRefreshListView().setRefreshing(Mode.PULL_FROM_START);
		waitFor(() -> f.getListView().getCount() == 3);
		assertEquals("Gym kit|Swimming kit|Library books|", titles(f));
		f.onQueryTextChange("kit");
		assertEquals("Gym kit|Swimming kit|", titles(f));

		// Once all three are stored, an offline retry shows the stored rows, in the order the DB
		// gives them.
		waitFor(() -> new DB(app).getAllReminders().size() == 3);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf(a).clickMenuItem(R.id.action_retry);
		waitFor(() -> titles(f).equals("Library books|Swimming kit|Gym kit|"));
	}

	private static String titles(ReminderListFragment f) {
		StringBuilder s = new StringBuilder();
		for (int p = 0; p < f.getListView().getCount(); p++)
			s.append(((Reminder) f.getListView().getItemAtPosition(p)).getTitle()).append('|');
		return s.toString();
	}

	@Test
	public void addFollowsThePlansCountLimitForReminders() throws Exception {
		BaseTabsActivity a = open(BaseTabsActivity.class, drawer(R.string.reminders));
		ReminderListFragment f = fragment(a, ReminderListFragment.class);
		waitFor(() -> f.getListView().getCount() == 2);
		// The module count stored in preferences follows the list: two rows give "2", and Add
		// still opens a new reminder with id 0.
		assertEquals("2", PreferenceManager.getModuleCount(a, "Reminders"));
		shadowOf(a).clickMenuItem(R.id.action_add);
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(R.string.REMINDERS_DETAILS_FRAGMENT, type(add));
		assertEquals(0, ((Reminder) add.getSerializableExtra("data")).getId());

		// a third reminder reaches the plan's usage_limit of 3: Add then offers the subscription
		SchoolServer.list(SchoolServer.start().data(), "reminders").getJSONObject(2).put("status", "pending");
		shadowOf(a).clickMenuItem(R.id.action_retry);
		waitFor(() -> f.getListView().getCount() == 3);
		shadowOf(a).clickMenuItem(R.id.action_add);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Subscribe", shadowOf(dialog).getTitle());
		assertNull(shadowOf(a).getNextStartedActivity());
		// The negative button of the subscription dialog leads to the dashboard.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DashBoardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pullsKeepTheReminderCountPastTheLimit() throws Exception {
		for (int id = 11; id <= 14; id++) // six pending: a page of five and one older
			SchoolServer.list(SchoolServer.start().data(), "reminders").put(new JSONObject(reminder(1).toString()).put("id", id));
		BaseTabsActivity a = open(BaseTabsActivity.class, drawer(R.string.reminders));
		ReminderListFragment f = fragment(a, ReminderListFragment.class);
		waitFor(() -> f.getListView().getCount() == 5);
		// A pull from the start brings nothing new; the pull from the end then adds the sixth
		// reminder.
		f.getPullToRefreshListView().setRefreshing(Mode.PULL_FROM_START); // nothing newer
		waitFor(() -> !f.getPullToRefreshListView().isRefreshing());
		f.getPullToRefreshListView().setRefreshing(Mode.PULL_FROM_END);
		waitFor(() -> f.getListView().getCount() == 6);
		// The count keeps going past the limit (six), and Add still offers the subscription.
		assertEquals("6", PreferenceManager.getModuleCount(a, "Reminders"));
		shadowOf(a).clickMenuItem(R.id.action_add);
		assertEquals("Subscribe", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Sets the time picker of the reminder screen to h:m. */
	private static void pickTime(Activity d, int h, int m) {
		d.findViewById(R.id.xedttxteventfromtime).performClick();
		// The click posts the picker, so the looper is idled before the dialog is taken, and again
		// after the set so the field is updated.
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog picker = (TimePickerDialog) ShadowAlertDialog.getLatestDialog();
		picker.updateTime(h, m);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void reminderDetailsRefuseEmptyAndPastThenAddEditAndDiscard() throws Exception {
		// With null the details open for a new reminder, on today's date.
		BaseDetailsActivity d = open(BaseDetailsActivity.class, navigated(c -> ModuleMaster.navigateToRemindersDetails(c, null)));
		String today = new SimpleDateFormat("MMMM dd, yyyy").format(new Date());
		assertEquals(today, text(d, R.id.xedttxteventfromdate));
		d.findViewById(R.id.xbtnsave1).performClick();
		// An empty save sets errors on the title and the time and sends nothing.
		assertNotNull(((TextView) d.findViewById(R.id.xedttxteventtitle)).getError());
		assertNotNull(((TextView) d.findViewById(R.id.xedttxteventfromtime)).getError());

		((TextView) d.findViewById(R.id.xedttxteventtitle)).setText("Gym kit");
		((TextView) d.findViewById(R.id.xedttxteventdescription)).setText("PE on Monday.");
		d.findViewById(R.id.xedttxteventfromdate).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		CaldroidFragment dates = (CaldroidFragment) d.getSupportFragmentManager().findFragmentByTag("CALDROID_DIALOG_FRAGMENT");
		// The picker dialog has a minimum date set, and today is tapped in it.
		assertNotNull(dates.getCaldroidData().get(CaldroidFragment._MIN_DATE_TIME));
		assertTrue(tapDay(dates.getDialog().getWindow().getDecorView(), new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		pickTime(d, 0, 0);
		d.findViewById(R.id.xbtnsave1).performClick();
		// Midnight today is already past, so the save is refused with this error and no add
		// request is made.
		assertEquals("Please enter a valid date & time", ((TextView) d.findViewById(R.id.xedttxteventfromtime)).getError());
		assertNull(SchoolServer.start().lastCall("reminders/add"));

		pickTime(d, 23, 59);
		d.findViewById(R.id.xbtnsave1).performClick();
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		assertEquals(1, shadowOf(d).getNextStartedActivity().getIntExtra("selected_index", -1));
		String at = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 23:59:00";
		// 23:59 today is accepted; the server stores the reminder as id 5, and its alarm is set
		// for that minute.
		assertEquals(at, reminder(5).getString("alertreminderdate"));
		assertEquals(day(at.substring(0, 16)).getTime(), alarms().peekNextScheduledAlarm().triggerAtTime);

		Intent edit = navigated(c -> ModuleMaster.navigateToRemindersDetails(c, library));
		BaseDetailsActivity e = open(BaseDetailsActivity.class, edit);
		assertEquals("Library books", text(e, R.id.xedttxteventtitle));
		((TextView) e.findViewById(R.id.xedttxteventdescription)).setText("All three books.");
		e.findViewById(R.id.xbtnsave1).performClick();
		waitFor(() -> shadowOf(e).peekNextStartedActivity() != null);
		assertEquals(1, shadowOf(e).getNextStartedActivity().getIntExtra("selected_index", -1));
		assertEquals("All three books.|2030-06-10 07:30:00", reminder(1).getString("remindernote") + "|"
				+ reminder(1).getString("alertreminderdate"));
		// Editing keeps the date and time, and sets a second alarm alongside the first.
		assertEquals(2, alarms().getScheduledAlarms().size());

		// The reminder is stored locally first, so the discard has a DB row to delete as well as
		// the server's.
		new DB(app).addReminder(library);
		BaseDetailsActivity x = open(BaseDetailsActivity.class, edit);
		shadowOf(x).clickMenuItem(R.id.action_discard);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure, you want to delete?", shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(x).peekNextStartedActivity() != null);
		assertNull(reminder(1));
		// Discarding deletes the server row, cancels its alarm, leaving one, and empties the
		// reminders table.
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertTrue(new DB(app).isEmpty("reminders"));
	}

	/** Fires the alarm that AlarmTasks set for the reminder; returns the screen the app opens. */
	private Intent fire(Reminder r) {
		// The alarm set here is fired through the shadow, and the app then starts the reminder's
		// details from the application context.
		AlarmTasks.setAlarm(r, app);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(R.string.REMINDERS_DETAILS_FRAGMENT, type(navigatedByAlarm(alarm)));
		return lastAlarmScreen;
	}

	/**
	 * The last screen the app opened for a fired alarm; fire returns it after checking its type.
	 */
	private Intent lastAlarmScreen;

	private Intent navigatedByAlarm(ShadowAlarmManager.ScheduledAlarm alarm) {
		alarms().fireAlarm(alarm);
		waitFor(() -> shadowOf((android.app.Application) app).peekNextStartedActivity() != null);
		return lastAlarmScreen = shadowOf((android.app.Application) app).getNextStartedActivity();
	}

	@Test
	public void firedAlarmOpensTheReminderWhereDoneCompletesAndSnoozeMovesIt() throws Exception {
		Intent i = fire(library);
		// A screen opened by an alarm is marked with notify, and it shows done and snooze instead
		// of save.
		assertTrue(i.getBooleanExtra("notify", false));
		new DB(app).addReminder(library);
		BaseDetailsActivity d = open(BaseDetailsActivity.class, i);
		assertEquals("Library books", text(d, R.id.xedttxteventtitle));
		assertEquals(View.GONE, d.findViewById(R.id.xbtnsave1).getVisibility());
		d.findViewById(R.id.xbtnalarmdone).performClick();
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		assertEquals(R.string.REMINDERS_LIST_FRAGMENT, type(shadowOf(d).getNextStartedActivity()));
		// Done marks the reminder completed on the server and removes it from the DB.
		assertEquals("completed", reminder(1).getString("status"));
		assertTrue(new DB(app).isEmpty("reminders"));

		BaseDetailsActivity s = open(BaseDetailsActivity.class, i);
		s.findViewById(R.id.xbtnalarmsnooze).performClick();
		long now = System.currentTimeMillis();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 5 minutes
		waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		long at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(reminder(1).getString("alertreminderdate")).getTime();
		// The snoozed time must fall within two minutes of five minutes from now, and the new
		// alarm is set for exactly that time.
		assertTrue(Math.abs(at - now - 5 * 60000) < 2 * 60000);
		assertEquals(at, alarms().peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void eventTimesNotInHoursMinutesSecondsShowEmpty() {
		BaseDetailsActivity d = open(BaseDetailsActivity.class, navigated(a -> ModuleMaster.navigateToEventDetails(a,
				new Event(3, 1, "Parents' Evening", "Meet the class teachers.", "2030-06-13", "18:00", "2030-06-13", ""))));
		assertEquals("", text(d, R.id.xedttxteventfromtime));
		assertEquals("", text(d, R.id.xedttxteventtotime));
		assertEquals(View.GONE, d.findViewById(R.id.linlayreminderevent).getVisibility());
	}

	@Test
	public void aReminderAnsweredAfterTheEventScreenIsLeftStillSetsItsAlarm() throws Exception {
		ActivityController<BaseDetailsActivity> c = Robolectric.buildActivity(BaseDetailsActivity.class, navigated(a -> ModuleMaster.navigateToEventDetails(a,
				new Event(3, 1, "Parents' Evening", "Meet the class teachers.", "2030-06-13", "18:00:00", "2030-06-13", "20:00:00"))));
		// The reminder is checked and the screen destroyed inside answerAfter, so the server's
		// answer comes after the screen is gone.
		answerAfter(() -> {
			c.setup().get().findViewById(R.id.remindercheckbox).performClick();
			c.pause().stop().destroy();
		});
		waitFor(() -> alarms().peekNextScheduledAlarm() != null);
		// The alarm is still set for the event's start time.
		assertEquals(day("2030-06-13 18:00").getTime(), alarms().peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void reminderPullsFinishAfterAFailedLoadOrPull() throws Exception {
		JSONArray reminders = SchoolServer.list(SchoolServer.start().data(), "reminders");
		// The server fails on a reminder with a text id, so the first load fails.
		JSONObject broken = new JSONObject().put("id", "none").put("userid", 101).put("status", "pending"); // the server fails on it
		reminders.put(broken);
		BaseTabsActivity a = open(BaseTabsActivity.class, drawer(R.string.reminders));
		ReminderListFragment f = fragment(a, ReminderListFragment.class);
		// With nothing stored yet, the failed load still sets an adapter, which is empty.
		waitFor(() -> f.getListView().getAdapter() != null); // nothing stored: an empty list
		reminders.remove(reminders.length() - 1);
		f.getPullToRefreshListView().setRefreshing(Mode.PULL_FROM_START);
		waitFor(() -> f.getListView().getCount() == 2);

		reminders.put(broken);
		f.getPullToRefreshListView().setRefreshing(Mode.PULL_FROM_END);
		// A pull from the end that fails still ends its refreshing state.
		waitFor(() -> !f.getPullToRefreshListView().isRefreshing());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		f.getPullToRefreshListView().setRefreshing(Mode.PULL_FROM_START);
		// Offline, a pull from the start is ended at once rather than left refreshing.
		assertFalse(f.getPullToRefreshListView().isRefreshing());
	}

	@Test
	public void aReminderDateWithoutATimeIsListed() throws Exception {
		reminder(2).put("alertreminderdate", "2030-06-11");
		ReminderListFragment f = fragment(open(BaseTabsActivity.class, drawer(R.string.reminders)), ReminderListFragment.class);
		waitFor(() -> f.getListView().getCount() == 2);
		View row = f.getListView().getAdapter().getView(0, null, f.getListView());
		// A date with no time shows the date and an empty time field.
		assertEquals("June 11, 2030|", ((TextView) row.findViewById(R.id.xtxtvwreminderdate)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.xtxtvwremindertime)).getText());
	}

	@Test
	public void remindersLeftBeforeTheStoredOnesArriveDoNotCrash() {
		List<Runnable> held = new ArrayList<>();
		// AsyncTask work is held, so the offline read of the stored reminders can be run after the
		// fragment is removed.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		BaseTabsActivity a = open(BaseTabsActivity.class, drawer(R.string.reminders));
		waitFor(() -> !held.isEmpty());
		a.getSupportFragmentManager().beginTransaction().remove(fragment(a, ReminderListFragment.class)).commitNow();
		held.forEach(Runnable::run);
		// Idling the looper delivers the results of the work that just ran to the removed
		// fragment.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
