/*
 * Runs the sign-in screen: it plays an intro animation, checks the typed email and password, and
 * logs in through WebService in up to three chained network steps (token, then device
 * registration, then login). Each step runs on the background thread `t`, and its result is posted
 * back through `mHandler` so that dialogs, preferences and the next step run on the UI thread.
 * State shared between steps lives in fields (`token`, `deviceId`, `dialog`, `isgetLogin`) and in
 * the settings SharedPreferences, where "-1" marks a token or device number that has not been
 * obtained yet. A roller ball control sets `isSave`, which decides whether the password is stored
 * after a successful login. A GPS or network location listener keeps `lat` and `lng` current so
 * they can be sent with the login request.
 */
package and.mind.coon;

import and.mind.service.WebService;
import and.mind.widget.ButtonWidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends Activity {
	/**
	 * Set to true once a login succeeds, or at start-up when preferences show the user never
	 * logged out.
	 */
	public static boolean isLogin = false;
	/**
	 * Holds the current instance so the static `exit()` can finish it; it is cleared in
	 * `onDestroy` and `exit()`.
	 */
	public static LoginActivity activity = null;
	private static String imei = null;
	private static final int swipeMinDistance = 20;
	private static final int NONE = 0;
	/**
	 * "-1" means no device number is stored yet; the login click then routes through token and
	 * registration first.
	 */
	private String deviceId = "-1";
	private String apiSecret = "YOUR_API_SECRET";
	/**
	 * "-1" means no token is held; `getToken` replaces it and the click handler re-reads it from
	 * preferences.
	 */
	private String token = "-1";
	private ProgressDialog dialog = null;
	private Thread t = null;

	private boolean isExist = false;
	private String userName = null;
	private String password = null;
	/**
	 * 1 means the "don't save" side of the roller is chosen and 0 means "save"; after a successful
	 * login, 0 stores the password and 1 removes it.
	 */
	private int isSave = 1;
	private AbsoluteLayout AbsoluteLayoutScroll;
	/**
	 * Vertical offset in pixels used to place the people image and size its drop; it is non-zero
	 * only on large screens taller than 800 pixels.
	 */
	private int y = 0;
	/**
	 * Position of the roller ball; its x is rewritten by the shift listeners and then reapplied to
	 * the view.
	 */
	private SetLayout layout = null;
	SetLayout peopleLayoutParam;
	/**
	 * `varRight` and `varLeft` make each shift listener act only once until the opposite shift
	 * runs, so repeated animations toward the same side change nothing.
	 */
	private int varRight = 0;
	private int varLeft = 0;
	/**
	 * 0 for screens up to 320x480 in either orientation, 1 otherwise; it selects the layout, pixel
	 * positions and touch thresholds.
	 */
	private int isScreenBig = 0;
	private int animHeight = 0;
	private double lat = 0.0;
	private double lng = 0.0;
	private LocationManager locationManager;
	private LocationListener mlocListener;
	protected boolean betterLocation;
	protected int currentSpeed = 0;
	Location oldLocation = null;
	private static final Pattern emailAddressPattern = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-]{1,256}"
					+ "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
					+ "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}"
					+ ")+");
	/**
	 * Holds up to five recent fixes; `add` fills it until the size is 5, and from then on
	 * `updateLocations` keeps it at 5.
	 */
	protected List<Location> locations = new ArrayList<Location>();
	private static final Pattern nameAddrEmailPattern = Pattern.compile(
			"\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");
	/**
	 * Two minutes in milliseconds (120000); a newer fix is treated as better and an older one as
	 * worse past this gap.
	 */
	private static final int twoMinutes = 1000 * 60 * 2;
	public static boolean isRead = false;
	private RelativeLayout blueBelowLayout, logoLayout, loginLayout, yellowBelowLayout;
	private ImageView peopleView;
	private Animation blueBottomShift, loginShift, leftShift, rightShift, yellowShift,
			logoFade, loginFade;
	private TranslateAnimation peopleShift;
	private ImageView donotView, forgotPassword, textViewLoginMsg, saveView;
	private EditText editTextUserEmail, editTextPassword;
	private Handler mHandler;
	private Animation logoShift;
	private WebService service;
	private ImageButton imageButtonGetIn;
	private String isSaved;
	private ImageView rollerBall;
	private String defaultErrorMessage = "Network is not available. Please check the connection...";
	private String isLogout;
	public static Context context;
	/**
	 * Runs when the ball finishes sliding right: it selects "don't save", sets `isSave` to 1 and
	 * pins the ball at x 56 (small screen) or 85 (large).
	 */
	public Animation.AnimationListener rightShiftAnimation = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation a) {
			if (varRight <= 0) {
				varRight++;
				varLeft = 0;
				isSave = 1;

				// A translate animation only moves the drawn image, so the layout x must be
				// updated for the ball to stay on the right after the animation ends.
				if (isScreenBig == 0) {
					layout.setX(56);
				} else {
					layout.setX(85);
				}
				rollerBall.setLayoutParams(layout);
				donotView.setSelected(true);
				saveView.setSelected(false);
			}

		}

		public void onAnimationRepeat(Animation a) {
		}

		public void onAnimationStart(Animation a) {
		}

	};
	/**
	 * Runs when the ball finishes sliding left: it selects "save", sets `isSave` to 0 and pins the
	 * ball at x 5 on either screen size.
	 */
	public Animation.AnimationListener leftShiftAnimation = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation a) {
			Log.v("onCreateonCreate", "onCreateonCreateonCreate  ");
			if (varLeft <= 0) {
				varRight = 0;
				varLeft++;

				isSave = 0;

				layout.setX(5);
				rollerBall.setLayoutParams(layout);
				donotView.setSelected(false);
				saveView.setSelected(true);
			}

		}

		public void onAnimationRepeat(Animation a) {
		}

		public void onAnimationStart(Animation a) {
		}

	};
	/**
	 * Set while a login chain is in progress so further taps on the button are ignored; each
	 * failure path and a successful login reset it.
	 */
	boolean isgetLogin = false;
	/**
	 * Checks the fields in order (email present, email well formed, password present) and shows
	 * the first failure as an alert; only then does it start network work.
	 */
	public View.OnClickListener onLoginBttnClick = new View.OnClickListener() {
		public void onClick(View v) {
			String email = editTextUserEmail.getText().toString();
			String password = editTextPassword.getText().toString();

			if (TextUtils.isEmpty(email)) {
				showAlertDialog("Please enter your Email to continue.");

			} else {
				// if the email address is invalid
				if (isEmailAddress(email) == false) {
					showAlertDialog("Incorrect or invalid email address. Please try again...");

				} else {
					if (TextUtils.isEmpty(password)) {
						showAlertDialog("Please enter your password to continue.");

					} else {
						SharedPreferences settings = context
								.getSharedPreferences(
										context.getString(R.string.settings_filename),
										Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						// Re-read from preferences because `onCreate` resets the stored token to
						// "-1"; a value is present here only if an earlier `getToken` in this
						// session stored one.
						token = settings.getString("token", "-1");
						// The roller choice is saved now, before any network call, so the next
						// start shows the same side even if the login fails.
						if (isSave == 0) {
							editor.putString("issaved", "0");
							editor.commit();
						} else {
							editor.putString("issaved", "1");
							editor.commit();
						}
						if (!isgetLogin) {
							// Hides the keyboard so the progress dialog and any alerts are not
							// covered.
							InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							im.hideSoftInputFromWindow(
									editTextPassword.getWindowToken(), 0);
							isgetLogin = true;

							// Without both a token and a device number, the chain starts with
							// `getToken`, which then continues to registration and/or login by
							// itself.
							if (token.equalsIgnoreCase("-1")
									|| deviceId.equalsIgnoreCase("-1")) {
								// fetch a new token first; the type depends on
								// whether the user has logged out
								if (isLogout.equalsIgnoreCase("1")) {
									getToken(apiSecret, imei, email, password,
											"1");
								} else {
									getToken(apiSecret, imei, email, password,
											"2");
								}
							} else {
								getLogin(email, password, apiSecret, deviceId,
										token, lat, lng);
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Opens VerificationPasswordActivity with "screen" set to 1 in the extras.
	 */
	public View.OnClickListener passRecoveryBttnClick = new View.OnClickListener() {
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putInt("screen", 1);
			Intent favIntent = new Intent(context,
					VerificationPasswordActivity.class);
			favIntent.putExtras(bundle);
			startActivity(favIntent);
		};
	};

	public View.OnClickListener registerBttnClick = new View.OnClickListener() {
		public void onClick(View v) {
			Intent favIntent = new Intent(context, RegisterActivity.class);
			startActivity(favIntent);
		};
	};
	/**
	 * Hands every touch on the ball to the gesture detector and always returns true, so the ball
	 * keeps getting the rest of each gesture and flings can be recognised.
	 */
	public View.OnTouchListener onRollerTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent rawEvent) {
			if (gestureDetector.onTouchEvent(rawEvent)) {
			}

			return true;
		}
	};
	private GestureDetector gestureDetector;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both statics point at this instance; `context` is used for preferences, dialogs and
		// toasts throughout, including from posted runnables.
		context = this;
		activity = this;
		SharedPreferences settings = context.getSharedPreferences(
				context.getString(R.string.settings_filename),
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.commit();
		// "0" means the last session logged in and never logged out; the login UI is then skipped
		// and ReadShareActivity opens straight away.
		isLogout = settings.getString("islogout", "1");
		if (isLogout.equalsIgnoreCase("0")) {
			isLogin = true;
			Intent favIntent = new Intent(context, ReadShareActivity.class);
			favIntent.setType("Read");
			startActivity(favIntent);
			updateAllWidgets();

		} else {
			// With the default "1", the saved user name and password are not put back into the
			// fields.
			isSaved = settings.getString("issaved", "1");
			password = settings.getString("password", "");
			userName = settings.getString("username", "");
			deviceId = settings.getString("devicenumber", "-1");
			apiSecret = settings.getString("apisecret",
					"YOUR_API_SECRET");
			token = settings.getString("token", "-1");

			// Must run before `setContentView`, because Android rejects window features requested
			// after content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.login);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int Width = dm.widthPixels;
			int Height = dm.heightPixels;
			// Example: 480x320 in landscape matches the second test, so the compact layout and
			// `isScreenBig` 0 are used.
			if ((Width <= 320 && Height <= 480)
					|| (Width <= 480 && Height <= 320)) {
				isScreenBig = 0;
				setContentView(R.layout.login320x480);
			} else {
				setContentView(R.layout.login);
				isScreenBig = 1;
			}

			gestureDetector = new GestureDetector(new MyGestureDetector());

			mHandler = new Handler();
			mlocListener = new MyLocationListener();
			// Clears the stored token on every visit to the login screen, which forces the first
			// login attempt through `getToken`.
			editor.putString("token", "-1");
			editor.commit();

			// The drop distance of the people image is the screen height less its start offset and
			// fixed pixel blocks. Small screen at 480 px: 480-(0+155+110)=215. Large screen at
			// 1280 px: y=480 and 1280-(480+270+210)=320.
			if (isScreenBig == 0) {
				y = 0;
				int sHeight = dm.heightPixels;
				animHeight = sHeight - (y + 155 + 110);
			} else {
				int sHeight = dm.heightPixels;
				if (sHeight <= 800) {
					y = 0;
				} else {
					y = sHeight - 800;
				}
				animHeight = sHeight - (y + 270 + 210);
			}

			logoShift = AnimationUtils
					.loadAnimation(this, R.anim.i_slide_out_right);

			// Moves only vertically by `animHeight`; fill-after keeps the image at its end
			// position once the 1500 ms run finishes.
			peopleShift = new TranslateAnimation(0, 0, 0, animHeight);
			peopleShift.setFillAfter(true);
			peopleShift.setZAdjustment(-1);
			peopleShift.setFillEnabled(true);
			peopleShift.setDuration(1500);

			blueBottomShift = AnimationUtils.loadAnimation(this,
					R.anim.slide_out_bottom);

			Animation fadeout = AnimationUtils.loadAnimation(this, R.anim.fade);
			loginShift = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);

			leftShift = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
			rightShift = AnimationUtils.loadAnimation(this,
					R.anim.slide_in_right);
			yellowShift = AnimationUtils.loadAnimation(this,
					R.anim.slide_from_top);

			logoFade = AnimationUtils.loadAnimation(this, R.anim.logo_fade);
			loginFade = AnimationUtils.loadAnimation(this, R.anim.login_fade);

			donotView = (ImageView) findViewById(R.id.TextViewDonot);
			saveView = (ImageView) findViewById(R.id.TextViewSave);

			// Puts the ball and the two labels in the state saved by the previous login. The saved
			// "1" (don't save) starts the ball on the right; "0" starts it at x 5.
			if (isScreenBig == 0) {
				if (isSaved.equalsIgnoreCase("1")) {
					donotView.setSelected(true);
					saveView.setSelected(false);
					layout = new SetLayout(32, 33, 56, 3);
					isSave = 1;
				} else {
					saveView.setSelected(true);
					donotView.setSelected(false);
					layout = new SetLayout(32, 33, 5, 3);
					isSave = 0;
				}
			} else {
				if (isSaved.equalsIgnoreCase("1")) {
					donotView.setSelected(true);
					saveView.setSelected(false);
					layout = new SetLayout(46, 49, 85, 4);
					isSave = 1;
				} else {
					saveView.setSelected(true);
					donotView.setSelected(false);
					layout = new SetLayout(46, 49, 5, 4);
					isSave = 0;
				}
			}

			editTextUserEmail = (EditText) findViewById(R.id.EditTextUserEmail);
			editTextPassword = (EditText) findViewById(R.id.EditTextPassword);

			if (isSaved.equalsIgnoreCase("0")) {
				editTextUserEmail.setText(userName);
				editTextPassword.setText(password);
			}
			textViewLoginMsg = (ImageView) findViewById(R.id.TextViewloginMsg);
			textViewLoginMsg.setOnClickListener(registerBttnClick);

			forgotPassword = (ImageView) findViewById(R.id.forgotPassword);
			forgotPassword.setOnClickListener(passRecoveryBttnClick);

			imageButtonGetIn = (ImageButton) findViewById(R.id.ImageButtonGetIn);
			imageButtonGetIn.setOnClickListener(onLoginBttnClick);

			TelephonyManager mTelephonyMgr;
			mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			// The device id is kept static and sent with `getToken`; it is read here while the
			// login layout is being built.
			imei = mTelephonyMgr.getDeviceId();

			service = new WebService();

			AbsoluteLayoutScroll = (AbsoluteLayout) findViewById(R.id.AbsoluteLayoutScroll);

			rollerBall = (ImageView) findViewById(R.id.RollerBall);
			rightShift.setAnimationListener(rightShiftAnimation);
			leftShift.setAnimationListener(leftShiftAnimation);

			rollerBall.setLayoutParams(layout);

			rollerBall.setOnTouchListener(onRollerTouch);

			blueBelowLayout = (RelativeLayout) findViewById(R.id.blueBelowLayout);
			logoLayout = (RelativeLayout) findViewById(R.id.logoLayout);
			loginLayout = (RelativeLayout) findViewById(R.id.loginLayout);

			peopleView = (ImageView) findViewById(R.id.peopleView);

			yellowBelowLayout = (RelativeLayout) findViewById(R.id.yellowBelowLayout);
			if (isScreenBig == 0) {
				// The people image starts at y+125 on small screens and y+270 on large ones, which
				// matches the offsets subtracted when `animHeight` was worked out.
				peopleLayoutParam = new SetLayout(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT, 0, y + 125);
			} else {
				peopleLayoutParam = new SetLayout(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT, 0, y + 270);
			}
			// Starts location updates before the intro runs, so a fix may already be in
			// `lat`/`lng` by the time the user submits.
			startLoggingService();
			peopleView.setLayoutParams(peopleLayoutParam);
			// Begins the intro chain after a 1500 ms delay. Logo slides out, then the logo fades,
			// then the blue panel, people image and yellow panel move, then the login panel slides
			// in, then the login panel fades in.
			logoShift.setStartOffset(1500);
			logoLayout.startAnimation(logoShift);

			logoFade.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					// The yellow panel is revealed at the moment its slide starts, so it does not
					// show before the logo is gone.
					yellowBelowLayout.setVisibility(View.VISIBLE);
					blueBelowLayout.startAnimation(blueBottomShift);
					peopleView.startAnimation(peopleShift);
					yellowBelowLayout.startAnimation(yellowShift);

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationStart(Animation animation) {

				}

			});

			blueBottomShift
					.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationEnd(Animation animation) {
							// The blue panel is hidden once its slide ends so it stays out of
							// view, and the login panel follows it in.
							blueBelowLayout.setVisibility(View.GONE);
							loginLayout.startAnimation(loginShift);

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationStart(Animation animation) {

						}

					});

			logoShift.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					// The logo is set to GONE right after the fade starts.
					logoLayout.startAnimation(logoFade);
					logoLayout.setVisibility(View.GONE);

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationStart(Animation animation) {

				}

			});

			// A tap on the track moves the ball toward the tapped side. On small screens, a tap
			// left of x 45 with the ball right of 32 slides it left, and a tap right of 45 with
			// the ball left of 32 slides it right. Large screens use 66 and 46. Returning false
			// lets the touch go on to other handlers.
			AbsoluteLayoutScroll.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					int currentX = rollerBall.getLeft();
					int xTouch = (int) event.getX();

					// slide the roller ball towards the touched side
					if (isScreenBig == 0) {
						if (xTouch < 45) {
							if (currentX > 32) {
								rollerBall.startAnimation(leftShift);

							}
						} else if (xTouch > 45) {
							if (currentX < 32) {
								rollerBall.startAnimation(rightShift);
							}
						}

					} else {
						if (xTouch < 66) {
							if (currentX > 46) {
								rollerBall.startAnimation(leftShift);

							}
						} else if (xTouch > 66) {
							if (currentX < 46) {
								rollerBall.startAnimation(rightShift);
							}
						}
					}

					return false;
				}
			});

			loginShift.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					// Clears the finished slide animations before the fade-in, which leaves only
					// the login panel animating.
					logoLayout.clearAnimation();
					blueBelowLayout.clearAnimation();
					loginLayout.startAnimation(loginFade);
					loginLayout.setVisibility(View.VISIBLE);

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationStart(Animation animation) {

				}

			});

		}

	}

	/**
	 * This method will call to exit (finish/close) this activity
	 */

	public static void exit() {
		/*
		 * when ever user exit the activity make current instance null so if
		 * other activity is launched after this, it shoud be alright.
		 */
		if (activity != null) {
			activity.finish();
			activity = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationManager != null) {
			// Stops the listener here, since GPS or network updates were requested with zero time
			// and distance limits.
			locationManager.removeUpdates(mlocListener);
		}
		// Only clears the static if it still points here, so a newer instance that has already
		// replaced it keeps its reference.
		if (activity == this) {
			activity = null;
		}
	}

	/**
	 * Subscribes `mlocListener` to GPS when GPS has a last known fix, otherwise to the network
	 * provider, and seeds `lat`/`lng` from that provider's last fix. An empty or null
	 * allowed-providers setting means location is off, and an alert then offers the system
	 * location settings.
	 */
	private void startLoggingService() {
		try {
			String provider = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			if ((provider != null) && (provider.length() > 0)) {

				if (locationManager == null) {

					locationManager = (LocationManager) this
							.getSystemService(Context.LOCATION_SERVICE);
				} else {
					// Removes the earlier subscription before re-registering, so the listener is
					// not signed up twice.
					locationManager.removeUpdates(mlocListener);
				}

				Location location = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location != null) {

					locationManager
							.requestLocationUpdates(
									LocationManager.GPS_PROVIDER, 0, 0,
									mlocListener);
					lat = location.getLatitude();
					lng = location.getLongitude();

				} else {
					locationManager
							.requestLocationUpdates(
									LocationManager.NETWORK_PROVIDER, 0, 0,
									mlocListener);
					Location location1 = locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (location1 != null) {

						lat = location1.getLatitude();
						lng = location1.getLongitude();

					}

				}

			} else {
				new AlertDialog.Builder(this)
						.setTitle("MindPush")
						.setMessage(
								"It seems location services are not enabled. Please turn on location services from Phone settings and try again...")
						.setCancelable(false)
						.setPositiveButton(R.string.alert_dialog_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										Intent intent = new Intent(
												Settings.ACTION_LOCATION_SOURCE_SETTINGS);
										startActivityForResult(intent, 0);
									}
								}).create().show();

			}
		} catch (Exception ex) {
			// Failures such as a denied location permission are only printed, and `lat`/`lng` stay
			// at 0.0.
			ex.printStackTrace();
		}
	}

	public class MyLocationListener implements LocationListener {
		/**
		 * The first call always counts as better because `oldLocation` is still null; later fixes
		 * that are not better push the previous fix again, so the list keeps filling.
		 */
		public void onLocationChanged(Location newLocation) {

			betterLocation = isBetterLocation(newLocation, oldLocation);

			if (betterLocation) {

				// Once five entries exist, the list is shifted rather than grown, keeping its size
				// at five.
				if (locations.size() > 4) {
					// drop oldest, shift others left
					updateLocations(newLocation);
					currentSpeed = calculateSpeed(locations);
				} else {
					locations.add(newLocation);

				}

				oldLocation = newLocation;
			} else {
				if (locations.size() > 4) {
					// drop oldest, shift others left, and re-use previous
					// location
					updateLocations(oldLocation);
					currentSpeed = calculateSpeed(locations);
				} else {
					// build up previous locations
					locations.add(oldLocation);
				}
			}
			// `oldLocation` is non-null here: it was set just above in the better branch, and the
			// other branch is reached only when `isBetterLocation` had a non-null previous fix.
			lat = oldLocation.getLatitude();
			lng = oldLocation.getLongitude();
			// If the kept fix reports exactly 0,0 the new fix's coordinates are used instead.
			if (lat == 0.0 && lng == 0.0) {
				lat = newLocation.getLatitude();
				lng = newLocation.getLongitude();

			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		/* This is called when the provider status alters */
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}

	/**
	 * Absolute layout params whose public x and y can be changed; after a setter the params must
	 * be passed to `setLayoutParams` again for the view to move.
	 */
	public class SetLayout extends AbsoluteLayout.LayoutParams {
		public SetLayout(int widthLayout, int heightLayout, int layX, int layY) {
			super(widthLayout, heightLayout, layX, layY);
			x = layX;
			y = layY;
		}

		public void setX(int layX) {
			x = layX;
		}

		public void setY(int layY) {
			y = layY;
		}
	}

	/**
	 * First link of the login chain. It shows the progress dialog and fetches a token off the UI
	 * thread; when it succeeds it stores the token and continues to `getDeviceRegistered` or
	 * `getLogin`, depending on whether a device number is known.
	 */
	public void getToken(final String apiSecret, final String imie,
			final String userName, final String password, final String type) {
		if (isNetworkFound()) {
			// The dialog created here is left open through the next steps; `getLogin` reuses it
			// while it is non-null and dismisses it at the end.
			dialog = new ProgressDialog(context);
			dialog.setMessage("Logging in...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();

			t = new Thread() {
				public void run() {
					try {

						token = service.getToken(apiSecret, imie, userName,
								password, type);
					} catch (Exception e) {
						// An exception is handled like an empty reply: null leads to the "Unable
						// to connect server." alert below.
						token = null;
					}
					if (token != null) {
						// "-1" from the service is a refusal, and the service's own `msg` is shown
						// to the user.
						if (!token.equalsIgnoreCase("-1")) {

							mHandler.post(new Runnable() {
								public void run() {

									// Each posted result clears `t`.
									t = null;
									SharedPreferences settings = context
											.getSharedPreferences(
													context.getString(R.string.settings_filename),
													Activity.MODE_PRIVATE);
									SharedPreferences.Editor editor = settings
											.edit();
									editor.putString("token", token);
									editor.commit();
									// `deviceId` here is the field, not a parameter, so a number
									// stored earlier skips registration.
									if (deviceId.equalsIgnoreCase("-1")) {
										getDeviceRegistered(apiSecret, imie,
												token, userName, password);
									} else {
										getLogin(userName, password, apiSecret,
												deviceId, token, lat, lng);
									}
								}
							});

						} else {
							mHandler.post(new Runnable() {
								public void run() {
									if (dialog != null) {
										dialog.dismiss();
										dialog = null;
									}
									t = null;
									isgetLogin = false;
									new AlertDialog.Builder(
											LoginActivity.this)
											.setMessage(service.msg)
											.setCancelable(false)
											.setPositiveButton(
													"Try again",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {

														}
													}).create().show();
								}
							});
						}
					} else {
						mHandler.post(new Runnable() {
							public void run() {
								if (dialog != null) {
									dialog.dismiss();
									dialog = null;
								}
								t = null;
								isgetLogin = false;
								new AlertDialog.Builder(LoginActivity.this)
										.setMessage(
												"Unable to connect server.")
										.setCancelable(false)
										.setPositiveButton(
												R.string.alert_dialog_ok,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {

													}
												}).create().show();
							}
						});
					}

				}
			};
			t.start();
		} else {
			// No network was found: the button is re-enabled at once and a toast is shown instead
			// of a dialog.
			isgetLogin = false;
			Toast.makeText(context, defaultErrorMessage, Toast.LENGTH_SHORT)
					.show();

		}
	}

	public void showAlertDialog(String msg) {
		new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon)
				.setMessage(msg)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create().show();
	}

	/**
	 * Second link of the chain. It registers the device for the token, stores the returned number
	 * as "devicenumber" and then calls `getLogin` with it.
	 */
	public void getDeviceRegistered(final String apiSecret, final String imie,
			final String token, final String userName, final String password) {
		if (isNetworkFound()) {

			t = new Thread() {
				public void run() {
					try {

						// On an exception `deviceId` keeps its previous value, which is normally
						// "-1", and that leads to the refusal alert below.
						deviceId = service.getDeviceRegistered(imie, apiSecret,
								token);
					} catch (Exception e) {
					}
					if (deviceId != null) {
						if (!deviceId.equalsIgnoreCase("-1")) {

							mHandler.post(new Runnable() {
								public void run() {

									t = null;
									SharedPreferences settings = context
											.getSharedPreferences(
													context.getString(R.string.settings_filename),
													Activity.MODE_PRIVATE);
									SharedPreferences.Editor editor = settings
											.edit();
									editor.putString("devicenumber", deviceId);
									editor.commit();
									getLogin(userName, password, apiSecret,
											deviceId, token, lat, lng);
								}
							});

						} else {
							mHandler.post(new Runnable() {
								public void run() {
									if (dialog != null) {
										dialog.dismiss();
										dialog = null;
									}
									t = null;
									isgetLogin = false;
									new AlertDialog.Builder(
											LoginActivity.this)
											.setMessage(service.msg)
											.setCancelable(false)
											.setPositiveButton(
													R.string.alert_dialog_ok,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {

														}
													}).create().show();
								}
							});
						}
					} else {
						mHandler.post(new Runnable() {
							public void run() {
								if (dialog != null) {
									dialog.dismiss();
									dialog = null;
								}
								t = null;
								// A null reply is reset to "-1" so later checks with
								// `equalsIgnoreCase` and the next click see "no device number".
								deviceId = "-1";
								isgetLogin = false;
								new AlertDialog.Builder(LoginActivity.this)
										.setMessage(
												"Unable to connect server.")
										.setCancelable(false)
										.setPositiveButton(
												R.string.alert_dialog_ok,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {

													}
												}).create().show();
							}
						});
					}

				}
			};
			t.start();
		} else {
			// The dialog is dismissed here because `getToken` opened it before calling this
			// method.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			isgetLogin = false;
			Toast.makeText(context, defaultErrorMessage, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Makes the same registration call as `getDeviceRegistered` and stores the number on success,
	 * but reports failures as toasts and does not go on to log in or touch the progress dialog.
	 */
	public void retriveDeviceRegistered(final String apiSecret,
			final String imie, final String token) {
		if (isNetworkFound()) {
			t = new Thread() {
				public void run() {
					try {
						deviceId = service.getDeviceRegistered(imie, apiSecret,
								token);

					} catch (Exception e) {
					}
					if (deviceId != null) {
						if (!deviceId.equalsIgnoreCase("-1")) {
							mHandler.post(new Runnable() {
								public void run() {
									t = null;
									SharedPreferences settings = context
											.getSharedPreferences(
													context.getString(R.string.settings_filename),
													Activity.MODE_PRIVATE);
									SharedPreferences.Editor editor = settings
											.edit();
									editor.putString("devicenumber", deviceId);
									editor.commit();
								}
							});
						} else {
							mHandler.post(new Runnable() {
								public void run() {
									t = null;
									Toast.makeText(context, service.msg,
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					} else {
						mHandler.post(new Runnable() {
							public void run() {
								t = null;
								deviceId = "-1";
								Toast.makeText(context,
										"Unable to connect server.",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			};
			t.start();
		} else {
			Toast.makeText(context, defaultErrorMessage, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * To check the network connection
	 * 
	 * @return true if an active network is connected
	 */
	public boolean isNetworkFound() {
		// `getActiveNetworkInfo` returns null when there is no default network, so the null check
		// comes first.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null
				&& netInfo.getState() == NetworkInfo.State.CONNECTED)
			return true;
		else
			return false;
	}

	/**
	 * Last link of the chain. It sends the credentials, device number, token and the latest
	 * coordinates, and on success saves the login state and opens ReadShareActivity.
	 */
	public void getLogin(final String userName, final String password,
			final String apiSecret, final String deviceId, final String token,
			final double lat, final double lng) {
		if (isNetworkFound()) {
			// Reset before each attempt so a value left by an earlier try cannot count as success;
			// an exception leaves it false.
			isExist = false;
			if (dialog == null) {
				dialog = new ProgressDialog(context);
				dialog.setMessage("Logging in...");
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.show();
			}
			t = new Thread() {
				public void run() {
					try {

						isExist = service.getUsersLogin(userName, password,
								deviceId, apiSecret, token, lat, lng);
					} catch (Exception e) {
					}
					if (isExist) {
						mHandler.post(new Runnable() {
							public void run() {

								if (dialog != null) {
									dialog.dismiss();
									dialog = null;
								}
								t = null;
								isLogin = true;
								isgetLogin = false;

								SharedPreferences settings = context
										.getSharedPreferences(
												context.getString(R.string.settings_filename),
												Activity.MODE_PRIVATE);
								SharedPreferences.Editor editor = settings
										.edit();
								// "islogout" set to "0" makes the next `onCreate` skip this
								// screen; the password is kept only when `isSave` is 0.
								editor.putString("username", userName);
								if (isSave == 0) {
									editor.putString("password", password);
								} else {
									editor.remove("password");
								}
								editor.putString("islogout", "0");
								editor.commit();
								updateAllWidgets();

								// The activity is finished before the next screen starts;
								// `startActivity` still works from a finishing activity.
								finish();

								Intent favIntent = new Intent(context,
										ReadShareActivity.class);
								favIntent.setType("Read");
								startActivity(favIntent);
							}
						});
					} else {
						// An empty service message is replaced so the alert never shows a blank
						// body.
						if (TextUtils.isEmpty(service.msg)) {
							service.msg = "Unable to connect server";
						}
						mHandler.post(new Runnable() {
							public void run() {
								if (dialog != null) {
									dialog.dismiss();
									dialog = null;
								}
								t = null;
								isgetLogin = false;
								new AlertDialog.Builder(LoginActivity.this)
										.setTitle("MindPush")
										.setMessage(service.msg)
										.setCancelable(false)
										.setPositiveButton(
												"Okay",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {

													}
												}).create().show();
							}
						});
					}

				}
			};
			t.start();
		} else {
			isgetLogin = false;
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;

			}
			Toast.makeText(context, defaultErrorMessage, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Null or empty input fails at once; a `Name <addr>` form is reduced to the address before the
	 * pattern is applied to the whole string.
	 */
	public static boolean isEmailAddress(String address) {
		if (TextUtils.isEmpty(address)) {
			return false;
		}
		String s = extractAddrSpec(address);
		Matcher match = emailAddressPattern.matcher(s);
		return match.matches();
	}

	public static String extractAddrSpec(String address) {
		Matcher match = nameAddrEmailPattern.matcher(address);

		if (match.matches()) {
			return match.group(2);
		}
		return address;
	}

	private int calculateSpeed(List<Location> locations) {
		return 0;
	}

	/**
	 * Needs at least five entries. Entries 3..0 move to 4..1, the old entry 4 is overwritten, and
	 * the given fix goes into slot 0.
	 */
	private void updateLocations(Location location) {
		for (int i = 4; i > 0; i--) {
			Location buff = locations.get(i - 1);
			locations.set(i, buff);
		}
		locations.set(0, location);
	}

	/**
	 * Newer by more than two minutes always wins, and older by more than two minutes always loses.
	 * Otherwise a fix wins if it is more accurate, or newer and no less accurate, or newer, from
	 * the same provider and less accurate by at most 100 m. Example: 60 s newer, 50 m against 30
	 * m, same provider, gives accuracyDelta 20, so the fix wins. Against 150 m, accuracyDelta is
	 * 120 and the fix loses.
	 */
	protected boolean isBetterLocation(Location location,
			Location currentBestLocation) {
		if (currentBestLocation == null) {
			// A new location is always better than no location
			return true;
		}

		// Check whether the new location fix is newer or older
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > twoMinutes;
		boolean isSignificantlyOlder = timeDelta < -twoMinutes;
		boolean isNewer = timeDelta > 0;

		// If it's been more than two minutes since the current location, use
		// the new location
		if (isSignificantlyNewer) {
			return true;
			// If the new location is more than two minutes older, it must be
			// worse
		} else if (isSignificantlyOlder) {
			return false;
		}

		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
				.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 100;

		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = isSameProvider(location.getProvider(),
				currentBestLocation.getProvider());

		// Determine location quality using a combination of timeliness and
		// accuracy
		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate
				&& isFromSameProvider) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether two providers are the same
	 */
	private boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same; one null and one named do not.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * A fling longer than 20 px moves the ball toward the fling direction, but only when it is on
	 * the other side (past x 40 on small screens, 60 on large). Example: a drag from x 100 to 70
	 * with the ball at 56 on a small screen slides it left.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			int currentX = rollerBall.getLeft();
			try {
				if (isScreenBig == 0) {
					if (e1.getX() - e2.getX() > swipeMinDistance
							&& currentX > 40) {
						rollerBall.startAnimation(leftShift);

					} else if (e2.getX() - e1.getX() > swipeMinDistance
							&& currentX < 40) {
						rollerBall.startAnimation(rightShift);
					} else {
						return false;

					}
				} else {
					if (e1.getX() - e2.getX() > swipeMinDistance
							&& currentX > 60) {
						rollerBall.startAnimation(leftShift);

					} else if (e2.getX() - e1.getX() > swipeMinDistance
							&& currentX < 60) {
						rollerBall.startAnimation(rightShift);
					} else {
						return false;

					}
				}

			} catch (Exception e) {
				// Any exception, such as a missing start event, counts as an unhandled fling.
				return false;
			}
			return true;
		}
	}

	/**
	 * Refreshes every placed ButtonWidget by calling its `onUpdate` directly with the current ids;
	 * nothing runs when none are placed.
	 */
	private void updateAllWidgets() {
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(getApplicationContext());

		int[] appWidgetIds = appWidgetManager
				.getAppWidgetIds(new ComponentName(this, ButtonWidget.class));

		if (appWidgetIds.length > 0) {
			new ButtonWidget().onUpdate(this, appWidgetManager, appWidgetIds);
		}
	}
}
