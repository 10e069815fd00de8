package com.quanenia.mtroboassessment;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.course.CourseDatabaseManager;
import app.course.StudentDatabaseManager;
import app.ui.PrefsUtils;
import data.ApiManager;
import server.MockBackend;

/**
 * Drives the app's screens under Robolectric the way a person would: lets time pass (animations on
 * the main looper, requests and AsyncTasks on their own threads), answers the permission prompt,
 * waits for the terms page, types and taps; and saves what a screen shows as a PNG.
 */
public final class Person {

    static final String[] PERMISSIONS = {Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private Person() {
    }

    /**
     * Starts the stand-in server on the port of the app's built-in root (R.string.ROOT_URL), which
     * the configuration request reads; the other requests read pref_api_root_url, set to it too.
     */
    public static MockBackend startServer() throws IOException {
        // Each test runs in a new Application: drop the app's singletons that hold the last one.
        ReflectionHelpers.setStaticField(ApiManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(StudentDatabaseManager.class, "mStudentManagerInstance", null);
        ReflectionHelpers.setStaticField(CourseDatabaseManager.class, "mCourseManagerInstance", null);
        Context app = RuntimeEnvironment.getApplication();
        MockBackend server = MockBackend.start(Paths.get("stubs/server/data.json"), Uri.parse(app.getString(R.string.ROOT_URL)).getPort());
        PrefsUtils.putString2("pref_api_root_url", server.rootUrl(), app);
        return server;
    }

    /** The next activity the given one started, skipping the permission prompt's. */
    public static Intent started(Activity activity, Class<?> screen, long maxMillis) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null && found[0] == null; i = shadowOf(activity).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        }, maxMillis);
        return found[0];
    }

    /**
     * Lets time pass until the condition holds, for at most maxMillis of real time (false if it
     * never does): the main looper moves 50 ms of app time per 10 ms of real time, so animations
     * and timers run ahead while requests and background tasks work at their own pace.
     */
    public static boolean waitFor(BooleanSupplier condition, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    /** Taps "Allow" on the permission prompt the activity raised (request code 1002). */
    public static void allowPermissions(Activity activity) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(1002, PERMISSIONS, new int[]{0, 0, 0, 0, 0});
    }

    /** The dialog on top, once its page has loaded (the WebView here loads nothing, so its client is told). */
    public static Dialog termsLoaded() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = dialog.findViewById(R.id.mainwebview);
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        return dialog;
    }

    /** Stamps the window's frame time as a real frame does, so views mid- or post-animation draw as of now. */
    private static void frameAt(View root) {
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Saves the activity's window, with the dialog showing (if any) drawn centred over it, as a PNG. */
    public static File screenshot(Activity activity, String name) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        frameAt(decor);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            frameAt(top);
            canvas.save();
            canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
