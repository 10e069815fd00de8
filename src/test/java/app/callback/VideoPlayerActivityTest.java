package app.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.course.CourseDatabaseManager;
import app.messages.TestBackend;
import data.AppRepository;
import res.IdRes;

/** A solution video of the opened product, played from a local file: a V-note typed at the current position is stored for the content. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoPlayerActivityTest {

    @Test
    public void savedVNoteIsStoredForTheContent() throws Exception {
        TestBackend backend = new TestBackend();
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getCacheDir(), "lesson1.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }

        Intent intent = new Intent(app, VideoPlayerActivity.class)
                .putExtra("path", video.getAbsolutePath()).putExtra("isOnline", true)
                .putExtra("productContentCode", "PC1").putExtra("backEnabled", true)
                .putParcelableArrayListExtra("vnotedata", new ArrayList<>());
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        assertNotNull(activity.<lorritra.videoview.RoboExoPlayerView>findViewById(IdRes.video_view).getPlayer());

        activity.findViewById(IdRes.vnotes_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.<EditText>findViewById(IdRes.note_edit).setText("Recheck the derivation");
        dialog.findViewById(IdRes.save_button).performClick();

        CourseDatabaseManager db = AppRepository.getInstance(app).getDatabase(TestBackend.PRODUCT + ".db", true);
        Cursor notes = db.getDatabase(2).rawQuery("SELECT VNoteText, VnoteMode, VnoteUserCode FROM VNote WHERE VnoteProductContentCode = ?", new String[]{"PC1"});
        assertEquals(1, notes.getCount());
        notes.moveToFirst();
        assertEquals("Recheck the derivation|add|" + TestBackend.USER_CODE, notes.getString(0) + "|" + notes.getString(1) + "|" + notes.getString(2));
        notes.close();
        backend.stop();
    }
}
