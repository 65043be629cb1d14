/*
 * Supplies an animated expandable list in which each group is an exam and its children are that
 * exam's subjects, found by looking the exam up in the child map. A subject with a positive result
 * shows its marks and a forward arrow. Any other subject shows its exam day and time slot. Group
 * rows show the exam name, a single date or a date range, and an expand or collapse icon.
 */
package com.pc.child.listfragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pc.child.R;
import com.pc.child.views.AnimatedExpandableListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

class ExamListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

	private Context _context;
	private List< Exam > _listDataHeader;
	/**
	 * Every exam in the header list needs an entry here, since child lookups read the map without
	 * checking for a missing key.
	 */
	private HashMap< Exam, List< Subject > > _listDataChild;

	// constructor
	public ExamListAdapter(Context context, List< Exam > listDataHeader, HashMap< Exam, List< Subject > > listChildData) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
	}

	// override to return the child object
	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Group position selects the exam, and that exam keys the subject list indexed by child
		// position.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
	}

	// override to return child Id
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions, which fits hasStableIds returning false.
		return childPosition;
	}

	// override to return the child view
	@Override
	public View getRealChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		Subject subject = (Subject) getChild(groupPosition, childPosition);

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_item_exam, parent, false);
		}

		TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListItem);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.navigateforward);
		
		String subjectTitle = "";
		// A positive result means marks exist, giving a row such as "Maths 45/50" with the arrow
		// shown.
		if (subject.getResult() > 0) {
			subjectTitle = subject.getSubjectName()+ " " + subject.getMarksObtained() + "/" + subject.getMaxMarks();
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.ic_action_next_item);
			// Clickable and focus flags are set in both branches because convertView is recycled,
			// and a row reused from the other mode would otherwise keep its old settings.
			convertView.setClickable(false);
			convertView.setFocusable(false);
			convertView.setFocusableInTouchMode(false);
		} else {
			String startDate = subject.getStartTime();
			String endDate = subject.getEndTime();
			String examDate = "";
			String examTime = "";
			// Start and end times are parsed as "yyyy-MM-dd HH:mm:ss". A row reads like "05 March
			// Maths (09:00hrs - 12:00hrs)". If parsing fails, the date and time parts stay empty.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat format2 = new SimpleDateFormat("dd MMMM");
			SimpleDateFormat format3 = new SimpleDateFormat("HH:mm");
			try {
				Date date1 = format.parse(startDate);
				examDate = format2.format(date1);
				examTime = format3.format(date1) + "hrs - " + format3.format(format.parse(endDate)) + "hrs";
			} catch (ParseException e) {
				e.printStackTrace();
			}
			subjectTitle = examDate + " " + subject.getSubjectName() + " (" + examTime + ")";
			imageView.setVisibility(View.GONE);
			convertView.setClickable(true);
			convertView.setFocusable(true);
			convertView.setFocusableInTouchMode(true);
		}
		txtListChild.setText(subjectTitle);
		return convertView;
	}

	// override to return the child count for the list number
	@Override
	public int getRealChildrenCount(int groupPosition) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
	}

	// override to return the parent object
	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	// override to get the parent List Number
	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	// override to get the parent list Id
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	// override to return the parent View
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Exam exam = (Exam) getGroup(groupPosition);
		int i = groupPosition % 6;
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_group, parent, false);
		}

		TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
		lblListHeader.setText(exam.getExamName());
		TextView examDates = (TextView) convertView.findViewById(R.id.examDates);
		
		String dates = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat format2 = new SimpleDateFormat("dd MMMM");
		SimpleDateFormat format3 = new SimpleDateFormat("dd MMMM yyyy");
		// A one-day exam shows a single full date. Otherwise the start omits the year and the end
		// includes it, for example "05 MARCH - 12 MARCH 2020".
		if(exam.getStartDate().equals(exam.getEndDate())){
			try {
				dates = format3.format(format.parse(exam.getStartDate())).toUpperCase(Locale.US);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else{
			try {
				String startDate = format2.format(format.parse(exam.getStartDate())).toUpperCase(Locale.US);
				String endDate = format3.format(format.parse(exam.getEndDate())).toUpperCase(Locale.US);
				dates = startDate + " - " + endDate;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		examDates.setText(dates);
		ImageView imageview = (ImageView) convertView.findViewById(R.id.expandcollapse);
		// The icon is chosen on every call, so recycled group views always match their current
		// expansion state.
		if (isExpanded) {
			imageview.setImageResource(R.drawable.ic_action_collapse);
		} else {
			imageview.setImageResource(R.drawable.ic_action_expand);
		}

		return convertView;
	}

	// override to return the list is stable when child and group is expanded
	// OR not
	@Override
	public boolean hasStableIds() {
		return false;
	}

	// override to make every child selectable
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child reports itself selectable, whichever display mode its row is in.
		return true;
	}
}
