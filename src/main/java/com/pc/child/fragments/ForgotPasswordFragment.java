/*
 * Lets a user request password recovery: an email typed into the form is checked locally, then
 * posted as JSON to a URL built from two string resources, and the server's message is shown in a
 * dialog. The host activity must implement ForgotFragmentEventListener, which onAttach enforces; a
 * successful reply calls onForgotSuccess and the sign-in button calls onSignInClick. Views are
 * found in onCreateView and their listeners attached in onActivityCreated, so both finish before
 * any input is handled.
 */
package com.pc.child.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.helpers.ConnectionDetector;
import com.pc.child.helpers.MyLog;
import com.pc.child.helpers.UrlHelper;
import com.pc.child.helpers.Utility;
import com.pc.child.helpers.VolleyErrorHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordFragment extends Fragment {

	// CallBack interface for the fragment
	public interface ForgotFragmentEventListener {
		/**
		 * Called only after the server reports success, before the server's message dialog is
		 * shown.
		 */
		public void onForgotSuccess();

		public void onSignInClick();
	}

	private Context context;
	/**
	 * The host activity cast to the listener in onAttach; every callback goes through it.
	 */
	private ForgotFragmentEventListener callBack;

	private Button btnSubmit;
	private ConnectionDetector cd;
	private EditText edttxtEmail;
	private Button btnSignIn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setHasOptionsMenu(true);

		View rootView = inflater.inflate(
				R.layout.fragment_forgot, container, false);

		btnSubmit = (Button) rootView.findViewById(R.id.xbtnsubmit);
		edttxtEmail = (EditText) rootView.findViewById(R.id.xedttxtemail);
		btnSignIn = (Button) rootView.findViewById(R.id.xbtnsignin);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		edttxtEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int id,
					KeyEvent keyEvent) {
				// The keyboard's Done action submits just like the button; returning true consumes
				// the action, and other actions are passed on.
				if (id == EditorInfo.IME_ACTION_DONE) {
					attemptRecovery();
					return true;
				}
				return false;
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				attemptRecovery();
			}
		});
		
		btnSignIn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callBack.onSignInClick();				
			}
		});
	}

	protected void attemptRecovery() {
		boolean bError = false;

		if (edttxtEmail.getText().toString().trim().equals("")) {
			edttxtEmail.setError("Please provide email");
			bError = true;
		} else if (!Patterns.EMAIL_ADDRESS.matcher(
				edttxtEmail.getText().toString().trim()).matches()) {
			edttxtEmail.setError("Invalid email");
			bError = true;
		}

		if (!bError) {
			// Clears any earlier error before a new connectivity check; offline, only an alert
			// appears and nothing is sent.
			edttxtEmail.setError(null);
			cd = new ConnectionDetector(context);
			if (cd.isConnectingToInternet()) {

				invokeForgotApi();

			} else {
				Utility.showAlertDialog(
						context,
						"No Internet Connection",
						"You don't have internet connection. Please enable Internet to continue.");

			}
		}
	}

	protected void invokeForgotApi() {

		try {

			String tag_json_obj = "forgot_api";

			// The full URL is the server base resource followed by the forgot path resource,
			// joined as plain strings.
			String url = UrlHelper.getStringById(context,
					R.string.LIVE_SERVER_URL)
					+ UrlHelper.getStringById(context, R.string.FORGOT_URL);

			Map<String, String> params = new HashMap<String, String>();
			params.put("email", edttxtEmail.getText().toString().trim());

			// Both the response and error listeners hide this dialog.
			Utility.showProgressDialog(context, "", "");

			// Post params to be sent to the server
			JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
					new JSONObject(params),
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							MyLog.d("Login", response.toString());
							Utility.hideProgressDialog();

							try {

								String error = response
										.getString("error");

								// Empty or "0" means success; both branches clear the email field,
								// but only this one calls onForgotSuccess.
								if (TextUtils.isEmpty(error)
										|| TextUtils.equals(error, "0")) {

									MyLog.i("Login Response",
											response.toString());

									String message = response
											.getString("message");

									edttxtEmail.setText("");
									callBack.onForgotSuccess();
									Utility.showAlertDialog(context, "",
											message);

								} else {

									String message = response
											.getString("message");

									edttxtEmail.setText("");
									Utility.showAlertDialog(context, "",
											message);

								}

							} catch (JSONException e) {

								// A reply missing "error" or "message" lands here after the dialog
								// is hidden, so no message is shown and the field keeps its text.
								e.printStackTrace();
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							MyLog.d("Forgot Password", "Error: "
									+ error.getMessage());
							// The same Volley error message appears twice, as a toast and then as
							// a dialog.
							MyLog.showToast(context,
									"Error: "
											+ VolleyErrorHelper.getMessage(
													error, context));
							// hide the progress dialog

							Utility.hideProgressDialog();

							Utility.showAlertDialog(
									context,
									"",
									VolleyErrorHelper.getMessage(
											error, context));

						}
					});

			// Adding request to request queue
			MyApplication.getInstance().addToRequestQueue(jsonObjReq,
					tag_json_obj);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		context = activity;

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// A host without the listener interface fails here at attach time rather than later on
			// a click.
			callBack = (ForgotFragmentEventListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnSignInClickListener");
		}
	}
}
