/*
 * Drives the read and share screen against the test server. Each test registers accounts and posts
 * thoughts through the app's WebService, signs in through the preferences, then opens the screen
 * on the Read or Share pane. It acts through the screen's views and waits on worker threads by
 * polling the static reviewList, or the private iscallServiceMethod flag read by reflection.
 * Helpers read row texts, send pulls, tap quick actions, catch dialogs and imitate a refresh-timer
 * tick.
 */
package and.mind.coon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import and.mind.model.ReviewInfo;
import and.mind.service.WebService;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ReadShareActivityTest extends AppTestBase {

	/**
	 * A poster this many degrees of latitude away falls outside the area the read pane lists.
	 */
	static final double FAR = 20;

	String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The texts of the rows that the list shows. */
	List<String> rows(ReadShareActivity activity) {
		ListView list = activity.getListView();
		// Running pending work first makes the layout, and so getChildCount, match the current
		// list.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Header and footer rows have no TextView01, so the null check skips them.
			View text = list.getChildAt(i).findViewById(R.id.TextView01);
			if (text != null) {
				rows.add(text(text));
			}
		}
		return rows;
	}

	View row(ReadShareActivity activity, int index) {
		ListView list = activity.getListView();
		shadowOf(Looper.getMainLooper()).idle();
		// The header takes list position 0, so review i sits at position i+1. Subtracting the
		// first visible position turns that into a child index: with the list at its top, review 0
		// is child 1.
		return list.getChildAt(index + 1 - list.getFirstVisiblePosition());
	}

	/** Opens the read pane and waits until its load has ended with the rows expected. */
	ReadShareActivity read(int expectedRows) throws InterruptedException {
		ReadShareActivity activity = startReadShare("Read");
		// The size alone is not enough: the load flag must also be clear, so the next step does
		// not start while that load is still in progress.
		waitFor(() -> ReadShareActivity.reviewList.size() == expectedRows && !loading(activity));
		return activity;
	}

	void scrollToEnd(ListView list) {
		// getCount includes the header and the footer, so count minus 2 is the last review row.
		// Selecting it brings the bottom into view for a pull up.
		list.setSelection(list.getCount() - 2);
		settle();
	}

	void pull(ListView list, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// Only the down and up positions decide the pull in PullToRefreshListView, so going from
		// 50 to 250 is a 200-pixel pull down.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	/** Taps the row's text and then the quick action item at index (removal, like, dislike). */
	void quickAction(ReadShareActivity activity, int row, int item) {
		row(activity, row).findViewById(R.id.TextView01).performClick();
		// The popup's content is the LinearLayout of items, so the child index picks items in the
		// order they were added.
		ViewGroup items = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
		items.getChildAt(item).performClick();
	}

	String dialogAfter(Runnable action) throws InterruptedException {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		action.run();
		return awaitDialog(before);
	}

	Cursor marks(String reviewId, String user) {
		// Reads the local marks for one review and user. Column 1 is the like, column 2 the
		// dislike and column 3 the removal request, as the tests below check.
		Cursor cursor = new DbHelper(app).getDataFromMindPush(reviewId, user);
		cursor.moveToFirst();
		return cursor;
	}

	@Test
	public void shareCountsDownPostsAndReadsTheThoughtBack() throws Exception {
		signIn("me@example.com", "pw");
		ReadShareActivity activity = startReadShare("Share");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ShareLayout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ReadLayout).getVisibility());
		EditText field = activity.findViewById(R.id.EditTextShare);
		field.setText("Sunny by the river");
		// The counter shows characters left out of 200: the 18-character text leaves 182.
		assertEquals("182", text(activity.findViewById(R.id.text_counter)));
		activity.findViewById(R.id.ImageButtonShare).performClick();
		waitFor(() -> "Success!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", field.getText().toString());
		assertEquals("200", text(activity.findViewById(R.id.text_counter)));
		// Tapping the track's left end switches to the read pane, whose load then lists the posted
		// thought.
		tapRollerTrackLeft(activity.findViewById(R.id.AbsoluteLayoutScroll));
		waitFor(() -> ReadShareActivity.reviewList.size() == 1);
		assertEquals(List.of("Sunny by the river"), rows(activity));
	}

	@Test
	public void shareNeedsTextPositionAndProvider() throws Exception {
		signIn("me@example.com", "pw");
		ReadShareActivity activity = startReadShare("Share");
		View share = activity.findViewById(R.id.ImageButtonShare);
		((EditText) activity.findViewById(R.id.EditTextShare)).setText("   ");
		// Text made only of spaces counts as empty.
		assertEquals("Please enter thought to share...", dialogAfter(share::performClick));
		((EditText) activity.findViewById(R.id.EditTextShare)).setText("hello");
		// Zero coordinates are treated as no position found.
		ReadShareActivity.lat = 0;
		ReadShareActivity.lng = 0;
		assertEquals("Coordinates not found. Please try again...", dialogAfter(share::performClick));
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, the message asks for location services instead.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertTrue(dialogAfter(share::performClick).startsWith("It seems location services are not enabled."));
	}

	@Test
	public void readListsNearbyThoughtsAndUserCount() throws Exception {
		String[] near = register("dee@example.com", "pw", LAT, LNG);
		String[] far = register("eve@example.com", "pw", LAT + FAR, LNG);
		post(near, "fish & chips", LAT);
		post(far, "far away", LAT + FAR);
		post(near, "second", LAT);
		signIn("me@example.com", "pw");
		// Only the two nearby posts are expected.
		ReadShareActivity activity = read(2);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ReadLayout).getVisibility());
		// Newest first.
		assertEquals(List.of("second", "fish & chips"), rows(activity));
		// The user count arrives by a separate call, so it is waited for on its own. It is 2
		// because the third account is FAR away.
		waitFor(() -> "2".equals(text(activity.findViewById(R.id.txtUserCountRead))));
		assertEquals("0", text(row(activity, 0).findViewById(R.id.txtLikeCount)));
		assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.txtDate).getVisibility());
	}

	@Test
	public void noRecordFoundFallsBackToHistory() throws Exception {
		String[] near = register("dee@example.com", "pw", LAT, LNG);
		post(near, "tea & cake", LAT);
		// postOld moves the server's clock two days, so all three posts are old. With nothing
		// recent, the pane lists the history, newest first.
		postOld(near, 2);
		signIn("me@example.com", "pw");
		ReadShareActivity activity = read(3);
		assertEquals(List.of("old 2", "old 1", "tea & cake"), rows(activity));
		assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.txtDate).getVisibility());
	}

	@Test
	public void rowColourFollowsLikeShareAndDateRule() throws Exception {
		signIn("me@example.com", "pw");
		ReadShareActivity activity = startReadShare("Share");
		// Each pair is likes then dislikes. More likes gives green, equal counts give blue (0 and
		// 0 included), and more dislikes give red.
		int[][] votes = { { 3, 1 }, { 1, 1 }, { 0, 0 }, { 2, 3 } };
		int[] colours = { R.drawable.green, R.drawable.blue, R.drawable.blue, R.drawable.red };
		for (int[] vote : votes) {
			ReviewInfo review = new ReviewInfo();
			review.reviewText = vote[0] + "/" + vote[1];
			review.like = vote[0];
			review.disLike = vote[1];
			review.dateTime = "2026-12-18 13:05:00";
			ReadShareActivity.reviewList.add(review);
		}
		ListView list = activity.getListView();
		for (int i = 0; i < votes.length; i++) {
			// Position i+1 skips the header row.
			View row = list.getAdapter().getView(i + 1, null, list);
			assertEquals(colours[i], shadowOf(row.findViewById(R.id.ImgViewLike).getBackground()).getCreatedFromResId());
			// The count shown is likes plus dislikes: 3 and 1 give 4.
			assertEquals(String.valueOf(votes[i][0] + votes[i][1]), text(row.findViewById(R.id.txtLikeCount)));
			// The stored date is shown with the day first and the month as a short name.
			assertEquals("18-Dec-2026 13:05:00", text(row.findViewById(R.id.txtDate)));
		}
		// A date string that does not parse gives an empty string.
		assertEquals("", activity.GetDateString("yesterday"));
	}

	@Test
	public void pullDownReloadsAndPullUpAppendsOlderPages() throws Exception {
		String[] near = register("dee@example.com", "pw", LAT, LNG);
		// The first load shows only the recent post. History arrives in pages of 20 on each pull
		// up: old 21 down to old 2, then old 1.
		postOld(near, 21);
		post(near, "recent", LAT);
		signIn("me@example.com", "pw");
		ReadShareActivity activity = read(1);
		post(near, "newer", LAT);
		ListView list = activity.getListView();
		// A pull down from the top reloads the recent posts, now including newer.
		pull(list, 50, 250);
		waitFor(() -> ReadShareActivity.reviewList.size() == 2);
		assertEquals(List.of("newer", "recent"), rows(activity));
		// The first pull up appends a page of 20 old posts, newest first, making 22.
		pull(list, 250, 50);
		waitFor(() -> ReadShareActivity.reviewList.size() == 22);
		assertEquals("old 21", ReadShareActivity.reviewList.get(2).reviewText);
		// The next pull up needs the last row on screen, so the list is scrolled there first; the
		// pull then appends the one post left.
		scrollToEnd(list);
		pull(list, 250, 50);
		waitFor(() -> ReadShareActivity.reviewList.size() == 23);
		assertEquals("old 1", ReadShareActivity.reviewList.get(22).reviewText);
	}

	@Test
	public void failedHistoryPageIsRequestedAgain() throws Exception {
		String[] near = register("dee@example.com", "pw", LAT, LNG);
		postOld(near, 25);
		String[] me = signIn("me@example.com", "pw");
		// With nothing recent, the first load falls back to history and brings one page of 20 of
		// the 25.
		ReadShareActivity activity = read(20);
		ListView list = activity.getListView();
		scrollToEnd(list);
		// Signing out on the server makes the next page request fail with a message.
		new WebService().getLogOut(me[1], SECRET, me[0]);
		assertEquals("Please sign in first.", dialogAfter(() -> pull(list, 250, 50)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// After signing in again, a new pull asks for the same page, so the last five arrive and
		// the list reaches 25.
		new WebService().getUsersLogin("me@example.com", "pw", me[1], SECRET, me[0], LAT, LNG);
		pull(list, 250, 50);
		waitFor(() -> ReadShareActivity.reviewList.size() == 25);
		assertEquals("old 1", ReadShareActivity.reviewList.get(24).reviewText);
	}

	@Test
	public void timedRefreshReloadsOrPutsNewThoughtsOnTopWithNotification() throws Exception {
		String[] near = register("dee@example.com", "pw", LAT, LNG);
		post(near, "first", LAT);
		signIn("me@example.com", "pw");
		ReadShareActivity activity = read(1);
		String[] fay = register("fay@example.com", "pw", LAT, LNG);
		// Another user likes review 1; the timed refresh should pick this up as a changed like
		// count.
		new WebService().getLikeReview("1", fay[1], SECRET, fay[0]);
		timerTick(activity);
		// With no new posts, the refresh updates the loaded list in place.
		waitFor(() -> ReadShareActivity.reviewList.get(0).like == 1 && !loading(activity));
		post(near, "second", LAT);
		post(near, "third", LAT);
		// Two new posts go on top and raise a notification that counts them.
		timerTick(activity);
		waitFor(() -> ReadShareActivity.reviewList.size() == 3);
		assertEquals(List.of("third", "second", "first"), rows(activity));
		waitFor(() -> "3".equals(text(activity.findViewById(R.id.txtUserCountRead))));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1 carries the new-message count.
		Notification notification = shadowOf(manager).getNotification(1);
		assertEquals("You have 2 new messages", shadowOf(notification).getContentText().toString());
		// The notification's intent starts a service rather than an activity.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ReadShareService.class.getName(), tap.getComponent().getClassName());
	}

	Field loadGuard() throws NoSuchFieldException {
		// The flag is true while a load is under way; reading it by reflection is how these tests
		// wait for a load to end.
		Field field = ReadShareActivity.class.getDeclaredField("iscallServiceMethod");
		field.setAccessible(true);
		return field;
	}

	boolean loading(ReadShareActivity activity) {
		try {
			return loadGuard().getBoolean(activity);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Does on a thread of its own what each tick of the refresh timer does. */
	void timerTick(ReadShareActivity activity) throws Exception {
		Field guard = loadGuard();
		// The guard is checked and set before the call, as a tick does, so no second load starts
		// over a running one. join waits for the call itself; what it posts to the main looper
		// runs later, inside waitFor.
		Thread tick = new Thread(() -> {
			try {
				if (!guard.getBoolean(activity)) {
					guard.setBoolean(activity, true);
					activity.callReviewWebServiceRefresh();
				}
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		tick.start();
		tick.join();
	}

	@Test
	public void likeDislikeAndRemovalAreKeptAndRepeatsAnsweredLocally() throws Exception {
		String[] near = register("dee@example.com", "pw", LAT, LNG);
		post(near, "first", LAT);
		signIn("me@example.com", "pw");
		ReadShareActivity activity = read(1);
		// Item 1 is like. A worker writes the mark to the local table, so the test polls for it.
		quickAction(activity, 0, 1);
		waitFor(() -> marks("1", "me@example.com").getCount() == 1);
		assertEquals("1", marks("1", "me@example.com").getString(1));
		assertEquals("1", text(row(activity, 0).findViewById(R.id.txtLikeCount)));
		// The second like is refused from the local mark with a dialog.
		assertEquals("You have already liked this thought.", dialogAfter(() -> quickAction(activity, 0, 1)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		quickAction(activity, 0, 2);
		waitFor(() -> "1".equals(marks("1", "me@example.com").getString(2)));
		// The count shown adds likes and dislikes, so it goes from 1 to 2.
		assertEquals("2", text(row(activity, 0).findViewById(R.id.txtLikeCount)));
		assertEquals("You have already disliked this thought.", dialogAfter(() -> quickAction(activity, 0, 2)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// A removal request answers with a Success dialog and sets column 3.
		assertEquals("Success", dialogAfter(() -> quickAction(activity, 0, 0)));
		assertEquals("1", marks("1", "me@example.com").getString(3));
		assertEquals("You have already requested for removal of this thought.",
				dialogAfter(() -> quickAction(activity, 0, 0)));
	}

	@Test
	public void repeatKnownOnlyToServerIsAnsweredByItsMessageAndKept() throws Exception {
		String[] near = register("dee@example.com", "pw", LAT, LNG);
		post(near, "first", LAT);
		String[] me = signIn("me@example.com", "pw");
		// The like is made directly on the server, so the local table holds no mark when the
		// screen opens.
		new WebService().getLikeReview("1", me[1], SECRET, me[0]);
		ReadShareActivity activity = read(1);
		// The server's own refusal is shown, and the count stays at 1.
		assertEquals("You have already liked this thought.", dialogAfter(() -> quickAction(activity, 0, 1)));
		assertEquals("1", text(row(activity, 0).findViewById(R.id.txtLikeCount)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// The refused like is now kept locally as well.
		assertEquals("1", marks("1", "me@example.com").getString(1));
	}

	@Test
	public void rollerBallSwitchesPanesAndOverlayAndBackWork() throws Exception {
		signIn("me@example.com", "pw");
		ReadShareActivity activity = startReadShare("Share");
		tapRollerTrackLeft(activity.findViewById(R.id.AbsoluteLayoutScroll));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ReadLayout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ShareLayout).getVisibility());
		assertTrue(activity.findViewById(R.id.TextViewSave).isSelected());

		flingRollerRight(activity.findViewById(R.id.RollerBall));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ShareLayout).getVisibility());
		assertTrue(activity.findViewById(R.id.TextViewDonot).isSelected());

		View overlay = activity.findViewById(R.id.TopUpLayout);
		activity.findViewById(R.id.ImageButtonAsclationMark).performClick();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// The first Back only hides the overlay; the second finishes the screen.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, overlay.getVisibility());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		readShare.destroy();
		// Destroying the screen clears the static refresh timer and leaves no GPS requests.
		assertNull(refreshTimer());
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void logoutSignsOutButNotWhileLoading() throws Exception {
		signIn("me@example.com", "pw");
		ReadShareActivity activity;
		synchronized (server) {
			// the stand-in answers nothing while this test holds it, so the feed is still loading
			activity = startReadShare("Read");
			// Menu item 0 is logout, which is refused while the feed loads.
			assertEquals("Please wait while we are downloading the feed.",
					dialogAfter(() -> shadowOf(activity).clickMenuItem(0)));
		}
		waitFor(() -> !loading(activity));
		shadowOf(activity).clickMenuItem(0);
		waitFor(() -> activity.isFinishing());
		// Logout records islogout as 1, sets the token to -1 and returns to the login screen.
		assertEquals("1", prefs().getString("islogout", "0"));
		assertEquals("-1", prefs().getString("token", ""));
		assertFalse(LoginActivity.isLogin);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void batteryDrainStoresFrequencyOfAtLeastOneMinute() throws Exception {
		signIn("me@example.com", "pw");
		ReadShareActivity activity = startReadShare("Share");
		shadowOf(activity).clickMenuItem(1);
		settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		SeekBar seekBar = dialog.findViewById(R.id.SeekBarReader);
		long t = SystemClock.uptimeMillis();
		// A touch a quarter of the way along gives more than one minute, and the value is stored
		// at once.
		float y = seekBar.getHeight() / 2f;
		seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 4f, y, 0));
		seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, seekBar.getWidth() / 4f, y, 0));
		int minutes = seekBar.getProgress();
		assertTrue(minutes > 1);
		assertEquals(String.valueOf(minutes), prefs().getString("seekProgress", ""));
		assertEquals("Frequency : " + minutes + " minutes", text(dialog.findViewById(R.id.progress)));
		// A touch left of the bar would give 0, but the stored value stays at least 1.
		seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_DOWN, -50, y, 0));
		seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, -50, y, 0));
		assertEquals("1", prefs().getString("seekProgress", ""));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void signInElsewhereForcesSignOut() throws Exception {
		signIn("me@example.com", "pw");
		ReadShareActivity activity = startReadShare("Share");
		String[] elsewhere = register("me2@example.com", "pw", LAT, LNG);
		// The same account signs in on another device number, so this screen's session is no
		// longer current.
		assertTrue(new WebService().getUsersLogin("me@example.com", "pw", elsewhere[1], SECRET,
				new WebService().getToken(SECRET, null, "", "", "1"), LAT, LNG));
		((EditText) activity.findViewById(R.id.EditTextShare)).setText("hello");
		// The next server call reveals this: the screen shows a toast, records the sign-out and
		// returns to login.
		activity.findViewById(R.id.ImageButtonShare).performClick();
		waitFor(() -> activity.isFinishing());
		assertEquals("1", prefs().getString("islogout", "0"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("It seems you are logged in with same user ID"));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forciblyLogoutEndsTheUsersSignIns() throws Exception {
		signIn("me@example.com", "pw");
		// The server ends every sign-in of the account before the screen opens, so the screen's
		// first load sends it back to login.
		assertTrue(new WebService().getUsersForcelyLogOut("me@example.com"));
		ReadShareActivity activity = startReadShare("Read");
		waitFor(() -> activity.isFinishing());
		assertEquals("1", prefs().getString("islogout", "0"));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
