/*
 * A dialog fragment that fills two text views from its argument Bundle, and reports the parent
 * remark back when the user acts on that field. The caller must set the ID, TITLE, TEACHER_REMARK
 * and PARENT_REMARK arguments. It must also show the dialog through a fragment's child manager,
 * because the result goes to getParentFragment().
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

/**
 * Shows one entry's teacher and parent remarks, taken from the arguments set by the caller. Done on
 * the parent remark hands it to the calendar that showed the dialog.
 */
public class BehaviorRemarksDialog extends DialogFragment {
    /**
     * Argument keys shared with the calendar fragment that builds the Bundle.
     */
    public static final String ID = "ID";
    public static final String TITLE = "TITLE";
    public static final String TEACHER_REMARK = "TEACHER_REMARK";
    public static final String PARENT_REMARK = "PARENT_REMARK";
    public static final String TITLE_COLOR = "TITLE_COLOR";

    private TextView parentRemark;
    private TextView teacherRemark;
    /**
     * The entry id from the arguments, sent back unchanged with the edited remark.
     */
    private int id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflate the layout to use as dialog or embedded fragment
        View view = inflater.inflate(R.layout.fragment_dialog_remarks, container);


        teacherRemark = (TextView) view.findViewById(R.id.teacher_remark);
        parentRemark = (TextView) view.findViewById(R.id.parent_remark);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set title, etc.
        Bundle bundle = getArguments();
        // A missing key yields null, which leaves the text view empty.
        String t_remark = bundle.getString(TEACHER_REMARK);
        teacherRemark.setText(t_remark);

        String p_remark = bundle.getString(PARENT_REMARK);
        parentRemark.setText(p_remark);
        String title = bundle.getString(TITLE);

        getDialog().setTitle(title);
        id = bundle.getInt(ID);
        // Any editor action on the parent remark field, not only Done, sends its text to the
        // parent fragment and closes the dialog. The cast fails when the parent fragment does not
        // implement RemarksDialogListener. Returning true marks the action as handled.
        parentRemark.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ((RemarksDialogListener) getParentFragment()).onFinishEditDialog(id, v.getText().toString());
                dismiss();
                return true;
            }
        });
    }

    public interface RemarksDialogListener {
        void onFinishEditDialog(int id, String remark);
    }
}
