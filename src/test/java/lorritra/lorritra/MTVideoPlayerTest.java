/*
 * Launches MTVideoPlayer with an unlocked orientation and a path under the cache directory, where
 * no file is written. It polls until the VideoView has been given that path. It then checks that
 * the video plays, that the play/pause control pauses it, and that after a completion the same
 * control plays it again from position 0.
 */
package lorritra.lorritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.ui.VideoControlView;
import res.IdRes;

/** The launcher's video link: the player starts the given video, pauses on tap, and replays from the start after the end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MTVideoPlayerTest {

    @Test
    public void playsTheLinkedVideoAndReplaysFromTheStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String path = app.getCacheDir() + "/intro.mp4";
        Intent intent = new Intent(app, MTVideoPlayer.class).putExtra("isOriantationLocked", false).putExtra("videopath", path);
        MTVideoPlayer activity = Robolectric.buildActivity(MTVideoPlayer.class, intent).setup().get();
        VideoView video = activity.findViewById(IdRes.videoPlayer);
        // The path reaches the VideoView after setup returns. The loop sleeps 10 ms and drains the
        // main looper up to 100 times, about a second, and stops as soon as a path is set.
        for (int i = 0; i < 100 && shadowOf(video).getVideoPath() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(path, shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());

        activity.findViewById(IdRes.playPause).performClick();
        assertFalse(video.isPlaying());

        // At the end the player rewinds; playing again must not seek to the "no position" marker.
        ((VideoControlView) video.getParent().getParent()).onCompletion(null);
        activity.findViewById(IdRes.playPause).performClick();
        assertTrue(video.isPlaying());
        // Checked after the replay click: 0 means playback restarted from the start.
        assertEquals(0, video.getCurrentPosition());
    }
}
