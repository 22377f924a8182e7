/*
 * Service started by the widget's arrow taps with intent type Right or Left. Each start fetches
 * the widget manager and a fresh RemoteViews, and resets the position when the list's last index
 * has changed. It then moves reviewIndex one step within bounds with a short vibration, sets the
 * arrow variants for the new position and pushes a partial update. reviewIndex and
 * previousLastIndex are instance fields, so they carry over only while this service object lives.
 */
package and.mind.widget;

import and.mind.coon.R;
import and.mind.coon.ReadShareActivity;
import and.mind.service.WebService;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

/**
 * Pages through ReadShareActivity.reviewList when the widget arrows are tapped; the position is
 * kept in reviewIndex across starts of this service.
 */
public class UpdateWidgetService extends Service {

	boolean isExist;
	WebService service;
	AppWidgetManager appWidgetManager = null;
	RemoteViews remoteViews = null;
	int[] appWidgetIds = null;
	Context context;
	String direction;
	SharedPreferences settings;
	Thread t;
	Handler mHandler;
	int commentNo;
	int reviewIndex = 0;
	/**
	 * Last index seen on the previous start. Because it starts at 0, a first start with one review
	 * keeps reviewIndex, while a change such as 4 to 6 resets it.
	 */
	int previousLastIndex=0;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("UpdateWidgetService", "On Create on create on create...");
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("UpdateWidgetService", "On configuration changed......");
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		context = this;
		settings = getSharedPreferences(getString(R.string.settings_filename),
				Context.MODE_PRIVATE);
		mHandler = new Handler();
		appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		// Fresh views each start carry only this tap's changes, which is why the final update is
		// partial.
		remoteViews = new RemoteViews(
				getPackageName(), R.layout.mind_push_widget);
		appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this,
				ButtonWidget.class));
		// Expected to be Right or Left; any other type skips the move and pushes an empty partial
		// update.
		direction = intent.getType();

		// index of the last review, -1 when there are none
		int lastIndex = ReadShareActivity.reviewList != null
				? ReadShareActivity.reviewList.size()-1 : -1;
		// A changed size sends the position back to the first review, so an index from a longer
		// list is not used on a shorter one. Example: 5 reviews then 3, lastIndex 4 then 2,
		// reviewIndex 0.
		if (previousLastIndex != lastIndex){
		previousLastIndex=lastIndex;
		reviewIndex =0;
		}
		if (direction.equalsIgnoreCase("Right") || direction.equalsIgnoreCase("Left")) {
			if (ReadShareActivity.reviewList != null
					&& ReadShareActivity.reviewList.size() > 0) {
				if (direction.equalsIgnoreCase("Right")) {
					// Stops at the last index: with 5 reviews lastIndex is 4 and reviewIndex goes
					// no higher than 4.
					if (reviewIndex < lastIndex) {
						// Vibration and text change happen only when the position moves; a tap at
						// either end leaves the text as it was.
						getVibrator().vibrate(50);
						reviewIndex = reviewIndex + 1;
						remoteViews
								.setTextViewText(
										R.id.txtWidgetText,
										ReadShareActivity.reviewList
												.get(reviewIndex).reviewText);
					}
				} 
				else if (direction.equalsIgnoreCase("Left")) {
					if (reviewIndex > 0) {
						getVibrator().vibrate(50);
						reviewIndex = reviewIndex - 1;
						try{
						remoteViews
								.setTextViewText(
										R.id.txtWidgetText,
										ReadShareActivity.reviewList
												.get(reviewIndex).reviewText);
						} catch (Exception e)
		                {
		                    e.printStackTrace();
		                }
					}
				}

				// With a single review lastIndex is 0, so the arrow visibility is left
				// untouched.
				if (reviewIndex == 0) {
					if(lastIndex>0){
					remoteViews.setViewVisibility(R.id.button_left, View.GONE);
					remoteViews.setViewVisibility(R.id.button_left2,
							View.VISIBLE);
					remoteViews.setViewVisibility(R.id.button_right,
							View.VISIBLE);
					remoteViews.setViewVisibility(R.id.button_right2, View.GONE);
					}
				} 
			    else if (reviewIndex == lastIndex) {
			    	// At the last position the roles swap from the first: right shows its *2
			    	// variant, left its plain one. Example: 5 reviews, index 4.
			    	if(lastIndex>0){
					remoteViews.setViewVisibility(R.id.button_right, View.GONE);
					remoteViews.setViewVisibility(R.id.button_right2,
							View.VISIBLE);
					remoteViews.setViewVisibility(R.id.button_left, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.button_left2, View.GONE);
					}
				} else if (reviewIndex > 0) {
					// Positions strictly between the ends show both plain arrows.
					if(lastIndex>0){
					remoteViews.setViewVisibility(R.id.button_right,
							View.VISIBLE);
					remoteViews.setViewVisibility(R.id.button_right2, View.GONE);
					remoteViews.setViewVisibility(R.id.button_left, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.button_left2, View.GONE);
					}
				}
			}
		}
		// Runs for every call. A partial update, so the text, arrows and tap targets that this call
		// leaves alone stay as they were.
		appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, remoteViews);
	}

	private Vibrator getVibrator() {

		// Uses the context stored by onStart, so it must only be called after onStart has run.
		return (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
	}
}
