/*
 * Shows one notice from the arguments under "data": its subject, its message, its creation time
 * and a linked document URL. onCreateView fixes portrait orientation, hides the spinner and sets
 * the title before inflating. onActivityCreated binds the views and fills them. Back and the
 * action bar home button both navigate to school section 0 through ModuleMaster and then close the
 * host BaseDetailsActivity.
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
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.models.Notice;

public class NoticeDetailsFragment extends Fragment implements
		BaseDetailsActivity.onActivityEventListener {

	private TextView txtvwSubject, txtvwDate, txtvwMessage, txtvwDocument;
	private Notice notice = null;

	public NoticeDetailsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getActivity().setProgressBarIndeterminateVisibility(false);
		getActivity().setTitle("Notice");
		return inflater.inflate(R.layout.fragment_notice_details, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((ActionBarActivity) getActivity()).getSupportActionBar()
				.setHomeButtonEnabled(true);
		notice = (Notice) getArguments().get("data");

		// These three lookups search the whole activity hierarchy, not the fragment's own view.
		// They find the fields because the fragment view is attached by the time onActivityCreated
		// runs.
		txtvwSubject = (TextView) getActivity()
				.findViewById(R.id.xtxtvwsubject);
		txtvwMessage = (TextView) getActivity()
				.findViewById(R.id.xtxtvwmessage);
		txtvwDate = (TextView) getActivity().findViewById(R.id.xtxtvwdate);

		// The document field is looked up in the fragment's own view.
		txtvwDocument = (TextView) getView().findViewById(R.id.xtxtvwdocument);

		// A null notice leaves every field with its layout text.
		if (notice != null) {
			txtvwSubject.setText(notice.getSubject());
			txtvwMessage.setText(notice.getMessage());
			txtvwDate.setText(notice.getCreatedTime());

			// A null or empty URL skips linking, so no link appears.
			if (notice.getUrl() != null
					&& (!notice.getUrl().equals(""))) {
				txtvwDocument.setText(notice.getUrl());
				txtvwDocument.setAutoLinkMask(Linkify.WEB_URLS);
				Linkify.addLinks(txtvwDocument, Linkify.WEB_URLS);
			}

		}

	}

	@Override
	public void onBackPressed() {
		// Section 0 is opened first, then the host is closed.
		ModuleMaster.navigateToSchool(getActivity(),0);
		((BaseDetailsActivity) getActivity()).killActivity();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
			// The up arrow follows the same path as back.
			onBackPressed();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

}
