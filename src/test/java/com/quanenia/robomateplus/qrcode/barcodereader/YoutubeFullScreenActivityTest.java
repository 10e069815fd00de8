/*
 * Starts the full-screen YouTube activity with a video id, the resume flag and a content code, and
 * lets 300 ms of main-looper time pass. It then presses close and checks that the activity
 * finishes with RESULT_OK. The result intent must carry the id under "url" and the resume flag set
 * to true.
 */
package com.quanenia.robomateplus.qrcode.barcodereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import res.IdRes;

/** A resumed YouTube video starts by itself; closing hands back that it was playing, with its id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YoutubeFullScreenActivityTest {

    @Test
    public void closingReportsThePlayingVideo() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, YoutubeFullScreenActivity.class)
                .putExtra("videoid", "dQw4w9WgXcQ").putExtra("isResumeVideo", true).putExtra("courseContentCode", "PC7");
        YoutubeFullScreenActivity activity = Robolectric.buildActivity(YoutubeFullScreenActivity.class, intent).setup().get();
        // idleFor moves the main looper's clock forward 300 ms and runs every task posted as due
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        activity.findViewById(IdRes.btn_close).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("dQw4w9WgXcQ", result.getStringExtra("url"));
        // The default is false, so the check passes only if the result really carries the flag as
        // true.
        assertTrue(result.getBooleanExtra("isResumeVideo", false));
    }
}
