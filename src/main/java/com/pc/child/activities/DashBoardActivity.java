package com.pc.child.activities;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.pc.child.R;
import com.pc.child.base.BaseNavigationDrawerActivity;

/**
 * The home screen after sign-in: the drawer with its sections, opened at the start.
 */
public class DashBoardActivity extends BaseNavigationDrawerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(findViewById(R.id.menu));
	}
}
