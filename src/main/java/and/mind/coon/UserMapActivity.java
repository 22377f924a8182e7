/*
 * Shows other users from ReadShareActivity on a map together with the device's own position, and
 * redraws the pins when the device moves. onCreate picks a layout, wires the views and calls
 * showUserOnMap with the user count string from ReadShareActivity. showUserOnMap stops location
 * updates, refreshes the count label through a Handler, and runs on the UI thread the work that adds
 * one pin per user and then the current-location pin. getLocation reads a last known fix and posts to
 * locationHandler, which registers MyLocationListener on GPS, network or the best provider. Static
 * fields share the map, controller, drawables and coordinates between these steps.
 */
package and.mind.coon;

import and.mind.model.UserInfo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;
import java.util.Vector;

/**
 * This class will show Other users on the map.
  */
public class UserMapActivity extends MapActivity {

	private static MapView objMapView = null;
	private static LocationManager locationManager = null;
	private static MapController mapController;
	private static CustomItemizedOverlay itemizedOverlay = null;
	private static Drawable drawable = null;
	private static Drawable drawable_current_icon = null;
	private GeoPoint point = null;
	private List<Overlay> mapOverlays;
	/**
	 * Coordinates in microdegrees: AddUsersOnMap overwrites them once per user, then getLocation
	 * or the listener sets them to the device position before showCurrentUserOnMap reads them.
	 */
	private static int latitudeE6;
	private static int longitudeE6;
	private String user = null;
	private static TextView txtUserCountReadMap = null;
	private static Thread threadMap = null;
	private Context context = null;
	/**
	 * Live instance, so the static exit() can finish it; set in onCreate and cleared in exit.
	 */
	public static UserMapActivity userMapActivity = null;
	private ImageView imgBtnLoginUserMap = null;
	private UserInfo userInfo = null;
	private Vector<UserInfo> userList = null;
	/**
	 * True means the listener has already written the device coordinates, so showCurrentUserOnMap
	 * skips getLocation; showUserOnMap resets it to false.
	 */
	private boolean isLocationChangedCall = false;

	/**
	 * Created on the main thread while the activity is built, so the label is always updated
	 * there.
	 */
	Handler myTextViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			txtUserCountReadMap.setText(user);
		}
	};

	String bestProvider = "";
	private MyLocationListener objLocationChangeListener = new MyLocationListener();
	/**
	 * In metres; used both as the provider's minimum distance and as the listener's own movement
	 * threshold.
	 */
	private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 20;
	/**
	 * 60 000 ms, one minute between provider updates.
	 */
	private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000 * 60;
	private Location lastLocation = null;

	/**
	 * Message 0 registers on GPS, 1 on network, and 2 on bestProvider when it is non-blank; any
	 * other value only unregisters.
	 */
	private Handler locationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// removeUpdates drops every registration of the listener, so after each message
				// only the provider it names stays active.
				locationManager.removeUpdates(objLocationChangeListener);
			} catch (Exception e1) {
				try {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			try {
				if (msg.what == 0) {
					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER,
							MINIMUM_TIME_BETWEEN_UPDATES,
							MINIMUM_DISTANCE_CHANGE_FOR_UPDATES,
							objLocationChangeListener);
				} else if (msg.what == 1) {
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER,
							MINIMUM_TIME_BETWEEN_UPDATES,
							MINIMUM_DISTANCE_CHANGE_FOR_UPDATES,
							objLocationChangeListener);
				} else if (msg.what == 2) {
					if (bestProvider != null && bestProvider.trim().length() > 0) {
						locationManager.requestLocationUpdates(bestProvider,
								MINIMUM_TIME_BETWEEN_UPDATES,
								MINIMUM_DISTANCE_CHANGE_FOR_UPDATES,
								objLocationChangeListener);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Screens up to 800 pixels tall get the default layout; taller ones get the alternate
		// layout.
		if (dm.heightPixels <= 800.0) {

			setContentView(R.layout.show_user_map);
		} else {

			setContentView(R.layout.show_user_map_for_motorolla);
		}

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		userMapActivity = this;
		ReadShareActivity.userMapActivityShow = false;
		imgBtnLoginUserMap = (ImageView) findViewById(R.id.ImgBtnLoginUserMap);
		imgBtnLoginUserMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		objMapView = (MapView) findViewById(R.id.mymapview);
		objMapView.setBuiltInZoomControls(true);
		objMapView.setStreetView(false);
		drawable = this.getResources().getDrawable(R.drawable.micon);
		drawable_current_icon = this.getResources().getDrawable(R.drawable.a);

		txtUserCountReadMap = (TextView) findViewById(R.id.txtUserCountReadMap);
		user = ReadShareActivity.userCount;
		Log.e("User Map Activityyyy", "User count = " + user);
		txtUserCountReadMap.setText(user);
		context = this;
		showUserOnMap(user);
	}

	public void showUserOnMap(String user) {
		ReadShareActivity.isMapActivity = true;
		this.user = user;

		try {
			if (locationManager != null && objLocationChangeListener != null) {
				locationManager.removeUpdates(objLocationChangeListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Forces the next showCurrentUserOnMap to read a fix through getLocation.
		isLocationChangedCall = false;
		myTextViewHandler.sendEmptyMessage(0);
		// A count that is not a number throws here, before any thread starts.
		final int userCount = Integer.parseInt(user);
		if (threadMap != null) {
			threadMap.interrupt();
		}
		// The pins are changed on the UI thread, which draws them and runs the location listener
		// that changes them too.
		threadMap = new Thread() {
			public void run() {
				mapController = null;
				if (mapOverlays != null) {
					for (int i = 0; i < mapOverlays.size(); i++) {
						mapOverlays.remove(i);
					}
					mapOverlays.clear();
				}
				mapOverlays = objMapView.getOverlays();

				userList = new Vector<UserInfo>();
				Log.e("before userlist size is ", userList.size() + "");

				// Pins are drawn only when the shared list is non-empty and the count is above
				// zero; otherwise userList stays empty, and showCurrentUserOnMap then removes the
				// last overlay instead of trimming.
				if (ReadShareActivity.userList != null
						&& ReadShareActivity.userList.size() > 0
						&& userCount > 0) {

					// The list from ReadShareActivity is used directly, not copied.
					userList = ReadShareActivity.userList;
					Log.e("USer Mapppp", "User List count-  " + userList.size());
					AddUsersOnMap();
				}

				try {
					showCurrentUserOnMap();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		runOnUiThread(threadMap);
	}

	/**
	 * Function to add other users on top of Google map
	 */
	private void AddUsersOnMap() {

		if (mapOverlays != null) {
			for (int i = 0; i < mapOverlays.size(); i++) {
				mapOverlays.remove(i);
			}
			mapOverlays.clear();
		}

		if (mapOverlays == null) {
			mapOverlays = objMapView.getOverlays();
		}

		// One overlay, using the micon drawable, holds every user's pin.
		itemizedOverlay = new CustomItemizedOverlay(drawable, context);
		mapController = objMapView.getController();
		mapController.setZoom(16);

		for (int i = 0; i < userList.size(); i++) {
			// A parse failure skips only that user, and the loop goes on.
			try {
				userInfo = userList.get(i);

				// Example: lat "12.5" gives 12500000; the cast truncates toward zero.
				latitudeE6 = (int) (Double.parseDouble(userInfo.lat) * 1E6);
				longitudeE6 = (int) (Double.parseDouble(userInfo.lon) * 1E6);

				point = new GeoPoint(latitudeE6, longitudeE6);
				OverlayItem overlayitem = new OverlayItem(point,
						userInfo.userName, "Lat " + userInfo.lat + "  Lon "
								+ userInfo.lon);
				itemizedOverlay.addOverlay(overlayitem);
				// The same overlay object is added once per user, so the overlay list length
				// equals the user count that showCurrentUserOnMap compares against.
				mapOverlays.add(itemizedOverlay);
				if (point != null) {

					// The map ends up centred on the last user that parsed.
					mapController.animateTo(point);
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

	}

	/**
	 * Function to show current logged in User on top of map
	 */
	private void showCurrentUserOnMap() {
		try {
			// If getLocation finds no fix, the coordinates keep their previous values, such as the
			// last user's position.
			if (!isLocationChangedCall) {
				getLocation();
				isLocationChangedCall = false;
			}
			point = new GeoPoint(latitudeE6, longitudeE6);
			if (point != null) {

				OverlayItem overlayitem = new OverlayItem(point,
						"My current location", "Lat " + latitudeE6
								+ "  Lon " + longitudeE6);
				if (drawable_current_icon == null) {
					drawable_current_icon = this.getResources().getDrawable(
							R.drawable.a);
				}
				itemizedOverlay = new CustomItemizedOverlay(
						drawable_current_icon, context);
				itemizedOverlay.addOverlay(overlayitem);
				if (mapController == null) {
					mapController = objMapView.getController();
				}
				// Example: with 3 users and 4 overlays, index 3 is removed, which drops the old
				// current-location pin before the new one is added.
				if (mapOverlays != null && userList != null) {
					if (userList.size() > 0) {
						if (mapOverlays.size() > userList.size()) {
							for (int i = 0; i < mapOverlays.size(); i++) {
								if (i >= userList.size()) {
									mapOverlays.remove(i);
								}
							}
						}
					} else {
						if (mapOverlays.size() > 0) {
							mapOverlays.remove(mapOverlays.size() - 1);
						}
					}
				}
				mapOverlays.add(itemizedOverlay);
				if (point != null) {
					mapController.animateTo(point);
				}
				// Fixed zoom level 16, the same level AddUsersOnMap uses.
				mapController.setZoom(16);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean isRouteDisplayed() {

		return true;
	}

	protected void onDestroy() {
		super.onDestroy();
		// Tells ReadShareActivity the map is no longer shown.
		ReadShareActivity.isMapActivity = false;

		try {
			locationManager.removeUpdates(objLocationChangeListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (threadMap != null) {
			threadMap.interrupt();
			threadMap = null;
		}
		objLocationChangeListener = null;
		mapController = null;
		if (mapOverlays != null) {
			for (int i = 0; i < mapOverlays.size(); i++) {
				mapOverlays.remove(i);
			}
		}
		mapOverlays = null;
		itemizedOverlay = null;
		drawable_current_icon = null;
	}

	/**
	 * Function to get current Latitude and Longitude
	 */
	private String getLocation() {
		// Order of preference: GPS last fix, then network, then bestProvider. Each fallback also
		// posts a message, so updates continue on the provider that was tried last.
		if (locationManager == null) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}
		Criteria criteria = new Criteria();
		// enabledOnly is false, so the provider returned may be disabled.
		bestProvider = locationManager.getBestProvider(criteria, false);
		Location location = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			locationHandler.sendEmptyMessage(1);
		} else {
			Log.e("GPS Coordinate found....", "Thanks");
			locationHandler.sendEmptyMessage(0);
		}
		// When both lookups fail, messages 1 and 2 are both posted, and the handler ends on
		// bestProvider.
		if (location == null) {
			location = locationManager.getLastKnownLocation(bestProvider);
			locationHandler.sendEmptyMessage(2);
			Log.e("In best provide location....", "Thanks");
		} else {
			Log.e("Coordinate found....", "Thanks");
		}
		// Returns "lon,lat", or an empty string when there is no fix; callers rely only on the
		// coordinate fields it sets.
		String longitude_latitude = "";
		if (location != null) {
			longitude_latitude = location.getLongitude() + ","
					+ location.getLatitude();

			latitudeE6 = (int) (location.getLatitude() * 1E6);
			longitudeE6 = (int) (location.getLongitude() * 1E6);
		} else {
			Log.e("Location is null", "Location is null");
		}
		return longitude_latitude;
	}

	/**
	 * Back Pressed Button
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key, including back after the activity has finished.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return false;
	}

	public static void exit() {
		// Clearing the reference makes repeated calls do nothing.
		if (userMapActivity != null) {
			userMapActivity.finish();
			userMapActivity = null;
		}
	}

	protected void Distance() {
		// Needs at least two users; get(1) throws otherwise.
		UserInfo objUserInfo1 = userList.get(0);
		UserInfo objUserInfo2 = userList.get(1);

		double lat1 = Double.parseDouble(objUserInfo1.lat);
		double lng1 = Double.parseDouble(objUserInfo1.lon);

		double lat2 = Double.parseDouble(objUserInfo2.lat);
		double lng2 = Double.parseDouble(objUserInfo2.lon);

		float[] results = new float[10];
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is handled in onOptionsItemSelected, which calls exit.
		menu.add(0, 0, 0, "Back");
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			exit();
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fires whenever the current location changes.
	 */
	private class MyLocationListener implements LocationListener {

		/**
		 * Starts at 0, so the first move that is far enough passes the 30-second check.
		 */
		private long lastTimeMil;
		private long currTimeMil;

		@Override
		public void onLocationChanged(final Location location) {

			try {

				if (location != null) {

					currTimeMil = System.currentTimeMillis();

					// The first fix is stored only as the baseline to measure distance from.
					if (lastLocation == null) {
						lastLocation = location;

					} else {

						// Example: a move of 25 m, 40 s after the last redraw, triggers a redraw;
						// a move of 25 m after 10 s does not. lastLocation still updates, so
						// distance is measured from the previous fix.
						if (lastLocation.distanceTo(location) > MINIMUM_DISTANCE_CHANGE_FOR_UPDATES
								&& currTimeMil - lastTimeMil > 30000) {
							lastTimeMil = currTimeMil;
							// Redraws only when there are other users; otherwise nothing is drawn.
							if (userList.size() > 0) {
								isLocationChangedCall = true;
								if (mapOverlays != null) {
									for (int i = 0; i < mapOverlays.size(); i++) {
										mapOverlays.remove(i);
									}
									mapOverlays.clear();
									// Setting it to null makes AddUsersOnMap fetch the overlay
									// list from the map again.
									mapOverlays = null;
								}
								try {
									AddUsersOnMap();
								} catch (Exception exception) {
								}
								// Set after AddUsersOnMap, because that method overwrites these
								// fields once per user.
								latitudeE6 = (int) (location.getLatitude() * 1E6);
								longitudeE6 = (int) (location.getLongitude() * 1E6);

								showCurrentUserOnMap();
								Log.e("Location In distance greater than 10 is  ==== ",
										lastLocation.distanceTo(location) + "");

							}

						} else {

							Log.e("Location In distance less than 10 is ==== ",
									lastLocation.distanceTo(location) + "");
						}
						lastLocation = location;
					}
				}
			} catch (Exception ll) {
				System.out.println("e34534: " + ll.getMessage());
				ll.printStackTrace();
			}
		}

		@Override
		public void onProviderDisabled(final String provider) {
		}

		@Override
		public void onProviderEnabled(final String provider) {
		}

		@Override
		public void onStatusChanged(final String provider, final int status,
				final Bundle extras) {
		}

	}

}
