/*
 * Checks the subject and chapter picker end to end. setUp fetches the CRS-JEE content structure
 * through ApiManager's request sender and hands it to SyncParser.parseVersionInfo, so the local
 * store holds the course before the activity is built. The test then reads the subject tabs, the
 * first page's chapter list and its proceed button, toggles the single chapter, and inspects the
 * intent the activity starts. page() reaches a subject's fragment view through the pager adapter,
 * so it needs the activity set up and that fragment's view created.
 */
package app.subject.ui;

import static app.messages.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quanenia.mtroboassessment.R;
import com.quanenia.roboassessment.testomania.GeneratingTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import app.api.Job;
import app.api.JobListener;
import app.messages.TestBackend;
import app.model.Chapter;
import app.sync.SyncParser;
import app.ui.ApiEndpoint;
import data.ApiManager;

/** The Testomania picker: the course's subjects as tabs, the chosen chapter handed to the test generator. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubjectActivityTest {

    /**
     * Created in setUp and stopped in tearDown; its context is the one passed to every app call in
     * this class.
     */
    private TestBackend backend;

    @Before
    public void setUp() {
        backend = new TestBackend();
        // The course content as the content push stores it.
        String[] content = new String[1];
        // The one-element array lets the anonymous listener hand the reply back to this method. A
        // failed job is ignored and leaves content[0] null, so only a finished job ends the wait
        // below.
        ApiManager.getInstance(backend.context).getRequestSender().fetchContentStructure("", "CRS-JEE", TestBackend.PRODUCT, null, ApiEndpoint.USER_CONTENT_STRUCTURE, new JobListener() {
            @Override
            public void onJobFailed(Job job) {
            }

            @Override
            public void onJobFinished(Job job) {
                content[0] = job.getMessage();
            }
        });
        // Parsing waits for the listener; before it runs, content[0] is still null.
        idleUntil(() -> content[0] != null);
        new SyncParser().parseVersionInfo(content[0], backend.context);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void proceedOpensTheGeneratorWithTheCheckedChapter() {
        SubjectActivity activity = Robolectric.buildActivity(SubjectActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tl_hscl_subject);
        // Waits for both subject tabs rather than reading the count straight after setup. The
        // order checked next is Physics, then Chemistry.
        idleUntil(() -> tabs.getTabCount() == 2);
        assertEquals("Physics", tabs.getTabAt(0).getText().toString());
        assertEquals("Chemistry", tabs.getTabAt(1).getText().toString());

        RecyclerView list = page(activity, 0).findViewById(R.id.rv_frm_tp_chapterlisting);
        // Physics' chapters with content: Kinematics (Laws of Motion has none yet).
        idleUntil(() -> list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Kinematics", ((TextView) list.getChildAt(0)).getText().toString());

        Button proceed = page(activity, 0).findViewById(R.id.btn_frm_tp_proceed);
        // Proceed starts disabled because no chapter is chosen before any click.
        assertFalse(proceed.isEnabled());
        // Chemistry's page stands beside it before its chapters load: nothing chosen there either.
        assertFalse(page(activity, 1).findViewById(R.id.btn_frm_tp_proceed).isEnabled());
        // Each click on the row toggles its check, and proceed follows whether any chapter is
        // checked: on, off, then on again before proceeding.
        list.getChildAt(0).performClick();
        assertTrue(proceed.isEnabled());
        list.getChildAt(0).performClick();                 // unchecked again: nothing chosen
        assertFalse(proceed.isEnabled());
        list.getChildAt(0).performClick();
        proceed.performClick();

        // Robolectric records started activities instead of launching them, and this returns the
        // one that proceed started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GeneratingTestActivity.class.getName(), next.getComponent().getClassName());
        // The chosen chapters travel as a Serializable ArrayList under SelectedChapterList, so the
        // cast cannot be checked at compile time.
        @SuppressWarnings("unchecked")
        ArrayList<Chapter> chosen = (ArrayList<Chapter>) next.getSerializableExtra("SelectedChapterList");
        assertEquals(1, chosen.size());
        // PHY-CH1 is the code of the Kinematics row clicked above.
        assertEquals("PHY-CH1", chosen.get(0).getChapterCode());
    }

    /**
     * requireView throws IllegalStateException if that subject's fragment has no view yet, so this
     * only serves pages the pager has already created.
     */
    private static View page(SubjectActivity activity, int subject) {
        ViewPager pager = activity.findViewById(R.id.vp_hscl_subject);
        return ((SubjectActivity.SubjectPagerAdapter) pager.getAdapter()).getItem(subject).requireView();
    }
}
