/*
 * Shows one homework item passed in the fragment arguments under "data": its subject, its message,
 * the date part of the assigned and due timestamps, and a linked document URL when there is one.
 * onCreateView fixes portrait orientation, hides the progress spinner and sets the title, then
 * inflates the layout. onActivityCreated binds and fills the views, which works because getView()
 * is non-null once onCreateView has returned. The action bar home button goes through
 * onBackPressed to killActivity on the host, so the host must be a BaseDetailsActivity.
 */
package com.pc.child.detailsfragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pc.child.R;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.models.Homework;

public class HomeworkDetailFragment extends Fragment implements BaseDetailsActivity.onActivityEventListener {

	private TextView txtvwMessage, txtvwSubject, txtvwAssignedDate,
			txtvwDueDate, txtvwDocument;
	private Homework homework = null;

	public HomeworkDetailFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setHasOptionsMenu(true);
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getActivity().setProgressBarIndeterminateVisibility(false);
		getActivity().setTitle("Homework");
		return inflater.inflate(R.layout.fragment_homework_details, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((ActionBarActivity) getActivity()).getSupportActionBar()
				.setHomeButtonEnabled(true);

		// The argument bundle must exist, or the call on getArguments() throws. The "data" value
		// must be a Homework or absent.
		homework = (Homework) getArguments().get("data");

		txtvwSubject = (TextView) getView().findViewById(R.id.xedttxttitle);
		txtvwMessage = (TextView) getView().findViewById(R.id.xedttxtmessage);
		txtvwAssignedDate = (TextView) getView().findViewById(
				R.id.xedttxtassigneddate);
		txtvwDueDate = (TextView) getView().findViewById(R.id.xedttxtduedate);
		txtvwDocument = (TextView) getView().findViewById(R.id.xtxtvwdocument);

		if (homework != null) {

			txtvwSubject.setText(homework.getSubject());
			txtvwMessage.setText(homework.getMessage());
			// Splitting on spaces and keeping index 0 drops the time part: a value of the form
			// "day time" becomes ["day", "time"] and only "day" is shown. A value with no space is
			// shown whole. A null date would throw here.
			String[] assignedDate = homework.getAssignedDate().split(" ");
			txtvwAssignedDate.setText(assignedDate[0]);
			String[] dueDate = homework.getDueDate().split(" ");
			txtvwDueDate.setText(dueDate[0]);

			// A null or empty URL skips the link setup, and the document view keeps its text from
			// the layout.
			if (homework.getUrl() != null && (!homework.getUrl().equals(""))) {
				txtvwDocument.setText(homework.getUrl());
				// The auto-link mask makes later text changes linkify too. addLinks turns the URL
				// already set into a clickable span now.
				txtvwDocument.setAutoLinkMask(Linkify.WEB_URLS);
				Linkify.addLinks(txtvwDocument, Linkify.WEB_URLS);
			}

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
			// The up arrow closes the host the same way a back action does. The superclass result
			// is still returned.
			onBackPressed();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Required by BaseDetailsActivity.onActivityEventListener. It only closes the host activity
	 * and navigates nowhere else.
	 */
	@Override
	public void onBackPressed() {
		((BaseDetailsActivity) getActivity()).killActivity();
	}

}
