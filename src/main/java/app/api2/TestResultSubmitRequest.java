/*
 * Submits one finished test result, with per-question details, as an encrypted payload and reports
 * the outcome to a JobListener in a UserActivityTestResponse. onResult must run first to create
 * the response that run reads. run calls buildTestJson, which serialises the TestResult to JSON,
 * encrypts it with AesCipher, turns it into text with TextCodec and wraps it under "ApiData". If
 * that build fails, run calls onJobFailed without queuing anything; otherwise the request is
 * queued with an "Enc" parameter. Both callbacks attach the TestResult, so the listener gets it
 * back on either outcome.
 */
package app.api2;

import android.content.Context;
import android.util.Log;

import app.api.JobListener;
import app.api.ResultCallback;
import app.api.Task;
import app.request.HttpRequest;
import app.network.RequestError;
import app.course.RequestQueue;
import app.error.ErrorHelper;
import app.http.HttpClient;
import app.model.QuestionDetail;
import app.model.TestResult;
import res.StringRes;
import app.response.UserActivityTestResponse;
import app.ui.AesCipher;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.TextCodec;
import app.ui.PrefsUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestResultSubmitRequest implements Task, ResultCallback {

    private Context mContext;
    UserActivityTestResponse request;
    JobListener callback;
    /**
     * The result being submitted; it is also attached to the response on every outcome, including
     * a failed payload build.
     */
    private TestResult mUserActivityTestDetail;

    public TestResultSubmitRequest(TestResult userActivityTestDetail, Context context) {
        this.mUserActivityTestDetail = userActivityTestDetail;
        this.mContext = context;
    }

    /**
     * Builds an outer object holding only the encrypted field. Any exception during the build
     * makes it return null, whether it comes from JSON, number parsing, a null value or
     * encryption.
     */
    private String buildTestJson() {
        JSONObject object = new JSONObject();
        JSONObject object1 = new JSONObject();
        try {
            // The test type string is mapped to a server code by getTestTypeCode. A null test type
            // throws here and ends in the null return.
            object1.put("TestType", getTestTypeCode(mUserActivityTestDetail.getTestType()));
            object1.put("ObjTestScoreIndividualDetailsId", mUserActivityTestDetail.getTestScoreIndividualID());
            object1.put("UserCode", mUserActivityTestDetail.getUserCode());
            object1.put("CenterCode", mUserActivityTestDetail.getCenterCode());
            object1.put("BatchCode", mUserActivityTestDetail.getBatchCode());
            object1.put("ProductCode", mUserActivityTestDetail.getProductCode());
            object1.put("ProductContentCode", mUserActivityTestDetail.getProductContentCode());
            object1.put("TestCode", mUserActivityTestDetail.getTestCode());
            object1.put("TestActualDuration", mUserActivityTestDetail.getTestActualDuration());
            object1.put("TestAttemptedDuration", mUserActivityTestDetail.getTestAttemptedDuration());
            object1.put("TestTotalMarks", mUserActivityTestDetail.getTestTotalMarks());
            object1.put("MarksObtained", mUserActivityTestDetail.getMarksObtained());
            object1.put("TotalQuestion", mUserActivityTestDetail.getTotalQuestion());
            // The counts are stored as strings that may hold decimals, so each is parsed and
            // rounded: "3.0" gives 3 and "2.5" gives 3. A non-numeric or null value throws, and
            // the method returns null.
            object1.put("SkipQuestionCount", (int) Math.round(Double.parseDouble(mUserActivityTestDetail.getSkipQuestionCount())));
            object1.put("RightAnswerCount", (int) Math.round(Double.parseDouble(mUserActivityTestDetail.getRightAnswerCount())));
            object1.put("WrongAnswerCount", (int) Math.round(Double.parseDouble(mUserActivityTestDetail.getWrongAnswerCount())));
            object1.put("Percentage", mUserActivityTestDetail.getPercentage());
            object1.put("AttemptedTestDate", mUserActivityTestDetail.getAttemptedTestDate());
            object1.put("ObjTestScoreSummaryDetailsId", mUserActivityTestDetail.getTestSummeryDetailID());

            // A null question list throws when iterated and leads to the null return; an empty
            // list yields an empty "Question" array.
            List<QuestionDetail> questionList = mUserActivityTestDetail.getQuestionList();
            JSONArray jsonArray = new JSONArray();

            for (QuestionDetail questionDetail : questionList) {
                JSONObject question = new JSONObject();
                // Each QuestionDetail becomes one object, added to the array in list order.
                question.put("ObjTestResultDetailsId", questionDetail.getQuestionActivityId());
                question.put("QuestionCode", questionDetail.getQuestionCode());
                question.put("IsAnsweredCorrect", questionDetail.isAnswerCorrect());
                question.put("AttemptedAnswer", questionDetail.getAttemptedAns());
                question.put("QuestionMarks", questionDetail.getQuestionMarks());
                question.put("QuestionMarksObtained", questionDetail.getQuestionMarksObtained());
                question.put("IsTextualSolnViewed", questionDetail.isTextualSolutionViewed());
                question.put("IsTATSolnViewed", questionDetail.isTatSolutionViewed());
                question.put("QuestionDuration", questionDetail.getQuestionDuration());
                question.put("AnswerOrderSeq", questionDetail.getUserAnswerOptionOrder());
                question.put("IsQuestionSkipped", questionDetail.isSkip());
                question.put("IsAVSolnViewed", questionDetail.isAvSolutionViewed());
                jsonArray.put(question);
            }

            object1.put("Question", jsonArray);
            // The whole inner object, including the question array, is serialised and then
            // encrypted as one block of bytes.
            byte[] data = object1.toString().getBytes();
            // The key is read from a string resource.
            String key = mContext.getResources().getString(StringRes.aesKey);
            // the first 16 characters of the user code serve as IV when available, otherwise the key itself
            String iv = !AppUtils.getUserCode(mContext).equals("") && AppUtils.getUserCode(mContext).length() >= 16 ? AppUtils.getUserCode(mContext).substring(0, 16) : key;
            // TextCodec turns the encrypted bytes into text before they go into the JSON.
            String strEnc = TextCodec.encode(AesCipher.encrypt(data, key, iv));
            Log.d("SAN", "strEnc-->" + strEnc);
            object.put("ApiData", strEnc);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return object.toString();
    }

    /**
     * Returns "" for any test type other than "02", "04", "05" or "06", and "05" and "06" both map
     * to the same code. A null argument throws NullPointerException.
     */
    private String getTestTypeCode(String testType) {
        String typeCode = "";
        if (testType.equals("02")) {
            typeCode = "EOMOBJ";
        } else if (testType.equals("04")) {
            typeCode = "EOLOBJ";
        } else if (testType.equals("05") || testType.equals("06")) {
            typeCode = "EOCOBJ";
        }
        return typeCode;
    }

    @Override
    public void onSuccess(Object result) {
        // Success always sets code 200 and attaches the submitted result before onJobFinished.
        request.setCode(200);
        request.setMessage(result.toString());
        request.setUserActivityTestDetail(mUserActivityTestDetail);
        callback.onJobFinished(request);
    }

    @Override
    public void onError(RequestError error) {
        // The error message and code come from ErrorHelper, and the submitted result is attached
        // so the listener can keep it.
        request.setMessage(ErrorHelper.getErrorMessage(error, mContext));
        request.setUserActivityTestDetail(mUserActivityTestDetail);
        request.setCode(ErrorHelper.getErrorCode());
        callback.onJobFailed(request);
    }

    @Override
    public void run(boolean invalidateCache, JobListener callback) {
        this.callback = callback;
        String url = PrefsUtils.getString2("pref_api_root_url", mContext.getResources().getString(StringRes.ROOT_URL), mContext) + mContext.getResources().getString(StringRes.testSubmitPath);
        String jsonEntity;
        // Building the payload here means a null result from buildTestJson is caught before any
        // parameters are built.
        jsonEntity = buildTestJson();
        // Without the encrypted payload nothing is posted; the failure goes to the listener as
        // onError does, and the result stays unsynced.
        if (jsonEntity == null) {
            request.setMessage("Unable to build test result payload");
            request.setUserActivityTestDetail(mUserActivityTestDetail);
            callback.onJobFailed(request);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("appversion", AppUtils.getAppVersionName(mContext));
        params.put("AppId", mContext.getResources().getString(StringRes.APP_ID));
        // "Enc" is set to "1" only in this request, which is the one that sends the encrypted
        // body.
        params.put("Enc", "1");
        params.put("DeviceCode", PrefsUtils.getString2("pref_key_device_code", "", mContext));
        params.put("Token", PrefsUtils.getString2("pref_key_user_token", "", mContext));
        params.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(mContext)));

        // The encrypted wrapper is passed as the entity, with 1 as the fifth argument and 300000
        // as the last one.
        HttpRequest httpRequest = HttpClient.createRequest(false, invalidateCache, mContext, 1, url,
                params, request.getSource(), jsonEntity, this, 300000);
        RequestQueue.getInstance(mContext).add(httpRequest, request.getSource().toString());
        request.setRequest(this);
    }

    @Override
    public void onResult(ApiEndpoint apiEndpoint) {
        request = new UserActivityTestResponse();
        request.setStatus(apiEndpoint);
    }
}
