package and.mind.coon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import and.mind.service.DeviceIdHandler;
import and.mind.service.WebService;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.WebServiceStub;

/**
 * Runs each test against a fresh web service stand-in, with the app's shared state as at a first
 * start and the device at a known place.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	static final String SECRET = "YOUR_API_SECRET";
	static final double LAT = 51.5, LNG = -0.12;
	final AtomicLong now = new AtomicLong(System.currentTimeMillis());
	WebServiceStub server;
	Application app;
	ActivityController<ReadShareActivity> readShare;

	@Before
	public void startServer() throws Exception {
		server = new WebServiceStub(SECRET, now::get);
		System.setProperty("webservice.url", "http://localhost:" + server.start(0) + "/");
		app = RuntimeEnvironment.getApplication();
		ReadShareActivity.reviewList = new Vector<and.mind.model.ReviewInfo>();
		ReadShareActivity.userList = null;
		ReadShareActivity.userCount = "0";
		ReadShareActivity.readShareActivity = null;
		ReadShareActivity.isMapActivity = false;
		ReadShareActivity.userMapActivityShow = false;
		ReadShareActivity.lat = 0;
		ReadShareActivity.lng = 0;
		LoginActivity.isLogin = false;
		LoginActivity.isRead = false;
		LoginActivity.activity = null;
		UserMapActivity.userMapActivity = null;
		DeviceIdHandler._deviceId = null;
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_PHONE_STATE);
		placeDevice(LAT, LNG);
	}

	@After
	public void stopServer() throws Exception {
		// lets calls still under way end while the stand-in answers, so none fails into a later test
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		server.stop();
		if (refreshTimer() != null) {
			refreshTimer().cancel();
		}
	}

	Timer refreshTimer() throws ReflectiveOperationException {
		Field timer = ReadShareActivity.class.getDeclaredField("timer");
		timer.setAccessible(true);
		return (Timer) timer.get(null);
	}

	void placeDevice(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	SharedPreferences prefs() {
		return app.getSharedPreferences(app.getString(R.string.settings_filename), 0);
	}

	/** Runs what the app's worker threads post until the condition holds. */
	void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Waits for a dialog other than the one shown before and returns its message. */
	String awaitDialog(AlertDialog before) throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Registers an account through the app's WebService; returns its token and device number. */
	String[] register(String email, String password, double lat, double lng) {
		WebService service = new WebService();
		String token = service.getToken(SECRET, null, email, password, "1");
		String device = service.getDeviceRegistered("", SECRET, token);
		assertTrue(service.msg, service.getRegisteredUser(email, password, device, SECRET, token));
		assertTrue(service.getUsersLogin(email, password, device, SECRET, token, lat, lng));
		return new String[] { token, device };
	}

	/** Keeps a signed-in account in the preferences, as a sign-in does. */
	String[] signIn(String email, String password) {
		String[] session = register(email, password, LAT, LNG);
		prefs().edit().putString("token", session[0]).putString("devicenumber", session[1])
				.putString("username", email).putString("password", password).putString("islogout", "0").commit();
		LoginActivity.isLogin = true;
		return session;
	}

	ReadShareActivity startReadShare(String pane) throws InterruptedException {
		Intent intent = new Intent(app, ReadShareActivity.class);
		intent.setType(pane);
		readShare = Robolectric.buildActivity(ReadShareActivity.class, intent).setup();
		return readShare.get();
	}

	/** Lets the main looper run what is due within the next second, layout passes among them. */
	void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Taps the roller ball's track at its left end, and lets the ball's slide end. */
	void tapRollerTrackLeft(View track) {
		long t = SystemClock.uptimeMillis();
		track.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		settle();
	}

	/** Flings the roller ball to the right, and lets its slide end. */
	void flingRollerRight(View ball) {
		long t = SystemClock.uptimeMillis();
		ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 10, 0));
		ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 25, 10, 0));
		ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 45, 10, 0));
		settle();
	}

	/** Posts thoughts "old 1" to "old count" as another user, and lets two days pass. */
	void postOld(String[] session, int count) {
		for (int i = 1; i <= count; i++) {
			post(session, "old " + i, LAT);
		}
		now.addAndGet(2 * 24 * 3600 * 1000L);
	}

	/** Posts a thought as another user at a latitude, through the app's WebService. */
	void post(String[] session, String text, double lat) {
		assertTrue(new WebService().shareReviews(text, String.valueOf(lat), String.valueOf(LNG), session[1], SECRET,
				session[0]));
	}
}
