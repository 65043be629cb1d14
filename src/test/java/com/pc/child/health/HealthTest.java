/*
 * Robolectric tests that drive the place search, health documents, physiological record and
 * memories screens against the SchoolServer test server and check what each screen shows. Before
 * each test, signIn stores the first child from the server's data and puts the device at a fixed
 * position. Screens are opened by handing a navigation call a bare activity and then following the
 * intents it starts with next; rows are then read straight from the list adapters. The data field
 * is the server's own JSON, so tests edit lists in it to change later answers and read it back to
 * check deletions. Some tests turn the network off through the shadow ConnectivityManager, and
 * some replace the AsyncTask executor so that background work runs at once or is held until a
 * fragment is gone.
 */
package com.pc.child.health;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.pc.child.R;
import com.pc.child.ServerTest;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.base.BaseTabsActivity;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.listfragments.AchievementsListFragment;
import com.pc.child.models.Achievement;
import com.pc.child.listfragments.HealthDocumentsListFragment;
import com.pc.child.listfragments.PlacesListFragment;
import com.pc.child.models.Place;
import com.pc.child.offlinedata.DB;
import com.pc.child.server.SchoolServer;
import com.pc.child.services.DownloadService;
import com.pc.child.services.FolderPath;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Find a doctor, counsellor or tutor; health documents; physiological record; memories. */
public class HealthTest extends ServerTest {
	/**
	 * Application context shared by the location and network helpers and by the DB and FolderPath
	 * lookups.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * The server's data, read in signIn; tests edit its "memories" list to make later answers fail
	 * or change, and search it to confirm that a delete reached the server.
	 */
	private JSONObject data;

	/**
	 * Runs before every test: the first child of the server's "children" list becomes the
	 * signed-in child, and the device is put at the default position that the place tests expect
	 * results near.
	 */
	@Before
	public void signIn() throws Exception {
		data = SchoolServer.start().data();
		PreferenceManager.saveChildDetails(ctx, SchoolServer.list(data, "children").getJSONObject(0).toString());
		at(39.7990, -89.6440);
	}

	/** The device's last known position. */
	private void at(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		// simulateLocation makes this fix the location manager's current position for the GPS
		// provider, which is where the place search looks.
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** Sets the network (null: offline); returns the one there was. */
	private NetworkInfo network(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The previous network is returned so a test can go offline and later restore it, as the
		// documents test does with network(on).
		NetworkInfo was = cm.getActiveNetworkInfo();
		// With null the manager reports no active network, and the screens then fall back to rows
		// stored in SQLite.
		shadowOf(cm).setActiveNetworkInfo(info);
		return was;
	}

	/** Runs a ModuleMaster navigation from a plain activity and opens the screen it starts. */
	private static Activity open(Consumer<Activity> navigation) {
		// A plain activity is enough as the caller, because the navigation only needs something to
		// start the next screen from.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		navigation.accept(from);
		return next(from);
	}

	/** Opens the screen that a started (BaseTabsActivity or BaseDetailsActivity). */
	private static Activity next(Activity a) {
		// The start can come after background work, so the test waits until an intent is recorded
		// before taking it off the queue.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		// Only two targets are told apart: any class name other than BaseTabsActivity is built as
		// BaseDetailsActivity.
		Class<? extends Activity> c = i.getComponent().getClassName().equals(BaseTabsActivity.class.getName())
				? BaseTabsActivity.class : BaseDetailsActivity.class;
		// visible() attaches the window, so that view lookups through getDecorView and visibility
		// checks reflect a shown screen.
		return Robolectric.buildActivity(c, i).setup().visible().get();
	}

	/** Lets a second pass for answers and background work that change nothing visible. */
	private static void pause() {
		// The wait condition only turns true after one second of wall time, which gives pending
		// answers and background work that long to land before a test asserts that nothing
		// changed.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T page(Activity a, Class<T> c) {
		// Searches every fragment the support manager holds and returns the first that is an
		// instance of c, so the activity has to be a FragmentActivity.
		for (Fragment f : ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().getFragments())
			if (c.isInstance(f))
				return (T) f;
		// A missing page fails the test at once instead of returning null.
		throw new AssertionError("no page " + c);
	}

	private static ListView rows(ListFragment f, int count) {
		// The exact count marks the end of a load, a pull or a filter, since the adapter may
		// already be set with an older count.
		waitFor(() -> f.getListView().getAdapter() != null && f.getListView().getAdapter().getCount() == count);
		return f.getListView();
	}

	private static View row(ListView l, int row) {
		// Each call builds a fresh view for the position with no recycled view, so the text
		// matches that item even if the ListView has not laid it out.
		return l.getAdapter().getView(row, null, l);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Intent startedService() {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		// getNextStartedService also removes the intent from the queue, so a later peek sees only
		// services started after this one.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	@Test
	public void findDoctorListsNearbyPlacesSearchesAndShowsThemOnTheMap() {
		// Health index 0 first opens a screen that itself starts the places list, so two hops are
		// followed.
		Activity list = next(open(from -> ModuleMaster.navigateToHealth(from, 0)));
		PlacesListFragment f = page(list, PlacesListFragment.class);
		ListView l = rows(f, 3);
		assertEquals("Doctor", list.getTitle().toString());
		// The heading is built from the row count and the place kind: three rows of the doctor
		// search give "3 doctor Found Nearby".
		assertEquals("3 doctor Found Nearby", text(list.getWindow().getDecorView(), R.id.xtxtvwtitle));
		assertEquals("Hillside Family Clinic", text(row(l, 0), R.id.xtxtvwname));
		assertEquals("Riverside Dental Care", text(row(l, 2), R.id.xtxtvwname));
		// The last nearby-search request shows which kind was asked for, through its keyword
		// parameter.
		JSONObject call = SchoolServer.start().lastCall("nearbysearch/json").params;
		assertEquals("doctor", call.optString("keyword"));

		// The upper-case query still matches, so the filter ignores case; only the dental practice
		// remains.
		f.onQueryTextChange("DENTAL");
		assertEquals("5 River Walk, Springfield", text(row(rows(f, 1), 0), R.id.xtxtvwaddress));

		// The map menu finishes the list and starts the map screen, whose text lists each place as
		// name, address and coordinates.
		shadowOf(list).clickMenuItem(R.id.action_map);
		assertTrue(list.isFinishing());
		String map = text(next(list).getWindow().getDecorView(), R.id.xtxtvwplaces);
		assertTrue(map, map.startsWith("Hillside Family Clinic\n20 Hill Road, Springfield\n39.801, -89.643"));
		assertTrue(map, map.contains("Springfield Children's Hospital"));
	}

	@Test
	public void findCounsellorAndTutorAskForTheirKind() {
		// Career index 0 and School index 8 reuse the same places list, each with its own title
		// and keyword in the heading.
		Activity list = next(open(from -> ModuleMaster.navigateToCareer(from, 0)));
		rows(page(list, PlacesListFragment.class), 1);
		assertEquals("Counselor", list.getTitle().toString());
		assertEquals("1 counselor Found Nearby", text(list.getWindow().getDecorView(), R.id.xtxtvwtitle));

		list = next(open(from -> ModuleMaster.navigateToSchool(from, 8)));
		rows(page(list, PlacesListFragment.class), 2);
		assertEquals("Tutor", list.getTitle().toString());
		assertEquals("2 tutor Found Nearby", text(list.getWindow().getDecorView(), R.id.xtxtvwtitle));
	}

	@Test
	public void noPlacesFoundShowsTheEmptyList() {
		// A position far from every place the server knows, so the nearby search returns none.
		at(51.5, -0.12);
		Activity list = next(open(from -> ModuleMaster.navigateToHealth(from, 0)));
		PlacesListFragment f = page(list, PlacesListFragment.class);
		// With no results no adapter is set at all, and the list's empty view is shown with its
		// message instead.
		assertNull(f.getListView().getAdapter());
		assertEquals(View.VISIBLE, list.findViewById(android.R.id.empty).getVisibility());
		assertEquals("No places found nearby.", text(list.getWindow().getDecorView(), android.R.id.empty));
	}

	@Test
	public void placeDetailsComeFromTheDetailsCallAndThePhoneDials() {
		Activity list = next(open(from -> ModuleMaster.navigateToHealth(from, 0)));
		ListView l = rows(page(list, PlacesListFragment.class), 3);
		l.performItemClick(row(l, 0), 0, 0);
		Activity details = next(list);
		// The website is filled only once the details answer has been handled, so that field is
		// the signal to wait on.
		waitFor(() -> text(details.getWindow().getDecorView(), R.id.xtxtvwwebsite).length() > 0);
		assertEquals("20 Hill Road, Springfield, IL 62702, USA", text(details.getWindow().getDecorView(), R.id.xtxtvwaddress));
		assertEquals("http://hillside-clinic.example", text(details.getWindow().getDecorView(), R.id.xtxtvwwebsite));
		assertEquals("YES", text(details.getWindow().getDecorView(), R.id.xtxtvwopennow));
		// Tapping the phone starts ACTION_CALL with a tel: URI built from the number in the
		// details answer.
		details.findViewById(R.id.xtxtvwphone).performClick();
		Intent call = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+1 555 0142", call.getDataString());

		// a place the service does not know: NOT_FOUND leaves what the list gave
		Place unknown = new Place();
		// A place built by hand with only an id, a name and a vicinity, so the details screen
		// first shows the vicinity as its address.
		unknown.place_id = "p-gone";
		unknown.name = "Closed Clinic";
		unknown.vicinity = "1 Old Road";
		Activity gone = open(from -> ModuleMaster.navigateToPlaceDetails(from, unknown));
		// The request is checked by its placeid before the pause, so the pause covers only the
		// handling of the answer.
		waitFor(() -> SchoolServer.start().lastCall("details/json").params.optString("placeid").equals("p-gone"));
		pause();
		assertEquals("1 Old Road", text(gone.getWindow().getDecorView(), R.id.xtxtvwaddress));
		assertEquals("", text(gone.getWindow().getDecorView(), R.id.xtxtvwwebsite));
		assertEquals(" - ", text(gone.getWindow().getDecorView(), R.id.xtxtvwopennow));
	}

	@Test
	public void healthDocumentsDownloadOpenSearchAndDetails() throws Exception {
		// Health index 1 opens the documents tabs directly, so only one hop is followed.
		Activity tabs = open(from -> ModuleMaster.navigateToHealth(from, 1));
		HealthDocumentsListFragment f = page(tabs, HealthDocumentsListFragment.class);
		ListView l = rows(f, 3);
		assertEquals("Blood test report", text(row(l, 0), R.id.xtxtvwtitle));
		assertEquals("2024-01-10", text(row(l, 0), R.id.xtxtvwdate));

		// queued with the folder; (the url list is cleared after queueing: under Robolectric the
		// intent holds that same list, so the test runs the service on the urls recorded in the DB)
		Intent queued = startedService();
		// The documents are downloaded into the folder named "HealthDocs", which is the same
		// folder that queued intent carries as localPath.
		String folder = FolderPath.getFolderPath(ctx, "HealthDocs");
		assertEquals(DownloadService.class.getName(), queued.getComponent().getClassName());
		assertEquals(folder, queued.getStringExtra("localPath"));
		// The list load records the three file urls in the DB; these are the urls the hand-started
		// service is then given.
		waitFor(() -> new DB(ctx).getFilesToDownload().size() == 3);
		queued.putStringArrayListExtra("url_list", new DB(ctx).getFilesToDownload());
		// The service is created and started by hand (flags 0, start id 1) because Robolectric
		// records a started service but does not run it.
		Robolectric.buildService(DownloadService.class, queued).create().startCommand(0, 1);
		File pdf = new File(folder, "blood-test-201.pdf");
		waitFor(() -> pdf.exists() && new File(folder, "eye-test-201.pdf").exists()
				&& new File(folder, "vaccination-201.png").exists());
		assertTrue(pdf.length() > 0);

		row(l, 0).findViewById(R.id.ximgbtndownload).performClick();
		Intent view = shadowOf(tabs).getNextStartedActivity();
		assertEquals("file://" + pdf.getPath(), view.getDataString());
		assertEquals("application/pdf", view.getType());

		// with every file in the folder, opening the list again queues nothing; a missing file
		// is queued again, and its button opens the url meanwhile
		f = page(tabs = open(from -> ModuleMaster.navigateToHealth(from, 1)), HealthDocumentsListFragment.class);
		rows(f, 3);
		// The pause gives the reopened list time to queue a download; no new service shows that a
		// folder holding all files queues nothing.
		pause();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		new File(folder, "eye-test-201.pdf").delete();
		f = page(tabs = open(from -> ModuleMaster.navigateToHealth(from, 1)), HealthDocumentsListFragment.class);
		assertEquals(folder, startedService().getStringExtra("localPath"));
		// Row 2 is the eye test, whose file was just deleted, so its button opens the server url
		// instead of a local file.
		row(rows(f, 3), 2).findViewById(R.id.ximgbtndownload).performClick();
		assertEquals("http://localhost:8765/files/health/eye-test-201.pdf",
				shadowOf(tabs).getNextStartedActivity().getDataString());

		// "test" matches two of the three titles, and the eye test comes second among them.
		f.onQueryTextChange("test");
		l = rows(f, 2);
		assertEquals("Eye test", text(row(l, 1), R.id.xtxtvwtitle));
		l.performItemClick(row(l, 1), 1, 1);
		View details = next(tabs).getWindow().getDecorView();
		assertEquals("Eye test", text(details, R.id.xtxtvwtitle));
		assertEquals("2024-03-18", text(details, R.id.xtxtvwdate));
		assertEquals("eye-test-201.pdf", text(details, R.id.xtxtvwfile));

		// offline: the rows kept in SQLite; back online, retry asks the server again
		NetworkInfo on = network(null);
		f = page(open(from -> ModuleMaster.navigateToHealth(from, 1)), HealthDocumentsListFragment.class);
		rows(f, 3);
		network(on);
		// Calls are counted before the retry, so the first call after that index has to be the
		// documents request.
		int calls = SchoolServer.start().calls().size();
		f.onOptionsItemSelected(new RoboMenuItem(R.id.action_retry));
		waitFor(() -> SchoolServer.start().calls().size() > calls);
		assertEquals("health/documents", SchoolServer.start().calls().get(calls).path);
	}

	@Test
	public void physiologicalRecordFillsTheScreen() {
		// Health index 2 opens the physiological record; the blood group is filled last by the
		// server answer, so the wait is on that field.
		View v = open(from -> ModuleMaster.navigateToHealth(from, 2)).getWindow().getDecorView();
		waitFor(() -> text(v, R.id.xspnbloodgrp).equals("O+"));
		assertEquals("2012-04-15", text(v, R.id.xedttxtdob));
		assertEquals("142", text(v, R.id.xedttxtheight));
		assertEquals("Peanuts", text(v, R.id.xedttxtallergies));
		assertEquals("-", text(v, R.id.xedttxtvision));
	}

	@Test
	public void memoriesPageSearchEditShareAndDelete() throws Exception {
		// Portfolio index 0 opens the memories list in its tabs.
		Activity tabs = open(from -> ModuleMaster.navigateToChildPortfolio(from, 0));
		AchievementsListFragment f = page(tabs, AchievementsListFragment.class);
		ListView l = rows(f, 3);
		assertEquals("Sports day", text(row(l, 0), R.id.xtxtvwtitle));
		assertEquals("2024-05-17", text(row(l, 0), R.id.xtxtvwdate));
		// The third row has the academic icon and no image, so the icon and the image show
		// depending on the row.
		assertEquals(View.VISIBLE, row(l, 2).findViewById(R.id.ximgvwacademic).getVisibility());
		assertEquals(View.GONE, row(l, 2).findViewById(R.id.ximgvw).getVisibility());
		// Loading the list also queues the memories' files for download into the folder named
		// "Memories".
		Intent queued = startedService();
		assertEquals(FolderPath.getFolderPath(ctx, "Memories"), queued.getStringExtra("localPath"));

		// A pull from the end asks the server for older memories, and the two that arrive are
		// appended after the three shown, giving five.
		f.getPullToRefreshListView().setRefreshing(Mode.PULL_FROM_END);
		rows(f, 5);
		assertEquals("3", SchoolServer.start().lastCall("memories/list").params.getString("id"));
		assertEquals("First day at school", text(row(l, 4), R.id.xtxtvwtitle));

		// "day" matches two titles, and the second of them is the memory that gets edited.
		f.onQueryTextChange("day");
		l = rows(f, 2);
		row(l, 1).findViewById(R.id.ximgbtnedit).performClick();
		View details = next(tabs).getWindow().getDecorView();
		assertEquals("First day at school", text(details, R.id.xedttxttitle));
		assertEquals("Sam's first day in class 5B.", text(details, R.id.xedttxtdescription));

		// the media store takes the shared image
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		// Registering an output stream for this media-store URI makes the bytes the share writes
		// there land in the buffer.
		Uri stored = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
		shadowOf(ctx.getContentResolver()).registerOutputStream(stored, image);
		row(l, 0).findViewById(R.id.ximgbtnshare).performClick();
		waitFor(() -> shadowOf(tabs).peekNextStartedActivity() != null);
		Intent share = shadowOf(tabs).getNextStartedActivity();
		// The share wraps an ACTION_SEND in a chooser, and the image's media-store URI travels as
		// EXTRA_STREAM.
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(stored, send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(image.size() > 0);

		// Delete is hidden in every row; the code behind it still deletes on the server
		View delete = row(l, 0).findViewById(R.id.ximgbtndelete);
		assertEquals(View.GONE, delete.getVisibility());
		delete.performClick();
		// Confirming the dialog deletes on the server and then starts the portfolio tabs again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity portfolio = next(tabs);
		assertEquals(BaseTabsActivity.class, portfolio.getClass());
		assertNull(SchoolServer.find(SchoolServer.list(data, "memories"), "id", 5));
	}

	@Test
	public void anEditedMemoryIsSavedAndListed() throws Exception {
		Activity tabs = open(from -> ModuleMaster.navigateToChildPortfolio(from, 0));
		// The first row's edit button opens the memory's details with its title and description
		// editable.
		row(rows(page(tabs, AchievementsListFragment.class), 3), 0).findViewById(R.id.ximgbtnedit).performClick();
		Activity details = next(tabs);
		((TextView) details.findViewById(R.id.xedttxttitle)).setText("Sports day medal");
		((TextView) details.findViewById(R.id.xedttxtdescription)).setText("Second in the sack race, with a medal.");
		details.findViewById(R.id.xbtnsave).performClick();
		// Saving finishes the details screen and starts the list, which shows the edited title and
		// description in the first row.
		ListView l = rows(page(next(details), AchievementsListFragment.class), 3);
		assertEquals("Sports day medal", text(row(l, 0), R.id.xtxtvwtitle));
		assertEquals("Second in the sack race, with a medal.", text(row(l, 0), R.id.xtxtvwdescription));
		assertTrue(details.isFinishing());

		// A memory with no fields set goes to the same save path, and the server's refusal is
		// shown as an alert with its message.
		Activity added = open(from -> ModuleMaster.navigateToMemoryDetails(from, new Achievement())); // the hidden Add
		added.findViewById(R.id.xbtnsave).performClick();
		waitFor(() -> "No such memory.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	@Test
	public void memoriesOfflineShowTheCopyKeptInTheDb() {
		// The first open, while online, stores the rows; the second open, offline, then has only
		// that stored copy to show.
		rows(page(open(from -> ModuleMaster.navigateToChildPortfolio(from, 0)), AchievementsListFragment.class), 3);
		network(null);
		ListView l = rows(page(open(from -> ModuleMaster.navigateToChildPortfolio(from, 0)),
				AchievementsListFragment.class), 3);
		assertEquals("Sports day", text(row(l, 0), R.id.xtxtvwtitle));
	}

	@Test
	public void placeDetailsAnsweredAfterTheScreenIsLeftAreDropped() {
		Activity list = next(open(from -> ModuleMaster.navigateToHealth(from, 0)));
		ListView l = rows(page(list, PlacesListFragment.class), 3);
		l.performItemClick(row(l, 0), 0, 0);
		Intent i = shadowOf(list).getNextStartedActivity();
		// The details screen is set up, paused, stopped and destroyed inside answerAfter, so the
		// details/json answer is handled only once the screen is gone.
		answerAfter(() -> Robolectric.buildActivity(BaseDetailsActivity.class, i).setup().pause().stop().destroy());
		answered("details/json");
	}

	@Test
	public void healthDocumentsAdapterFilterShowsItsMatchesFromTheWholeList() {
		HealthDocumentsListFragment f = page(open(from -> ModuleMaster.navigateToHealth(from, 1)), HealthDocumentsListFragment.class);
		ListView l = rows(f, 3);
		Filterable adapter = (Filterable) l.getAdapter();
		// The filter runs on the adapter itself, without the search box, and the second filter
		// still finds a row that the first one had hidden.
		adapter.getFilter().filter("eye");
		assertEquals("Eye test", text(row(rows(f, 1), 0), R.id.xtxtvwtitle));
		adapter.getFilter().filter("blood");
		// Filtering posts its result, so the test waits for the single blood test row.
		waitFor(() -> l.getCount() == 1 && text(row(l, 0), R.id.xtxtvwtitle).equals("Blood test report"));
	}

	@Test
	public void aMemoryDateInAnotherFormIsKeptOffline() throws Exception {
		// A day-month-year date with a time, unlike the other memories' dates, stored before going
		// offline.
		SchoolServer.find(SchoolServer.list(data, "memories"), "id", 5).put("uploadeddate", "17/05/2024 10:30:00");
		rows(page(open(from -> ModuleMaster.navigateToChildPortfolio(from, 0)), AchievementsListFragment.class), 3);
		network(null);
		ListView l = rows(page(open(from -> ModuleMaster.navigateToChildPortfolio(from, 0)),
				AchievementsListFragment.class), 3);
		assertEquals("Sports day", text(row(l, 2), R.id.xtxtvwtitle));
		// The row read back from the DB shows only the day part of that date, without the time.
		assertEquals("17/05/2024", text(row(l, 2), R.id.xtxtvwdate));
	}

	@Test
	public void aMemoryShareThatTheMediaStoreRefusesSharesNothing() {
		Activity tabs = open(from -> ModuleMaster.navigateToChildPortfolio(from, 0));
		ListView l = rows(page(tabs, AchievementsListFragment.class), 3);
		// A one-element array, so the anonymous stream can set a flag that the test then reads.
		boolean[] closed = new boolean[1];
		shadowOf(ctx.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"),
				new OutputStream() {
					public void write(int b) {
					}

					public void close() throws IOException {
						closed[0] = true;
						// close fails as a full store would; the share has to stop there and start
						// no chooser.
						throw new IOException("no space left");
					}
				});
		row(l, 0).findViewById(R.id.ximgbtnshare).performClick();
		waitFor(() -> closed[0]);
		assertNull(shadowOf(tabs).peekNextStartedActivity());
	}

	@Test
	public void singleRowLookupsOfAMissingIdGiveNull() {
		DB db = new DB(ctx);
		// Each single-row lookup is asked for an id that was never stored and gives null rather
		// than throwing.
		assertNull(db.getNotice(99));
		assertNull(db.getEvent(99));
		assertNull(db.getReminder(99));
		assertNull(db.getHealthdocs(99));
	}

	@Test
	public void memoriesFailedLoadShowsTheEmptyListAndAPullThenLoads() throws Exception {
		JSONArray memories = SchoolServer.list(data, "memories");
		// The server fails on a row with a text id, so the first load fails and shows the empty
		// list with its pull view.
		memories.put(new JSONObject().put("id", "none").put("studentid", 201)); // the server fails on it
		AchievementsListFragment f = page(open(from -> ModuleMaster.navigateToChildPortfolio(from, 0)),
				AchievementsListFragment.class);
		waitFor(() -> f.getPullToRefreshListView().isShown());
		// The broken row is removed before the pull, so the pull from the start succeeds and loads
		// the three memories.
		memories.remove(memories.length() - 1);
		f.getPullToRefreshListView().setRefreshing(Mode.PULL_FROM_START);
		assertEquals("Spelling bee winner", text(row(rows(f, 3), 0), R.id.xtxtvwtitle));
		// The refreshing state has to end after the pull, not only the rows arrive.
		waitFor(() -> !f.getPullToRefreshListView().isRefreshing());
	}

	@Test
	public void memoriesWithAShortDateShowAndABadRowShowsTheStoredOnes() throws Exception {
		// A date without leading zeros is shown as it came, and all three rows are still stored in
		// the DB.
		SchoolServer.find(SchoolServer.list(data, "memories"), "id", 5).put("uploadeddate", "2024-5-1");
		AchievementsListFragment f = page(open(from -> ModuleMaster.navigateToChildPortfolio(from, 0)),
				AchievementsListFragment.class);
		assertEquals("2024-5-1", text(row(rows(f, 3), 0), R.id.xtxtvwdate));
		waitFor(() -> new DB(ctx).getAllAchievements().size() == 3);

		// A memory without a title makes the retried load fail, and the list then shows the three
		// rows stored earlier, with the science fair still second.
		SchoolServer.find(SchoolServer.list(data, "memories"), "id", 4).remove("title");
		f.onOptionsItemSelected(new RoboMenuItem(R.id.action_retry));
		waitFor(() -> f.getPullToRefreshListView().isShown());
		assertEquals("Science fair", text(row(rows(f, 3), 1), R.id.xtxtvwtitle));
	}

	@Test
	public void memoriesPulledAfterASearchAreAllKeptOffline() {
		// The executor runs AsyncTask work inline, so the DB save happens while the pulled rows
		// are in the adapter.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the save starts before the menu is made again
		AchievementsListFragment f = page(open(from -> ModuleMaster.navigateToChildPortfolio(from, 0)),
				AchievementsListFragment.class);
		rows(f, 3);
		f.onQueryTextChange("day");
		rows(f, 1);
		f.getPullToRefreshListView().setRefreshing(Mode.PULL_FROM_END);
		rows(f, 5);
		// All five pulled memories are stored, even though the search had narrowed the list to one
		// row before the pull.
		assertEquals(5, new DB(ctx).getAllAchievements().size());
	}

	@Test
	public void screensLeftBeforeTheirBackgroundWorkEndsDoNotCrash() {
		List<Runnable> held = new ArrayList<>();
		// AsyncTask work is collected in held instead of being run, so leave can remove a fragment
		// before its work runs.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		// the health documents' save runs after the screen is left, and still queues the files
		Activity tabs = open(from -> ModuleMaster.navigateToHealth(from, 1));
		HealthDocumentsListFragment docs = page(tabs, HealthDocumentsListFragment.class);
		rows(docs, 3);
		leave(tabs, docs, held);
		// Even though the documents screen was already removed, its held save still queues the
		// files for download.
		assertEquals(FolderPath.getFolderPath(ctx, "HealthDocs"), startedService().getStringExtra("localPath"));

		// offline, the stored rows arrive after the screen is left
		network(null);
		tabs = open(from -> ModuleMaster.navigateToHealth(from, 1));
		leave(tabs, page(tabs, HealthDocumentsListFragment.class), held);
		tabs = open(from -> ModuleMaster.navigateToChildPortfolio(from, 0));
		leave(tabs, page(tabs, AchievementsListFragment.class), held);
	}

	/** Removes the fragment once its background work is waiting, then lets that work run and end. */
	private static void leave(Activity a, Fragment f, List<Runnable> held) {
		// The held list is not empty once the fragment's background work has been queued, so the
		// removal surely comes first.
		waitFor(() -> !held.isEmpty());
		((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().beginTransaction().remove(f).commitNow();
		// The work is copied and held cleared before running it, because running it can queue new
		// work into held while the list is still being read.
		List<Runnable> work = new ArrayList<>(held);
		held.clear();
		work.forEach(Runnable::run);
		pause();
	}
}
