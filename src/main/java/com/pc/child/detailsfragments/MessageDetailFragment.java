/*
 * Shows one message taken from the arguments under "data": its text, its creation time and a
 * linked URL. It hides every reply control in the layout. The host activity is kept in context
 * from onAttach to onDetach, and is used for orientation, the title and the action bar. All view
 * lookups use the view passed to onViewCreated. The intent extra "data2" picks the title on entry.
 * On back, the same extra picks which school section ModuleMaster opens before killActivity closes
 * the host.
 */
package com.pc.child.detailsfragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pc.child.R;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.models.Message;

public class MessageDetailFragment extends Fragment implements
		BaseDetailsActivity.onActivityEventListener {

	/**
	 * Set in onAttach and cleared in onDetach. The view callbacks and onBackPressed run between
	 * those two calls, so they depend on it being non-null.
	 */
	private Context context;

	private TextView txtvwMessage, txtvwDate, txtvwDocument;
	private Message message = null;

	/**
	 * Copied from the host intent's "data2" extra and read again by onBackPressed.
	 */
	private String baseDetailsExtra;
	private static final int CHILD = 1;
	private static final int PARENT = 0;

	private EditText edttxtReply;

	private Button btnSave;

	public MessageDetailFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		((ActionBarActivity) context)
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		((ActionBarActivity) context)
				.setProgressBarIndeterminateVisibility(false);

		return inflater.inflate(R.layout.fragment_message_details, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		((ActionBarActivity) context).getSupportActionBar()
				.setHomeButtonEnabled(true);
		// getExtras() is null when the intent carries no extras, so the host intent must carry a
		// bundle. A missing "data2" key only gives null.
		baseDetailsExtra = ((ActionBarActivity) context).getIntent()
				.getExtras().getString("data2");

		// Null or "normal" gives the plain title. Any other value, not only "emergency", gives the
		// emergency title.
		if (baseDetailsExtra != null && !baseDetailsExtra.equals("normal")) {
			((ActionBarActivity) context)
					.setTitle("Emergency Messages");
		} else {
			((ActionBarActivity) context).setTitle("Messages");
		}

		// The cast requires the "data" argument to be a Message or absent. A missing argument
		// bundle throws here.
		message = (Message) getArguments().get("data");

		txtvwMessage = (TextView) view.findViewById(R.id.xtxtvwmessage);
		txtvwDate = (TextView) view.findViewById(R.id.xtxtvwdate);
		txtvwDocument = (TextView) view.findViewById(R.id.xtxtvwdocument);

		// Replying is not offered here, so the reply controls stay hidden
		edttxtReply = (EditText) view.findViewById(R.id.child_reply);
		btnSave = (Button) view.findViewById(R.id.xbtnsave1);
		btnSave.setVisibility(View.GONE);
		edttxtReply.setVisibility(View.GONE);
		view.findViewById(R.id.txtvwchildreply).setVisibility(View.GONE);
		view.findViewById(R.id.xbtnsave1).setVisibility(View.GONE);
		view.findViewById(R.id.childreplytitleseparator).setVisibility(
				View.GONE);

		// With no message, the text views keep their layout contents.
		if (message != null) {
			txtvwMessage.setText(message.getMessage());
			txtvwDate.setText(message.getCreatedTime());

			// Null and empty URLs are treated the same way, and neither gets a link.
			if (message.getUrl() != null && (!message.getUrl().equals(""))) {
				txtvwDocument.setText(message.getUrl());
				txtvwDocument.setAutoLinkMask(Linkify.WEB_URLS);
				Linkify.addLinks(txtvwDocument, Linkify.WEB_URLS);
			}

		}

	}

	@Override
	public void onBackPressed() {

		// Only the exact value "emergency" selects section 5. Null, "normal" and anything else
		// select 6. So a value such as "other" shows the emergency title yet returns to section 6.
		if ("emergency".equals(baseDetailsExtra)) {
			ModuleMaster.navigateToSchool(getActivity(), 5);
		} else {
			ModuleMaster.navigateToSchool(getActivity(), 6);

		}
		((BaseDetailsActivity) context).killActivity();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The attached activity is stored so that the view callbacks can cast it to
		// ActionBarActivity.
		context = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		context = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
			// The home button reuses the back logic, so it gets the same section choice.
			onBackPressed();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

}
