/*
 * Checks AlwaysOnTop, a service that watches usage events. When a package other than this app
 * comes to the foreground, it starts DynamicTestDisplayActivity again and asks ActivityManager to
 * kill that package's background processes. Usage-stats access is granted through AppOpsManager
 * first. Foreground events are then fed into the shadow UsageStatsManager, and the main looper is
 * advanced so the service's timed checks can run. The last step destroys the service and confirms
 * that a later event starts nothing.
 */
package com.quanenia.roboassessment.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.quanenia.roboassessment.test.DynamicTestDisplayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The exam lock: another app coming to the front is closed and the test screen brought back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlwaysOnTopTest {

    @Test
    public void anotherAppInFrontBringsTheTestBack() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the usage-stats app op for this uid and package, so the app holds that access by
        // the time the service checks.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Events are stamped 2 s, 1 s and 0 s before this moment, in the order they are added, so
        // the newest foreground event is always the one added last.
        long now = System.currentTimeMillis();
        shadowOf(usage).addEvent(app.getPackageName(), now - 2000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // Only create() is run and no start command is sent, so the watching must begin from
        // creation alone.
        ServiceController<AlwaysOnTop> service = Robolectric.buildService(AlwaysOnTop.class).create();

        // One simulated second lets any posted check run. The only package in front so far is the
        // app itself, so nothing may be started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull("the exam app itself in front is left alone", shadowOf(app).getNextStartedActivity());

        shadowOf(usage).addEvent("com.example.chat", now - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(DynamicTestDisplayActivity.class.getName(), back.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
        // REORDER_TO_FRONT brings an existing test screen forward instead of creating another.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, back.getFlags());
        // The shadow records the package passed to killBackgroundProcesses, so this shows the app
        // that came to the front was the one closed.
        assertEquals("com.example.chat", shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());

        // After destroy, a new foreground event and two more simulated seconds must start nothing,
        // so the periodic check has to end with the service.
        service.destroy();
        shadowOf(usage).addEvent("com.example.game", now, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull("stopped, it watches no more", shadowOf(app).getNextStartedActivity());
    }
}
