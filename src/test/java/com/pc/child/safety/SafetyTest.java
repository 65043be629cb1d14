/*
 * Robolectric tests that open the safety-net, safe-place, notification and settings screens from
 * intents built by ModuleMaster or the dashboard drawer, then check their lists, detail forms,
 * menus and dialogs against the JSON that SchoolServer holds. Before each test, signIn starts the
 * server, saves its first child as the child details and registers the fake Contacts provider.
 * Tests change lists inside data and then expect the screens to show those changes after a load,
 * retry or pull. The helpers share one flow: via captures an intent, open builds and shows the
 * activity, page finds a tab's fragment and rows waits for its list to reach a given size.
 */
package com.pc.child.safety;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.ServerTest;
import com.pc.child.activities.DashBoardActivity;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.base.BaseListActivity;
import com.pc.child.base.BaseTabsActivity;
import com.pc.child.fragments.SettingsFragment;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.helpers.RolePermissionTask;
import com.pc.child.helpers.SubscriptionUtility;
import com.pc.child.listfragments.EmergencyContactsListFragment;
import com.pc.child.navigationdrawer.NavigationItem;
import com.pc.child.server.SchoolServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/** Safety net contacts, safe places, the notifications tabs and settings, as the drawer opens them. */
public class SafetyTest extends ServerTest {

	/** The device's contacts: Anna Lee (name, phone and email rows) and Ben Ray (name and phone). */
	public static class Contacts extends ContentProvider {
		/**
		 * These MIME types fill the mimetype column, so each contact_id can have separate name,
		 * phone and email rows.
		 */
		private static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
				PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, EMAIL = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
		/** contact_id, mimetype, data1, display_name */
		private static final Object[][] ROWS = { { 7, NAME, "Anna Lee", "Anna Lee" }, { 7, PHONE, "555-010-2040", "Anna Lee" },
				{ 7, EMAIL, "anna.lee@example.com", "Anna Lee" }, { 8, NAME, "Ben Ray", "Ben Ray" }, { 8, PHONE, "5550103050", "Ben Ray" } };

		/**
		 * Ignores uri, selection, args and sort, so every caller gets all rows, with exactly the
		 * columns it asked for.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Object[] row : ROWS) {
				MatrixCursor.RowBuilder b = cursor.newRow();
				// Each column is mapped to a row index: contact_id to 0, mimetype to 1,
				// display_name to 3, and any other column (such as data1) to 2; for example, the
				// projection {mimetype, data1} turns the second row into the phone MIME type and
				// its number.
				for (String column : projection)
					b.add(row[column.equals("contact_id") ? 0 : column.equals("mimetype") ? 1 : column.equals("display_name") ? 3 : 2]);
			}
			return cursor;
		}

		/**
		 * onCreate returns true so the provider counts as started; the write methods change
		 * nothing and report null or zero rows.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Replaced in signIn before every test; tests read and edit its lists through
	 * SchoolServer.list.
	 */
	private JSONObject data;

	@Before
	public void signIn() throws Exception {
		// The server must start first, because the saved child details come from its children
		// list.
		data = SchoolServer.start().data();
		PreferenceManager.saveChildDetails(RuntimeEnvironment.getApplication(),
				SchoolServer.list(data, "children").getJSONObject(0).toString());
		// A static field lives across tests in the same JVM, so it is reset here before each one.
		SubscriptionUtility.ISVISIBLE = false;
		// Queries to the contacts authority reach the fake; a test can register MoreContacts
		// afterwards to replace it for that test only.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	/** The intent a ModuleMaster navigation builds. */
	private static Intent via(Consumer<Activity> navigate) {
		// A bare activity is enough to start from; the navigation's intent is taken from its
		// shadow, not launched.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		navigate.accept(from);
		return shadowOf(from).getNextStartedActivity();
	}

	private static <A extends Activity> A open(Class<A> c, Intent i) {
		// setup drives the activity through create and resume; visible attaches its window so
		// views report being shown.
		return Robolectric.buildActivity(c, i).setup().visible().get();
	}

	/** Sets the device's network (null: offline); returns the one it had. */
	private static NetworkInfo network(NetworkInfo info) {
		// The previous network info is returned so a test can restore it later, as the offline
		// tests do with their saved value.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo had = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(info);
		return had;
	}

	private static String empty(ListFragment f) {
		// The list's empty view must be a TextView, or this cast fails.
		return ((TextView) f.getListView().getEmptyView()).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static <F> F page(Activity a, int i) {
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so i is
		// the tab position; the result is null until that page exists, and F is inferred at each
		// call site, so a wrong type fails there with a ClassCastException.
		return (F) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
	}

	/** Page i's list once it holds n rows. */
	private static ListView rows(Activity a, int i, int n) {
		// The fragment is looked up again on every check rather than once.
		waitFor(() -> ((ListFragment) page(a, i)).getListView().getCount() == n);
		return ((ListFragment) page(a, i)).getListView();
	}

	private static String text(ListView list, int row, int id) {
		// A null convertView makes the adapter build a new row, so this reads what the adapter
		// binds for that position, whatever is laid out.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	private static Intent tap(Activity a, ListView list, int row) {
		// Fires the list's item-click listener as a tap would; the started activity is read from
		// a's shadow, so the list must belong to a.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
		return shadowOf(a).getNextStartedActivity();
	}

	private static String field(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static CharSequence error(Activity a, int id) {
		// Null when the field has no error, which tests assert for fields that passed validation.
		return ((TextView) a.findViewById(id)).getError();
	}

	/**
	 * All four fields are set on every call, so values from an earlier call are replaced before
	 * save is clicked.
	 */
	private static void type(Activity a, String name, String email, String contact, String relation) {
		((EditText) a.findViewById(R.id.mmWhoNo)).setText(name);
		((EditText) a.findViewById(R.id.xedttxtemail)).setText(email);
		((EditText) a.findViewById(R.id.xedttxtphone)).setText(contact);
		((EditText) a.findViewById(R.id.xedttxtrelation)).setText(relation);
		a.findViewById(R.id.xbtnsave).performClick();
	}

	private static Activity saved(Activity details) {
		// peek does not consume the intent, so the next line can still take it.
		waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
		Intent next = shadowOf(details).getNextStartedActivity();
		// Saving must ask the tab screen to open tab 1, the friends page, and must close the form.
		assertEquals(1, next.getIntExtra("selected_index", -1));
		assertTrue(details.isFinishing());
		// Callers read the refreshed list from this new tab activity, not from the one that opened
		// the form.
		return open(BaseTabsActivity.class, next);
	}

	@Test
	public void emergencyContactsListSearchRetryAndReadOnlyDetails() throws Exception {
		// Starts offline; the online info is kept to restore before the retry.
		NetworkInfo on = network(null);
		Activity a = open(BaseTabsActivity.class, via(x -> ModuleMaster.navigateToSafetyNet(x, 0)));
		assertEquals(a.getString(R.string.no_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(a.getString(R.string.no_internet), empty(page(a, 0)));
		// Only after the network is back does retry load the single emergency contact.
		network(on);
		shadowOf(a).clickMenuItem(R.id.action_retry);
		ListView list = rows(a, 0, 1);
		assertEquals("Maria Brown", text(list, 0, R.id.xtxtvwname));
		assertEquals("Mother", text(list, 0, R.id.xtxtvwrelation));
		assertEquals("+1 555 0101", text(list, 0, R.id.xtxtvwphone));

		EmergencyContactsListFragment f = page(a, 0);
		// The search matches no row for the friend's name, and an upper-case surname brings the
		// contact back, so matching ignores case.
		f.onQueryTextChange("tom");
		assertEquals(0, f.getListView().getCount());
		f.onQueryTextChange("BROWN");
		list = rows(a, 0, 1);

		Intent i = tap(a, list, 0);
		// The tapped row opens the emergency-contact detail type, which the following asserts show
		// is read-only.
		assertEquals(R.string.EMERGENCY_CONTACT_DETAILS, i.getIntExtra("type", 0));
		Activity d = open(BaseDetailsActivity.class, i);
		assertEquals("maria.brown@example.com", field(d, R.id.xedttxtemail));
		assertFalse(d.findViewById(R.id.mmWhoNo).isEnabled());
		assertFalse(d.findViewById(R.id.xedttxtrelation).isEnabled());
		assertEquals(View.GONE, d.findViewById(R.id.xbtnsave).getVisibility());
		// Discarding only finishes the screen; the server's emergency list keeps its one entry.
		shadowOf(d).clickMenuItem(R.id.action_discard); // nothing to delete: it only closes
		assertTrue(d.isFinishing());
		assertEquals(1, SchoolServer.list(data, "emergency_contacts").length());
	}

	@Test
	public void friendIsAddedFromTheDevicesContactsAfterEachCheck() throws Exception {
		Activity a = open(BaseTabsActivity.class, via(x -> ModuleMaster.navigateToSafetyNet(x, 1)));
		assertEquals("Tom Green", text(rows(a, 1, 1), 0, R.id.xtxtvwname));
		shadowOf(a).clickMenuItem(R.id.action_add);
		Activity d = open(BaseDetailsActivity.class, shadowOf(a).getNextStartedActivity());

		// An empty submit sets the required-field error on all four fields.
		type(d, "", "", "", "");
		assertEquals("Please provide name", error(d, R.id.mmWhoNo));
		assertEquals("Please provide email", error(d, R.id.xedttxtemail));
		assertEquals("Please provide 10-digit number", error(d, R.id.xedttxtphone));
		assertEquals("Please provide relation", error(d, R.id.xedttxtrelation));
		// Name and relation pass once filled, but a partial email and a three-digit number still
		// fail, and no add call reaches the server.
		type(d, "Anna", "anna@", "555", "Friend");
		assertNull(error(d, R.id.mmWhoNo));
		assertEquals("Invalid email", error(d, R.id.xedttxtemail));
		assertEquals("Please provide 10-digit number", error(d, R.id.xedttxtphone));
		assertNull(error(d, R.id.xedttxtrelation));
		assertNull(SchoolServer.start().lastCall("friends/add"));

		AutoCompleteTextView name = (AutoCompleteTextView) d.findViewById(R.id.mmWhoNo);
		// Typing is held back until the name field has its suggestion adapter.
		waitFor(() -> name.getAdapter() != null);
		name.setText("an");
		waitFor(() -> name.getAdapter().getCount() == 1); // Anna Lee, not Ben Ray
		ListView suggestions = new ListView(d); // the drop-down, tapped on its first row
		suggestions.setAdapter(name.getAdapter());
		name.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
		assertEquals("Anna Lee", field(d, R.id.mmWhoNo));
		// The contact's phone is stored with dashes but lands in the form as ten digits, so
		// picking a suggestion strips the dashes.
		assertEquals("5550102040", field(d, R.id.xedttxtphone));
		// The email comes from that contact's separate email row, joined by contact_id.
		assertEquals("anna.lee@example.com", field(d, R.id.xedttxtemail));
		((EditText) d.findViewById(R.id.xedttxtrelation)).setText("Cousin");
		d.findViewById(R.id.xbtnsave).performClick();

		// The new friend is appended after the existing one, giving two rows.
		ListView list = rows(saved(d), 1, 2);
		assertEquals("Anna Lee", text(list, 1, R.id.xtxtvwname));
		assertEquals("Cousin", text(list, 1, R.id.xtxtvwrelation));
		// The add request carries the child's id as studentid.
		assertEquals("201", SchoolServer.start().lastCall("friends/add").params.getString("studentid"));
	}

	@Test
	public void friendIsUpdatedThenDeletedOnceConfirmed() throws Exception {
		Activity a = open(BaseTabsActivity.class, via(x -> ModuleMaster.navigateToSafetyNet(x, 1)));
		Activity d = open(BaseDetailsActivity.class, tap(a, rows(a, 1, 1), 0));
		assertEquals("5550102030", field(d, R.id.xedttxtphone));
		type(d, "Tom Green", "tom.green@example.com", "5550102031", "Best friend");
		// Saving an opened friend updates it: the list still has one row, with the new relation.
		assertEquals("Best friend", text(rows(saved(d), 1, 1), 0, R.id.xtxtvwrelation));

		// The list is read from the first tab activity again, which still holds the friend.
		d = open(BaseDetailsActivity.class, tap(a, rows(a, 1, 1), 0));
		shadowOf(d).clickMenuItem(R.id.action_discard);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure, you want to delete?", shadowOf(ask).getMessage().toString());
		// Cancelling the confirmation leaves the form open and deletes nothing.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(d.isFinishing());
		shadowOf(d).clickMenuItem(R.id.action_discard);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// d is reassigned above, so a final copy is needed for the method reference.
		Activity details = d;
		waitFor(details::isFinishing);
		// Only the confirmed delete empties the server's friend list.
		assertEquals(0, SchoolServer.list(data, "friend_contacts").length());
	}

	@Test
	public void safePlacesListRetryAndDetails() throws Exception {
		NetworkInfo on = network(null);
		Activity a = open(BaseTabsActivity.class, via(x -> ModuleMaster.navigateToLocationsSafe(x, 0)));
		// Offline, the safe-place page shows the no-internet text as its empty view.
		assertEquals(a.getString(R.string.no_internet), empty(page(a, 0)));
		network(on);
		shadowOf(a).clickMenuItem(R.id.action_retry);
		ListView list = rows(a, 0, 2); // the restricted place is not listed
		// The list request asks for type "safe", which keeps the restricted place out.
		assertEquals("safe", SchoolServer.start().lastCall("safeplaces/list").params.getString("type"));
		assertEquals("Hillside Primary School", text(list, 0, R.id.xtxtvwname));
		assertEquals("4 Elm Street, Springfield", text(list, 1, R.id.xtxtvwaddress));

		Intent i = tap(a, list, 0);
		assertEquals(R.string.SAFE_LOCATION_DETAILS_FRAGMENT, i.getIntExtra("type", 0));
		Activity d = open(BaseDetailsActivity.class, i);
		assertEquals("Hillside Primary School", field(d, R.id.xtxtvwtitle));
		assertEquals("12 Hill Road, Springfield", field(d, R.id.xtxtvwaddress));
		// The details format radius with " m", join the days with commas and show the time as
		// "start to end".
		assertEquals("200 m", field(d, R.id.xtxtvwradius));
		assertEquals("Monday, Tuesday, Wednesday, Thursday, Friday", field(d, R.id.xtxtvwdays));
		assertEquals("08:30:00 to 15:30:00", field(d, R.id.xtxtvwtime));
		assertTrue(((CheckBox) d.findViewById(R.id.xchkbxarrival)).isChecked());
		assertTrue(((CheckBox) d.findViewById(R.id.xchkbxdeparture)).isChecked());
		// Back closes the details screen.
		d.onBackPressed();
		assertTrue(d.isFinishing());
	}

	@Test
	public void pingsPageAtBothEnds() throws Exception {
		Activity a = open(BaseTabsActivity.class, via(x -> ModuleMaster.navigateToNotification(x, 0)));
		// Pings load three rows, newest first at row 0.
		ListView list = rows(a, 0, 3);
		assertEquals("Maria Brown", text(list, 0, R.id.xtxtvwpingedby));
		assertEquals("Friday, May 09, 2025 at 6:20 PM", text(list, 0, R.id.xtxtvwdate));
		// A newer ping is added on the server, so a pull from the start should bring it to the
		// top.
		SchoolServer.list(data, "pings").put(new JSONObject().put("id", 4).put("studentuserid", 101)
				.put("parentid", 301).put("createdtime", "2025-05-10 09:00:00"));
		PullToRefreshListFragment f = page(a, 0);
		f.getPullToRefreshListView().setRefreshing(Mode.PULL_FROM_START);
		list = rows(a, 0, 4);
		assertEquals("Saturday, May 10, 2025 at 9:00 AM", text(list, 0, R.id.xtxtvwdate));
		// The first refresh must end before the pull from the end can start.
		waitFor(() -> !f.getPullToRefreshListView().isRefreshing());
		f.getPullToRefreshListView().setRefreshing(Mode.PULL_FROM_END); // an empty older page
		waitFor(() -> !f.getPullToRefreshListView().isRefreshing());
		assertEquals(4, f.getListView().getCount());
		// The older-page request anchors on the lowest id held: among ids 4, 3, 2 and 1 that is 1.
		assertEquals("1", SchoolServer.start().lastCall("pings/list").params.getString("id"));
	}

	@Test
	public void sosAlertsPageAtBothEndsAndOpenTheMap() throws Exception {
		Activity a = open(BaseTabsActivity.class, via(x -> ModuleMaster.navigateToNotification(x, 1)));
		// The SOS page loads five alerts; a pull from the end appends a sixth at row 5.
		ListView list = rows(a, 1, 5);
		assertEquals("Friday, May 09, 2025 at 1:25 PM", text(list, 0, R.id.xtxtvwdate));
		PullToRefreshListFragment f = page(a, 1);
		f.getPullToRefreshListView().setRefreshing(Mode.PULL_FROM_END);
		list = rows(a, 1, 6);
		assertEquals("Monday, April 28, 2025 at 12:05 PM", text(list, 5, R.id.xtxtvwdate));

		JSONArray alerts = SchoolServer.list(data, "notifications"); // as the alert endpoint records one
		// A copy of the first alert, made through a toString round trip, so the original entry is
		// left unchanged.
		alerts.put(new JSONObject(alerts.getJSONObject(0).toString()).put("id", 9).put("address", "Town Hall")
				.put("time", "2025-05-10 11:00:00"));
		// The pull from the end must finish before the pull from the start.
		waitFor(() -> !f.getPullToRefreshListView().isRefreshing());
		f.getPullToRefreshListView().setRefreshing(Mode.PULL_FROM_START);
		list = rows(a, 1, 7);
		assertEquals("Town Hall", text(list, 0, R.id.xtxtvwaddress));
		// The map link on the new top row starts a geo intent that uses its coordinates both as
		// the location and as the query.
		list.getAdapter().getView(0, null, list).findViewById(R.id.xtxtvwviewmap).performClick();
		assertEquals("geo:39.799,-89.644?q=39.799,-89.644", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void theHeadingNamesThePageShown() {
		Activity a = open(BaseTabsActivity.class, via(x -> ModuleMaster.navigateToNotification(x, 1)));
		// The heading follows the selected tab: tab 1 shows the SOS title and tab 2 the check-in
		// title.
		assertEquals("SOS Notifications", field(a, R.id.xtxtvwtitlemain));
		((BaseTabsActivity) a).getSupportActionBar().setSelectedNavigationItem(2);
		waitFor(() -> true);
		assertEquals("Check-In Notifications", field(a, R.id.xtxtvwtitlemain));
	}

	@Test
	public void emptyCheckInPage() throws Exception {
		SchoolServer.list(data, "notifications").remove(1); // the only check-in
		Activity a = open(BaseTabsActivity.class, via(x -> ModuleMaster.navigateToNotification(x, 2)));
		ListFragment f = page(a, 2);
		// An adapter being set marks the finished load, so the count and empty text are checked
		// only after that.
		waitFor(() -> f.getListView().getAdapter() != null);
		assertEquals(0, f.getListView().getCount());
		assertEquals("No notifications found.", empty(f));
	}

	@Test
	public void passwordFailureIsSwitchedOffByThePlan() throws Exception {
		// Role permissions are loaded into preferences before the screen opens, so the tab checks
		// can use them.
		new RolePermissionTask(RuntimeEnvironment.getApplication()).checkRollId();
		waitFor(() -> !PreferenceManager.getRollPermissionMenuDetails(RuntimeEnvironment.getApplication()).isEmpty());
		Activity a = open(BaseTabsActivity.class, via(x -> ModuleMaster.navigateToNotification(x, 1)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // SOS is on
		((BaseTabsActivity) a).getSupportActionBar().setSelectedNavigationItem(3);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Subscribe", shadowOf(dialog).getTitle().toString());
		assertEquals("Glad you liked the app. Upgrade your subscription through itsmychild to continue.",
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(DashBoardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsOpensFromTheDrawer() {
		Activity dash = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
		ListView drawer = (ListView) dash.findViewById(R.id.navigation_drawer);
		// Clicks the drawer item whose text equals the settings string; with no match no activity
		// starts and the next line fails.
		for (int i = 0; i < drawer.getCount(); i++)
			if (((NavigationItem) drawer.getItemAtPosition(i)).getText().equals(dash.getString(R.string.settings)))
				drawer.performItemClick(null, i, i);
		Intent i = shadowOf(dash).getNextStartedActivity();
		assertEquals(R.string.SETTINGS_FRAGMENT, i.getIntExtra("type", 0));
		BaseListActivity s = open(BaseListActivity.class, i);
		assertTrue(s.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
		assertEquals("Settings", s.getTitle().toString());
		// The settings fragment's root view is the list of links itself.
		ListView links = (ListView) s.getSupportFragmentManager().findFragmentById(R.id.container).getView();
		String[] pages = { "Terms and Conditions https://www.app-vendor.example/terms",
				"Privacy Policy https://www.app-vendor.example/privacy", "FAQ http://www.vendor-site.example/faqs" };
		// Each link row must start an ACTION_VIEW intent; the row text joined to the intent's data
		// is compared with the expected pair.
		for (int p = 0; p < pages.length; p++) {
			shadowOf(links).performItemClick(p);
			Intent page = shadowOf(s).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertEquals(pages[p], links.getItemAtPosition(p) + " " + page.getDataString());
		}
	}

	/** The device's contacts and three more rows: a number saved without a name, and Mum (home) with a number. */
	public static class MoreContacts extends Contacts {
		/**
		 * Appends three rows to the parent's cursor, mapping columns the same way; contact 9 has
		 * only a phone row, whose display name is the number itself.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = (MatrixCursor) super.query(uri, projection, selection, args, sort);
			Object[][] more = { { 9, Contacts.PHONE, "5550109090", "5550109090" }, { 10, Contacts.NAME, "Mum (home)", "Mum (home)" },
					{ 10, Contacts.PHONE, "5550101010", "Mum (home)" } };
			for (Object[] row : more) {
				MatrixCursor.RowBuilder b = cursor.newRow();
				for (String column : projection)
					b.add(row[column.equals("contact_id") ? 0 : column.equals("mimetype") ? 1 : column.equals("display_name") ? 3 : 2]);
			}
			return cursor;
		}
	}

	@Test
	public void nameSuggestionsSkipANumberWithoutANameAndTakeABracketAsTyped() {
		// Replaces the Contacts provider for this test; signIn registers Contacts again before the
		// next one.
		Robolectric.setupContentProvider(MoreContacts.class, ContactsContract.AUTHORITY);
		Activity a = open(BaseTabsActivity.class, via(x -> ModuleMaster.navigateToSafetyNet(x, 1)));
		// The friends list must load before the add menu item is used.
		rows(a, 1, 1);
		shadowOf(a).clickMenuItem(R.id.action_add);
		Activity d = open(BaseDetailsActivity.class, shadowOf(a).getNextStartedActivity());
		AutoCompleteTextView name = (AutoCompleteTextView) d.findViewById(R.id.mmWhoNo);
		waitFor(() -> name.getAdapter() != null);
		// The typed text contains "(", which must match literally and regardless of case, so "mum
		// (" finds the bracketed name and only that contact is suggested.
		name.setText("mum (");
		waitFor(() -> name.getAdapter().getCount() == 1);
		TextView shown = (TextView) name.getAdapter().getView(0, null, new ListView(d)).findViewById(android.R.id.text1);
		assertEquals("Mum (home)", shown.getText().toString());
		assertEquals(1, ((Spanned) shown.getText()).getSpans(0, 5, StyleSpan.class).length); // "Mum (" in bold
	}

	@Test
	public void safePlacesAdapterFilterShowsItsMatchesFromTheWholeList() {
		Activity a = open(BaseTabsActivity.class, via(x -> ModuleMaster.navigateToLocationsSafe(x, 0)));
		ListView list = rows(a, 0, 2);
		Filterable adapter = (Filterable) list.getAdapter();
		// Filtering for "home" leaves one row; filtering for "hill" next must search the whole
		// list, since the first filter left only the home place.
		adapter.getFilter().filter("home");
		assertEquals("Home", text(rows(a, 0, 1), 0, R.id.xtxtvwname));
		adapter.getFilter().filter("hill");
		waitFor(() -> list.getCount() == 1 && text(list, 0, R.id.xtxtvwname).equals("Hillside Primary School"));
	}

	@Test
	public void pagesBesideTheOpenedOneListTheirOwnAlerts() {
		Activity a = open(BaseTabsActivity.class, via(x -> ModuleMaster.navigateToNotification(x, 0)));
		// Opening tab 0 also fills tabs 1 and 2, each with its own alerts: five SOS and one
		// check-in.
		rows(a, 1, 5);
		rows(a, 2, 1);
	}

	@Test
	public void notificationPagesEndAFailedLoadOrPull() throws Exception {
		JSONArray alerts = SchoolServer.list(data, "notifications");
		SchoolServer.find(alerts, "id", 5).remove("latitude"); // the only password failure
		Activity a = open(BaseTabsActivity.class, via(x -> ModuleMaster.navigateToNotification(x, 0)));
		rows(a, 0, 3);
		rows(a, 1, 5);
		rows(a, 2, 1);
		// Page 3 is waited on until its list's container is shown.
		waitFor(() -> ((View) ((PullToRefreshListFragment) page(a, 3)).getPullToRefreshListView().getParent()).isShown());
		SchoolServer.find(alerts, "id", 1).remove("address"); // the SOS page's older one
		SchoolServer.list(data, "pings").put(new JSONObject().put("id", "x").put("studentuserid", 101)); // the server fails
		alerts.put(new JSONObject().put("id", "x").put("studentid", 201).put("type", "check_in"));
		// Tabs 0 and 2 are pulled from the start and tab 1 from the end; each refresh must stop
		// even though its answer fails.
		for (int i = 0; i < 3; i++) {
			PullToRefreshListFragment f = page(a, i);
			f.getPullToRefreshListView().setRefreshing(i == 1 ? Mode.PULL_FROM_END : Mode.PULL_FROM_START);
			waitFor(() -> !f.getPullToRefreshListView().isRefreshing());
		}
	}

	@Test
	public void notificationPagesLeftBeforeTheirAnswersArrive() {
		List<Object> answered = new ArrayList<>();
		// Records the tag of every finished request, so the wait below can count them.
		MyApplication.getInstance().getRequestQueue().addRequestFinishedListener(r -> answered.add(r.getTag()));
		Intent pings = via(x -> ModuleMaster.navigateToNotification(x, 0));
		synchronized (SchoolServer.start()) { // the server answers once the screen has gone
			ActivityController<BaseTabsActivity> c = Robolectric.buildActivity(BaseTabsActivity.class, pings).setup().visible();
			assertNotNull(page(c.get(), 3)); // each page has asked
			// The activity is destroyed inside the lock, before any answer is released.
			c.pause().stop().destroy();
		}
		// One ping request and three notification requests must all finish after the screen is
		// gone.
		waitFor(() -> answered.contains("PING_NOTIFICATIONS_GET_ALL") && Collections.frequency(answered, "NOTIFICATIONS_GET_ALL") == 3);
	}

	@Test
	public void olderPagesAnchorOnTheOldestIdAboveOneHundredThousand() throws Exception {
		// Every ping and alert id is raised by 100000 before the screens load.
		for (String list : new String[] { "pings", "notifications" })
			for (int i = 0; i < SchoolServer.list(data, list).length(); i++) {
				JSONObject item = SchoolServer.list(data, list).getJSONObject(i);
				item.put("id", item.getInt("id") + 100000);
			}
		Activity a = open(BaseTabsActivity.class, via(x -> ModuleMaster.navigateToNotification(x, 0)));
		rows(a, 0, 3);
		rows(a, 1, 5);
		PullToRefreshListFragment pings = page(a, 0);
		pings.getPullToRefreshListView().setRefreshing(Mode.PULL_FROM_END);
		((PullToRefreshListFragment) page(a, 1)).getPullToRefreshListView().setRefreshing(Mode.PULL_FROM_END);
		// The SOS older page still loads its sixth row after the shift.
		rows(a, 1, 6); // SOS 100001
		waitFor(() -> !pings.getPullToRefreshListView().isRefreshing());
		// The pings anchor is the lowest shifted id: ids 1 to 3 become 100001 to 100003, so 100001
		// is sent.
		assertEquals("100001", SchoolServer.start().lastCall("pings/list").params.getString("id"));
	}

	@Test
	public void leavingTheSafetyNetWhileItsLoadsFailDropsTheErrors() {
		Intent i = via(x -> ModuleMaster.navigateToSafetyNet(x, 0));
		// The tab activity is created and destroyed inside failAfter, so its two safety-net loads
		// end after the screen is gone.
		failAfter(() -> Robolectric.buildActivity(BaseTabsActivity.class, i).setup().visible().pause().stop().destroy(),
				"emergency_api", 2); // the emergency and the friends page
	}

	@Test
	public void aContactWithoutAnEmailEndsTheLoadWithAnErrorAndRetry() throws Exception {
		// Without the email field the load ends in an error instead of a row.
		SchoolServer.list(data, "emergency_contacts").getJSONObject(0).remove("email");
		Activity a = open(BaseTabsActivity.class, via(x -> ModuleMaster.navigateToSafetyNet(x, 0)));
		EmergencyContactsListFragment f = page(a, 0);
		// The check waits until the list's container is visible, then expects the generic error as
		// the empty text.
		waitFor(() -> ((View) f.getListView().getParent()).getVisibility() == View.VISIBLE);
		assertEquals(a.getString(R.string.generic_error), empty(f));
		// With the email restored, retry loads the contact normally.
		SchoolServer.list(data, "emergency_contacts").getJSONObject(0).put("email", "maria.brown@example.com");
		shadowOf(a).clickMenuItem(R.id.action_retry);
		assertEquals("Maria Brown", text(rows(a, 0, 1), 0, R.id.xtxtvwname));
	}
}
