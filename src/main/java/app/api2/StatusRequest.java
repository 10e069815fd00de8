/*
 * Queues a status update built from two URL values and returns a StatusResponse. onResult must
 * come before run, because run needs the response that onResult creates. run builds the URL, adds
 * the common headers and queues the call. Replies reach the listener through onSuccess or onError,
 * which both fill that response.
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
import app.http.HttpClient;
import app.request.HttpRequest;
import app.response.StatusResponse;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

/**
 * Sends a status update carried entirely in the URL, with an empty body. Both constructor values
 * fill the api_status_url format in that order, URL-encoded.
 */
public class StatusRequest implements Task ,ResultCallback {


    public StatusRequest(String statusPath,
                         String jsonString,
                         Context context) {
        // The second value is named jsonString, but it is only inserted into the URL and never
        // parsed.
        this.firstValue = statusPath;
        this.secondValue = jsonString;
        this.context     = context;
    }

    @Override
    public void onSuccess(Object obj) {
        JSONObject data=(JSONObject) obj;

        // A reply with Success gets code 200 and that string as its message. A reply without it
        // still reaches onJobFinished, with no code or message set here. If getString throws, only
        // code 200 stays set and the exception is printed.
        if (data.has("Success")){


            try {
                request.setCode(200);
                request.setMessage(data.getString("Success"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        listener.onJobFinished(request);
    }

    @Override
    public void onError(RequestError error) {
        // Failures reach the listener through onJobFailed, carrying ErrorHelper's message and
        // code.
        request.setMessage(ErrorHelper.getErrorMessage(error, context));
        request.setCode(ErrorHelper.getErrorCode());
        listener.onJobFailed(request);
    }

    JobListener listener;

    @Override
    public void run(boolean showCache, JobListener callback) {
        listener=callback;
        String url = PrefsUtils.getString2("pref_api_root_url", context
                .getResources().getString
                (R.string.api_base_url_dev), context)
                + String.format(context.getResources().getString
                (R.string.api_status_url),HttpClient.encode(firstValue),HttpClient.encode(secondValue));

        HashMap<String,String> headers=new HashMap<>();
        headers.put("appversion", AppUtils.getAppVersionName(context));
        headers.put("AppId", context.getResources().getString(R.string.app_id));
        headers.put("DeviceCode", PrefsUtils.getString2("pref_key_device_code","", context));
        headers.put("Token", PrefsUtils.getString2("pref_key_user_token","", context));
        headers.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(context)));
        String json="";

        HttpRequest promotionNtReq= HttpClient.createRequest(false,showCache,context, 1,url,
                headers,request.getSource(),json  ,StatusRequest.this,300000);
        RequestQueue.getInstance(context).add(promotionNtReq,request.getSource().toString());
        this.request.setRequest(StatusRequest.this);
    }




    Context           context;
    /**
     * Created by onResult and shared with run and both callbacks.
     */
    StatusResponse    request;
    String            firstValue;
    String            secondValue;


    @Override
    public void onResult(ApiEndpoint endpoint) {
        request=new StatusResponse();
        request.setStatus(endpoint);
    }

}
