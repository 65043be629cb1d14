/*
 * Edits one memory passed in the "data" argument. onCreateView fills the title and description
 * fields, shows the date, and loads the picture with Picasso when the url passes the image test.
 * Save posts the edited fields as JSON, together with the memory's id, through the shared Volley
 * queue. A progress dialog covers the request and is closed on both response paths. Back and the
 * home button close the hosting BaseDetailsActivity.
 */
package com.pc.child.detailsfragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.helpers.ConnectionDetector;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.UrlHelper;
import com.pc.child.helpers.Utility;
import com.pc.child.helpers.VolleyErrorHelper;
import com.pc.child.models.Achievement;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The edit form of one memory (Achievement) taken from the "data" argument: its title and
 * description can be changed and saved, its date and image are shown.
 */
public class AchievementDetailsFragment extends Fragment implements
		BaseDetailsActivity.onActivityEventListener {

	/**
	 * Taken from the arguments in onCreateView; its id is what the save request sends.
	 */
	private Achievement achievement;
	private EditText edttxtTitle;
	private EditText edttxtDescription;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		getActivity().setTitle("Memory");
		View rootView = inflater.inflate(R.layout.fragment_achievement_details,
				container, false);
		// The cast expects the caller to have put an Achievement under "data".
		achievement = (Achievement) getArguments().get("data");

		edttxtTitle = (EditText) rootView.findViewById(R.id.xedttxttitle);
		edttxtTitle.setText(achievement.getTitle());
		((TextView) rootView.findViewById(R.id.xtxtvwdate)).setText(achievement.getUploadedDate());
		edttxtDescription = (EditText) rootView.findViewById(R.id.xedttxtdescription);
		edttxtDescription.setText(achievement.getDescription());
		ImageView imgvw = (ImageView) rootView.findViewById(R.id.ximgvw);
		// The same test the memories list uses for "has an image".
		if (achievement.getUrl() != null && !TextUtils.isEmpty(achievement.getUrl().trim())
				&& !achievement.getUrl().equals("null")) {
			Picasso.with(getActivity()).load(achievement.getUrl()).into(imgvw);
		} else {
			// With no usable url the view is removed from the layout rather than left empty; e.g.
			// a url of "null" or of only spaces lands here.
			imgvw.setVisibility(View.GONE);
		}
		rootView.findViewById(R.id.xbtnsave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAchievement();
			}
		});
		return rootView;
	}

	/**
	 * Sends the title and description with the memory's id. On success the memories list opens
	 * again, read back from the server; otherwise the server's message is shown.
	 */
	private void saveAchievement() {
		// Checked before any dialog opens, so going offline never leaves a progress dialog
		// showing.
		if (!new ConnectionDetector(getActivity()).isConnectingToInternet()) {
			Utility.showAlertDialog(getActivity(), "", getResources().getString(R.string.no_internet));
			return;
		}
		Utility.showProgressDialog(getActivity(), "Memory", "Saving Memory. Please wait.");
		Map<String, String> params = new HashMap<String, String>();
		// The id is sent as text; e.g. the body reads
		// {"id":"12","title":"...","description":"..."}.
		params.put("id", String.valueOf(achievement.getId()));
		params.put("title", edttxtTitle.getText().toString());
		params.put("description", edttxtDescription.getText().toString());

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(UrlHelper.getApiUrl(getActivity(),
				R.string.ACHIEVEMENT_UPDATE), new JSONObject(params), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Utility.hideProgressDialog();
				try {
					// getString throws when the field is missing, which lands in the catch with
					// the dialog already hidden and nothing shown to the user. An empty error or
					// "0" counts as success; e.g. error "1" shows the message instead.
					String error = response.getString("error");
					if (TextUtils.isEmpty(error) || TextUtils.equals(error, "0"))
						ModuleMaster.navigateToChildPortfolio(getActivity(), 0);
					else
						Utility.showAlertDialog(getActivity(), "", response.getString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Utility.hideProgressDialog();
				Utility.showAlertDialog(getActivity(), "", VolleyErrorHelper.getMessage(error, getActivity()));
			}
		});
		// 20 second timeout, one retry, multiplier 1; Volley adds timeout times multiplier before
		// retrying, so the retry waits up to 40 seconds.
		jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		// Tagged "achievement_api" so these requests can be told apart in the shared queue.
		MyApplication.getInstance().addToRequestQueue(jsonObjReq, "achievement_api");
	}

	@Override
	public void onBackPressed() {
		((BaseDetailsActivity) getActivity()).killActivity();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button acts as back; the super result is still returned, and the Fragment
		// default is false, so the item is not reported as handled here.
		if (item.getItemId() == android.R.id.home)
			onBackPressed();
		return super.onOptionsItemSelected(item);
	}
}
