/*
 * Service started by the widget's icon, text and layout taps that repoints those taps. It finishes
 * any open ReadShareActivity or UserMapActivity through their static references. When signed out,
 * the taps then open LoginActivity. When signed in, the share icon opens ReadShareActivity typed
 * Share, the text and layout open it typed Read, and the user button opens UserMapActivity. Only
 * tap targets change, through a partial update.
 */
package and.mind.widget;

import and.mind.coon.LoginActivity;
import and.mind.coon.R;
import and.mind.coon.ReadShareActivity;
import and.mind.coon.UserMapActivity;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

public class LoginReadShareService extends Service {

    private Intent shareIntent;
    private Intent readIntent;
    private Intent userMapIntent;
    private static String actionWidgetConfigure = "ConfigureWidget";

    public void onCreate() {
        super.onCreate();
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(getApplicationContext());
        RemoteViews remoteViews = new RemoteViews(getPackageName(),
                R.layout.mind_push_widget);
        int[] appWidgetIds = appWidgetManager
                .getAppWidgetIds(new ComponentName(this, ButtonWidget.class));

        // Runs on each tap, whichever branch follows.
        if (ReadShareActivity.readShareActivity != null)
            ReadShareActivity.readShareActivity.finish();
        if (UserMapActivity.userMapActivity != null)
            UserMapActivity.userMapActivity.finish();
        if (LoginActivity.isLogin == false) {
            // The login screen is closed as well; this service only installs the pending intent,
            // so the screen reopens on the user's next tap.
            if (LoginActivity.activity != null)
                LoginActivity.activity.finish();

            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.setAction(actionWidgetConfigure);
            // Same action as ButtonWidget's intents; request code 0 and flags 0 reuse a matching
            // PendingIntent if one exists.
            PendingIntent configPendingIntent = PendingIntent.getActivity(this,
                    0, loginIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.imgViewWidgetIcon,
                    configPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.txtWidgetText,
                    configPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.layWidgetTable,
                    configPendingIntent);

            appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, remoteViews);
        } else {
            // Share and Read both target ReadShareActivity and differ only in type, which
            // PendingIntent matching compares, so each still gets its own PendingIntent with
            // request code 0.
            shareIntent = new Intent(this, ReadShareActivity.class);
            shareIntent.setType("Share");
            shareIntent.setAction(actionWidgetConfigure);
            readIntent = new Intent(this, ReadShareActivity.class);
            readIntent.setType("Read");
            readIntent.setAction(actionWidgetConfigure);
            userMapIntent = new Intent(this, UserMapActivity.class);
            userMapIntent.setType("User");
            userMapIntent.setAction(actionWidgetConfigure);

            PendingIntent sharePendingIntent = PendingIntent.getActivity(this,
                    0, shareIntent, 0);
            PendingIntent readPendingIntent = PendingIntent.getActivity(
                    this, 0, readIntent, 0);
            PendingIntent userMapPendingIntent = PendingIntent.getActivity(this,
                    0, userMapIntent, 0);

            remoteViews.setOnClickPendingIntent(R.id.imgViewWidgetIconShare,
                    sharePendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.txtWidgetText,
                    readPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.ImgBtnLoginUserWidget,
                    userMapPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.layWidgetTable,
                    readPendingIntent);

            // A partial update merges just these listeners, leaving ButtonWidget's text and arrow
            // state in place; the signed-out branch uses it the same way.
            appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, remoteViews);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so the service is used only by starting it.
        return null;
    }
}
