package com.pc.child.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pc.child.R;
import com.pc.child.base.BaseDetailsActivity;

/**
 * The startup slideshow that RoleConfirmationFragment opens. Nothing in the app says what its
 * slides hold, so it shows a welcome line; back closes it.
 */
public class StartupSlideshowFragment extends Fragment implements BaseDetailsActivity.onActivityEventListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_startup_slideshow, container, false);
	}

	@Override
	public void onBackPressed() {
		((BaseDetailsActivity) getActivity()).killActivity();
	}
}
