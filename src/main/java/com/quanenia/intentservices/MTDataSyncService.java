/*
 * Uploads locally stored learning data to a server and applies the server's replies to the local
 * database and preferences. Callers queue work through the static start methods. Each one puts an
 * action and up to three positional extras on an explicit intent, and onHandleIntent routes each
 * action to a sync method. A sync method either reads unsynced rows (test scores, dynamic test
 * attempts or notes) in an AsyncTask or encodes a profile image, then sends the data through the
 * ApiManager service with an ApiEndpoint tag and a JobListener. When a send finishes, the returned
 * Job goes to an UploadTask built with the same endpoint, which parses the job's JSON message and
 * marks rows synced, saves or deletes test items, or removes notes.
 */
package com.quanenia.intentservices;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import res.StringRes;

import data.AppRepository;
import data.ProductRepository;
import data.ApiManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import app.api.Job;
import app.api.JobListener;

import app.response.DynamicTestResponse;
import app.response.NotificationResponse;
import app.response.UserActivityTestResponse;
import app.response.UserCodeResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.StudentTestAttempt;
import app.model.TestDetail;
import app.model.TestItem;
import app.model.TestResult;

import app.notes.Note;

import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class MTDataSyncService extends IntentService {

    /**
     * Applies one server reply to local storage in the background. The endpoint given to the
     * constructor picks the branch of doInBackground that reads the job, so it must match the
     * request that produced the job. Each instance is executed once with one Job, read as
     * params[0].
     */
    public class UploadTask extends AsyncTask<Job, Void, Object> {
        /**
         * Set once by the constructor; it selects the switch branch in both doInBackground and
         * onPostExecute.
         */
        ApiEndpoint uploadType;

        public UploadTask(ApiEndpoint uploadType) {
            this.uploadType = uploadType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Job... params) {
            // Resolved on each run so every AppRepository branch opens the current product's
            // database; the dynamic test branch goes through the sqlite ProductRepository instead
            // and does not use it.
            String dbName = AppUtils.getProductDbName(getApplicationContext());
            // Each branch downcasts the Job to the response type its send call produces, so each
            // endpoint must stay paired with that response class; a job of another class throws
            // ClassCastException, which the JSONException handlers here do not catch.
            switch (uploadType) {
                case USER_SEND_CONTENT_ACCESS_DETAILS:
                    try {
                        NotificationResponse notificationResponse = (NotificationResponse)params[0];
                        JSONObject jObj = new JSONObject(params[0].getMessage());
                        // isNull is true when Success is absent or JSON null, so the row is marked
                        // only when the reply carries Success with a non-null value. A message
                        // that is not valid JSON throws JSONException before markSynced, and the
                        // row stays as it was.
                        if (!jObj.isNull("Success")) {
                            // The job's request id is used as the StudentContentActivityIndividualId of
                            // the row to mark.
                            AppRepository.getInstance(getBaseContext()).getDatabase(dbName, false).markSynced("StudentContentActivityIndividualDetails", "StudentContentActivityIndividualId", params[0].getRequestId(), "IsSync");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case USER_SEND_TEST_DETAILS:
                    // The TestResult read from the response is the score that updateSyncStatus
                    // updates below.
                    UserActivityTestResponse userActivityTestResponse = (UserActivityTestResponse) params[0];
                    TestResult testResult = userActivityTestResponse.getUserActivityTestDetail();

                    try {
                        JSONObject jsonObject = new JSONObject(userActivityTestResponse.getMessage());
                        if (!jsonObject.isNull("Success")) {
                            String summaryId = "";
                            // OldSummaryID is optional. When it is absent, summaryId stays empty
                            // and updateSyncStatus still runs, so a reply whose Success is
                            // non-null still updates the score.
                            if (AppUtils.jsonHasKey(jsonObject, "OldSummaryID")) {
                                summaryId = jsonObject.getString("OldSummaryID");
                            }

                            AppRepository.getInstance(getBaseContext()).getDatabase(dbName, false).updateSyncStatus(testResult, summaryId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case USER_TEST_DETAILS:
                    // The reply lists tests under add, upd and del, plus an optional ludt value.
                    // The add and upd entries both become TestItems in one list, which is saved
                    // once after parsing.
                    UserCodeResponse userCodeResponse = (UserCodeResponse) params[0];
                    ArrayList<TestItem> testList = new ArrayList<>();
                    try {
                        JSONObject object = new JSONObject(userCodeResponse.getMessage());
                        JSONArray jsa;
                        // Turns false once any add or upd entry has been parsed, and gates the
                        // ludt step below. A reply with only del entries leaves it true, so ludt
                        // is not stored for it.
                        boolean noAddedTests = true;
                        //update added tests
                        if (!object.isNull("add")) {
                            // Every field is optional and is copied only when present. A value of
                            // the wrong type makes getBoolean or getInt throw JSONException, which
                            // ends the whole parse, not just this entry.
                            jsa = object.getJSONArray("add");
                            for (int i = 0; i < jsa.length(); i++) {
                                JSONObject obj = jsa.getJSONObject(i);
                                TestItem testItem = new TestItem();
                                if (hasJsonKey(obj, "TestTypeCode")) {
                                    String str = obj.getString("TestTypeCode");
                                    testItem.setTestTypeCode(str);
                                }
                                if (hasJsonKey(obj, "SubjectiveTestHtml")) {
                                    String str = obj.getString("SubjectiveTestHtml");
                                    testItem.setSubjectiveTestHtml(str);
                                }
                                // getBoolean accepts a JSON boolean or the strings "true" and
                                // "false" in any case; any other value throws JSONException.
                                if (hasJsonKey(obj, "IsPPTSolution")) {
                                    testItem.setPptSolution(obj.getBoolean("IsPPTSolution"));
                                }
                                if (hasJsonKey(obj, "PaperQuestionCode")) {
                                    String str = obj.getString("PaperQuestionCode");
                                    testItem.setPaperQuestionCode(str);
                                }
                                if (hasJsonKey(obj, "TestName")) {
                                    String str = obj.getString("TestName");
                                    testItem.setTestName(str);
                                }
                                if (hasJsonKey(obj, "PaperTotalMarks")) {
                                    // getString coerces non-string values, so a PaperTotalMarks of
                                    // 100 is stored as "100".
                                    String str = obj.getString("PaperTotalMarks");
                                    testItem.setTotalMarks(str);
                                }
                                if (hasJsonKey(obj, "PaperName")) {
                                    String str = obj.getString("PaperName");
                                    testItem.setPaperName(str);
                                }
                                if (hasJsonKey(obj, "TestCode")) {
                                    String str = obj.getString("TestCode");
                                    testItem.setTestCode(str);
                                }
                                if (hasJsonKey(obj, "TestDirections")) {
                                    String str = obj.getString("TestDirections");
                                    testItem.setTestDirections(str);
                                }
                                if (hasJsonKey(obj, "PaperTotalQuestion")) {
                                    String str = obj.getString("PaperTotalQuestion");
                                    testItem.setTotalQuestion(str);
                                }
                                if (hasJsonKey(obj, "TestTypeName")) {
                                    String str = obj.getString("TestTypeName");
                                    testItem.setTestTypeName(str);
                                }
                                if (hasJsonKey(obj, "IsAVSolution")) {
                                    testItem.setAvSolution(obj.getBoolean("IsAVSolution"));
                                }
                                if (hasJsonKey(obj, "IsTextSolution")) {
                                    testItem.setTextSolution(obj.getBoolean("IsTextSolution"));
                                }
                                if (hasJsonKey(obj, "PaperTotalDuration")) {
                                    // getInt accepts a number or a numeric string and truncates
                                    // fractions: 90.5 becomes 90, while "abc" throws JSONException
                                    // and aborts the parse.
                                    int str = obj.getInt("PaperTotalDuration");
                                    testItem.setTestActualDuration(str);
                                }
                                if (hasJsonKey(obj, "Instructions")) {
                                    String str = obj.getString("Instructions");
                                    testItem.setInstructions(str);
                                }
                                if (hasJsonKey(obj, "DifficultyLevel")) {
                                    String str = obj.getString("DifficultyLevel");
                                    testItem.setDifficultyLevel(str);
                                }
                                if (hasJsonKey(obj, "TestCategoryCode")) {
                                    String str = obj.getString("TestCategoryCode");
                                    testItem.setTestCategoryCode(str);
                                }
                                if (hasJsonKey(obj, "PQMarks")) {
                                    String str = obj.getString("PQMarks");
                                    testItem.setPqMarks(str);
                                }
                                if (hasJsonKey(obj, "PaperCode")) {
                                    String str = obj.getString("PaperCode");
                                    testItem.setPaperCode(str);
                                }
                                // Items are appended in arrival order, add entries before upd
                                // entries. saveItems gets them together, so nothing records which
                                // array an item came from.
                                testList.add(testItem);
                                noAddedTests = false;
                            }
                        }

                        //update updated tests
                        if (!object.isNull("upd")) {
                            // Parsed field for field like the add entries and into the same
                            // testList, so a change to the field list must be made in both loops
                            // to keep additions and updates alike.
                            jsa = object.getJSONArray("upd");
                            for (int i = 0; i < jsa.length(); i++) {
                                JSONObject obj = jsa.getJSONObject(i);
                                TestItem testItem = new TestItem();
                                if (hasJsonKey(obj, "TestTypeCode")) {
                                    String str = obj.getString("TestTypeCode");
                                    testItem.setTestTypeCode(str);
                                }
                                if (hasJsonKey(obj, "SubjectiveTestHtml")) {
                                    String str = obj.getString("SubjectiveTestHtml");
                                    testItem.setSubjectiveTestHtml(str);
                                }
                                if (hasJsonKey(obj, "IsPPTSolution")) {
                                    testItem.setPptSolution(obj.getBoolean("IsPPTSolution"));
                                }
                                if (hasJsonKey(obj, "PaperQuestionCode")) {
                                    String str = obj.getString("PaperQuestionCode");
                                    testItem.setPaperQuestionCode(str);
                                }
                                if (hasJsonKey(obj, "TestName")) {
                                    String str = obj.getString("TestName");
                                    testItem.setTestName(str);
                                }
                                if (hasJsonKey(obj, "PaperTotalMarks")) {
                                    String str = obj.getString("PaperTotalMarks");
                                    testItem.setTotalMarks(str);
                                }
                                if (hasJsonKey(obj, "PaperName")) {
                                    String str = obj.getString("PaperName");
                                    testItem.setPaperName(str);
                                }
                                if (hasJsonKey(obj, "TestCode")) {
                                    String str = obj.getString("TestCode");
                                    testItem.setTestCode(str);
                                }
                                if (hasJsonKey(obj, "TestDirections")) {
                                    String str = obj.getString("TestDirections");
                                    testItem.setTestDirections(str);
                                }
                                if (hasJsonKey(obj, "PaperTotalQuestion")) {
                                    String str = obj.getString("PaperTotalQuestion");
                                    testItem.setTotalQuestion(str);
                                }
                                if (hasJsonKey(obj, "TestTypeName")) {
                                    String str = obj.getString("TestTypeName");
                                    testItem.setTestTypeName(str);
                                }
                                if (hasJsonKey(obj, "IsAVSolution")) {
                                    testItem.setAvSolution(obj.getBoolean("IsAVSolution"));
                                }
                                if (hasJsonKey(obj, "IsTextSolution")) {
                                    testItem.setTextSolution(obj.getBoolean("IsTextSolution"));
                                }
                                if (hasJsonKey(obj, "PaperTotalDuration")) {
                                    int str = obj.getInt("PaperTotalDuration");
                                    testItem.setTestActualDuration(str);
                                }
                                if (hasJsonKey(obj, "Instructions")) {
                                    String str = obj.getString("Instructions");
                                    testItem.setInstructions(str);
                                }
                                if (hasJsonKey(obj, "DifficultyLevel")) {
                                    String str = obj.getString("DifficultyLevel");
                                    testItem.setDifficultyLevel(str);
                                }
                                if (hasJsonKey(obj, "TestCategoryCode")) {
                                    String str = obj.getString("TestCategoryCode");
                                    testItem.setTestCategoryCode(str);
                                }
                                if (hasJsonKey(obj, "PQMarks")) {
                                    String str = obj.getString("PQMarks");
                                    testItem.setPqMarks(str);
                                }
                                if (hasJsonKey(obj, "PaperCode")) {
                                    String str = obj.getString("PaperCode");
                                    testItem.setPaperCode(str);
                                }
                                testList.add(testItem);
                                noAddedTests = false;
                            }
                        }

                        //delete tests
                        if (!object.isNull("del")) {
                            // Each del element is a plain string passed straight to deleteTest.
                            // Deletions run here, during the parse, while additions and updates
                            // wait for saveItems below. They run only if add and upd parsed
                            // without error.
                            jsa = object.getJSONArray("del");
                            for (int i = 0; i < jsa.length(); i++) {
                                String testTypeCode = jsa.getString(i);
                                AppRepository.getInstance(getBaseContext()).getDatabase(dbName, false).deleteTest(testTypeCode);
                            }
                        }


                        //update last updated time, only when tests were received
                        if (!object.isNull("ludt") && !noAddedTests) {
                            // Stored under "<userCode>_<productCode>_test"; for example, user code
                            // U7 and product code P2 give "U7_P2_test". syncTestDetails reads a
                            // key built with the same pattern from its batchCode and productCode
                            // arguments.
                            String str = object.getString("ludt");
                            PrefsUtils.putString2(String.format("%1$s_%2$s_test", userCodeResponse.getUserCode(), userCodeResponse.getProductCode()), str, getBaseContext());
                        }
                    } catch (JSONException e) {
                        // Items parsed before the exception stay in testList and are still saved
                        // below. Example: with three add entries where the second has
                        // PaperTotalDuration "abc", the first item is saved, and the third entry,
                        // upd, del and ludt are all skipped.
                        e.printStackTrace();
                    }

                    // Skipped when no entry was parsed, so an empty reply, or one that failed on
                    // its first entry, makes no saveItems call.
                    if (testList.size() > 0) {
                        AppRepository.getInstance(getBaseContext()).getDatabase(dbName, false).saveItems(testList);
                    }

                    break;
                case USER_SEND_DYNAMIC_TEST_DETAILS:
                case USER_SEND_OMR_DYNAMIC_TEST_DETAILS:
                    // Both dynamic endpoints share this branch. The single-page variant chosen in
                    // syncDynamicTests differs only in the request it sends, not in how the reply
                    // is applied.
                    DynamicTestResponse dynamicTestResponse = (DynamicTestResponse) params[0];
                    StudentTestAttempt testAttempt = dynamicTestResponse.getDynamicTestIndividualVo();
                    try {
                        JSONObject jsonObject = new JSONObject(dynamicTestResponse.getMessage());
                        // Same Success rule as above. The attempt is marked synced, and an event
                        // status is sent, only when Success holds a non-null value.
                        if (!jsonObject.isNull("Success")) {
                            ProductRepository.getInstance(getBaseContext()).getRepository(getResources().getString(StringRes.repository_sqlite)).markIndividualTestSynced(testAttempt);

                            // A submitted attempt reports COMPLETED and sets the local status to
                            // submitted. Any other attempt reports PARTIAL_COMPLETED, and this
                            // branch leaves its status alone.
                            if (testAttempt.isTestSubmitted()) {
                                // updateTestStatus below runs as soon as this call returns,
                                // without waiting for either listener callback.
                                ApiManager.getInstance(getBaseContext()).getService().sendTestEventStatus(AppUtils.getUserCode(getBaseContext()), String.valueOf(testAttempt.getOnlineStudentAssignmentID()), "TEST", getResources().getString(StringRes.app_type), "COMPLETED", ApiEndpoint.DYNAMIC_TEST_EVENT_STATUS, new JobListener() {
                                            @Override
                                            public void onJobFailed(Job job) {

                                            }

                                            @Override
                                            public void onJobFinished(Job job) {
                                                // Sets a flag keyed by the assignment ID; for
                                                // example, ID 42 gives
                                                // "42_pref_create_new_random_seq". It is set only
                                                // when the COMPLETED event finishes, not when it
                                                // fails.
                                                PrefsUtils.putBoolean2(String.format("%1$s_pref_create_new_random_seq", String.valueOf(testAttempt.getOnlineStudentAssignmentID())), true, getBaseContext());
                                            }
                                        }
                                );

                                // Runs whether or not the COMPLETED event later succeeds.
                                ProductRepository.getInstance(getBaseContext()).getRepository(getResources().getString(StringRes.repository_sqlite)).updateTestStatus("submitted", testAttempt.getOnlineStudentAssignmentID());
                            } else {
                                // Neither callback does anything, so a PARTIAL_COMPLETED event has
                                // no local follow-up.
                                ApiManager.getInstance(getBaseContext()).getService().sendTestEventStatus(AppUtils.getUserCode(getBaseContext()), String.valueOf(testAttempt.getOnlineStudentAssignmentID()), "TEST", getResources().getString(StringRes.app_type), "PARTIAL_COMPLETED", ApiEndpoint.DYNAMIC_TEST_EVENT_STATUS, new JobListener() {
                                            @Override
                                            public void onJobFailed(Job job) {

                                            }

                                            @Override
                                            public void onJobFinished(Job job) {
                                            }
                                        }
                                );
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case USER_SEND_VNOTE_LIST:
                    // The reply is read as an object whose VNoteIDs array lists note IDs, and each
                    // listed ID is removed from the local database.
                    String data = params[0].getMessage();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // getJSONArray throws when VNoteIDs is missing or is not an array, and the
                        // catch below then ends the branch with nothing removed.
                        JSONArray jsonArray = jsonObject.getJSONArray("VNoteIDs");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String vnoteId = jsonArray.getString(i);
                                // Removal runs once per ID, so {"VNoteIDs":["a","b"]} makes two
                                // removeItem calls. An exception partway through keeps the
                                // removals already done.
                                AppRepository.getInstance(getBaseContext()).getDatabase(dbName, false).removeItem(vnoteId);
                            }
                        }
                    } catch (Exception e) {
                        // Catches any Exception, so a failure inside removeItem also ends here
                        // instead of propagating out of the task.
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            // Each branch writes its effects directly, so the result is always null and
            // onPostExecute receives null.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // No endpoint has any post-processing; every value falls through to default.
            switch (uploadType) {
                default:
                    break;
            }
        }

    }

    /**
     * Action strings that onHandleIntent compares with equals to choose the sync method. The start
     * methods below set every one of them except ACTION_TEST_DETAIL.
     */
    private static final String ACTION_UPLOAD_USER_TEST = "com.quanenia.mtrobomateplus.intentservices.action.UPLOADUSERTEST";
    private static final String ACTION_UPLOAD_USER_DYNAMIC_TEST = "com.quanenia.mtrobomateplus.intentservices.action.UPLOADUSERDYNAMICTEST";
    private static final String ACTION_UPLOAD_USER_VNOTE = "com.quanenia.mtrobomateplus.intentservices.action.UPLOADUSERVNOTE";
    private static final String ACTION_TEST_DETAIL = "com.quanenia.mtrobomateplus.intentservices.action.TESTDETAILS";
    private static final String ACTION_UPLOAD_USER_PROFILEPIC = "com.quanenia.mtrobomateplus.intentservices.action.UPLOADUSERPROFILEPIC";



    /**
     * Positional extras whose meaning depends on the action. For test and note uploads they hold
     * center, batch and product codes, in that order. For the profile picture they hold the path,
     * then the product code. For dynamic tests they hold the device ID, center code and product
     * code.
     */
    private static final String EXTRA_PARAM1 = "com.quanenia.mtrobomateplus.intentservices.extra.PARAM1";
    private static final String EXTRA_PARAM2 = "com.quanenia.mtrobomateplus.intentservices.extra.PARAM2";
    private static final String EXTRA_PARAM3 = "com.quanenia.mtrobomateplus.intentservices.extra.PARAM3";

    public MTDataSyncService() {
        // IntentService uses this name for its worker thread.
        super("MTDataSyncService");
    }

    /**
     * Returns false for null or for any object that is not a JSONObject, so callers need no
     * separate null check. has is true even when the key maps to JSON null.
     */
    private boolean hasJsonKey(Object obj, String key) {
        return obj instanceof JSONObject && ((JSONObject) obj).has(key);
    }

    /**
     * Encodes the image at filePath as a Base64 JPEG in the background and writes it to the store
     * under productCode. Only if that succeeds does it cache the string in preferences and post it
     * to the server.
     */
    private void uploadProfileImage(final String filePath, final String productCode) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String encodedImage = "";
                try {
                    BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
                    // decodeFile returns null when the file is missing or cannot be decoded.
                    // compress below then throws, the catch empties encodedImage, and
                    // onPostExecute skips the upload.
                    Bitmap bm = BitmapFactory.decodeFile(filePath, btmapOptions);

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // Quality 100 is the highest JPEG setting; the image is re-encoded from the
                    // decoded bitmap rather than copied from the file's bytes.
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    byte[] byte_arr = bytes.toByteArray();
                    // Flag 0 is Base64.DEFAULT, which pads the output and wraps it into lines.
                    encodedImage = Base64.encodeToString(byte_arr, 0);

                    // The store write happens before the result is returned. If it throws, the
                    // catch also empties encodedImage, so no upload follows even though encoding
                    // succeeded.
                    AppRepository.getInstance(getApplicationContext()).getStore(getResources().getString(StringRes.repository_firebase)).putValue(productCode, encodedImage);


                } catch (Exception e) {
                    e.printStackTrace();
                    encodedImage = "";
                }
                return encodedImage;
            }

            @Override
            protected void onPostExecute(String encodedImage) {
                super.onPostExecute(encodedImage);
                // An empty string means decoding, encoding or the store write failed, so only a
                // non-empty result is cached and sent.
                if (!TextUtils.isEmpty(encodedImage)) {
                    // Written before the send and kept whatever the send's outcome, so this
                    // preference holds the latest encoded image.
                    PrefsUtils.putString2("pref_key_profile_image", encodedImage, getApplicationContext());

                    // Both callbacks are empty, so the result of the send changes no local state.
                    ApiManager.getInstance(getBaseContext()).getService().sendProfilePic(productCode, encodedImage, ApiEndpoint.USER_SEND_PROFILEPICDATA, new JobListener() {
                        @Override
                        public void onJobFailed(Job job) {

                        }

                        @Override
                        public void onJobFinished(Job job) {

                        }
                    });
                }

            }
        }.execute();
    }

    /**
     * Reads the value stored under "<batchCode>_<productCode>_test", or an empty string when none
     * is set, and sends it with testName to fetchTestDetails. The finished job then goes to
     * UploadTask, which stores the reply's ludt under the same key pattern.
     */
    private void syncTestDetails(String testName, String batchCode, String productCode) {
        String oldName = PrefsUtils.getString2(String.format("%1$s_%2$s_test", batchCode, productCode), "", this);
        ApiManager.getInstance(this).getService().fetchTestDetails(oldName, testName, null, batchCode, productCode, ApiEndpoint.USER_TEST_DETAILS, new JobListener() {
            @Override
            public void onJobFailed(Job job) {

            }

            @Override
            public void onJobFinished(Job job) {
                 // The USER_TEST_DETAILS branch casts this job to UserCodeResponse.
                 new UploadTask(ApiEndpoint.USER_TEST_DETAILS).execute(job);
            }
        });
    }

    /**
     * Loads unsynced individual attempts for the device from the sqlite product repository and
     * posts each one separately. Every finished post is handed to an UploadTask whose endpoint
     * matches the request.
     */
    private void syncDynamicTests(final String deviceId) {
        new AsyncTask<Void, Void, ArrayList<TestDetail>>() {

            @Override
            protected ArrayList<TestDetail> doInBackground(Void... params) {
                // deviceId must be a decimal integer string; Integer.parseInt throws
                // NumberFormatException for null or non-numeric text.
                return ProductRepository.getInstance(getBaseContext()).getRepository(getResources().getString(StringRes.repository_sqlite)).getUnsyncedIndividualTests(Integer.parseInt(deviceId));
            }

            @Override
            protected void onPostExecute(ArrayList<TestDetail> testDetailList) {
                super.onPostExecute(testDetailList);
                // Each attempt is its own request and its own UploadTask, so replies are applied
                // one attempt at a time; an empty list sends nothing.
                for (TestDetail testDetail : testDetailList) {

                    // Single-page attempts go to the OMR endpoint and all others to the standard
                    // one; the same UploadTask branch applies both kinds of reply.
                    if (testDetail.getIndividualVO().getShowQuestionInSinglePage()) {
                        ApiManager.getInstance(getBaseContext()).getService().sendOmrDynamicTestDetails(testDetail.getIndividualVO(), testDetail.getQuestionList(), ApiEndpoint.USER_SEND_OMR_DYNAMIC_TEST_DETAILS, new JobListener() {
                            @Override
                            public void onJobFailed(Job job) {

                            }

                            @Override
                            public void onJobFinished(Job job) {
                                new UploadTask(ApiEndpoint.USER_SEND_OMR_DYNAMIC_TEST_DETAILS).execute(job);
                            }
                        });
                    } else {
                        ApiManager.getInstance(getBaseContext()).getService().sendDynamicTestDetails(testDetail.getIndividualVO(), testDetail.getQuestionList(), ApiEndpoint.USER_SEND_DYNAMIC_TEST_DETAILS, new JobListener() {
                            @Override
                            public void onJobFailed(Job job) {

                            }

                            @Override
                            public void onJobFinished(Job job) {
                                new UploadTask(ApiEndpoint.USER_SEND_DYNAMIC_TEST_DETAILS).execute(job);
                            }
                        });
                    }
                }
            }
        }.execute();
    }

    /**
     * Reads unsynced test scores by product and center code and posts each as its own request.
     * Each finished job is routed to an UploadTask with USER_SEND_TEST_DETAILS.
     */
    private void syncTests(final String centerCode, final String batchCode, final String productCode) {
        new AsyncTask<Void, Void, ArrayList<TestResult>>() {

            @Override
            protected ArrayList<TestResult> doInBackground(Void... params) {
                String dbName = AppUtils.getProductDbName(getApplicationContext());
                return AppRepository.getInstance(getBaseContext()).getDatabase(dbName, false).getUnsyncedTestScores(productCode, centerCode);
            }

            @Override
            protected void onPostExecute(ArrayList<TestResult> testList) {
                super.onPostExecute(testList);
                for (TestResult testResult : testList) {
                    ApiManager.getInstance(getBaseContext()).getService().sendTestDetails(testResult, ApiEndpoint.USER_SEND_TEST_DETAILS, new JobListener() {
                        @Override
                        public void onJobFailed(Job job) {

                        }

                        @Override
                        public void onJobFinished(Job job) {
                            // Each reply gets its own UploadTask, so sync status is updated one
                            // score at a time.
                            new UploadTask(ApiEndpoint.USER_SEND_TEST_DETAILS).execute(job);
                        }
                    });
                }

            }
        }.execute();
    }

    /**
     * Sends all unsynced notes for the product and batch in one request. The VNoteIDs in the reply
     * decide which local notes are removed.
     */
    private void syncVNotes(final String centerCode, final String batchCode, final String productCode) {
        new AsyncTask<Void, Void, ArrayList<Note>>(){

            @Override
            protected ArrayList<Note> doInBackground(Void... params) {
                String dbName = AppUtils.getProductDbName(getApplicationContext());
                return AppRepository.getInstance(getBaseContext()).getDatabase(dbName, false).getUnsyncedNotes(productCode, batchCode);
            }

            @Override
            protected void onPostExecute(ArrayList<Note> vNotes) {
                super.onPostExecute(vNotes);
                // The call is made whatever the list size, including for an empty list.
                ApiManager.getInstance(getBaseContext()).getService().sendVNoteList(vNotes, batchCode, centerCode, ApiEndpoint.USER_SEND_VNOTE_LIST, new JobListener() {
                    @Override
                    public void onJobFailed(Job job) {

                    }

                    @Override
                    public void onJobFinished(Job job) {
                        new UploadTask(ApiEndpoint.USER_SEND_VNOTE_LIST).execute(job);
                    }
                });
            }
        }.execute();
    }


    /**
     * Starts this service to upload the profile picture at the given path. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startProfilePicUpload(Context context, String path, String productCode) {
        Intent intent = new Intent(context, MTDataSyncService.class);
        // The action selects uploadProfileImage in onHandleIntent, which reads PARAM1 as the file
        // path and PARAM2 as the product code.
        intent.setAction(ACTION_UPLOAD_USER_PROFILEPIC);
        intent.putExtra(EXTRA_PARAM1, path);
        intent.putExtra(EXTRA_PARAM2, productCode);
        context.startService(intent);
    }

    /**
     * Queues a dynamic-test upload. onHandleIntent passes PARAM1 to syncDynamicTests, which parses
     * it as an integer.
     */
    public static void startDynamicTestUpload(Context context, String deviceId, String centerCode, String productCode) {
        Intent intent = new Intent(context, MTDataSyncService.class);
        intent.setAction(ACTION_UPLOAD_USER_DYNAMIC_TEST);
        intent.putExtra(EXTRA_PARAM1, deviceId);
        intent.putExtra(EXTRA_PARAM2, centerCode);
        intent.putExtra(EXTRA_PARAM3, productCode);
        context.startService(intent);
    }

    /**
     * Queues a score upload; the extras go in the order syncTests takes them: center, batch,
     * product.
     */
    public static void startTestUpload(Context context, String centerCode, String batchCode, String productCode) {
        Intent intent = new Intent(context, MTDataSyncService.class);
        intent.setAction(ACTION_UPLOAD_USER_TEST);
        intent.putExtra(EXTRA_PARAM1, centerCode);
        intent.putExtra(EXTRA_PARAM2, batchCode);
        intent.putExtra(EXTRA_PARAM3, productCode);
        context.startService(intent);
    }

    /**
     * Queues a note upload; the extras go in the order syncVNotes takes them: center, batch,
     * product.
     */
    public static void startVNoteUpload(Context context, String centerCode, String batchCode, String productCode) {
        Intent intent = new Intent(context, MTDataSyncService.class);
        intent.setAction(ACTION_UPLOAD_USER_VNOTE);
        intent.putExtra(EXTRA_PARAM1, centerCode);
        intent.putExtra(EXTRA_PARAM2, batchCode);
        intent.putExtra(EXTRA_PARAM3, productCode);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time. Each branch only starts
        // AsyncTasks or API calls, so it returns before uploads finish. A null intent or an
        // unknown action does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            // This action expects the test name, batch code and product code in PARAM1 to PARAM3.
            if (ACTION_TEST_DETAIL.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                final String param3 = intent.getStringExtra(EXTRA_PARAM3);
                syncTestDetails(param1, param2, param3);
            } else if (ACTION_UPLOAD_USER_TEST.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                final String param3 = intent.getStringExtra(EXTRA_PARAM3);
                syncTests(param1, param2, param3);
            } else if (ACTION_UPLOAD_USER_DYNAMIC_TEST.equals(action)) {
                // Only PARAM1, the device ID, is read for dynamic tests.
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                syncDynamicTests(param1);
            } else if (ACTION_UPLOAD_USER_VNOTE.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                final String param3 = intent.getStringExtra(EXTRA_PARAM3);
                syncVNotes(param1, param2, param3);
            } else if (ACTION_UPLOAD_USER_PROFILEPIC.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                uploadProfileImage(param1, param2);
            }
        }
    }


}
