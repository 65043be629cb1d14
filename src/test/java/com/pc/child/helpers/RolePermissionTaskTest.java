/*
 * Tests RolePermissionTask, which fetches the child's role and the menu of module permissions into
 * preferences, and the subscription dialog of SubscriptionHelper. Each test first stores the first
 * child from the server's data. The call log of SchoolServer shows how many requests each check
 * made, and the stored role's update version decides whether the menu is fetched again.
 */
package com.pc.child.helpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.content.DialogInterface;

import com.pc.child.ServerTest;
import com.pc.child.server.SchoolServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class RolePermissionTaskTest extends ServerTest {
	private Context context;

	@Before
	public void signIn() throws Exception {
		context = RuntimeEnvironment.getApplication();
		JSONObject child = SchoolServer.list(SchoolServer.start().data(), "children").getJSONObject(0);
		PreferenceManager.saveChildDetails(context, child.toString());
	}

	/**
	 * Counts only the menu requests (path "permissions/list") in the server's call log, so role
	 * checks are not counted.
	 */
	private int menuCalls() {
		int n = 0;
		for (SchoolServer.Call call : SchoolServer.start().calls())
			if (call.path.equals("permissions/list"))
				n++;
		return n;
	}

	@Test
	public void storesRoleAndMenuAndRefetchesOnlyWhenTheVersionChanges() throws Exception {
		new RolePermissionTask(context).checkRollId();
		waitFor(() -> !PreferenceManager.getRollPermissionMenuDetails(context).isEmpty());
		assertEquals("2", new JSONObject(PreferenceManager.getRollPermissionDetails(context)).getString("role_update_version"));
		// The first check fetches the role, then the menu, once each.
		assertEquals(1, menuCalls());

		new RolePermissionTask(context).checkRollId();
		// Two calls came from the first check; a second check with an unchanged version makes only
		// the role call, for three in all.
		waitFor(() -> SchoolServer.start().calls().size() == 3);
		// The sleep and the empty wait leave time for a menu request that should not come, so the
		// count of three is checked after it.
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(3, SchoolServer.start().calls().size());

		// Raising the role's version on the server makes the next check fetch the menu again and
		// store the new version.
		SchoolServer.list(SchoolServer.start().data(), "roles").getJSONObject(0).put("role_update_version", 3);
		new RolePermissionTask(context).checkRollId();
		waitFor(() -> menuCalls() == 2);
		waitFor(() -> PreferenceManager.getRollPermissionDetails(context).contains("\"3\""));
	}

	@Test
	public void switchedOffModuleIsLockedAndItsDialogReachesTheListener() {
		new RolePermissionTask(context).checkRollId();
		waitFor(() -> !PreferenceManager.getRollPermissionMenuDetails(context).isEmpty());
		JSONObject module = RolePermissionTask.getPermissionJson(context, SubscriptionUtility.ModuleTitle.PASSWORD_FAILURE);
		// The password-failure module is switched on in the menu, and Homework is off.
		assertTrue(RolePermissionTask.checkPermission(module));
		assertFalse(RolePermissionTask.checkPermission(RolePermissionTask.getPermissionJson(context, "Homework")));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final Dialog[] clicked = new Dialog[1];
		// The negative button passes the dialog itself to the listener; the dialog cannot be
		// cancelled, so that button is the way out.
		SubscriptionHelper.showSubscriptionDialog(activity, dialog -> clicked[0] = dialog, "", "");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> clicked[0] != null);
		assertSame(dialog, clicked[0]);
	}

	@Test
	public void offlineSendsNoRequest() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the check sends no request and leaves the stored role details
		// empty.
		shadowOf(cm).setActiveNetworkInfo(null);
		new RolePermissionTask(context).checkRollId();
		Thread.sleep(300);
		waitFor(() -> true);
		assertTrue(SchoolServer.start().calls().isEmpty());
		assertEquals("", PreferenceManager.getRollPermissionDetails(context));
	}
}
