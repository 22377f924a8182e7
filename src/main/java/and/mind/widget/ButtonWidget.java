/*
 * App widget provider that draws the widget from static state in LoginActivity and
 * ReadShareActivity and points its tap targets at services. onUpdate starts ConfigService, then
 * shows a sign-in prompt when signed out. When signed in and isRead is set, it shows the first
 * review with left and right arrows whose taps start UpdateWidgetService typed Left or Right. In
 * every state the icons, text and layout start LoginReadShareService. onReceive handles widget
 * deletion itself and passes other broadcasts to the base class.
 */
package and.mind.widget;

import and.mind.coon.LoginActivity;
import and.mind.coon.R;
import and.mind.coon.ReadShareActivity;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

public class ButtonWidget extends AppWidgetProvider {

    private Intent intent;
    private RemoteViews remoteViews;
    /**
     * Private and never reassigned in this class, so every redraw that shows a review shows
     * position 0, whatever UpdateWidgetService has paged to.
     */
    private static int reviewIndex = 0;
    private static String actionWidgetConfigure = "ConfigureWidget";
    private static String actionWidgetReceiver = "ActionReceiverWidget";

    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        // One RemoteViews is built for the whole call and shared by every widget id, so all
        // instances show the same content.
        remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.mind_push_widget);
        remoteViews.setTextViewText(R.id.txtWidgetText, "Mind Push");
        // ConfigService is started on each update, whatever the sign-in state.
        context.startService(new Intent(context, ConfigService.class));

        for (int i = 0; i < appWidgetIds.length; i++) {
            remoteViews.setTextViewText(R.id.txtUserCountReadWidget,
                    String.valueOf(ReadShareActivity.userCount));
            // Signed out: both arrow groups hide and isRead is cleared, so after signing in the
            // reviews stay hidden until isRead is set again.
            if (!LoginActivity.isLogin) {
                LoginActivity.isRead = false;
                remoteViews.setViewVisibility(R.id.button_rightLay, View.GONE);
                remoteViews.setViewVisibility(R.id.button_leftLay, View.GONE);
                remoteViews
                        .setTextViewText(
                                R.id.txtWidgetText,
                                "You are not signed in. Sign in by opening the Mind Connect application on your phone.");
            } else {
                remoteViews.setTextViewText(R.id.txtWidgetText, "Read and share...");
                if (LoginActivity.isRead) {
                    remoteViews.setTextViewText(R.id.txtUserCountReadWidget,
                            String.valueOf(ReadShareActivity.userCount));
                    // With two or more reviews the left arrow shows its *2 variant and the right
                    // arrow its plain one. With exactly one review both arrows show their *2
                    // variants. A null or empty list sets no arrows and leaves the text as "Read
                    // and share...".
                    if (ReadShareActivity.reviewList != null
                            && ReadShareActivity.reviewList.size() > 1) {
                        remoteViews
                                .setTextViewText(
                                        R.id.txtWidgetText,
                                        ReadShareActivity.reviewList
                                                .get(reviewIndex).reviewText);
                        remoteViews.setViewVisibility(R.id.button_left, View.GONE);
                        remoteViews.setViewVisibility(R.id.button_left2, View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.button_right, View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.button_right2, View.GONE);
                    } else if (ReadShareActivity.reviewList != null
                            && ReadShareActivity.reviewList.size() == 1) {
                        remoteViews
                                .setTextViewText(
                                        R.id.txtWidgetText,
                                        ReadShareActivity.reviewList
                                                .get(reviewIndex).reviewText);
                        remoteViews.setViewVisibility(R.id.button_left, View.GONE);
                        remoteViews.setViewVisibility(R.id.button_left2, View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.button_right, View.GONE);
                        remoteViews
                                .setViewVisibility(R.id.button_right2, View.VISIBLE);
                    }

                    remoteViews.setViewVisibility(R.id.button_rightLay,
                            View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.button_leftLay,
                            View.VISIBLE);
                    // Right and Left intents differ only in type, and PendingIntent matching
                    // compares type, so each gets its own PendingIntent even though both use
                    // request code 0 and flags 0.
                    Intent rightIntent = new Intent(context,
                            UpdateWidgetService.class);
                    rightIntent.setType("Right");
                    rightIntent.setAction(actionWidgetConfigure);
                    PendingIntent rightConfigService = PendingIntent
                            .getService(context, 0, rightIntent, 0);
                    remoteViews.setOnClickPendingIntent(R.id.button_rightLay,
                            rightConfigService);
                    remoteViews.setOnClickPendingIntent(R.id.button_right,
                            rightConfigService);

                    Intent leftIntent = new Intent(context,
                            UpdateWidgetService.class);
                    leftIntent.setType("Left");
                    leftIntent.setAction(actionWidgetConfigure);
                    PendingIntent leftConfigService = PendingIntent
                            .getService(context, 0, leftIntent, 0);
                    remoteViews.setOnClickPendingIntent(R.id.button_leftLay,
                            leftConfigService);
                    remoteViews.setOnClickPendingIntent(R.id.button_left,
                            leftConfigService);
                }
            }
            // Set in every state, so tapping the icons, text or layout always reaches
            // LoginReadShareService, which repoints these targets to activities.
            intent = new Intent(context, LoginReadShareService.class);
            intent.setAction(actionWidgetConfigure);
            PendingIntent configPendingIntent = PendingIntent.getService(
                    context, 0, intent, 0);
            remoteViews.setOnClickPendingIntent(R.id.imgViewWidgetIcon,
                    configPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.imgViewWidgetIconShare,
                    configPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.txtWidgetText,
                    configPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.layWidgetTable,
                    configPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.ImgBtnLoginUserWidget,
                    configPendingIntent);
            // Runs inside the loop yet passes the whole id array, so with N widgets every widget
            // is updated N times with the same views.
            appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Deletion is handled here: onDeleted runs only when the extras carry a valid widget id.
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            final int appWidgetId = intent.getExtras().getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                this.onDeleted(context, new int[] { appWidgetId });
            }
        } else {
            intent.getAction().equals(actionWidgetReceiver);
            // Every other action, update broadcasts included, goes to AppWidgetProvider's own
            // dispatch, which calls onUpdate.
            super.onReceive(context, intent);
        }
    }
}
