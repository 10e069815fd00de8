/*
 * Drives UserInfoActivity under Robolectric in two flows. The first is a password change made
 * through the dialog the screen opens. The second is a profile picture picked from a gallery,
 * cropped in UCropActivity and uploaded by MTDataSyncService. setUp builds a fresh TestBackend
 * before each test and tearDown stops it. Outcomes are checked against the server side, through
 * backend.server.data() and TestBackend.logIn, not only on screen. idleUntil is waited on wherever
 * a result arrives asynchronously.
 */
package com.quanenia.roboassessment.dynamicTest.userinfo;

import static app.messages.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.quanenia.intentservices.MTDataSyncService;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.messages.TestBackend;
import app.ui.PrefsUtils;
import res.IdRes;

/** The user-info screen and its profile tab against the backend stand-in, with the demo student logged in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserInfoActivityTest {

    /**
     * Created before each test and stopped after it. Its context serves for the cache directory,
     * preferences, the package manager and started services, and its server for reading back the
     * stored student.
     */
    private TestBackend backend;

    @Before
    public void setUp() {
        backend = new TestBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void passwordChangeReachesTheServerAndTheNewPasswordLogsIn() {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked.
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        screen.findViewById(IdRes.btn_change_password).performClick();
        // The click shows the password dialog, and getLatestDialog returns it so its three fields
        // can be filled directly.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(IdRes.et_old_pwd)).setText("Demo@1234");
        ((EditText) dialog.findViewById(IdRes.et_new_pwd)).setText("Kiran#2026");
        ((EditText) dialog.findViewById(IdRes.et_pwd)).setText("Kiran#2026");
        // Both new-password fields carry the same value before saving.
        dialog.findViewById(IdRes.btn_save).performClick();
        // The toast is checked only once the screen is finishing, which happens after the
        // asynchronous request has been answered.
        idleUntil(screen::isFinishing);
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());

        // Logging in with the new password against the same backend checks that the change reached
        // the server, which the toast alone does not show.
        TestBackend.logIn(backend.context, "demo_user_0001", "Kiran#2026");
    }

    @Test
    public void pickedPictureIsUploaded() throws IOException {
        // A real 64 by 64 PNG is written, so the crop step has an actual image file to load from
        // the path Gallery reports.
        File picture = new File(backend.context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Robolectric creates the provider instance itself, so its answer is passed through this
        // static field, which must be set before any query.
        Gallery.path = picture.getPath();
        // Registers Gallery under the authority "gallery", the same authority as the content URI
        // returned as the pick result below.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "Gallery";
        // Registers one activity for ACTION_PICK on the external images URI, so a package-manager
        // query for that intent finds a match.
        shadowOf(backend.context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);

        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        screen.findViewById(IdRes.profile_image_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(IdRes.choose_from_gallery).performClick();
        // Simulates the gallery's answer: the pick intent the screen started receives RESULT_OK
        // with a content URI served by Gallery.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/images/1")));
        // After the picked image arrives, the screen starts the crop activity. Its intent is used
        // both to build UCropActivity and as the request that the crop result answers.
        Intent cropRequest = shadowOf(screen).getNextStartedActivity();
        // Only create() is run on the crop activity. The result code and data it set, read from
        // its shadow, are fed back to the screen.
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropRequest).create().get();
        shadowOf(screen).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // Robolectric only records started services, so the sync intent started on the application
        // is taken and handled here synchronously.
        Robolectric.buildIntentService(MTDataSyncService.class, shadowOf((Application) backend.context).getNextStartedService()).handleIntent();

        // The upload completes asynchronously, and the wait ends once the first student's
        // ProfilePic on the server is no longer empty.
        idleUntil(() -> !serverPicture().isEmpty());
        assertEquals(PrefsUtils.getString2("pref_key_profile_image", "", backend.context), serverPicture());
    }

    /**
     * Reads ProfilePic from the first entry of the server's students array. It assumes that array
     * has at least one entry and that the field is a string.
     */
    private String serverPicture() {
        return backend.server.data().getAsJsonArray("students").get(0).getAsJsonObject().get("ProfilePic").getAsString();
    }

    /** A gallery app's provider: every picked image is the file at path. */
    public static class Gallery extends ContentProvider {
        /**
         * Each query answers with this value in its single _data column.
         */
        public static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A one-row cursor is built fresh on every call, regardless of URI, projection,
            // selection or order.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * The write operations do nothing: insert returns null, and delete and update report zero
         * rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
