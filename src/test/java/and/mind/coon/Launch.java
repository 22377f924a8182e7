/*
 * Starts the launcher activity under Robolectric and runs ten seconds of its main looper so that
 * timed animations end. It then prints an indented tree of the views that are shown. print walks
 * the tree depth first, writing a line for each view with an app id or text and indenting that
 * view's children one step further.
 */
package and.mind.coon;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as its launcher does, against the web service stand-in, and prints what the
 * screen shows once the opening animations have ended. Run with: mvn -q test -Dtest=Launch
 */
public class Launch extends AppTestBase {

	@Test
	public void start() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		System.out.println("Web service stand-in: " + System.getProperty("webservice.url"));
		System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
		print(activity.getWindow().getDecorView(), "");
	}

	private void print(View view, String indent) {
		// A hidden view is skipped together with everything below it.
		if (!view.isShown()) {
			return;
		}
		// Ids whose top byte is 0x7f belong to the app's own package, so only these are looked up
		// by name. Any other id prints no name.
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
		if (!id.isEmpty() || view instanceof TextView) {
			String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
			String hint = view instanceof TextView && ((TextView) view).getHint() != null
					? " (hint: " + ((TextView) view).getHint() + ")" : "";
			System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " " + id) + text + hint
					+ (view.isSelected() ? " [selected]" : ""));
			indent += "  ";
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
