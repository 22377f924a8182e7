/*
 * Stand-in for the class of the same name in Google's map add-on, which no registry serves: only the
 * members that the app calls, with no map drawn.
 */
package com.google.android.maps;

/** Keeps the zoom level and the centre that it is given. */
public class MapController {

	private int zoom;
	private GeoPoint center;

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	public void animateTo(GeoPoint center) {
		this.center = center;
	}
}
