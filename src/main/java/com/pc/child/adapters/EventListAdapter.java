package com.pc.child.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.pc.child.R;
import com.pc.child.models.Event;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Event list adapter. Rows show the title, the from and to dates, and an icon that is edit or view
 * depending on ownership and timing.
 */
public class EventListAdapter extends ArrayAdapter<Event>{
	
	private Context context;
	private LayoutInflater li;
	private ArrayList<Event> events;
	
	public EventListAdapter(Context context, ArrayList<Event> events) {
		super(events);
		this.context = context;
		this.events = events;
		this.li = LayoutInflater.from(context);
	}
	
	@Override
	public long getItemId(int position) {
		// The row id is the event's hashCode, so events with equal hash codes share an id.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		int vwCount =position % 6;		
		ViewHolder holder ;
		
		if(convertView ==null ){
			convertView = li.inflate(R.layout.list_item_event_new, parent, false);
			holder = new ViewHolder();
			holder.eventTitle = (TextView) convertView.findViewById(R.id.txtvwEventTitle);
			holder.fromDate = (TextView) convertView.findViewById(R.id.txtvwFromDate);
			holder.toDate = (TextView) convertView.findViewById(R.id.txtvwToDate);
			holder.imgbtnView = (ImageButton) convertView.findViewById(R.id.ximgbtneditevent);
			convertView.setTag(holder);
		}else
			holder = (ViewHolder) convertView.getTag();	
		
		Event event = events.get(position);
		holder.eventTitle.setText(event.getTitle());
		// Dates arrive as yyyy-MM-dd and are shown as weekday - month day, year, in the device's
		// default locale. If either date fails to parse, neither text is set.
		SimpleDateFormat oldDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat newDateFormat = new SimpleDateFormat("EEEE - MMMM dd, yyyy");
		try {
			Date oldFrom = oldDateFormat.parse(event.getFromDate());
			Date oldTo = oldDateFormat.parse(event.getToDate());
			holder.fromDate.setText(newDateFormat.format(oldFrom)+" - ");
			holder.toDate.setText(newDateFormat.format(oldTo));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// School id 0 shows edit only while the event is still ahead, and view otherwise. A
		// positive school id always shows view. A negative id leaves the icon as it was.
		if(event.getSchoolId()==0)
		{
			if(isEventInFuture(event))
				holder.imgbtnView.setImageResource(R.drawable.ic_action_edit);
			else
				holder.imgbtnView.setImageResource(R.drawable.ic_eye);
		}
		else if(event.getSchoolId()>0){
			holder.imgbtnView.setImageResource(R.drawable.ic_eye);
		}
		/*
         * Provide suitable background to the list as per it's position..
         * 
         */
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.drawable.list_item_even_bg_selector);
        } else {
            convertView.setBackgroundResource(R.drawable.list_item_odd_bg_selector);
        }
		// The padding is raw pixels, not dp, and is applied again on every bind.
		convertView.setPadding(15, 15, 15, 15);
		
		return convertView;
	}
	
	static class ViewHolder
    {
        public TextView eventTitle;
        public TextView fromDate;
        public TextView toDate;
        public ImageButton imgbtnView;
    }
	
	
	/**
	 * True only when now is before both start and end, each built as date plus " " plus time in
	 * HH:mm:ss. A parse failure returns false.
	 */
	private boolean isEventInFuture(Event event)
	{
		boolean isFuture = false;
		SimpleDateFormat newDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date eventStartDateTime = newDateFormat.parse(event.getFromDate()+" "+event.getFromTime());
			Date eventEndDateTime = newDateFormat.parse(event.getToDate()+" "+event.getToTime());
			Date currentDate = new Date();
			isFuture = currentDate.before(eventStartDateTime);
			if(isFuture)
				isFuture = currentDate.before(eventEndDateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isFuture;
	}
}
