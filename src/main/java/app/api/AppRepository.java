package app.api;

import android.content.Context;

import java.util.ArrayList;

import app.model.AnswerAt;
import app.model.Assignment;
import app.model.AttemptSummary;
import app.model.QuestionAnswer;
import app.model.QuestionDetail;
import app.model.QuestionImage;
import app.model.QuestionNet;
import app.model.StudentTestAttempt;
import app.model.Subject;
import app.model.UserProduct;
import app.model.UserProfile;

/**
 * Repository contract for answer sheets, attempt sessions, assignments, subjects, flags and
 * questions.
 */
public interface AppRepository {
    ArrayList<QuestionAnswer> getAnswerSheets(String testCode, String testParams, String sessionId);
    void updateAnswer(QuestionAnswer entry, String value, boolean flag);
    boolean isSynced(int sessionId);
    void deleteAnswer(String value);
    void markAsSynced(String value);

    /**
     * Twelve positional parameters, several sharing a type; swapped ints or Strings still compile,
     * so the argument order must match exactly.
     */
    void saveSession(int status, int attemptNo, float score, int total,
                     String testCode, int optional, String key, String type, int count, String code, String data, boolean flag);

    ArrayList<Subject> getSubjects(int attemptType);
    Subject getCourse(int startDate, String attemptType);

    boolean existsByType(String data);
    boolean isSaved(int id, String batchId);
    /**
     * findStatus and getStatus have identical (int, int) signatures, so pick by name.
     */
    String findStatus(int testId, int type);
    String getStatus(int testId, int type);
    void deleteAttempt(int id);
    void resetAttempt(int id);

    ArrayList<Assignment> findAssignments(String key, String student, String attemptKey, String type, String code, String status, String startDate);
    void saveAssignments(ArrayList<Assignment> entries);
    void saveAssignment(Assignment entry);

    void saveAt(AnswerAt entry);
    boolean saveProfile(UserProfile profile);
    ArrayList<UserProduct> getUserProducts(String value);
    void saveImages(ArrayList<QuestionImage> entries);
    boolean saveAttempts(ArrayList<StudentTestAttempt> entries, String attemptKey);

    ArrayList<QuestionNet> getQuestions(int attemptType, boolean flag);
    /**
     * Question saving and loading take a Context, unlike the other methods here.
     */
    void saveQuestions(ArrayList<QuestionNet> entries, String student, int attemptType, String attemptKey, boolean clear, Context context);
    ArrayList<QuestionNet> loadQuestions(String testCode, String student, int attemptType, boolean flag, boolean refresh, Context context);
    void insertQuestions(ArrayList<QuestionNet> entries, String student, String attemptKey, boolean clear);
    ArrayList<QuestionNet> findQuestions(String testCode, String attemptKey, int status);
    ArrayList<QuestionDetail> getQuestionDetails(String attemptKey, String testCode);

    boolean checkState(String code, boolean flag);
    /**
     * getFlagByType and getFlagById share one int parameter, so a wrong choice still compiles.
     */
    String getFlagByType(int optional);
    String getFlagById(int optional);
    boolean flagExists(int optional);
    void setFlag(int optional, boolean flag);
    boolean hasEntry(String code, int type);
    String findEntity(String testCode);

    /**
     * Stores a summary together with its attempts and answers in one call.
     */
    void saveSummary(AttemptSummary summary, ArrayList<AnswerAt> attempts, ArrayList<QuestionAnswer> answers);
}
