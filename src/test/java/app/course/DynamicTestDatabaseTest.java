/*
 * Robolectric tests that save a submitted attempt and its answers through the DynamicTestDatabase
 * from ProductRepository, then read them back as upload work. saveTestData takes a TestSummary,
 * the attempts and the answers in one call. getUnsyncedIndividualTests then returns, for
 * assignment 7, a TestDetail per attempt that pairs the stored attempt (getIndividualVO) with its
 * answers. markIndividualTestSynced must run after that read, since it takes the stored attempt.
 */
package app.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import app.model.QuestionAnswer;
import app.model.StudentTestAttempt;
import app.model.TestDetail;
import app.model.TestSummary;
import data.ProductRepository;

/** A finished attempt as the server hands it back (ResponseParser) waits for upload until the sync service marks it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamicTestDatabaseTest {

    @Test
    public void savedAttemptIsPendingUploadUntilMarkedSynced() {
        DynamicTestDatabase db = ProductRepository.getInstance(RuntimeEnvironment.getApplication()).getDatabase("dynamic_test.db");
        StudentTestAttempt attempt = new StudentTestAttempt();
        // answer() gives every answer this same DeviceUniqueID and paper ID "P-1", so attempt and
        // answers carry matching keys.
        attempt.setDeviceUniqueID("ADTu1-0000000001_dev1");
        attempt.setOnlineStudentAssignmentPaperID("P-1");
        // Assignment 7 is also set on the summary, and it is the key getUnsyncedIndividualTests is
        // called with.
        attempt.setOnlineStudentAssignmentID(7);
        attempt.setTestPaperId(3);
        attempt.setAttemptNumber(1);
        attempt.setTotalMarks(8f);
        attempt.setMarksObtained(4f);
        attempt.setTotalQuestion(2);
        attempt.setRightAnswerCount(1);
        attempt.setWrongAnswerCount(1);
        attempt.setTestSubmitted(true);
        TestSummary summary = new TestSummary();
        summary.setOnlineStudentAssignmentId(7);

        // saveTestData takes ArrayLists, so each single item is wrapped in a mutable list.
        db.saveTestData(summary, new ArrayList<>(Arrays.asList(attempt)), new ArrayList<>(Arrays.asList(answer(11, "B", 4f), answer(12, "C", 0f))));

        ArrayList<TestDetail> pending = db.getUnsyncedIndividualTests(7);
        assertEquals(1, pending.size());
        // The marks and counts are checked on the stored copy, not on the object that was saved.
        StudentTestAttempt stored = pending.get(0).getIndividualVO();
        assertEquals("ADTu1-0000000001_dev1", stored.getDeviceUniqueID());
        assertEquals(1, stored.getRightAnswerCount());
        assertEquals(4f, stored.getMarksObtained(), 0f);
        // The two answers are expected in the order they were saved: question 11 first, with "B"
        // and its full 4 marks.
        ArrayList<QuestionAnswer> answers = pending.get(0).getQuestionList();
        assertEquals(2, answers.size());
        assertEquals("B", answers.get(0).getStudentAnswer());
        assertEquals(4f, answers.get(0).getQuestionMarksObtained(), 0f);

        // Marks the attempt as it was read back, after which the same lookup is expected to return
        // nothing.
        db.markIndividualTestSynced(stored);
        assertTrue(db.getUnsyncedIndividualTests(7).isEmpty());
    }

    @Test
    public void attemptedAnswerIsPendingUploadAsAttempted() {
        DynamicTestDatabase db = ProductRepository.getInstance(RuntimeEnvironment.getApplication()).getDatabase("dynamic_test.db");
        StudentTestAttempt attempt = new StudentTestAttempt();
        attempt.setDeviceUniqueID("ADTu1-0000000001_dev1");
        attempt.setOnlineStudentAssignmentPaperID("P-1");
        attempt.setOnlineStudentAssignmentID(7);
        attempt.setTestSubmitted(true);
        TestSummary summary = new TestSummary();
        summary.setOnlineStudentAssignmentId(7);
        QuestionAnswer answered = answer(11, "B", 4f);
        // Only this test sets the attempted flag; answer() leaves it at its default.
        answered.setAttemptedAnswer(true);

        db.saveTestData(summary, new ArrayList<>(Arrays.asList(attempt)), new ArrayList<>(Arrays.asList(answered)));

        assertTrue(db.getUnsyncedIndividualTests(7).get(0).getQuestionList().get(0).isAttemptedAnswer());
    }

    /**
     * Each answer is worth 4 marks, with the obtained marks given per call, for example 4 for
     * question 11 and 0 for question 12.
     */
    private static QuestionAnswer answer(int questionId, String answer, float marks) {
        QuestionAnswer a = new QuestionAnswer();
        a.setDeviceUniqueID("ADTu1-0000000001_dev1");
        a.setOnlineStudentAssignmentPaperID("P-1");
        a.setQuestionId(questionId);
        a.setStudentAnswer(answer);
        a.setQuestionMarks(4f);
        a.setQuestionMarksObtained(marks);
        return a;
    }
}
