/*
 * Drives one Testomania level at a time against an in-process TestBackend that each test creates
 * fresh in setUp and stops in tearDown. Before any activity is built, setUp stores the subject
 * code and the help flag in preferences through the backend's context. play generates a level from
 * the single Kinematics chapter and starts it from the start screen. It answers up to three
 * questions, submits through the confirm dialog and returns the score screen. The tests then check
 * the counts, marks and result title, and that a cleared level makes the next generated level
 * number 2.
 */
package com.quanenia.roboassessment.testomania;

import static app.messages.TestBackend.idleUntil;
import static com.quanenia.roboassessment.test.CourseTestTest.answer;
import static com.quanenia.roboassessment.test.CourseTestTest.next;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.PieChart;
import com.quanenia.roboassessment.test.TestDisplayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.messages.TestBackend;
import app.model.Chapter;
import app.ui.PrefsUtils;
import res.IdRes;

/** A Testomania level: generated from chosen chapters, answered question by question, scored by the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TestomaniaTest {

    private TestBackend backend;

    @Before
    public void setUp() {
        backend = new TestBackend();
        PrefsUtils.putString2("pref_key_course_structure_subject_code", "PHY", backend.context);
        PrefsUtils.putBoolean2("pref_key_is_help_show_test", false, backend.context);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void levelIsGeneratedAnsweredAndScored() {
        TestScoreActivity score = play("2", "0");           // displacement: right; "at rest, zero acceleration": true, so wrong; third left
        assertEquals("1", text(score, IdRes.txtRightAns));
        assertEquals("1", text(score, IdRes.txtWrongAns));
        assertEquals("1", text(score, IdRes.txtSkipCount));
        assertEquals("3", text(score, IdRes.txtTotalQues));
        assertEquals("Marks\n3/12", ((PieChart) score.findViewById(IdRes.chart1)).getCenterText().toString());
        assertEquals("Level Not Cleared", text(score, IdRes.txtResultTitle));
    }

    @Test
    public void aClearedLevelMakesTheNextTestOneLevelUp() {
        assertEquals("Level Cleared", text(play("2", "1", "2"), IdRes.txtResultTitle));
        generate();
        // Read with default 1, so the 2 can only come from the level that play("2", "1", "2")
        // cleared before this second generate.
        assertEquals(2, PrefsUtils.getInt2("pref_testomania_level_number", 1, backend.context));
    }

    /** A level generated from the Kinematics chapter: its start screen. */
    private Activity generate() {
        Chapter kinematics = new Chapter();
        kinematics.setChapterCode("PHY-CH1");
        kinematics.setChapterDisplayName("Kinematics");
        Intent generate = new Intent(backend.context, GeneratingTestActivity.class)
                .putExtra("SelectedChapterList", new ArrayList<>(List.of(kinematics)));
        // setup() runs the activity through create, start and resume, so whatever it launches at
        // startup is already issued when next reads it.
        Activity generating = Robolectric.buildActivity(GeneratingTestActivity.class, generate).setup().get();
        // The intent that next takes from the generating screen builds the start screen, so the
        // level comes out of the real generation flow.
        return Robolectric.buildActivity(BestOfLuckActivity.class, next(generating)).setup().get();
    }

    /** Generates a level, answers its questions in turn (fewer answers leave the rest), submits: the score screen. */
    private TestScoreActivity play(String... options) {
        Activity luck = generate();
        // Submitting on the start screen issues the intent that next(luck) then uses to build the
        // test display.
        luck.findViewById(IdRes.submit_button).performClick();
        TestDisplayActivity test = Robolectric.buildActivity(TestDisplayActivity.class, next(luck)).setup().get();
        ViewPager pages = test.findViewById(IdRes.question_pager);
        // The pager's adapter and pages arrive only after the questions are loaded, so answering
        // must wait for at least one child page.
        idleUntil(() -> pages.getAdapter() != null && pages.getChildCount() > 0);
        for (int i = 0; i < options.length; i++) {
            answer(pages, options[i]);
            // At most three options are used, and any beyond the third are ignored. For play("2",
            // "0"): answer 0, next, wait for page 1; answer 1, next, wait for page 2; the loop
            // then ends and leaves the third question unanswered.
            if (i == 2) break;                              // the last question has no next
            test.findViewById(IdRes.tv_next).performClick(); // sends this answer, then pages on
            // Copied into a new local on each pass because the lambda needs an effectively final
            // value.
            int page = i + 1;
            // Waiting for the pager to reach the new page keeps the next answer from landing on
            // the previous question.
            idleUntil(() -> pages.getCurrentItem() == page);
        }
        test.findViewById(IdRes.btn_submit_test).performClick();
        // Submitting opens a confirmation dialog, and only its submit button issues the intent to
        // the score screen.
        ShadowDialog.getLatestDialog().findViewById(IdRes.btn_dialog_submit).performClick();
        TestScoreActivity score = Robolectric.buildActivity(TestScoreActivity.class, next(test)).setup().get();
        // The score fields stay empty until the server's result is shown, so a non-empty
        // right-answer count marks the screen as ready.
        idleUntil(() -> text(score, IdRes.txtRightAns).length() > 0);
        return score;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
