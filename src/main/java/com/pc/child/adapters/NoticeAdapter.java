/*
 * Binds notices to rows of the list_item_notice layout, showing the subject, created time, a read
 * tick and a document-attached label. It logs the subject, time and read flag of each bound notice
 * through MyLog. Rows are recycled through a ViewHolder tag, striped by position parity and given
 * a fixed pixel padding.
 */
package com.pc.child.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.pc.child.R;
import com.pc.child.helpers.MyLog;
import com.pc.child.models.Notice;

import java.util.ArrayList;

public class NoticeAdapter extends ArrayAdapter<Notice> {
	private static String TAG = "NoticeAdapter";
	private Context context;
	private ArrayList<Notice> items;
	private LayoutInflater li;

	public NoticeAdapter(Context c, ArrayList<Notice> list) {
		super(list);

		context = c;
		items = list;

		li = LayoutInflater.from(c);
	}

	@Override
	public long getItemId(int i) {
		return getItem(i).hashCode();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder holder;

		// With no row to recycle, a new one is inflated and its child views are cached in a
		// ViewHolder tag, so later binds skip findViewById.
		if (view == null) {
			view = li.inflate(R.layout.list_item_notice, parent, false);

			holder = new ViewHolder();
			holder.txtvwSubject = (TextView) view
					.findViewById(R.id.xtxtvwsubject);
			holder.txtvwDate = (TextView) view.findViewById(R.id.xtxtvwdate);
			holder.tickMarkIsRead = (ImageView) view
					.findViewById(R.id.tickIsRead);
			holder.txtvwDocAttached = (TextView) view
					.findViewById(R.id.xtxtvdocumentattached);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		// An isRead of 0 hides the tick and 1 shows it; other values keep the recycled row's
		// state. A URL that is null, empty or the text 'null' hides the attached label.
		Notice notice = getItem(position);
		holder.txtvwSubject.setText(notice.getSubject());
		holder.txtvwDate.setText(notice.getCreatedTime());

		// These logs run on every bind, so scrolling writes three lines for each row shown.
		MyLog.d(TAG, "notice.getSubject : " + notice.getSubject());
		MyLog.d(TAG, "In adapter created time:" + notice.getCreatedTime());
		MyLog.d(TAG, "notice.getIsRead : " + notice.getIsRead());

		// checking is_read
		if (notice.getIsRead() == 0) {
			// not read
			holder.tickMarkIsRead.setVisibility(View.GONE);
		} else if (notice.getIsRead() == 1) {
			// read
			holder.tickMarkIsRead.setVisibility(View.VISIBLE);
		}

		// checking a doc is attached or not
		if (notice.getUrl() == null || notice.getUrl().equals("")
				|| "null".equals(notice.getUrl())) {
			// no doc is attached
			holder.txtvwDocAttached.setVisibility(View.GONE);
		} else {
			// a doc is attached
			holder.txtvwDocAttached.setVisibility(View.VISIBLE);
		}

		if (position % 2 == 0) {
			view.setBackgroundResource(R.drawable.list_item_even_bg_selector);
		} else {
			view.setBackgroundResource(R.drawable.list_item_odd_bg_selector);
		}
		// The padding follows the background because a new background drawable can replace the
		// view's padding.
		view.setPadding(15, 15, 15, 15); 
		return view;
	}

	static class ViewHolder {
		TextView txtvwSubject;
		TextView txtvwDate;
		ImageView tickMarkIsRead;
		TextView txtvwDocAttached;
	}
}
