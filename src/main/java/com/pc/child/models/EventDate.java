package com.pc.child.models;

import java.util.ArrayList;

/**
 * One day (yyyy-MM-dd) with the events that fall on it.
 */
public class EventDate {

	private String date;
	private ArrayList<Event> dateEvents;

	public EventDate(String date, ArrayList<Event> dateEvents) {
		this.date = date;
		this.dateEvents = dateEvents;
	}

	public String getDate() {
		return date;
	}

	public ArrayList<Event> getDateEvents() {
		return dateEvents;
	}
}
