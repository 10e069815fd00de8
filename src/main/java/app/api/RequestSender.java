/*
 * Each method here returns void and ends with an ApiEndpoint and a JobListener. Results arrive
 * only through onJobFinished or onJobFailed, which receive a Job that carries the message, code
 * and request id, never as a return value. Most parameters are untyped Strings such as user codes,
 * assignment ids, dates and counts, so the compiler checks only their position. Several fetch
 * methods also take a PushNotification, and the sync fetches take a lastUpdated String whose
 * position differs from method to method.
 */
package app.api;

import java.util.ArrayList;

import app.model.AnalyticsEvent;
import app.model.DeviceInfo;
import app.model.Message;
import app.model.PushNotification;
import app.model.QuestionAnswer;
import app.model.QuestionDetail;
import app.model.StudentTestAttempt;
import app.model.TestResult;
import app.model.UserProfile;
import app.notes.Note;
import app.ui.ApiEndpoint;

/**
 * Sends requests to API endpoints; the listener is told when each request job starts and finishes.
 */
public interface RequestSender  {

    /**
     * Five Strings in a row: user code, test id, online assignment test id, assignment id and
     * action. The assignment id is a String here while AppRepository uses an int, so callers must
     * convert it.
     */
    void requestReport(String userCode, String testId, String onlineAssignTestId, String assignmentId, String action, ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * getConfiguration and requestAuthToken both take (userName, password), so only the method
     * name sets the request.
     */
    void getConfiguration(String userName, String password, ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * downloadDynamicTestQuestions and downloadOmrTestQuestions share (label, testCode,
     * assignmentId).
     */
    void downloadDynamicTestQuestions(String label, String testCode, String assignmentId, ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * verifyOtp, requestDeviceKey and generateOtp each take a value followed by the device code.
     */
    void verifyOtp(String otp, String deviceCode, ApiEndpoint endpoint, JobListener notifyEnd);

    void requestAuthToken(String userName, String password, ApiEndpoint endpoint, JobListener notifyEnd);

    void downloadOmrTestQuestions(String label, String testCode, String assignmentId, ApiEndpoint endpoint, JobListener notifyEnd);

    void requestDeviceKey(String email, String deviceCode, ApiEndpoint endpoint, JobListener notifyEnd);

    void sendProfilePic(String userCode, String picture, ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * requestTiles, uploadAttachment and fetchMessageList take the same four Strings in
     * the same order, so an argument mix-up between them still compiles.
     */
    void requestTiles(String userCode, String productCode, String productType, String lastUpdated, ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * logDetails comes first here, while most other requests put the user code first.
     */
    void uploadLog(String logDetails, String deviceCode, String userCode, ApiEndpoint endpoint, JobListener notifyEnd);

    void uploadAttachment(String path, String size, String messageId, String userId, ApiEndpoint endpoint, JobListener notifyEnd);

    void fetchMessageList(String userCode, String month, String year, String lastUpdated, ApiEndpoint endpoint, JobListener notifyEnd);

    void getStoreBoards(String courseCode, String platform, ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * requestReportInfo and generateOtp share one signature; only the method name
     * separates the two requests.
     */
    void requestReportInfo(String userCode, String assignmentId, ApiEndpoint endpoint, JobListener notifyEnd);

    void generateOtp(String mobile, String deviceCode, ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * logout and requestProductDetails send no data of their own.
     */
    void logout(ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * Two booleans, first and last, are followed by an int isSolution rather than a boolean, so
     * passing them in the wrong order still compiles.
     */
    void requestExistingFirstLastData(String userCode, String assignmentId, boolean first, boolean last, int isSolution, ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * lastUpdated is first here, but the PushNotification sits third, not fourth as in
     * fetchLectureSchedule.
     */
    void fetchTestDetails(String lastUpdated, String courseCode, PushNotification push, String userCode, String productCode, ApiEndpoint endpoint, JobListener notifyEnd);

    void fetchLectureSchedule(String lastUpdated, String studentCode, String courseCode, PushNotification push, ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * sendDynamicTestDetails and sendOmrDynamicTestDetails take the same attempt and answer list, so calling the wrong one
     * still compiles.
     */
    void sendDynamicTestDetails(StudentTestAttempt attempt, ArrayList<QuestionAnswer> answers, ApiEndpoint endpoint, JobListener notifyEnd);

    void sendOmrDynamicTestDetails(StudentTestAttempt attempt, ArrayList<QuestionAnswer> answers, ApiEndpoint endpoint, JobListener notifyEnd);

    void sendTestDetails(TestResult result, ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * fetchUserInfo and requestDetails have identical parameters; choose by name.
     */
    void fetchUserInfo(String studentCode, PushNotification push, ApiEndpoint endpoint, JobListener notifyEnd);

    void requestDetails(String studentCode, PushNotification push, ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * The old and new passwords are both Strings in that order; reversing them still compiles.
     */
    void changePassword(String oldPassword, String newPassword, ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * Takes both a user code and a user id as separate Strings, plus an active flag.
     */
    void updatePremiumAccessCount(String userCode, String userId, boolean isActive, ApiEndpoint endpoint, JobListener notifyEnd);

    void getProductCourseList(String userCode, ApiEndpoint endpoint, JobListener notifyEnd);

    void getSeriesDetails(String userCode, ApiEndpoint endpoint, JobListener notifyEnd);

    void sendMessage(Message message, ApiEndpoint endpoint, JobListener notifyEnd);

    void requestProductDetails(ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * fetchTestActivation and fetchContentStructure share one signature with fetchLectureSchedule.
     */
    void fetchTestActivation(String lastUpdated, String studentCode, String courseCode, PushNotification push, ApiEndpoint endpoint, JobListener notifyEnd);

    void fetchContentStructure(String lastUpdated, String courseCode, String productCode, PushNotification push, ApiEndpoint endpoint, JobListener notifyEnd);

    void sendNotificationAck(String notificationId, ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * forgetPassword and updateMessageStatus take two Strings, so a swapped call still
     * compiles.
     */
    void forgetPassword(String deviceKey, String extra, ApiEndpoint endpoint, JobListener notifyEnd);

    void sendAnalyticsEvent(AnalyticsEvent event,ApiEndpoint endpoint, JobListener notifyEnd);

    void requestSubjectivePaper(String testCode, ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * sendTestEventStatus has exactly the parameters of requestReport, so a swapped call still
     * compiles.
     */
    void sendTestEventStatus(String userCode, String assignmentId, String screen, String appName, String eventName, ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * lastUpdated is the third String here, while in fetchTestActivation it comes first.
     */
    void fetchChapterActivation(String studentCode, String productCode, String lastUpdated, PushNotification push, ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * Sends the login credentials together with a DeviceInfo object.
     */
    void registerDevice(String userName, String password, DeviceInfo device, ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * The status comes before the message id, the reverse of the usual id-first order.
     */
    void updateMessageStatus(String status, String messageId, ApiEndpoint endpoint, JobListener notifyEnd);

    void requestSubjectiveSolution(String testCode, ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * lastUpdated is second here, after the student code.
     */
    void fetchBatchDetails(String studentCode, String lastUpdated, PushNotification push, ApiEndpoint endpoint, JobListener notifyEnd);

    void registerUser(UserProfile profile, ApiEndpoint endpoint, JobListener notifyEnd);

    void submitQuestion(QuestionDetail question, ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * Sends a whole note list with the user and course codes in one request.
     */
    void sendVNoteList(ArrayList<Note> notes, String userCode, String courseCode, ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * fetchMessageTypes and request each take a single String; swapping them still compiles.
     */
    void fetchMessageTypes(String userCode, ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * Takes a complete url String instead of named fields.
     */
    void request(String url, ApiEndpoint endpoint, JobListener notifyEnd);

    /**
     * assignSampleTest, downloadTestQuestions, requestContentUrl and fetchRecipients all take
     * (studentId, subject), so only the method name chooses among the four.
     */
    void assignSampleTest(String studentId, String subject, ApiEndpoint endpoint, JobListener notifyEnd);

    void downloadTestQuestions(String studentId, String subject, ApiEndpoint endpoint, JobListener notifyEnd);

    void requestContentUrl(String studentId, String subject, ApiEndpoint endpoint, JobListener notifyEnd);

    void fetchRecipients(String studentId, String subject, ApiEndpoint endpoint, JobListener notifyEnd);
}
