/*
 * Locks the device to the test while it runs: a started service polls the foreground app once per
 * second through ForegroundMonitor, kills any other package's background processes and brings
 * DynamicTestDisplayActivity back to the front. onCreate registers a stop receiver and then starts
 * monitoring, and onDestroy undoes both in reverse order. The static start and stop helpers
 * control the service, and so does a broadcast carrying the STOP_SERVICE action.
 */
package com.quanenia.roboassessment.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.quanenia.roboassessment.test.DynamicTestDisplayActivity;

import res.BoolRes;
import res.StringRes;

import app.monitor.ForegroundMonitor;

public class AlwaysOnTop extends Service {

  private BroadcastReceiver stopServiceReceiver;

  /**
   * A failed kill is caught and printed, so the test screen is still relaunched after it;
   * killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission.
   */
  private void blockApp(String packageName) {
    try {
      ActivityManager activityManager = (ActivityManager) getBaseContext()
              .getSystemService(Context.ACTIVITY_SERVICE);
      activityManager.killBackgroundProcesses(packageName);
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (this.getResources().getBoolean(BoolRes.enableLogs)) {
      Log.d("SAN", getString(StringRes.blockedLogPrefix) + " blocked : "
              + packageName);
    }
    Intent startIntennt = new Intent(getApplicationContext(),
            DynamicTestDisplayActivity.class);
    // NEW_TASK is required because the start comes from a Service context; REORDER_TO_FRONT brings
    // an existing instance forward instead of stacking another.
    startIntennt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startIntennt.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    startActivity(startIntennt);
    if (this.getResources().getBoolean(BoolRes.enableLogs)) {
      Log.d("SAN",
              "DynamicTestDisplayActivity Activity called from AlwayonTop");
    }
  }

  @Override
  public IBinder onBind(Intent arg0) {
    // No binding is offered; the service runs only through startService and stopService.
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    registerStopReceiver();
    startMonitoring();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    stopMonitoring();
    unregisterStopReceiver();
    stopSelf();
  }

  private void registerStopReceiver() {
    stopServiceReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // stopSelf leads to onDestroy, which stops monitoring and unregisters this receiver.
        stopSelf();

      }
    };
    registerReceiver(stopServiceReceiver, new IntentFilter(
            STOP_SERVICE));
  }

  public static void start(Context context) {
    if (context != null)
      context.startService(new Intent(context, AlwaysOnTop.class));
  }

  private void startMonitoring() {
    // Any other app coming to the foreground is killed and the test screen brought back
    ForegroundMonitor
            .getInstance()
            .setListener(new ForegroundMonitor.Listener() {
              @Override
              public void onForegroundChanged(String packageName) {
                // The case-insensitive match is against one fixed package name, and every other
                // foreground package is blocked.
                if (!packageName
                        .equalsIgnoreCase("com.quanenia.mtroboassessment")) {
                  blockApp(packageName);
                }
              }
            }).setPollInterval(1000).start(this);
  }

  public static void stop(Context context) {
    if (context != null)
      context.stopService(new Intent(context, AlwaysOnTop.class));
  }

  private void stopMonitoring() {
    if (ForegroundMonitor.getInstance() != null)
      ForegroundMonitor.getInstance().stop();
  }

  private void unregisterStopReceiver() {
    unregisterReceiver(stopServiceReceiver);
  }

  /**
   * Package.toString prefixes "package ", so the action is "package " plus the package name plus
   * ".stop", and senders must build it the same way.
   */
  private static final String STOP_SERVICE = AlwaysOnTop.class.getPackage()
          .toString() + ".stop";

}
