/*
 * Lets the signed-in child join a classroom by code. The join button opens a dialog, and its OK
 * action passes the typed code to checkClassroomCode. That method posts the child's stored user id
 * and the code to the join-classroom API through the app-wide Volley queue. On success the
 * returned classroom list is saved to preferences, the dialog is closed and the app moves to the
 * classroom list screen; server and network errors are shown as alerts. The host activity is kept
 * in context from onAttach to onDetach, and both network callbacks return early once it is null,
 * so a late reply never touches a screen that has been left.
 */
package com.pc.child.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.MyLog;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.helpers.UrlHelper;
import com.pc.child.helpers.Utility;
import com.pc.child.helpers.VolleyErrorHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MyClassroomsFragment extends Fragment {
    private Button btnjoin;
    /**
     * Held in a field so the success callback can dismiss the code dialog that started the
     * request.
     */
    private Dialog dialog;
    /**
     * Set in onAttach and cleared in onDetach; the Volley callbacks treat null here as the sign
     * that the fragment has left its activity.
     */
    private Activity context;
    private RelativeLayout rellaymain;
    private boolean connectivity = true;
    private String TAG = "MyClassroomsFragment";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Locks the host activity to portrait each time the view is built.
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        connectivity = true;
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle("My Classrooms");
        return inflater.inflate(R.layout.fragment_my_classroom_main, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnjoin = (Button) view.findViewById(R.id.xbtnjoin);
        rellaymain = (RelativeLayout) view.findViewById(R.id.rellaymain);
        // Each tap builds a fresh dialog and replaces the reference in dialog, so a later success
        // dismisses only the most recent one.
        btnjoin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LinearLayout.LayoutParams lpDialog = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent; the wrap-content params passed to setContentView size
                // it instead.
                View dislogView = inflater.inflate(
                        R.layout.dialog_classroom, null);
                dialog.setContentView(dislogView,
                        lpDialog);
                // These lookups go through the dialog, so they must come after setContentView has
                // attached dislogView.
                final EditText edttxtClassroomCode = (EditText) dialog
                        .findViewById(R.id.xedttxtClassroomCode);
                TextView txtvwOk = (TextView) dialog
                        .findViewById(R.id.xtxtvwOk);
                txtvwOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The code is read when OK is tapped, not when the dialog opened, and it
                        // is passed on untrimmed.
                        checkClassroomCode(edttxtClassroomCode.getText().toString());
                    }
                });
                TextView txtvwCancel = (TextView) dialog
                        .findViewById(R.id.xtxtvwCancel);
                txtvwCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });


    }



    /**
     * Returns right after queueing the request; the outcome is handled only in the two listeners,
     * which run later once the server answers or the request fails.
     */
    private void checkClassroomCode(String classroomCode) {

        // An empty code is rejected locally with an alert, and no request is sent.
        if (classroomCode == null || TextUtils.isEmpty(classroomCode) || classroomCode.equals("")) {
            Utility.showAlertDialog(context, "ItsMyApp", "Invalid Classroom Code.");
        } else
            try {
                Utility
                        .showProgressDialog(context, "",
                                "Please wait...");
                String tag_json_obj = "Join_classroom_api";

                Map<String, String> params = new HashMap<String, String>();
                String url = UrlHelper.getApiUrl(context,
                        R.string.JOIN_CLASSROOM);
                MyLog.d(TAG, "Url : " + url);
                // Prefixing an empty string turns whatever the preference lookup returns into text
                // for the JSON body.
                params.put("studentuserid", "" + PreferenceManager.getChildInfo(context, "userid"));
                params.put("classroomcode", classroomCode);
                MyLog.d(TAG, "params : " + params);
                // With a JSON body and no explicit method, Volley sends a POST whose body is the
                // params map as a JSON object, e.g. {"studentuserid":"42","classroomcode":"AB12"}.
                JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
                        new JSONObject(params),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                MyLog.d(TAG, response.toString());
                                Utility.hideProgressDialog();
                                // Nothing more to show once the screen has been left.
                                if (context == null)
                                    return;
                                try {
                                    // An error field that is empty or "0" counts as success; any
                                    // other value, e.g. "1", shows the server's message instead. A
                                    // missing error key throws and lands in the catch below, where
                                    // only the progress dialog is hidden.
                                    String error = response.getString("error");
                                    if (!TextUtils.isEmpty(error)
                                            && !TextUtils.equals(error, "0")) {
                                        Utility.hideProgressDialog();
                                        String message = response.getString("message");
                                        Utility.showAlertDialog(getActivity(), "",
                                                message);
                                    } else {
                                        MyLog.i(TAG, response.toString());
                                        response.getString("message");

                                        // The list screen reads the classrooms from preferences.
                                        PreferenceManager.setClassroomList(context, response.getJSONObject("result").getJSONArray("all_classroom_with_latestposts").toString());
                                        // The dialog is closed only after the list has been
                                        // stored; if result or its array is missing, the
                                        // JSONException skips both the dismiss and the navigation.
                                        if (dialog != null)
                                            dialog.dismiss();

                                        ModuleMaster.navigateToMyClassroomsList(context);


                                    }
                                } catch (JSONException e1) {
                                    Utility.hideProgressDialog();
                                    e1.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utility.hideProgressDialog();
                        MyLog.d(TAG, "Error: " + error.getMessage());
                        // The error is logged even after detach, but the toast and the alert need
                        // the activity and are skipped then.
                        if (context == null)
                            return;
                        MyLog.showToast(getActivity(),"Error: " +
                                VolleyErrorHelper.getMessage(error, getActivity()));
                        Utility.showAlertDialog(getActivity(), "",
                                VolleyErrorHelper.getMessage(error, getActivity()));

                    }
                });
                // With Volley's default of one retry and a backoff multiplier of 1, the first
                // attempt waits 20000 ms and the retry's timeout grows to 20000 + 20000 × 1 =
                // 40000 ms.
                int socketTimeout = 20000;// 20 seconds
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                jsonObjReq.setRetryPolicy(policy);
                // Queued under tag_json_obj on the application-wide queue held by MyApplication.
                MyApplication.getInstance().addToRequestQueue(jsonObjReq,
                        tag_json_obj);
            } catch (Exception e) {
                e.printStackTrace();
            }

    }
}
