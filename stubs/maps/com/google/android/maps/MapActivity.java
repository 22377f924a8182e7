/*
 * Stand-in for the class of the same name in Google's map add-on, which no registry serves: only the
 * members that the app calls, with no map drawn.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
