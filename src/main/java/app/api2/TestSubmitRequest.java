/*
 * Submits a finished test attempt, its summary plus one entry per answered question, and reports
 * the reply to a JobListener. onResult must be called before run: it creates the
 * DynamicTestResponse, attaches the answer list and the attempt to it, and supplies the source
 * that run uses for the request and its queue tag. run builds the body with buildSubmitJson, adds
 * token and device headers and queues the request. onSuccess or onError then fill the response and
 * notify the listener.
 */
package app.api2;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.JobListener;
import app.api.ResultCallback;
import app.api.Task;
import app.course.RequestQueue;
import app.model.QuestionAnswer;
import app.model.StudentTestAttempt;
import app.response.DynamicTestResponse;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;
import res.StringRes;
import app.network.RequestError;
import app.request.HttpRequest;
import app.error.ErrorHelper;
import app.http.HttpClient;

public class TestSubmitRequest implements Task, ResultCallback {
    JobListener callback;
    DynamicTestResponse result;
    StudentTestAttempt testPaper;
    ArrayList<QuestionAnswer> answers;
    private Context mContext;

    /**
     * The attempt and answer list are kept by reference, so buildSubmitJson reads them as they are
     * when run is called, not as they were at construction.
     */
    public TestSubmitRequest(StudentTestAttempt testPaper, ArrayList<QuestionAnswer> answer, Context context) {

        this.testPaper = testPaper;
        this.answers = answer;
        mContext = context;
    }

    @Override
    public void onSuccess(Object object) {
        result.setCode(200);
        result.setMessage(object.toString());
        callback.onJobFinished(result);
    }

    @Override
    public void onError(RequestError error) {
        String errorMessage = ErrorHelper.getErrorMessage(error, mContext);
        result.setMessage(errorMessage);
        result.setCode(ErrorHelper.getErrorCode());
        callback.onJobFailed(result);
    }

    @Override
    public void run(boolean isDownloadList, JobListener callback) {
        this.callback = callback;
        String url = PrefsUtils.getString2("pref_api_root_url", mContext.getResources().getString(StringRes.ROOT_URL), mContext)
                + mContext.getResources().getString(StringRes.test_submit_url);
         String params =buildSubmitJson();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("appversion", AppUtils.getAppVersionName(mContext));
        headers.put("AppId", mContext.getResources().getString(StringRes.APP_ID));
        headers.put("DeviceCode", PrefsUtils.getString2("pref_key_device_code", "", mContext));


        headers.put("Token", PrefsUtils.getString2("pref_key_user_token", "",mContext));
        headers.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(mContext)));

        HttpRequest request = HttpClient.createRequest(false, isDownloadList, mContext, 1, url, headers, result.getSource(), params, this,
                300000);
        RequestQueue.getInstance(mContext).add(request, result.getSource().toString());
        result.setRequest(this);

    }

    @Override
    public void onResult(ApiEndpoint status) {
        result = new DynamicTestResponse();
        result.setStatus(status);
        // The answers and attempt are attached to the response, so the listener gets them back
        // with the reply.
        result.setQuestionList(answers);
        result.setDynamicTestIndividualVo(testPaper);
    }
    /**
     * Builds a body with two keys: OTSAP holds the attempt's summary fields, and OTSAPD holds an
     * array with one object per answer in list order. An empty answer list gives an empty array. A
     * JSONException is printed and stops the filling, and the object built up to that point is
     * still returned.
     */
    public String buildSubmitJson() {
        JSONObject jsonObject = new JSONObject();
        JSONObject item = new JSONObject();
        try {
            item.put("OnlineStudentAssignmentPaperID", testPaper.getOnlineStudentAssignmentPaperID());
            item.put("DeviceUniqueID", testPaper.getDeviceUniqueID());
            item.put("OnlineStudentAssignmentId", testPaper.getOnlineStudentAssignmentID());
            item.put("TestPaperId", testPaper.getTestPaperId());
            item.put("AttemptNumber", testPaper.getAttemptNumber());
            item.put("TotalMarks", testPaper.getTotalMarks());
            item.put("TotalQuestion", testPaper.getTotalQuestion());
            item.put("AttemptedDate", testPaper.getAttemptedDate());
            item.put("CompletedDate", testPaper.getCompletedDate());
            item.put("IsTestSubmitted", testPaper.isTestSubmitted());
            item.put("TestTime", testPaper.getTestTime());
            item.put("TotalTimeConsume", testPaper.getTotalTimeConsume());
            item.put("AutoSubmit", testPaper.getAutoSubmitted());
            item.put("ForcefulSubmit", testPaper.getForcefulSubmit());
            // The summary object is attached before the answers are read, so it is present even if
            // building an answer entry fails.
            jsonObject.put("OTSAP", item);


            JSONArray jsonArray = new JSONArray();
            for (QuestionAnswer answer : answers) {
                JSONObject itemObj = new JSONObject();
                itemObj.put("DeviceUniqueID", answer.getDeviceUniqueID());
                itemObj.put("PaperQuestionId", answer.getPaperQuestionId());
                itemObj.put("PaperId", answer.getPaperId());
                itemObj.put("PaperSectionId", answer.getPaperSectionId());
                itemObj.put("QuestionId", answer.getQuestionId());
                // A null or empty student answer is sent as "", so this key is present in every
                // entry.
                itemObj.put("StudentAnswer", TextUtils.isEmpty(answer.getStudentAnswer()) ? "" : answer.getStudentAnswer());
                itemObj.put("AnswerSelected", answer.getAnswerSelected());
                // The time spent goes under the lowercase key timespent, unlike the other keys.
                itemObj.put("timespent", answer.getTimeSpent());
                jsonArray.put(itemObj);
            }
            jsonObject.put("OTSAPD", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

}
