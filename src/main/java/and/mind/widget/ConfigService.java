package and.mind.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by ButtonWidget on every widget update; it has nothing to keep running, so it stops.
 */
public class ConfigService extends Service {

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        stopSelf(startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
