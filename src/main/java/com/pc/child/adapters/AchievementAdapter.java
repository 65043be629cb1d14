package com.pc.child.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bugsense.trace.BugSenseHandler;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.MyLog;
import com.pc.child.helpers.UrlHelper;
import com.pc.child.helpers.Utility;
import com.pc.child.helpers.VolleyErrorHelper;
import com.pc.child.models.Achievement;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter for achievements. Each row shows a title, date, description, an academic badge and
 * an optional image. Tapping a row slides an options panel with edit, share and delete in or out.
 */
public class AchievementAdapter extends ArrayAdapter<Achievement> {

	LayoutInflater li;

	private ArrayList<Achievement> items;
	private Activity context;

	public AchievementAdapter(Activity context, ArrayList<Achievement> items) {
		super(items);
		this.context = context;
		this.items = items;
		this.li = LayoutInflater.from(context);
	}

	static class ViewHolder {
        TextView txtvwTitle;
        TextView txtvwDate;
        TextView txtvwDescription;
        ImageView imgvwAcademic;
        ImageView imgvw;
        ImageButton imgbtnEdit;
        ImageButton imgbtnShare;
        ImageButton imgbtnDelete;
        LinearLayout linlayOptions;
    }
	
	@Override
	public long getItemId(int position) {
		// The row id is the achievement's hashCode, so two items with equal hash codes get the
		// same id.
		return getItem(position).hashCode();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Child views are looked up only when a row is first inflated. Recycled rows take the
		// cached holder from the view tag.
		if (convertView == null) {
			convertView = li.inflate(R.layout.list_item_achievement, parent, false);
            holder = new ViewHolder();
            
            holder.txtvwTitle = (TextView) convertView.findViewById(R.id.xtxtvwtitle);
            holder.imgvwAcademic = (ImageView) convertView.findViewById(R.id.ximgvwacademic);
            holder.txtvwDescription = (TextView) convertView.findViewById(R.id.xtxtvwdescription);
            holder.imgvw = (ImageView) convertView.findViewById(R.id.ximgvw);
            holder.txtvwDate = (TextView) convertView.findViewById(R.id.xtxtvwdate);
            holder.imgbtnEdit = (ImageButton) convertView.findViewById(R.id.ximgbtnedit);
            holder.imgbtnDelete = (ImageButton) convertView.findViewById(R.id.ximgbtndelete);
            holder.imgbtnShare = (ImageButton) convertView.findViewById(R.id.ximgbtnshare);
            holder.linlayOptions = (LinearLayout)convertView.findViewById(R.id.xlinlayOptions);
            convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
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
        // Delete is hidden on every bind, recycled rows included, even though its listener is
        // still attached below.
        holder.imgbtnDelete.setVisibility(View.GONE);
		Achievement achievement = getItem(position);
		holder.txtvwTitle.setText(achievement.getTitle());
		holder.txtvwDate.setText(achievement.getUploadedDate());
		holder.txtvwDescription.setText(achievement.getDescription());
		// Any nonzero isAcademic value shows the badge.
		if(achievement.getIsAcademic()==0)
			holder.imgvwAcademic.setVisibility(View.GONE);
		else
			holder.imgvwAcademic.setVisibility(View.VISIBLE);
		// An image is shown only for a URL that is non-null, not blank after trimming, and not the
		// literal text "null". Both branches reset image visibility and the share listener,
		// because a recycled row may still hold the previous item's state.
		if(achievement.getUrl()!=null && !TextUtils.isEmpty(achievement.getUrl().trim())
				&& !achievement.getUrl().equals("null")){
			holder.imgvw.setVisibility(View.VISIBLE);
			Picasso.with(context).load(achievement.getUrl()).into(holder.imgvw);
			holder.imgbtnShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BugSenseHandler.sendEvent("Memory shared");
					// The item is read again at click time, so the URL is whatever sits at this
					// position when the button is pressed.
					new BitmapDownloader().execute(getItem(position).getUrl());
				}
			});
		}
		else
		{
			holder.imgvw.setVisibility(View.GONE);
			holder.txtvwDescription.setText(achievement.getDescription());
			holder.imgbtnShare.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MyLog.showToastAlways(context, "No Image to Share");
				}
			});
		}
		holder.imgbtnEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ModuleMaster.navigateToMemoryDetails(context, getItem(position));
			}
		});
		holder.imgbtnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleDiscard(getItem(position));
			}
		});
		// The holder comes from the tapped view's tag rather than the captured one, so it always
		// matches the row that was tapped.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final ViewHolder holder2 = (ViewHolder) v.getTag();
				
				Animation animSlideDown = AnimationUtils.loadAnimation(context,
				        R.anim.slide_down);
				animSlideDown.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						holder2.linlayOptions.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
				
				Animation animSlideUp = AnimationUtils.loadAnimation(context,
				        R.anim.slide_up);
				animSlideUp.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						holder2.linlayOptions.setVisibility(View.GONE);
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
				// The panel's current visibility picks the direction: visible slides up and hides,
				// otherwise it slides down and shows.
				if(holder2.linlayOptions.getVisibility()==View.VISIBLE)
					holder2.linlayOptions.startAnimation(animSlideUp);
				else
					holder2.linlayOptions.startAnimation(animSlideDown);
			}
		});
		return convertView;
	}

	@SuppressLint("NewApi")
	private void handleDiscard(final Achievement achievement) {
		// Only ids above zero get the confirmation dialog; other items are ignored without
		// feedback.
		if(achievement.getId()>0){
			AlertDialog alertDialog;
			// The themed Builder constructor needs API 11. Older devices get the default dialog
			// theme.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				alertDialog = new AlertDialog.Builder(context,
						AlertDialog.THEME_HOLO_LIGHT).create();
			} else {
				alertDialog = new AlertDialog.Builder(context).create();
			}

			// Setting Dialog Title
			alertDialog.setTitle("Achievement");

			// Setting Dialog Message
			alertDialog.setMessage("Are you sure, you want to delete?");
			// Setting YES Button
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
					"YES", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteAchievementFromServer(achievement);
					}
				});
			// Setting NO Button
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
					"NO", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				alertDialog.show();
		}

	}
	
/**
 * Sends {"id": "<id>"} with the id as a string, so id 42 becomes {"id":"42"}. The activity's
 * progress indicator is turned on before queueing, and each listener turns it off.
 */
protected void deleteAchievementFromServer(Achievement achievement) {
		
		try{
				    
		    String tag_json_obj = "achievement_api";
		    // The casts to ActionBarActivity below require that activity type. A
		    // ClassCastException lands in the outer catch, and no request is queued.
		    final String url = UrlHelper.getApiUrl(context, R.string.ACHIEVEMENT_DELETE);
			((ActionBarActivity) context).setSupportProgressBarIndeterminateVisibility(true);
		    
		    Map<String, String> params = new HashMap<String, String>();
		    params.put("id", ""+achievement.getId());
            

		    JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
		    		new JSONObject(params),
		    		new Response.Listener<JSONObject>() {
		        @Override
		        public void onResponse(JSONObject response) {
		            MyLog.d("Achievement", response.toString());
		            try{
		            	String error = response.getString("error");
		            	// An empty or "0" error field counts as success. Any other value shows the
		            	// server's "message" in a dialog. A missing "error" or "message" key ends
		            	// up in the JSONException catch.
		            	if(TextUtils.isEmpty(error) || TextUtils.equals(error, "0"))
		            	{
		            		MyLog.i("Achievement", response.toString());
		            		String message = response.getString("message");
		            		((ActionBarActivity) context).setSupportProgressBarIndeterminateVisibility(false);
		            		// On success the list is not updated in place; the app navigates to
		            		// the portfolio with argument 0.
		            		ModuleMaster.navigateToChildPortfolio(context, 0);
		            	}
		            	else
		            	{
		            		String message = response.getString("message"); //error description
		            		((ActionBarActivity) context).setSupportProgressBarIndeterminateVisibility(false);
		            		Utility.showAlertDialog(context, "", message);
		            	}
		            	
		            } catch(JSONException e){
		            	e.printStackTrace();
		            }
		        }
		    }, new Response.ErrorListener() {
		        @Override
		        public void onErrorResponse(VolleyError error) {
		        	((ActionBarActivity) context).setSupportProgressBarIndeterminateVisibility(false);
		            MyLog.d("Achievement", "Error: " + error.getMessage());
		            MyLog.showToast(context, "Error: " + VolleyErrorHelper.getMessage(error, context));
		            Utility.showAlertDialog(context, "", VolleyErrorHelper.getMessage(error, context));
		            
		        }
		    });
		    
		    
		    // 20000 ms initial timeout and one retry, so at most two attempts go out.
		    jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
		    		 20000, 
		    		    1, 
		    		    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		    
		    //add jsonobject request to global request queue
		    MyApplication.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}


	/**
	 * Downloads the image off the UI thread, then hands it to a share chooser on the UI thread.
	 */
	private class BitmapDownloader extends AsyncTask<String,Void,Bitmap>{ 

		@Override
		protected Bitmap doInBackground(String... uri) {
			Bitmap bitmap ;
			try {
				// Only the first URL argument is used.
				URL url = new URL(uri[0]);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(input);
				input.close();
				connection.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("getBmpFromUrl error: ", e.getMessage().toString());
				// After an IO failure the result is null, and onPostExecute then does nothing. A
				// stream BitmapFactory cannot decode also yields null.
				bitmap = null;
			}
			return bitmap;
		}

		/*Stores the downloaded bitmap in the media store and offers its uri
		to any app that can handle a share intent*/

		@Override
		protected void onPostExecute(Bitmap result) {
			if(result!=null){
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				// Each share writes a new image into the media store. The returned content URI is
				// what gets shared, and its MIME type comes from the resolver.
				String pathofBmp = MediaStore.Images.Media.insertImage(context.getContentResolver(), result, "Desert", null);
				// A failed insert gives null, and then nothing is shared.
				if (pathofBmp == null)
					return;
				Uri selectedImage = Uri.parse(pathofBmp);
				ContentResolver cR = context.getContentResolver();
				String mimeType = cR.getType(selectedImage);
				intent.setType(mimeType);
				intent.putExtra(Intent.EXTRA_STREAM, selectedImage);
				intent.putExtra(Intent.EXTRA_TITLE, "ItsMyApp Memories");
				intent.putExtra(Intent.EXTRA_TEXT, "Shared Via ItsMyApp Memories");
				intent.putExtra(Intent.EXTRA_SUBJECT, "Shared Via ItsMyApp Memories");
				try {
					// If no app accepts ACTION_SEND for this type, a toast is shown instead.
					context.startActivity(Intent.createChooser(intent, "Share via ..."));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(context, "There's no app available to share the picture.", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
}
