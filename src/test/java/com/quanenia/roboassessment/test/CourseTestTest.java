/*
 * Covers the course-test path. storeCourseTests fetches the course's test details and stores them
 * through SyncParser. startFromWelcome opens TestWelcomeScreen and taps start, and the activity it
 * starts is then driven to submission. answer reaches the question page's JavaScript bridge by
 * reflection, because options are chosen inside the page script rather than through native views.
 * The public static helpers keep no state; everything they touch is passed in as the backend, an
 * activity or the pager.
 */
package com.quanenia.roboassessment.test;

import static app.messages.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.quanenia.roboassessment.dynamicTest.DynamicReportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;

import app.api.Job;
import app.api.JobListener;
import app.messages.TestBackend;
import app.model.TestResult;
import app.sync.SyncParser;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;
import data.ApiManager;
import data.AppRepository;
import quiz.webview.QuestionWebView;
import res.IdRes;

/** A course (normal) test: its welcome screen fetches the questions, the test is taken and saved with its counts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CourseTestTest {

    /**
     * Created before each test and stopped after it, so each test begins with the course's tests
     * freshly stored.
     */
    private TestBackend backend;

    @Before
    public void setUp() {
        backend = new TestBackend();
        // Runs before every test here, so both tests start with the course's test details already
        // saved locally.
        storeCourseTests(backend);
    }

    /** The course's tests as the push sync stores them. */
    public static void storeCourseTests(TestBackend backend) {
        // The center code and the test-help preference are written before the fetch, ahead of
        // anything that reads them.
        PrefsUtils.putString2("pref_uservo_productvo_centercode", "CEN-PUNE-01", backend.context);
        PrefsUtils.putBoolean2("pref_key_is_help_show_test", false, backend.context);
        // A one-element array lets the anonymous listener hand its message back, since a captured
        // local must be effectively final.
        String[] tests = new String[1];
        // The failure callback does nothing, so a failed fetch leaves tests[0] null and the wait
        // condition below never becomes true.
        ApiManager.getInstance(backend.context).getRequestSender().fetchTestDetails("", "CRS-JEE", null, "", "", ApiEndpoint.USER_TEST_DETAILS, new JobListener() {
            @Override
            public void onJobFailed(Job job) {
            }

            @Override
            public void onJobFinished(Job job) {
                tests[0] = job.getMessage();
            }
        });
        idleUntil(() -> tests[0] != null);
        // Parsing runs on the test thread only after the message has arrived, storing the tests
        // where the welcome screen can read them.
        new SyncParser().parseTempTests(tests[0], backend.context);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void welcomeDownloadsTheQuestionsAndOpensTheTest() {
        Intent test = startFromWelcome(backend);
        assertEquals(TestDisplayActivity.class.getName(), test.getComponent().getClassName());
        // The question codes are single-quoted and comma-joined. The same string is both the
        // QuestionCode extra and the argument to getQuestions.
        String paper = "'CT-PHY-EOM-01-Q1','CT-PHY-EOM-01-Q2','CT-PHY-EOM-01-Q3'";
        assertEquals(paper, test.getStringExtra("QuestionCode"));
        // Duration is the 15 that startFromWelcome passed in. TotalMarks is not among those
        // extras, so the welcome screen supplies the 12.
        assertEquals(15, test.getIntExtra("Duration", 0));
        assertEquals("12", test.getStringExtra("TotalMarks"));
        // All three questions must be in the product database once the welcome screen's download
        // has finished.
        assertEquals(3, AppRepository.getInstance(backend.context).getDatabase(TestBackend.PRODUCT + ".db", false).getQuestions(paper).size());
    }

    @Test
    public void takenTestIsSavedWithItsCounts() {
        TestDisplayActivity test = Robolectric.buildActivity(TestDisplayActivity.class, startFromWelcome(backend)).setup().get();
        ViewPager pages = test.findViewById(IdRes.question_pager);
        // The pages are question WebViews made by the adapter, so answering waits until the pager
        // has an adapter and at least one child.
        idleUntil(() -> pages.getAdapter() != null && pages.getChildCount() > 0);
        answer(pages, "2");                                  // slope of v-t: acceleration, right
        test.findViewById(IdRes.tv_next).performClick();
        answer(pages, "1");                                  // "uniform circular motion has constant velocity": true, wrong
        test.findViewById(IdRes.tv_next).performClick();
        test.findViewById(IdRes.btn_submit_test).performClick(); // the blank is left empty
        ShadowDialog.getLatestDialog().findViewById(IdRes.btn_dialog_submit).performClick();
        Intent report = next(test);
        assertEquals(DynamicReportActivity.class.getName(), report.getComponent().getClassName());
        // 3.0 is the score for one right and one wrong answer. With TotalMarks 12, the saved
        // percentage below is 3 / 12 × 100 = 25.
        assertEquals("3.0", report.getStringExtra("obtained_marks"));

        // The attempt is read from the unsynced scores for this user and test code, so it must be
        // stored locally and not yet uploaded.
        ArrayList<TestResult> saved = AppRepository.getInstance(backend.context).getDatabase(TestBackend.PRODUCT + ".db", false)
                .getUnsyncedTestScores(TestBackend.USER_CODE, "CT-PHY-EOM-01");
        assertEquals(1, saved.size());
        assertEquals("1", saved.get(0).getRightAnswerCount());
        assertEquals("1", saved.get(0).getWrongAnswerCount());
        assertEquals("1", saved.get(0).getSkipQuestionCount());
        assertEquals(3f, Float.parseFloat(saved.get(0).getMarksObtained()), 0f);
        assertEquals(25f, Float.parseFloat(saved.get(0).getPercentage()), 0f);
        // The center code must equal AppUtils.getPrn while the product code must differ from it,
        // so the two fields are not filled from the same value.
        assertEquals(AppUtils.getPrn(backend.context), saved.get(0).getCenterCode());
        assertNotEquals(AppUtils.getPrn(backend.context), saved.get(0).getProductCode());
    }

    /**
     * Builds the intent a course-test list would send, sets up TestWelcomeScreen with it, taps
     * start, and returns the next intent the welcome screen starts.
     */
    public static Intent startFromWelcome(TestBackend backend) {
        Intent intent = new Intent(backend.context, TestWelcomeScreen.class)
                .putExtra("testDisplayName", "Kinematics Chapter Test").putExtra("TestCode", "CT-PHY-EOM-01")
                .putExtra("ProductContentCode", "PC-PHY-CH1-T1").putExtra("Duration", 15).putExtra("isTest", true)
                .putExtra("NoofQuestion", "3").putExtra("testTypeCode", "02").putExtra("solutionStatus", "R");
        Activity welcome = Robolectric.buildActivity(TestWelcomeScreen.class, intent).setup().get();
        welcome.findViewById(IdRes.startButton).performClick();
        return next(welcome);
    }

    /** What the question page's script reports when an option is tapped. */
    public static void answer(ViewPager pages, String option) {
        try {
            // mPosition is private in QuestionWebView. It is read because a ViewPager's children
            // are not kept in item order, so the child index does not give the page position.
            Field position = QuestionWebView.class.getDeclaredField("mPosition");
            position.setAccessible(true);
            for (int i = 0; i < pages.getChildCount(); i++) {
                QuestionWebView page = (QuestionWebView) pages.getChildAt(i);
                if (position.getInt(page) != pages.getCurrentItem()) continue;
                // The object registered as the "Android" JavaScript interface is found on the
                // shadow, and getUserOption is invoked on it by reflection.
                Object bridge = shadowOf(page).getJavascriptInterface("Android");
                bridge.getClass().getMethod("getUserOption", String.class).invoke(bridge, option);
                return;
            }
        } catch (ReflectiveOperationException e) {
            // Any reflection failure, such as a renamed field or method, turns into an assertion
            // error that carries its cause.
            throw new AssertionError(e);
        }
        // Reached only when no child's mPosition matches the current item.
        throw new AssertionError("no page " + pages.getCurrentItem());
    }

    public static Intent next(Activity activity) {
        // peekNextStartedActivity looks without consuming, so getNextStartedActivity then returns
        // and removes that same intent.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
