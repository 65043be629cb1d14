/*
 * Binds homework entries to rows that show the subject, assigned date and due date. A download
 * icon opens the entry's URL through an ACTION_VIEW intent. Rows are recycled through a ViewHolder
 * tag, striped by position parity and given a fixed padding.
 */
package com.pc.child.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.pc.child.R;
import com.pc.child.models.Homework;

import java.util.ArrayList;

public class HomeworkAdapter extends ArrayAdapter<Homework> {

	private Context context;
	private ArrayList<Homework> items;
	LayoutInflater li;

	public HomeworkAdapter(Context c, ArrayList<Homework> list) {
		super(list);

		context = c;
		items = list;

		li = LayoutInflater.from(c);
	}

	@Override
	public long getItemId(int i) {
		// The row id is the item's hashCode, so it depends on how Homework defines hashCode.
		return getItem(i).hashCode();
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		ViewHolder holder;

		if (view == null) {
			view = li.inflate(R.layout.list_item_homework, parent, false);

			holder = new ViewHolder();

			holder.txtvwTitle = (TextView) view
					.findViewById(R.id.xtxtvwhomeworktitle);
			holder.txtvwAssignedDate = (TextView) view
					.findViewById(R.id.xtxtvwassigneddate);
			holder.txtvwDueDate = (TextView) view
					.findViewById(R.id.xtxtvwduedate);

			holder.imgvwDownloadIcon = (ImageView) view
					.findViewById(R.id.ximgbtndownload);
			
			holder.imgvwSeparator=(ImageView) view
					.findViewById(R.id.xvwseparator);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		Homework homework = getItem(position);
		holder.txtvwTitle.setText(homework.getSubject());

		// Only the text before the first space is shown, so a value holding a date followed by a
		// time shows just the date part. A value with no space is shown whole.
		String[] assignedDateParts = homework.getAssignedDate().split(" ");
		holder.txtvwAssignedDate.setText(assignedDateParts[0]);

		String[] dueDateParts = homework.getDueDate().split(" ");
		holder.txtvwDueDate.setText(dueDateParts[0]);

		// A null or empty URL hides both the icon and its separator, and no click handler is set.
		// The else branch makes them visible again because a recycled row may have had them
		// hidden.
		if (homework.getUrl() == null || homework.getUrl().equals("")) {
			holder.imgvwDownloadIcon.setVisibility(View.GONE);
			holder.imgvwSeparator.setVisibility(View.GONE);
		} else {
			// recycled rows may have been hidden for an item without a url
			holder.imgvwDownloadIcon.setVisibility(View.VISIBLE);
			holder.imgvwSeparator.setVisibility(View.VISIBLE);
			
			// The handler calls getItem(position) at click time, so it opens whichever item
			// occupies that position when the click happens.
			holder.imgvwDownloadIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getItem(position).getUrl()));
						context.startActivity(browserIntent);
					
				}
			});
		}

		if (position % 2 == 0)
			view.setBackgroundResource(R.drawable.list_item_even_bg_selector);
		else
			view.setBackgroundResource(R.drawable.list_item_odd_bg_selector);
		
		// Padding is set after the background because setting a background drawable can replace
		// the view's padding; the values are in pixels.
		view.setPadding(15, 15, 15, 15); 

		return view;
	}

	static class ViewHolder {
		TextView txtvwTitle;
		TextView txtvwAssignedDate;
		TextView txtvwDueDate;
		ImageView imgvwDownloadIcon;
		ImageView imgvwSeparator;
	}
}
