/*
 * Shows every event as a list grouped under day headers, where an event spanning several days
 * appears once under each day. onActivityCreated copies the application's event dates into
 * eventDates and flattens them into the rows. It computes the scroll target from the launching
 * intent's date while those lists are still full, and only then builds the sectioned adapter. The
 * adapter's sectionizer consumes eventDates through getDate as it titles rows. A popup pinned over
 * the top of the list shows the current section's title while the user scrolls.
 */
package com.pc.child.listfragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pc.child.MyApplication;
import com.pc.child.R;
import com.pc.child.adapters.EventListAdapter;
import com.pc.child.adapters.SimpleSectionAdapter;
import com.pc.child.base.BaseDetailsActivity;
import com.pc.child.helpers.ModuleMaster;
import com.pc.child.interfaces.Sectionizer;
import com.pc.child.models.Event;
import com.pc.child.models.EventDate;
import com.pc.child.offlinedata.DB;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;

public class EventsListFragment extends ListFragment implements BaseDetailsActivity.onActivityEventListener {

	/**
	 * Set in onAttach and cleared in onDetach, so click and back handling only work while the
	 * fragment is attached to a BaseDetailsActivity.
	 */
	private Context context;
	private Menu menu;
	/**
	 * Row position passed to setSelection, counting header rows as well as event rows; 0 when the
	 * intent carries no usable date.
	 */
	int scrollIndex;
	/**
	 * This fragment's own copy of the day groups; getDate removes entries from it, so its contents
	 * change once sectioning starts.
	 */
	private List< EventDate > eventDates;

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public void onDetach() {
		context = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getActivity().setTitle("Events");
		((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setHasOptionsMenu(true);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getEvents must run first: it fills eventDates, which determineIndexToScrollTo reads, and
		// the scroll index must be computed before the sectionizer starts emptying those lists.
		List< Event > events = getEvents();
		determineIndexToScrollTo();
		EventListAdapter eventAdapter = new EventListAdapter(getActivity(), (ArrayList< Event >) events);
		DateSectionizer dateSectionizer = new DateSectionizer();
		SimpleSectionAdapter< Event > sectionAdapter = new SimpleSectionAdapter< Event >(getActivity(), eventAdapter, R.layout.section_header,
				R.id.txtvwDate, dateSectionizer);
		setListAdapter(sectionAdapter);
		getListView().setSelection(scrollIndex);
		setUpFloatingDatePin(sectionAdapter);
	}

	private void determineIndexToScrollTo() {
		try {
			// Any failure along this chain, such as missing extras or a null date, falls to the
			// catch and scrolls to the top.
			Date d = (Date) getActivity().getIntent().getExtras().getSerializable("data");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String date = format.format(d);
			scrollIndex = getSectionIndex(date);
		} catch (Exception e) {
			scrollIndex = 0;
		}
	}

	/**
	 * The popup is created once here and shared by both listener callbacks, which only toggle and
	 * retitle it.
	 */
	private void setUpFloatingDatePin(SimpleSectionAdapter< Event > sectionAdapter) {
		// this part of the code is for the floating date indicator window
		LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ViewGroup rootView = getListView();
		final View parentView = getListView();
		View popupView = inflater.inflate(R.layout.panel_event_date, rootView, false);
		final PopupWindow popUp = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView panelTitle = (TextView) popupView.findViewById(R.id.datepaneltitle);
		popUp.setAnimationStyle(R.style.PopupAnimation);

		getListView().setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == OnScrollListener.SCROLL_STATE_FLING) {
					if (!popUp.isShowing()) {
						// A y offset of minus the list's height lifts the drop-down from below the
						// list to its top edge.
						popUp.showAsDropDown(parentView, 0, -parentView.getHeight());
						popUp.update();
					}
				} else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					popUp.dismiss();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The header text follows the first visible row, so the pin always names the day
				// currently at the top.
				String dateTitle = sectionAdapter.getSectionTitle(firstVisibleItem);
				panelTitle.setText(dateTitle);
			}
		});
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Event event = (Event) getListAdapter().getItem(position);
		ModuleMaster.navigateToEventDetails(context, event);
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Returns null when the application holds no event dates; otherwise one entry per event per
	 * day, in day order.
	 */
	private List< Event > getEvents() {
		List< Event > events = null;
		List< EventDate > appDates = ((MyApplication) getActivity().getApplication()).getEventDates();
		if (appDates != null) {
			// getDate empties these lists, so they are copies: the application's stay whole for
			// the next list opened.
			eventDates = new ArrayList< EventDate >();
			for (EventDate e : appDates)
				eventDates.add(new EventDate(e.getDate(), new ArrayList< Event >(e.getDateEvents())));
			events = new ArrayList< Event >();
			for (EventDate e : eventDates) {
				events.addAll(e.getDateEvents());
			}
		}

		System.gc();
		return events;
	}

	/**
	 * Builds day groups straight from the database: each event joins the group of every day from
	 * its start to its end date inclusive, and groups appear in the order their first event
	 * reaches them.
	 */
	private List< EventDate > getEventDates() {
		List< Event > events = new ArrayList< Event >();
		List< EventDate > eventDates = new ArrayList< EventDate >();

		DB db = new DB(getActivity());

		if (!db.isEmpty("events")) {
			events = db.getAllEvents();
		}

		for (Event e : events) {
			List< String > dates = getInterveningDates(e.getFromDate(), e.getToDate());
			for (String date : dates) {
				// Matching on the date string keeps one group per day; an event that shares a day
				// with earlier events is appended to that day's existing group.
				EventDate eventDate = getEventDateIfAvailable(date, eventDates);
				if (eventDate != null) {
					eventDate.getDateEvents().add(e);
				} else {
					EventDate temp = new EventDate(date, new ArrayList< Event >());
					temp.getDateEvents().add(e);
					eventDates.add(temp);
				}
			}
		}

		System.gc();
		return eventDates;
	}

	/**
	 * Linear search by exact string match; returns null when no group has that date, including for
	 * an empty list.
	 */
	private EventDate getEventDateIfAvailable(String date, List< EventDate > eventDates) {
		EventDate eventDate = null;
		int c = eventDates.size();
		if (c > 0) {
			for (EventDate e : eventDates) {
				if (e.getDate().equals(date)) {
					eventDate = e;
					break;
				}
			}
		} else if (c == 0) {
			eventDate = null;
		}
		return eventDate;
	}

	/**
	 * Finds the first day group still holding this event, removes the event from it and returns
	 * that day. Each call consumes one occurrence, so an event spanning three days yields its
	 * first, second and third day on three successive calls, matching its three rows. Returns null
	 * once no occurrence is left.
	 */
	private String getDate(Event event) {
		String date = null;
		int a = eventDates.size();
		if (a > 0) {
			for (EventDate eventDate : eventDates) {
				List< Event > events = eventDate.getDateEvents();
				int i = 0;
				for (Event e : events) {
					if (e.equals(event)) {
						date = eventDate.getDate();
						// Returning right after the removal keeps the for-each iterator from being
						// advanced over the modified list.
						events.remove(i);
						return date;
					}
					i++;
				}
			}

		} else if (a == 0) {
			date = null;
		}
		return date;
	}

	/**
	 * Inclusive range: a start and an end one day apart give two strings, equal dates give one,
	 * and a start after the end gives an empty list.
	 */
	private List< String > getInterveningDates(String startDate, String endDate) {
		LocalDate start = LocalDate.parse(startDate);
		LocalDate end = LocalDate.parse(endDate);
		List< LocalDate > totalDates = new ArrayList< LocalDate >();
		while (!start.isAfter(end)) {
			totalDates.add(start);
			System.out.println(" " + start);
			start = start.plusDays(1);
		}

		org.joda.time.format.DateTimeFormatter fmt = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd");
		List< String > dates = new ArrayList< String >();
		for (LocalDate date : totalDates) {
			String formattedDate = date.toString(fmt);
			dates.add(formattedDate);
		}

		System.gc();
		return dates;
	}

	/**
	 * Maps a day to the list position of its header. Each earlier group takes one header row plus
	 * its events, so the position is i plus the event counts before it. With groups of 2 and 3
	 * events, the third header sits at 2 + 5 = 7. Returns -1 when the date has no group.
	 */
	private int getSectionIndex(String date) {
		if (eventDates != null) {
			int a = eventDates.size();
			for (int i = 0; i < a; i++) {
				EventDate eventDate = eventDates.get(i);
				if (eventDate.getDate().equals(date)) {
					int k = 0;
					for (int j = 0; j < i; j++)
						k += eventDates.get(j).getDateEvents().size();
					return (i + k);
				}
			}
		} else {
			return -1;
		}
		return -1;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Opens the calendar and then ends the hosting activity, so back always leaves through the
		// calendar.
		ModuleMaster.navigateToMycalendar((Activity) context, 0);
		((BaseDetailsActivity) context).killActivity();
	}

	/**
	 * Plain row adapter with a view holder: findViewById runs only when a row view is first
	 * inflated, and recycled rows reuse the cached views.
	 */
	class EventAdapter extends ArrayAdapter< Event > {

		private List< Event > events;

		public EventAdapter(Context context, int textViewResourceId, List< Event > events) {

			super(context, textViewResourceId, events);
			this.events = events;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			View view = convertView;
			if (view == null) {
				view = View.inflate(getActivity(), R.layout.list_item_event, null);
				holder = new Holder();

				holder.eventTitle = (TextView) view.findViewById(R.id.txtvwEventTitle);
				holder.fromDate = (TextView) view.findViewById(R.id.txtvwFromDate);
				holder.toDate = (TextView) view.findViewById(R.id.txtvwToDate);
				holder.imgbtnView = (ImageButton) view.findViewById(R.id.ximgbtneditevent);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}

			final Event event = events.get(position);
			holder.eventTitle.setText(event.getTitle());

			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat format2 = new SimpleDateFormat("EEEE - MMMM dd, yyyy");

			// On a parse failure the date fields keep whatever a recycled row last showed.
			try {
				Date date1 = format.parse(event.getFromDate());
				Date date2 = format.parse(event.getToDate());
				holder.fromDate.setText(format2.format(date1) + " - ");
				holder.toDate.setText(format2.format(date2));
				holder.imgbtnView.setImageResource(R.drawable.ic_eye);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return view;
		}

	}

	/**
	 * Titles each event row with the day getDate hands out, formatted in upper case as month name,
	 * day and year. It returns an empty string when parsing fails.
	 */
	class DateSectionizer implements Sectionizer< Event > {

		public DateSectionizer() {

		}

		@Override
		public String getSectionTitleForItem(Event event) {
			String startDate = getDate(event);

			String date = "";
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat format2 = new SimpleDateFormat("MMMM dd, yyyy");
			try {
				Date d = format.parse(startDate);
				date = format2.format(d).toUpperCase(Locale.US);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return date;
		}

	}

	/**
	 * Caches a row's child views on its tag so recycled rows skip the lookups.
	 */
	static class Holder {
		public TextView eventTitle;
		public TextView fromDate;
		public TextView toDate;
		public ImageButton imgbtnView;
	}

}
