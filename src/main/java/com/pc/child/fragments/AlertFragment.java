/*
 * Shows an SOS countdown screen, then has AlertManager send an ENACT alert and displays the
 * result. When the view is created, the result area stays hidden behind a blinking five-second
 * countdown; location updates also start unless airplane mode is on. The send result arrives as a
 * "com.pc.child.ENACT_MESSAGE" broadcast. The receiver sets the shared bHandled flag, and a
 * one-minute retry timer reads that flag to decide whether to prompt for a manual resend. Location
 * fixes that beat the last known fix are written to the "prefs" shared preferences, and onDestroy
 * and onBackPressed stop the timers and location updates.
 */
package com.pc.child.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pc.child.R;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.helpers.MyLog;
import com.pc.child.helpers.PreferenceManager;
import com.pc.child.models.AlertManager;
import com.pc.child.models.AlertManager.AlertType;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implementing the BaseDetailsActivity listener lets the host activity forward its back press to
 * onBackPressed below.
 */
public class AlertFragment extends Fragment implements BaseDetailsActivity.onActivityEventListener {

	private Menu menu;

	/**
	 * Set in onAttach and cleared in onDetach, so it is only usable while the fragment is
	 * attached; the action bar, progress spinner and emergency-contact preference are read through
	 * it.
	 */
	private Activity context;
	private TextView txtvwmsg, txtvwaddress, txtvwnumber, txtvwsent;
	private ImageView imgvwmap;
	private LocationManager manager;
	private LocationListener locationListener;
	/**
	 * timer drives the visible countdown. retryTimer is created only inside timer's onFinish, so
	 * it stays null if the countdown is cancelled first.
	 */
	private CountDownTimer timer, retryTimer;
	/**
	 * 1000 * 60 * 2 = 120000 ms, the age gap past which isBetterLocation decides on time alone.
	 */
	private static final long TWO_MINUTES = 1000 * 60 * 2;
	/**
	 * Written by the broadcast receiver and polled by retryTimer. Nothing resets it, so once one
	 * result arrives no later timeout prompt appears.
	 */
	private boolean bHandled = false;
	private Button btnCancel,btnCallEmergencyContacts;
	private RelativeLayout rellaytimer;
	private ScrollView scrollVw;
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
	public void onPause() {
		super.onPause();
		MyLog.d("", "++++++++++++onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		MyLog.d("", "+++++++++++++++++++++onResume");
	}

	@Override
	public void onStop() {
		super.onStop();
		MyLog.d("", "+++++++++++++++++++++++++onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		MyLog.d("", "++++++++++++++++++++++++onDestroyView");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		final View rootView = inflater.inflate(R.layout.fragment_alert,
				container, false);
		// Without this, onCreateOptionsMenu and the home-button selection would not reach this
		// fragment.
		setHasOptionsMenu(true);
		// The host must be an ActionBarActivity, or this cast throws.
		ActionBar actionBar = ((ActionBarActivity) context)
				.getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle("SOS");

		// Passing the permission means only senders holding AlertManager.PERMISSION_ENACT_MESSAGE
		// can deliver results. The matching unregister is in onDestroy.
		getActivity().registerReceiver(mHandleMessageReceiver,
				new IntentFilter("com.pc.child.ENACT_MESSAGE"),
				AlertManager.PERMISSION_ENACT_MESSAGE, null);

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection

		int id = item.getItemId();

		MyLog.d("", "++++++++++++++++++++++++++++++id" + " : " + id);
		MyLog.d("", "+++++++++++++++++++++++++++++id home" + " : "
				+ android.R.id.home);
		// Only the home/up button is handled; any other id goes straight to the superclass.
		switch (id) {
		case android.R.id.home: {
			onBackPressed();
		}
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context.setProgressBarIndeterminateVisibility(true);
		// The views are looked up through the activity, which works because the fragment's view is
		// already attached when onViewCreated runs.
		txtvwsent = (TextView) getActivity().findViewById(R.id.xtxtvwsent);
		txtvwmsg = (TextView) getActivity().findViewById(R.id.xtxtvwmsg);
		txtvwaddress = (TextView) getActivity().findViewById(
				R.id.xtxtvwaddress);
		imgvwmap = (ImageView) getActivity().findViewById(R.id.ximgvwmap);
		txtvwnumber = (TextView) getActivity().findViewById(R.id.xtxtvwnumber);
		rellaytimer = (RelativeLayout)getActivity().findViewById(R.id.xrellaytimer);
		scrollVw =(ScrollView)getActivity().findViewById(R.id.scrollView1);
		// The countdown panel shows first, and the scrollable result area stays hidden until the
		// countdown's onFinish swaps them.
		rellaytimer.setVisibility(View.VISIBLE);
		scrollVw.setVisibility(View.GONE);
	
		btnCancel = (Button) getActivity().findViewById(R.id.xbtncancel);
		btnCallEmergencyContacts = (Button) getActivity().findViewById(R.id.xbtnCallEmergencyContacts);
		btnCallEmergencyContacts.setVisibility(View.GONE);
		try {
	 		// Emergency contacts are stored as a JSON array string. The call button appears only
	 		// for a non-empty array, and a string that fails to parse leaves it hidden.
	 		JSONArray jArr = new JSONArray(PreferenceManager.getChildEmergency(context));

	 		if (jArr != null && jArr.length() > 0)
	 			btnCallEmergencyContacts.setVisibility(View.VISIBLE);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// In airplane mode no location updates are requested, so any alert relies on whatever
		// position is already stored.
		Boolean status = isAirplaneModeOn(getActivity());
		MyLog.d("", "++++++++++++++++++++++++airplane mode :" + status);

		// The alpha goes from 0 to 1 over 100 ms after an 80 ms offset and then reverses forever,
		// which makes the countdown digit blink.
		final Animation anim = new AlphaAnimation(0.0f, 1.0f);
	    anim.setDuration(100); //You can manage the blinking time with this parameter
	    anim.setStartOffset(80);
	    anim.setRepeatMode(Animation.REVERSE);
	    anim.setRepeatCount(Animation.INFINITE);
	    txtvwnumber.startAnimation(anim);

	    if(!status){
			updateLocation();
		}

		// With 5500 ms and 1000 ms ticks, the ticks fall near 5500, 4500, 3500, 2500 and 1500 ms
		// remaining and show 5, 4, 3, 2, 1 (count is decremented after display). onFinish writes
		// "1" so the display still ends on 1 if the last tick is skipped.
		timer = new CountDownTimer(5500,1000){
			int count = 5;
			public void onTick(long millisUntilFinished) {
				txtvwnumber.setText(String.valueOf(count--));
			}
			public void onFinish() {
				txtvwnumber.setText("1");
				rellaytimer.setVisibility(View.GONE);
				scrollVw.setVisibility(View.VISIBLE);
				// Without arguments nothing is sent and no retry timer starts. With arguments, the
				// first send happens only for alert_type ENACT, but the retry timer starts in
				// either case.
				if (getArguments() != null) {
					String alert = getArguments().getString("alert_type");
					if (alert.equals(AlertType.ENACT.toString())) {
						new AlertManager().sendAlertToServer(getActivity(), AlertType.ENACT);
					}
					// Offer a retry if no send result arrives within a minute
					retryTimer = new CountDownTimer(60000,1000){
						// Checks bHandled once a second. Cancelling as soon as a result is in
						// means onFinish never runs and no retry prompt appears.
						public void onTick(long millisUntilFinished) {
							if(bHandled)
							{
								cancel();
							}
						}
						public void onFinish() {
							if(!bHandled)
							{
								// OK resends an ENACT alert and turns the spinner back on to wait
								// for its broadcast, while Cancel just hides the spinner.
								AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
								builder1.setTitle("ItsMyChild");
								builder1.setMessage("Please try again.");
								builder1.setCancelable(true);
								builder1.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												new AlertManager().sendAlertToServer(getActivity(), AlertType.ENACT);
												getActivity().setProgressBarIndeterminateVisibility(true);}
										});
								builder1.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
												getActivity().setProgressBarIndeterminateVisibility(false);}
										});
								AlertDialog alert11 = builder1.create();
								alert11.show();
								txtvwaddress.setText("");
								getActivity().setProgressBarIndeterminateVisibility(false);
							}
						}
					}.start();
				}
				// Cancelling here stops the countdown's own ticking; the retry timer started above
				// runs independently.
				cancel();
			}
		}.start();

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btnCallEmergencyContacts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ModuleMaster.navigateToCallEmergencyContacts(getActivity(), R.string.CALL_EMERGENCY_CONTACTS);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	// Receives the result of sending the alert and shows it.
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Set before anything else, so the pending retry timer stops at its next tick even if
			// a later step fails.
			bHandled = true;
			String address = intent.getExtras().getString("address");
			String lat = intent.getExtras().getString("latitude");
			String lon = intent.getExtras().getString("longitude");
			boolean sent = intent.getExtras().getBoolean("sent");
			// The default is empty, so a broadcast without a "medium" extra takes the non-SMS
			// branch.
			String medium = "";
			try {
				if (intent.hasExtra("medium")) {
					medium = intent.getStringExtra("medium");
				}
			} catch (Exception e) {
			}
			getActivity().setProgressBarIndeterminateVisibility(false);
			// A successful SMS send shows only the SMS message. Any other successful medium shows
			// the address and a map of the reported position.
			if (sent) {
				if (medium.equals("sms")) {
					txtvwmsg.setText(R.string.alert_send_message_sms);
					imgvwmap.setVisibility(View.GONE);
					txtvwaddress.setVisibility(View.GONE);
					getActivity().setProgressBarIndeterminateVisibility(false);
				} else {
					txtvwaddress.setText(address);
					txtvwmsg.setText(R.string.alert_send_message);
					// The same "lat,lon" string is used for both the map centre and the marker;
					// for example, lat "12.9" and lon "77.6" give center=12.9,77.6 and a marker at
					// that point. Picasso loads the image asynchronously into imgvwmap.
					Picasso.with(getActivity())
							.load(String
									.format("http://maps.googleapis.com/maps/api/staticmap?center=%s&zoom=15&size=300x100&maptype=roadmap&markers=color:blue|%s&key=YOUR_API_KEY",
											(lat + "," + lon), (lat + "," + lon)))
							.into(imgvwmap);
					getActivity().setProgressBarIndeterminateVisibility(false);

				}
			} else {
				// On failure the map is still shown for the reported position, and a dialog offers
				// to resend an ENACT alert.
				txtvwmsg.setText(R.string.alert_message);
				txtvwaddress.setText(address);
				Picasso.with(getActivity())
						.load(String
								.format("http://maps.googleapis.com/maps/api/staticmap?center=%s&zoom=15&size=300x100&maptype=roadmap&markers=color:blue|%s&key=YOUR_API_KEY",
										(lat + "," + lon), (lat + "," + lon)))
						.into(imgvwmap);
				AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
				builder1.setTitle("ItsMyChild");
				builder1.setMessage("Please try again.");
				builder1.setCancelable(true);
				builder1.setPositiveButton("Retry",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								new AlertManager().sendAlertToServer(getActivity(), AlertType.ENACT);
								getActivity().setProgressBarIndeterminateVisibility(true);}
						});
				builder1.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								getActivity().setProgressBarIndeterminateVisibility(false);}
						});
				AlertDialog alert11 = builder1.create();
				alert11.show();
				txtvwaddress.setText("");
				getActivity().setProgressBarIndeterminateVisibility(false);
			}

		}
	};

	/**
	 * Asks for the enabled provider that best meets coarse accuracy at medium power, then listens
	 * on it for fixes.
	 */
	private void updateLocation() {

		manager = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);

		Criteria c = new Criteria();
		c.setAccuracy(Criteria.ACCURACY_COARSE);
		c.setPowerRequirement(Criteria.POWER_MEDIUM);
		String locationProvider = manager.getBestProvider(c, true);
		// With location switched off there is no provider to follow; the alert goes with the
		// last stored position.
		if (locationProvider == null)
			return;
		// Captured once and final, so every later fix is compared with this same starting fix, not
		// with the last one stored.
		final Location lastKnownLocation = manager
				.getLastKnownLocation(locationProvider);

		locationListener = new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status,
										Bundle extras) {

			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onProviderDisabled(String provider) {

			}

			@Override
			public void onLocationChanged(Location location) {
				// Only fixes that beat the starting fix are saved. The position goes into "prefs"
				// as lat, lon, the full Location string, and a millisecond timestamp.
				if (isBetterLocation(location, lastKnownLocation)) {
				double lat = location.getLatitude();
				double lon = location.getLongitude();

				SharedPreferences sharedpreferences = getActivity()
						.getSharedPreferences("prefs",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedpreferences.edit();
				editor.putString("lat", String.valueOf(lat));
				editor.putString("lon", String.valueOf(lon));
				editor.putString("location", location.toString());
				editor.putString("location_update_datetime", new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
				// commit writes synchronously, so the values are on disk before the callback
				// returns.
				editor.commit();
				}

			}

		};

		// A minimum time and distance of 0 deliver every fix the provider produces, until
		// removeUpdates is called.
		manager.requestLocationUpdates(locationProvider, 0, 0,
				locationListener);

	}

	@Override
	public void onDestroy() {
		// Both timers are cancelled so their callbacks cannot touch the views or the activity
		// after destruction.
		if(timer!=null)
		{
			timer.cancel();
		}
		if(retryTimer!=null)
		{
			retryTimer.cancel();
		}
		if(locationListener!=null)
		{
			manager.removeUpdates(locationListener);
		}
		// unregisterReceiver throws if the receiver is not registered, so the failure is logged
		// instead of crashing onDestroy.
		try {
			getActivity().unregisterReceiver(mHandleMessageReceiver);
		} catch (Exception e) {
			MyLog.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		super.onDestroy();
	}

	/**
	 * Stops the countdown and location updates, closes the host activity through killActivity,
	 * then opens the home screen.
	 */
	@Override
	public void onBackPressed() {
		if(timer!=null)
		{
			timer.cancel();
		}
		if(locationListener!=null)
		{
			manager.removeUpdates(locationListener);
		}
		((BaseDetailsActivity) getActivity()).killActivity();
		ModuleMaster.navigateToHome(getActivity());
	}

	/** Determines whether one Location reading is better than the current Location fix
	 * @param location  The new Location that you want to evaluate
	 * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
		// Worked case: a fix 30 s newer with accuracy 50 m against 20 m gives accuracyDelta 30. It
		// is not more accurate and is less accurate, but it is within 200 m, so it counts as
		// better only if both fixes come from the same provider.
		boolean isBetterLocation;
		if (currentBestLocation == null) {
			// A new location is always better than no location
			isBetterLocation = true;
		} else {
			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			// If it's been more than two minutes since the current
			// location, use
			// the new location
			// because the user has likely moved
			if (isSignificantlyNewer) {
				isBetterLocation = true;
				// If the new location is more than two minutes older, it must
				// be worse
			} else if (isSignificantlyOlder) {
				isBetterLocation = false;
			} else {
				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
						.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameProvider(
						location.getProvider(), currentBestLocation
								.getProvider());

				// Determine location quality using a combination of timeliness
				// and accuracy
				if (isMoreAccurate) {
					isBetterLocation = true;
				} else if (isNewer && !isLessAccurate) {
					isBetterLocation = true;
				} else if (isNewer && !isSignificantlyLessAccurate
						&& isFromSameProvider) {
					isBetterLocation = true;
				} else {
					isBetterLocation = false;
				}
			}
		}
		return isBetterLocation;
	}

	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same, and a null never matches a non-null name.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Reuses the shared details menu but hides its discard action, since this screen has
		// nothing to delete.
		inflater.inflate(R.menu.details_menu_delete, menu);
		menu.findItem(R.id.action_discard).setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);

	}

	@SuppressLint("NewApi")
	public static boolean isAirplaneModeOn(Context context) {
		// The airplane-mode setting lives in Settings.System before API 17 and in Settings.Global
		// from then on. A missing value defaults to 0, which reads as off.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return Settings.System.getInt(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0) != 0;
		} else {
			return Settings.Global.getInt(context.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		}
	}


}
