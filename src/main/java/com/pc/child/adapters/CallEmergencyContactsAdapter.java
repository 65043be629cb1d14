package com.pc.child.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pc.child.R;
import com.pc.child.models.EmergencyContact;

import java.util.ArrayList;

/**
 * Adapter that shows only contact names. It reads the list it was given, so later changes to that
 * list appear after notifyDataSetChanged.
 */
public class CallEmergencyContactsAdapter extends BaseAdapter {

	private ArrayList<EmergencyContact> origEmergencyContactsList;

	private final Context mContext;

	static class ViewHolder {
		TextView txtvwContactName;
    }
	
	public CallEmergencyContactsAdapter(Context context, ArrayList<EmergencyContact> origEmergencyContactsList) {
		mContext = context;
		this.origEmergencyContactsList = origEmergencyContactsList;
	}

	public long getItemId(int position) {
		// Row ids are the contacts' own ids, not positions.
		return origEmergencyContactsList.get(position).getId();
	}

	public Object getItem(int position) {
		return origEmergencyContactsList.get(position);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// Inflate and find the name view only for a new row. Recycled rows reuse the holder stored
		// in the tag.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(
					R.layout.list_item_call_emergency_contacts, parent, false);

			holder = new ViewHolder();
			holder.txtvwContactName = (TextView) convertView
					.findViewById(R.id.xtxtvwContactName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// getItem returns Object, so the cast relies on the list holding only EmergencyContact.
		final EmergencyContact contact = (EmergencyContact) getItem(position);
		
		holder.txtvwContactName.setText(contact.getName());
		
		/*
         * Provide suitable background to the list as per it's position..
         * 
         */
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.drawable.list_item_even_bg_selector);
        } else {
            convertView.setBackgroundResource(R.drawable.list_item_odd_bg_selector);
        }
		return convertView;
	}

	@Override
	public int getCount() {
		return origEmergencyContactsList.size();
	}
}
