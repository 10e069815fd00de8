/*
 * Declares the storage contract for learning content: subjects, chapters with activations, notes,
 * revisions, timetables and lesson plans, test items with their results and questions, and
 * gamification events. Most rows are addressed by String codes such as a product content code, a
 * user code or a timetable id. Several methods serve synchronisation: getUnsyncedNotes and
 * getUnsyncedTestScores read pending rows, and markSynced and updateSyncStatus record them as
 * sent. releaseDatabase is declared here, so each implementation decides when its database is
 * released.
 */
package app.api;

import java.util.ArrayList;

import app.model.AnalyticsEvent;
import app.model.Chapter;
import app.model.ContentSyncResponse;
import app.model.LectureSchedule;
import app.model.LessonPlan;
import app.model.QuestionDetail;
import app.model.QuestionImage;
import app.model.RevisionContent;
import app.model.Subject;
import app.model.TestItem;
import app.model.TestResult;
import app.notes.Note;

public interface DataStore {
    void releaseDatabase();
    void deleteTest(String testCode);
    void deleteCustomLessonPlan(String timeTableId);
    void deleteItem(String timeTableId);
    void updateItem(String productContentCode, String userCode);
    /**
     * The table, the where-clause column and the sync-status column are all passed by name as
     * plain Strings, so the compiler cannot catch a misspelled or reordered name.
     */
    void markSynced(String tableName, String columnNameWHereClause, String rowSpecificCode, String coumnNameSyncStatus);
    String getContentFileUrl(String productContentCode);
    /**
     * Returns a String array; its length and element order are set by the implementation, and
     * callers must index it to match.
     */
    String[] getModuleAndSubjectNames(String productContentCode);
    String[] getChapterAndSubjectNames(String chapterCode);
    String getTimeTableId(String productContentCode);
    /**
     * This overload adds a percentage flag and takes the subject code first, unlike
     * AppRepository.getSubjects, which takes a product code and a student user code.
     */
    ArrayList<Subject> getSubjects(String subjectCode, String userCode, boolean percenReq);
    ArrayList<Chapter> getChaptersWithActivation(String userCode, String subjectCode);
    boolean saveNote(Note note_, String userCode, String productContentCode);
    boolean saveGamificationEvent(AnalyticsEvent gamificationVO);
    void saveTestResult(TestItem item);
    void updateSyncStatus(TestResult item, String summaryScoreDetailID);
    /**
     * The resume position is a long, paired with an int window number.
     */
    boolean updateVideoResumePosition(String productContentCode, long currentPOS, int windowNo);
    void removeItem(String noteId);
    ArrayList<Note> getUnsyncedNotes(String subjectCode, String userCode);
    boolean saveRevision(RevisionContent revisionContent, String userCode);
    void incrementSolutionViewed(String userCode, String productContentCode, String testType);
    ArrayList<TestResult> getUnsyncedTestScores(String userCode, String testCode);
    /**
     * Takes a single String of question codes rather than a list, so how multiple codes are joined
     * is left to caller and implementation.
     */
    ArrayList<QuestionDetail> getQuestions(String questionCodes);
    String getTestScoreData(String productContentCode, String userCode);
    void saveQuestionImages(ArrayList<QuestionImage> arrayList);
    /**
     * Four adjacent Strings: two ids, the question codes and the test type, so any swap still
     * compiles.
     */
    TestItem getQuestionsForTest(String individualId, String resultIndividualId, String questionCodes, String testType);
    TestItem getItem(String item);
    void saveItems(ArrayList<TestItem> list);
    void saveQuestions(ArrayList<QuestionDetail> itemArrayList);
    /**
     * Saves schedules and lesson plans together in one call and returns one boolean for both.
     */
    boolean saveTimeTables(ArrayList<LectureSchedule> lectureSchedules, ArrayList<LessonPlan> notes);
    boolean saveContentData(ContentSyncResponse contentResponse);
    void saveChapterActivations(ArrayList<Chapter> actuvations, String userCode, String productCode);
    void saveTestStatuses(ArrayList<String[]> testStatuses, String testCode, String productCode);
}
