/*
 * Robolectric tests of the attendance and behaviour calendars, the exams list, and the exam
 * settings screen with its charts, run against SchoolServer, whose seed covers March 2015. Each
 * test opens BaseTabsActivity at a tab index through ModuleMaster, moves the calendar to March
 * 2015 when needed, and waits on the fragment's static retrieveAttendance or retrieveBehavior
 * list. It then reads day cells, remark dialogs found by tag and texts collected from view trees.
 * Exam charts go from a settings details screen, through its submit button, to a second details
 * screen. Server answers are changed by editing the shared data JSON.
 */
package com.pc.child.schoolrecords;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.pc.child.R;
import com.pc.child.ServerTest;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.base.BaseTabsActivity;
import com.pc.child.calendarfragments.AttendanceCalendarFragment;
import com.pc.child.calendarfragments.BehaviorCalendarFragment;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.helpers.SubscriptionUtility;
import com.pc.child.listfragments.ExamListFragment;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.GregorianCalendar;

import hirondelle.date4j.DateTime;

/** School tabs II: the attendance and behaviour calendars, the exams list, exam settings and charts. */
public class SchoolRecordsTest extends ServerTest {
	/**
	 * Application context, used for preferences and for reading colour resources.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Live seed JSON; rows added here make later server answers fail or change.
	 */
	private JSONObject data;

	@Before
	public void signIn() throws Exception {
		data = SchoolServer.start().data();
		SubscriptionUtility.ISVISIBLE = false;
		// The first seed child is the signed-in student; the requests below carry studentid 201.
		PreferenceManager.saveChildDetails(ctx, SchoolServer.list(data, "children").getJSONObject(0).toString());
		PreferenceManager.setRollPermissionMenuDetails(ctx, data.getJSONObject("plan").toString());
	}

	/** Opens the school tabs at index with the intent ModuleMaster builds. */
	private static BaseTabsActivity school(int index) {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ModuleMaster.navigateToSchool(from, index);
		return Robolectric.buildActivity(BaseTabsActivity.class, shadowOf(from).getNextStartedActivity()).setup().visible().get();
	}

	/** Opens the details screen that a tap or a submit on a started this far. */
	private static FragmentActivity next(Activity a) {
		// Fails if the started intent is not BaseDetailsActivity. Both the settings screen and the
		// chart screen are built this way.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(BaseDetailsActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(BaseDetailsActivity.class, i).setup().visible().get();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T page(FragmentActivity a, Class<T> c) {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (c.isInstance(f))
				return (T) f;
		throw new AssertionError("no page " + c);
	}

	private static String call(String path) {
		// Parameters as a JSON string, compared exactly in the tests, so key order and
		// string-valued numbers both matter.
		return SchoolServer.start().lastCall(path).params.toString();
	}

	/** Shows March 2015 (the seed's month) and waits until it is loaded with n days. */
	private static void march(CaldroidFragment f, java.util.function.Supplier<java.util.List<?>> days, int n) {
		// GregorianCalendar months start at 0, so 2 is March. The supplier is polled until the
		// fragment's list for that month has exactly n entries.
		f.moveToDate(new GregorianCalendar(2015, 2, 15).getTime());
		waitFor(() -> days.get() != null && days.get().size() == n);
	}

	/** The cell of a day of March 2015 in the month shown. */
	private static View cell(CaldroidFragment f, int day, boolean tap) {
		// Caldroid cycles a fixed number of page fragments, so the pager's current item modulo
		// NUMBER_OF_PAGES picks the one showing.
		GridView grid = f.getFragments().get(f.getDateViewPager().getCurrentItem() % CaldroidFragment.NUMBER_OF_PAGES).getGridView();
		CaldroidGridAdapter adapter = (CaldroidGridAdapter) grid.getAdapter();
		// indexOf returns -1 for a day not in the grid's date list, and getView would then fail.
		int p = adapter.getDatetimeList().indexOf(new DateTime(2015, 3, day, 0, 0, 0, 0));
		View cell = adapter.getView(p, null, grid);
		if (tap)
			grid.performItemClick(cell, p, p);
		waitFor(() -> true);
		return cell;
	}

	private static DialogFragment dialog(Fragment f, String tag) {
		return (DialogFragment) f.getChildFragmentManager().findFragmentByTag(tag);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** All texts shown under v, one a line. */
	private static String texts(View v) {
		// Depth-first: each TextView, buttons included, adds its text and a newline. Other
		// non-group views add nothing, so the result follows layout order.
		if (v instanceof TextView)
			return ((TextView) v).getText() + "\n";
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s.append(texts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	private static boolean menuShows(Fragment f, int item) {
		// Builds a scratch menu, then runs the fragment's create and prepare steps on it, so
		// visibility reflects the fragment's current state without the activity's own menu. A
		// missing item throws NullPointerException.
		Menu m = new PopupMenu(f.getActivity(), f.getView()).getMenu();
		f.onCreateOptionsMenu(m, f.getActivity().getMenuInflater());
		f.onPrepareOptionsMenu(m);
		return m.findItem(item).isVisible();
	}

	@Test
	public void attendanceMarksTheMonthOpensRemarksAndShowsTheLegend() throws Exception {
		BaseTabsActivity a = school(1);
		AttendanceCalendarFragment f = page(a, AttendanceCalendarFragment.class);
		// The tab first loads the current month, which the seed leaves empty, so the list is empty
		// and retry stays hidden.
		waitFor(() -> AttendanceCalendarFragment.retrieveAttendance() != null);
		assertEquals(0, AttendanceCalendarFragment.retrieveAttendance().size()); // this month has no data
		assertFalse(menuShows(f, R.id.action_retry));

		march(f, AttendanceCalendarFragment::retrieveAttendance, 5);
		// Month is sent 1-based (3 for March); studentid, month and year are all strings.
		assertEquals("{\"studentid\":\"201\",\"month\":\"3\",\"year\":\"2015\"}", call("attendance/list"));
		// Day 9 has no record, so its event bar carries no tag.
		assertNull(cell(f, 9, false).findViewById(R.id.eventbar).getTag());
		assertEquals(ctx.getResources().getColor(R.color.attendance_halfday),
				((android.graphics.drawable.ColorDrawable) cell(f, 5, false).findViewById(R.id.eventbar).getBackground()).getColor());

		// A present day with no remarks opens no dialog. An absent day opens one even when the
		// teacher remark is empty.
		cell(f, 2, true); // present, no remark: nothing opens
		assertNull(dialog(f, "fragment_remarks"));
		cell(f, 6, true); // absent, no remark
		assertEquals("", text(dialog(f, "fragment_remarks").getDialog().getWindow().getDecorView(), R.id.teacher_remark));
		dialog(f, "fragment_remarks").dismiss();
		cell(f, 5, true);
		View remarks = dialog(f, "fragment_remarks").getDialog().getWindow().getDecorView();
		assertEquals("Left at noon for the dentist.", text(remarks, R.id.teacher_remark));
		assertEquals("Dentist appointment.", text(remarks, R.id.parent_remark));
		// The theme draws the dialog title, combining the status and the date.
		assertEquals("Half-day On 2015-03-05", text(remarks, android.R.id.title)); // the theme's dialogs draw their title
		assertTrue(remarks.findViewById(android.R.id.title).isShown());

		shadowOf(a).clickMenuItem(R.id.action_info);
		// The info item opens the legend as a popup window. The info item stays hidden until the
		// popup's dismiss button is clicked.
		View legend = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(texts(legend).startsWith("Absent\nPresent\nHalf-day\n"));
		assertFalse(menuShows(f, R.id.action_info));
		legend.findViewById(R.id.popupdismiss).performClick();
		assertTrue(menuShows(f, R.id.action_info));
	}

	@Test
	public void upOnTheAttendanceTabOpensAndClosesTheDrawer() {
		BaseTabsActivity a = school(1);
		DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
		View menu = a.findViewById(R.id.menu);
		// android.R.id.home on this tab toggles the drawer instead of finishing the activity.
		shadowOf(a).clickMenuItem(android.R.id.home);
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(menu));
		shadowOf(a).clickMenuItem(android.R.id.home);
		settle(drawer);
		assertFalse(drawer.isDrawerVisible(menu));
		assertFalse(a.isFinishing());
	}

	/** Runs the drawer's slide to its end, as the frames that draw it would. */
	private static void settle(DrawerLayout drawer) {
		// Runs a second of main-looper time, then one computeScroll step, then the work that step
		// posts, standing in for the frames that would finish the slide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drawer.computeScroll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void parentRemarkIsSavedAndTheMonthReloadsWithIt() throws Exception {
		AttendanceCalendarFragment f = page(school(1), AttendanceCalendarFragment.class);
		march(f, AttendanceCalendarFragment::retrieveAttendance, 5);
		// Day 4 is the third March record (index 2), id 3.
		cell(f, 4, true);
		TextView remark = (TextView) dialog(f, "fragment_remarks").getDialog().findViewById(R.id.parent_remark);
		remark.setText("He had a fever.");
		// IME_ACTION_DONE on the remark field submits the remark. The wait passes once the month
		// has been reloaded with the new remark.
		remark.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(() -> "He had a fever.".equals(AttendanceCalendarFragment.retrieveAttendance().get(2).getParentremark()));
		assertEquals("{\"parentremark\":\"He had a fever.\",\"id\":\"3\"}", call("attendance/parentremark"));
		assertEquals("He had a fever.", SchoolServer.find(SchoolServer.list(data, "attendance"), "id", 3).getString("parentremark"));
		assertEquals("Your remarks have been published.", ShadowToast.getTextOfLatestToast());
		// After a successful save, a toast is shown and the dialog is removed.
		assertNull(dialog(f, "fragment_remarks"));
	}

	@Test
	public void behaviourMarksTheMonthAndSavesTheParentRemark() throws Exception {
		// Tab index 4 is behaviour; March has 2 records, and day 10 is the second (id 2).
		BehaviorCalendarFragment f = page(school(4), BehaviorCalendarFragment.class);
		march(f, BehaviorCalendarFragment::retrieveBehavior, 2);
		assertEquals(ctx.getResources().getColor(R.color.behavior_needs_improvement),
				((android.graphics.drawable.ColorDrawable) cell(f, 10, false).findViewById(R.id.eventbar).getBackground()).getColor());
		cell(f, 10, true);
		DialogFragment d = dialog(f, "fragment_behavior");
		assertEquals("Talked during the science test.", text(d.getDialog().getWindow().getDecorView(), R.id.teacher_remark));
		TextView remark = (TextView) d.getDialog().findViewById(R.id.parent_remark);
		remark.setText("We talked about it at home.");
		remark.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(() -> BehaviorCalendarFragment.retrieveBehavior() != null
				&& "We talked about it at home.".equals(BehaviorCalendarFragment.retrieveBehavior().get(1).getParentremark()));
		assertEquals("{\"parentremark\":\"We talked about it at home.\",\"id\":\"2\"}", call("behavior/parentremark"));
	}

	@Test
	public void aFailedLoadOffersRetry() throws Exception {
		JSONArray rows = SchoolServer.list(data, "attendance");
		// A row with no date makes the attendance list request fail.
		rows.put(new JSONObject().put("studentid", 201)); // a row without a date: the server fails
		BaseTabsActivity a = school(1);
		AttendanceCalendarFragment f = page(a, AttendanceCalendarFragment.class);
		// Waits for the failure alert, skipping any ProgressDialog, which is also an AlertDialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		assertTrue(menuShows(f, R.id.action_retry));
		// Removing the bad row lets retry succeed, and retry is hidden again.
		rows.remove(rows.length() - 1);
		shadowOf(a).clickMenuItem(R.id.action_retry);
		waitFor(() -> AttendanceCalendarFragment.retrieveAttendance() != null);
		assertFalse(menuShows(f, R.id.action_retry));
	}

	@Test
	public void examsListGroupsSubjectsByExamAndASubjectWithAResultOpensSettings() throws Exception {
		// Tab index 3 is the exams list.
		BaseTabsActivity a = school(3);
		ExamListFragment f = page(a, ExamListFragment.class);
		ExpandableListView list = (ExpandableListView) f.getListView();
		waitFor(() -> list.getExpandableListAdapter() != null);
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		View group = list.getExpandableListAdapter().getGroupView(1, false, null, list);
		assertEquals("Mid Term", text(group, R.id.lblListHeader));
		// Exam 1 spans two dates. Exam 2 has one date and shows only that day.
		assertEquals("09 MARCH - 11 MARCH 2015", text(group, R.id.examDates));
		assertEquals("18 MAY 2015", text(list.getExpandableListAdapter().getGroupView(2, false, null, list), R.id.examDates));

		list.performItemClick(group, 1, 1);
		assertTrue(list.isGroupExpanded(1));
		// Child 0 of Mid Term is a result (marks out of total); child 2 is a timetable entry with
		// date, subject and hours.
		assertEquals("Mathematics 78/100", text(list.getExpandableListAdapter().getChildView(1, 0, false, null, list), R.id.lblListItem));
		assertEquals("11 March Science (09:00hrs - 11:00hrs)",
				text(list.getExpandableListAdapter().getChildView(1, 2, true, null, list), R.id.lblListItem));
		list.performItemClick(group, 0, 0); // opening another exam closes this one
		// Expanding group 0 collapses group 1; 400 ms of looper time lets that settle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(list.isGroupExpanded(0));
		assertFalse(list.isGroupExpanded(1));

		// Flat list row 1 is the first child of the expanded group 0. It has a result, so it opens
		// settings with result id 101 as the "data" extra.
		list.performItemClick(list.getChildAt(1), 1, 1); // Unit Test 1 Mathematics 42/50
		Intent settings = shadowOf(a).peekNextStartedActivity();
		assertEquals(R.string.EXAM_SETTINGS_FRAGMENT, settings.getIntExtra("type", 0));
		assertEquals(101, settings.getIntExtra("data", 0));
	}

	/** Opens exam settings for result 103 (Mid Term Mathematics), picks a type and level; returns the chart shown. */
	private static String chart(int type, int level) {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ModuleMaster.navigateToExamsDetails(from, 103, null);
		FragmentActivity settings = next(from);
		((Spinner) settings.findViewById(R.id.xspnranalysistype)).setSelection(type);
		// Lets the type selection's listener run before the level is picked.
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) settings.findViewById(R.id.xspnranalysislevel)).setSelection(level);
		settings.findViewById(R.id.xbtnsubmit).performClick();
		FragmentActivity chart = next(settings);
		waitFor(() -> chart.findViewById(R.id.chartlayout) != null);
		// The chart is read as the screen title followed by every text under the chart fragment,
		// one per line.
		return chart.getTitle() + "\n" + texts(chart.findViewById(R.id.chart_fragment));
	}

	@Test
	public void percentileOfTheClass() throws Exception {
		assertTrue(chart(1, 1).startsWith("Class Percentile\nPie Graph\nYour child's percentile: 40\nRest of the class: 60\n"));
		// Level index 1 is sent as "2".
		assertTrue(call("exams/percentile").contains("\"level\":\"2\""));
	}

	@Test
	public void rankOfTheSection() throws Exception {
		// Type 2 with level 0 gives the section rank: bar values, then the rank summary.
		String shown = chart(2, 0);
		assertTrue(shown, shown.startsWith("Section Rank\nYour child's performance (Section Level)\nYour Child: 78\nTop Scorer: 91\n"));
		assertTrue(shown, shown.endsWith("Your child's rank is 2\nout of a total of 3 students.\nYour child has a score of 78.\n"
				+ "The top scoring child is Ava Green\nThis child has scored 91\nThe class average is 78.0\n"));
	}

	@Test
	public void trendOfTheSubject() throws Exception {
		assertTrue(chart(3, 0).startsWith("Trend\nScoring trends for the subject\n"
				+ "Scoring trends for the subject, Unit Test 1: 84\nScoring trends for the subject, Mid Term: 78\n"));
		// The trend request sends only the student and the result id.
		assertEquals("{\"studentid\":\"201\",\"resultid\":\"103\"}", call("exams/trends"));
	}

	@Test
	public void theRemarksProgressDialogClosesWhenTheReloadFails() throws Exception {
		AttendanceCalendarFragment f = page(school(1), AttendanceCalendarFragment.class);
		march(f, AttendanceCalendarFragment::retrieveAttendance, 5);
		// The bad row added after March has loaded makes the reload after saving fail.
		SchoolServer.list(data, "attendance").put(new JSONObject().put("studentid", 201)); // a row without a date: the server fails
		cell(f, 4, true);
		TextView remark = (TextView) dialog(f, "fragment_remarks").getDialog().findViewById(R.id.parent_remark);
		remark.setText("He had a fever.");
		remark.onEditorAction(EditorInfo.IME_ACTION_DONE);
		android.app.AlertDialog saving = ShadowAlertDialog.getLatestAlertDialog();
		// Saving shows a ProgressDialog. It must be closed once the failure alert replaces it.
		assertTrue(saving instanceof android.app.ProgressDialog);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != saving); // the failure's alert
		assertFalse(saving.isShowing());
	}

	@Test
	public void aMonthAnsweredAfterTheScreenIsLeftIsDropped() {
		// Indices 1 and 4 reach the attendance and behaviour tabs. Each screen is taken through
		// destroy inside answerAfter, and then answered is passed the month-list path that tab
		// requests.
		for (int index : new int[] { 1, 4 }) { // attendance, behaviour
			Activity from = Robolectric.buildActivity(Activity.class).setup().get();
			ModuleMaster.navigateToSchool(from, index);
			Intent i = shadowOf(from).getNextStartedActivity();
			answerAfter(() -> Robolectric.buildActivity(BaseTabsActivity.class, i).setup().pause().stop().destroy());
			answered(index == 1 ? "attendance/list" : "behavior/list");
		}
	}

	@Test
	public void rankOfMarksWithAHalf() throws Exception {
		// A half mark for the top scorer is shown rounded: 91.5 appears as 92.
		SchoolServer.find(SchoolServer.list(data, "exam_results"), "id", 111).put("marksobtained", 91.5); // the top scorer
		String shown = chart(2, 0);
		assertTrue(shown, shown.startsWith("Section Rank\nYour child's performance (Section Level)\nYour Child: 78\nTop Scorer: 92\n"));
	}

	@Test
	public void aChartAnsweredWhileTheScreenIsStoppedShowsOnReturn() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ModuleMaster.navigateToExamsDetails(from, 103, null);
		FragmentActivity settings = next(from);
		((Spinner) settings.findViewById(R.id.xspnranalysistype)).setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		settings.findViewById(R.id.xbtnsubmit).performClick();
		ActivityController<BaseDetailsActivity> c = Robolectric.buildActivity(BaseDetailsActivity.class, shadowOf(settings).getNextStartedActivity());
		// The chart screen is set up, paused, has its state saved and is stopped inside
		// answerAfter. The chart reply handled while it is stopped must appear once it starts and
		// resumes.
		answerAfter(() -> c.setup().pause().saveInstanceState(new Bundle()).stop());
		answered("exams/trends");
		c.start().resume();
		assertTrue(texts(c.get().findViewById(R.id.chart_fragment)).startsWith("Scoring trends for the subject\n"));
	}
}
