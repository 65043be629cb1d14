/*
 * Shows each post as a list row with its title, due date and description, and hides the attachment
 * image on every row. Rows are recycled, with a ViewHolder kept in each view's tag to avoid
 * repeated lookups. Count and item lookup come from the superclass, which receives the list in the
 * constructor.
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
import com.pc.child.models.Post;

import java.util.ArrayList;

// <Post>s list adapter
public class PostAdapter extends ArrayAdapter<Post> {

	private Context context;
	@SuppressWarnings("unused")
	private ArrayList<Post> items;
	private LayoutInflater li;

	public PostAdapter(Context context, ArrayList<Post> items) {
		super(items);
		this.context = context;
		this.items = items;

		li = LayoutInflater.from(this.context);
	}

	static class ViewHolder {
		TextView txtvwposttitle, txtvwduedate, txtvwdescription;
		ImageView imgvwattachment;
	}

	@Override
	public long getItemId(int position) {
		// The id is derived from the post's hashCode, so posts with equal hash values share an id.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its holder cached only when no recycled row is passed in;
		// otherwise the holder comes from the tag.
		if (convertView == null) {
			convertView = li.inflate(R.layout.list_item_post, parent, false);

			holder = new ViewHolder();
			holder.txtvwposttitle = (TextView) convertView
					.findViewById(R.id.xtxtvwposttitle);
			holder.txtvwduedate = (TextView) convertView
					.findViewById(R.id.xtxtvwduedate);
			holder.txtvwdescription = (TextView) convertView
					.findViewById(R.id.xtxtvwdescription);
			holder.imgvwattachment = (ImageView) convertView
					.findViewById(R.id.ximgvwattachment);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Post post = getItem(position);
		holder.txtvwposttitle.setText(post.getTitle());
		holder.txtvwduedate.setText(post.getDueDate());
		holder.txtvwdescription.setText(post.getDescription());
		// Do not show imageview
		holder.imgvwattachment.setVisibility(View.GONE);

		post.getAttachment();

		// These values are raw pixels, not density-independent units. They are applied after the
		// content is bound.
		convertView.setPadding(15, 15, 15, 15);

		return convertView;
	}

}
