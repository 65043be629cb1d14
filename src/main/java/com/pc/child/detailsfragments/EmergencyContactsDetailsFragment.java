/*
 * Screen for viewing, adding, editing and deleting one safety contact (an emergency contact of
 * type 0, which is read-only, or a friend contact of type 1, which is editable) for the child
 * stored in preferences. The contact comes in the fragment arguments, fills the form, and decides
 * which menu items and buttons are shown. The name field suggests phone contacts, loaded either by
 * a CursorLoader feeding ContactsAdapter or, before Honeycomb, by LoadContactsTask feeding a
 * SimpleAdapter; picking a suggestion fills the phone and email fields. Saving and deleting post
 * JSON through the application's Volley queue and close the host activity when the server reports
 * success.
 */
package com.pc.child.detailsfragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.MyLog;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.helpers.UrlHelper;
import com.pc.child.helpers.Utility;
import com.pc.child.helpers.VolleyErrorHelper;
import com.pc.child.models.EmergencyContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyContactsDetailsFragment extends Fragment implements
		BaseDetailsActivity.onActivityEventListener,
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Contact being shown, taken from the "data" argument in onActivityCreated; an id above zero
	 * means it already exists on the server, so saving updates it instead of adding it.
	 */
	private EmergencyContact contact = null;

	/**
	 * Only created on the pre-Honeycomb path; onDestroy cancels it if it is set.
	 */
	private LoadContactsTask task;
	private EditText edttxtContact;
	private EditText edttxtEmail;
	private EditText edttxtRelation;
	/**
	 * Host activity stored in onAttach and used as the Context everywhere else; other methods cast
	 * it to ActionBarActivity and BaseDetailsActivity, so the host must be both.
	 */
	private Activity context;
	/**
	 * Stored in onCreateOptionsMenu so that onActivityCreated can hide the discard item later.
	 */
	private Menu menu;
	private Button btnSave;
	/**
	 * Adapter for the loader path, holding grouped Contact objects.
	 */
	private ContactsAdapter nAdapter;
	/**
	 * Rows built by PopulatePeopleList for the pre-Honeycomb path, each a map with Name, Phone,
	 * ID, Email and Type keys.
	 */
	private ArrayList<Map<String, String>> mPeopleList;
	/**
	 * Adapter for the pre-Honeycomb path, built over mPeopleList once loading ends.
	 */
	private SimpleAdapter mAdapter;
	private AutoCompleteTextView edttxtName;

	/**
	 * Locks the screen to portrait, clears any spinner left from an earlier screen, and inflates
	 * the layout without attaching it, which the fragment manager does itself.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		context.setProgressBarIndeterminateVisibility(false);
		return inflater.inflate(R.layout.emergency_contact_details_view,
				container, false);
	}

	/**
	 * The discard item shows for friend contacts and is hidden for emergency contacts; with no
	 * contact the menu file's default applies.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.details_menu_delete, menu);
		this.menu = menu;

		try {
			if (contact != null) {
				if (contact.getType() == 1) // = Friend Contact
				{
					menu.findItem(R.id.action_discard).setVisible(true);
				} else if (contact.getType() == 0) // = Emergency Contact
				{
					menu.findItem(R.id.action_discard).setVisible(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * The views are looked up through the activity because by this point the fragment's layout is
	 * already attached to it. The form is filled from the contact, then locked for emergency
	 * contacts, then contact loading starts, and only then are the save listeners wired.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);
		((ActionBarActivity) context).getSupportActionBar()
				.setHomeButtonEnabled(true);

		// A missing "data" argument leaves contact null, so the form starts empty; saving then
		// reads contact.getType() on null, which the catch in saveEmergencyContact swallows.
		contact = (EmergencyContact) getArguments().get("data");

		edttxtEmail = (EditText) context.findViewById(R.id.xedttxtemail);
		edttxtContact = (EditText) context.findViewById(R.id.xedttxtphone);
		edttxtRelation = (EditText) context.findViewById(R.id.xedttxtrelation);
		btnSave = (Button) context.findViewById(R.id.xbtnsave);

		mPeopleList = new ArrayList<Map<String, String>>();
		edttxtName = (AutoCompleteTextView) context.findViewById(R.id.mmWhoNo);
		// Suggestions appear after the first typed character.
		edttxtName.setThreshold(1);
		MyLog.d("onActivityCreated", "+++++++++++++++++++++++++contact data1 : "
				+ contact);
		try {
			if (contact != null) {
				edttxtName.setText(contact.getName());
				edttxtEmail.setText(contact.getEmail());
				edttxtContact.setText(contact.getcontact());
				edttxtRelation.setText(contact.getRelation());

				if (contact.getType() == 1) // = Friend Contact
				{
					edttxtContact.setEnabled(true);
					edttxtName.setEnabled(true);
					edttxtEmail.setEnabled(true);
					edttxtRelation.setEnabled(true);
					btnSave.setVisibility(View.VISIBLE);
				} else if (contact.getType() == 0) // = Emergency Contact
				{
					edttxtContact.setEnabled(false);
					edttxtName.setEnabled(false);
					edttxtEmail.setEnabled(false);
					edttxtRelation.setEnabled(false);

					btnSave.setVisibility(View.GONE);

					// The fields are disabled and read-only, so any open keyboard for them is
					// dismissed.
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edttxtContact.getWindowToken(),
							0);
					imm.hideSoftInputFromWindow(edttxtEmail.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(edttxtName.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(edttxtRelation.getWindowToken(),
							0);

					menu.findItem(R.id.action_discard).setVisible(false);
				}
			}

			// A contact not yet saved on the server has nothing to delete, so discard stays hidden
			// whatever its type.
			if (contact != null && contact.getId() <= 0) {
				menu.findItem(R.id.action_discard).setVisible(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Honeycomb and later use the support LoaderManager with loader id 0; older releases query
		// contacts in an AsyncTask instead.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			((ActionBarActivity) context).getSupportLoaderManager()
					.initLoader(0, null, this);
		} else // for pre-HoneyComb
		{
			task = new LoadContactsTask();
			task.execute();
		}

		// Validation runs here so that errors show on the fields; saveEmergencyContact checks
		// again before sending.
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isValid()) {
					saveEmergencyContact();
				}
			}
		});

		edttxtRelation
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// Pressing Done on the relation field, the last one in the form, saves the
						// same way as the button; other editor actions are left to the system.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							if (isValid()) {
								saveEmergencyContact();
							}
							handled = true;
						}
						return handled;
					}
				});
	}

	// Load mobile contacts and add them here
	public void PopulatePeopleList() {
		// The list is rebuilt from scratch each time, so a rerun does not double it.
		mPeopleList.clear();
		Cursor people = context
				.getContentResolver()
				.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
						null);
		while (people.moveToNext()) {
			String contactName = people
					.getString(people
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			String contactId = people
					.getString(people
							.getColumnIndex(ContactsContract.Contacts._ID));
			String hasPhone = people
					.getString(people
							.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

			// Only contacts flagged as having a phone number are read further; the rest never
			// reach the list.
			if ((Integer.parseInt(hasPhone) > 0)) {
				// You know have the number so now query it like this
				Cursor phones = context
						.getContentResolver()
						.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = " + contactId, null, null);
				while (phones.moveToNext()) {
					String phoneNumber = phones
							.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					String numberType = phones
							.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
					// One map is built for each phone row, then the contact's email rows are
					// queried again for each phone.
					Map<String, String> NamePhoneType = new HashMap<String, String>();

					NamePhoneType.put("Name", contactName);
					NamePhoneType.put("Phone", phoneNumber);
					NamePhoneType.put("ID", contactId);

					String email = "";

					Cursor emailCur = context
							.getContentResolver()
							.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Email.CONTACT_ID
											+ " = ?", new String[] { contactId },
									null);
					while (emailCur.moveToNext()) {
						// the last email address of the contact is kept
						email = emailCur
								.getString(emailCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					}
					emailCur.close();

					NamePhoneType.put("Email", email);

					// The raw phone type code is turned into a label stored under Type.
					if (numberType.equals("0")) {
						NamePhoneType.put("Type", "Work");
					} else if (numberType.equals("1")) {
						NamePhoneType.put("Type", "Home");
					} else if (numberType.equals("2")) {
						NamePhoneType.put("Type", "Mobile");
					} else {
						NamePhoneType.put("Type", "Other");
					}
					// Then add this map to the list.

					boolean isAbsent = true;

					// A row is dropped when its contact ID is already listed, or when the same
					// name, phone and email are. For example, contact 7 with phones A and B keeps
					// only A's row, because B's row matches on ID 7.
					for (Map<String, String> map : mPeopleList) {
						if (contactId.equals(map.get("ID"))
								|| (contactName.equals(map.get("Name")) && phoneNumber
										.equals(map.get("Phone")) && email
											.equals(map.get("Email")))) {
							isAbsent = false;
						}
					}

					if (isAbsent) {
						mPeopleList.add(NamePhoneType);
					}

				}
				phones.close();
			}
		}
		people.close();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();

		// Home and discard are handled here; every other item passes straight to the superclass,
		// whose result is returned in all cases.
		switch (id) {

		case android.R.id.home:
			onBackPressed();
			break;
			
		case R.id.action_discard:
			handleDiscard();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	
	
	/**
	 * Asks for confirmation before deleting. The SDK check keeps the two-argument Builder, which
	 * takes a theme, off older releases, and that is why NewApi is suppressed.
	 */
	@SuppressLint("NewApi")
	private void handleDiscard() {
		
		// Only a friend contact that already exists on the server can be deleted; for every other
		// contact discard just closes the screen.
		if (contact != null && contact.getId() > 0 && contact.getType() == 1) {
			
			AlertDialog alertDialog;
			
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) 
			{
				alertDialog = new AlertDialog.Builder(context,
						AlertDialog.THEME_HOLO_LIGHT).create();
			}
			else
			{
				alertDialog = new AlertDialog.Builder(context).create();
			}
			

			if (contact.getType() == 0) // = Emergency Contact
			{
				alertDialog.setTitle("Emergency Contact");
			} else // = Friend Contact
			{
				alertDialog.setTitle("Friend's Contact");
			}

			alertDialog.setMessage("Are you sure, you want to delete?");
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The field is passed, so the id sent and the type used to pick the
							// endpoint come from the same contact.
							deleteEmergencyContactFromServer(contact);
						}
					});
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			alertDialog.show();
		}
		else
		{
			onBackPressed();
		}
	}

	/**
	 * Sends the form to one of four endpoints, and returns to the list and closes the screen only
	 * when the server's "error" field is empty or "0". The response runs later on the main thread;
	 * any exception while building the request is printed and nothing is sent.
	 */
	@SuppressWarnings("deprecation")
	private void saveEmergencyContact() {
		try {

			if (!isValid()) {
				return;
			} else {
				String tag_json_obj = "emergency_api";
				context.setProgressBarIndeterminate(true);
				context.setProgressBarIndeterminateVisibility(true);

				String url;
				Map<String, String> params = new HashMap<String, String>();
				// An existing id picks the update endpoint and adds "id" to the body; otherwise
				// the add endpoint is used. Type 0 picks the emergency endpoints and any other
				// type the friend ones.
				if (contact.getId() > 0) {
					if (contact.getType() == 0) // = Emergency Contact
						url = UrlHelper.getApiUrl(context,
								R.string.EMERGENCY_UPDATE);
					else
						url = UrlHelper.getApiUrl(context,
								R.string.FRIEND_CONTACT_UPDATE);

					params.put("id", contact.getId() + "");
				} else {
					if (contact.getType() == 0) // = Emergency Contact
						url = UrlHelper.getApiUrl(context,
								R.string.EMERGENCY_ADD);
					else
						url = UrlHelper.getApiUrl(context,
								R.string.FRIEND_CONTACT_ADD);
				}
				// The child's id is read from preferences and sent with every save, whether add or
				// update.
				params.put(
						"studentid",
						PreferenceManager.getChildInfo(context, "id")
								.toString() + "");
				params.put("name", edttxtName.getText().toString());
				params.put("email", edttxtEmail.getText().toString());
				params.put("contact", edttxtContact.getText().toString());
				params.put("relation", edttxtRelation.getText().toString());

				// The body is the params map as a JSON object, so every value is sent as a string;
				// for example, id 12 goes as "12".
				JsonObjectRequest jsonObjReq = new JsonObjectRequest(
						url,
						new JSONObject(params),
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								MyLog.d("Emergency Contacts", response
										.toString());
								try {
									String err = response.getString("error");
									// Any non-empty "error" other than "0" counts as failure: the
									// server's message is shown and the screen stays open for
									// another try. A missing "error" or "message" key throws
									// JSONException, which is caught below, so nothing navigates.
									if (!TextUtils.isEmpty(err) && TextUtils.equals(err, "0") == false) {
										String msg = response
												.getString("message");
										context.setProgressBarIndeterminateVisibility(false);
										Utility.showAlertDialog(context, "", msg);
										return;
									} else {
										MyLog.i("Emergency Contacts", response
												.toString());
										String msg = response
												.getString("message");
										context.setProgressBarIndeterminateVisibility(false);
										// Type 0 passes 0 to navigateToSafetyNet and any other
										// type passes 1, then this screen is closed.
										if (contact.getType() == 0) { //Emergency Contact
											ModuleMaster.navigateToSafetyNet(
													context, 0);
										} else { // Friend Not Emergency
											ModuleMaster.navigateToSafetyNet(
													context, 1);
										}
										onBackPressed();
									}

								} catch (JSONException e) {
									Utility.hideProgressDialog();
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								context.setProgressBarIndeterminateVisibility(false);
								MyLog.d("Emergency Contacts",
										"Error: " + error.getMessage());
								MyLog.showToast(context, "Error: "
										+ VolleyErrorHelper.getMessage(error, context));

								Utility.showAlertDialog(context, "", VolleyErrorHelper
										.getMessage(error,
												context));
							}
						});

				// Volley's DefaultRetryPolicy with a 20000 ms timeout, one retry and a multiplier
				// of 1.0 allows two attempts, the second with a 40000 ms timeout.
				jsonObjReq
						.setRetryPolicy(new DefaultRetryPolicy(
								20000,
								1,
								1.0F));
				// Adding request to request queue
				MyApplication.getInstance().addToRequestQueue(jsonObjReq,
						tag_json_obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts only the id of c to the delete endpoint for the contact's type and closes the screen
	 * on success, using the same error rule and retry policy as saving.
	 */
	private void deleteEmergencyContactFromServer(EmergencyContact c) {
		try {
			String tag_json_obj = "emergency_api";
			String url;

			if (contact.getType() == 0) // = Emergency Contact
				url = UrlHelper.getApiUrl(context, R.string.EMERGENCY_DELETE);
			else
				url = UrlHelper
						.getApiUrl(context, R.string.FRIEND_CONTACT_DELETE);

			context.setProgressBarIndeterminate(true);
			context.setProgressBarIndeterminateVisibility(true);

			Map<String, String> params = new HashMap<String, String>();
			params.put("id", c.getId() + "");
			JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
					new JSONObject(params),
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							MyLog.d("Emergency Contacts", response.toString());
							try {
								String err = response
										.getString("error");
								// As when saving, a non-empty "error" other than "0" shows the
								// server's message and keeps the screen open.
								if (!TextUtils.isEmpty(err)
										&& TextUtils.equals(err, "0") == false) {
									String msg = response
											.getString("message");
									context.setProgressBarIndeterminateVisibility(false);
									Utility.showAlertDialog(context, "", msg);
									return;
								} else {
									MyLog.i("Emergency Contacts",
											response.toString());
									String msg = response
											.getString("message");
									context.setProgressBarIndeterminateVisibility(false);
									onBackPressed();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							context.setProgressBarIndeterminateVisibility(false);
							MyLog.d("Emergency Contacts",
									"Error: " + error.getMessage());
							MyLog.showToast(context,
									"Error: " + VolleyErrorHelper.getMessage(error, context));

							Utility.showAlertDialog(context, "", VolleyErrorHelper
									.getMessage(error,
											context));
						}
					});

			jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000,
					1,
					1.0F));
			// Adding request to request queue
			MyApplication.getInstance().addToRequestQueue(jsonObjReq,
					tag_json_obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the host through BaseDetailsActivity.killActivity, which both the home item and
	 * successful requests use.
	 */
	@Override
	public void onBackPressed() {

		((BaseDetailsActivity) context).killActivity();
	}

	/**
	 * Every field is checked even after one fails, so all errors appear at once; passing fields
	 * have their earlier errors cleared.
	 */
	private boolean isValid() {
		boolean bValid = true;

		if (edttxtName.getText().toString().trim().equals("")) {
			edttxtName.setError("Please provide name");
			bValid = false;
		} else {
			edttxtName.setError(null);
		}

		if (edttxtEmail.getText().toString().trim().equals("")) {
			edttxtEmail.setError("Please provide email");
			bValid = false;
		} else {
			// The empty check trims the text but the pattern match runs on the untrimmed text.
			if (!Patterns.EMAIL_ADDRESS.matcher(edttxtEmail.getText()
					.toString()).matches()) {
				edttxtEmail.setError("Invalid email");
				bValid = false;
			} else {
				edttxtEmail.setError(null);
			}
		}

		if (edttxtContact.getText().toString().trim().equals("")) {
			edttxtContact.setError("Please provide contact");
			bValid = false;
		} else {
			edttxtContact.setError(null);
		}

		// This check runs after the empty check and overwrites its error; empty input and "12345"
		// both end with the 10-digit message, while "5551234567" clears it. It counts characters,
		// not digits.
		if (edttxtContact.getText().toString().trim().length() < 10) {
			edttxtContact.setError("Please provide 10-digit number");
			bValid = false;
		} else {
			edttxtContact.setError(null);
		}

		if (edttxtRelation.getText().toString().trim().equals("")) {
			edttxtRelation.setError("Please provide relation");
			bValid = false;
		} else {
			edttxtRelation.setError(null);
		}

		return bValid;
	}

	/**
	 * Cancelling the task means its onPostExecute never runs, so no adapter is built on a field
	 * that is gone; the list is then released.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (task != null)
			task.cancel(true);
		mPeopleList.clear();
		mPeopleList = null;
	}

	/**
	 * Queries the Data table instead of Contacts, so each name, phone and email arrives as its own
	 * row and onLoadFinished groups them by contact.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		Uri URI = ContactsContract.Data.CONTENT_URI;

		String PROJECTION[] = { ContactsContract.Data._ID,
				ContactsContract.Data.CONTACT_ID,
				ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1,
				ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.DATA1 };

		// The filter is on the contact-level phone flag, so name and email rows of contacts that
		// have a phone also come through.
		String SELECTION =
				ContactsContract.Data.HAS_PHONE_NUMBER + "!=0";
				
		String[] SELECTION_ARGS = null;
		String SORT_ORDER = ContactsContract.Data.DISPLAY_NAME;

		return new CursorLoader(context, URI, PROJECTION, SELECTION,
				SELECTION_ARGS, SORT_ORDER);
	}

	/**
	 * Builds one Contact per CONTACT_ID from its data rows, drops the nameless ones, and gives the
	 * result to the name field along with a click handler that fills the form.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		HashMap<String, Contact> contactMap = new HashMap<String, Contact>();
		List<Contact> contacts = new ArrayList<Contact>();

		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Data.CONTACT_ID));
				String mime = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Data.MIMETYPE));

				Contact contact;

				// Rows of the same contact share one Contact through the map, keyed by CONTACT_ID.
				if (contactMap.containsKey(id))
					contact = contactMap.get(id);
				else {
					contact = new Contact();
					contactMap.put(id, contact);
				}

				if (mime
						.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
					contact.setName(cursor
									.getString(cursor
											.getColumnIndex(ContactsContract.Data.DISPLAY_NAME)));
				}

				// Each later phone or email row of a contact overwrites the earlier one, so the
				// last row in cursor order wins.
				if (mime.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
					contact.setNumber(cursor.getString(cursor
							.getColumnIndex(ContactsContract.Data.DATA1)));
				}

				if (mime.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
					contact.setEmail(cursor.getString(cursor
							.getColumnIndex(ContactsContract.Data.DATA1)));
				}
			}
		}

		contacts.clear();
		// Items come out in HashMap order, not in the DISPLAY_NAME order the loader sorted by.
		contacts.addAll(contactMap.values());

		// A contact without a structured-name row has no name to suggest, match or show, so each
		// such contact is removed, from the end so that the indexes still to visit stay put.
		for (int i = contacts.size() - 1; i >= 0; i--) {
			if (contacts.get(i).getName() == null) {
				contacts.remove(i);
			}
		}

		// Each result creates a new adapter, replacing whatever the name field showed before.
		nAdapter = new ContactsAdapter(context, android.R.id.list,
				R.layout.list_item_phone_contact, contacts);
		edttxtName.setAdapter(nAdapter);
		edttxtName
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> av, View arg1,
							int index, long arg3) {
						Contact contact = (Contact) av
								.getItemAtPosition(index);
						final String name = contact.getName();
						final String number = contact.getNumber();
						final String email = contact.getEmail();

						edttxtName.setText(name);
						// Dashes are stripped, so "555-123-4567" becomes "5551234567" and passes
						// the 10-character check; an empty number or email leaves that field as it
						// is.
						if (!TextUtils.isEmpty(number))
							edttxtContact.setText(number.replace("-", ""));
						if (!TextUtils.isEmpty(email))
							edttxtEmail.setText(email);
					}
				});

	}

	/**
	 * Drops the suggestions when the loader is reset.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		edttxtName.setAdapter(null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Runs before onCreateView and onActivityCreated, which both rely on this field.
		context = activity;
	}

	/**
	 * Holds one grouped phone contact; it does not override equals, so list lookups compare object
	 * identity.
	 */
	private class Contact {
		/**
		 * A contact with no structured-name row keeps a null name, and onLoadFinished drops it;
		 * number and email start empty.
		 */
		private String name = null;
		private String number = "";
		private String email = "";

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		
		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}
	}

	/**
	 * Suggestion adapter with its own prefix filter on name and email, used in place of the
	 * built-in ArrayAdapter filter.
	 */
	private class ContactsAdapter extends ArrayAdapter<Contact> implements
			Filterable {

		private ArrayList<Contact> contacts;
		private ArrayList<Contact> itemsAll;
		private ArrayList<Contact> suggestions;
		private ContactFilter contactFilter;

		@SuppressWarnings("unchecked")
		public ContactsAdapter(Context context, int resource,
				int textViewResourceId, List<Contact> objects) {
			super(context, resource, textViewResourceId, objects);
			// clear and add in publishResults act on the list given to super, which is this same
			// list, so getView sees the filtered items here.
			this.contacts = (ArrayList<Contact>) objects;
			// A copy taken at construction keeps the full set for filtering after contacts has
			// been narrowed.
			itemsAll = (ArrayList<Contact>) this.contacts.clone();
			suggestions = new ArrayList<Contact>();
			contactFilter = new ContactFilter();
		}

		/**
		 * Reuses rows through a Holder and shows name, number and email, bolding the typed prefix.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;

			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.list_item_phone_contact, null);
				holder = new Holder();
				holder.text1 = (TextView) convertView
						.findViewById(android.R.id.text1);
				holder.text2 = (TextView) convertView
						.findViewById(android.R.id.text2);
				holder.text3 = (TextView) convertView
						.findViewById(R.id.text3);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			Contact contact = contacts.get(position);
			String name = contact.getName();
			String number = contact.getNumber();
			String email = contact.getEmail();

			// Plain text is set first so a recycled row never keeps highlighting from another
			// contact; highlightText only replaces text when the prefix matches.
			holder.text3.setText(email);
			holder.text2.setText(number);
			holder.text1.setText(name);

			if (contactFilter != null) {
				String nconstraint = contactFilter.getConstraint();

				if (!TextUtils.isEmpty(nconstraint)) {
					highlightText(name, nconstraint, holder.text1);
					highlightText(email, nconstraint, holder.text3);
				}
			}

			// Rows for contacts without an email hide the third line.
			if (TextUtils.isEmpty(contact.getEmail()))
				holder.text3.setVisibility(View.GONE);
			else
				holder.text3.setVisibility(View.VISIBLE);

			return convertView;
		}

		/**
		 * Only a case-insensitive prefix match is changed. For "Alice" typed as "al", n is 2,
		 * oldText is "Al", and the first match is at index 0, giving "<b><font
		 * color='#33B5E5'>Al</font></b>ice", which is rendered as HTML.
		 */
		private void highlightText(String source, String nconstraint,
				TextView textView) {
			// ignore case search
			if (source.toLowerCase().startsWith(nconstraint.toLowerCase())) {
				// same length as constraint
				int n = nconstraint.length();

				// the typed text taken literally, ignoring case
				String regex = "(?i)" + Pattern.quote(nconstraint);

				String oldText = source.substring(0, n);

				// quoteReplacement stops any "$" or "\" in the contact's own text from being read
				// as a group reference.
				String newText = source
						.replaceFirst(
								regex,
								Matcher.quoteReplacement("<b><font color='#33B5E5'>" + oldText
										+ "</font></b>"));

				textView.setText(Html.fromHtml(newText),
						TextView.BufferType.SPANNABLE);
			}
		}

		@Override
		public Filter getFilter() {
			return contactFilter;
		}

		private class Holder {
			TextView text1;
			TextView text2;
			TextView text3;
		}

		/**
		 * Matches the typed text as a prefix of names first and then of emails, keeping the last
		 * constraint for getView's highlighting.
		 */
		class ContactFilter extends Filter {

			private String constraint;

			/**
			 * The shared suggestions list is cleared and refilled on each run and handed back as
			 * the result itself.
			 */
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				if (constraint != null) {
					this.constraint = constraint.toString();
					suggestions.clear();

					for (Contact contact : itemsAll) {
						if (contact.getName().toLowerCase()
								.startsWith(constraint.toString().toLowerCase())) {
							suggestions.add(contact);
						}
					}

					// Email matches are appended after name matches, skipping contacts already
					// added by name.
					for (Contact contact : itemsAll) {
						if (contact.getEmail().toLowerCase()
								.startsWith(constraint.toString().toLowerCase())) {
							if (!suggestions.contains(contact)) {
								suggestions.add(contact);
							}
						}
					}

					FilterResults filterResults = new FilterResults();
					filterResults.values = suggestions;
					filterResults.count = suggestions.size();
					return filterResults;
				}

				// A null constraint gives empty results, which publishResults leaves unapplied.
				return new FilterResults();
			}

			/**
			 * The adapter is replaced only when there are matches; with none, the previous items
			 * stay shown.
			 */
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				try {
					if (results != null) {
						@SuppressWarnings("unchecked")
						ArrayList<Contact> filteredList = (ArrayList<Contact>) results.values;

						if (results != null && results.count > 0) {
							clear();
							for (Contact c : filteredList) {
								add(c);
							}
							notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			/**
			 * Read by getView; it stays null until the first filter run, so no highlighting
			 * happens before then.
			 */
			public String getConstraint() {
				return constraint;
			}

		}

	}

	/**
	 * Pre-Honeycomb path: runs PopulatePeopleList off the main thread, then attaches a
	 * SimpleAdapter over its rows to the name field.
	 */
	class LoadContactsTask extends AsyncTask<Void, Void, Void> {

		/**
		 * The name field is disabled while contacts load, so no suggestions are asked for from a
		 * list still being filled.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			edttxtName.setEnabled(false);
			((ActionBarActivity) context)
					.setProgressBarIndeterminate(true);
			((ActionBarActivity) context)
					.setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			PopulatePeopleList();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(null);
			edttxtName.setEnabled(true);
			((ActionBarActivity) context)
					.setProgressBarIndeterminateVisibility(false);

			// The adapter is created only after the list is complete and binds Name, Phone and
			// Email to the three row views.
			mAdapter = new SimpleAdapter(context, mPeopleList,
					R.layout.list_item_contact, new String[] { "Name", "Phone",
							"Email" }, new int[] { R.id.ccontName,
							R.id.ccontNo, R.id.ccontType });

			edttxtName.setAdapter(mAdapter);

			edttxtName
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> av, View arg1,
								int index, long arg3) {
							@SuppressWarnings("unchecked")
							Map<String, String> map = (Map<String, String>) av
									.getItemAtPosition(index);
							final String name = map.get("Name");
							final String number = map.get("Phone");
							final String email = map.get("Email");

							edttxtName.setText(name);
							// Dashes are stripped from the number as on the loader path; an empty
							// email leaves the email field as it is.
							edttxtContact.setText(number.replace("-", ""));
							if (!TextUtils.isEmpty(email))
								edttxtEmail.setText(email);
						}
					});
		}
	}
}
