/*
 * Turns Firebase push messages into local data syncs and device notifications. onMessageReceived
 * passes CleverTap messages to CleverTap; otherwise it reads a JSON payload from the "data" entry.
 * Marketing, banner and deep-link pushes become notifications at once, while app pushes for the
 * logged-in student start server requests that name this service as their JobListener. Finished
 * jobs return through onJobFinished, which hands most responses to DataSyncTask to parse off the
 * main thread, then notifies and acknowledges the push on the main thread. Test-detail syncs start
 * one question download per test, and the shared counter mTestListSize decides when the last has
 * arrived, while the shared parser mHelper is created in onMessageReceived before any request
 * starts.
 */
package com.quanenia.gcm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import res.AppDrawables;
import res.StringRes;

import app.api.Job;
import app.api.JobListener;
import app.model.PushNotification;
import app.model.TestItem;
import app.model.Chapter;
import app.response.NotificationResponse;
import app.sync.SyncParser;
import app.ui.ApiEndpoint;
import app.ui.PrefsUtils;
import app.ui.AppUtils;

import data.AppRepository;
import data.ApiManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the listener for every request it starts, so the result of each request comes back to
 * onJobFinished or onJobFailed of this same service instance.
 */
public class MTFcmListnerService extends FirebaseMessagingService implements JobListener {
    private static final String TAG = "MyGcmListenerService";

    /**
     * Replaced on each message that yields a readable payload; DataSyncTask and the
     * question-download branch of onJobFinished use whichever instance was set last.
     */
    private SyncParser mHelper;
    /**
     * Count of question downloads still outstanding for the current test-details sync.
     * DataSyncTask sets it to the number of tests, and each finished or failed question job lowers
     * it by one; for three tests it goes 3, 2, 1, 0, and the finished job that leaves it at 0 or
     * below promotes the temporary test data and acknowledges the push.
     */
    private int mTestListSize;

    /**
     * Posts a plain big-text notification with the default app icons. A non-empty data string is
     * opened as a view URI on tap; otherwise the tap launches the app's own launcher activity. It
     * uses notification id 0, the same id as showTypedNotification, so either one replaces
     * whatever the other last showed.
     */
    private static void showNotification(Context context, String message, String title, String data) {

        int icon = AppDrawables.notificationIcon;
        Bitmap icon1 = BitmapFactory.decodeResource(context.getResources(), AppDrawables.appIcon);
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);


        Intent intent;
        if (TextUtils.isEmpty(data))
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        else
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));

        // Reuses an existing instance of the target activity and closes the activities above it,
        // instead of stacking a new copy on each tap.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // With request code 0 and no flags, Android returns an existing PendingIntent when an
        // equal intent (same action, data URI and component; extras ignored) is already
        // registered, so pushes with different deep links keep distinct targets.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                0, intent,
                0
        );

        // setWhen(0) gives a fixed timestamp rather than the post time; the message shows
        // collapsed as content text and in full through BigTextStyle when expanded.
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(icon).setTicker(title)
                .setWhen(0).setAutoCancel(true).setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setContentIntent(resultPendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setLargeIcon(icon1)
                .setContentText(message).build();
        // Id 0 means each new text notification overwrites the previous one instead of stacking
        // beside it.
        notificationManager.notify(0, notification);
    }

    /**
     * Same construction as showNotification, except that the title, compared case-insensitively,
     * may swap in a matching small and large icon pair; any other title keeps the defaults. "Test"
     * and "TEST" both pick the test icons. The title must not be null, since equalsIgnoreCase is
     * called on it, and a JSON "Title" from a marketing push can also select these icons.
     */
    private static void showTypedNotification(Context context, String message, String title, String data) {

        int icon = AppDrawables.notificationIcon;
        Bitmap icon1 = BitmapFactory.decodeResource(context.getResources(), AppDrawables.appIcon);


        // The title selects the icon set for known notification kinds
        if (title.equalsIgnoreCase("test")) {
            icon = AppDrawables.testIcon;
            icon1 = BitmapFactory.decodeResource(context.getResources(), AppDrawables.testLargeIcon);
        }
        // The checks are separate ifs, but the four titles are distinct, so at most one icon pair
        // is applied.
        if (title.equalsIgnoreCase("lecture")) {
            icon = AppDrawables.lectureIcon;
            icon1 = BitmapFactory.decodeResource(context.getResources(), AppDrawables.lectureLargeIcon);
        }
        if (title.equalsIgnoreCase("contentstructure")) {
            icon = AppDrawables.contentStructureIcon;
            icon1 = BitmapFactory.decodeResource(context.getResources(), AppDrawables.contentStructureLargeIcon);
        }
        if (title.equalsIgnoreCase("testunlocked")) {
            icon = AppDrawables.testUnlockedIcon;
            icon1 = BitmapFactory.decodeResource(context.getResources(), AppDrawables.testUnlockedLargeIcon);
        }

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);


        Intent intent;
        // As in showNotification, an empty data string falls back to the app's launcher intent.
        if (TextUtils.isEmpty(data))
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        else

            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                0, intent,
                0
        );

        Notification notification = new NotificationCompat.Builder(context).setSmallIcon(icon)
                .setTicker(title).setWhen(0)

                .setAutoCancel(true).setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(resultPendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setLargeIcon(icon1)
                .setContentText(message).build();
        // Shares id 0 with showNotification, so only the most recent of the two kinds stays
        // visible.
        notificationManager.notify(0, notification);
    }

    /**
     * Returns at once; the image is fetched in ImageNotificationTask and the notification is
     * posted when that task completes.
     */
    private void showImageNotification(Context context, String title, String data, String msg, String url) {
        new ImageNotificationTask(context, title, data, msg, url).execute();
    }

    /**
     * Body text for the generic notification shown when a push does not match the logged-in user.
     * Feature codes 18 and 9 get fixed login prompts; any other code falls back to the app-name
     * string, so feature 12, for example, shows the app name as both title and body.
     */
    private String getNotificationBody(int featureName) {
        String body;
        switch (featureName) {
            case 18:
                body = "Please Login to Watch New Videos and Test Your Understanding with Module Tests at the end.";
                break;
            case 9:
                body = "Please Login & Attempt the Test to find out how much you remember and what you need to revise.";
                break;
            default:
                body = getResources().getString(StringRes.appName);
                break;
        }
        return body;
    }

    /**
     * Title counterpart of getNotificationBody with the same feature codes; for code 9 the pair
     * reads "New Test/Solution Unlocked" over the prompt to log in and attempt the test.
     */
    private String getNotificationTitle(int featureName) {
        String body;
        switch (featureName) {
            case 18:
                body = "New Chapter & Test Unlocked";
                break;
            case 9:
                body = "New Test/Solution Unlocked";
                break;
            default:
                body = getResources().getString(StringRes.appName);
                break;
        }
        return body;
    }

    /**
     * Clears the local session and restarts the app at its launcher activity with the extra
     * "isLogOut" set to true. The stored user record is deleted only when a user code exists,
     * while the logout preference flag is written in every case.
     */
    private void logout() {
        String userCode = AppUtils.getUserCode(getApplicationContext());
        if (!userCode.isEmpty())
            AppRepository.getInstance(getApplicationContext()).deleteUser(userCode, false).execute();
        PrefsUtils.putBoolean2("pref_key_user_logout", true, getApplicationContext());
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // The start comes from the application context of a service, not from an activity, so
        // Android requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Together with NEW_TASK this clears the existing task, so back navigation finds none of
        // the earlier screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("isLogOut", true);
        getApplicationContext().startActivity(intent);
    }

    /**
     * Ignores jobs without a title and jobs reporting a count of 600. Requests report failures
     * here instead of in onJobFinished, so a failed question-detail job lowers the pending-download
     * counter here; each job reaches only one of the two callbacks.
     */
    @Override
    public void onJobFailed(Job job) {
        if (job == null || job.getMessage() == null || job.getMessage().equals(""))
            return;

        if (job.getCode() == 600)
            return;

        // Failures from any other source are dropped without a notification or acknowledgement.
        switch (job.getSource()) {
            case USER_TEST_QUESTION_DETAILS:
                mTestListSize--;
                break;
            default:
                break;
        }
    }

    /**
     * Runs for each incoming push. The whole body sits in a Throwable catch, so a bad payload, a
     * JSON error or an exception from a request is logged and the message is dropped rather than
     * ending the service.
     */
    @TargetApi(16)
    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {

            // A message with no data entries is ignored.
            if (message.getData().size() > 0) {
                Bundle bundle = new Bundle();
                String message1 = "";
                // Every entry is copied into the Bundle for the CleverTap check, and the value
                // under the key "data" in any letter case is kept as the app's payload; if several
                // keys match, the one iterated last wins.
                for (Map.Entry<String, String> entry : message.getData()
                        .entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());

                    if (entry.getKey().equalsIgnoreCase("data")) {
                        message1 = entry.getValue();
                    }

                }

                // When CleverTap recognises the bundle as its own it renders the notification, and
                // the app's own parsing is skipped.
                if (CleverTapAPI.getNotificationInfo(bundle).fromCleverTap) {
                    CleverTapAPI.createNotification(getApplicationContext(), bundle);
                } else {

                    if (!TextUtils.isEmpty(message1)) {

                        // The "data" value is itself a JSON object whose inner "data" object is
                        // the payload; for {"data":{"Title":"T"}} newMessage becomes
                        // {"Title":"T"}. A missing inner object throws before the inner try and
                        // ends processing in the outer catch.
                        JSONObject jsonObject = new JSONObject(message1);
                        String newMessage = jsonObject.getJSONObject("data").toString();

                        try {

                            // Any failure from here through the type switch, including a missing
                            // notification type, ends in the inner catch and only prints the stack
                            // trace.
                            PushNotification pushNotification = new Gson().fromJson(newMessage, PushNotification.class);
                            // Replaced before the switch so that any request started below already
                            // finds the parser set when its job returns.
                            mHelper = new SyncParser();
                            switch (pushNotification.getNotificationType()) {
                                case MARKETTING:
                                case BANNER:
                                case DEEPLINK:

                                    // The payload is read again as a raw JSON object for the
                                    // optional keys Title, Image and Message; Title defaults to
                                    // the app name and Image to empty.
                                    JSONObject mJsonObject = new JSONObject(newMessage);
                                    String mTitle = getApplicationContext().getResources().getString(StringRes.appName);
                                    String mImage = "";
                                    String packageName = getPackageName();
                                    if (mJsonObject.has("Title")) {
                                        mTitle = mJsonObject.getString("Title");
                                    }
                                    if (mJsonObject.has("Image")) {
                                        mImage = mJsonObject.getString("Image");
                                    }
                                    String allMessage = "";
                                    String msg = "";
                                    if (mJsonObject.has("Message")) {
                                        msg = mJsonObject.getString("Message");
                                    }

                                    // Without a Message value nothing is shown for these types.
                                    if (!msg.isEmpty()) {
                                        // Deep link back into the app carrying the whole payload
                                        allMessage = getApplicationContext().getResources().getString(StringRes.deepLinkScheme) + "://" + packageName + "?data=" + Uri.encode(newMessage);
                                        // A non-empty Image selects the picture notification,
                                        // posted under id 1; otherwise a text notification under
                                        // id 0 is shown, and its JSON title can pick typed icons.
                                        if (!mImage.isEmpty())

                                            showImageNotification(getApplicationContext(), mTitle, allMessage, msg, mImage);
                                        else
                                            showTypedNotification(getApplicationContext(), msg, mTitle, allMessage);
                                    }
                                    break;

                                // App pushes split three ways: student and product both match the
                                // logged-in user, only the student matches, or the student does
                                // not match, which includes the case where no user is logged in.
                                case APP:

                                    // Student and product both match the logged-in user
                                    if (!AppUtils.getUserCode(this).isEmpty() && !AppUtils.getProductCode(this).isEmpty() && pushNotification.getProductCode() != null && pushNotification.getStudentCode() != null && pushNotification.getStudentCode().equalsIgnoreCase(AppUtils.getUserCode(this)) && pushNotification.getProductCode().equalsIgnoreCase(AppUtils.getProductCode(this))) {
                                        Log.d("SAN", String.valueOf(pushNotification.getFeatureName()));
                                        ApiManager apim;
                                        // Feature codes 8, 9, 10, 11 and 18 each start one request
                                        // carrying the cached preference value, the push itself
                                        // and an endpoint tag; onJobFinished routes the response
                                        // by that tag. Code 13 is handled locally, and any other
                                        // code does nothing in this branch.
                                        switch (pushNotification.getFeatureName()) {
                                            case 8:
                                                // Cache keys join student and product code: student
                                                // "S1" with product "P1" reads
                                                // "S1_P1_lecture_schedule", getting "" when nothing
                                                // is stored.
                                                String lectures = PrefsUtils.getString2(String.format("%1$s_%2$s_lecture_schedule", pushNotification.getStudentCode(), pushNotification.getProductCode()), "", this);
                                                apim = ApiManager.getInstance(this);
                                                apim.getRequestSender().fetchLectureSchedule(lectures, pushNotification.getStudentCode(), pushNotification.getCourseCode(), pushNotification, ApiEndpoint.USER_LECTURE_SCHEDULE_DETAILS, this);

                                                break;
                                            case 9:
                                                String testresponse = PrefsUtils.getString2(String.format("%1$s_%2$s_test_activation", pushNotification.getStudentCode(), pushNotification.getProductCode()), "", this);
                                                apim = ApiManager.getInstance(this);
                                                apim.getRequestSender().fetchTestActivation(testresponse, pushNotification.getStudentCode(), pushNotification.getCourseCode(), pushNotification, ApiEndpoint.USER_TEST_ACTIVATION_DETAILS, this);

                                                break;
                                            case 10:
                                                String contentstructure = PrefsUtils.getString2(String.format("%1$s_%2$s_content_structure", pushNotification.getStudentCode(), pushNotification.getProductCode()), "", this);
                                                apim = ApiManager.getInstance(this);
                                                // Unlike the other cases, this request is keyed by
                                                // course and product code and does not send the
                                                // student code.
                                                apim.getRequestSender().fetchContentStructure(contentstructure, pushNotification.getCourseCode(), pushNotification.getProductCode(), pushNotification, ApiEndpoint.USER_CONTENT_STRUCTURE, this);
                                                break;
                                            case 11:
                                                // Reads the same "<student>_<product>_test" key that
                                                // onJobFinished later fills from the temporary test
                                                // data.
                                                String tests = PrefsUtils.getString2(String.format("%1$s_%2$s_test", pushNotification.getStudentCode(), pushNotification.getProductCode()), "", this);
                                                apim = ApiManager.getInstance(this);

                                                apim.getRequestSender().fetchTestDetails(tests, pushNotification.getCourseCode(), pushNotification, "", "", ApiEndpoint.USER_TEST_DETAILS, this);

                                                break;
                                            case 18:
                                                // This key uses the logged-in codes rather than the
                                                // push's codes; the branch condition makes them
                                                // equal apart from letter case, and a difference in
                                                // case gives a different key.
                                                String chapterInfo = PrefsUtils.getString2(String.format("%1$s_%2$s_pref_last_chapter_activation_date", AppUtils.getUserCode(this), AppUtils.getProductCode(this)), "", this);
                                                apim = ApiManager.getInstance(this.getApplicationContext());
                                                apim.getRequestSender().fetchChapterActivation(AppUtils.getUserCode(this), AppUtils.getProductCode(this), chapterInfo, pushNotification, ApiEndpoint.CHAPTER_ACTIVATION, this);
                                                break;

                                            case 13:

                                                // A paper correction is shown and acknowledged
                                                // directly, without a request, but only when the
                                                // push carries a sub-paper summary id; otherwise
                                                // nothing happens and no acknowledgement is sent.
                                                if (!TextUtils.isEmpty(pushNotification.getSubPaperSummaryId())) {
                                                    showTypedNotification(this.getApplicationContext(), "Paper Corrected.", "Correction", "");
                                                    ApiManager.getInstance(getApplicationContext()).getRequestSender().sendNotificationAck(pushNotification.getNotificationId(), ApiEndpoint.USER_SEND_NOTIFICATION_ACK, this);
                                                }
                                                break;

                                            default:
                                                break;

                                        }

                                    } else if (!AppUtils.getUserCode(this).isEmpty() && pushNotification.getStudentCode() != null && pushNotification.getStudentCode().equalsIgnoreCase(AppUtils.getUserCode(this))) {
                                        // Only the student matches the logged-in user
                                        ApiManager _apim;
                                        // Codes 12, 14, 15 and 19 start requests; 15 and 19 use
                                        // the same request method with different endpoint tags,
                                        // which DataSyncTask parses the same way but announces
                                        // with different text. Code 16 logs out locally and sends
                                        // no acknowledgement.
                                        switch (pushNotification.getFeatureName()) {
                                            case 12:
                                                _apim = ApiManager.getInstance(this);
                                                _apim.getRequestSender().fetchBatchDetails(pushNotification.getStudentCode(), "", pushNotification, ApiEndpoint.USER_BATCH_DETAILS, this);
                                                break;
                                            case 14:
                                                _apim = ApiManager.getInstance(this);
                                                _apim.getRequestSender().fetchUserInfo(pushNotification.getStudentCode(), pushNotification, ApiEndpoint.USER_INFO, this);
                                                break;
                                            case 15:
                                                _apim = ApiManager.getInstance(this);
                                                _apim.getRequestSender().requestDetails(pushNotification.getStudentCode(), pushNotification, ApiEndpoint.USER_PRODUCT_DETAILS, this);
                                                break;
                                            case 16:
                                                logout();
                                                break;
                                            case 19:
                                                _apim = ApiManager.getInstance(this);
                                                _apim.getRequestSender().requestDetails(pushNotification.getStudentCode(), pushNotification, ApiEndpoint.DATABASE_VERSION_UPDATE, this);
                                                break;

                                            default:
                                                break;

                                        }
                                    } else {

                                        // Shows the generic prompt built by getNotificationBody
                                        // and getNotificationTitle. The push is acknowledged only
                                        // when it has a notification id.
                                        showTypedNotification(getApplicationContext(), getNotificationBody(pushNotification.getFeatureName()), getNotificationTitle(pushNotification.getFeatureName()), "");

                                        if (!TextUtils.isEmpty(pushNotification.getNotificationId()))
                                            ApiManager.getInstance(getApplicationContext()).getRequestSender().sendNotificationAck(pushNotification.getNotificationId(), ApiEndpoint.USER_SEND_NOTIFICATION_ACK, this);

                                    }
                                    break;

                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            // Errors caught here are printed only; the message is not retried.
                            e.printStackTrace();
                        }
                    }

                }

            }

        } catch (Throwable e) {
            // Catching Throwable also covers failures outside the inner try, such as the JSON
            // unwrapping and the CleverTap check.
            Log.d("MYFCMLIST", "Error parsing FCM message", e);
        }
    }


    /**
     * Every job reaching here is treated as a NotificationResponse, so the push that started it
     * travels with the response. Sync endpoints are parsed in DataSyncTask, while question
     * downloads update the pending count and are parsed directly here.
     */
    @Override
    public void onJobFinished(Job job) {

        NotificationResponse response = ((NotificationResponse) job);
        ApiEndpoint type = response.getSource();

        // An empty response message ends handling: nothing is parsed and the push is not
        // acknowledged.
        if (job == null || job.getMessage() == null || job.getMessage().equals("")) {
            return;
        }

        switch (type) {
            case USER_LECTURE_SCHEDULE_DETAILS:
            case USER_TEST_ACTIVATION_DETAILS:
            case USER_TEST_DETAILS:
            case USER_CONTENT_STRUCTURE:
            case USER_BATCH_DETAILS:
            case USER_INFO:
            case USER_PRODUCT_DETAILS:
            case CHAPTER_ACTIVATION:
            case DATABASE_VERSION_UPDATE:
                // The job message is the text the parsers read; it arrives in DataSyncTask as
                // params[0].
                new DataSyncTask(type, response.getNotificationVO()).execute(job.getMessage());
                break;
            case USER_TEST_QUESTION_DETAILS:
                // Every finished question job counts down, whether or not it is the last one.
                mTestListSize--;
                // Last pending question download: promote the temporary test data
                if (mTestListSize <= 0) {
                    // The promotion needs a logged-in user and product. For user "U" and product
                    // "P", the value under "U_P_temp_test", when non-empty, is copied to
                    // "U_P_test", the key the feature-11 branch of onMessageReceived reads as its
                    // cached tests.
                    if (!AppUtils.getUserCode(this).isEmpty() && !AppUtils.getProductCode(this).isEmpty()) {
                        String key = String.format("%1$s_%2$s_temp_test", AppUtils.getUserCode(this), AppUtils.getProductCode(this));
                        String responseTest = PrefsUtils.getString2(key, "", getApplicationContext());
                        if (!responseTest.isEmpty()) {
                            key = String.format("%1$s_%2$s_test", AppUtils.getUserCode(this), AppUtils.getProductCode(this));
                            PrefsUtils.putString2(key, responseTest, getApplicationContext());
                        }

                    }

                    // The "Test" title picks the test icons. The acknowledgement uses this job's
                    // request id rather than a field of the push.
                    showTypedNotification(this.getApplicationContext(), "Test/Questions Updated.", "Test", "");
                    ApiManager.getInstance(getApplicationContext()).getRequestSender().sendNotificationAck(job.getRequestId(), ApiEndpoint.USER_SEND_NOTIFICATION_ACK, this);
                }
                // Runs for every question response, so the last one is parsed after the promotion
                // and acknowledgement above.
                mHelper.parseTestQuestions(job.getMessage(), "", 0, ApiEndpoint.USER_TEST_QUESTION_DETAILS, false, this);
                break;
            default:
                break;
        }
    }

    /**
     * Inner, non-static task, so it reads the service's mHelper, context and counter directly.
     * doInBackground runs the parser chosen by requestType on the response text, and
     * onPostExecute, on the main thread, shows the matching notification and acknowledges the
     * push. Cases that return early in onPostExecute skip that acknowledgement.
     */
    public class DataSyncTask extends AsyncTask<String, Void, Object> {

        /**
         * Endpoint tag of the finished job; it selects both the parser and the notification.
         */
        ApiEndpoint requestType;
        /**
         * The push that started the request, read for the student code during batch sync and for
         * the notification id used in acknowledgements and question downloads.
         */
        PushNotification payload;

        public DataSyncTask(ApiEndpoint requestType, PushNotification payload) {
            this.requestType = requestType;
            this.payload = payload;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(String... params) {
            Object result = null;
            // Each case calls a fixed parser whose name need not match the endpoint.
            // CONTENT_STRUCTURE uses parseVersionInfo, CHAPTER_ACTIVATION uses
            // parseChapterActivations, and PRODUCT_DETAILS and DATABASE_VERSION_UPDATE both use
            // parseCourseProducts. Only the test activation, test details and chapter activation
            // cases return a result. onPostExecute casts that result to a list, so those three
            // parsers must return lists.
            switch (requestType) {

                case USER_LECTURE_SCHEDULE_DETAILS:
                    mHelper.parseLectureSchedule(params[0], getApplicationContext());
                    break;
                case USER_TEST_ACTIVATION_DETAILS:
                    result = mHelper.parseTestActivations(params[0], getApplicationContext());
                    break;
                case USER_TEST_DETAILS:
                    result = mHelper.parseTempTests(params[0], getApplicationContext());
                    break;
                case USER_CONTENT_STRUCTURE:
                    result = mHelper.parseVersionInfo(params[0], getApplicationContext());
                    break;
                case USER_BATCH_DETAILS:
                    // Batch sync is the only parser here given a value from the push, so payload
                    // must be non-null for this case.
                    mHelper.syncBatches(params[0], payload.getStudentCode(), getApplicationContext());
                    break;

                case USER_INFO:
                    mHelper.parseUserDetails(params[0], getApplicationContext());
                    break;
                case USER_PRODUCT_DETAILS:
                    mHelper.parseCourseProducts(params[0], getApplicationContext());
                    break;
                case DATABASE_VERSION_UPDATE:
                    mHelper.parseCourseProducts(params[0], getApplicationContext());
                    break;
                case CHAPTER_ACTIVATION:
                    result = mHelper.parseChapterActivations(params[0], getApplicationContext());
                    break;
                default:
                    break;
            }

            // Stays null for the cases that do not assign a result.
            return result;
        }

        /**
         * Every case either breaks to the shared acknowledgement at the end or returns without
         * one. The returns cover an empty test-activation list, test details (whose
         * acknowledgement, if any, comes from onJobFinished after the last question download), a
         * null or empty chapter list, and any unlisted endpoint.
         */
        @Override
        protected void onPostExecute(Object result) {
            int index, size;
            switch (requestType) {

                case USER_LECTURE_SCHEDULE_DETAILS:
                    // The title "lecture" selects the lecture icons.
                    showTypedNotification(getApplicationContext(), "Lecture Scheduled Updated.", "lecture", "");
                    break;
                case USER_TEST_ACTIVATION_DETAILS:
                    // Each entry is read at index 1 for the test flag, 2 for the solution flag and
                    // 4 for the subject name, so every array needs at least five elements; a flag
                    // equal to "r" in any letter case is counted.
                    ArrayList<String[]> list = (ArrayList<String[]>) result;
                    StringBuilder subjectBuilder = new StringBuilder();

                    String titleString, test, solution;
                    if (list.size() > 0) {
                        String testName, solutionName;
                        int testCount = 0;
                        int solutionCount = 0;

                        for (String[] entry : list) {
                            test = entry[1];
                            solution = entry[2];
                            // The containment test runs on the whole joined text, so a name that
                            // is a substring of earlier text is left out: after "Maths, " the
                            // subject "Math" is not added, while "Maths" after "Math, " is.
                            if (!subjectBuilder.toString().contains(entry[4])) {
                                subjectBuilder.append(entry[4]);
                                subjectBuilder.append(", ");
                            }

                            if (test.equalsIgnoreCase("r"))
                                testCount++;

                            if (solution.equalsIgnoreCase("r"))
                                solutionCount++;
                        }
                        // Only a count of exactly 1 gives the singular: one test gives "1 Test",
                        // while zero or three give "0 Tests" or "3 Tests". The singular solution
                        // text keeps a trailing space.
                        if (testCount > 0 && testCount == 1)
                            testName = testCount + " Test";
                        else
                            testName = testCount + " Tests";

                        if (solutionCount > 0 && solutionCount == 1)
                            solutionName = solutionCount + " Solution ";
                        else
                            solutionName = solutionCount + " Solutions";

                        // Drop the trailing ", " from the subject list
                        if (testCount > 0 && solutionCount > 0) {
                            // Trimming drops the trailing space and the length minus one drops the
                            // comma: "Physics, Chemistry, " trims to 19 characters and is cut to
                            // 18, leaving "Physics, Chemistry".
                            subjectBuilder.setLength(subjectBuilder.toString().trim().length() - 1);
                            titleString = testName + " & " + solutionName + " Activated";
                        } else
                            titleString = "";

                        // The three conditions are exclusive, so the list is cut at most once;
                        // with both counts zero the title stays empty and the trailing ", "
                        // remains.
                        if (testCount > 0 && solutionCount == 0) {
                            subjectBuilder.setLength(subjectBuilder.toString().trim().length() - 1);
                            titleString = testName + " Activated";
                        }
                        if (solutionCount > 0 && testCount == 0) {
                            subjectBuilder.setLength(subjectBuilder.toString().trim().length() - 1);
                            titleString = solutionName + " Activated";
                        }
                        // The subject list goes into the body and the counts into the title, shown
                        // through showNotification with the default icons.
                        String activationTitle = "Your teacher has released Tests and Solutions of " + subjectBuilder.toString() + "\nHappy Learning!";
                        showNotification(getApplicationContext(), activationTitle, titleString, "");
                    } else {
                        // An empty list returns before the shared acknowledgement, so nothing is
                        // shown and the push is not acknowledged.
                        return;
                    }

                    break;
                case USER_TEST_DETAILS:
                    // Questions are fetched per test; the acknowledgement follows the last one
                    if (!AppUtils.skipTestQuestionSync(MTFcmListnerService.this)) {
                        // When the skip setting is on, no questions are downloaded and this path
                        // never acknowledges the push.
                        ArrayList<TestItem> itemList = (ArrayList<TestItem>) result;
                        // An empty list leaves the counter at its previous value and starts no
                        // downloads.
                        if (itemList.size() > 0)
                            mTestListSize = itemList.size();

                        index = 0;
                        size = itemList.size();

                        while (index < size) {
                            ApiManager apim = ApiManager.getInstance(getApplicationContext());
                            // Each test gets its own download tagged with the push's notification
                            // id and the test code; every response arrives in onJobFinished as a
                            // question-details job.
                            apim.getRequestSender().downloadTestQuestions(payload.getNotificationId(), itemList.get(index).getTestCode(), ApiEndpoint.USER_TEST_QUESTION_DETAILS, MTFcmListnerService.this);
                            index++;
                        }
                    }
                    return;
                case USER_CONTENT_STRUCTURE:
                    // The title "contentstructure" selects the content-structure icons.
                    showTypedNotification(getApplicationContext(), "Content Structure Updated.", "contentstructure", "");
                    break;

                case USER_BATCH_DETAILS:
                    showTypedNotification(getApplicationContext(), "Batch Details Updated.", getResources().getString(StringRes.appName), "");
                    break;
                case USER_INFO:
                    showTypedNotification(getApplicationContext(), "User Details Updated.", getResources().getString(StringRes.appName), "");
                    break;
                case USER_PRODUCT_DETAILS:
                    // Records today's date in day-month-year form, using the device's default
                    // locale and time zone, under "pref_key_check_date_for_service_call" before
                    // notifying.
                    String currentDateDisplayFormat = "dd-MM-yyyy";
                    SimpleDateFormat displayDateFormat = new SimpleDateFormat(currentDateDisplayFormat);
                    String currentDate = displayDateFormat.format(new Date());
                    PrefsUtils.putString2("pref_key_check_date_for_service_call", currentDate, MTFcmListnerService.this);

                    showTypedNotification(getApplicationContext(), "Product Details Updated.", getResources().getString(StringRes.appName), "");
                    break;
                case CHAPTER_ACTIVATION:
                    // Chapters whose isLock() is true are listed as activated and the rest as
                    // deactivated, each written as "Subject/Chapter, ".
                    ArrayList<Chapter> chapterList = (ArrayList<Chapter>) result;
                    StringBuilder onBuilder = new StringBuilder();
                    StringBuilder offBuilder = new StringBuilder();

                    if (chapterList != null && chapterList.size() > 0) {
                        int onSize = 0, offSize = 0;

                        index = 0;

                        while (index < chapterList.size()) {

                            if (chapterList.get(index).isLock()) {
                                onSize++;
                                onBuilder.append(chapterList.get(index).getSubjectDisplayName() + "/" + chapterList.get(index).getChapterDisplayName() + ", ");
                            } else {
                                offSize++;
                                offBuilder.append(chapterList.get(index).getSubjectDisplayName() + "/" + chapterList.get(index).getChapterDisplayName() + ", ");
                            }
                            index++;
                        }
                        String msgOne = "", msgTwo = "";
                        if (onSize > 0) {
                            // Same cut as for the subject list: trimming drops the final space and
                            // the length minus one drops the final comma.
                            onBuilder.setLength(onBuilder.toString().trim().length() - 1);
                            msgOne = "Chapter Activated: " + onBuilder.toString();
                        }
                        if (offSize > 0) {
                            offBuilder.setLength(offBuilder.toString().trim().length() - 1);
                            msgTwo = "Chapter Deactivated: " + offBuilder.toString();
                        }
                        String title = getResources().getString(StringRes.appName) + " Content Activated/Deactivated";
                        String messageBody = "";

                        // Every combination opens with the same "has activated" line; only the
                        // activated and deactivated sections vary.
                        if (!msgOne.isEmpty()) {
                            if (!msgTwo.isEmpty()) {
                                messageBody = "Your teacher has activated following content:\n" + msgOne + "\n" + msgTwo + "\nHappy Learning!";
                            } else {
                                messageBody = "Your teacher has activated following content:\n" + msgOne + "\nHappy Learning!";
                            }
                        } else if (!msgTwo.isEmpty()) {
                            messageBody = "Your teacher has activated following content:\n" + msgTwo + "\nHappy Learning!";
                        } else {
                            break;
                        }

                        showNotification(getApplicationContext(), messageBody, title, "");
                    } else {
                        // A null or empty list returns without a notification or acknowledgement.
                        return;
                    }
                    break;
                case DATABASE_VERSION_UPDATE:
                    // These variables were declared in the product-details case; the switch body
                    // is one scope, so they are reassigned here, and this case stores the same
                    // date key before its own message.
                    currentDateDisplayFormat = "dd-MM-yyyy";
                    displayDateFormat = new SimpleDateFormat(currentDateDisplayFormat);
                    currentDate = displayDateFormat.format(new Date());
                    PrefsUtils.putString2("pref_key_check_date_for_service_call", currentDate, MTFcmListnerService.this);

                    showTypedNotification(getApplicationContext(), "Product content(s) Changed.", getResources().getString(StringRes.appName), "");
                    break;

                default:
                    // Unlisted endpoints return without an acknowledgement.
                    return;
            }
            // Reached only through a break, and acknowledges the push by its own notification id.
            ApiManager apim = ApiManager.getInstance(getApplicationContext());
            apim.getRequestSender().sendNotificationAck(payload.getNotificationId(), ApiEndpoint.USER_SEND_NOTIFICATION_ACK, MTFcmListnerService.this);
        }
    }

    /**
     * Downloads a picture in doInBackground and posts the picture notification in onPostExecute on
     * the main thread. All inputs come through the constructor.
     */
    public class ImageNotificationTask extends AsyncTask<String, Void, Bitmap> {

        private Context mContext;
        private String mAllMessage, message, imageUrl, mTitle;

        public ImageNotificationTask(Context context, String title, String data, String msg, String url) {
            mContext = context;
            mAllMessage = data;
            message = msg;
            imageUrl = url;
            mTitle = title;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            try {
                // Any failure, whether a malformed URL, a network error or an unreadable stream,
                // returns null, and decodeStream also yields null for data it cannot decode;
                // onPostExecute posts the notification either way.
                URL url = new URL(imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try {
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    try {
                        return BitmapFactory.decodeStream(input);
                    } finally {
                        // The nested finally blocks close the stream before disconnecting, and
                        // both run even when decoding throws.
                        input.close();
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            Intent intent;
            // Same tap target rule as the other builders: the deep link if present, otherwise the
            // launcher activity.
            if (TextUtils.isEmpty(mAllMessage))
                intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
            else
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAllMessage));

            int icon = AppDrawables.notificationIcon;
            Bitmap icon1 = BitmapFactory.decodeResource(mContext.getResources(), AppDrawables.appIcon);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 100 keeps this PendingIntent apart from the code-0 ones used for text
            // notifications, and FLAG_ONE_SHOT lets it fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 100, intent, PendingIntent.FLAG_ONE_SHOT);
            NotificationManager notificationManager1 = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // Built with the framework Notification.Builder and without a sound, unlike the compat
            // builders above; the downloaded bitmap, possibly null, becomes the expanded picture.
            Notification notification = new Notification.Builder(mContext)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(mTitle)
                    .setContentText(message)
                    .setSmallIcon(icon)
                    .setLargeIcon(icon1)
                    .setStyle(new Notification.BigPictureStyle().bigPicture(bitmap))
                    .build();

            // Sets auto-cancel through the flags field, so a tap dismisses the notification.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Id 1 means a newer picture notification replaces the previous one but leaves the
            // id-0 text notifications alone.
            notificationManager1.notify(1, notification);
        }

    }

}
