package app.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.foreground.ForegroundPackageSource;
import app.foreground.UsageStatsForegroundPackage;

/**
 * Polls which package is in the foreground and tells the listener each time it changes to
 * another package. Runs on the main looper from start() until stop().
 */
public class ForegroundMonitor {

    public interface Listener {
        void onForegroundChanged(String packageName);
    }

    private static ForegroundMonitor instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ForegroundPackageSource source = new UsageStatsForegroundPackage();
    private Listener listener;
    private int pollInterval = 1000;
    private String lastPackage;
    private Context context;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            String packageName = source.getForegroundPackage(context);
            if (packageName != null && !packageName.equals(lastPackage)) {
                lastPackage = packageName;
                if (listener != null) {
                    listener.onForegroundChanged(packageName);
                }
            }
            handler.postDelayed(this, pollInterval);
        }
    };

    public static synchronized ForegroundMonitor getInstance() {
        if (instance == null) {
            instance = new ForegroundMonitor();
        }
        return instance;
    }

    public ForegroundMonitor setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public ForegroundMonitor setPollInterval(int millis) {
        this.pollInterval = millis;
        return this;
    }

    public void start(Context context) {
        this.context = context.getApplicationContext();
        lastPackage = null;
        handler.removeCallbacks(poll);
        handler.post(poll);
    }

    public void stop() {
        handler.removeCallbacks(poll);
        listener = null;
    }
}
