/*
 * Robolectric tests that save course test attempts through the CourseDatabaseManager that
 * AppRepository hands out for "course.db", then read them back. Each test builds its attempts with
 * attempt(), saves them with saveTestResult, and only then queries them. Reads go through
 * getUnsyncedTestScores by user and test code, or straight to the TestScoreSummaryDetails table
 * through a raw query.
 */
package app.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import app.model.QuestionDetail;
import app.model.TestItem;
import app.model.TestResult;
import data.AppRepository;

/** A course test submitted twice (TestDisplayActivity): each attempt is read back for upload, the summary counts questions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CourseDatabaseManagerTest {

    @Test
    public void savedResultsAreReadBackWithTheirCounts() {
        CourseDatabaseManager db = AppRepository.getInstance(RuntimeEnvironment.getApplication()).getDatabase("course.db", true);
        // attempt() takes right, skipped, wrong in that order, so this first attempt has 2 right,
        // 1 skipped and 2 wrong, which the assertions below read back.
        db.saveTestResult(attempt(2, 1, 2, 8f));
        db.saveTestResult(attempt(3, 1, 1, 12f));

        // Both attempts share user U1 and test T1, so both are pending, and the first one saved is
        // expected at index 0.
        ArrayList<TestResult> pending = db.getUnsyncedTestScores("U1", "T1");
        assertEquals(2, pending.size());
        TestResult first = pending.get(0);
        // The counts come back as strings, so they are compared with "2", not 2.
        assertEquals("2", first.getRightAnswerCount());
        assertEquals("2", first.getWrongAnswerCount());
        assertEquals("1", first.getSkipQuestionCount());

        // Five questions worth 20 marks: the second attempt has 3 right, 1 skipped, so 1 wrong.
        Cursor summary = db.getDatabase(2).rawQuery("SELECT TotalRightAnswerCount, TotalWrongAnswerCount, TotalSkipQuestionCount, TestAttemptedCount FROM TestScoreSummaryDetails WHERE ProductContentCode = ?", new String[]{"PC1"});
        summary.moveToFirst();
        // The row for PC1 is expected to hold the second attempt's counts (3 right, 1 wrong, 1
        // skipped) rather than sums over both attempts, and an attempt count of 2. Joining the
        // four columns gives one assertion that shows all of them on failure.
        assertEquals("3,1,1,2", summary.getString(0) + "," + summary.getString(1) + "," + summary.getString(2) + "," + summary.getString(3));
        summary.close();
        db.closeDatabase();
    }

    @Test
    public void rightAnswerIsPendingUploadAsCorrect() {
        CourseDatabaseManager db = AppRepository.getInstance(RuntimeEnvironment.getApplication()).getDatabase("course.db", true);
        // The counts here play no part; the attempt starts with an empty question list, and the
        // question is added before saving.
        TestItem item = attempt(1, 0, 0, 4f);
        QuestionDetail question = new QuestionDetail();
        question.setQuestionCode("Q1");
        question.setAnswerText("2");
        question.setUserSelectedOption("2");
        question.setRightAns("4");
        item.getQuestionList().add(question);
        db.saveTestResult(item);

        // The selected option "2" equals AnswerText, while RightAns holds "4"; the test expects
        // the correct flag to follow the match with AnswerText.
        assertTrue(db.getUnsyncedTestScores("U1", "T1").get(0).getQuestionList().get(0).isAnswerCorrect());
    }

    /**
     * Every attempt gets test T1, user U1 and product content PC1, which are the keys the lookups
     * above use, and totals of 5 questions and 20 marks.
     */
    private static TestItem attempt(int right, int skipped, int wrong, float marks) {
        TestItem item = new TestItem();
        item.setTestCode("T1");
        item.setTestTypeCode("02");
        item.setUserCode("U1");
        item.setCenterCode("C1");
        item.setBatchCode("B1");
        item.setProductContentCode("PC1");
        item.setTotalQuestion("5");
        item.setTotalMarks("20");
        item.setRightAnswerCount(right);
        item.setSkipQuestionCount(skipped);
        item.setWrongAnswerCount(wrong);
        item.setMarksObtained(marks);
        // A fresh mutable list, so a test can append questions before saving.
        item.setQuestionList(new ArrayList<QuestionDetail>());
        return item;
    }
}
