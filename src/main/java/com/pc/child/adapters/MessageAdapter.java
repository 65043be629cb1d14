/*
 * Binds messages to rows of the list_item_notice layout, showing the message text, its created
 * time, a read tick and a document-attached label. Each getView reuses the row's cached ViewHolder
 * and sets visibility from the message's read flag and URL. It then stripes the row by position
 * parity and applies a fixed pixel padding.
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
import com.pc.child.models.Message;

import java.util.ArrayList;

public class MessageAdapter extends ArrayAdapter<Message> {

	private String baseDetailsExtra="";
	private Context context;
	private ArrayList<Message> items;
	LayoutInflater li;

	public MessageAdapter(Context c, ArrayList<Message> list,
			String baseExtra) {
		super(list);

		context = c;
		items = list;
		this.baseDetailsExtra = baseExtra;
		li = LayoutInflater.from(c);
	}

	@Override
	public long getItemId(int i) {
		return getItem(i).hashCode();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder holder;

		// With no row to recycle, a new one is inflated and its four child views are cached in a
		// ViewHolder tag for reuse.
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

		// An isRead of 0 hides the tick and 1 shows it; any other value leaves the tick as the
		// recycled row had it. The URL counts as absent when it is null, empty or the literal text
		// 'null', and then the attached label is hidden.
		Message message = getItem(position);
		holder.txtvwSubject.setText(message.getMessage());
		holder.txtvwDate.setText(message.getCreatedTime());

		// checking is_read
		if (message.getIsRead() == 0) {
			// not read
			holder.tickMarkIsRead.setVisibility(View.GONE);
		} else if (message.getIsRead() == 1) {
			// read
			holder.tickMarkIsRead.setVisibility(View.VISIBLE);
		}

		// checking a doc is attached or not
		if (message.getUrl() == null || message.getUrl().equals("")
				|| "null".equals(message.getUrl())) {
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

		// Padding comes after the background, since a background drawable can replace a view's
		// padding.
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
