package com.pc.child.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;

import com.pc.child.R;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.MyLog;

import java.util.ArrayList;

/**
 * Hosts action-bar tabs that mirror the pages of a ViewPager. Every input arrives as an intent
 * extra: resource ids for a title, two string arrays and a typed array of icons, plus a list of
 * per-page argument Bundles.
 */
public class BaseTabsActivity extends BaseNavigationDrawerActivity implements
		ActionBar.TabListener {

	private AppSectionsPagerAdapter mAppSectionsPagerAdapter;

	private FrameLayout container;

	private ViewPager mViewPager;

	private int selectedIndex;

	private String[] titles;

	private String[] fragments;

	private int icons;

	private ArrayList<Bundle> args;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		MyLog.reportBugSense(BaseTabsActivity.this);
		// A missing extra gives resource id 0, which getStringArray rejects with an exception. It
		// is caught here, and any field not yet assigned keeps its default.
		try {
			setTitle(getIntent().getIntExtra("activity_title", 0));
			icons = getIntent().getIntExtra("icons", 0);
			titles = getResources().getStringArray(
					getIntent().getIntExtra("titles", 0));
			fragments = getResources().getStringArray(
					getIntent().getIntExtra("fragments", 0));
			args = (ArrayList<Bundle>) getIntent().getSerializableExtra(
					"args");
			selectedIndex = getIntent().getIntExtra("selected_index", 0); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Create the adapter that will return a fragment for each of the
		// sections of the app.
		mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(this,
				getSupportFragmentManager(), icons, titles, fragments, args);

		container = (FrameLayout) findViewById(R.id.container);
		container.setVisibility(View.GONE);

		// Set up the action bar.

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setVisibility(View.VISIBLE);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		

		// Set up the ViewPager, attaching the adapter and setting up a listener
		// for when the
		// user swipes between sections.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setVisibility(View.VISIBLE);
		// Keeps up to three pages on each side alive, so switching back does not rebuild their
		// fragments.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(mAppSectionsPagerAdapter);
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {

						// Swipes move the tab selection here; onTabSelected moves the pager the
						// other way, keeping both in step.
						actionBar.setSelectedNavigationItem(position);
					}
				});

		// For each of the sections in the app, add a tab to the action bar.
		for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
			// Create a tab with text corresponding to the page title defined by
			// the adapter.
			// Also specify this Activity object, which implements the
			// TabListener interface, as the
			// listener for when this tab is selected.
			actionBar
					.addTab(actionBar
							.newTab()
							.setText(mAppSectionsPagerAdapter.getPageTitle(i))
							.setTabListener(this)
							.setIcon(mAppSectionsPagerAdapter.getIcon(i)));
		}
		// selected_index must lie between 0 and getCount() - 1.
		actionBar.setSelectedNavigationItem(selectedIndex);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// When the given tab is selected, switch to the corresponding page in
		// the ViewPager.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {

		int icons;

		String[] titles;

		String[] fragments;

		Context context;

		ArrayList<Bundle> args;

		/**
		 * The arrays are parallel: titles[i], fragments[i], args.get(i) and entry i of the icons
		 * typed array all describe page i.
		 */
		public AppSectionsPagerAdapter(Context context, FragmentManager fm,
				int icons, String[] titles, String[] fragments,
				ArrayList<Bundle> args) {
			super(fm);
			this.icons = icons;
			this.titles = titles;
			this.fragments = fragments;
			this.context = context;
			this.args = args;

		}

		@Override
		public Fragment getItem(int i) {

			Fragment fragment = ModuleMaster.getFragmentInstance(context,
					fragments[i]);

			fragment.setArguments(args.get(i));
			return fragment;
		}

		@Override
		public int getCount() {
			// The page count follows the fragments array, so titles, args and the icon array need
			// at least that many entries.
			return fragments.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return titles[position];
		}

		/**
		 * Returns -1 when the icon array has no resource at this position.
		 */
		public int getIcon(int position) {

			return context.getResources()
					.obtainTypedArray(icons).getResourceId(position, -1);

		}

	}

}
