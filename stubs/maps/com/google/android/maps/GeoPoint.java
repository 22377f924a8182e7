/*
 * Stand-in for the class of the same name in Google's map add-on, which no registry serves: only the
 * members that the app calls, with no map drawn.
 */
package com.google.android.maps;

/** A point in micro-degrees. */
public class GeoPoint {

	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}
}
