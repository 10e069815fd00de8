/*
 * Covers two video paths through the server. The first takes a course test, submits it, opens the
 * report and the solution, and follows the solution video into the player to check the streamed
 * media, its length and a speed change. The second fetches a content URL through the API service,
 * opens the player with V-notes visible, saves a typed note, and reads it back from the product
 * database.
 */
package app.callback;

import static app.messages.TestBackend.idleUntil;
import static com.quanenia.roboassessment.test.CourseTestTest.answer;
import static com.quanenia.roboassessment.test.CourseTestTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.Player;
import com.quanenia.roboassessment.dynamicTest.DynamicReportActivity;
import com.quanenia.roboassessment.test.CourseTestTest;
import com.quanenia.roboassessment.test.TestDisplayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Predicate;

import app.api.Job;
import app.api.JobListener;
import app.messages.TestBackend;
import app.ui.ApiEndpoint;
import data.AppRepository;
import data.ApiManager;
import lorritra.videoview.RoboExoPlayerView;
import res.IdRes;

/** Videos streamed from the server: a test's solution video plays at the chosen speed; a V-note typed on a lecture is stored for it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoPlayerActivityTest {

    /**
     * A fresh backend is created before and stopped after every test, so seeded data and open
     * sockets never leak from one test into the next.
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
    public void solutionVideoPlaysFromTheServerAtTheChosenSpeed() {
        // The course tests must be seeded before the test screen starts, because the screen loads
        // them as it is set up.
        CourseTestTest.storeCourseTests(backend);
        TestDisplayActivity test = Robolectric.buildActivity(TestDisplayActivity.class, CourseTestTest.startFromWelcome(backend)).setup().get();
        ViewPager pages = test.findViewById(IdRes.question_pager);
        // The wait requires both an adapter and at least one page, because answer() needs the
        // first question's views to exist.
        idleUntil(() -> pages.getAdapter() != null && pages.getChildCount() > 0);
        answer(pages, "2");
        test.findViewById(IdRes.btn_submit_test).performClick();
        // Submitting opens a confirmation dialog, so the test has to press its submit button as
        // well before the report intent is sent.
        ShadowDialog.getLatestDialog().findViewById(IdRes.btn_dialog_submit).performClick();
        // next() returns the intent the previous screen started; each screen is built from it so
        // it gets the real extras.
        Activity report = Robolectric.buildActivity(DynamicReportActivity.class, next(test)).setup().get();
        report.findViewById(IdRes.view_solution_button).performClick();
        TestDisplayActivity solution = Robolectric.buildActivity(TestDisplayActivity.class, next(report)).setup().get();
        idleUntil(() -> ((ViewPager) solution.findViewById(IdRes.question_pager)).getChildCount() > 0);
        solution.findViewById(IdRes.tv_video).performClick();   // the server answers the solution's media URL

        Intent stream = next(solution);
        // The player's path must point into the backend's media folder, which shows the video
        // streams from the server rather than from a local file.
        assertTrue(stream.getStringExtra("path").startsWith(backend.server.rootUrl() + "media/"));
        VideoPlayerActivity video = Robolectric.buildActivity(VideoPlayerActivity.class, stream).setup().get();
        Player player = play(video, p -> p.getPlaybackState() == Player.STATE_READY);
        // 300000 ms is five minutes, the length of the seeded media.
        assertEquals(300_000, player.getDuration());            // the seed's media length
        // Waiting for the position to reach at least 1 s confirms playback advances, not just that
        // the media loaded.
        play(video, p -> p.getCurrentPosition() >= 1_000);      // time passes: the stream plays on
        video.findViewById(IdRes.speed_fast_button).performClick();
        // A tolerance of 0 demands exactly 1.5 after pressing the fast-speed button.
        assertEquals(1.5f, player.getPlaybackParameters().speed, 0f);
        assertNull(player.getPlayerError());

        video.onBackPressed();                                  // back is enabled for solutions
        assertTrue(video.isFinishing());
    }

    @Test
    public void savedVNoteIsStoredForTheContent() {
        // A one-element array lets the anonymous listener store the result, since a local variable
        // captured by it must stay effectively final.
        String[] url = new String[1];
        ApiManager.getInstance(backend.context).getService().requestContentUrl("media/video/phy-ch1-v1.mp4", "PC-PHY-CH1-V1",
                ApiEndpoint.USER_ACCESS_CONTENT_URL_INTERNAL, new JobListener() {
                    @Override
                    public void onJobFailed(Job job) {
                    }

                    @Override
                    public void onJobFinished(Job job) {
                        // On success the job's message carries the content URL the player is then
                        // given.
                        url[0] = job.getMessage();
                    }
                });
        idleUntil(() -> url[0] != null);
        // These are the extras the player reads. Passing an empty V-note list means the stored row
        // can only come from this save.
        Intent intent = new Intent(backend.context, VideoPlayerActivity.class)
                .putExtra("path", url[0]).putExtra("isOnline", true).putExtra("videospeed", "1")
                .putExtra("productContentCode", "PC-PHY-CH1-V1").putExtra("backEnabled", true).putExtra("isvnotevisible", true)
                .putParcelableArrayListExtra("vnotedata", new ArrayList<>());
        VideoPlayerActivity video = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        play(video, p -> p.getPlaybackState() == Player.STATE_READY);

        video.findViewById(IdRes.vnotes_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.<EditText>findViewById(IdRes.note_edit).setText("Recheck the derivation");
        dialog.findViewById(IdRes.save_button).performClick();

        // The note is read back directly from the product database, so the check does not depend
        // on any note-listing screen.
        Cursor notes = AppRepository.getInstance(backend.context).getDatabase(TestBackend.PRODUCT + ".db", false).getDatabase(2)
                .rawQuery("SELECT VNoteText, VnoteMode, VnoteUserCode FROM VNote WHERE VnoteProductContentCode = ?", new String[]{"PC-PHY-CH1-V1"});
        // Exactly one row is expected; a second row would mean the save ran twice.
        assertEquals(1, notes.getCount());
        notes.moveToFirst();
        // The three columns are joined with '|' so a single assertion checks text, mode and user
        // code together.
        assertEquals("Recheck the derivation|add|" + TestBackend.USER_CODE, notes.getString(0) + "|" + notes.getString(1) + "|" + notes.getString(2));
        notes.close();
    }

    /** Lets time pass while the player streams from the server, until the condition holds (10 s at most). */
    private static Player play(VideoPlayerActivity video, Predicate<Player> until) {
        Player player = video.<RoboExoPlayerView>findViewById(IdRes.video_view).getPlayer();
        idleUntil(() -> {
            // Each poll advances the main looper by 10 ms of fake time, so the player's scheduled
            // work runs. Without this, the state and position would never change and the wait
            // could not finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return until.test(player);
        });
        return player;
    }
}
