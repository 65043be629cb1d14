/*
 * Lets the user pick an analysis type and level for one exam result, then opens the exam details
 * screen with those choices. The result id comes from the host activity's intent in
 * onActivityCreated, and navigation uses the context captured in onAttach. The Submit button and
 * the accept menu action build the same ResultGraphParameters from the two spinners, and type
 * position 0 counts as no selection. The level row is shown only for type positions 1 and 2. Home
 * and back both end in the host BaseDetailsActivity's killActivity.
 */
package com.pc.child.detailsfragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pc.child.R;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.graphfragments.ResultGraphParameters;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.MyLog;

public class ExamSettingsFragment extends Fragment implements BaseDetailsActivity.onActivityEventListener {

    private Context context;
    private Spinner spnrType, spnrLevel;
    private Button btnSubmit;
    /**
     * Stays -1 until onActivityCreated reads the "data" extra, and -1 is also the fallback when
     * that extra is absent.
     */
    private int resultid = -1;
    private String title ="";

    @Override
    public void onAttach(Activity activity) {
        context = activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Drops the reference so the fragment no longer holds the detached activity.
        context = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_exam_settings, container, false);
        MyLog.d("", "+++++++++++++++++++++From ExamSettingsFragment-onCreateView...");

        getActivity().setTitle("Result Analytics");

        // Find required Views
        btnSubmit = (Button) rootView.findViewById(R.id.xbtnsubmit);


        // Onclick Listener for Button
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // spnrType is assigned further down in onCreateView, which finishes before any
                // click can be delivered.
                int position = spnrType.getSelectedItemPosition();
                // Position 0 of the analysis_type array is treated as no choice made, so nothing
                // is navigated.
                if (position == 0) {
                    MyLog.showToast(getActivity(), "Please Select Analysis Type");
                } else {
                    ResultGraphParameters params = new ResultGraphParameters();
                    // The type is passed as the selected row's displayed text, not as its
                    // position.
                    params.setAnalysisType(((TextView) spnrType.getSelectedView()).getText().toString());
                    // Level is one-based: spinner position 0 becomes level 1, and position 2
                    // becomes level 3.
                    params.setLevel(spnrLevel.getSelectedItemPosition() + 1);
                    params.setExamlevel(0);
                    params.setResultid(resultid);
                    ModuleMaster.navigateToExamsDetails(context, -1, params);
                }
            }
        });


        spnrType = (Spinner) rootView.findViewById(R.id.xspnranalysistype);
        ArrayAdapter<CharSequence> adapterType = ArrayAdapter.createFromResource(getActivity(),
                R.array.analysis_type, android.R.layout.simple_spinner_dropdown_item);
        spnrType.setAdapter(adapterType);

        spnrLevel = (Spinner) rootView.findViewById(R.id.xspnranalysislevel);
        ArrayAdapter<CharSequence> adapterLevel = ArrayAdapter.createFromResource(getActivity(),
                R.array.analysis_level, android.R.layout.simple_spinner_dropdown_item);
        spnrLevel.setAdapter(adapterLevel);


        spnrType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {



                // Uses getView(), so it relies on onCreateView having returned the root view
                // before selection callbacks arrive.
                LinearLayout layout = (LinearLayout) getView().findViewById(R.id.analysis_level);

                switch (position) {
                    case 1:
                        layout.setVisibility(View.VISIBLE);
                        break;

                    case 2:
                        layout.setVisibility(View.VISIBLE);
                        break;

                    default:
                        // Resetting the hidden level spinner means a later submit sends level 1
                        // for these types.
                        spnrLevel.setSelection(0);
                        layout.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                LinearLayout layout = (LinearLayout) parent.findViewById(R.id.analysis_level);
                layout.setVisibility(View.GONE);
            }
        });


        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both values come from the launching intent, so they are read here rather than in
        // onCreateView.
        resultid = getActivity().getIntent().getIntExtra("data", -1);
        title = getActivity().getIntent().getStringExtra("title");
        getActivity().setTitle("Result Analytics");

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case android.R.id.home:
                // Routed through onBackPressed, which asks the host activity to kill itself.
                onBackPressed();
                break;


            case R.id.action_cancel:
                getActivity().finish();
                getActivity().onBackPressed();
                break;

            case R.id.action_accept:
                // Same parameter building as the Submit button, but an empty choice only writes a
                // log line and shows no toast.
                int position = spnrType.getSelectedItemPosition();
                if(position == 0) {
                    MyLog.d("", "+++++++++++++++++++++++++Please Select Analysis Type");
                } else {
                    ResultGraphParameters params = new ResultGraphParameters();
                    params.setAnalysisType(((TextView)spnrType.getSelectedView()).getText().toString());
                    params.setLevel(spnrLevel.getSelectedItemPosition()+1);
                    params.setExamlevel(0);
                    params.setResultid(resultid);
                    ModuleMaster.navigateToExamsDetails(context, -1, params);
                }
                break;

        }

        // The super result is returned even for handled items, so this method does not itself
        // report them as consumed.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Casts the host to BaseDetailsActivity, so this fragment must be hosted by one.
     */
    @Override
    public void onBackPressed() {
        ((BaseDetailsActivity) getActivity()).killActivity();
    }
}
