/*
 * Submits one finished assignment attempt together with its per-question answers. onResult must
 * run before run: it creates the DynamicTestResponse and attaches the attempt and the answer list,
 * so the listener receives them with the result. run then serializes both through
 * buildAssignmentJson, adds the common headers and queues the request. onSuccess or onError fill
 * that same response.
 */
package app.api2;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.quanenia.mtroboassessment.R;
import app.api.JobListener;
import app.api.ResultCallback;
import app.api.Task;
import app.course.RequestQueue;
import app.error.ErrorHelper;
import app.network.RequestError;
import app.model.QuestionAnswer;
import app.model.StudentTestAttempt;
import app.http.HttpClient;
import app.request.HttpRequest;
import app.response.DynamicTestResponse;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

public class SubmitAssignmentRequest implements Task , ResultCallback {

    /**
     * The list is stored by reference, so answers added or changed before run are included in the
     * JSON.
     */
    public SubmitAssignmentRequest(StudentTestAttempt submission, ArrayList<QuestionAnswer> questionAnswers, Context context) {
        this.submission = submission;
        this.questionAnswers = questionAnswers;
        this.mContext = context;
    }

    @Override
    public void onSuccess(Object data) {
        // Any reply counts as success, with code 200 and the reply's text as message.
        request.setCode(200);
        request.setMessage(data.toString());
        listener.onJobFinished(request);
    }

    @Override
    public void onError(RequestError error) {
        // Failures reach the listener through onJobFailed, carrying the message and code from
        // ErrorHelper.
        request.setMessage(ErrorHelper.getErrorMessage(error, mContext));
        request.setCode(ErrorHelper.getErrorCode());
        listener.onJobFailed(request);
    }

    @Override
    public void run(boolean showCache, JobListener callback) {
        listener=callback;

        String url = PrefsUtils.getString2("pref_api_root_url", mContext.getResources().getString
                (R.string.api_base_url_dev), mContext)+mContext.getResources().getString
                (R.string.api_submit_assignment);

        // The body is built at run time. A null questionAnswers list throws NullPointerException
        // in the loop, which the JSONException handler does not catch.
        String assignmentAnswerJsonData=buildAssignmentJson();
        HashMap<String,String> headers=new HashMap<>();
        headers.put("appversion", AppUtils.getAppVersionName(mContext));
        headers.put("AppId", mContext.getResources().getString(R.string.app_id));
        headers.put("DeviceCode", PrefsUtils.getString2("pref_key_device_code","", mContext));
        headers.put("Token", PrefsUtils.getString2("pref_key_user_token","", mContext));
        headers.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(mContext)));

        HttpRequest request= HttpClient.createRequest(false,showCache,mContext  , 1,url,
                headers,this.request.getSource(),assignmentAnswerJsonData  ,SubmitAssignmentRequest.this,300000);

        RequestQueue.getInstance(mContext).add(request,this.request.getSource().toString());
        this.request.setRequest(SubmitAssignmentRequest.this);

    }


    /**
     * Holds the response, not the HTTP request. run declares a local of the same name, so inside
     * run this field is reached as this.request.
     */
    DynamicTestResponse request;
    JobListener listener;
    private Context   mContext;
    StudentTestAttempt submission;
    ArrayList<QuestionAnswer> questionAnswers;

    @Override
    public void onResult(ApiEndpoint endpoint) {
        request=new DynamicTestResponse();
        request.setStatus(endpoint);
        request.setQuestionList(questionAnswers);
        request.setDynamicTestIndividualVo(submission);
    }



    /**
     * The result has two keys. OTSAP is one object with the attempt's totals, dates and flags.
     * OTSAPD is an array with one object per answer, in list order. An empty list gives an empty
     * OTSAPD array. A JSONException is only printed, leaving the later keys out.
     */
    public String buildAssignmentJson (){
        JSONObject obj     = new JSONObject();
        JSONObject objPaper= new JSONObject();


        try {


            objPaper.put("OnlineStudentAssignmentPaperID", submission.getOnlineStudentAssignmentPaperID());
            objPaper.put("DeviceUniqueID", submission.getDeviceUniqueID());
            objPaper.put("OnlineStudentAssignmentId", submission.getOnlineStudentAssignmentID());
            objPaper.put("TestPaperId", submission.getTestPaperId());
            objPaper.put("AttemptNumber", submission.getAttemptNumber());
            objPaper.put("TotalMarks", submission.getTotalMarks());
            objPaper.put("MarksObtained", submission.getMarksObtained());
            objPaper.put("TotalQuestion", submission.getTotalQuestion());
            objPaper.put("SkipQuestionCount", submission.getSkipQuestionCount());
            objPaper.put("RightAnswerCount", submission.getRightAnswerCount());
            objPaper.put("WrongAnswerCount", submission.getWrongAnswerCount());
            objPaper.put("AttemptedDate", submission.getAttemptedDate());
            objPaper.put("CompletedDate", submission.getCompletedDate());
            objPaper.put("IsSolutionViewed", submission.isSolutionViewed());
            objPaper.put("IsTestSubmitted", submission.isTestSubmitted());
            objPaper.put("TestTime", submission.getTestTime());
            objPaper.put("TotalTimeConsume", submission.getTotalTimeConsume());
            objPaper.put("AutoSubmit", submission.getAutoSubmitted());
            objPaper.put("ForcefulSubmit", submission.getForcefulSubmit());

            // QuestionSequence is added only for a non-empty random sequence; otherwise the key is
            // absent rather than empty.
            if (!(TextUtils.isEmpty(submission.getRandomSequence()))) {
                objPaper.put("QuestionSequence", submission.getRandomSequence().toString());
            }

            obj.put("OTSAP", objPaper);
            JSONArray jsonArray = new JSONArray();
            // A new object is made for each answer; reusing one object would put the same entry in
            // every array slot.
            JSONObject objQuestion=null;
            for(QuestionAnswer ppr:questionAnswers){
                objQuestion=new JSONObject();
                objQuestion.put("DeviceUniqueID", ppr.getDeviceUniqueID());
                objQuestion.put("PaperQuestionId", ppr.getPaperQuestionId());
                objQuestion.put("PaperId", ppr.getPaperId());
                objQuestion.put("PaperSectionId", ppr.getPaperSectionId());
                objQuestion.put("QuestionId", ppr.getQuestionId());
                // A null or empty answer is sent as an empty string, so the StudentAnswer key is
                // always present.
                objQuestion.put("StudentAnswer",TextUtils.isEmpty(ppr.getStudentAnswer())?"":ppr.getStudentAnswer());
                objQuestion.put("AnswerSelected", ppr.getAnswerSelected());
                objQuestion.put("timespent", ppr.getTimeSpent());
                objQuestion.put("IsQuestionSkipped", ppr.isQuestionSkipped());
                objQuestion.put("AttemptedAnswer", ppr.isAttemptedAnswer());
                objQuestion.put("IsAnsweredCorrect", ppr.isAnsweredCorrect());
                objQuestion.put("QuestionMarks", ppr.getQuestionMarks());
                objQuestion.put("QuestionMarksObtained", ppr.getQuestionMarksObtained());
                objQuestion.put("IsTextualSolnViewed", ppr.isTextualSolnViewed());
                objQuestion.put("IsAVSolnViewed", ppr.isAVSolnViewed());
                objQuestion.put("IsTATSolnViewed", ppr.isTATSolnViewed());
                objQuestion.put("IsQuestonSubmitted", ppr.isQuestionSubmitted());
                objQuestion.put("CorrectToIncorrect", ppr.getCorrectToIncorrect());
                objQuestion.put("IncorrectToCorrect", ppr.getIncorrectToCorrect());
                objQuestion.put("IncorrectToIncorrect", ppr.getIncorrectToIncorrect());
                objQuestion.put("CorrectToUnanswered", ppr.getCorrectToUnanswered());
                objQuestion.put("InCorrectToUnanswered", ppr.getInCorrectToUnanswered());
                objQuestion.put("MarkforReview", ppr.isMarkforReview());
                objQuestion.put("AnsweredMarkedforReview", ppr.isAnsweredMarkedforReview());
                objQuestion.put("BonusMark", ppr.getBonusMark());
                jsonArray.put(objQuestion);
            }
            obj.put("OTSAPD", jsonArray);
        }catch (JSONException jsnErr){
            jsnErr.printStackTrace();
        }
        return obj.toString();
    }

}
