package com.pc.child.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pc.child.R;
import com.pc.child.helpers.MyLog;
import com.pc.child.models.EmergencyContact;

import java.util.ArrayList;

/**
 * Adapter showing each contact's name, email, phone and relation. It reads the list it was given,
 * with no copy, so count and items follow that list.
 */
public class EmergencyContactsAdapter extends BaseAdapter {

	private ArrayList<EmergencyContact> origEmergencyContactsList;

	private final Context mContext;

	static class ViewHolder {
        TextView txtvwName;
        TextView txtvwEmail;
        TextView txtvwPhone;
        TextView txtvwRelation;
    }
	
	public EmergencyContactsAdapter(Context context, ArrayList<EmergencyContact> origEmergencyContactsList) {
		mContext = context;
		this.origEmergencyContactsList = origEmergencyContactsList;
	}

	public long getItemId(int position) {
		// Row ids come from the contact id, so they follow the contact rather than its position.
		return origEmergencyContactsList.get(position).getId();
	}

	public Object getItem(int position) {
		return origEmergencyContactsList.get(position);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// Views are looked up once per inflated row and cached in the tag for recycling.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(
					R.layout.emergency_contact_list_item, parent, false);

			holder = new ViewHolder();
			holder.txtvwName = (TextView) convertView
					.findViewById(R.id.xtxtvwname);
			holder.txtvwEmail = (TextView) convertView
					.findViewById(R.id.xtxtvwemail);
			holder.txtvwPhone = (TextView) convertView
					.findViewById(R.id.xtxtvwphone);
			holder.txtvwRelation = (TextView) convertView
					.findViewById(R.id.xtxtvwrelation);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final EmergencyContact contact = (EmergencyContact) getItem(position);
		// Logs every bound contact through its string form on each bind, scrolling included.
		MyLog.d("EmergencyContactsAdapter", "+++++++++++++++++++++++++contact object : "+contact);
		holder.txtvwName.setText(contact.getName());
		holder.txtvwEmail.setText(contact.getEmail());
		// The phone text comes from getcontact().
		holder.txtvwPhone.setText(contact.getcontact());
		holder.txtvwRelation.setText(contact.getRelation());
		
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
