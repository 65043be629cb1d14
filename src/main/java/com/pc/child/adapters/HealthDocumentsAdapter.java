/*
 * Binds health documents to list rows and lets a row's button open the document. getView fills in
 * the title and date and sets a click handler. If FolderPath reports the file present in the
 * HealthDocs folder, the handler opens that copy with a MIME type taken from its extension;
 * otherwise it opens the document's URL. getFilter returns one lazily made filter that matches
 * titles by prefix against origHealthDocumentsList. publishResults puts the matches in mItems, and
 * resetData points mItems back at the original list.
 */
package com.pc.child.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.pc.child.R;
import com.pc.child.helpers.MyLog;
import com.pc.child.models.HealthDocument;
import com.pc.child.services.FolderPath;

import java.io.File;
import java.util.ArrayList;

public class HealthDocumentsAdapter extends ArrayAdapter<HealthDocument>
		implements Filterable {
	private final Context mContext;
	/**
	 * The list the last filter result or resetData() shows; it stays null until publishResults()
	 * or resetData() sets it.
	 */
	private ArrayList<HealthDocument> healthDocumentsList;
	/**
	 * The list given to the constructor, which every filter run starts from; the filter code only
	 * reads it and changes which list mItems points at.
	 */
	private ArrayList<HealthDocument> origHealthDocumentsList;
	/**
	 * Made on the first getFilter call and reused by every later one.
	 */
	private Filter healthDocumentsFilter;

	public HealthDocumentsAdapter(Context context,
			ArrayList<HealthDocument> list) {
		super(list);
		mContext = context;
		origHealthDocumentsList = list;
	}

	@Override
	public long getItemId(int i) {
		// The row id is the item's hashCode; since hasStableIds returns true, ids depend entirely
		// on how HealthDocument defines hashCode.
		return getItem(i).hashCode();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		final ViewHolder holder;

		// A null view means there is no row to recycle, so one is inflated and its child views are
		// cached in a ViewHolder tag; later calls skip findViewById.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_health, parent, false);

			holder = new ViewHolder();

			holder.txtvwTitle = (TextView) view.findViewById(R.id.xtxtvwtitle);
			holder.txtvwDate = (TextView) view.findViewById(R.id.xtxtvwdate);
			holder.imgbtnView = (ImageButton) view
					.findViewById(R.id.ximgbtndownload);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		HealthDocument healthDocuments = getItem(position);

		holder.txtvwTitle.setText(healthDocuments.getTitle());
		holder.txtvwDate.setText(healthDocuments.getDate());

		holder.imgbtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The file name is the URL text after the last '/', e.g. '.../docs/report.pdf'
				// gives 'report.pdf'. A URL without '/' uses the whole string, because lastIndexOf
				// returns -1 and adding 1 gives 0.
				if (!FolderPath.isFileMissing(getItem(position).getUrl()
						.substring(getItem(position).getUrl().lastIndexOf('/') + 1),
						FolderPath.getFolderPath(mContext, "HealthDocs"))) {

					File file = new File(FolderPath.getFolderPath(mContext,
							"HealthDocs"), getItem(position).getUrl().substring(
							getItem(position).getUrl().lastIndexOf('/') + 1));
					Uri path = Uri.fromFile(file);

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					String type = getItem(position).getUrl().substring(
							getItem(position).getUrl().lastIndexOf('/') + 1);
					// The extension is the text after the last '.', so 'report.pdf' gives 'pdf'. A
					// name with no dot yields the whole name, and a name ending in '.' yields an
					// empty string, which takes the text/plain branch.
					String extension = type.substring(type.lastIndexOf('.') + 1);
					if (extension != null && !TextUtils.isEmpty(extension)) {

						try {
							if (extension.equalsIgnoreCase("jpg")
									|| extension.equalsIgnoreCase("jpeg")
									|| extension.equalsIgnoreCase("png")) {

								intent.setDataAndType(path, "image/*");

							} else if (extension.equalsIgnoreCase("pdf")) {

								intent.setDataAndType(path, "application/pdf");
							}

						} catch (Exception mis) {
							mis.printStackTrace();
							MyLog.d("in HealthDocAdapter:", "mis:" + mis);
							type = "text/plain";
							intent.setType(type);
						}

					} else {
						intent.setType("text/plain");
					}

					// If no installed app handles the local file's intent, the handler falls back
					// to viewing the remote URL.
					try {
						mContext.startActivity(intent);

					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
						MyLog.d("in HealthDocAdapter:", "" + e);
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(getItem(position).getUrl()));
						mContext.startActivity(browserIntent);
					}
				} else {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(getItem(position).getUrl()));
					mContext.startActivity(browserIntent);
				}
			}
		});

		// Even positions use the even selector and odd positions the odd one, which stripes the
		// list.
		if (position % 2 == 0)
			view.setBackgroundResource(R.drawable.list_item_even_bg_selector);
		else
			view.setBackgroundResource(R.drawable.list_item_odd_bg_selector);

		return view;
	}

	static class ViewHolder {
		TextView txtvwTitle;
		TextView txtvwDate;
		ImageButton imgbtnView;
	}

	/**
	 * Points the filter's working list, and the rows shown, back at the original list.
	 */
	public void resetData() {
		mItems = healthDocumentsList = origHealthDocumentsList;
	}

	/**
	 * Custom Filter implementation for health documents.
	 */
	@Override
	public Filter getFilter() {

		if (healthDocumentsFilter == null)
			healthDocumentsFilter = new HealthDocumentsFilter();

		return healthDocumentsFilter;
	}

	private class HealthDocumentsFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();

			// If there's nothing to filter on, return the original data for
			// your list
			if (constraint == null || constraint.length() == 0) {
				// An empty or null constraint returns the original list object itself, not a copy.
				results.values = origHealthDocumentsList;
				results.count = origHealthDocumentsList.size();
			} else {
				ArrayList<HealthDocument> nHealthDocumentList = new ArrayList<HealthDocument>();

				// Filtering starts from the original list, so a shorter constraint brings back
				// what a longer one left out.
				for (HealthDocument h : origHealthDocumentsList) {

					// The test is a case-insensitive prefix match on the title: constraint 'bl'
					// keeps 'Blood test' but not 'Old blood'.
					if (h.getTitle().toUpperCase()
							.startsWith(constraint.toString().toUpperCase())) {
						nHealthDocumentList.add(h);
					}

				}

				results.values = nHealthDocumentList;
				results.count = nHealthDocumentList.size();

			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// With no matches, mItems keeps its current list and the view is only invalidated;
			// otherwise the matches become both healthDocumentsList and the rows shown.
			if (results.count == 0)
				notifyDataSetInvalidated();
			else {

				mItems = healthDocumentsList = (ArrayList<HealthDocument>) results.values;
				notifyDataSetChanged();
			}
		}
	}
}
