package com.pc.child.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pc.child.R;

/**
 * The drawer's settings screen (SETTINGS_FRAGMENT in BaseListActivity). Nothing in the app says
 * what it holds, so it only names itself in the title and shows nothing.
 */
public class SettingsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().setTitle(R.string.settings);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
