/*
 * Drives the registration screen under Robolectric. Each test fills the email, password and
 * confirm fields, clicks the okay button, and then checks one of two outcomes: the dialog text
 * that appears, or the activity started next and the preferences written. start() and okay() are
 * the steps the tests share. The last test first calls register with the same email, so the form's
 * submission is refused with the message asserted.
 */
package and.mind.coon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class RegisterActivityTest extends AppTestBase {

	String okay(RegisterActivity activity, String email, String password, String confirm) throws InterruptedException {
		((EditText) activity.findViewById(R.id.EditTextUserEmail)).setText(email);
		((EditText) activity.findViewById(R.id.EditTextPassword)).setText(password);
		((EditText) activity.findViewById(R.id.EditTextConfirmPassword)).setText(confirm);
		// The latest dialog is read before the click and handed to awaitDialog. okayChecksTheForm
		// calls okay five times on one activity, so earlier dialogs are still around when later
		// clicks happen.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		activity.findViewById(R.id.ImageButtonOkay).performClick();
		return awaitDialog(before);
	}

	RegisterActivity start() {
		// setup() runs the activity through create, start and resume, so its views exist and
		// respond to performClick.
		return Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	@Test
	public void registerTextOnLoginFormOpensRegistration() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.TextViewloginMsg).performClick();
		// getNextStartedActivity returns the intent that Robolectric recorded; no second activity
		// is actually launched.
		assertEquals(RegisterActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void okayChecksTheForm() throws Exception {
		RegisterActivity activity = start();
		// Each case breaks exactly one rule while keeping the earlier ones, so the asserts fix the
		// order of the checks: an empty email, then a malformed one, then an empty password, then
		// an empty confirm, then a mismatch.
		assertEquals("Please enter your Email to continue.", okay(activity, "", "a", "a"));
		assertEquals("Incorrect or invalid email address. Please try again...", okay(activity, "bob.example.com", "a", "a"));
		assertEquals("Please enter your password to continue.", okay(activity, "bob@example.com", "", "a"));
		assertEquals("Please enter your confirm password to continue.", okay(activity, "bob@example.com", "a", ""));
		assertEquals("Error, password fields do not match. Please try again...", okay(activity, "bob@example.com", "a", "b"));
	}

	@Test
	public void okayRegistersAndOpensReadPane() throws Exception {
		RegisterActivity activity = start();
		((EditText) activity.findViewById(R.id.EditTextUserEmail)).setText("bob@example.com");
		((EditText) activity.findViewById(R.id.EditTextPassword)).setText("pw");
		((EditText) activity.findViewById(R.id.EditTextConfirmPassword)).setText("pw");
		activity.findViewById(R.id.ImageButtonOkay).performClick();
		// The activity is not finished right after the click, so the test polls until it is before
		// reading the intent it started.
		waitFor(() -> activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReadShareActivity.class.getName(), next.getComponent().getClassName());
		// The intent type picks the pane that ReadShareActivity shows; "Read" here, against
		// "Share" after verification.
		assertEquals("Read", next.getType());
		// Defaults are chosen to differ from the expected values: islogout reads as 1 unless it
		// was written as 0, and the password must not be stored at all.
		assertEquals("0", prefs().getString("islogout", "1"));
		assertEquals("bob@example.com", prefs().getString("username", ""));
		assertFalse(prefs().contains("password"));
	}

	@Test
	public void emailAlreadyRegisteredShowsServerMessage() throws Exception {
		register("bob@example.com", "pw", LAT, LNG);
		assertEquals("This email is already registered.", okay(start(), "bob@example.com", "pw", "pw"));
	}
}
