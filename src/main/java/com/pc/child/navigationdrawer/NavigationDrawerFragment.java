package com.pc.child.navigationdrawer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pc.child.R;

import java.util.ArrayList;

/**
 * The drawer's list: the labels that BaseNavigationDrawerActivity routes, under section headers.
 * A tap on an item closes the drawer and hands the item to the host. Once set up, it takes the action bar's
 * home button, which opens or closes the drawer, ahead of the screen's own fragments.
 */
public class NavigationDrawerFragment extends Fragment {

	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position, NavigationItem item);
	}

	/** Section headers, each followed by the labels of its items. */
	private static final int[][] MENU = {
			{ R.string.app_name, R.string.home },
			{ R.string.school, R.string.notice_board, R.string.attendance, R.string.homework, R.string.exams,
					R.string.behavior, R.string.emergency_messages, R.string.messages, R.string.timetable,
					R.string.find_a_tutor, R.string.my_classroom_title },
			{ R.string.calendar_title_header, R.string.calendar_title, R.string.reminders },
			{ R.string.child_portfolio_header, R.string.child_portfolio },
			{ R.string.health, R.string.find_a_doctor, R.string.health_documents, R.string.physiological },
			{ R.string.career, R.string.find_a_counselor },
			{ R.string.safety_net, R.string.emergency_contacts, R.string.friends_contacts, R.string.safe_places },
			{ R.string.notifications, R.string.pinga_initCap, R.string.SOS, R.string.check_in,
					R.string.password_failure },
			{ R.string.account, R.string.settings, R.string.sign_out } };

	private NavigationDrawerCallbacks mCallbacks;
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;
	private ArrayList<NavigationItem> items = new ArrayList<NavigationItem>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		for (int[] section : MENU) {
			items.add(new NavigationItem(getString(section[0]), Type.HEADER));
			for (int i = 1; i < section.length; i++)
				items.add(new NavigationItem(getString(section[i]), Type.SUBITEM));
		}
		list.setAdapter(new ArrayAdapter<NavigationItem>(getActivity(), android.R.layout.simple_list_item_1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				boolean header = getItem(position).getType() == Type.HEADER;
				view.setText(getItem(position).getText());
				view.setTypeface(null, header ? Typeface.BOLD : Typeface.NORMAL);
				view.setTextColor(header ? Color.WHITE : Color.BLACK);
				view.setBackgroundColor(header ? Color.parseColor("#1565C0") : Color.TRANSPARENT);
				return view;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mDrawerLayout != null)
					mDrawerLayout.closeDrawer(mFragmentContainerView);
				mCallbacks.onNavigationDrawerItemSelected(position, items.get(position));
			}
		});
		return list;
	}

	/**
	 * @param fragmentId the id of the drawer's panel in the host's layout
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		setHasOptionsMenu(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != android.R.id.home || mDrawerLayout == null)
			return super.onOptionsItemSelected(item);
		if (isDrawerOpen())
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		else
			mDrawerLayout.openDrawer(mFragmentContainerView);
		return true;
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}
}
