/*
 * Runs MTDataSyncService's profile picture upload in the test. startProfilePicUpload only queues a
 * service start; the test takes that intent from the application shadow and hands it to an intent
 * service controller. It then waits for the server's first student to get a non-empty ProfilePic
 * and compares it with the value kept under pref_key_profile_image.
 */
package com.quanenia.intentservices;

import static app.messages.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.messages.TestBackend;
import app.ui.PrefsUtils;

/** The background upload service, started as the profile screen starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MTDataSyncServiceTest {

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
    public void profilePictureIsEncodedKeptAndUploaded() throws IOException {
        File picture = new File(backend.context.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The picture is a real 8x8 PNG, so the service has image bytes to read from the given
            // path.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MTDataSyncService.startProfilePicUpload(backend.context, picture.getPath(), TestBackend.USER_CODE);
        // handleIntent runs the service's work for that intent on the test thread. The server
        // value is still polled below before it is compared.
        Robolectric.buildIntentService(MTDataSyncService.class, shadowOf((Application) backend.context).getNextStartedService()).handleIntent();

        idleUntil(() -> !backend.server.data().getAsJsonArray("students").get(0).getAsJsonObject().get("ProfilePic").getAsString().isEmpty());
        String kept = PrefsUtils.getString2("pref_key_profile_image", "", backend.context);
        // The equality ties the kept preference to the uploaded value; both come from the same
        // picture file.
        assertEquals(kept, backend.server.data().getAsJsonArray("students").get(0).getAsJsonObject().get("ProfilePic").getAsString());
    }
}
