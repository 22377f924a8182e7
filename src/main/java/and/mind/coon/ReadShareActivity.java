/*
 * Runs the main screen after login. It has two panes: a share pane for posting a short text with
 * the device's coordinates, and a read pane listing nearby reviews in a pull-to-refresh list. A
 * roller ball, moved by touch or fling, switches between them. Every network call runs on its own
 * Thread against a WebService instance and posts its result back through mHandler. The flags
 * iscallServiceMethod, isReviewCall, isUserCall and isUserCountCall gate the combined load of
 * reviews, user count and nearby users, which a Timer repeats every seekProcess minutes. Like,
 * dislike and removal marks are stored per review and user through DbHelper, and the server error
 * code held in errorCode triggers a forced logout back to LoginActivity.
 */
package and.mind.coon;

import and.mind.model.ReviewInfo;
import and.mind.model.UserInfo;
import and.mind.service.UserInfoXml;
import and.mind.service.WebService;
import and.mind.widget.ButtonWidget;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * This Activity is use to show the Reviews on it. This is the main Activity
 * after the Login/Registration Process.
 * 
 * Both the SharePush and ReadPush screens live here, together with the list
 * of reviews and the count of users.
 */

public class ReadShareActivity extends ListActivity {
	/**
	 * The reviewList : Vector to store the reviewInfo and to show on the
	 * ListView. userList : Vector to store the UserInfo on getUser method.
	 * userCount : for store the user Counts from the API. isMapActivity : true
	 * while the user map is shown.
	 */
	public static Vector<UserInfo> userList;
	/**
	 * Static list backing MyListAdapter.getCount. It starts empty rather than null because the
	 * adapter reads its size as soon as it is attached. searchReviews replaces it,
	 * searchReviewsHistory appends to it and searchNewReview prepends to it.
	 */
	public static Vector<ReviewInfo> reviewList = new Vector<ReviewInfo>();
	/**
	 * Holds the batch returned by the last searchNewReview. That batch is prepended to reviewList,
	 * and its size or single text becomes the notification content.
	 */
	private static Vector<ReviewInfo> newReviewList = null;
	/**
	 * Kept as the raw string returned by the server. It is shown in txtUserCountRead and on the
	 * home screen widgets, and it is reset to "0" by both logout paths.
	 */
	public static String userCount = "0";
	/**
	 * Static handle that exit() finishes and then nulls, so a second exit() does nothing.
	 * searchReviews checks it for null before showing a server error dialog.
	 */
	public static ReadShareActivity readShareActivity;
	/**
	 * When true, getUser's callback also replaces the count text with the number of mapped users
	 * and refreshes the map through objUserMapActivity.
	 */
	public static boolean isMapActivity = false;
	/**
	 * The service : used to call the web services such as shareReviews,
	 * searchReviews etc. serviceUser, serviceHistory, serviceUserCount: objects
	 * to call the web services of getUser, searchReviewsHistory and
	 * getUserCount separately.
	 * */
	private WebService service;
	/**
	 * Each call type keeps its own instance because its callback reads results from that
	 * instance's fields (msg, errorCode, parsed lists) after the worker finishes. A shared
	 * instance would let a concurrent call replace those fields first.
	 */
	private WebService serviceUser;
	private WebService serviceHistory;
	private WebService serviceUserCount;
	/**
	 * The settings : shared preference object to store or get the device
	 * number, token, secret key etc. dbHelper : data base object to store the
	 * like, dislike and removal state of the reviews. mHandler : Handler to
	 * post the service results to the UI thread. t : worker thread for the
	 * service calls. context: the current instance. locationManager : to get
	 * the current latitude and longitude of the user.
	 * **/
	private SharedPreferences settings;
	private DbHelper dbHelper;
	/**
	 * Only the most recently started worker is referenced here. Nearly every call reassigns it,
	 * and the posted callbacks set it back to null.
	 */
	private Thread t;
	/**
	 * Static so the listeners, the adapter and the posted runnables can build dialogs and toasts
	 * without a reference to the instance.
	 */
	public static Context context;
	/**
	 * Created in onCreate on the main thread, so every runnable the workers post through it runs
	 * on the UI thread.
	 */
	private Handler mHandler;// on finish Ok or error
	/**
	 * Stays null until location services are found enabled. It is then subscribed to GPS or
	 * network updates delivered to mlocListener.
	 */
	private LocationManager locationManager;
	private LocationListener mlocListener;
	/**
	 * The layout : to create the object for shift the review layout and user
	 * layout.
	 * */
	SetLayout layout = null;
	/**
	 * The rollerBall : ImageView for roller ball images. AbsoluteLayoutScroll :
	 * Layout of Scroll. shareLayout: Layout for Sharing screen of the
	 * application. readLayout : Layout for reading screen once click on
	 * readPush button.
	 * */
	public static ImageView rollerBall;
	/**
	 * Touch area around the roller ball. Its listener in onCreate chooses a slide direction from
	 * the touch x position.
	 */
	private AbsoluteLayout AbsoluteLayoutScroll;
	/**
	 * Exactly one of these two panes is visible at a time. onCreate and the two animation end
	 * listeners swap them.
	 */
	private RelativeLayout shareLayout, readLayout;
	/**
	 * The imm: For InputMethodManager. distance: for to store the distance
	 * between current location and update location. lat, lng : for store the
	 * user latitude and longitude. isScreenBig: to determine the screen size of
	 * user mobile. isShare : true while a share request is running. leftShift,
	 * rightShift : to determine the animation of the roller ball for left and
	 * right screen.
	 **/

	private InputMethodManager imm = null;
	float distance = 0.0F;
	/**
	 * Written by the location code and read by every search. A value of 0,0 is treated as "no
	 * fix": sharing is refused and the location listener falls back to the newest raw fix.
	 */
	public static double lat = 0, lng = 0;
	/**
	 * 0 selects the 320x480 layout and the smaller roller ball coordinates and thresholds; 1
	 * selects the larger ones.
	 */
	private int isScreenBig = 0;
	/**
	 * Set before the share thread starts and cleared in both of its callbacks. shareBttnClick uses
	 * it to ignore taps while a share is running.
	 */
	private boolean isShare = false;
	/**
	 * Static so the touch handler and the gesture detector start the same Animation objects. Their
	 * listeners switch panes when an animation ends.
	 */
	public static Animation leftShift, rightShift;
	/**
	 * The deviceId, apiSecret, token, distanceFit : for used as parameter to
	 * use methods for web services Response.
	 * */
	private String deviceId = "-1", apiSecret = "YOUR_API_SECRET", token = "-1", distanceFit = "600";
	/**
	 * The isExist, isExistHistory : to get the response from the active
	 * service methods.
	 * **/

	private boolean isExist, isExistHistory;
	/**
	 * The single progress dialog used by logout and share. Callbacks dismiss it and set it to null
	 * so it is never dismissed twice.
	 */
	private ProgressDialog dialog = null;

	/**
	 * The seekBar, builderSeekBar, alertDialogSeekBar, seekProgressView
	 * variables used for creating the seekBar for Narative methods.
	 * */
	private SeekBar seekBar;
	/**
	 * Built once in onCreate; its OK button restarts the refresh timer with the chosen period.
	 */
	private AlertDialog.Builder builderSeekBar;
	private AlertDialog alertDialogSeekBar;
	/** The layoutSeekBar creating the object of the layout resource. */
	private View layoutSeekBar = null;
	/**
	 * Shows "Frequency : N minutes" while the seek bar is dragged and after it is released.
	 */
	private TextView seekProgressView;
	/**
	 * The errorCodeForBaterryDrain, seekProcess : to get the refresh time from
	 * the user and also refresh the service response code.
	 */
	public static String errorCodeForBaterryDrain = "";
	/**
	 * Refresh period in minutes, read from the "seekProgress" preference (default "1"). The timers
	 * fire every seekProcess * 60000 ms, so 5 gives 300000 ms.
	 */
	private int seekProcess;
	/**
	 * The avgCount, likeDislikeCount, islike variables used for list Adapter
	 * class. reviewListSize : size of the list from the last full load.
	 * reviewPostion : position of the review being updated. startReview,
	 * endReview, historyCall : paging of the older reviews.
	 */
	int avgCount, likeDislikeCount;
	/**
	 * Average and total votes of the row being bound, recomputed in every getView call.
	 */
	boolean islike;
	/**
	 * Rows with an index below reviewListSize came from the last full load plus prepended new
	 * reviews. getView hides their date when it cannot be parsed, while rows beyond it always show
	 * the date.
	 */
	private int reviewListSize, reviewPostion, startReview;
	/**
	 * endReview is always passed as 20 for the page size. While historyCall is 0, the next
	 * GetCallForHistory requests the current startReview without advancing it.
	 */
	private int endReview = 20, historyCall = 0;

	/**
	 * varRight, varLeft: variable for to handle to next time click of the
	 * activity. isCallHistory: for history check for call method one by one
	 * only at a time.
	 **/
	private int varRight = 0, varLeft = 0;
	/**
	 * Keeps bottom pulls from starting overlapping history calls. Both history callbacks and the
	 * offline branch clear it.
	 */
	private boolean isCallHistory;

	/**
	 * The myListAdapter = object of the MyListAdapter class. tSearch: thread
	 * of the searchReviews call.
	 */
	private MyListAdapter myListAdapter;
	/**
	 * The searchReviews worker, cleared in both of its callbacks.
	 */
	private Thread tSearch = null;

	/**
	 * userName: for user store the loggedIn user name. userMapActivityShow:
	 * check for user is not clickable when during going to next activity.
	 **/

	private String userName;
	/**
	 * Static because UserMapActivity is a separate screen. onUserLeaveHint skips closing the
	 * activities while it is true.
	 */
	public static boolean userMapActivityShow = false;

	/**
	 * The clearHistory : 1 if the history call should replace the list
	 * instead of appending to it.
	 * **/
	private int clearHistory = 0;
	/**
	 * Flags tracking the running service calls.
	 **/
	private boolean iscallServiceMethod, isUserCall, isReviewCall, isUserCountCall;

	/** The reviewInfo: review being updated by like or dislike. */
	ReviewInfo reviewInfo;

	/*********** Location tracking ***************/
	protected boolean betterLocation;
	/**
	 * Best fix accepted so far. It stays null until the first update, which isBetterLocation
	 * therefore always accepts.
	 */
	private Location oldLocation = null;
	/**
	 * Rolling window of at most five fixes: the listener adds fixes until it holds five, then
	 * updateLocations shifts them.
	 */
	protected List<Location> locations = new ArrayList<Location>();
	/**
	 * Assigned from calculateSpeed, which returns 0 for any input.
	 */
	protected int currentSpeed = 0;

	/**
	 * The asclationMarkBttn: button for showing the panel of the Say or Read
	 * screen.
	 **/
	private ImageButton asclationMarkBttn;

	/**
	 * The editor_with_counter, loginUserLay, topUpLayout for show the count of
	 * the user and also the user count button for get the list of the User.
	 * **/
	private RelativeLayout editor_with_counter, loginUserLay;
	/**
	 * Overlay panel toggled by the exclamation button. While it is visible, the list is set
	 * inactive, row taps are ignored and the back key hides it.
	 */
	private RelativeLayout topUpLayout;

	/**
	 * Indicators that follow the active pane: the share pane selects donotView and the read pane
	 * selects saveView.
	 */
	private ImageView donotView, saveView;
	/**
	 * The editTextShare, text_counter: for calculate the how much character
	 * written.
	 * **/
	private EditText editTextShare;
	/**
	 * Shows 200 minus the current text length, updated by mTextEditorWatcher.
	 */
	private TextView text_counter;
	/**
	 * The imageButtonShare : button to share the text the user has written.
	 * */
	private ImageButton imageButtonShare;
	/**
	 * The txtUserCountRead : for update the user count on the Read Activity.
	 * */
	private TextView txtUserCountRead;

	/**
	 * Receives touches from onRollerTouch; MyGestureDetector.onFling turns them into pane slides.
	 */
	private GestureDetector gestureDetector;

	/**
	 * Passed to startActivityForResult when opening the location settings. onActivityResult
	 * ignores the code and re-checks the providers.
	 */
	public static final int requestCodes = 0;
	/**
	 * Written by the getUser worker; true when the server call succeeded.
	 */
	private boolean isUser;

	/**
	 * Looked up in searchNewReview, which then cancels and re-posts notification id 1.
	 */
	private NotificationManager mNotificationManager = null;

	/**
	 * Notification parts filled in by searchNewReview just before showNotification.
	 * showNotification reads them, so it must run only after they are set.
	 */
	private int icon;
	private CharSequence tickerText;
	private CharSequence contentTitle = "Mind Push";
	private CharSequence contentText;
	private PendingIntent pendingIntent;

	private Notification notification;
	private String ns;

	private Intent notificationIntent;
	/**
	 * Last DbHelper lookup for a review and user. Columns 1, 2 and 3 are compared with "1" as the
	 * like, dislike and removal marks.
	 */
	private Cursor cursor;
	/**
	 * "1" (also the default when the key is missing) means no one is logged in, so onCreate leaves
	 * for LoginActivity.
	 */
	private String isLogout = null;

	/**
	 * errorCode is compared with each service's errorCode and with errorCodeForBaterryDrain; a
	 * match leads to getForciblyLogout instead of an alert.
	 */
	private String errorCode = "101", forceFullyLogoutMessage = "It seems you are logged in with same user ID "
			+ "on some other device. MindPush will now shutdown and you will need to login again.",
			defaultErrorMessage = "Network is not available. Please check the connection...";

	/**
	 * Created with new and used only to call showUserOnMap from getUser's callback.
	 */
	UserMapActivity objUserMapActivity = new UserMapActivity();

	/*************************************************************************************/

	/**
	 * Initialize all the required objects of variables. Set the listeners of
	 * the buttons and other views. Call the web service on network connection
	 * available. Show the error messages to user.
	 **/

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Any exception during setup is only printed, so the screen can be left partly set up.
		try {
			super.onCreate(savedInstanceState);

			// Window features must be requested before any setContentView, which is why this comes
			// first.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.read_share);

			// The display size chooses between the 320x480 layout and the default one.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			int Width = dm.widthPixels;
			int Height = dm.heightPixels;

			// Small means at most 320x480 in either orientation: 480x320 counts as small, while
			// 480x800 takes the else branch.
			if ((Width <= 320 && Height <= 480) || (Width <= 480 && Height <= 320)) {
				isScreenBig = 0;
				setContentView(R.layout.read_share320x480);
			} else {

				setContentView(R.layout.read_share);
				isScreenBig = 1;
			}

			// The statics are set before any listener or DbHelper can use them.
			context = this;
			// Cleared so that a forced-logout code left from an earlier instance does not trigger
			// the refresh path's logout check.
			errorCodeForBaterryDrain = "";
			readShareActivity = this;

			dbHelper = new DbHelper(context);

			Intent intentObject = this.getIntent();
			// The launching intent's type field carries "Share" or "Read" and selects the starting
			// pane further down.
			String intentValue = intentObject.getType();

			settings = context.getSharedPreferences(context.getString(R.string.settings_filename), Context.MODE_PRIVATE);

			myListAdapter = new MyListAdapter(context);
			gestureDetector = new GestureDetector(new MyGestureDetector());
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			editTextShare = (EditText) findViewById(R.id.EditTextShare);
			editTextShare.addTextChangedListener(mTextEditorWatcher);
			text_counter = (TextView) findViewById(R.id.text_counter);

			mHandler = new Handler();

			settings = context.getSharedPreferences(context.getString(R.string.settings_filename), Context.MODE_PRIVATE);

			// These values come from the preferences and are passed to every WebService call.
			// distanceFit stays "600" and is sent as the search distance.
			deviceId = settings.getString("devicenumber", "-1");
			apiSecret = settings.getString("apisecret", "YOUR_API_SECRET");
			token = settings.getString("token", "-1");
			userName = settings.getString("username", "");

			// A stored "1" means the session ended, so the screen closes itself and opens the
			// login screen instead of loading anything.
			isLogout = settings.getString("islogout", "1");
			if (isLogout.equalsIgnoreCase("1")) {

				// exit() finishes this instance (readShareActivity was just set) and
				// LoginActivity, then a fresh login screen is started.
				exit();
				/** close the all open activity and shift the user to LoginActivity. */
				Intent intent = new Intent(ReadShareActivity.this, LoginActivity.class);
				startActivity(intent);
			} else {
				String process = settings.getString("seekProgress", "1");
				// Turns the stored string into minutes for the seek bar and both timers; "1" gives
				// a one-minute refresh.
				seekProcess = Integer.parseInt(process);
				// serviceUserCount is not created here; getUserCount creates a new one on every
				// call.
				service = new WebService();
				serviceUser = new WebService();
				serviceHistory = new WebService();

				donotView = (ImageView) findViewById(R.id.TextViewDonot);
				saveView = (ImageView) findViewById(R.id.TextViewSave);
				// The share pane's indicator starts selected.
				donotView.setSelected(true);
				saveView.setSelected(false);

				// Created before the location block below, which registers it for updates.
				mlocListener = new MyLocationListener();
				/**
				 * 
				 * Set listener to share button and code for the share in cases
				 * when user not enter the any text.
				 **/
				imageButtonShare = (ImageButton) findViewById(R.id.ImageButtonShare);
				editor_with_counter = (RelativeLayout) findViewById(R.id.editor_with_counter);
				editor_with_counter.setOnClickListener(onTextboxClick);
				imageButtonShare.setOnClickListener(shareBttnClick);

				shareLayout = (RelativeLayout) findViewById(R.id.ShareLayout);
				readLayout = (RelativeLayout) findViewById(R.id.ReadLayout);
				/**
				 * Set the text for the Number of user login in the application
				 * and set the layout for the number of user login in the
				 * application.
				 **/
				txtUserCountRead = (TextView) findViewById(R.id.txtUserCountRead);
				txtUserCountRead.setText(userCount);
				ImageButton ImgBtnLoginUser = (ImageButton) findViewById(R.id.ImgBtnLoginUser);
				loginUserLay = (RelativeLayout) findViewById(R.id.loginUserLay);
				// The count text, the icon and their container all open the user map through the
				// same listener.
				txtUserCountRead.setOnClickListener(userMapActivity);
				ImgBtnLoginUser.setOnClickListener(userMapActivity);
				loginUserLay.setOnClickListener(userMapActivity);

				topUpLayout = (RelativeLayout) findViewById(R.id.TopUpLayout);
				// The overlay starts hidden, so row taps and pulls work right away.
				topUpLayout.setVisibility(View.GONE);

				asclationMarkBttn = (ImageButton) findViewById(R.id.ImageButtonAsclationMark);
				asclationMarkBttn.setOnClickListener(asclBttnClick);

				// The listeners attached below do the pane switch when each slide finishes.
				leftShift = AnimationUtils.loadAnimation(ReadShareActivity.this, R.anim.slide_in_left);
				rightShift = AnimationUtils.loadAnimation(ReadShareActivity.this, R.anim.slide_in_right);

				AbsoluteLayoutScroll = (AbsoluteLayout) findViewById(R.id.AbsoluteLayoutScroll);
				rollerBall = (ImageView) findViewById(R.id.RollerBall);
				rightShift.setAnimationListener(rightShiftAnimation);
				leftShift.setAnimationListener(leftShiftAnimation);

				/**
				 * 
				 * In this code listen the pull to refresh method for the
				 * refresh the review list on fly.
				 * 
				 * */

				((PullToRefreshListView) getListView()).setAdapter(myListAdapter);
				((PullToRefreshListView) getListView())
						.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

							@Override
							public void onRefresh() {
								// A pull from the top runs GetDataTask, which starts the full load
								// in onPostExecute if nothing is loading.
								new GetDataTask().execute();
							}

							@Override
							public void onRefresh2() {
								// A pull from the bottom loads the next page of older reviews;
								// clearHistory 0 makes it append instead of replace.
								if (!isCallHistory) {
									clearHistory = 0;
									isCallHistory = true;
									GetCallForHistory();
								}
							}
						});

				/*************** Code for mapping the touch layout with rollerball. ***************/

				AbsoluteLayoutScroll.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {

						// Small screen example: with the ball at the share position (left 56), a
						// touch at x 20 is below 45 and the ball is past 32, so leftShift runs and
						// ends on the read pane. Returning false lets the event continue to other
						// handlers.
						int currentX = rollerBall.getLeft();
						int xTouch = (int) event.getX();

						if (isScreenBig == 0) {
							if (xTouch < 45 && currentX > 32) {

								rollerBall.startAnimation(leftShift);
							} else if (xTouch > 45 && currentX < 32) {

								rollerBall.startAnimation(rightShift);
							}
						} else {

							// Large screen thresholds: touch split at x 66 and ball position split
							// at 46, matching ball positions 5 and 85.
							if (xTouch < 66 && currentX > 46) {
								rollerBall.startAnimation(leftShift);
							} else if (xTouch > 66 && currentX < 46) {

								rollerBall.startAnimation(rightShift);
							}
						}

						return false;

					}
				});

				/**
				 * Code used to get the current latitude and longitude of the
				 * user when first time Application calling
				 * */

				String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
				if (provider != null && provider.length() > 0) {
					if (locationManager == null) {
						locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					} else {
						locationManager.removeUpdates(mlocListener);
					}

					// The last GPS fix is preferred. If it exists, GPS updates are requested with
					// no minimum time or distance; otherwise network updates are requested and
					// their last fix is used. With no fix at all, lat and lng stay 0.
					Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

					if (location != null) {
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mlocListener);
						lat = location.getLatitude();
						lng = location.getLongitude();
					} else {

						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mlocListener);
						location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (location != null) {
							lat = location.getLatitude();
							lng = location.getLongitude();
						}
					}
				} else {
					// Not cancelable; OK opens the location settings, and onActivityResult
					// re-checks the providers when the user returns.
					new AlertDialog.Builder(this)
							.setTitle("MindPush")
							.setMessage(
							"It seems location services are not enabled. Please turn on location services " +
									"from Phone settings and try again...")
					        .setCancelable(false)
					        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int whichButton) {
							        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							        startActivityForResult(intent, requestCodes);
						        }
					        }).create().show();
				}
				/**
				 * 
				 * Set Layout Animation, left and right, for Mapping Readshare
				 * Roller ball Moves
				 * */
				if (intentValue.equalsIgnoreCase("Share")) {
					shareLayout.setVisibility(View.VISIBLE);
					readLayout.setVisibility(View.GONE);
					topUpLayout.setBackgroundResource(R.drawable.say_mind_text);
					if (isScreenBig == 0) {

						layout = new SetLayout(32, 33, 56, 3);
					} else {

						layout = new SetLayout(46, 49, 85, 4);

					}

					// varRight becomes 1 so a later rightShift end does not redo the share pane
					// switch; varLeft 0 lets a leftShift switch to reading.
					varRight++;
					varLeft = 0;

				} else if (intentValue.equalsIgnoreCase("Read")) {

					// Read pane: the ball sits at x 5, the header shows the refreshing state, and
					// the full load starts at once if none is running.
					shareLayout.setVisibility(View.GONE);
					readLayout.setVisibility(View.VISIBLE);
					topUpLayout.setBackgroundResource(R.drawable.read_mind_text);
					if (isScreenBig == 0) {

						layout = new SetLayout(32, 33, 5, 3);
					} else {

						layout = new SetLayout(46, 49, 5, 4);
					}
					varRight = 0;
					varLeft++;

					((PullToRefreshListView) getListView()).mRefreshViewText
							.setText(R.string.pull_to_refresh_refreshing_label);
					((PullToRefreshListView) getListView()).mRefreshViewProgress.setVisibility(ProgressBar.VISIBLE);
					if (!iscallServiceMethod) {
						iscallServiceMethod = true;
						callReviewAndUserWebService();
					}
				}

				// Places the ball at the position chosen for the starting pane.
				rollerBall.setLayoutParams(layout);
				// The ball's own touches go to the fling detector instead of the touch area's tap
				// mapping.
				rollerBall.setOnTouchListener(onRollerTouch);
				
				// Code for showing the seekbar for Refresh methods... 
				
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
				layoutSeekBar = inflater.inflate(R.layout.dialog_seekbar_layout,
				        (ViewGroup) findViewById(R.id.RelativeLayoutLowerBottom));
				
				seekProgressView = (TextView) layoutSeekBar.findViewById(R.id.progress);
				seekBar = (SeekBar) layoutSeekBar.findViewById(R.id.SeekBarReader);
				seekBar.setOnSeekBarChangeListener(onSeekChange);
				// Restores the stored period on the seek bar.
				seekBar.setProgress(seekProcess);
				builderSeekBar = new AlertDialog.Builder(this);
				builderSeekBar.setView(layoutSeekBar);
		        builderSeekBar.setTitle(R.string.menu_narrative_1);
		        // The old timer is cancelled before a new one is made, so only one refresh timer
		        // runs. Example: with 5 chosen, the first refresh comes after 300000 ms and then
		        // repeats every 300000 ms.
		        builderSeekBar.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {

				        if (timer != null) {
					        timer.cancel();
					        timer.purge();
					        timer = null;
				        }

				        timer = new Timer();

				        timer.schedule(new TimerTask() {
					        public void run() {

						        Log.e("Update Timer event working.....",
						                "Call Timer for Refresh call timer for refresh.... and progress value is = " + seekProcess
						                        + iscallServiceMethod);

						        // The guard is checked on the Timer thread, so a tick is skipped
						        // while a load is still running.
						        if (!iscallServiceMethod) {
							        iscallServiceMethod = true;
							        callReviewWebServiceRefresh();
						        }

					        }
				        }, seekProcess * 60000, seekProcess * 60000); // Timer

			        }
		        });

		        // Created once and shown from menu item 1.
		        alertDialogSeekBar = builderSeekBar.create();

				// Timer code for the refresh of the user on given duration of
				// time...
				if (timer != null) {
					timer.cancel();
					timer.purge();
					timer = null;
				}

				timer = new Timer();

				// The first refresh waits one full period: with the default of 1 minute, it first
				// fires after 60000 ms.
				timer.schedule(new TimerTask() {
					public void run() {
						if (!iscallServiceMethod) {
							iscallServiceMethod = true;
							callReviewWebServiceRefresh();
						}
					}
				}, seekProcess * 60000, seekProcess * 60000); // Timer

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	/**
	 * Stops the location updates, and the refresh timer unless a newer instance has taken it over.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationManager != null) {
			locationManager.removeUpdates(mlocListener);
		}
		if ((readShareActivity == null || readShareActivity == this) && timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	/** Called when the user leaves the activity; closes the open activities unless the user map is being opened. */
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();

		// Leaving by home or a similar action closes the whole login chain. This is skipped while
		// the map is opening, because its click listener sets userMapActivityShow before starting
		// it.
		if (!userMapActivityShow) {
			RegisterActivity.exit();
			VerificationPasswordActivity.exit();
			exit();
		}

	}

	/**
	 * Show the notification on the action bar of the devices if any new push
	 * comes.
	 **/

	private void showNotification() {
		// Always uses id 1, so a newer notification replaces the previous one instead of stacking.
		notification.setLatestEventInfo(context, contentTitle, contentText, pendingIntent);
		mNotificationManager.notify(1, notification);
	}

	/**
	 * Call the service method for the older reviews, page by page, when the
	 * list is pulled from the bottom.
	 **/

	public void GetCallForHistory() {

		// The first call after a full load requests the page at the current startReview. Later
		// calls advance by 20. Example: after searchReviews resets startReview to 0, successive
		// bottom pulls request offsets 0, 20 and 40.
		if (historyCall == 0) {
			historyCall = 1;
			/** For Reading the call refreshing activity. */
			searchReviewsHistory(distanceFit, String.valueOf(lat), String.valueOf(lng), deviceId, apiSecret, token, startReview, endReview);
		} else {
			startReview = startReview + 20;

			/** For Reading the call refreshing activity. */
			searchReviewsHistory(distanceFit, String.valueOf(lat), String.valueOf(lng), deviceId, apiSecret, token, startReview, endReview);

		}

	}

	/**
	 * Placeholder for a GPS retrieval dialog; does nothing.
	 */

	public void showGPSRetrivalDialog(Location loc) {

	}

	// call this method after click on Logout menu
	public void exit() {
		// Finishes the current instance and LoginActivity, then nulls the handle so repeated calls
		// do nothing.
		if (readShareActivity != null) {
			readShareActivity.finish();
			readShareActivity = null;
			LoginActivity.exit();
		}

	}


	/*
	 * Called by the refresh timer: updates the user count and the users, and
	 * loads the new reviews since the newest one in the list.
	 */

	protected void callReviewWebServiceRefresh() {
		// Runs on the Timer thread. Each worker it starts posts its UI work back through mHandler.
		Log.e("callReviewWebServiceRefresh()================", "callReviewWebServiceRefresh()");
		// The review leg is marked done before any review call, so user and count results can
		// release the guard even when no review call follows.
		isReviewCall = true;

		// call serviceMethod for user counts.
		getUserCount(deviceId, apiSecret, token);

		Log.e("Read and share activity", "Refresh every " + seekProcess + " minute and service response code is = "
				+ service.errorCode);
		// getUserCount clears iscallServiceMethod when there is no network, so with no network
		// this reaches the else branch and shows the network toast.
		if (iscallServiceMethod) {
			// If the forced-logout code is already recorded, the refresh stops and logs out. The
			// flag is cleared first so this happens once.
			if (errorCode.equalsIgnoreCase(errorCodeForBaterryDrain)) {
				isReviewCall = false;
				errorCodeForBaterryDrain = "";
				getForciblyLogout();
			} else {
				// call serviceMethod for users.
				getUser(distanceFit, String.valueOf(lat),
						String.valueOf(lng), deviceId, apiSecret, token);

				// call serviceMethod for review.

				try {
					// reviewList index 0 is the newest review. Its id lets getReviewCount choose
					// between an incremental and a full load, and an empty list skips the review
					// refresh altogether.
					if (reviewList != null && reviewList.size() > 0) {
						getReviewCount(distanceFit, String.valueOf(lat),
								String.valueOf(lng), reviewList.get(0).reviewId, deviceId,
								apiSecret, token);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else {
			isReviewCall = false;
			// The message handler lives on the main thread, so the toast is shown there although
			// this runs on the Timer thread.
			myServiceErrorMessageHandler.sendEmptyMessage(0);

		}
	}


	protected void callReviewAndUserWebService() {
		Log.e("callReviewAndUserWebService()================", "callReviewAndUserWebService()");
		// Starts three independent workers. Each one clears its own call flag first and sets it
		// when done, and iscallServiceMethod is released only when all three are set.
		searchReviews(distanceFit, String.valueOf(lat), String.valueOf(lng), deviceId, apiSecret, token);

		getUserCount(deviceId, apiSecret, token);

		getUser(distanceFit, String.valueOf(lat), String.valueOf(lng), deviceId, apiSecret, token);
	}

	/**
	 * Logout the user from the application after called to web service methods
	 * for logout and update the views on the User interface and remove the
	 * preferences value.
	 **/

	protected void getLogout() {

		// Callers set iscallServiceMethod before calling; every outcome here, including no
		// network, clears it again.
		if (isNetworkFound()) {

			isExist = false;
			dialog = new ProgressDialog(context);
			dialog.setMessage("Logging out...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
			t = new Thread() {
				public void run() {
					try {
						// A failed or throwing call leaves isExist false, so the failure branch
						// runs.
						isExist = service.getLogOut(deviceId, apiSecret, token);
					} catch (Exception e) {
					}

					if (isExist) {
						mHandler.post(new Runnable() {
							public void run() {
								t = null;
								settings = context.getSharedPreferences(context.getString(R.string.settings_filename), Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								// A token of "-1" and islogout "1" make the next onCreate go
								// straight to the login screen.
								editor.putString("token", "-1");
								editor.putString("islogout", "1");
								editor.commit();

								userCount = "0";
								txtUserCountRead.setText(userCount);
								LoginActivity.isLogin = false;

								// Widgets are refreshed so they show the logged-out state.
								updateAllWidgets();
								iscallServiceMethod = false;
								RegisterActivity.exit();
								VerificationPasswordActivity.exit();
								if (timer != null) {
									timer.cancel();
									timer.purge();
									timer = null;
								}

								if (dialog != null) {
									dialog.dismiss();
									dialog = null;
								}
								// close the all open activity and shift the
								// user to
								// LoginActivity.
								Intent intent = new Intent(context, LoginActivity.class);
								startActivity(intent);
								finish();

							}
						});
					} else {

						// Filled in on the worker before posting, so the alert always has text.
						if (TextUtils.isEmpty(service.msg)) {
							service.msg = defaultErrorMessage;
						}
						mHandler.post(new Runnable() {
							public void run() {
								iscallServiceMethod = false;
								if (dialog != null) {
									dialog.dismiss();
									dialog = null;
								}
								t = null;
								// The server code for a session used on another device forces the
								// logout flow instead of a plain alert.
								if (service.errorCode.equalsIgnoreCase(errorCode)) {
									getForciblyLogout();
								} else {
									new AlertDialog.Builder(ReadShareActivity.this).setMessage(service.msg)
											.setCancelable(false)
									        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {

												}
									        }).create().show();
								}
							}
						});
					}
				}
			};
			t.start();
		} else {
			iscallServiceMethod = false;
			new AlertDialog.Builder(ReadShareActivity.this).setTitle("MindPush").setMessage(defaultErrorMessage)
					.setCancelable(false).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			}).create().show();
		}
	}

	/*
	 * Clears the local login state, stops the refresh timer, tells the user
	 * and sends them back to the login screen.
	 */

	protected void getForciblyLogout() {
		Log.e("Forcibly called for logout......", "In forcibly logout menthod...");
		// The worker only posts to mHandler, so this can be called from the Timer thread or
		// another worker, and the cleanup still runs on the UI thread.
		t = new Thread() {
			public void run() {

				mHandler.post(new Runnable() {
					public void run() {
						t = null;
						// Same cleanup as a successful getLogout, done without asking the server.
						settings = context.getSharedPreferences(context.getString(R.string.settings_filename), Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("token", "-1");
						editor.putString("islogout", "1");
						editor.commit();

						userCount = "0";
						txtUserCountRead.setText(userCount);
						LoginActivity.isLogin = false;

						updateAllWidgets();
						iscallServiceMethod = false;
						RegisterActivity.exit();
						VerificationPasswordActivity.exit();
						if (timer != null) {
							timer.cancel();
							timer.purge();
							timer = null;
						}

						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}

						timer = null;
						// Message 1 shows the forced-logout toast before the login screen opens.
						myServiceErrorMessageHandler.sendEmptyMessage(1);
						Intent intent = new Intent(context, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				});

			}
		};
		t.start();
	}

	/*
	 * Refresh all the home screen widgets.
	 */

	private void updateAllWidgets() {

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		// Only widgets of the ButtonWidget provider are affected, and only when at least one is
		// placed.
		int appWidgetIds[] = appWidgetManager.getAppWidgetIds(new ComponentName(this, ButtonWidget.class));

		if (appWidgetIds.length > 0) {
			// Calls the provider's onUpdate directly so the widgets redraw from the current static
			// state.
			new ButtonWidget().onUpdate(this, appWidgetManager, appWidgetIds);
		}

	}

	/*
	 * Update the user count text on all the home screen widgets.
	 */

	private void updateAllWidgetsUser(String userCount) {

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		// Only the count text is set on these views before they are pushed to every placed widget.
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.mind_push_widget);
		int appWidgetIds[] = appWidgetManager.getAppWidgetIds(new ComponentName(this, ButtonWidget.class));

		if (appWidgetIds.length > 0) {

			remoteViews.setTextViewText(R.id.txtUserCountReadWidget, userCount);
			appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, remoteViews);

		}

	}

	/*
	 * Show that alert dialog to user when no coordinates are available.
	 */
	public void showGPSAlert(String msg) {

		new AlertDialog.Builder(ReadShareActivity.this).setIcon(R.drawable.alert_dialog_icon).setMessage(msg)
		        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {

			        }
		        }).create().show();

	}

	/*
	 * Show that alert dialog to user for doing any kind of the Alert.
	 */

	public void showAlertDialog(String msg) {
		new AlertDialog.Builder(ReadShareActivity.this).setIcon(R.drawable.alert_dialog_icon).setMessage(msg)
		        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {

			        }
		        }).create().show();
	}

	/*
	 * Call the service method of sharing the review on server and clear the
	 * editor view on success.
	 */

	public void shareReview(final String reviewText, final String lat, final String lng, final String dId,
	        final String apiSecret, final String token) {

		// isShare is set before the thread starts and cleared in both callbacks. The offline
		// branch below never sets it.
		if (isNetworkFound()) {
			isShare = true;
			isExist = false;
			dialog = new ProgressDialog(context);
			dialog.setMessage("Please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
			t = new Thread() {
				public void run() {
					try {
						// A thrown exception leaves isExist false and leads to the failure dialog.
						isExist = service.shareReviews(reviewText, lat, lng, dId, apiSecret, token);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (isExist) {
						mHandler.post(new Runnable() {
							public void run() {
								isShare = false;
								if (dialog != null) {
									dialog.dismiss();
									dialog = null;
								}
								t = null;
								// On success the editor is emptied, and mTextEditorWatcher resets
								// the counter to 200.
								editTextShare.setText("");
								Toast.makeText(context, "Success!", Toast.LENGTH_LONG).show();
							}
						});
					} else {

						mHandler.post(new Runnable() {
							public void run() {
								isShare = false;
								if (dialog != null) {
									dialog.dismiss();
									dialog = null;
								}
								t = null;
								// The session-conflict code leads to the forced logout; any other
								// failure shows the server message.
								if (service.errorCode.equalsIgnoreCase(errorCode)) {
									getForciblyLogout();
								} else {
									new AlertDialog.Builder(ReadShareActivity.this).setMessage(service.msg)
											.setCancelable(false)
									        .setPositiveButton(R.string.alert_dialog_ok,
									        new DialogInterface.OnClickListener() {
										        public void onClick(DialogInterface dialog, int whichButton) {

										        }
									        }).create().show();
								}
							}
						});
					}
				}
			};
			t.start();
		} else {
			new AlertDialog.Builder(ReadShareActivity.this).setTitle("MindPush").setMessage(defaultErrorMessage)
					.setCancelable(false).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			}).create().show();
		}
	}

	/**
	 * Call the service method of searchReviews and show in the List View.
	 * */

	public void searchReviews(final String distance, final String lat, final String lng, final String dId,
	        final String apiSecret, final String token) {
		if (isNetworkFound()) {

			// Marks the review leg of the combined load as pending.
			isReviewCall = false;
			((PullToRefreshListView) getListView()).mRefreshViewText.setText(R.string.pull_to_refresh_refreshing_label);
			((PullToRefreshListView) getListView()).mRefreshViewProgress.setVisibility(ProgressBar.VISIBLE);

			// isExist is shared with the share, logout, removal, like and dislike calls, and each
			// of their workers writes it.
			isExist = false;
			// An instance of its own, so the list and message read in the callback come from this
			// call only, and the calls that use the field service keep theirs.
			final WebService serviceSearch = new WebService();
			
			tSearch = new Thread() {
				public void run() {
					try {
						isExist = serviceSearch.searchReviews(distance, lat, lng, deviceId, apiSecret, token);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (isExist) {
						mHandler.post(new Runnable() {
							public void run() {

								if (dialog != null) {
									dialog.dismiss();
									dialog = null;
								}

								tSearch = null;
								isReviewCall = true;
								// The guard is released only once the user and count legs have
								// also finished.
								if (isReviewCall && isUserCall && isUserCountCall)
									iscallServiceMethod = false;

								// An empty or null result keeps the current list on screen; a
								// non-empty one replaces it completely.
								if (serviceSearch.userReviewHandler.reviewList != null
								        && serviceSearch.userReviewHandler.reviewList.size() > 0) {

									reviewList = new Vector<ReviewInfo>(serviceSearch.userReviewHandler.reviewList);

									// All loaded rows count as current, so getView hides their
									// dates when they fail to parse.
									reviewListSize = reviewList.size();

									((PullToRefreshListView) getListView()).setAdapter(myListAdapter);

								}
								((PullToRefreshListView) getListView()).mRefreshViewText
								        .setText(R.string.pull_to_refresh_tap_label);
								((PullToRefreshListView) getListView()).mRefreshViewProgress
								        .setVisibility(ProgressBar.GONE);

								if (reviewList.size() > 0)
									LoginActivity.isRead = true;

								updateAllWidgets();
								((PullToRefreshListView) getListView()).onRefreshComplete();

								// A new full load resets paging, so the next bottom pull starts at
								// offset 0.
								startReview = 0;
								historyCall = 0;

							}
						});
					} else {
						mHandler.post(new Runnable() {
							public void run() {
								if (dialog != null) {
									dialog.dismiss();
									dialog = null;
								}
								((PullToRefreshListView) getListView()).onRefreshComplete();
								((PullToRefreshListView) getListView())
								        .mRefreshViewText.setText(R.string.pull_to_refresh_tap_label);
								((PullToRefreshListView) getListView()).mRefreshViewProgress.setVisibility(View.GONE);

								isReviewCall = true;
								if (isReviewCall && isUserCall && isUserCountCall)
									iscallServiceMethod = false;
								tSearch = null;

								// Failures are only reported while the read pane is active
								// (varRight 0).
								if (varRight == 0) {

									// If the search returned nothing, the code falls back to
									// history from offset 0. clearHistory 1 makes that page
									// replace the list instead of appending to it.
									if (serviceSearch.msg.equalsIgnoreCase("No Record Found")) {

										startReview = 0;
										historyCall = 0;
										clearHistory = 1;
										if (!isCallHistory) {
											isCallHistory = true;
											GetCallForHistory();
										}
									} else {
									
										// No dialog is shown once exit() has nulled the handle.
										if (readShareActivity != null) {
											Log.e("Forcibly message from server = " + serviceSearch.msg, " Error code..."
											        + serviceSearch.errorCode);

											if (serviceSearch.errorCode.equalsIgnoreCase(errorCode)) {
												getForciblyLogout();
											} else {
												new AlertDialog.Builder(ReadShareActivity.this).setMessage(serviceSearch.msg)
														.setCancelable(false)
												        .setPositiveButton(R.string.alert_dialog_ok,
												        new DialogInterface.OnClickListener() {
													        public void onClick(DialogInterface dialog, int whichButton) {

													        }
												        }).create().show();
											}
										}
									}
								}

							}
						});
					}
				}
			};
			tSearch.start();
		} else {
			// With no network the review leg is marked done and the guard is cleared directly, so
			// later loads are not blocked.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			isReviewCall = true;
			iscallServiceMethod = false;
			((PullToRefreshListView) getListView()).onRefreshComplete();
			((PullToRefreshListView) getListView()).mRefreshViewText.setText(R.string.pull_to_refresh_tap_label);
			((PullToRefreshListView) getListView()).mRefreshViewProgress.setVisibility(View.GONE);
			if (varRight == 0) {
				new AlertDialog.Builder(ReadShareActivity.this).setMessage(defaultErrorMessage).setCancelable(false)
				        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int whichButton) {

					        }
				        }).create().show();
			}
		}
	}

	/***
	 * Call the service method for the older reviews and add them to the list
	 * view. With the startReview and endReview of the records, once user
	 * scroll the listview.
	 */

	public void searchReviewsHistory(final String distance, final String lat, final String lng, final String dId,
	        final String apiSecret, final String token, final int start, final int end) {
		if (isNetworkFound()) {
			((PullToRefreshListView) getListView()).mRefreshViewText2
			        .setText(R.string.pull_to_refresh_refreshing_label2);
			((PullToRefreshListView) getListView()).mRefreshViewProgress2.setVisibility(ProgressBar.VISIBLE);
			// serviceHistory is replaced for each call; bottom pulls do not overlap (isCallHistory).
			isExistHistory = false;
			serviceHistory = null;
			serviceHistory = new WebService();
			t = new Thread() {
				public void run() {
					try {
						isExistHistory = serviceHistory.searchReviewsHistory(distance, lat, lng, deviceId, apiSecret,
						        token, start, end);
					} catch (Exception e) {

					}

					if (isExistHistory) {

						mHandler.post(new Runnable() {
							public void run() {
								t = null;
								isCallHistory = false;
								// A null page leaves reviewList untouched. Appended rows get
								// indexes at or past reviewListSize, so getView always shows their
								// date.
								if (serviceHistory.userReviewHistoryHandler.reviewListHistory != null) {

									// Set by the "No Record Found" fallback in searchReviews, so
									// that page replaces the list.
									if (clearHistory == 1) {
										reviewList = new Vector<ReviewInfo>();
									}
									reviewList.addAll(serviceHistory.userReviewHistoryHandler.reviewListHistory);

									myListAdapter.notifyDataSetChanged();

									if (reviewList.size() > 0)
										LoginActivity.isRead = true;
									updateAllWidgets();
								}

								((PullToRefreshListView) getListView()).mRefreshViewText2
								        .setText(R.string.pull_to_refresh_tap_label2);
								((PullToRefreshListView) getListView()).mRefreshViewProgress2.setVisibility(View.GONE);
							}
						});
					} else {
						mHandler.post(new Runnable() {
							public void run() {

								isCallHistory = false;
								((PullToRefreshListView) getListView()).mRefreshViewText2
								        .setText(R.string.pull_to_refresh_tap_label2);
								((PullToRefreshListView) getListView()).mRefreshViewProgress2.setVisibility(View.GONE);
								t = null;

								if (serviceHistory.errorCode.equalsIgnoreCase(errorCode)) {
									getForciblyLogout();
								} else {
									new AlertDialog.Builder(ReadShareActivity.this).setMessage(serviceHistory.msg)
											.setCancelable(false)
									        .setPositiveButton(R.string.alert_dialog_ok,
									        new DialogInterface.OnClickListener() {
										        public void onClick(DialogInterface dialog, int whichButton) {
													// After a failed page the offset steps back so the
													// same page is requested again. Example: a failure
													// at 40 sets startReview to 20 with historyCall 1,
													// and the next pull advances to 40 again. A failure
													// at 0 sets historyCall to 0, so the next pull
													// requests 0 again.
													if (startReview > 0) {
														startReview = startReview - 20;
														historyCall = 1;
													} else {
														historyCall = 0;
													}
										        }
									        }).create().show();
								}
							}
						});
					}

				}
			};
			t.start();
		} else {
			isCallHistory = false;
			new AlertDialog.Builder(ReadShareActivity.this).setTitle("MindPush").setMessage(defaultErrorMessage)
					.setCancelable(false).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			}).create().show();
		}
	}

	/*
	 * Call the service method for the reviews newer than the given review id,
	 * add them on top of the list and show a notification for them.
	 */

	String lastReviewId = "0";
	String reviewIdNew = "000";

	public void searchNewReview(final String distance, final String lat, final String lng, final String dId,
	        final String apiSecret, final String token, final String reviewId) {
		// Records the id the incremental search starts from.
		reviewIdNew = reviewId;
		if (isNetworkFound()) {

			isExistHistory = false;
			// An instance of its own, so a history page loading meanwhile keeps serviceHistory.
			final WebService serviceNewReview = new WebService();
			t = new Thread() {
				public void run() {
					try {
						isExistHistory = serviceNewReview.searchNewReview(distance, lat, lng, deviceId, apiSecret, token,
						        reviewId);
					} catch (Exception e) {
					}

					if (isExistHistory) {

						mHandler.post(new Runnable() {
							public void run() {
								t = null;
								if (serviceNewReview.userReviewHistoryHandler.reviewListHistory != null) {

									newReviewList = serviceNewReview.userReviewHistoryHandler.reviewListHistory;
									// reviewListSize grows by the number of prepended rows so the
									// boundary stays on the same reviews. Example: 30 rows with
									// reviewListSize 30 plus 3 new give 33 rows with
									// reviewListSize 33.
									reviewListSize = reviewListSize + newReviewList.size();
									reviewList.addAll(0, newReviewList);

									myListAdapter.notifyDataSetChanged();

									if (newReviewList.size() > 0) {

										tickerText = "Mind Push";// for status
																	// bar in
																	// message
																	// on click .
										contentTitle = "Mind Push";
										// One new review puts its own text in the notification;
										// more give a count, for example "You have 3 new
										// messages".
										if (newReviewList.size() == 1) {
											contentText = newReviewList.get(0).reviewText;
										} else {
											contentText = "You have " + newReviewList.size() + " new messages";
										}
										notificationIntent = new Intent(context, ReadShareService.class);
										pendingIntent = PendingIntent.getService(context, 0, notificationIntent, 0);
										ns = Context.NOTIFICATION_SERVICE;

										mNotificationManager = (NotificationManager) getSystemService(ns);
										// The earlier notification with id 1 is removed before a
										// new one is posted under the same id.
										mNotificationManager.cancel(1);
										icon = R.drawable.icon;
										long when = System.currentTimeMillis();
										notification = new Notification(icon, tickerText, when);
										notification.flags = Notification.FLAG_AUTO_CANCEL;

										notification.defaults |= Notification.DEFAULT_ALL;
										// A 500 ms vibration on top of the notification's default
										// sound, vibration and lights.
										getVibrator().vibrate(500);
										showNotification();
										updateAllWidgets();
									}
								}

								// This path releases the guard itself instead of using the three
								// call flags, since it is reached from the refresh path.
								iscallServiceMethod = false;
							}
						});
					} else {
						// A failed incremental search gives no feedback; it only releases the
						// guard.
						iscallServiceMethod = false;
					}
				}
			};
			t.start();
		} else {
			iscallServiceMethod = false;
			new AlertDialog.Builder(ReadShareActivity.this).setTitle("MindPush").setMessage(defaultErrorMessage)
					.setCancelable(false).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			}).create().show();
		}
	}

	/** Check for the network availability. */
	public boolean isNetworkFound() {

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// True only for an active network in the CONNECTED state; a network still connecting
		// counts as unavailable.
		if (netInfo != null) {
			if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
				return true;

			} else {

				return false;

			}
		} else {

			return false;
		}
	}

	private int calculateSpeed(List<Location> locations) {
		// Returns 0 for any input.
		return 0;

	}

	private void updateLocations(Location newLocation) {
		// Shifts entries 0 to 3 into 1 to 4, dropping the oldest at index 4, then stores the new
		// fix at 0. It needs at least five entries; the listener only calls it when the list holds
		// more than four.
		for (int i = 4; i > 0; i--) {
			Location buff = locations.get(i - 1);
			locations.set(i, buff);
		}
		locations.set(0, newLocation);

	}

	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
		// With no earlier fix, any location is accepted.
		if (currentBestLocation == null) {
			return true;
		}
		// twoMinutes is 60000 ms. Example: a fix 90 s newer is accepted whatever its accuracy, and
		// one 90 s older is rejected.
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > twoMinutes;
		boolean isSignificantlyOlder = timeDelta < -twoMinutes;
		boolean isNewer = timeDelta > 0;

		if (isSignificantlyNewer) {
			return true;
		} else if (isSignificantlyOlder) {
			return false;
		}

		// Accuracy is a radius in meters, so a negative delta means the new fix is tighter.
		// Example: 30 m against 50 m gives -20, which is more accurate and accepted.
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 100;

		boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			return true;
		}
		return false;
	}

	private boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same provider; a null against a non-null provider does
		// not.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	// To get the date and time in desired format

	String GetDateString(String dateValue) {
		String dateString = "";
		try {
			// Parses the server's date-time text and reformats it with the month as a short name.
			// Any parse failure returns "", and getView uses that to hide the date.
			SimpleDateFormat dateFormate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			Date date = dateFormate.parse(dateValue);
			SimpleDateFormat dateStr = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
			dateString = dateStr.format(date);

			return dateString;
		} catch (Exception ex) {
		}

		return dateString;
	}

	/** call the removal service method to request the removal of the review. */

	protected void getRemoval(final String reviewId, final int insert) {
		if (isNetworkFound()) {
			// isExist is shared with the other calls and is reset here before the worker writes
			// it.
			isExist = false;

			t = new Thread() {
				public void run() {
					try {
						isExist = service.getRemoval(reviewId, deviceId, apiSecret, token);
					} catch (Exception e) {
					}

					if (isExist) {
						mHandler.post(new Runnable() {
							public void run() {
								// Clearing isRun lets the next removal, like or dislike start.
								isRun = false;
								t = null;

								// insert 1 means there is no local row for this review and user
								// yet, so one is created with the removal mark. The column order
								// (like, dislike, removal) matches the cursor columns 1 to 3 that
								// the adapter reads.
								if (insert == 1) {
									dbHelper.insertReview(reviewId, "0", "0", "1", userName);
								} else {
									dbHelper.updateReview(reviewId, "1", dbHelper.reviewRemoval, userName);
								}

								myListAdapter.notifyDataSetChanged();

								new AlertDialog.Builder(ReadShareActivity.this).setTitle("MindPush")
								        .setMessage(service.msg).setCancelable(false)
								        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
									        public void onClick(DialogInterface dialog, int whichButton) {

									        }
								        }).create().show();

							}
						});
					} else {
						mHandler.post(new Runnable() {
							public void run() {
								isRun = false;
								t = null;

								// The session-conflict code leads to the forced logout; any other
								// failure shows the server message.
								if (service.errorCode.equalsIgnoreCase(errorCode)) {
									getForciblyLogout();
								} else {
									new AlertDialog.Builder(ReadShareActivity.this).setMessage(service.msg)
											.setCancelable(false)
									        .setPositiveButton(R.string.alert_dialog_ok,
									        new DialogInterface.OnClickListener() {
										        public void onClick(DialogInterface dialog, int whichButton) {
													// If the server reports that removal was already
													// requested, the mark is stored locally anyway, so
													// the next tap is answered from the database without
													// a server call.
													if (service.msg
													        .equalsIgnoreCase("You have already requested for removal of this thought.")) {
														if (insert == 1) {
															dbHelper.insertReview(reviewId, "0", "0", "1", userName);
														} else {
															dbHelper.updateReview(reviewId, "1", dbHelper.reviewRemoval,
															        userName);
														}

													}

										        }
									        }).create().show();
								}
							}
						});
					}
				}
			};
			t.start();
		} else {
			new AlertDialog.Builder(ReadShareActivity.this).setTitle("MindPush").setMessage(defaultErrorMessage)
					.setCancelable(false).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			}).create().show();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isActionByHardwareKey = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back first closes the overlay and makes the list active again. With no overlay
				// shown, it closes the login chain and this screen.
				if (topUpLayout.getVisibility() == View.VISIBLE) {
					topUpLayout.setVisibility(View.GONE);
					((PullToRefreshListView) getListView()).setActive(true);
				} else {
					RegisterActivity.exit();
					VerificationPasswordActivity.exit();
					exit();
				}
				isActionByHardwareKey = true;
			break;
			default:
			break;
		}
		// Returns true for back, which is fully handled here; for any other key it returns false
		// without calling the superclass.
		return isActionByHardwareKey;
	}

	/*
	 * Called when the user returns from the location settings; starts the
	 * location updates if a provider is now enabled.
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Called when the user returns from the location settings, and repeats the location setup
		// from onCreate.
		String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (provider != null && provider.length() > 0) {
			try {
				if (locationManager == null) {
					locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

				} else {
					// Removes the listener's existing subscription so it is not registered twice.
					locationManager.removeUpdates(mlocListener);
				}

				Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

				if (location != null) {

					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mlocListener);
					lat = location.getLatitude();
					lng = location.getLongitude();
				} else {

					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mlocListener);
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (location != null) {
						lat = location.getLatitude();
						lng = location.getLongitude();
					}
				}
			} catch (Exception e) {
			}
		} else {
			// Still no providers, so the prompt is shown again. This repeats until location is
			// turned on.
			new AlertDialog.Builder(this)
					.setTitle("MindPush")
					.setMessage(
					"It seems location services are not enabled. Please turn on location services " +
							"from Phone settings and try again...")
			        .setCancelable(false)
			        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {
					        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					        startActivityForResult(intent, requestCodes);
				        }
			        }).create().show();
		}

	}

	/*
	 * Call the service method for the getting the UserCount for the Logged in
	 * to the Application and show them also for showing them on widget
	 * providers.
	 */
	public String getUserCount(final String deviceId, final String apiSecret, final String token) {
		if (isNetworkFound()) {
			// A fresh instance on every call. isUserCountCall is cleared to mark the count leg
			// pending.
			serviceUserCount = new WebService();
			isUserCountCall = false;
			t = new Thread() {
				public void run() {

					try {

						// On an exception, userCount keeps its previous value and the code
						// continues.
						userCount = serviceUserCount.getUserCount(distanceFit, String.valueOf(lat), String.valueOf(lng), deviceId, apiSecret, token);

					} catch (Exception e) {
					}

					Log.e("In user count method...", "Response code for this variable " + errorCodeForBaterryDrain
					        + " and service response code is = " + service.errorCode);

					// Checked on the worker thread. getForciblyLogout posts its work to the UI
					// thread, so calling it from here is allowed.
					if (errorCode.equalsIgnoreCase(errorCodeForBaterryDrain)) {
						isReviewCall = false;
						errorCodeForBaterryDrain = "";
						getForciblyLogout();

					} else {

						// A non-null count updates the text and the widgets on the UI thread and
						// marks the count leg done.
						if (userCount != null) {
							mHandler.post(new Runnable() {
								public void run() {
									t = null;
									isUserCountCall = true;
									if (isReviewCall && isUserCall && isUserCountCall)
										iscallServiceMethod = false;
									txtUserCountRead.setText(userCount);
									updateAllWidgetsUser(userCount);
								}
							});
						} else {
							// A null count still marks the count leg done, so the combined guard
							// can be released; the text is changed on the UI thread.
							isUserCountCall = true;
							if (isReviewCall && isUserCall && isUserCountCall)
								iscallServiceMethod = false;
							mHandler.post(new Runnable() {
								public void run() {
									txtUserCountRead.setText(userCount);
								}
							});
						}
					}
				}
			};
			t.start();
			// Returns the count from before the worker runs; the new value only arrives through
			// the posted callback.
			return userCount;
		} else {

			// With no network the guard is cleared directly, which callReviewWebServiceRefresh
			// relies on to show the network toast.
			iscallServiceMethod = false;
			return userCount;
		}
	}

	protected void getUser(final String distance, final String lat, final String lng, final String dId,
	        final String apiSecret, final String token) {
		if (isNetworkFound()) {
			// A fresh service with an empty user list, so a previous call's users are never
			// reused.
			serviceUser = new WebService();
			serviceUser.userInfoXml = new UserInfoXml();
			serviceUser.userInfoXml.userList = new Vector<UserInfo>();
			isUserCall = false;
			isUser = false;
			t = new Thread() {
				public void run() {
					try {
						isUser = serviceUser.getUser(distance, lat, lng, dId, apiSecret, token);
					} catch (Exception e) {

					}

					if (isUser) {

						mHandler.post(new Runnable() {
							public void run() {
								t = null;
								isUserCall = true;
								if (isReviewCall && isUserCall && isUserCountCall)
									iscallServiceMethod = false;
								// userList is null unless this call returned at least one user.
								userList = null;

								if (serviceUser != null && serviceUser.userInfoXml.userList != null
								        && serviceUser.userInfoXml.userList.size() > 0) {
									userList = serviceUser.userInfoXml.userList;

								}

								// While the map is shown, the count text shows the number of users
								// returned and the map is refreshed with that number.
								if (isMapActivity) {

									if (userList != null) {

										int size = userList.size();
										if (size > 0) {
											txtUserCountRead.setText(String.valueOf(size));
											objUserMapActivity.showUserOnMap(String.valueOf(size));
										}

									}

									Log.e("After Refreshing user on map....", "In time call...");
								}

							}
						});
					} else {
						// A failed call still marks the user leg done so the guard can be
						// released.
						isUserCall = true;
						if (isReviewCall && isUserCall && isUserCountCall)
							iscallServiceMethod = false;
					}

				}
			};

			t.start();
		} else {
			iscallServiceMethod = false;
		}

	}

	// Used to get the review count
	String reviewCount = "0";

	/** Create an instance for calling the web service method serviceReviewCount. */
	private WebService serviceReviewCount;

	/**
	 * Gets the count of the reviews newer than reviewId; loads the new reviews
	 * if there are any, otherwise reloads the review list.
	 */
	public String getReviewCount(final String distance, final String lat, final String lng, final String reviewId,
	        final String deviceId, final String apiSecreat, final String token) {
		// Unlike the other calls, this one does not check the network first.
		serviceReviewCount = new WebService();
		t = new Thread() {
			public void run() {

				try {
					// The distance, lat, lng and secret arguments are overridden here by the
					// fields distanceFit and apiSecret; only reviewId and the coordinates given as
					// arguments vary.
					reviewCount = serviceReviewCount.getReviewCount(distanceFit,
					        String.valueOf(lat), String.valueOf(lng), reviewId, deviceId, apiSecret, token);
				} catch (Exception e) {
				}

				if (reviewCount != null) {

					mHandler.post(new Runnable() {
						public void run() {
							t = null;

							// A positive count loads only the reviews newer than reviewId; zero
							// reloads the whole list. Example: "3" leads to searchNewReview, while
							// "0" leads to searchReviews, which replaces reviewList.
							if (Integer.parseInt(reviewCount) > 0) {
								searchNewReview(distance, lat, lng, deviceId, apiSecret, token, reviewId);
							} else {
								searchReviews(distance, String.valueOf(lat),
								        String.valueOf(lng), deviceId, apiSecret, token);
							}
						}
					});

				} else {
					// A null count ends the refresh and releases the guard.
					iscallServiceMethod = false;
				}

			}
		};
		t.start();

		// Returns the count from before the worker runs; the decision above is made in the posted
		// callback.
		return reviewCount;
	}

	/***************************************************/
	/** The onCreateOptionsMenu : Initiate the opctions menu to the showing on the current screen. */
	/***************************************************/
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item id 0 is logout and id 1 opens the refresh-frequency dialog; onOptionsItemSelected
		// switches on these ids.
		menu.add(0, 0, 0, "Logout");
		menu.add(0, 1, 1, "Battery Drain");

		return super.onCreateOptionsMenu(menu);
	}

	/** The onOptionsItemSelected method is called when an option item menu is selected. */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:

				// Logout shares the load guard, so it is refused with a wait message while a feed
				// load is running.
				if (!iscallServiceMethod) {
					iscallServiceMethod = true;
					getLogout();
				} else {
					new AlertDialog.Builder(ReadShareActivity.this)
							.setTitle("MindPush")
							.setMessage("Please wait while we are downloading the feed.")
							.setCancelable(false)
					        .setPositiveButton(R.string.alert_dialog_ok,
							        new DialogInterface.OnClickListener() {
								        public void onClick(DialogInterface dialog, int whichButton) {

								        }
							        }).create().show();
				}
			break;
			case 1:
				// builderSeekBar and alertDialogSeekBar are both set in onCreate, so a non-null
				// builder means the dialog exists.
				if (builderSeekBar != null) {
					alertDialogSeekBar.show();
				}
			break;
			default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/** Looks up the sensor service as a sound handle; not used. */
	private SoundEffectConstants getSound() {

		return (SoundEffectConstants) getSystemService(Context.SENSOR_SERVICE);

	}

	/** Instance of the vibrator for give vibration of alert. */
	private Vibrator getVibrator() {

		// Used for the 500 ms vibration when new reviews arrive.
		return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

	}

	public class MyLocationListener implements LocationListener {

		/** Keeps the best known location and updates lat and lng from it. */
		public void onLocationChanged(Location newLocation) {

			// A fix that is not better pushes the kept best fix into the window again, so the
			// window always moves forward one entry per update.
			betterLocation = isBetterLocation(newLocation, oldLocation);

			if (betterLocation) {
				if (locations.size() > 4) {

					updateLocations(newLocation);
					currentSpeed = calculateSpeed(locations);

				} else {

					locations.add(newLocation);
				}

				oldLocation = newLocation;
			}

			else {
				if (locations.size() > 4) {
					updateLocations(oldLocation);
					currentSpeed = calculateSpeed(locations);

				} else {
					locations.add(oldLocation);
				}
			}

			// oldLocation is never null here, because the first update always passes
			// isBetterLocation and is stored.
			lat = oldLocation.getLatitude();
			lng = oldLocation.getLongitude();

			// If the best fix is at 0,0, which the share button treats as no fix, the newest raw
			// fix is used.
			if (lat == 0 && lng == 0) {
				lat = newLocation.getLatitude();
				lng = newLocation.getLongitude();
			}

		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	public class SetLayout extends AbsoluteLayout.LayoutParams {

		/***
		 * Using for setting the roller Ball Right and left animation according
		 * to the screen size.
		 * */

		public SetLayout(int w, int h, int px, int py) {
			// The arguments are width, height, x and y of an AbsoluteLayout position; only x
			// changes later, to move the ball between panes.
			super(w, h, px, py);
			this.x = px;
			this.y = py;
		}

		/**
		 * Called by the animation end listeners before the params are applied again to rollerBall.
		 */
		public void setX(int pX) {

			this.x = pX;

		}

		public void setY(int pY) {
			this.y = pY;
		}
	}

	// Fling gestures on the roller ball.

	class MyGestureDetector extends SimpleOnGestureListener {

		/** Set the range of animation for fling gesture. */

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Small screen example: a fling from x 100 to x 60 covers 40, more than the 20 px
			// minimum. With the ball at 56, past 40, leftShift runs. Returning true only when an
			// animation starts tells the detector the fling was used.
			int currentX = rollerBall.getLeft();
			try {

				if (isScreenBig == 0) {
					if (e1.getX() - e2.getX() > swipeMinDistance && currentX > 40) {
						rollerBall.startAnimation(leftShift);
						return true;
					} else if (e2.getX() - e1.getX() > swipeMinDistance && currentX < 40) {
						rollerBall.startAnimation(rightShift);
						return true;
					}
				} else {
					// Large screens use 60 as the ball position split, between positions 5 and 85.
					if (e1.getX() - e2.getX() > swipeMinDistance && currentX > 60) {
						rollerBall.startAnimation(leftShift);
						return true;
					} else if (e2.getX() - e1.getX() > swipeMinDistance && currentX < 60) {
						rollerBall.startAnimation(rightShift);
						return true;
					}
				}
			} catch (Exception e) {

			}
			return false;
		}
	}

	/** Perform action if left and right Roller ball button move clicked. */
	public AnimationListener leftShiftAnimation = new AnimationListener() {

		public void onAnimationEnd(Animation animation) {
			// Runs only when the read pane is not already active, so repeated slides do not start
			// repeated loads.
			if (varLeft <= 0) {
				varRight = 0;
				varLeft++;

				// Position 5 is the read position on both screen sizes.
				layout.setX(5);

				rollerBall.setLayoutParams(layout);

				shareLayout.setVisibility(View.GONE);
				readLayout.setVisibility(View.VISIBLE);
				topUpLayout.setBackgroundResource(R.drawable.read_mind_text);
				// The read pane's indicator is selected and the share one cleared.
				donotView.setSelected(false);
				saveView.setSelected(true);

				((PullToRefreshListView) getListView()).mRefreshViewText
				        .setText(R.string.pull_to_refresh_refreshing_label);
				((PullToRefreshListView) getListView()).mRefreshViewProgress.setVisibility(ProgressBar.VISIBLE);
				// Entering the read pane starts the full load unless one is running.
				if (!iscallServiceMethod) {
					iscallServiceMethod = true;
					callReviewAndUserWebService();
				}
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {

		}
	};

	public AnimationListener rightShiftAnimation = new AnimationListener() {

		public void onAnimationEnd(Animation animation) {

			// Runs only when the share pane is not already active; switching to sharing loads
			// nothing.
			if (varRight <= 0) {

				varRight++;
				varLeft = 0;
				if (isScreenBig == 0) {

					// Position 56 on small screens and 85 on large ones, as set in onCreate for
					// the share pane.
					layout.setX(56);
				} else {

					layout.setX(85);
				}
				rollerBall.setLayoutParams(layout);

				readLayout.setVisibility(View.GONE);
				shareLayout.setVisibility(View.VISIBLE);
				topUpLayout.setBackgroundResource(R.drawable.say_mind_text);
				donotView.setSelected(true);
				saveView.setSelected(false);

			}
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {

		}
	};

	/** Perform click action on the Editview for get the focus on the edit view. */
	public OnClickListener onTextboxClick = new OnClickListener() {

		public void onClick(View v) {
			try {
				// Forces focus and the soft keyboard onto the editor when its surrounding
				// container is tapped, with the cursor at the start; failures are ignored.
				editor_with_counter.setNextFocusDownId(editTextShare.getId());
				editTextShare.setCursorVisible(true);
				editTextShare.findFocus();
				editTextShare.requestFocus();
				Selection.setSelection((editTextShare.getText()), 0);
				imm.showSoftInput(editTextShare, 0);
				imm.showSoftInputFromInputMethod(editTextShare.getWindowToken(), 0);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			} catch (Exception e) {

			}
		}
	};

	/***
	 * Set the seek parameter for getting the value of time. The chosen refresh
	 * frequency (at least one minute) is stored in the preferences.
	 * */
	SeekBar.OnSeekBarChangeListener onSeekChange = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {

			Log.e("seekBar.getProgress()", "On Stop Touching" + seekBar.getProgress());

			int progress = seekBar.getProgress();
			// Releasing at 0 stores 1, so the refresh period is never below one minute. The new
			// value only takes effect when the dialog's OK restarts the timer.
			if (progress == 0) {
				progress = 1;
			}
			if (progress > 0) {
				seekProgressView.setText("Frequency : " + String.valueOf(progress) + " minutes");
				seekProcess = progress;
				SharedPreferences.Editor editor = settings.edit();
				// Stored as a string, matching the Integer.parseInt read in onCreate.
				editor.putString("seekProgress", String.valueOf(progress));
				editor.commit();
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			Log.e("ReadshareActivity...", "Before Seek Progess = " + seekProcess);

			// While dragging, the raw value is shown, including 0; the stored minimum of 1 is
			// applied on release.
			seekProgressView.setText("Frequency : " + String.valueOf(progress) + " minutes");

			Log.e("ReadshareActivity...", "After Seek Progess = " + seekProcess);

		}
	};

	/***
	 * Passes the touches on the Roller Ball to the fling gesture detector.
	 * isRun : true while a removal, like or dislike request is running.
	 **/

	boolean isRun = false;

	public OnTouchListener onRollerTouch = new OnTouchListener() {
		// Always returns true, so the ball consumes all of its touches whether or not a fling was
		// found; taps elsewhere are handled by the scroll area's listener.
		public boolean onTouch(View v, MotionEvent event) {
			if (gestureDetector.onTouchEvent(event)) {
				return true;
			}

			return true;
		}

	};

	/** Perform click action on the Asclation mark Button. */
	public OnClickListener asclBttnClick = new OnClickListener() {

		public void onClick(View v) {

			// Toggles the overlay. While it is shown, it is brought to the front and the list is
			// set inactive.
			if (topUpLayout.isShown()) {

				topUpLayout.setVisibility(View.GONE);
				((PullToRefreshListView) getListView()).setActive(true);
			} else {
				topUpLayout.setVisibility(View.VISIBLE);
				topUpLayout.bringToFront();
				((PullToRefreshListView) getListView()).setActive(false);

			}
		}
	};

	public OnItemClickListener showRemovalLayout = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

			// The row's bounds in window coordinates anchor the quick action window at the tapped
			// row.
			int[] xy = new int[2];

			view.getLocationInWindow(xy);
			final Rect rect = new Rect(xy[0], xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight());

			final QuickActionWindow qa = new QuickActionWindow(context, view, rect);

			qa.addItem(getResources().getDrawable(android.R.drawable.ic_menu_mapmode), "Removal",
			        new OnClickListener() {
				        public void onClick(View v) {

				        }
			        });

			qa.show();
		}
	};

	/**
	 * getView method, view are initialized when you are going to listview are
	 * scroll.
	 */

	class MyListAdapter extends BaseAdapter {

		/**
		 * holder is shared by every getView call, and insert is shared by the like and dislike
		 * actions. Each action sets insert just before starting its worker.
		 */
		private Context mContext;
		final LayoutInflater inflater;
		ViewHolder holder;
		int insert = 0;

		public MyListAdapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);

		}

		public int getCount() {
			// Reads the static reviewList, so replacing or changing that Vector changes what the
			// list shows after the next rebind or notify.
			return reviewList.size();
		}

		public boolean areAllItemsEnabled() {
			// False tells the list that some rows may not be enabled.
			return false;
		}

		/**
		 * Returns the position rather than a review; row data is read from reviewList by index.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			if (reviewList.size() > 0 && reviewList != null) {
				// A new holder is made each time but replaced by the stored tag when a view is
				// recycled.
				holder = new ViewHolder();
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.story_board_list_items, null);

					holder.baseItemsLayout = (RelativeLayout) convertView.findViewById(R.id.RelativeLayoutFirst);
					holder.userCommentLay = (RelativeLayout) convertView.findViewById(R.id.userCommentLay);
					holder.baseNameView = (TextView) convertView.findViewById(R.id.TextView01);
					holder.DateText = (TextView) convertView.findViewById(R.id.txtDate);
					holder.baseImageLike = (ImageView) convertView.findViewById(R.id.ImgViewLike);
					holder.likeText = (TextView) convertView.findViewById(R.id.txtLikeCount);
					convertView.setHorizontalFadingEdgeEnabled(true);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.baseNameView.setText(reviewList.get(position).reviewText);

				// The total of likes and dislikes; this total, not the difference, is shown next
				// to the icon.
				likeDislikeCount = reviewList.get(position).like + reviewList.get(position).disLike;

				avgCount = 50;

				// The like share in percent, using integer division. Example: 3 likes and 1
				// dislike give 300 / 4 = 75, green. 1 and 1 give 50, blue. 2 and 3 give 40, red.
				// With no votes the default of 50 shows blue.
				if (likeDislikeCount > 0)
					avgCount = (reviewList.get(position).like * 100) / likeDislikeCount; // calculate
																							// average
																							// according
																							// to
																							// like
																							// and
																							// dislike
																							// count

				if (avgCount > 50) {
					holder.baseImageLike.setBackgroundResource(R.drawable.green);
				} else if (avgCount == 50) {
					holder.baseImageLike.setBackgroundResource(R.drawable.blue);
				} else {
					holder.baseImageLike.setBackgroundResource(R.drawable.red);
				}

				holder.likeText.setText(String.valueOf(likeDislikeCount));

				// Rows from the current load hide a date that fails to parse and use the normal
				// text color. Rows beyond reviewListSize always use the dimmed color and show the
				// date.
				if (position < reviewListSize) {

					if (GetDateString(reviewList.get(position).dateTime).equalsIgnoreCase("")) {
						holder.baseNameView.setTextColor(getResources().getColor(R.color.text_color));
						holder.DateText.setVisibility(View.GONE);
					} else {
						// The dimmed style uses alpha 100 out of 255.
						holder.baseNameView.setTextColor(Color.argb(100, 77, 93, 118));
						holder.DateText.setVisibility(View.VISIBLE);
						holder.DateText.setTextColor(Color.argb(100, 77, 93, 118));
						holder.DateText.setText(GetDateString(reviewList.get(position).dateTime));
					}
				} else {

					holder.baseNameView.setTextColor(Color.argb(100, 77, 93, 118));
					holder.DateText.setVisibility(View.VISIBLE);
					holder.DateText.setTextColor(Color.argb(100, 77, 93, 118));
					holder.DateText.setText(GetDateString(reviewList.get(position).dateTime));
				}

				// Listeners are attached again on every bind, capturing this position, so a
				// recycled view acts on the row it now shows. Taps are ignored while the overlay
				// is visible.
				holder.baseNameView.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {

						if (topUpLayout.getVisibility() == View.GONE) {

							callOnclickOnTextAndIcon(view, position);
						}
					}
				});

				holder.baseImageLike.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {

						if (topUpLayout.getVisibility() == View.GONE) {
							callOnclickOnTextAndIcon(view, position);
						}
					}
				});
			}

			return convertView;
		}

		/**
		 * Shows the quick action window with the removal, like and dislike
		 * actions for the review at the given position.
		 */

		private void callOnclickOnTextAndIcon(final View view, final int position) {
			// Anchors the quick action window to the tapped view's bounds in window coordinates.
			int[] xy = new int[2];
			view.getLocationInWindow(xy);
			Rect rect = new Rect(xy[0], xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight());

			final QuickActionWindow qa = new QuickActionWindow(context, view, rect);

			qa.addItem(R.drawable.removal_icon, R.string.removal, new OnClickListener() {
				public void onClick(View v) {
					// isRun allows one removal, like or dislike at a time. It is cleared by the
					// request's callbacks or by the "already" dialogs.
					if (!isRun) {
						reviewPostion = position;
						isRun = true;
						cursor = dbHelper.getDataFromMindPush(reviewList.get(reviewPostion).reviewId, userName);
						// No local row leads to getRemoval with insert 1. A row without the
						// removal mark leads to an update with insert 0. A row marked in column 3
						// is answered locally.
						if (cursor.getCount() > 0) {
							cursor.moveToFirst();

							if (cursor.getString(3).equalsIgnoreCase("1")) {
								new AlertDialog.Builder(ReadShareActivity.this)
										.setMessage("You have already requested for removal of this thought.")
										.setCancelable(false)
								        .setPositiveButton(R.string.alert_dialog_ok,
								        new DialogInterface.OnClickListener() {
									        public void onClick(DialogInterface dialog, int whichButton) {
												isRun = false;
									        }
								        }).create().show();
							} else {
								getRemoval(reviewList.get(reviewPostion).reviewId, 0);
							}
						} else {
							getRemoval(reviewList.get(reviewPostion).reviewId, 1);
						}
						cursor.close();
					} else {
						new AlertDialog.Builder(ReadShareActivity.this).setTitle("MindPush")
								.setMessage("Request has already been sent for a comment, Please wait...")
								.setCancelable(false)
						        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
							        public void onClick(DialogInterface dialog, int whichButton) {

							        }
						        }).create().show();
					}
					// The window closes whichever branch ran.
					qa.dismiss();
				}
			});

			// The like count shown in the window is taken when the window opens.
			qa.addItem(R.drawable.like_icon, "Like", String.valueOf(reviewList.get(position).like),
			        new OnClickListener() {
				        public void onClick(View v) {
					        if (!isRun) {
						        reviewPostion = position;
						        isRun = true;
						        isExist = false;
						        // The worker is built here but only started after the local check
						        // below, which also sets insert.
						        t = new Thread() {
							        public void run() {

								        try {
									        isExist = service.getLikeReview(reviewList.get(reviewPostion).reviewId,
									                deviceId, apiSecret, token);
								        } catch (Exception e) {
								        }

								        // On success the like is recorded locally: a new row when
								        // none existed (insert 1), otherwise an update of the like
								        // column.
								        if (isExist) {
									        mHandler.post(new Runnable() {

										        public void run() {

											        isRun = false;
											        t = null;
											        if (insert == 1) {
												        dbHelper.insertReview(reviewList.get(reviewPostion).reviewId, "1",
												                "0", "0", userName);
											        } else {
												        dbHelper.updateReview(reviewList.get(reviewPostion).reviewId, "1",
												                dbHelper.reviewLike, userName);
											        }

										        }
									        });

								        } else {
									        mHandler.post(new Runnable() {
										        public void run() {
											        isRun = false;
											        t = null;

											        // The count is changed on the object already in the
											        // list. Removing and adding it at the same index keeps
											        // its place.
											        reviewInfo = reviewList.get(reviewPostion);
											        // Undoes the increment made before the request;
											        // example: 4 shown as 5 returns to 4.
											        reviewInfo.like = reviewInfo.like - 1;
											        reviewList.remove(reviewPostion);
											        reviewList.add(reviewPostion, reviewInfo);
											        myListAdapter.notifyDataSetChanged();

											        Log.e("Forcibly message from server = " + service.msg, " Error code..."
											                + service.errorCode);

											        if (service.errorCode.equalsIgnoreCase(errorCode)) {
												        getForciblyLogout();
											        } else {
												        new AlertDialog.Builder(ReadShareActivity.this)
														        .setMessage(service.msg)
														        .setCancelable(false)
												                .setPositiveButton(R.string.alert_dialog_ok,
												                new DialogInterface.OnClickListener() {
													                public void onClick(DialogInterface dialog,
													                        int whichButton) {

														                // If the server reports the like already exists, it
														                // is stored locally so later taps are refused
														                // without a call.
														                if (service.msg
														                        .equalsIgnoreCase("You have already liked this thought.")) {
															                if (insert == 1) {
																                dbHelper.insertReview(
																                        reviewList.get(reviewPostion).reviewId,
																                        "1", "0", "0", userName);
															                } else {
																                dbHelper.updateReview(
																                        reviewList.get(reviewPostion).reviewId,
																                        "1", dbHelper.reviewLike, userName);
															                }
														                }

													                }
												                }).create().show();
											        }
										        }
									        });
								        }
							        }
						        };

						        cursor = dbHelper.getDataFromMindPush(reviewList.get(reviewPostion).reviewId, userName);
						        if (cursor.getCount() > 0) {
							        cursor.moveToFirst();

							        // Column 1 holds the like mark; "1" means this user already
							        // liked the review.
							        if (cursor.getString(1).equalsIgnoreCase("1")) {
								        new AlertDialog.Builder(ReadShareActivity.this)
										        .setMessage("You have already liked this thought.")
										        .setCancelable(false)
								                .setPositiveButton(R.string.alert_dialog_ok,
										                new DialogInterface.OnClickListener() {
											                public void onClick(DialogInterface dialog, int whichButton) {
												                isRun = false;
											                }
										                }).create().show();

							        } else {
								        reviewInfo = reviewList.get(reviewPostion);
								        // The count goes up before the server answers; example: 4
								        // likes show as 5 right away and return to 4 if the
								        // request fails.
								        reviewInfo.like = reviewInfo.like + 1;
								        reviewList.remove(reviewPostion);
								        reviewList.add(reviewPostion, reviewInfo);
								        myListAdapter.notifyDataSetChanged();
								        insert = 0;
								        t.start();
							        }
						        } else {
							        reviewInfo = reviewList.get(reviewPostion);
							        reviewInfo.like = reviewInfo.like + 1;
							        reviewList.remove(reviewPostion);
							        reviewList.add(reviewPostion, reviewInfo);
							        myListAdapter.notifyDataSetChanged();
							        // No local row exists, so the success callback inserts one
							        // instead of updating.
							        insert = 1;
							        t.start();
						        }
						        cursor.close();
					        } else {
						        new AlertDialog.Builder(ReadShareActivity.this).setTitle("MindPush")
								        .setMessage("Request has already been sent for a comment, Please wait...")
								        .setCancelable(false)
						                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
							                public void onClick(DialogInterface dialog, int whichButton) {

							                }
						                }).create().show();
								}
					        qa.dismiss();
				        }
			        });

			// Mirrors the like action, using the dislike count, cursor column 2 and the dislike
			// column of the local row.
			qa.addItem(R.drawable.dislikeicon, "DisLike", String.valueOf(reviewList.get(position).disLike),
			        new OnClickListener() {
				        public void onClick(View v) {
					        if (!isRun) {
						        reviewPostion = position;
						        isRun = true;
						        isExist = false;
						        t = new Thread() {
							        public void run() {
								        try {
									        isExist = service.getDisLikeReview(reviewList.get(reviewPostion).reviewId,
									                deviceId, apiSecret, token);
								        } catch (Exception e) {
									        e.printStackTrace();
								        }

								        if (isExist) {
									        mHandler.post(new Runnable() {

										        public void run() {
											        isRun = false;
											        t = null;
											        if (insert == 1) {
												        dbHelper.insertReview(reviewList.get(reviewPostion).reviewId, "0",
												                "1", "0", userName);
											        } else {
												        dbHelper.updateReview(reviewList.get(reviewPostion).reviewId, "1",
												                dbHelper.reviewDislike, userName);
											        }

										        }
									        });

								        } else {
									        mHandler.post(new Runnable() {
										        public void run() {
											        isRun = false;
											        t = null;
											        reviewInfo = reviewList.get(reviewPostion);
											        // Undoes the increment made before the request.
											        reviewInfo.disLike = reviewInfo.disLike - 1;
											        reviewList.remove(reviewPostion);
											        reviewList.add(reviewPostion, reviewInfo);
											        myListAdapter.notifyDataSetChanged();

											        Log.e("Forcibly message from server = " + service.msg, " Error code..."
											                + service.errorCode);

											        if (service.errorCode.equalsIgnoreCase(errorCode)) {
												        getForciblyLogout();
											        } else {
												        new AlertDialog.Builder(ReadShareActivity.this)
														        .setMessage(service.msg)
														        .setCancelable(false)
												                .setPositiveButton(R.string.alert_dialog_ok,
												                new DialogInterface.OnClickListener() {
													                public void onClick(DialogInterface dialog,
													                        int whichButton) {

														                // If the server reports the dislike already exists,
														                // it is stored locally so later taps are refused
														                // without a call.
														                if (service.msg
														                        .equalsIgnoreCase("You have already disliked this thought.")) {
															                if (insert == 1) {
																                dbHelper.insertReview(
																                        reviewList.get(reviewPostion).reviewId,
																                        "0", "1", "0", userName);
															                } else {
																                dbHelper.updateReview(
																                        reviewList.get(reviewPostion).reviewId,
																                        "1", dbHelper.reviewDislike,
																                        userName);
															                }

														                }
													                }
												                }).create().show();
											        }
										        }
									        });
								        }
							        }
						        };

						        cursor = dbHelper.getDataFromMindPush(reviewList.get(reviewPostion).reviewId, userName);
						        if (cursor.getCount() > 0) {
							        cursor.moveToFirst();

							        // Column 2 holds the dislike mark; "1" means this user already
							        // disliked the review.
							        if (cursor.getString(2).equalsIgnoreCase("1")) {
								        new AlertDialog.Builder(ReadShareActivity.this)
										        .setMessage("You have already disliked this thought.")
										        .setCancelable(false)
								                .setPositiveButton(R.string.alert_dialog_ok,
								                new DialogInterface.OnClickListener() {
									                public void onClick(DialogInterface dialog, int whichButton) {
										                isRun = false;
									                }
								                }).create().show();

							        } else {

								        reviewInfo = reviewList.get(reviewPostion);
								        // The count goes up before the server answers and is
								        // decremented again if the request fails.
								        reviewInfo.disLike = reviewInfo.disLike + 1;
								        reviewList.remove(reviewPostion);
								        reviewList.add(reviewPostion, reviewInfo);
								        myListAdapter.notifyDataSetChanged();
								        insert = 0;
								        t.start();
							        }
						        } else {
							        reviewInfo = reviewList.get(reviewPostion);
							        reviewInfo.disLike = reviewInfo.disLike + 1;
							        reviewList.remove(reviewPostion);
							        reviewList.add(reviewPostion, reviewInfo);
							        myListAdapter.notifyDataSetChanged();
							        insert = 1;
							        t.start();
						        }
						        cursor.close();
					        } else {
						        new AlertDialog.Builder(ReadShareActivity.this).setTitle("MindPush")
						                .setMessage("Request has already been sent for a comment, Please wait...")
						                .setCancelable(false)
						                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
							                public void onClick(DialogInterface dialog, int whichButton) {

							                }
						                }).create().show();
					        }
					        qa.dismiss();
				        }
			        });
			// Shows the removal, like and dislike actions, anchored to the tapped row.
			qa.show();

		}

	}

	/**
	 * Opens the user map, once, when the user count views are clicked.
	 */

	public OnClickListener userMapActivity = new OnClickListener() {

		public void onClick(View v) {

			// The flag is set before starting the map, so repeated taps open it once and
			// onUserLeaveHint does not close the screens meanwhile.
			if (!userMapActivityShow) {
				userMapActivityShow = true;
				Intent intent = new Intent(ReadShareActivity.this, UserMapActivity.class);
				startActivity(intent);
			}
		}
	};

	/***
	 * Shows the number of characters left and enables the share button once
	 * text is entered.
	 **/
	private final TextWatcher mTextEditorWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The share button is enabled once any text is typed; emptying the field does not
			// disable it again.
			if (s.length() > 0) {
				imageButtonShare.setEnabled(true);
			}

			// Counts down from 200; example: 150 characters show 50.
			text_counter.setText(String.valueOf(200 - s.length()));
		}

		public void afterTextChanged(Editable s) {

		}
	};

	/*
	 * Shows the network error (0) or the forced logout message (1).
	 */
	private Handler myServiceErrorMessageHandler = new Handler() {

		// Created with the field, on the main thread, so messages sent from the Timer thread or
		// workers show their toasts on the UI thread.
		@Override
		public void handleMessage(Message msg) {
			Log.e("Service message what value is i==== ", String.valueOf(msg.what));
			
			if (msg.what == 0) {
				Toast.makeText(context, defaultErrorMessage, Toast.LENGTH_LONG).show();
			} else if (msg.what == 1) {
				Toast.makeText(context, forceFullyLogoutMessage, Toast.LENGTH_LONG).show();
			}

		}
	};

	/**
	 * Perform action when click on the Share button on Top up Mindpush for
	 * writing something about the user mind at this time.
	 */

	public OnClickListener shareBttnClick = new OnClickListener() {

		public void onClick(View v) {

			String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

			// Sharing needs three things: an enabled location provider, non-blank trimmed text and
			// a fix other than 0,0. Each missing one gets its own dialog.
			if (provider != null && provider.length() > 0) {
				String strReviewText = editTextShare.getText().toString();
				if (strReviewText != null) {
					strReviewText = strReviewText.trim();
				} else {
					strReviewText = "";
				}

				if (TextUtils.isEmpty(strReviewText)) {
					showAlertDialog("Please enter thought to share...");
				} else if (lat == 0 && lng == 0) {
					showGPSAlert("Coordinates not found. Please try again...");
				} else {
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard before the progress dialog appears.
					im.hideSoftInputFromWindow(editTextShare.getWindowToken(), 0);

					// A share already running (isShare) makes the tap do nothing.
					if (!isShare) {
						shareReview(strReviewText, String.valueOf(lat), String.valueOf(lng), deviceId, apiSecret, token);
					}
				}

			} else {
				new AlertDialog.Builder(ReadShareActivity.this)
						.setTitle("MindPush")
						.setMessage(
						"It seems location services are not enabled. Please turn on location " +
								"services from Phone settings and try again...")
				        .setCancelable(false)
				        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int whichButton) {
						        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						        startActivityForResult(intent, requestCodes);
					        }
				        }).create().show();
			}

		}
	};

	/***
	 * Runs on pull to refresh and reloads the reviews and users.
	 * 
	 * */

	private class GetDataTask extends AsyncTask<Void, Void, Vector<ReviewInfo>> {

		protected Vector<ReviewInfo> doInBackground(Void... params) {

			// No network work happens here; the background step only hands back the current list.
			return reviewList;

		}

		@Override
		protected void onPostExecute(Vector<ReviewInfo> result) {
			// Runs on the UI thread. If a load is already running, nothing new starts, and that
			// load's searchReviews callback ends the refresh header.
			if (!iscallServiceMethod) {
				iscallServiceMethod = true;
				callReviewAndUserWebService();
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Define the View Holder for creating the holder of the List view for all
	 * gallery views.
	 */
	class ViewHolder {

		/**
		 * Views looked up once per inflated row and kept as the row's tag for reuse.
		 */
		RelativeLayout baseItemsLayout, userCommentLay;
		TextView baseNameView, DateText, likeText;
		ImageView baseImageLike;

	}

	/**
	 * Fling threshold and the time window used to compare locations.
	 **/
	private static final int swipeMinDistance = 20, twoMinutes = 60000;
	/**
	 * Static, so it outlives an instance. Every place that schedules it cancels and purges the old
	 * timer first, and both logout paths and onDestroy cancel it.
	 */
	private static Timer timer;

}
