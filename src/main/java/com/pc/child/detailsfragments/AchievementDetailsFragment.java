package com.pc.child.detailsfragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pc.child.R;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.models.Achievement;
import com.squareup.picasso.Picasso;

/**
 * Read-only screen for one memory (Achievement) taken from the "data" argument: its title, date,
 * description and image.
 */
public class AchievementDetailsFragment extends Fragment implements
		BaseDetailsActivity.onActivityEventListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		getActivity().setTitle("Memory");
		View rootView = inflater.inflate(R.layout.fragment_achievement_details,
				container, false);
		Achievement achievement = (Achievement) getArguments().get("data");

		((TextView) rootView.findViewById(R.id.xtxtvwtitle)).setText(achievement.getTitle());
		((TextView) rootView.findViewById(R.id.xtxtvwdate)).setText(achievement.getUploadedDate());
		((TextView) rootView.findViewById(R.id.xtxtvwdescription)).setText(achievement.getDescription());
		ImageView imgvw = (ImageView) rootView.findViewById(R.id.ximgvw);
		// The same test the memories list uses for "has an image".
		if (achievement.getUrl() != null && !TextUtils.isEmpty(achievement.getUrl().trim())
				&& !achievement.getUrl().equals("null")) {
			Picasso.with(getActivity()).load(achievement.getUrl()).into(imgvw);
		} else {
			imgvw.setVisibility(View.GONE);
		}
		return rootView;
	}

	@Override
	public void onBackPressed() {
		((BaseDetailsActivity) getActivity()).killActivity();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			onBackPressed();
		return super.onOptionsItemSelected(item);
	}
}
