/*
 * Reports one analytics event to the gamification endpoint. onResult creates the shared response
 * and must come before run, which needs it. run serializes the AnalyticsEvent with buildEventJson,
 * adds the common headers and queues the request. On success the response also carries the session
 * id and sequence number of the event that was sent.
 */
package app.api2;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.quanenia.mtroboassessment.R;
import app.api.JobListener;
import app.api.ResultCallback;
import app.api.Task;
import app.course.RequestQueue;
import app.error.ErrorHelper;
import app.network.RequestError;
import app.model.AnalyticsEvent;
import app.http.HttpClient;
import app.request.HttpRequest;
import app.response.NotificationResponse;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

public class GamificationEventRequest implements Task ,ResultCallback{

    public GamificationEventRequest(AnalyticsEvent gamificationVo, Context context) {
        this.mGamificationVo    = gamificationVo;
        this.mContext  = context;
    }

    @Override
    public void onSuccess(Object data) {
        response.setCode(200);
        response.setMessage(data.toString());
        // Message type one holds the session id, and type two holds the event sequence as text,
        // e.g. sequence 7 becomes "7".
        response.setResponseMessageTypeOne(mGamificationVo.getSessionID());
        response.setResponseMessageTypeTwo(""+mGamificationVo.getEventSeq());
        listener.onJobFinished(response);
    }

    @Override
    public void onError(RequestError error) {
        // Failures reach the listener through onJobFailed, carrying ErrorHelper's message and
        // code.
        response.setMessage(ErrorHelper.getErrorMessage(error, mContext));
        response.setCode(ErrorHelper.getErrorCode());
        listener.onJobFailed(response);
    }

    @Override
    public void run(boolean showCache, JobListener callback) {
        listener=callback;

        String url = PrefsUtils.getString2("pref_api_root_url", mContext.getResources().getString
                (R.string.api_base_url_dev), mContext)+mContext.getResources().getString
                (R.string.api_gamification_event);

        // The event is read when run builds the body, not when the constructor stores it, so
        // changes made to it before run are sent.
        String gamificationVoJsonData=buildEventJson();
        HashMap<String,String> headers=new HashMap<>();
        headers.put("appversion", AppUtils.getAppVersionName(mContext));
        headers.put("AppId", mContext.getResources().getString(R.string.app_id));
        headers.put("DeviceCode", PrefsUtils.getString2("pref_key_device_code","", mContext));
        headers.put("Token", PrefsUtils.getString2("pref_key_user_token","", mContext));
        headers.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(mContext)));

        HttpRequest request= HttpClient.createRequest(false,showCache,mContext  , 1,url,
                headers,this.response.getSource(),gamificationVoJsonData  ,GamificationEventRequest.this,60000);

        RequestQueue.getInstance(mContext).add(request,response.getSource().toString());
        this.response.setRequest(GamificationEventRequest.this);
    }



    NotificationResponse response;
    JobListener listener;
    private Context   mContext;
    private AnalyticsEvent mGamificationVo;


    @Override
    public void onResult(ApiEndpoint endpoint) {
        response=new NotificationResponse();
        response.setStatus(endpoint);
    }


    /**
     * Each key mirrors one getter. org.json drops a key whose value is null instead of storing it.
     * A JSONException is only printed, so the keys after the failing one are missing from the
     * body.
     */
    private String  buildEventJson (){
        JSONObject obj = new JSONObject();

        try{
            obj.put("UserCode",mGamificationVo.getUserCode());
            obj.put("ProductCode",mGamificationVo.getProductCode());

            obj.put("SubjectCode",mGamificationVo.getSubjectCode());
            obj.put("ChapterCode",mGamificationVo.getChapterCode());
            obj.put("ModuleCode",mGamificationVo.getModuleCode());

            obj.put("ProductContentCode",mGamificationVo.getProductContentCode());
            obj.put("SessionID",mGamificationVo.getSessionID());
            obj.put("EventName",mGamificationVo.getEventName());
            obj.put("EventSeq",mGamificationVo.getEventSeq());
            obj.put("CreatedDateTime",mGamificationVo.getCreatedDateTime());
            obj.put("TestScore",mGamificationVo.getTestScore());
            obj.put("Rating",mGamificationVo.getRating());
            obj.put("SessionTimeSpent",mGamificationVo.getSessionTimeSpent());
            obj.put("EventTotalTime",mGamificationVo.getEventTotalTime());
            obj.put("EventTimeSpent",mGamificationVo.getEventTimeSpent());
            // IsOnline is sent as 1 when isSynced is true and 0 otherwise.
            obj.put("IsOnline",mGamificationVo.isSynced()?1:0);
        }catch(JSONException jsnErr){
            jsnErr.printStackTrace();
        }
        return obj.toString();
    }

}
