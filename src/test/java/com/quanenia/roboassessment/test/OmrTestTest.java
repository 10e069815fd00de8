/*
 * Runs an OMR test in DynamicTestOMRActivity on a 360 by 640 dp screen. The test list is fetched
 * and parsed, and TestWelcomeScreen is opened with the chosen assignment's extras. The
 * answer-sheet rows are then tapped, and submission is followed until nothing for the assignment
 * is left unsynced. The attempt is read back from the server's papers by its assignment ID to
 * check flags, counts, time and answers. tap waits for the sheet fragment's save task after each
 * touch, so answers are stored in the order given.
 */
package com.quanenia.roboassessment.test;

import static app.messages.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import app.api.Job;
import app.api.JobListener;
import app.dynamictest.DynamicBackend;
import app.messages.TestBackend;
import app.model.TestAssignment;
import app.parse.ResponseParser;
import app.ui.ApiEndpoint;
import app.ui.PrefsUtils;
import data.ApiManager;
import data.ProductRepository;
import res.IdRes;
import session.ExamSession;

/** An OMR test: the PDF paper beside the answer sheet; the filled sheet is submitted to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OmrTestTest {

    private DynamicBackend backend;
    /**
     * Set by startFromWelcome, or directly in the tour test. submitAndUpload reads its online
     * student assignment ID, so it must be set before submitting.
     */
    private TestAssignment assignment;

    @Before
    public void setUp() {
        backend = new DynamicBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void filledAnswerSheetReachesTheServer() {
        // The OMR help preference is turned off before the paper opens. The second test instead
        // walks through the tour.
        PrefsUtils.putBoolean2("pref_key_is_help_show_omr", false, backend.context);
        Intent paper = startFromWelcome("DT-JEE-OMR-01");
        assertEquals(DynamicTestOMRActivity.class.getName(), paper.getComponent().getClassName());
        DynamicTestOMRActivity test = Robolectric.buildActivity(DynamicTestOMRActivity.class, paper).setup().get();
        // Exactly one child in the PDF container shows that the paper view was added.
        assertEquals("the paper is shown", 1, ((ViewGroup) test.findViewById(IdRes.pdfContainer)).getChildCount());
        RecyclerView sheet = laidOutSheet(test);
        Button submit = test.findViewById(IdRes.btn_submit_test);
        // Rows are zero-based, and row 2 is left untouched, which gives the one skipped answer
        // below.
        tap(sheet, 0, IdRes.radioButtonB);                   // carbon: 6, right
        tap(sheet, 1, IdRes.checkBoxC);                      // noble gases: argon and neon, ticked in that order, right
        tap(sheet, 1, IdRes.checkBoxA);
        tap(sheet, 3, IdRes.radioButtonC);                   // Avogadro's number: 9.8, wrong
        // The submit label begins with answered/total, so "3/4" shows three rows stored before
        // submitting.
        idleUntil(() -> submit.getText().toString().startsWith("3/4"));

        JsonObject sent = submitAndUpload(test);
        assertTrue(sent.get("Omr").getAsBoolean());
        assertTrue(sent.get("IsTestSubmitted").getAsBoolean());
        // Rows 0 and 1 are right, row 3 is wrong and row 2 is skipped.
        assertEquals("2", sent.get("RightAnswerCount").getAsString());
        assertEquals("1", sent.get("WrongAnswerCount").getAsString());
        assertEquals("1", sent.get("SkipQuestionCount").getAsString());
        // Answers are keyed by the paper question ID of the second question in the current
        // ExamSession.
        JsonObject nobleGases = sent.getAsJsonObject("Answers").getAsJsonObject(String.valueOf(ExamSession.getInstance().getQuestions().get(1).getPaperQuestionId()));
        // Ticked C first and then A, the answer is sent as 1,3, with A as 1 and C as 3.
        assertEquals("options go up sorted", "1,3", nobleGases.get("StudentAnswer").getAsString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void tourClosedWithDontShowAgainStillTimesTheAttempt() {
        TestWelcomeScreen welcome = backend.tapStart("Chemistry", 1, "Chemistry OMR Mock 1");
        idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        DynamicTestOMRActivity test = Robolectric.buildActivity(DynamicTestOMRActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        // This test does not go through startFromWelcome, so the assignment is taken here as the
        // first CHE entry in the local list.
        assignment = ProductRepository.getInstance(backend.context).getDatabase("x").getTestList(TestBackend.USER_CODE, "CHE", TestBackend.PRODUCT, "", "", "", "2000-01-01").get(0);
        for (int step = 1; step <= 3; step++) {              // the paper's tour, "Don't show again" ticked on its first step
            ViewGroup card = shownHelpCard();
            // On the first card only, its third child (the checkbox shownHelpCard looks for) is
            // ticked.
            if (step == 1) card.getChildAt(2).performClick();
            ViewGroup buttons = (ViewGroup) card.getChildAt(3);
            // The last child of the card's fourth child is tapped on every step to move on or
            // close.
            buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        }
        // Five simulated seconds pass on the main looper, so the countdown has run at least that
        // long before the submit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        RecyclerView sheet = laidOutSheet(test);
        tap(sheet, 0, IdRes.radioButtonB);
        tap(sheet, 3, IdRes.radioButtonC);

        JsonObject sent = submitAndUpload(test);
        assertTrue(sent.get("IsTestSubmitted").getAsBoolean());
        assertTrue("the seconds the countdown ran", sent.get("TotalTimeConsume").getAsInt() >= 5);
    }

    /** The help tour's card on screen. */
    private static ViewGroup shownHelpCard() {
        // A one-element array lets the lambda hand back the card it found.
        ViewGroup[] card = new ViewGroup[1];
        idleUntil(() -> {
            // A card is a showing dialog whose content root has a CheckBox as its third child.
            // When several match, the last one wins.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Dialogs no longer showing are skipped, so a card already closed on an earlier
                // step is never returned again.
                View content = dialog.isShowing() ? ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0) : null;
                if (content instanceof ViewGroup && ((ViewGroup) content).getChildAt(2) instanceof CheckBox) card[0] = (ViewGroup) content;
            }
            return card[0] != null;
        });
        return card[0];
    }

    /** The answer sheet once its four rows are laid out, as a person sees them. */
    private static RecyclerView laidOutSheet(DynamicTestOMRActivity test) {
        RecyclerView sheet = test.findViewById(IdRes.omr_list);
        // The wait ends only once the adapter exists and holds exactly four rows.
        idleUntil(() -> sheet.getAdapter() != null && sheet.getAdapter().getItemCount() == 4);
        // RecyclerView only creates holders for rows that fit. An explicit measure and layout at
        // 1080 by 8000 pixels gives all four rows a view holder.
        sheet.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        sheet.layout(0, 0, 1080, 8000);
        return sheet;
    }

    /** Submit, confirmed in its dialog; the attempt as the server stored it once the app has uploaded it. */
    private JsonObject submitAndUpload(DynamicTestOMRActivity test) {
        test.findViewById(IdRes.btn_submit_test).performClick();
        // The confirm button is tapped only after the check in tapShown that it is visible and at
        // least its minimum width.
        tapShown(ShadowDialog.getLatestDialog().findViewById(IdRes.btn_submit));
        // The upload is taken as done once the local unsynced list for this assignment is empty,
        // and only then is the server copy read.
        idleUntil(() -> ProductRepository.getInstance(backend.context).getDatabase("x").getUnsyncedIndividualTests(assignment.getOnlineStudentAssignmentID()).isEmpty());
        return serverPaper(assignment.getOnlineStudentAssignmentID());
    }

    /** A touch on an option of a sheet row; waits for the row's answer to be stored, as a user between two taps. */
    private void tap(RecyclerView sheet, int row, int option) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, which laidOutSheet
        // rules out for all four rows.
        View button = sheet.findViewHolderForAdapterPosition(row).itemView.findViewById(option);
        // The button is put in its pressed state before the click, as during a real touch.
        button.setPressed(true);
        button.performClick();
        // The sheet's context is the activity, and the answer-sheet fragment is found by its
        // container id.
        Object sheetFragment = ((DynamicTestOMRActivity) sheet.getContext()).getSupportFragmentManager().findFragmentById(IdRes.omrNavigationFragment);
        // saveAnswersTask is a private field read by reflection. Waiting for FINISHED means the
        // next tap only begins after the previous save.
        idleUntil(() -> ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(sheetFragment, "saveAnswersTask")).getStatus() == AsyncTask.Status.FINISHED);
    }

    /** A tap as a person makes it: only on a button drawn in full on the screen. */
    private static void tapShown(Button button) {
        // The main looper is idled first, so pending layout runs before the button's size is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("shown in full", button.isShown() && button.getWidth() >= button.getMinWidth());
        button.performClick();
    }

    private JsonObject serverPaper(int assignmentId) {
        // Scans the server's papers object and returns the first one whose AssignId matches the
        // ID, compared as strings.
        for (Map.Entry<String, com.google.gson.JsonElement> e : backend.server.data().getAsJsonObject("papers").entrySet()) {
            if (e.getValue().getAsJsonObject().get("AssignId").getAsString().equals(String.valueOf(assignmentId))) return e.getValue().getAsJsonObject();
        }
        throw new AssertionError("no attempt on the server");
    }

    /** The test as the list screen stores it, started from its welcome screen: the intent that opens the paper. */
    private Intent startFromWelcome(String testCode) {
        // A one-element array lets the listener signal completion. The failure callback leaves it
        // false, so the wait condition then never holds.
        boolean[] done = new boolean[1];
        ApiManager.getInstance(backend.context).getApi().requestTiles(TestBackend.USER_CODE, TestBackend.PRODUCT, "p", "", ApiEndpoint.DYNAMIC_TEST_TILE, new JobListener() {
            @Override
            public void onJobFailed(Job job) {
            }

            @Override
            public void onJobFinished(Job job) {
                // The tests are parsed and stored inside the callback, before done is set, so the
                // list query below sees them.
                new ResponseParser().parseTests(backend.context, job.getMessage(), TestBackend.PRODUCT);
                done[0] = true;
            }
        });
        idleUntil(() -> done[0]);
        // The last entry matching the test code wins. If none matches, assignment keeps its value,
        // null in a fresh test instance, and building the intent throws.
        ArrayList<TestAssignment> list = ProductRepository.getInstance(backend.context).getDatabase("x").getTestList(TestBackend.USER_CODE, "CHE", TestBackend.PRODUCT, "", "", "", "2000-01-01");
        for (TestAssignment t : list) if (t.getTestCode().equals(testCode)) assignment = t;
        // The extras are copied from the stored assignment, as the list screen passes them.
        Intent intent = new Intent(backend.context, TestWelcomeScreen.class)
                .putExtra("Duration", assignment.getTestActualDuration()).putExtra("isTest", true).putExtra("TestCode", testCode)
                .putExtra("NoofQuestion", assignment.getTotalQuestion()).putExtra("TotalMarks", assignment.getTotalMarks())
                .putExtra("testDisplayName", assignment.getTestName()).putExtra("attempts", assignment.getLastAttemptNumber())
                .putExtra("onlineStudentAssignmentID", assignment.getOnlineStudentAssignmentID()).putExtra("maxAttemptNum", assignment.getNoofAttempts())
                .putExtra("testPaperID", assignment.getTestPaperID()).putExtra("testID", assignment.getTestID())
                .putExtra("startDateTime", assignment.getTestAssignStartDate()).putExtra("endDateTime", assignment.getTestAssignSEndDate())
                .putExtra("IsShowEOMR", assignment.isShowEOMR()).putExtra("IsShowQuestionInSinglePage", assignment.isShowQuestionInSinglePage());
        TestWelcomeScreen welcome = Robolectric.buildActivity(TestWelcomeScreen.class, intent).setup().get();
        // The start button is clicked only once it has become enabled.
        idleUntil(() -> welcome.findViewById(IdRes.startButton).isEnabled());
        welcome.findViewById(IdRes.startButton).performClick();
        idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        return shadowOf(welcome).getNextStartedActivity();
    }
}
