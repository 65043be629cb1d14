/*
 * Runs the screen for a self-registered user whose email is not yet confirmed, asking the server
 * about verification as soon as the view exists and again on demand. A confirmed result is stored
 * in preferences and leads into sync_child, which saves the child's details and emergency contacts
 * and goes home, or on a 403 stores new self-registration data and reopens verification. Resending
 * the email runs through ResendEmailTask as a form POST on a background thread.
 * prepareToStartRequest and prepareToEndRequest bracket each request, toggling the action-bar
 * spinner and the resend and sign-out buttons, and both depend on context from onAttach and the
 * buttons from onViewCreated.
 */
package com.pc.child.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.helpers.ConnectionDetector;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.MyLog;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.helpers.ServiceHandler;
import com.pc.child.helpers.UrlHelper;
import com.pc.child.helpers.Utility;
import com.pc.child.helpers.VolleyErrorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailVerificationFragment extends Fragment implements
		BaseDetailsActivity.onActivityEventListener {


	private Menu menu;
	private Button btnResend;
	private Button btnSignOut;
	private Button btnVerified;
	
	/**
	 * Host activity saved in onAttach; code here casts it to ActionBarActivity or
	 * BaseDetailsActivity, so the host must be one of those or a ClassCastException follows.
	 */
	private Activity context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Needed so onCreateOptionsMenu runs and the retry item appears; the spinner starts hidden
		// until a request begins.
		setHasOptionsMenu(true);
		((ActionBarActivity) context)
				.setSupportProgressBarIndeterminateVisibility(false);

		((ActionBarActivity) context).setTitle("Email Verification");
		((ActionBarActivity) context).getSupportActionBar()
				.setDisplayHomeAsUpEnabled(false);

		View rootView = inflater.inflate(
				R.layout.fragment_email_verification, container, false);


		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The buttons must be found before the isEmailVerified call below, because
		// prepareToStartRequest enables and disables them.
		btnResend = (Button) view.findViewById(R.id.xbtnresend);
		btnSignOut = (Button) view.findViewById(R.id.xbtnbacktologin);
		btnVerified = (Button) view.findViewById(R.id.xbtnverified);
		
		btnResend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resendEmail();				
			}
		});
		
		btnSignOut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ModuleMaster.signOut(context);
			}
		});
		
		btnVerified.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isEmailVerified();
			}
		});
		
		// Checking each time the view is created lets a user who has already clicked the emailed
		// link move on without pressing anything.
		isEmailVerified();
		
		
		
	}

	protected void resendEmail() {
		
		ConnectionDetector cd = new ConnectionDetector(context);
		// Offline, only an alert is shown; no request starts and the buttons keep their state.
		if(cd.isConnectingToInternet()){
			new ResendEmailTask().execute();
		}else{
			Utility.showAlertDialog(context, "",
					UrlHelper.getStringById(context, R.string.no_internet));
		}
		
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		inflater.inflate(R.menu.retry, menu);
		menu.findItem(R.id.action_retry).setVisible(true);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Retry reruns the same check as the verified button; the super result is still returned.
		if(item.getItemId()==R.id.action_retry)
		{
			isEmailVerified();
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void isEmailVerified() {
		try {

			String url = UrlHelper.getApiUrl(context,
					R.string.IS_EMAIL_VERIFIED);

			String tag = "EMAIL_VERIFICATION";

			HashMap<String, String> params = new HashMap<String, String>();

			// The user id is turned into a string by appending it to an empty string, since the
			// request body is built from a String-to-String map.
			params.put("userid", PreferenceManager.getSelfRegisteredUserId(context)+"");

			// Disables resend and sign-out before queuing; every listener path below must reach
			// prepareToEndRequest to re-enable them.
			prepareToStartRequest();

			JsonObjectRequest req = new JsonObjectRequest(url, new JSONObject(
					params), new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {

					try {

						if (response.getString("error").equals("0")
								|| TextUtils.isEmpty(response.getString("error"))) {

							int result = response.getInt("result");

							// Any positive result means verified: for example result 1 stores true
							// and starts sync_child, while 0 stores false and shows the
							// not-verified alert.
							if (result > 0) {
								PreferenceManager.setEmailVerified(context, true);
								sync_child(PreferenceManager.getSelfRegisteredStudentId(context));
							}else{
								PreferenceManager.setEmailVerified(context, false);
								Utility.showAlertDialog(context, "",
										UrlHelper.getStringById(context, R.string.email_not_yet_verified));
								
							}

						} else {
							prepareToEndRequest();
							String message = response
									.getString("message");

							Utility.showAlertDialog(context, "", message);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Runs after every response outcome, including a JSONException, so the buttons
					// are re-enabled even while sync_child is still pending.
					prepareToEndRequest();
				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					prepareToEndRequest();
					Utility.showAlertDialog(context, "",
							VolleyErrorHelper.getMessage(error, context));
				}
			});

			// // Adding request to request queue
			MyApplication.getInstance().addToRequestQueue(req, tag);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the student id; the reply decides between finishing sign-in, storing fresh
	 * self-registration data, or showing the server message.
	 */
	protected void sync_child(int selfRegisteredStudentId) {
		
		try {

			String tag = "SYNC_PARENT_CHILD_REGISTRATION";

			String url = UrlHelper.getApiUrl(context, R.string.SYNC_CHILD);

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("studentid", selfRegisteredStudentId+"");

			JsonObjectRequest req = new JsonObjectRequest(url, new JSONObject(
					map), new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {

					// The progress dialog is hidden before parsing, so it closes even if the reply
					// throws a JSONException.
					Utility.hideProgressDialog();

					try {

						String error = response.getString("error");
						if (TextUtils.isEmpty(error) || TextUtils.equals(error, "0")) {

							MyLog.i("Login Response", response.toString());

							// On success, "child" is saved as an object string and "emergency" as
							// an array string; a missing key throws and nothing after it runs, so
							// neither sign-in nor navigation happens.
							JSONObject result = response.getJSONObject("result");

							String child = result.getJSONObject("child")
									.toString();
							PreferenceManager.saveChildDetails(context, child);

							String emergency = result.getJSONArray("emergency")
									.toString();
							PreferenceManager.saveChildEmergency(context,
									emergency);

							LoginConfirmFragment.onSignedIn(context);
							ModuleMaster.navigateToHome(context);

						} else if (error.equals("403")) {

							JSONObject result = response.getJSONObject("result");
							int userid = result.getInt("userid");
							int studentid = result.getInt("studentid");
							String studentname = result.getString("childname");
							
							PreferenceManager.setSelfRegistered(context, userid,
									studentid,studentname,"");
							
							ModuleMaster.navigateToEmailVerification(context);
							
						} else {
							String message = response
									.getString("message");

							Utility.showAlertDialog(context, "", message);

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					// Network or server failures only show an alert; no preference is changed.
					Utility.showAlertDialog(context, "",
							VolleyErrorHelper.getMessage(error, context));
				}
			});

			// // Adding request to request queue
			MyApplication.getInstance().addToRequestQueue(req, tag);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the userid as a form field through ServiceHandler off the UI thread, then handles the
	 * raw reply string on the UI thread in onPostExecute.
	 */
	private class ResendEmailTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prepareToStartRequest();
		}

		@Override
		protected String doInBackground(Void... arg0) {

			String url = UrlHelper.getApiUrl(context,
					R.string.RESEND_VERIFICATION_EMAIL);
			ServiceHandler sh = new ServiceHandler();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", PreferenceManager.getSelfRegisteredUserId(context)+""));

			String jsonStr = sh.makeServiceCall(url,
					ServiceHandler.POST, params);

			return jsonStr;
		}

		@Override
		protected void onPostExecute(String res) {
			super.onPostExecute(res);
			Utility.hideProgressDialog();

			JSONObject response;
			try {
				// If there is no reply (the call failed) or it cannot be parsed as a JSON object, the
				// catch below still re-enables the buttons.
				response = new JSONObject(res == null ? "" : res);

				// The value of "error" is read only to confirm the key exists; success and failure
				// replies alike end with their "message" shown.
				response.getString("error");

				try {

					String message = response
							.getString("message");
					prepareToEndRequest();
					Utility.showAlertDialog(context, "", message);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				prepareToEndRequest();
			} catch (JSONException e) {
				e.printStackTrace();
				prepareToEndRequest();
			}

		}

	}
	
	/**
	 * btnVerified is left enabled here, so checks started while another request is pending are not
	 * blocked.
	 */
	private void prepareToStartRequest() {
		((ActionBarActivity) context).setSupportProgressBarIndeterminateVisibility(true);
		btnResend.setEnabled(false);
		btnSignOut.setEnabled(false);
	}

	protected void prepareToEndRequest() {
		((ActionBarActivity) context)
				.setSupportProgressBarIndeterminateVisibility(false);

		btnResend.setEnabled(true);
		btnSignOut.setEnabled(true);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		context = activity;
	}
	/**
	 * Back ends the hosting activity instead of returning to an earlier screen.
	 */
	@Override
	public void onBackPressed() {
		((BaseDetailsActivity) context).killActivity();
	}
	
}
