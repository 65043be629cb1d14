package com.pc.child.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pc.child.R;
import com.pc.child.helpers.ModuleMaster;

/**
 * A drawer screen that shows one fragment, named by the "type" extra (a string resource holding
 * its class name), in R.id.container. The fragment gets the intent's extras as its arguments.
 */
public class BaseListActivity extends BaseNavigationDrawerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fragment fragment = ModuleMaster.getFragmentInstance(this, getIntent().getIntExtra("type", 0));
		fragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}
}
