package app.api;

import java.util.ArrayList;

import app.model.AnswerAt;
import app.model.AppEvent;
import app.model.ContentInfo;
import app.model.DeviceSignature;
import app.model.Message2;
import app.model.PushNotification;
import app.model.QuestionAnswer;
import app.model.QuestionNet;
import app.model.UserProfile;
import app.notes.Note;
import app.ui.ApiEndpoint;

/**
 * Sends requests to API endpoints; the listener is told when each request job starts and finishes.
 */
public interface RequestSender  {

    /**
     * Every method returns void, so a result reaches the caller only through the JobListener
     * passed last. The endpoint always comes just before it.
     */
    void requestCourse(String studentId, String clientId, String deviceId, String password, String version, ApiEndpoint endpoint, JobListener notifyEnd);

    void requestSubjects(String studentId, String st, ApiEndpoint endpoint, JobListener notifyEnd);

    void requestSync(String studentId, String st, String year, ApiEndpoint endpoint, JobListener notifyEnd);

    void requestBatches(String studentId, String year, ApiEndpoint endpoint, JobListener notifyEnd);

    void requestLogout(String studentId, String code, ApiEndpoint endpoint, JobListener notifyEnd);

    void requestAssignments(String studentId, String subject, String itemId, ApiEndpoint endpoint, JobListener notifyEnd);

    void requestLessons(String studentId, String subject, ApiEndpoint endpoint, JobListener notifyEnd);

    void requestMedia(String studentId, String subject, ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * requestRevision, submitActivity and requestNotificationUpdate take the same four Strings in
     * the same order, so an argument mix-up between them still compiles.
     */
    void requestRevision(String studentId, String subject, String chapter, String type, ApiEndpoint endpoint, JobListener notifyEnd);

    void requestTests(String studentId, String subject, String chapter, ApiEndpoint endpoint, JobListener notifyEnd);

    void submitActivity(String studentId, String subject, String chapter, String type, ApiEndpoint endpoint, JobListener notifyEnd);

    void requestNotificationUpdate(String studentId, String subject, String chapter, String type, ApiEndpoint endpoint, JobListener notifyEnd);

    void requestSubjectStatus(String studentId, String checksum, ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * syncSubjectStatus and syncAnswerResponses share one signature; only the method name
     * separates the two uploads.
     */
    void syncSubjectStatus(String studentId, String content, ApiEndpoint endpoint, JobListener notifyEnd);

    void syncAnswerResponses(String studentId, String content, ApiEndpoint endpoint, JobListener notifyEnd);

    void getProducts(ApiEndpoint endpoint, JobListener notifyEnd);

    void requestPagedData(String key, String type, boolean flag, boolean refresh, int size, ApiEndpoint endpoint, JobListener notifyEnd);

    void requestNotification(String lay, String wrapper, PushNotification print, String pin, String sender, ApiEndpoint endpoint, JobListener notifyEnd);

    void submitNotification(String key, String type, String code, PushNotification push, ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * updateStatus and findStatus take the same attempt and answer list, so calling the wrong one
     * still compiles.
     */
    void updateStatus(AnswerAt attempt, ArrayList<QuestionAnswer> answers, ApiEndpoint endpoint, JobListener notifyEnd);

    void findStatus(AnswerAt attempt, ArrayList<QuestionAnswer> answers, ApiEndpoint endpoint, JobListener notifyEnd);

    void sendContent(ContentInfo content, ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * requestPushDetail and savePushDetail have identical parameters; choose by name.
     */
    void requestPushDetail(String text, PushNotification push, ApiEndpoint endpoint, JobListener notifyEnd);

    void savePushDetail(String text, PushNotification push, ApiEndpoint endpoint, JobListener notifyEnd);

    void submitAttemptStatus(String text, String pin, ApiEndpoint endpoint, JobListener notifyEnd);

    void updateFlag(String wrapper, String pin, boolean isActive, ApiEndpoint endpoint, JobListener notifyEnd);

    void requestCode(String text, ApiEndpoint endpoint, JobListener notifyEnd);

    void requestLookup(String text, ApiEndpoint endpoint, JobListener notifyEnd);

    void sendMessage(Message2 subject, ApiEndpoint endpoint, JobListener notifyEnd);

    void fetchVersion(ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * requestSaveStatus and requestUpdateStatus share one signature with submitNotification.
     */
    void requestSaveStatus(String key, String type, String code, PushNotification push, ApiEndpoint endpoint, JobListener notifyEnd);

    void requestUpdateStatus(String key, String type, String code, PushNotification push, ApiEndpoint endpoint, JobListener notifyEnd);

    void requestStatus(String text, ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * updatePin and savePin take the same student and device ids, so a swapped call still
     * compiles.
     */
    void updatePin(String studentId, String deviceId, ApiEndpoint endpoint, JobListener notifyEnd);

    void sendEvent(AppEvent event,ApiEndpoint endpoint, JobListener notifyEnd);

    void deleteItem(String email, ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * requestRegister has exactly the parameters of requestCourse, so a swapped call still
     * compiles.
     */
    void requestRegister(String studentId, String clientId, String deviceId, String password, String version, ApiEndpoint endpoint, JobListener notifyEnd);

    void requestContent(String key, String clientId, String type, PushNotification print, ApiEndpoint endpoint, JobListener notifyEnd);

    void saveDeviceStatus(String clientId, String content, DeviceSignature signature, ApiEndpoint endpoint, JobListener notifyEnd);

    void savePin(String studentId, String deviceId, ApiEndpoint endpoint, JobListener notifyEnd);

    void requestPassword(String studentId, ApiEndpoint endpoint, JobListener notifyEnd);

    void sendNotification(String key, String type, PushNotification push, ApiEndpoint endpoint, JobListener notifyEnd);

    void updateProfile(UserProfile profile, ApiEndpoint endpoint, JobListener notifyEnd);

    void sendQuestion(QuestionNet question, ApiEndpoint endpoint, JobListener notifyEnd);

    void sendNotes(ArrayList<Note> notes, String type, String subject, ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * requestByKey and requestById each take a single String; swapping them still compiles.
     */
    void requestByKey(String key, ApiEndpoint endpoint, JobListener notifyEnd);

    void requestById(String id, ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * These four requests share the (studentId, subject) form, so only the name selects the data.
     */
    void requestChapters(String studentId, String subject, ApiEndpoint endpoint, JobListener notifyEnd);

    void requestResults(String studentId, String subject, ApiEndpoint endpoint, JobListener notifyEnd);

    void requestContents(String studentId, String subject, ApiEndpoint endpoint, JobListener notifyEnd);

    void requestQuestions(String studentId, String subject, ApiEndpoint endpoint, JobListener notifyEnd);
}
