/*
 * Checks the sign-in screen against the test server set up in AppTestBase. start launches the
 * screen from the package's launch intent and lets its animations end. getIn fills the form, taps
 * the button and returns the next dialog's message. signInThrough does the same, but waits for the
 * screen to finish. The tests cover the form after the animations, the skip for a user already
 * signed in, form checks, server errors, kept preferences and the roller ball's save choice.
 */
package and.mind.coon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginActivityTest extends AppTestBase {

	ActivityController<LoginActivity> controller;

	LoginActivity start() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Makes sure the launcher entry is this activity, so the tests start the screen a user
		// would see.
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		controller = Robolectric.buildActivity(LoginActivity.class, launch).setup();
		// Ten seconds lets the opening animations end, after which the form is visible.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		return controller.get();
	}

	String getIn(LoginActivity activity, String email, String password) throws InterruptedException {
		((EditText) activity.findViewById(R.id.EditTextUserEmail)).setText(email);
		((EditText) activity.findViewById(R.id.EditTextPassword)).setText(password);
		// The dialog showing before the tap is kept, so awaitDialog waits for a new one instead of
		// returning an old message.
		android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		activity.findViewById(R.id.ImageButtonGetIn).performClick();
		return awaitDialog(before);
	}

	void signInThrough(LoginActivity activity, String email, String password) throws InterruptedException {
		((EditText) activity.findViewById(R.id.EditTextUserEmail)).setText(email);
		((EditText) activity.findViewById(R.id.EditTextPassword)).setText(password);
		activity.findViewById(R.id.ImageButtonGetIn).performClick();
		// The screen finishing is the sign that the sign-in went through and the next screen was
		// started.
		waitFor(() -> activity.isFinishing());
	}

	@Test
	public void launcherOpensLoginFormAfterItsAnimations() {
		LoginActivity activity = start();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loginLayout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.yellowBelowLayout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.blueBelowLayout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.logoLayout).getVisibility());
	}

	@Test
	public void signedInUserGoesStraightToReadPane() {
		// islogout set to 0 marks an open session, which makes the screen go on without showing
		// the form.
		prefs().edit().putString("islogout", "0").commit();
		Intent next = shadowOf(start()).getNextStartedActivity();
		assertEquals(ReadShareActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Read", next.getType());
	}

	@Test
	public void getInChecksTheForm() throws Exception {
		LoginActivity activity = start();
		assertEquals("Please enter your Email to continue.", getIn(activity, "", "secret"));
		assertEquals("Incorrect or invalid email address. Please try again...", getIn(activity, "ann@", "secret"));
		assertEquals("Please enter your password to continue.", getIn(activity, "ann@example.com", ""));
		// This address passes the form checks but was never registered, so the message comes from
		// the server.
		assertEquals("This email is not registered.", getIn(activity, "ann@example.com", "secret"));
	}

	@Test
	public void getInSignsInAndOpensReadPane() throws Exception {
		String[] session = register("ann@example.com", "secret", LAT, LNG);
		// a token kept from an earlier session is not used again
		prefs().edit().putString("token", "stale").putString("devicenumber", session[1]).commit();
		LoginActivity activity = start();
		signInThrough(activity, "ann@example.com", "secret");
		assertTrue(activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReadShareActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Read", next.getType());
		// Records the open session that signedInUserGoesStraightToReadPane relies on.
		assertEquals("0", prefs().getString("islogout", "1"));
		assertEquals("ann@example.com", prefs().getString("username", ""));
		// -1 is the default returned when no device number is stored, so this proves that one was
		// stored.
		assertFalse(prefs().getString("devicenumber", "-1").equals("-1"));
		assertTrue(LoginActivity.isLogin);
		controller.destroy();
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// After destroy, no GPS location requests remain registered.
		assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		register("ann@example.com", "secret", LAT, LNG);
		assertEquals("Wrong password. Please try again.", getIn(start(), "ann@example.com", "guess"));
		// A failed sign-in records no open session.
		assertEquals("1", prefs().getString("islogout", "1"));
	}

	@Test
	public void rollerBallKeepsLoginForNextStart() throws Exception {
		register("ann@example.com", "secret", LAT, LNG);
		LoginActivity activity = start();
		// Tapping the track's left end moves the ball to the save side, which selects
		// TextViewSave.
		tapRollerTrackLeft(activity.findViewById(R.id.AbsoluteLayoutScroll));
		assertTrue(activity.findViewById(R.id.TextViewSave).isSelected());
		assertFalse(activity.findViewById(R.id.TextViewDonot).isSelected());
		signInThrough(activity, "ann@example.com", "secret");
		// The save choice is stored as issaved 0.
		assertEquals("0", prefs().getString("issaved", ""));

		// Marking the session as ended makes the next start show the form, now filled from the
		// kept login.
		prefs().edit().putString("islogout", "1").commit();
		LoginActivity next = start();
		assertEquals("ann@example.com", ((EditText) next.findViewById(R.id.EditTextUserEmail)).getText().toString());
		assertEquals("secret", ((EditText) next.findViewById(R.id.EditTextPassword)).getText().toString());
		assertTrue(next.findViewById(R.id.TextViewSave).isSelected());

		// Flinging right picks the other choice; after the next sign-in, issaved becomes 1 and the
		// stored password is removed.
		flingRollerRight(next.findViewById(R.id.RollerBall));
		assertTrue(next.findViewById(R.id.TextViewDonot).isSelected());
		signInThrough(next, "ann@example.com", "secret");
		assertEquals("1", prefs().getString("issaved", ""));
		assertFalse(prefs().contains("password"));
	}
}
