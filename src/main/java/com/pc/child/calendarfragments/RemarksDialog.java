/*
 * A dialog that shows a teacher's and a parent's remark taken from its arguments bundle, titled
 * from the TITLE argument. When the parent-remark field fires an editor action, the dialog passes
 * the ID argument and that field's current text to its parent fragment, then closes.
 */
package com.pc.child.calendarfragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pc.child.R;

public class RemarksDialog extends DialogFragment {
	
	/**
	 * Keys the caller puts into the arguments bundle before showing the dialog.
	 */
	public static final String TEACHER_REMARK = "TEACHER_REMARK";
	public static final String PARENT_REMARK = "PARENT_REMARK";
	public static final String ID = "ID";
	public static final String TITLE = "TITLE";
	public static final String TITLE_COLOR = "TITLE_COLOR";
	
	private TextView teacherRemark;
	private TextView parentRemark;
	private int id;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dialog_remarks, container);
		parentRemark = (TextView) view.findViewById(R.id.parent_remark);
		teacherRemark = (TextView) view.findViewById(R.id.teacher_remark);
		// A placeholder title, replaced in onViewCreated by the TITLE argument.
		getDialog().setTitle("Attendance");
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Arguments must be set before the dialog is shown, because every value is read from them
		// here.
		Bundle bundle = getArguments();
		String t_remark = bundle.getString(TEACHER_REMARK);
		teacherRemark.setText(t_remark);
		String p_remark = bundle.getString(PARENT_REMARK);
		parentRemark.setText(p_remark);
		String title = bundle.getString(TITLE);
		getDialog().setTitle(title);
		id = bundle.getInt(ID);
		// Done on the keyboard hands the parent's remark to the calendar that showed this dialog.
		parentRemark.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				((RemarksDialogListener) getParentFragment()).onFinishEditDialog(id, v.getText().toString());
				dismiss();
				// Returning true consumes the action, so the keyboard does not handle it again.
				return true;
			}
		});
	}

	public interface RemarksDialogListener {
		void onFinishEditDialog(int id, String parentRemark);
	}

}
