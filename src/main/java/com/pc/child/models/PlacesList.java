package com.pc.child.models;

import java.util.ArrayList;

/**
 * The answer of a Google Places nearby search; status is "OK" when results holds places.
 */
public class PlacesList {

	public String status;
	public ArrayList<Place> results;
}
