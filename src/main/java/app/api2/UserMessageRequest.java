/*
 * Sends one user message to the message status endpoint. onResult must come before run, which
 * reads the response that onResult creates. run puts the message id and send status into the URL
 * and serializes the message with buildMessageJson into the body. It then adds the common headers
 * and queues the request. onSuccess and onError fill the shared response for the listener.
 */
package app.api2;

import android.content.Context;
import android.text.TextUtils;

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
import app.model.Message;
import app.http.HttpClient;
import app.request.HttpRequest;
import app.response.NotificationResponse;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

public class UserMessageRequest implements Task ,ResultCallback{

    public UserMessageRequest(Message userMessageVo, Context context) {
        this.mUserMessageVo =userMessageVo;
        this.mContext       =context;
    }

    @Override
    public void onSuccess(Object data) {
        response.setCode(200);
        response.setMessage(data.toString());
        listener.onJobFinished(response);
    }

    @Override
    public void onError(RequestError error) {
        response.setMessage(ErrorHelper.getErrorMessage(error, mContext));
        response.setCode(ErrorHelper.getErrorCode());
        listener.onJobFailed(response);
    }

    @Override
    public void run(boolean showCache, JobListener callback) {
        listener=callback;

        // The id and status are formatted into the URL as returned, without encoding. The body's
        // Sending default does not apply here, so a null status is formatted as "null" in the URL.
        String url = PrefsUtils.getString2("pref_api_root_url", mContext.getResources().getString
                (R.string.api_base_url_dev), mContext)+ String.format(mContext.getResources().getString
                 (R.string.api_message_status_url),mUserMessageVo .getMessageId(),mUserMessageVo.getSendStatus());

        String messageJsonData=buildMessageJson();
        HashMap<String,String> headers=new HashMap<>();
        headers.put("appversion", AppUtils.getAppVersionName(mContext));
        headers.put("AppId", mContext.getResources().getString(R.string.app_id));
        headers.put("DeviceCode", PrefsUtils.getString2("pref_key_device_code","", mContext));
        headers.put("Token", PrefsUtils.getString2("pref_key_user_token","", mContext));
        headers.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(mContext)));

        HttpRequest request= HttpClient.createRequest(false,showCache,mContext  , 1,url,
                headers,this.response.getSource(),messageJsonData  ,UserMessageRequest.this,300000);

        RequestQueue.getInstance(mContext).add(request,response.getSource().toString());
        this.response.setRequest(UserMessageRequest.this);

    }



    NotificationResponse response;
    JobListener listener;
    private Context   mContext;
    private Message mUserMessageVo;

    @Override
    public void onResult(ApiEndpoint endpoint) {
        response=new NotificationResponse();
        response.setStatus(endpoint);
    }


    /**
     * A JSONException is only printed, leaving the later keys out; org.json drops any key whose
     * value is null.
     */
    private String  buildMessageJson (){
        JSONObject messageJson = new JSONObject();

        try {
            messageJson.put("MessageID",mUserMessageVo.getMessageId());
            messageJson.put("ParentMessageId",mUserMessageVo.getParentMessageId());
            messageJson.put("Title",mUserMessageVo.getTitle());
            messageJson.put("RoleName",mUserMessageVo.getRoleName());
            messageJson.put("SubTitle",mUserMessageVo.getSubTitle());
            messageJson.put("Content",mUserMessageVo.getContent());
            messageJson.put("DateTime",mUserMessageVo.getDate());
            messageJson.put("UserID",mUserMessageVo.getUserID());
            // An empty or null status is sent as "Sending" in the body.
            messageJson.put("SendStatus", TextUtils.isEmpty(mUserMessageVo.getSendStatus())?"Sending":mUserMessageVo.getSendStatus());
            messageJson.put("AttachmentCount",mUserMessageVo.getAttachmentCount());
            // MessageType appears only when a type code is set; otherwise the key is absent.
            if (!TextUtils.isEmpty(mUserMessageVo.getMessageTypeCode()))
            messageJson.put("MessageType",mUserMessageVo.getMessageTypeCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messageJson.toString();

    }
}
