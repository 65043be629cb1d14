/*
 * Binds classrooms to rows that show the title, teacher name and latest post text, plus a view-all
 * button that opens the classroom's post list. The button finds the classroom code by position in
 * the JSON array stored by PreferenceManager, so that array must be in the same order as the
 * adapter's items. Every text field has each 'null' substring removed before display.
 */
package com.pc.child.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.pc.child.R;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.MyLog;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.models.Classroom;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MyClassroomAdapter extends ArrayAdapter<Classroom> {
	private String TAG="MyClassroomAdapter";
	private Context context;
	private ArrayList<Classroom> items;
	LayoutInflater li;
	String classroomTitle = "";

	public MyClassroomAdapter(Context c, ArrayList<Classroom> list) {
		super(list);
		context = c;
		items = list;
		li = LayoutInflater.from(c);
	}

	@Override
	public long getItemId(int i) {
		// The row id is the item's hashCode.
		return getItem(i).hashCode();
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = li.inflate(R.layout.list_item_my_classrooms, parent, false);
			holder = new ViewHolder();
			holder.txtvwClassroomTitle = (TextView) view
					.findViewById(R.id.xtxtvwClassroomTitle);
			holder.txtvwTeacherName = (TextView) view
					.findViewById(R.id.xtxtvwTeacherName);
			holder.txtvwLetestPost = (TextView) view
					.findViewById(R.id.xtxtvwLetestPost);
			holder.btnviewall = (Button) view.findViewById(R.id.xbtnviewall);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Classroom cr = getItem(position);
		MyLog.d(TAG, "From Adapter : " + cr.toString());
		// replace removes each occurrence of the text 'null' in the string, so a title that is
		// exactly 'null' shows as empty.
		holder.txtvwClassroomTitle.setText(cr.getTitle().replace("null", ""));
		holder.txtvwTeacherName.setText(cr.getTeacherName().replace("null", ""));
		holder.txtvwLetestPost.setText(cr.getPostText().replace("null", ""));

		classroomTitle = cr.getTitle().replace("null", "");
		holder.btnviewall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyLog.d(TAG, "Position : " + position);
				String s = PreferenceManager.getClassroomList(context);
				MyLog.d(TAG, "From PM : " + s);
				try {
					// getJSONObject throws JSONException when the stored array has no entry at
					// this position, and so does a stored string that is not a JSON array. Either
					// case is caught and only printed, so the click does nothing.
					JSONArray jarr = new JSONArray(s);
					MyLog.d(TAG, "Count : " + jarr.length());
					String classcode = jarr.getJSONObject(position).getString(
							"classroom_code");
					MyLog.d(TAG, "Classroom Code : " + classcode);
					// The cast requires the adapter's context to be an Activity. The title passed
					// on comes from the item, also with 'null' removed.
					ModuleMaster.navigateToPostList((Activity) context,
							classcode, getItem(position).getTitle().replace("null", ""));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// No striping background is set for these rows; only the padding, in pixels, is applied on
		// each bind.
		view.setPadding(15, 15, 15, 15);
		return view;
	}

	static class ViewHolder {
		TextView txtvwClassroomTitle;
		TextView txtvwTeacherName;
		TextView txtvwLetestPost;
		Button btnviewall;
	}
}
