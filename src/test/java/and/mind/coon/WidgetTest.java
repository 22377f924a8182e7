/*
 * Tests the home-screen widget and the notification service through Robolectric's widget host.
 * createWidget and tap each run, by hand, the service that the step started, and the tests then
 * read the widget's text and button visibility. PartialUpdates makes partial updates reach the
 * host's views. Signed out, the widget leads to LoginActivity. Signed in, it pages through
 * ReadShareActivity.reviewList and opens the Share pane. The notification service opens
 * LoginActivity or the Read pane depending on the islogout preference.
 */
package and.mind.coon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import and.mind.model.ReviewInfo;
import and.mind.widget.ButtonWidget;
import and.mind.widget.ConfigService;
import and.mind.widget.LoginReadShareService;
import and.mind.widget.UpdateWidgetService;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The shadow is installed for every test in this class, so all widget updates here go through
 * PartialUpdates.
 */
@Config(shadows = WidgetTest.PartialUpdates.class)
public class WidgetTest extends AppTestBase {

	/** Robolectric's widget host drops partial updates; a home screen applies them to the widget's views. */
	@Implements(AppWidgetManager.class)
	public static class PartialUpdates extends ShadowAppWidgetManager {
		@Implementation
		protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
			for (int id : appWidgetIds) {
				// reapply writes the RemoteViews onto the view the host keeps for that id, in
				// place. Views that the partial update does not touch keep their earlier state.
				views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
			}
		}
	}

	ShadowAppWidgetManager widgets() {
		return shadowOf(AppWidgetManager.getInstance(app));
	}

	String widgetText(int id) {
		return ((TextView) widgets().getViewFor(id).findViewById(R.id.txtWidgetText)).getText().toString();
	}

	/** Runs the service that was started next, which must be of the class given. */
	void runNextService(Class<? extends Service> service) {
		// Robolectric only records started services, so the intent is taken here and the service
		// is built and run directly. startCommand(0, 1) passes flags 0 and start id 1.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(service.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(service, intent).create().startCommand(0, 1);
	}

	/** Creates a widget, as the home screen does, and runs the service that its update starts. */
	int createWidget() {
		// Creating the widget runs the provider's update. runNextService then requires that update
		// to have started ConfigService.
		int id = widgets().createWidget(ButtonWidget.class, R.layout.mind_push_widget);
		runNextService(ConfigService.class);
		return id;
	}

	/** Taps a view of the widget and runs the service that its tap starts. */
	void tap(int id, int viewId, Class<? extends Service> service) {
		widgets().getViewFor(id).findViewById(viewId).performClick();
		runNextService(service);
	}

	@Test
	public void signedOutWidgetTapOpensLogin() {
		int id = createWidget();
		assertEquals("You are not signed in. Sign in by opening the Mind Connect application on your phone.",
				widgetText(id));
		assertEquals(View.GONE, widgets().getViewFor(id).findViewById(R.id.button_rightLay).getVisibility());
		tap(id, R.id.txtWidgetText, LoginReadShareService.class);
		// After LoginReadShareService has run, a second tap on the same text is expected to start
		// LoginActivity directly.
		widgets().getViewFor(id).findViewById(R.id.txtWidgetText).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signedInWidgetPagesReviewsAndOpensPanes() {
		// The static flags and reviewList are set before the widget exists, because the update run
		// by createWidget reads them. Entries go in newest first, and the widget shows entry 0.
		LoginActivity.isLogin = true;
		LoginActivity.isRead = true;
		for (String text : new String[] { "newest", "middle", "oldest" }) {
			ReviewInfo review = new ReviewInfo();
			review.reviewText = text;
			ReadShareActivity.reviewList.add(review);
		}
		int id = createWidget();
		assertEquals("newest", widgetText(id));
		assertEquals(View.VISIBLE, widgets().getViewFor(id).findViewById(R.id.button_right).getVisibility());
		// a home screen that builds the widget anew from each full update
		widgets().setAlwaysRecreateViewsDuringUpdate(true);
		// One tap on the right button moves from entry 0 to entry 1.
		tap(id, R.id.button_right, UpdateWidgetService.class);
		assertEquals("middle", widgetText(id));

		tap(id, R.id.imgViewWidgetIcon, LoginReadShareService.class);
		// The icon's service leaves the page where it was.
		assertEquals("middle", widgetText(id));
		widgets().getViewFor(id).findViewById(R.id.imgViewWidgetIconShare).performClick();
		Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals(ReadShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("Share", share.getType());
	}

	@Test
	public void notificationTapOpensReadPaneOrLogin() {
		Intent intent = new Intent(app, ReadShareService.class);
		Robolectric.buildService(ReadShareService.class, intent).create().startCommand(0, 1);
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// commit writes synchronously, so the next run of the service sees islogout set to 0.
		prefs().edit().putString("islogout", "0").commit();
		// A fresh service instance with a new start id. With islogout now 0, the result switches
		// from LoginActivity to the Read pane.
		Robolectric.buildService(ReadShareService.class, intent).create().startCommand(0, 2);
		Intent read = shadowOf(app).getNextStartedActivity();
		assertEquals(ReadShareActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("Read", read.getType());
	}
}
