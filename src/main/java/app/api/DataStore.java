package app.api;

import java.util.ArrayList;

import app.model.AppEvent;
import app.model.Chapter;
import app.model.ContentInfo;
import app.model.Lecture;
import app.model.Lesson;
import app.model.QuestionDetail;
import app.model.QuestionImage;
import app.model.QuestionNet;
import app.model.TestItem;
import app.model.TestResult;
import app.model.UserInfo;
import app.notes.Note;

/**
 * Local storage contract for keyed values, chapters, tests, questions, content, notes and events.
 * Write methods return void or a boolean, so a caller learns no more about a failed write than
 * that boolean.
 */
public interface DataStore {
    void putValue(String key, String value);
    String getValue(String key);
    /**
     * getValue and getStringValue take the same argument, as do getValues and getStringArray
     * below; choose by name, since the compiler cannot tell them apart.
     */
    String getStringValue(String key);
    String findValue(String key, String column);
    String[] getValues(String key);
    String[] getStringArray(String key);
    void insertRows(ArrayList<String[]> rows, String columns, String selectColumn);
    void deleteItem(String key);

    boolean isExpired(String table, long expiryDate, int daysToExpire);
    void updateLog(String module, String keyToDelete, String deleteValue, String tableName);

    boolean saveUserInfo(UserInfo user);

    void saveChapters(ArrayList<Chapter> chapters, String subjectId, String state);
    ArrayList<Chapter> getChapters(String subjectId, String state);

    void saveTest(TestItem item);
    void saveTests(ArrayList<TestItem> items);
    void markAsSilent(String key);
    TestItem getTest(String testId);
    TestItem findTest(String testId, String downloadId, String type, String status);
    void removeTest(String testId);

    boolean saveResult(TestResult entry, String key);

    void beginAttempt(String userId, String testKey, String status);
    void saveQuestions(ArrayList<QuestionNet> questions);
    ArrayList<QuestionNet> getQuestions(String testKey);
    ArrayList<QuestionDetail> getQuestionDetails(String testKey, String userId, boolean flag);

    void saveContent(ContentInfo entry, String verbose);
    ArrayList<ContentInfo> getContents(String key, String type);
    void saveImages(ArrayList<QuestionImage> entries);

    ArrayList<Note> getNotes(String setKey, String chapter);
    boolean saveNote(Note entry, String type, String subject);

    boolean saveLessons(ArrayList<Lesson> lessons, ArrayList<Lecture> schedules);

    boolean saveEvent(AppEvent entry);

    /**
     * clearTable empties only the named table, while clear takes no argument.
     */
    void clearTable(String tableName);
    void clear();
}
