/*
 * Builds the settings screen in code as a bare ListView of three localized entries (terms,
 * privacy, FAQ) and sends each tap to the matching ModuleMaster call with the hosting activity.
 * The row order in the array and the position checks in the click listener must stay in step.
 */
package com.pc.child.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pc.child.R;
import com.pc.child.helpers.ModuleMaster;

/**
 * The drawer's settings screen (SETTINGS_FRAGMENT in BaseListActivity): the terms, privacy and FAQ
 * pages that ModuleMaster opens.
 */
public class SettingsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The title is set here, so it is refreshed each time the view is created.
		getActivity().setTitle(R.string.settings);
		ListView list = new ListView(getActivity());
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new String[] {
				getString(R.string.settings_terms), getString(R.string.settings_privacy), getString(R.string.settings_faq) }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 and 1 match the first two rows; any other position, here only 2,
				// opens the FAQ, so a fourth row added to the array would also open the FAQ unless
				// a branch is added.
				if (position == 0)
					ModuleMaster.navigateToTerms(getActivity());
				else if (position == 1)
					ModuleMaster.navigateToPrivacy(getActivity());
				else
					ModuleMaster.navigateToFAQ(getActivity());
			}
		});
		return list;
	}
}
