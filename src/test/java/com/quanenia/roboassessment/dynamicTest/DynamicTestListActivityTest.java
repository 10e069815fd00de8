/*
 * Opens a product's dynamic-test list through DynamicBackend and checks the rows each subject tab
 * shows and the actions on them. The first test reads titles and attempt counters per tab. The
 * second runs an attempt from the welcome screen to submit, then sends it from its row in a fresh
 * list, checks the stored marks, and opens its report from the row menu. Each test gets its own
 * backend, stopped afterwards.
 */
package com.quanenia.roboassessment.dynamicTest;

import static app.dynamictest.DynamicBackend.next;
import static app.dynamictest.DynamicBackend.page;
import static app.dynamictest.DynamicBackend.row;
import static app.dynamictest.DynamicBackend.rows;
import static app.messages.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.quanenia.roboassessment.test.DynamicTestDisplayActivity;
import com.quanenia.roboassessment.test.TestWelcomeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.dynamictest.DynamicBackend;
import lorritra.WebViewActivity;
import res.IdRes;

/** The dynamic-test list of a product and the actions on its rows, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamicTestListActivityTest {

    /**
     * Created per test; its server field gives the stored papers and the root URL the report link
     * must start with.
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
    public void eachSubjectTabListsTheServersTestsOfThatSubject() {
        DynamicTestListActivity list = backend.openList();
        RecyclerView chemistry = rows(list, "Chemistry", 1);
        // The counter reads used/allowed attempts, so 0/1 means the Chemistry mock allows one
        // attempt and none is used yet.
        assertEquals("0/1", ((TextView) row(chemistry, "Chemistry OMR Mock 1").findViewById(IdRes.tv_card_attempts)).getText().toString());
        RecyclerView physics = rows(list, "Physics", 2);
        // For Physics, both titles must be present among the two rows.
        row(physics, "Physics Mixed Practice 1");
        row(physics, "Physics Long Answers 1");
    }

    @Test
    public void finishedAttemptIsSubmittedFromItsRowAndItsReportOpens() {
        TestWelcomeScreen welcome = backend.tapStart("Physics Mixed Practice 1");
        idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        DynamicTestDisplayActivity test = Robolectric.buildActivity(DynamicTestDisplayActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        // Option 2 on the first page is the right answer, worth 4 marks, which is the
        // MarksObtained the server must later hold.
        page(test, 0).getUserOption("2");                    // right: 4 marks
        next(test);
        // Clearing the second question leaves it unanswered, so the score stays at the 4 marks
        // from the first.
        test.findViewById(IdRes.clear_question).performClick();
        ShadowDialog.getLatestDialog().findViewById(IdRes.SubmitButton).performClick();
        idleUntil(() -> shadowOf(test).peekNextStartedActivity() != null);
        assertEquals(DynamicReportActivity.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());   // not opened: it would upload the attempt

        // A fresh list must show the finished attempt with its Submit now action visible.
        DynamicTestListActivity again = backend.openList();
        View mixed = row(rows(again, "Physics", 2), "Physics Mixed Practice 1");
        assertEquals(View.VISIBLE, mixed.findViewById(IdRes.tv_submit_now).getVisibility());
        mixed.findViewById(IdRes.tv_submit_now).performClick();
        idleUntil(() -> "Test submitted.".equals(ShadowToast.getTextOfLatestToast()));
        boolean stored = false;
        // Passes if any stored paper is both marked submitted and has MarksObtained of 4.
        for (JsonElement p : backend.server.data().getAsJsonObject("papers").asMap().values()) {
            stored |= p.getAsJsonObject().get("IsTestSubmitted").getAsBoolean() && "4".equals(p.getAsJsonObject().get("MarksObtained").getAsString());
        }
        assertTrue(stored);

        View[] submitted = new View[1];   // the list reloads from the server: one attempt used
        // The row is looked up again on each poll because the reload replaces its views; the last
        // match is kept in the array for the menu click.
        idleUntil(() -> "1/3".contentEquals(((TextView) (submitted[0] = row(rows(again, "Physics", 2), "Physics Mixed Practice 1")).findViewById(IdRes.tv_card_attempts)).getText()));
        submitted[0].findViewById(IdRes.tv_card_menu_icon).performClick();
        // The row menu is a popup window, reached through the application's shadow; its view item
        // opens the report.
        shadowOf((Application) backend.context).getLatestPopupWindow().getContentView().findViewById(IdRes.view_layout).performClick();
        idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        Intent report = shadowOf(again).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getStringExtra("url").startsWith(backend.server.rootUrl() + "report/"));
    }
}
