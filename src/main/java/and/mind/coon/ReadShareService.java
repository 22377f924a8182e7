/*
 * On each start, reads the islogout setting, which defaults to "1", and routes the user. When the
 * setting is "0" and no ReadShareActivity instance is recorded, it opens that activity. When one
 * exists, it plays the leftShift animation on its rollerBall view instead. Any other value opens
 * the login screen. Binding is not supported, since onBind returns null.
 */
package and.mind.coon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

public class ReadShareService extends Service {

	private Context context;
	private String isLogout;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		context = this;
		SharedPreferences settings = context.getSharedPreferences(
				context.getString(R.string.settings_filename),
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.commit();

		isLogout = settings.getString("islogout", "1");

		if (isLogout.equalsIgnoreCase("0")) {
			// The static readShareActivity field works as the is-open check; it is read here
			// without being set.
			if (ReadShareActivity.readShareActivity == null) {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				// The new-task flag is needed because startActivity is called from a service
				// rather than from an activity.
				callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				callIntent.setClass(this, ReadShareActivity.class);
				callIntent.setType("Read");
				startActivity(callIntent);
			} else {
				ReadShareActivity.rollerBall
						.startAnimation(ReadShareActivity.leftShift);
			}
		} else {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			callIntent.setClass(this, LoginActivity.class);
			startActivity(callIntent);
		}
	}
}
