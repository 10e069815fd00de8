/*
 * Declares the storage contract for assigned tests: saving and reading test assignments, their
 * question sets, per-question answers, images, attempts, user profiles and products. The same test
 * is reached through different keys depending on the method: an int assignment id, a String test
 * code, a device unique id or a student paper id. Callers must hold the matching key for each
 * call. Most write methods return void, so these signatures give callers no success result; only a
 * few return boolean.
 */
package app.api;

import android.content.Context;

import java.util.ArrayList;

import app.model.ProductInfo;
import app.model.QuestionAnswer;
import app.model.QuestionDetail;
import app.model.QuestionImage;
import app.model.StudentTestAttempt;
import app.model.Subject;
import app.model.TestAssignment;
import app.model.TestDetail;
import app.model.TestSummary;
import app.model.UserProduct;
import app.model.UserProfile;

public interface AppRepository {
    /**
     * The trailing boolean here, and on deleteUserProducts and getTestSections, is a per-call
     * choice made by the caller; what it does is decided by the implementation.
     */
    void updateQuestionAnswer(QuestionAnswer questionAnswer, String studentPaperId, boolean closeDb);
    boolean getTestPermission(int assignmentId, String permission);
    /**
     * Takes twelve parameters in a fixed order, with ints, Strings and a float interleaved. The
     * dates and total time are passed as Strings, so the compiler checks neither their format nor
     * swaps between them, such as testAttemptDate against testCompletedDate.
     */
    void updateTestCompletion(int choosen, int skip, float marksObtained, int wrong, String testAttemptDate, int assignmentId, String deviceUniqueId, String previousBestAttempt, int lastAttemptNumber, String totalTimeConsume, String testCompletedDate, boolean isAutoSubmitted);
    void markQuestionsDownloaded(int assignmentId);
    /**
     * All three keys are Strings, so passing the device id where the paper id belongs still
     * compiles.
     */
    ArrayList<QuestionAnswer> getQuestionsForTestCode(String testCode, String deviceUniqueID, String studentPaperId);
    /**
     * Seven String parameters in a row, including three dates and a filter, so the compiler checks
     * neither their order nor their format.
     */
    ArrayList<TestAssignment> getTestList(String studentUserCode, String subjectCode, String productCode, String startDate, String endDate, String filter, String currentDate);
    /**
     * getDeviceUniqueIdForAttempt and getOnlineStudentPaperId both take (int attemptNumber, int
     * assignmentId), so reversing the two ints still compiles.
     */
    String getDeviceUniqueIdForAttempt(int attemptNumber, int assignmentId);
    void markPdfDownloaded(int assignmentId);
    ArrayList<TestDetail> getUnsyncedIndividualTests(int assignmentId);
    /**
     * Keyed by the online student paper id rather than the int assignment id used by the download
     * flags.
     */
    boolean hasAnswersForPaper(String onlineStudentAssignmentPaperID);
    boolean deleteUserProducts(String userCode, boolean closeDb);
    boolean saveUser(UserProfile user);
    ArrayList<UserProduct> getUserProducts(String userCode);
    void saveQuestionImages(ArrayList<QuestionImage> questionImageList);
    boolean saveUserProducts(ArrayList<ProductInfo> products, String userCode);
    /**
     * Returns the sections for an assignment as QuestionDetail objects, the same element type that
     * saveQuestions stores and getDynamicQuestions returns.
     */
    ArrayList<QuestionDetail> getTestSections(int assignmentId, boolean closeDatabase);
    void updateTestViewFlags(TestAssignment testAssignment);
    /**
     * Needs an Android Context along with the test code, assignment id and test type, so callers
     * outside a component must have a Context at hand.
     */
    void saveQuestions(ArrayList<QuestionDetail> questions, String testCode, int assignMentID, String testType, boolean isPreviewTest, Context context);
    String getAnswerStatistics(String deviceUniqueId);
    /**
     * The status is a free String paired with the assignment id; the boolean result is the only
     * feedback this contract gives on the update.
     */
    boolean updateTestStatus(String status, int assignmentId);
    void markIndividualTestSynced(StudentTestAttempt test);
    /**
     * saveRandomQuestionOrder takes only an assignment id and a reset flag, while
     * getRandomSequence returns the stored order for that id as a single String.
     */
    void saveRandomQuestionOrder(int assignmentId, boolean isReset);
    ArrayList<Subject> getSubjects(String productCode, String studentUserCode);
    TestDetail getIndividualTestForSync(int onlineStudentAssignmentId, String deviceId);
    String getUnsubmittedDeviceId(int assignmentId);
    void deleteQuestion(String questionCode);
    boolean isQuestionsDownloaded(int assignmentId);
    /**
     * Combines the paper id, assignment id and two booleans for the student and random modes; the
     * two booleans sit next to each other, so swapping them still compiles.
     */
    ArrayList<QuestionDetail> getDynamicQuestions(String testCode, String studentPaperId, int assignmentId, boolean isStudent, boolean isRandom, Context context);
    void saveTests(ArrayList<TestAssignment> tests);
    /**
     * The device id and the online paper id are adjacent Strings, and isSwitchedQuestion is the
     * only flag.
     */
    void saveTestQuestionAnswers(ArrayList<QuestionDetail> testQuestions, String deviceUniqueId, String onlineStudentAssignmentPaperId, boolean isSwitchedQuestion);
    ArrayList<QuestionDetail> getQuestionsWithAnswers(String deviceUniqueId, String testCode, int assignmentId);
    boolean isPdfDownloaded(int assignmentId);
    /**
     * Saves a summary together with its attempt list and answer list in one call.
     */
    void saveTestData(TestSummary testSummary, ArrayList<StudentTestAttempt> tests, ArrayList<QuestionAnswer> questionAnswers);
    void markTestStarted(String deviceUniqueId);
    String getRandomSequence(int assignmentId);
    String getOnlineStudentPaperId(int attemptNumber, int assignmentId);
}
