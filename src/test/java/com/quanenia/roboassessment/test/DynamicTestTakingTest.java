/*
 * Takes the six-question mixed physics test through DynamicTestDisplayActivity. Single choice,
 * multiple choice, true/false, match-the-column, fill-in-the-blank and ordering questions are each
 * answered through the page's bridge methods and the popups those open. DynamicBackend supplies
 * the tests and the server, and its tapStart, page and next helpers open the welcome screen, reach
 * a question page and move on. Results are checked in the report intent's extras and in
 * DynamicReportActivity's views. A paused attempt is checked through the resume dialog and the
 * local DynamicTestIndividualDetails table.
 */
package com.quanenia.roboassessment.test;

import static app.dynamictest.DynamicBackend.next;
import static app.dynamictest.DynamicBackend.page;
import static app.messages.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.quanenia.roboassessment.dynamicTest.DynamicReportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.course.DynamicTestDatabase;
import app.dynamictest.DynamicBackend;
import data.ProductRepository;
import res.IdRes;

/** Starting, answering and submitting a dynamic test, then its report, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamicTestTakingTest {

    /**
     * Its questions, in order, are the six types answered in the first test.
     */
    private static final String MIXED = "Physics Mixed Practice 1";

    /**
     * Created before each test and stopped after it. Its server data can be edited before a test
     * starts, as the last test does.
     */
    private DynamicBackend backend;

    @Before
    public void setUp() {
        backend = new DynamicBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void answeringEveryTypeAndSubmittingShowsTheServersResult() {
        Intent take = startFromWelcome(MIXED);
        assertEquals(DynamicTestDisplayActivity.class.getName(), take.getComponent().getClassName());
        DynamicTestDisplayActivity test = Robolectric.buildActivity(DynamicTestDisplayActivity.class, take).setup().get();

        // Each page is answered with the call its script would make, and option values are passed
        // as strings.
        page(test, 0).getUserOption("2");                       // single choice: right
        next(test);
        page(test, 1).getCheckBoxSelectedOption("3", true);     // multiple choice 1 and 3: right
        page(test, 1).getCheckBoxSelectedOption("1", true);
        next(test);
        page(test, 2).getUserOption("0");                       // true/false, "false": wrong
        next(test);
        // The argument is the raw text the page sends: first-column labels, a quote, second-column
        // labels, a quote and a trailing space.
        page(test, 3).showMatchColumn("A,B,C'P,Q,R' ");         // as the page sends it; A-P, B-Q, C-R: right
        View sheet = shadowOf((Application) backend.context).getLatestPopupWindow().getContentView();
        // Row n takes option m of that row's column. Option1, Option2 and Option3 in rows one to
        // three pair A-P, B-Q and C-R.
        sheet.findViewById(IdRes.firstColumnOption1).performClick();
        sheet.findViewById(IdRes.secondColumnOption2).performClick();
        sheet.findViewById(IdRes.thirdColumnOption3).performClick();
        sheet.findViewById(IdRes.saveButton).performClick();
        next(test);
        // An empty argument only opens the fill-in-the-blank dialog, and the value is typed into
        // that dialog instead.
        page(test, 4).showFIBPopup("");                         // 9.8 within "9.7 to 9.9": right
        Dialog fib = ShadowDialog.getLatestDialog();
        ((EditText) fib.findViewById(IdRes.answerInput)).setText("9.8");
        fib.findViewById(IdRes.saveButton).performClick();
        next(test);
        // The ordering popup is saved unchanged, so the order stays 1,2,3.
        page(test, 5).showOrderOption("1,2,3");                 // left as 1,2,3: wrong
        shadowOf((Application) backend.context).getLatestPopupWindow().getContentView().findViewById(IdRes.saveButton).performClick();

        // clear_question opens the submit confirmation, and its SubmitButton ends the attempt.
        test.findViewById(IdRes.clear_question).performClick();
        ShadowDialog.getLatestDialog().findViewById(IdRes.SubmitButton).performClick();
        idleUntil(() -> shadowOf(test).peekNextStartedActivity() != null);
        Intent report = shadowOf(test).getNextStartedActivity();
        // Four right (single, multiple, match, blank) and two wrong (true/false, order). The marks
        // match 4 per right answer and 1 off per wrong one: 4×4 − 2×1 = 14, out of 6×4 = 24.
        assertEquals("4", report.getStringExtra("right_ans_count"));
        assertEquals("14.0", report.getStringExtra("obtained_marks"));

        DynamicReportActivity shown = Robolectric.buildActivity(DynamicReportActivity.class, report).setup().get();
        TextView questions = shown.findViewById(IdRes.questions_value);
        // The report fills its views asynchronously. Waiting for the question count 6 means the
        // counts read next are already loaded.
        idleUntil(() -> "6".contentEquals(questions.getText()));
        assertEquals("4", text(shown, IdRes.right_answer_value));
        assertEquals("2", text(shown, IdRes.wrong_answer_count));
        assertEquals("0", text(shown, IdRes.skipped_value));
        assertEquals("Marks\n14/24", ((PieChart) shown.findViewById(IdRes.score_pie_chart)).getCenterText().toString());

        shown.findViewById(IdRes.view_solution_button).performClick();       // the server allows solutions of this test at once
        idleUntil(() -> shadowOf(shown).peekNextStartedActivity() != null);
        DynamicTestDisplayActivity solutions = Robolectric.buildActivity(DynamicTestDisplayActivity.class, shadowOf(shown).getNextStartedActivity()).setup().get();
        // The solutions screen, opened from the report, must show letter B as the first question's
        // correct answer, the option answered as "2".
        idleUntil(() -> "Correct answer: B".equals(text(solutions, IdRes.CorrectAns)));
    }

    @Test
    public void pausedAttemptIsRescoredAndSubmittedFromTheResumeDialogAndTheNextOneStarts() {
        Intent take = startFromWelcome(MIXED);
        // The controller is kept so this first attempt can be paused and stopped partway through.
        ActivityController<DynamicTestDisplayActivity> first = Robolectric.buildActivity(DynamicTestDisplayActivity.class, take).setup();
        page(first.get(), 0).getUserOption("2");                // right
        // These three moves leave the multiple-choice and true/false pages unanswered, reaching
        // page 3.
        next(first.get());
        next(first.get());
        next(first.get());
        page(first.get(), 3).showMatchColumn("A,B,C'P,Q,R' ");  // A-Q, B-Q, C-R: only the last row right
        View sheet = shadowOf((Application) backend.context).getLatestPopupWindow().getContentView();
        sheet.findViewById(IdRes.firstColumnOption2).performClick();
        sheet.findViewById(IdRes.secondColumnOption2).performClick();
        sheet.findViewById(IdRes.thirdColumnOption3).performClick();
        sheet.findViewById(IdRes.saveButton).performClick();
        next(first.get());
        // Pausing and stopping leaves the attempt unsubmitted, so the next tap on start meets a
        // resume dialog.
        first.pause().stop();

        TestWelcomeScreen welcome = backend.tapStart(MIXED);
        // Other dialogs may be the latest first, so the wait ends only at the one holding
        // btnResumeTest.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(IdRes.btnResumeTest) != null);
        Dialog resume = ShadowDialog.getLatestDialog();
        // Of six questions, two were touched (single choice and match), leaving four skipped.
        assertEquals("4", ((TextView) resume.findViewById(IdRes.textValueS)).getText().toString());   // skipped
        assertEquals("2", ((TextView) resume.findViewById(IdRes.textValueT)).getText().toString());   // attempted
        // Per the checks below, the new intent carries attempt number 2 and a different device ID,
        // while the paused row is stored as submitted.
        resume.findViewById(IdRes.btnResumeTest).performClick();
        idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent second = shadowOf(welcome).getNextStartedActivity();

        assertEquals(2, second.getIntExtra("noofattempts", 0));
        String firstDevice = take.getStringExtra("testStartedDeviceID");
        assertNotEquals(firstDevice, second.getStringExtra("testStartedDeviceID"));
        DynamicTestDatabase db = ProductRepository.getInstance(backend.context).getDatabase("x");
        // The first attempt's row is found by the device ID its intent carried. closeDatabase runs
        // in finally, so a failing assertion still closes what openDatabase(2) opened.
        try (Cursor paused = db.openDatabase(2).rawQuery("SELECT RightAnswerCount, IsTestSubmitted, IsSync FROM DynamicTestIndividualDetails WHERE DeviceUniqueID = ?", new String[]{firstDevice})) {
            assertTrue(paused.moveToFirst());
            assertEquals(1, paused.getInt(0));   // re-scored here: the single choice only
            assertEquals(1, paused.getInt(1));
            // Both IsTestSubmitted and IsSync must read 1 after the resume tap.
            assertEquals(1, paused.getInt(2));
        } finally {
            db.closeDatabase();
        }
    }

    @Test
    public void reportOpenedAgainAfterTheUploadShowsTheServersResultAgain() {
        // Only the first page is answered before submitting, so the report should show one right
        // answer.
        DynamicTestDisplayActivity test = Robolectric.buildActivity(DynamicTestDisplayActivity.class, startFromWelcome(MIXED)).setup().get();
        page(test, 0).getUserOption("2");                       // right
        test.findViewById(IdRes.clear_question).performClick();
        ShadowDialog.getLatestDialog().findViewById(IdRes.SubmitButton).performClick();
        idleUntil(() -> shadowOf(test).peekNextStartedActivity() != null);
        // The controller is kept so the report can be recreated in place.
        ActivityController<DynamicReportActivity> report = Robolectric.buildActivity(DynamicReportActivity.class, shadowOf(test).getNextStartedActivity()).setup();
        idleUntil(() -> "1".equals(text(report.get(), IdRes.right_answer_value)));

        report.recreate();                                      // opened again, as Android does when the phone is turned
        // After recreation the right-answer count must reach 1 again, not stay empty or reset.
        idleUntil(() -> "1".equals(text(report.get(), IdRes.right_answer_value)));
        assertEquals("6", text(report.get(), IdRes.questions_value));
    }

    @Test
    public void aMinusSignAloneAsAnExactIntegerAnswerIsScoredWrong() {
        // Changes the fifth question (index 4, the blank) on the server before the test is
        // started, so the downloaded answer is exactly 10.
        backend.server.data().getAsJsonArray("tests").get(0).getAsJsonObject().getAsJsonArray("Questions")
                .get(4).getAsJsonObject().addProperty("Answer", "10");   // the blank takes exactly 10
        DynamicTestDisplayActivity test = Robolectric.buildActivity(DynamicTestDisplayActivity.class, startFromWelcome(MIXED)).setup().get();
        // Four moves reach page 4 and leave the earlier pages unanswered.
        for (int i = 0; i < 4; i++) next(test);
        page(test, 4).showFIBPopup("");
        Dialog fib = ShadowDialog.getLatestDialog();
        ((EditText) fib.findViewById(IdRes.answerInput)).setText("-");
        fib.findViewById(IdRes.saveButton).performClick();
        next(test);

        test.findViewById(IdRes.clear_question).performClick();
        ShadowDialog.getLatestDialog().findViewById(IdRes.SubmitButton).performClick();
        idleUntil(() -> shadowOf(test).peekNextStartedActivity() != null);
        Intent report = shadowOf(test).getNextStartedActivity();
        // A lone minus sign does not count as the integer. It gives no right answers and −1.0
        // marks, the same deduction as one wrong answer.
        assertEquals("0", report.getStringExtra("right_ans_count"));
        assertEquals("-1.0", report.getStringExtra("obtained_marks"));
    }

    /** The test started from its welcome screen: the intent that opens it. */
    private Intent startFromWelcome(String testName) {
        // The wait ends once the welcome screen has started its next activity, and that intent is
        // returned.
        TestWelcomeScreen welcome = backend.tapStart(testName);
        idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        return shadowOf(welcome).getNextStartedActivity();
    }

    /**
     * Casts the view to TextView, so a non-text id fails with ClassCastException and a missing one
     * with NullPointerException.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
