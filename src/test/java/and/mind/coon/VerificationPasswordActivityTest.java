/*
 * Covers both panes of the password screen. The recovery pane is reached through the login form's
 * forgot-password picture; it checks the email typed, then swaps to the verify pane, whose Done
 * button closes the screen. The verify pane can also be opened directly with a screen extra of 0
 * and a userName, and then Done opens the Share pane. recovery() and yes() are the steps the tests
 * share.
 */
package and.mind.coon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class VerificationPasswordActivityTest extends AppTestBase {

	VerificationPasswordActivity start(Intent intent) {
		return Robolectric.buildActivity(VerificationPasswordActivity.class, intent).setup().get();
	}

	/** Opens the recovery screen the way the login form's forgot-password picture does. */
	VerificationPasswordActivity recovery() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forgotPassword).performClick();
		// The intent that the login form recorded is used as is, so the screen starts with
		// whatever extras that tap put on it.
		return start(shadowOf(login).getNextStartedActivity());
	}

	String yes(VerificationPasswordActivity activity, String email) throws InterruptedException {
		((EditText) activity.findViewById(R.id.EditTextUserEmail)).setText(email);
		// As in RegisterActivityTest, the dialog showing before the click is passed on to
		// awaitDialog. recoveryChecksTheEmail reuses one activity for three calls.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		activity.findViewById(R.id.ImageButtonYes).performClick();
		return awaitDialog(before);
	}

	@Test
	public void recoveryChecksTheEmail() throws Exception {
		VerificationPasswordActivity activity = recovery();
		// Opened from the login form, only the recovery pane shows.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.RecoveryLayout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.VerifyLayout).getVisibility());
		assertEquals("Please enter your Email to continue.", yes(activity, ""));
		assertEquals("Incorrect or invalid email address. Please try again...", yes(activity, "cy@"));
		// A well-formed email that no register call has added gives the not-registered message.
		assertEquals("This email is not registered.", yes(activity, "cy@example.com"));
	}

	@Test
	public void recoveryShowsVerifyPaneAndDoneCloses() throws Exception {
		register("cy@example.com", "pw", LAT, LNG);
		VerificationPasswordActivity activity = recovery();
		((EditText) activity.findViewById(R.id.EditTextUserEmail)).setText("cy@example.com");
		activity.findViewById(R.id.ImageButtonYes).performClick();
		// The pane swap follows the click only after some delay, so visibility is polled rather
		// than asserted at once.
		waitFor(() -> activity.findViewById(R.id.VerifyLayout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.RecoveryLayout).getVisibility());
		// getCreatedFromResId names the drawable the message image was built from; here it is the
		// forgot-password picture.
		assertEquals(R.drawable.forgot_password,
				shadowOf(activity.findViewById(R.id.ImgViewVerifyMsg).getBackground()).getCreatedFromResId());
		activity.findViewById(R.id.ImageButtonDone2).performClick();
		// On this path Done finishes the screen at once, with no wait needed.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void verifyDoneOpensSharePane() throws Exception {
		signIn("cy@example.com", "pw");
		Intent intent = new Intent(app, VerificationPasswordActivity.class);
		// A screen extra of 0 with a userName opens the verify pane directly, as the two asserts
		// below check.
		intent.putExtra("screen", 0);
		intent.putExtra("userName", "cy@example.com");
		VerificationPasswordActivity activity = start(intent);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.VerifyLayout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.RecoveryLayout).getVisibility());
		activity.findViewById(R.id.ImageButtonDone2).performClick();
		// peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below can
		// still take it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReadShareActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Share", next.getType());
	}
}
