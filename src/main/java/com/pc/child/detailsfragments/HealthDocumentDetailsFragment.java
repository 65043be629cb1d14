/*
 * Shows one health document passed in "data" and, on a tap on its file name, opens it with an
 * ACTION_VIEW intent. The file name is the url's last path segment. It is looked up in the
 * "HealthDocs" folder at the moment of the tap, so a download that finishes while the screen is
 * open is picked up on the next tap. Back and the home button close the hosting
 * BaseDetailsActivity.
 */
package com.pc.child.detailsfragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.pc.child.R;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.helpers.MyLog;
import com.pc.child.models.HealthDocument;
import com.pc.child.services.FolderPath;

import java.io.File;

/**
 * Read-only screen for one HealthDocument taken from the "data" argument: its title, date and
 * file. A tap on the file opens the downloaded copy, or the url while it is not downloaded yet.
 */
public class HealthDocumentDetailsFragment extends Fragment implements
		BaseDetailsActivity.onActivityEventListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		getActivity().setTitle("Health Document");
		View rootView = inflater.inflate(R.layout.fragment_health_document_details,
				container, false);
		final HealthDocument document = (HealthDocument) getArguments().get("data");
		final String url = document.getUrl();
		// Everything after the last slash; e.g. a url ending in /docs/report.pdf gives report.pdf,
		// and a url with no slash gives the whole url.
		final String fileName = url.substring(url.lastIndexOf('/') + 1);

		((TextView) rootView.findViewById(R.id.xtxtvwtitle)).setText(document.getTitle());
		((TextView) rootView.findViewById(R.id.xtxtvwdate)).setText(document.getDate());
		TextView txtvwFile = (TextView) rootView.findViewById(R.id.xtxtvwfile);
		txtvwFile.setText(fileName);
		txtvwFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String folder = FolderPath.getFolderPath(getActivity(), "HealthDocs");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// With no local copy, the remote url is opened and the type is left to the
				// receiving app. With a local copy, a file uri is opened, typed from its
				// extension.
				if (FolderPath.isFileMissing(fileName, folder)) {
					intent.setData(Uri.parse(url));
				} else {
					// The extension is lowercased for the MIME lookup; e.g. report.PDF gives pdf
					// and so application/pdf. An unknown extension yields a null type.
					intent.setDataAndType(Uri.fromFile(new File(folder, fileName)),
							MimeTypeMap.getSingleton().getMimeTypeFromExtension(
									fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase()));
				}
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No installed app accepts the intent, so the user gets a toast instead of a
					// crash.
					MyLog.showToastAlways(getActivity(), "No app can open " + fileName);
				}
			}
		});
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
