/*
 * Sends each API call the app makes as a request object. Each public method builds one Task from
 * its arguments and the shared Context, then passes it to dispatchWithSession along with the
 * caller's endpoint and listener. dispatchWithSession compares a stored UTC timestamp with the
 * current time. If more than 15 minutes have passed and credentials are stored, it runs an
 * AuthenticationRequest and starts the task only after that succeeds; otherwise it runs the task
 * at once. A failure whose code is 600 goes to failedFor, which authenticates with the stored
 * credentials and runs the failed job's request one more time. Every run gets the sslEnabled flag,
 * which is read once when the manager is built.
 */
package app.request;

import android.content.Context;

import java.util.ArrayList;

import app.api.RequestSender;
import app.api.Task;
import app.api.Job;
import app.api.JobListener;

import app.api2.SubmitAssignmentRequest;
import app.api2.GamificationEventRequest;
import app.api2.StatusRequest;
import app.api2.UserMessageRequest;
import app.api2.ProductPaperRequest;
import app.api2.AttachmentUploadRequest;
import app.api2.ProductCodeRequest;
import app.api2.MessageStatusRequest;
import app.api2.TestSubmitRequest;
import app.api2.ProfilePicUploadRequest;
import app.api2.EventLogRequest;
import app.api2.SessionRequest;
import app.api2.TestResultSubmitRequest;
import app.api2.VNoteSyncRequest;
import app.api2.UserCodeRequest;
import app.api2.CourseProgressRequest;
import app.api2.ProductDelimiterRequest;
import app.api2.QuestionAnswerSubmitRequest;
import app.api2.ProductInfoRequest;
import app.api2.AuthenticationRequest;
import app.api2.SimpleApiRequest;
import app.api2.ExtendedApiRequest;
import app.api2.CourseTypeRequest;
import app.api2.ConfigApiRequest;
import app.api2.ProductApiRequest;
import app.api2.PairApiRequest;
import app.api2.ContextApiRequest;
import app.api2.BaseApiRequest;
import app.api2.SecondaryApiRequest;
import app.api2.TimedApiRequest;
import app.api2.UserRegistrationRequest;
import app.api2.ProductRequest;
import app.api2.SingleParamRequest;
import app.api2.ProductUserRequest;
import app.api2.DeviceCodeRequest;
import app.api2.DelimiterRequest;
import app.api2.OptionalPathRequest;
import app.api2.DeviceCodeUserRequest;
import app.api2.UrlRequest;
import app.api2.DelimitedRequest;
import app.api2.DelimitedParamRequest;
import app.api2.SolutionRequest;
import app.api2.LmsApiRequest;
import app.api2.ItemFetchRequest;
import app.api2.ContentRequest;
import app.api2.ProductDownloadRequest;
import app.api2.LogUploadRequest;
import app.api2.ContentUrlRequest;
import app.api2.FilteredRequest;
import app.api2.DeviceRegistrationRequest;

import app.model.Message;
import app.model.PushNotification;
import app.model.QuestionDetail;
import app.model.TestResult;
import app.model.UserProfile;
import app.model.AnalyticsEvent;
import app.model.StudentTestAttempt;
import app.model.QuestionAnswer;
import app.model.DeviceInfo;

import app.notes.Note;

import res.BoolRes;

import app.ui.ApiEndpoint;
import app.ui.PrefsUtils;
import app.ui.AppUtils;

/**
 * request manager to fire all requests.
 */
public class RequestManager implements RequestSender, JobListener {
    /**
     * Kept for the manager's whole lifetime. It resolves the SSL resource in the constructor, is
     * read for preferences in dispatchWithSession and failedFor, and is handed to every request
     * object built here.
     */
    Context context;
    /**
     * Only one listener is held for the whole manager. Each call to dispatchWithSession replaces
     * it. Only events that reach this manager's own onJobFailed and onJobFinished go to it; each
     * task's events go to the listener passed with that task. It is always assigned before any
     * task runs, so the forwarding code below always has a listener to call.
     */
    private JobListener mResponseListener;
    /**
     * Read only in the constructor and then passed to every run call, including authentication
     * runs and reruns. A later change to the resource does not reach a manager that already
     * exists.
     */
    boolean sslEnabled;

    /**
     * The Context must already be able to resolve resources here, because the SSL flag is read
     * during construction and not again.
     */
    public RequestManager(Context context) {
        this.context = context;
        sslEnabled = context.getResources().getBoolean(BoolRes.ssl_enabled);
    }

    /**
     * Runs the task with this manager as its listener, so its events pass through onJobFailed and
     * onJobFinished below. In onJobFailed, a count of 600 triggers re-authentication. The
     * endpoint is given to the task before run, and every path keeps that order.
     */
    private void dispatch(final ApiEndpoint requestType, final Task task) {
        task.onResult(requestType);
        task.run(this.sslEnabled, this);
    }

    /**
     * Returns at once; results arrive later through callback. There are two paths. When the
     * session is stale and credentials are stored, it authenticates and then runs the task.
     * Otherwise it runs the task once, and a code-600 failure is handled by failedFor. In both
     * paths onResult is called on the task right before its run.
     */
    private void dispatchWithSession(final JobListener callback, final ApiEndpoint requestType, final Task task) {
        // This is stored before anything runs so the manager's own onJobFailed and onJobFinished
        // have a target. A call to any public method made while an earlier task is still running
        // overwrites it, so those two methods then forward to the newer caller.
        this.mResponseListener = callback;
        /**
         * if the service was last accessed more than 15 minutes ago and credentials are stored,
         * authenticate again before running the task. else run the task directly.
         */

        /**
         * get the last time service was accessed
         */
        String inDate = PrefsUtils.getString2("key_last_time_service_accessed", AppUtils.getUtcTimestamp(), context);
        /**
         * get the current time
         */
        String outDate = AppUtils.getUtcTimestamp();
        /**
         * get the interval in seconds
         */
        int seconds = (int) AppUtils.diffSeconds(inDate, outDate);


        // The threshold is 900 seconds. For example, a stored timestamp 901 seconds before now
        // gives 901 > 900, so the session is stale, while exactly 900 seconds counts as fresh. If
        // no timestamp is stored, the default is the current time, so the difference is about zero
        // and the task runs directly.
        if (seconds > 15l * 60l) {

            // Both values default to the empty string. realName comes from the key
            // "pref_key_user_name" and userName from "pref_key_user_password", and both are passed
            // on in that order.
            final String realName = PrefsUtils.getString2("pref_key_user_name", "", context);
            final String userName = PrefsUtils.getString2("pref_key_user_password", "", context);

            // If either value is empty, the stale branch is skipped and the task runs on the
            // direct path below without authenticating first.
            if (!realName.isEmpty() && !userName.isEmpty()) {

                // The false flag and the empty fourth argument match requestAuthToken and
                // failedFor. requestDeviceKey is the only caller here that passes true.
                final AuthenticationRequest request = new AuthenticationRequest(
                        false,
                        realName,
                        userName,
                        "",
                        context
                );
                // The authentication request gets the caller's endpoint here, not the token
                // endpoint used in onJobFailed.
                request.onResult(requestType);
                // The inline listener sends authentication results only to this caller, not to
                // mResponseListener. A code of 600 on the authentication itself is forwarded as a
                // plain failure and does not start failedFor.
                request.run(this.sslEnabled, new JobListener() {
                    @Override
                    public void onJobFailed(final Job job) {
                        // The caller sees the authentication's failure, but not its finish
                        // event. Only the task's finish reaches the caller.
                        callback.onJobFailed(job);

                    }

                    @Override
                    public void onJobFinished(final Job job) {
                        // The task runs only after authentication finishes. If authentication
                        // fails, the task never runs and the caller gets only the authentication's
                        // failure.
                        task.onResult(requestType);
                        // The task gets its own listener rather than this manager, so its events
                        // bypass onJobFailed here. A count of 600 on this run does not trigger a
                        // second re-authentication.
                        task.run(sslEnabled, new JobListener() {
                            @Override
                            public void onJobFailed(final Job job) {
                                // The task's failure goes straight to the caller. Unlike the
                                // direct path, it does not go through failedFor.
                                callback.onJobFailed(job);

                            }

                            @Override
                            public void onJobFinished(final Job job) {
                                // This is the only finish event the caller gets on the stale path.
                                callback.onJobFinished(job);
                            }
                        });
                    }
                });
                // Without this return, execution would fall through to the direct path and start
                // the task a second time, in parallel with the authentication.
                return;
            }
        }
        // The session is fresh or no credentials are stored, so the task runs once with a
        // listener bound to this caller.
        task.onResult(requestType);
        // This listener is bound to this call's callback rather than to the stored field, so
        // overlapping calls each get their own results.
        task.run(this.sslEnabled, new JobListener() {
            @Override
            public void onJobFailed(final Job job) {
                // On the direct path a code of 600 leads to re-authentication and a rerun, with
                // results going to this caller.
                failedFor(job, callback);
            }

            @Override
            public void onJobFinished(final Job job) {
                callback.onJobFinished(job);
            }
        });

    }

    /**
     * Its arguments go to ProductInfoRequest in the same order. Like every public method here, it
     * returns before the request finishes.
     */
    @Override
    public void requestReport(final String secondary, final String paper, final String twofa, final String three, final String auth, final ApiEndpoint requestType,
                                   final JobListener callback) {
        final Task task = new ProductInfoRequest(secondary, paper, twofa, three, auth, context);

        this.dispatchWithSession(callback, requestType, task);

    }


    @Override
    public void sendTestEventStatus(final String two, final String three, final String auth, final String fourth, final String paper,
                         final ApiEndpoint requestType,
                         final JobListener callback) {
        // EventLogRequest takes the Context first, followed by the strings in parameter order.
        final Task task = new EventLogRequest(context, two, three, auth, fourth, paper);

        this.dispatchWithSession(callback, requestType, task);

    }


    /**
     * four is passed before three, so the constructor's order differs from this method's parameter
     * order.
     */
    @Override
    public void fetchTestDetails(final String three, final String four, final PushNotification two, final String secondary, final String paper, final ApiEndpoint requestType,
                         final JobListener callback) {
        final Task task = new ProductUserRequest(four, three, two, secondary, paper, context);

        this.dispatchWithSession(callback, requestType, task);

    }


    @Override
    public void verifyOtp(final String auth, final String three, final ApiEndpoint requestType,
                              final JobListener callback) {
        final Task task = new DeviceCodeUserRequest(auth, three, context);

        this.dispatchWithSession(callback, requestType, task);

    }


    @Override
    public void getConfiguration(final String twofa, final String three, final ApiEndpoint requestType,
                         final JobListener callback) {
        final Task task = new TimedApiRequest(twofa, three, context);

        this.dispatchWithSession(callback, requestType, task);

    }


    @Override
    public void requestExistingFirstLastData(final String two, final String secondary, final boolean paper, final boolean twofa, final int three, final ApiEndpoint requestType,
                            final JobListener callback) {
        // The two booleans and the int are passed through to SolutionRequest unchanged, in
        // parameter order.
        final Task task = new SolutionRequest(two, secondary, paper, twofa, three, context);

        this.dispatchWithSession(callback, requestType, task);

    }


    @Override

    public void assignSampleTest(final String three, final String auth, final ApiEndpoint requestType,
                             final JobListener callback) {
        final Task task = new LmsApiRequest(three, auth, context);
        this.dispatchWithSession(callback, requestType, task);

    }


    /**
     * The request is built with flag true, an empty third argument and userName as the fourth
     * argument. This is the reverse of the credential layout dispatchWithSession uses.
     */
    @Override
    public void requestDeviceKey(final String realName, final String userName, final ApiEndpoint requestType,
                          final JobListener callback) {
        final Task task = new AuthenticationRequest( true, realName, "",userName, context);

        this.dispatchWithSession(callback, requestType, task);

    }


    /**
     * Even this request with only a Context goes through the session check. When the session is
     * stale and credentials are stored, authentication runs first and logout runs only after it
     * succeeds.
     */
    @Override
    public void logout(final ApiEndpoint requestType, final JobListener callback) {
        final Task task = new BaseApiRequest(context);

        this.dispatchWithSession(callback, requestType, task);

    }


    @Override
    public void sendProfilePic(final String two, final String three, final ApiEndpoint requestType,
                              final JobListener callback) {
        // three is passed before two.
        final Task task = new ProfilePicUploadRequest(three, two, context);

        this.dispatchWithSession(callback, requestType, task);

    }


    @Override
    public void sendNotificationAck(final String two, final ApiEndpoint requestType, final JobListener callback
    ) {
        final Task task = new ItemFetchRequest(two, context);

        this.dispatchWithSession(callback, requestType, task);

    }


    @Override
    public void getProductCourseList(final String two, final ApiEndpoint requestType,
                                   final JobListener callback) {
        // DelimitedParamRequest takes the Context first.
        final Task task = new DelimitedParamRequest(context, two);

        this.dispatchWithSession(callback, requestType, task);

    }


    @Override
    public void sendTestDetails(final TestResult two,
                         final ApiEndpoint requestType,
                         final JobListener callback) {
        final Task task = new TestResultSubmitRequest(two, context);

        this.dispatchWithSession(callback, requestType, task);

    }


    @Override
    public void requestDetails(final String secondary, final PushNotification paper,
                                     final ApiEndpoint
                                             requestType,
                                     final JobListener callback) {
        final Task task = new SecondaryApiRequest(secondary, paper, context);

        this.dispatchWithSession(callback, requestType, task);

    }


    @Override
    public void getStoreBoards(final String secondary, final String paper, final ApiEndpoint requestType,
                             final JobListener callback) {
        final Task task = new ContentRequest(secondary, paper, context);

        this.dispatchWithSession(callback, requestType, task);

    }


    @Override
    public void requestReportInfo(final String secondary, final String three, final ApiEndpoint requestType,
                             final JobListener callback
    ) {
        final Task task = new PairApiRequest(secondary, three, context);

        this.dispatchWithSession(callback, requestType, task);
    }


    @Override
    public void requestTiles(final String three, final String auth, final String fourth,
                             final String paper, final ApiEndpoint requestType,
                             final JobListener callback
    ) {
        final Task task = new CourseTypeRequest(three, auth, fourth, paper, context);

        this.dispatchWithSession(callback, requestType, task);
    }


    @Override
    public void generateOtp(final String three, final String auth, final ApiEndpoint requestType, final JobListener callback
    ) {
        final Task task = new DeviceCodeRequest(three, auth, context);

        this.dispatchWithSession(callback, requestType, task);
    }


    @Override
    public void getSeriesDetails(final String three, final ApiEndpoint requestType,
                          final JobListener callback) {
        // DelimitedRequest takes the Context first, followed by the single string.
        final Task task = new DelimitedRequest(context, three);

        this.dispatchWithSession(callback, requestType, task);

    }


    @Override
    public void changePassword(final String three, final String auth, final ApiEndpoint requestType,
                              final JobListener callback
    ) {
        final Task task = new StatusRequest(three, auth, context);

        this.dispatchWithSession(callback, requestType, task);

    }


    @Override
    public void requestSubjectivePaper(final String three, final ApiEndpoint requestType,
                             final JobListener callback) {
        final Task task = new SingleParamRequest(context, three);

        this.dispatchWithSession(callback, requestType, task);

    }


    @Override
    public void fetchMessageTypes(final String three, final ApiEndpoint requestType,
                             final JobListener
                                     callback) {
        final Task task = new UserCodeRequest(three, context);

        this.dispatchWithSession(callback, requestType, task);
    }


    @Override
    public void uploadAttachment(final String three, final String auth, final String fourth,
                              final String paper, final ApiEndpoint
                                      requestType, final JobListener
                                      callback) {
        final Task task = new AttachmentUploadRequest(three, auth, fourth, paper, context);

        this.dispatchWithSession(callback, requestType, task);
    }


    /**
     * The constructor gets userName, auth and then realName, so realName moves from first to last.
     */
    @Override
    public void downloadDynamicTestQuestions(final String realName, final String userName, final String auth,
                                final ApiEndpoint
                                        requestType,
                                final JobListener callback
    ) {
        final Task task = new ProductDelimiterRequest(userName, auth, realName, context);

        this.dispatchWithSession(callback, requestType, task);
    }


    @Override
    public void forgetPassword(final String secondary, final String paper, final ApiEndpoint requestType
            , final JobListener
                                   callback
    ) {
        // OptionalPathRequest takes the Context first, followed by secondary and paper in order.
        final Task task = new OptionalPathRequest(context, secondary, paper);

        this.dispatchWithSession(callback, requestType, task);
    }


    @Override
    public void sendMessage(final Message paper, final ApiEndpoint requestType,
                             final JobListener callback
    ) {
        final Task task = new UserMessageRequest(paper, context);

        this.dispatchWithSession(callback, requestType, task);

    }


    @Override
    public void downloadOmrTestQuestions(final String twofa, final String three,
                           final String auth,
                           final ApiEndpoint requestType,
                           final JobListener callback
    ) {
        // The constructor gets three, auth and then twofa, so twofa moves from first to last.
        final Task task = new ProductDownloadRequest(three, auth, twofa, context);

        this.dispatchWithSession(callback, requestType, task);

    }


    @Override
    public void updateMessageStatus(final String twofa, final String three,
                              final ApiEndpoint requestType,
                              final JobListener callback
    ) {
        final Task task = new MessageStatusRequest(twofa, three, context);

        this.dispatchWithSession(callback, requestType, task);

    }


    @Override
    public void fetchBatchDetails(final String two, final String secondary, final PushNotification paper,
                             final ApiEndpoint requestType,
                             final JobListener callback
    ) {
        final Task task = new ExtendedApiRequest(two, secondary, paper, context);

        this.dispatchWithSession(callback, requestType, task);

    }


    @Override
    public void requestSubjectiveSolution(final String two, final ApiEndpoint requestType,
                              final JobListener callback
    ) {
        final Task task = new SimpleApiRequest(two, context);

        this.dispatchWithSession(callback, requestType, task);
    }


    @Override
    public void downloadTestQuestions(final String two, final String secondary, final ApiEndpoint requestType,
                               final JobListener
                                       callback
    ) {
        // secondary is passed before two.
        final Task task = new DelimiterRequest(secondary, two, context);

        this.dispatchWithSession(callback, requestType, task);

    }


    @Override
    public void fetchRecipients(final String two, final String secondary, final ApiEndpoint requestType,
                            final JobListener callback
    ) {
        // SessionRequest takes the Context first.
        final Task task = new SessionRequest(context, two, secondary);

        this.dispatchWithSession(callback, requestType, task);

    }


    @Override
    public void uploadLog(final String two, final String secondary, final String paper, final ApiEndpoint requestType,
                            final JobListener
                                    callback) {
        final Task task = new LogUploadRequest(context, two, secondary, paper);

        this.dispatchWithSession(callback, requestType, task);

    }


    @Override
    public void fetchLectureSchedule(final String twofa, final String three, final String auth, final PushNotification
            fourth, final ApiEndpoint
                                    requestType, final JobListener
                                    callback
    ) {
        // The constructor gets three, auth, twofa and fourth, so twofa moves behind auth.
        final Task task = new ProductRequest(three, auth, twofa, fourth, context);

        this.dispatchWithSession(callback, requestType, task);

    }


    @Override
    public void requestContentUrl(final String auth, final String three,
                            final ApiEndpoint requestType,
                            final JobListener callback
    ) {
        final Task task = new ContentUrlRequest(auth, three, context);

        this.dispatchWithSession(callback, requestType, task);

    }


    @Override
    public void registerUser(final UserProfile three, final ApiEndpoint requestType,
                              final JobListener callback) {
        final Task task = new UserRegistrationRequest(three, context);

        this.dispatchWithSession(callback, requestType, task);

    }


    @Override
    public void fetchMessageList(final String two, final String three, final String auth, final String fourth,
                             final ApiEndpoint requestType,
                             final JobListener callback
    ) {
        // FilteredRequest takes the Context first, followed by the four strings in order.
        final Task task = new FilteredRequest(context, two, three, auth, fourth);

        this.dispatchWithSession(callback, requestType, task);

    }


    @Override
    public void submitQuestion(final QuestionDetail two, final ApiEndpoint requestType,
                             final JobListener callback) {
        final Task task = new QuestionAnswerSubmitRequest(two, context);

        this.dispatchWithSession(callback, requestType, task);

    }


    @Override
    public void fetchTestActivation(final String two, final String secondary, final String paper, final PushNotification three
            , final ApiEndpoint requestType,
                           final JobListener callback
    ) {
        final Task task = new ProductApiRequest(two, secondary, paper, three, context);

        this.dispatchWithSession(callback, requestType, task);

    }


    @Override
    public void fetchChapterActivation(final String secondary, final String paper, final String twofa, final PushNotification three,
                           final ApiEndpoint requestType,
                           final JobListener callback
    ) {
        final Task task = new ProductPaperRequest(secondary, paper, twofa, three, context);

        this.dispatchWithSession(callback, requestType, task);

    }


    @Override
    public void request(final String paper, final ApiEndpoint requestType,
                              final JobListener callback) {
        final Task task = new UrlRequest(paper, context);

        this.dispatchWithSession(callback, requestType, task);

    }


    @Override
    public void requestProductDetails(final ApiEndpoint requestType,
                               final JobListener callback) {
        final Task task = new ContextApiRequest(context);

        this.dispatchWithSession(callback, requestType, task);
    }

    /**
     * This runs through dispatchWithSession like any other task. With a stale session and stored
     * credentials, an authentication with the stored values runs first, and then this one runs
     * with the values given here.
     */
    @Override
    public void requestAuthToken(final String three, final String auth, final ApiEndpoint
            requestType,
                                 final JobListener callback
    ) {
        final Task task = new AuthenticationRequest( false, three, auth, "", context);

        this.dispatchWithSession(callback, requestType, task);
    }


    @Override
    public void sendAnalyticsEvent(final AnalyticsEvent three, final ApiEndpoint requestType,
                             final JobListener callback) {
        final Task task = new GamificationEventRequest(three, context);

        this.dispatchWithSession(callback, requestType, task);
    }

    @Override
    public void updatePremiumAccessCount(final String two, final String three, final boolean auth, final ApiEndpoint
            requestType,
                                    final JobListener callback) {

        // The boolean auth becomes the third constructor argument, after the two strings.
        final Task task = new CourseProgressRequest(two, three, auth, context);

        this.dispatchWithSession(callback, requestType, task);
    }

    @Override
    public void fetchContentStructure(final String two, final String secondary, final String twofa, final PushNotification three,
                           final ApiEndpoint
                                   requestType,
                           final JobListener callback
    ) {
        final Task task = new ProductCodeRequest(two, secondary, twofa, three, context);

        this.dispatchWithSession(callback, requestType, task);
    }

    @Override
    public void sendOmrDynamicTestDetails(final StudentTestAttempt two, final ArrayList<QuestionAnswer> secondary, final
    ApiEndpoint
                                        requestType,
                                final JobListener callback
    ) {
        // Takes the same argument types as sendDynamicTestDetails but builds a TestSubmitRequest instead of
        // a SubmitAssignmentRequest.
        final Task task = new TestSubmitRequest(two, secondary, context);

        this.dispatchWithSession(callback, requestType, task);

    }

    @Override
    public void registerDevice(final String two, final String secondary, final DeviceInfo
                                    paper,
                            final ApiEndpoint
                                    requestType, final JobListener callback) {
        // The DeviceInfo is passed after the two strings, in parameter order.
        final Task task = new DeviceRegistrationRequest(two, secondary, paper, context);

        this.dispatchWithSession(callback, requestType, task);
    }


    @Override
    public void sendDynamicTestDetails(final StudentTestAttempt two, final ArrayList<QuestionAnswer> secondary, final
    ApiEndpoint
                                     requestType,
                             final JobListener callback
    ) {
        // The attempt and the answer list are passed in parameter order. sendOmrDynamicTestDetails
        // passes the same pair to a different request type.
        final Task task = new SubmitAssignmentRequest(two, secondary, context);

        this.dispatchWithSession(callback, requestType, task);
    }


    @Override
    public void fetchUserInfo(final String paper, final PushNotification three, final ApiEndpoint
            requestType,
                            final JobListener callback) {
        final Task task = new ConfigApiRequest(paper, three, context);
        this.dispatchWithSession(callback, requestType, task);
    }

    @Override
    public void sendVNoteList(final ArrayList<Note> notes, final String paper, final String three, final ApiEndpoint requestType,
                            final JobListener callback
    ) {
        // The notes list is passed as given, ahead of paper and three.
        final Task task = new VNoteSyncRequest(notes, paper, three, context);

        this.dispatchWithSession(callback, requestType, task);

    }

    /**
     * This is reached only by tasks run with the manager itself as listener, which is the case in
     * dispatch. The failure goes to whichever listener dispatchWithSession stored last.
     */
    @Override
    public void onJobFailed(final Job job) {
        failedFor(job, this.mResponseListener);
    }

    /**
     * Handles one failure for target. Code 600 leads to one authentication followed by a single
     * rerun of the job's request. Any other code is forwarded unchanged.
     */
    private void failedFor(final Job job, final JobListener target) {
        // 600: authenticate again with the stored credentials, then rerun the job's request
        if (job.getCode() == 600) {
            // Unlike dispatchWithSession, there is no check for empty values here. Authentication
            // is tried with whatever is stored, including the empty defaults.
            final String userName = PrefsUtils.getString2("pref_key_user_name", "", context);
            final String userPassword = PrefsUtils.getString2("pref_key_user_password", "", context);
            final AuthenticationRequest authenticationRequest = new AuthenticationRequest( false, userName,
                    userPassword, "", context);

            // The token-generation endpoint is always used here, whatever endpoint the failed job
            // was sent to.
            authenticationRequest.onResult(ApiEndpoint.USER_AUTHENTICATION_TOKEN_GENERATION);
            authenticationRequest.run(this.sslEnabled, new JobListener() {
                @Override
                public void onJobFailed(final Job job) {
                    // The authentication's failure is forwarded, but the original job's failure
                    // is not.
                    target.onJobFailed(job);
                }

                @Override
                public void onJobFinished(final Job authJob) {
                    // onResult is not called again before this rerun. Its listener is inline and
                    // does not call failedFor, so a second 600 reaches target as an ordinary
                    // failure. This caps re-authentication at once per failure.
                    job.getRequest().run(sslEnabled, new JobListener() {
                        @Override
                        public void onJobFailed(final Job job) {
                            target.onJobFailed(job);
                        }

                        @Override
                        public void onJobFinished(final Job job) {
                            target.onJobFinished(job);
                        }
                    });
                }
            });

        } else {
            // Any other count is passed straight to the given listener.
            target.onJobFailed(job);
        }
    }

    @Override
    public void onJobFinished(final Job job) {
        // This forwards to the listener most recently stored by dispatchWithSession, which may
        // belong to a later caller than the task that finished.
        this.mResponseListener.onJobFinished(job);
    }
}
