/*
 * Exercises the My Classroom flow: joining by code, the classroom list, a classroom's posts and
 * details, and leaving a classroom, as a child chosen from SchoolServer's seed data. Screens are
 * reached through the dashboard's drawer or by building BaseDetailsActivity or BaseListActivity
 * from an intent whose "type" extra names the fragment. Each test follows the next started intent
 * to the following screen. The join helpers type a code and tap OK, and alertAfter waits for the
 * alert that follows. The last tests hold or stop the server and destroy the screen early, then
 * check that the pending request still finishes and that no further screen starts.
 */
package com.pc.child.classrooms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.ServerTest;
import com.pc.child.activities.DashBoardActivity;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.base.BaseListActivity;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.navigationdrawer.NavigationItem;
import com.pc.child.server.SchoolServer;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * waitFor, answerAfter and answered are inherited from ServerTest.
 */
public class MyClassroomsTest extends ServerTest {

	/** Signs in the seed child i (0: Sam, in MATH5B and SCI5B; 1: Lily, in none). */
	private static void signIn(int i) throws Exception {
		// Index i picks from the server's own "children" list, so the stored child matches what
		// the server knows.
		PreferenceManager.saveChildDetails(RuntimeEnvironment.getApplication(),
				SchoolServer.list(SchoolServer.start().data(), "children").getJSONObject(i).toString());
	}

	/** Taps the drawer's "My Classroom" item on the dashboard; returns the screen it opens. */
	private static Intent drawerMyClassroom() {
		Activity a = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
		ListView drawer = (ListView) a.findViewById(R.id.navigation_drawer);
		// Every item is checked and any whose text matches is clicked; the next screen may start
		// only later, hence the wait.
		for (int i = 0; i < drawer.getCount(); i++)
			if (((NavigationItem) drawer.getItemAtPosition(i)).getText().equals(a.getString(R.string.my_classroom_title)))
				drawer.performItemClick(null, i, i);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static int type(Intent i) {
		// 0 is returned when the intent carries no type.
		return i.getIntExtra("type", 0);
	}

	private static Activity open(Class<? extends Activity> c, Intent i) {
		// visible attaches the window after setup, so clicks, menus and dialogs act as they would
		// on screen.
		return Robolectric.buildActivity(c, i).setup().visible().get();
	}

	/** Taps the join button, types the code into its dialog and taps OK; returns the dialog. */
	private static Dialog join(Activity a, int button, String code) {
		a.findViewById(button).performClick();
		// The latest dialog after the tap is taken to be the one the button opened.
		return join(ShadowDialog.getLatestDialog(), code);
	}

	private static Dialog join(Dialog d, String code) {
		((EditText) d.findViewById(R.id.xedttxtClassroomCode)).setText(code);
		d.findViewById(R.id.xtxtvwOk).performClick();
		return d;
	}

	private static String alertAfter(Runnable r) {
		// The previous alert is noted first so the wait ends only on a new one; progress dialogs
		// are skipped because ProgressDialog extends AlertDialog and one may show while the
		// request runs.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		r.run();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String row(ListView list, int i, int id) {
		// Builds a fresh view for row i from the adapter and reads one text view from it.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void joinScreenRejectsEmptyAndUnknownCodesAndJoinsAGoodOne() throws Exception {
		signIn(1);
		Intent i = drawerMyClassroom();
		assertEquals(R.string.MY_CLASSROOMS_STARTUP, type(i));
		Activity a = open(BaseListActivity.class, i);
		// A one-element array lets the lambda hand the dialog back, since captured locals must be
		// effectively final.
		Dialog[] d = new Dialog[1];
		assertEquals("Invalid Classroom Code.", alertAfter(() -> d[0] = join(a, R.id.xbtnjoin, "")));
		// The same dialog is reused for the second and third codes, so it must stay open after
		// each error.
		assertEquals("No classroom has the code NOPE.", alertAfter(() -> join(d[0], "NOPE")));
		join(d[0], "ART5");
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(R.string.MY_CLASSROOMS_LIST_FRAGMENT, type(shadowOf(a).getNextStartedActivity()));
		// The joined classroom and its latest post are stored in preferences before the list
		// screen opens.
		JSONArray stored = new JSONArray(PreferenceManager.getClassroomList(a));
		assertEquals("Art Club", stored.getJSONObject(0).getString("classroom_title"));
		assertEquals("Bring an apron", stored.getJSONObject(0).getString("post_title"));
	}

	@Test
	public void listShowsClassroomsOpensPostsAndJoinsAnother() throws Exception {
		signIn(0);
		Intent i = drawerMyClassroom();
		assertEquals(R.string.MY_CLASSROOMS_LIST_FRAGMENT, type(i));
		Activity a = open(BaseListActivity.class, i);
		ListView list = (ListView) a.findViewById(android.R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Maths 5B", row(list, 0, R.id.xtxtvwClassroomTitle));
		assertEquals("Anna Clark", row(list, 0, R.id.xtxtvwTeacherName));
		assertEquals("Quiz on the 7 and 8 times tables on Friday.", row(list, 0, R.id.xtxtvwLetestPost));
		assertEquals("David Miller", row(list, 1, R.id.xtxtvwTeacherName));

		// Row 1 is Science 5B; its view-all button opens the posts with the code in "data" and the
		// title in "title".
		list.getAdapter().getView(1, null, list).findViewById(R.id.xbtnviewall).performClick();
		Intent posts = shadowOf(a).getNextStartedActivity();
		assertEquals(R.string.POST_LIST_FRAGMENT, type(posts));
		assertEquals("SCI5B", posts.getStringExtra("data"));
		assertEquals("Science 5B", posts.getStringExtra("title"));

		assertEquals("Invalid Classroom Code.", alertAfter(() -> join(a, R.id.xbtnJoinNewClassroom, "")));
		assertEquals("You have already joined Maths 5B.", alertAfter(() -> join(a, R.id.xbtnJoinNewClassroom, "MATH5B")));
		join(a, R.id.xbtnJoinNewClassroom, "ART5");
		// The list view is looked up on each check, so the wait sees the list as it is after the
		// join.
		waitFor(() -> ((ListView) a.findViewById(android.R.id.list)).getAdapter().getCount() == 3);
		assertEquals("Art Club", row((ListView) a.findViewById(android.R.id.list), 2, R.id.xtxtvwClassroomTitle));
	}

	@Test
	public void postsListTheClassroomsPostsAndDetailsShowTheClassroom() throws Exception {
		signIn(0);
		// The posts screen is opened directly from an intent rather than through the list.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BaseDetailsActivity.class)
				.putExtra("type", R.string.POST_LIST_FRAGMENT).putExtra("data", "MATH5B").putExtra("title", "Maths 5B");
		Activity a = open(BaseDetailsActivity.class, i);
		waitFor(() -> ((ListView) a.findViewById(android.R.id.list)).getAdapter() != null);
		ListView list = (ListView) a.findViewById(android.R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Times tables quiz", row(list, 0, R.id.xtxtvwposttitle));
		assertEquals("2025-05-12", row(list, 1, R.id.xtxtvwduedate));
		assertEquals("Finish the fractions worksheet, questions 1 to 10.", row(list, 1, R.id.xtxtvwdescription));

		// The details menu item opens the classroom's details screen.
		shadowOf(a).clickMenuItem(R.id.details);
		Intent d = shadowOf(a).getNextStartedActivity();
		assertEquals(R.string.CLASSROOM_DETAILS_FRAGMENT, type(d));
		Activity details = open(BaseDetailsActivity.class, d);
		TextView teacher = (TextView) details.findViewById(R.id.xtxtvwteachername);
		// Details load from the server, so the test waits for the teacher's name before reading
		// the other fields.
		waitFor(() -> teacher.getText().length() > 0);
		assertEquals("Anna Clark", teacher.getText().toString());
		assertEquals("MATH5B", ((TextView) details.findViewById(R.id.xtxtvwclassroomcode)).getText().toString());
		assertEquals("Maths 5B", ((TextView) details.findViewById(R.id.xtxtvwclassroomname)).getText().toString());
		assertEquals("5", ((TextView) details.findViewById(R.id.xtxtvwstdgrade)).getText().toString());
		assertEquals("Mathematics", ((TextView) details.findViewById(R.id.xtxtvwsubjectname)).getText().toString());
	}

	@Test
	public void leavingTheLastClassroomReturnsToTheDashboardAndTheDrawerThenOffersJoining() throws Exception {
		signIn(0);
		// The server's data is changed in place, so later requests see only one membership.
		SchoolServer.list(SchoolServer.start().data(), "classroom_members").remove(1); // Sam keeps MATH5B only
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BaseDetailsActivity.class)
				.putExtra("type", R.string.POST_LIST_FRAGMENT).putExtra("data", "MATH5B").putExtra("title", "Maths 5B");
		Activity a = open(BaseDetailsActivity.class, i);
		// Waits until posts are stored, neither empty nor "{}", so the leave happens after the
		// load.
		waitFor(() -> !"{}".equals(PreferenceManager.getPostList(a)) && !PreferenceManager.getPostList(a).isEmpty());
		shadowOf(a).clickMenuItem(R.id.leave);
		// OK in the confirmation dialog carries out the leave.
		ShadowDialog.getLatestDialog().findViewById(R.id.xtxtvwOk).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(DashBoardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// After the last classroom is left, the stored posts reset to "{}", no memberships remain,
		// and the drawer then opens the join screen.
		assertEquals("{}", PreferenceManager.getPostList(a));
		assertEquals(0, SchoolServer.list(SchoolServer.start().data(), "classroom_members").length());
		assertEquals(R.string.MY_CLASSROOMS_STARTUP, type(drawerMyClassroom()));
	}

	@Test
	public void classroomDetailsAnsweredAfterTheScreenIsLeftAreDropped() throws Exception {
		signIn(0);
		SchoolServer.find(SchoolServer.list(SchoolServer.start().data(), "classrooms"), "classroom_code", "MATH5B")
				.remove("classroom_std"); // the server fails
		for (String code : new String[] { "MATH5B", "NOPE" }) { // a failed call, an error answer
			Activity from = Robolectric.buildActivity(Activity.class).setup().get();
			ModuleMaster.navigateToClassroomDetails(from, code);
			Intent i = shadowOf(from).getNextStartedActivity();
			// The screen is created and destroyed inside answerAfter, and answered then checks
			// classrooms/details for each code, after the screen is gone.
			answerAfter(() -> Robolectric.buildActivity(BaseDetailsActivity.class, i).setup().pause().stop().destroy());
			answered("classrooms/details");
		}
	}

	/** Counts the requests tagged tag that the app's queue finishes: answered, failed or cancelled. */
	private static AtomicInteger finished(String tag) {
		AtomicInteger count = new AtomicInteger();
		// The listener stays on the app's shared queue for the rest of the run; tags are compared
		// with tag.equals, so a request without a tag is never counted.
		MyApplication.getInstance().getRequestQueue().addRequestFinishedListener(r -> {
			if (tag.equals(r.getTag()))
				count.incrementAndGet();
		});
		return count;
	}

	@Test
	public void leavingTheListWhileAJoinIsPendingDropsItsAnswer() throws Exception {
		signIn(0);
		ActivityController<BaseListActivity> c = Robolectric.buildActivity(BaseListActivity.class, drawerMyClassroom()).setup().visible();
		// Registered before the join, so the count covers only this request.
		AtomicInteger joins = finished("Join_classroom_api");
		synchronized (SchoolServer.start()) { // the server answers once the screen is gone
			join(c.get(), R.id.xbtnJoinNewClassroom, "ART5");
			c.pause().stop().destroy();
		}
		// The join finishes exactly once even though its screen was destroyed first.
		waitFor(() -> joins.get() == 1);
	}

	@Test
	public void leavingThePostsWhileTheyLoadDropsTheAnswer() throws Exception {
		signIn(0);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BaseDetailsActivity.class)
				.putExtra("type", R.string.POST_LIST_FRAGMENT).putExtra("data", "MATH5B").putExtra("title", "Maths 5B");
		// Registered before the screen is built, so its first load is counted.
		AtomicInteger loads = finished("Get_all_post_api");
		synchronized (SchoolServer.start()) { // the server answers once the screen is gone
			Robolectric.buildActivity(BaseDetailsActivity.class, i).setup().visible().pause().stop().destroy();
		}
		waitFor(() -> loads.get() == 1);
	}

	@Test
	public void leavingBeforeTheJoinIsAnswered() throws Exception {
		signIn(1);
		Intent i = drawerMyClassroom();
		for (boolean up : new boolean[] { true, false }) { // the join answered, then failing with the server down
			if (!up)
				SchoolServer.stop();
			org.robolectric.android.controller.ActivityController<BaseListActivity> screen = Robolectric
					.buildActivity(BaseListActivity.class, i).setup().visible();
			join(screen.get(), R.id.xbtnjoin, "ART5");
			// The latest dialog after the tap is taken as the join's progress dialog.
			Dialog progress = ShadowDialog.getLatestDialog();
			screen.pause().stop().destroy();
			// The progress dialog must close even with the screen destroyed, and no next screen
			// may be started from it.
			waitFor(() -> !progress.isShowing());
			assertNull(shadowOf(screen.get()).getNextStartedActivity());
		}
	}
}
