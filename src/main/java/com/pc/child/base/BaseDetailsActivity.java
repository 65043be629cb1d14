/*
 * Hosts one fragment picked by the intent's "type" extra. onCreate gets it from ModuleMaster,
 * hands it the intent extras as arguments and places it in the container. A back press goes to the
 * fragment only if it implements onActivityEventListener; otherwise the press does nothing.
 */
package com.pc.child.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Window;

import com.pc.child.R;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.MyLog;

import java.io.Serializable;

public class BaseDetailsActivity extends ActionBarActivity {

	private Fragment fragment; 
	onActivityEventListener callback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.fragment_container);
		
		MyLog.reportBugSense(this);

		int type = getIntent().getExtras().getInt("type");
		Serializable data = getIntent().getExtras().getSerializable("data");

		fragment = ModuleMaster.getFragmentInstance(this, type);
		
		try {
			// If the fragment does not implement the interface, the cast fails and is only logged,
			// so callback stays null and back presses are ignored.
			callback = (onActivityEventListener) fragment;
		} catch (ClassCastException e) {
			e.printStackTrace();
			Log.e("Base Details Activity", "Fragment must override onBackPressListener interface");
		}
		
		Bundle data1 = new Bundle();
		data1.putSerializable("data", data);
		
		// The fragment receives the whole extras bundle, so it can read both "type" and "data"
		// itself.
		fragment.setArguments(getIntent().getExtras());
		
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.container, fragment )
		.commit();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);
	} 
	
	@Override
	public void onBackPressed() {
		
		if(callback != null)
			callback.onBackPressed();
	}

	public static interface onActivityEventListener {
		void onBackPressed();
	}
	
	/**
	 * Lets the hosted fragment close the screen, because onBackPressed never calls finish; the
	 * slide-out animation runs after finish.
	 */
	public void killActivity() {
		finish();
		super.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_right);
	}
}
