package com.pc.child.models;

/**
 * The answer of a Google Places details request; status is "OK" when result holds the place.
 */
public class PlaceDetails {

	public String status;
	public Place result;
}
