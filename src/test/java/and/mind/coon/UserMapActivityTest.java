/*
 * Registers three users around the base position, two about a kilometre off and one 20 degrees of
 * latitude away. It then signs in and follows a tap on the read pane's user count to the map
 * screen, checking the count, the pins and that the back key closes the map.
 */
package and.mind.coon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.android.maps.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UserMapActivityTest extends AppTestBase {

	@Test
	public void userCountOpensMapWithPinPerUserAndDevice() throws Exception {
		register("dee&dan@example.com", "pw", LAT + 0.01, LNG);
		register("eve@example.com", "pw", LAT, LNG + 0.01);
		register("far@example.com", "pw", LAT + 20, LNG);
		signIn("me@example.com", "pw");
		ReadShareActivity read = startReadShare("Read");
		TextView count = read.findViewById(R.id.txtUserCountRead);
		waitFor(() -> "3".equals(count.getText().toString()) && ReadShareActivity.userList != null);
		// The & in the name checks that the name comes back intact in userList.
		assertTrue(ReadShareActivity.userList.stream().anyMatch(user -> "dee&dan@example.com".equals(user.userName)));
		count.performClick();
		Intent intent = shadowOf(read).getNextStartedActivity();
		assertEquals(UserMapActivity.class.getName(), intent.getComponent().getClassName());

		UserMapActivity map = Robolectric.buildActivity(UserMapActivity.class, intent).setup().get();
		MapView view = map.findViewById(R.id.mymapview);
		// The overlays appear only some time after setup, hence the wait; four are expected while
		// the count shows 3.
		waitFor(() -> view.getOverlays().size() == 4);
		assertEquals("3", ((TextView) map.findViewById(R.id.txtUserCountReadMap)).getText().toString());
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(map.isFinishing());
	}
}
