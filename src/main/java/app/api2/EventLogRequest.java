/*
 * Posts one usage event, a screen and event name tied to a user and assignment, to the event log
 * endpoint. onResult must be called before run, since it creates the NotificationResponse that run
 * reads for the request source and queue tag. run saves the listener, builds the JSON body with
 * buildEventJson, adds token and device headers and queues the request. onSuccess or onError then
 * fill the response and notify the listener.
 */
package app.api2;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.api.JobListener;
import app.api.ResultCallback;
import app.api.Task;
import app.course.RequestQueue;
import app.response.NotificationResponse;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;
import res.StringRes;
import app.network.RequestError;
import app.request.HttpRequest;
import app.error.ErrorHelper;
import app.http.HttpClient;

public class EventLogRequest implements Task, ResultCallback {
    JobListener callback;
    NotificationResponse result;
    Context context;
    String userCode, assignmentId;
    String screen, appName;
    String eventName;



    public EventLogRequest(Context context, String userCode, String onlineStudentAssignmentId, String screen, String appName, String eventName) {
        this.context = context;
        this.userCode = userCode;
        this.assignmentId = onlineStudentAssignmentId;
        this.screen = screen;
        this.appName = appName;
        this.eventName = eventName;
    }

    /**
     * Adds each of the five fields only when non-empty. For example, userCode "U1", an empty
     * screen and eventName "Open", with the rest null, give an object with just UserCode and
     * EventName; with every field empty the result is "{}". Any exception is printed, and the
     * fields added so far are still returned.
     */
    private String buildEventJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(userCode))
                jsonObject.put("UserCode", userCode);
            if (!TextUtils.isEmpty(assignmentId))
                jsonObject.put("OnlineStudentAssignmentID", assignmentId);
            if (!TextUtils.isEmpty(screen))
                jsonObject.put("Screen", screen);
            if (!TextUtils.isEmpty(appName))
                jsonObject.put("AppName", appName);
            if (!TextUtils.isEmpty(eventName))
                jsonObject.put("EventName", eventName);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }


    @Override
    public void onSuccess(Object object) {
        result.setCode(200);
        result.setMessage(object.toString());
        callback.onJobFinished(result);
    }

    @Override
    public void onError(RequestError error) {
        String errorMessage = ErrorHelper.getErrorMessage(error, context);
        result.setMessage(errorMessage);
        result.setCode(ErrorHelper.getErrorCode());
        callback.onJobFailed(result);
    }

    @Override
    public void run(boolean isDownloadList, JobListener callback) {
        this.callback = callback;
        // The event log path is appended as it is, with no formatting.
        String url = PrefsUtils.getString2("pref_api_root_url", context.getResources().getString(StringRes.ROOT_URL), context)
                + context.getResources().getString(StringRes.event_log_url);

        String params = buildEventJson();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("appversion", AppUtils.getAppVersionName(context));
        headers.put("AppId", context.getResources().getString(StringRes.APP_ID));
        headers.put("DeviceCode", PrefsUtils.getString2("pref_key_device_code", "", context));


        headers.put("Token", PrefsUtils.getString2("pref_key_user_token", "",context));
        headers.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(context)));

        // The body from buildEventJson is passed as the request parameters.
        HttpRequest request = HttpClient.createRequest(false, isDownloadList, context, 1, url, headers, result.getSource(), params, this,
                60000);
        RequestQueue.getInstance(context).add(request, result.getSource().toString());
        result.setRequest(this);

    }

    @Override
    public void onResult(ApiEndpoint status) {
        // A new response is created on each call, so a reused instance does not carry the previous
        // status.
        result = new NotificationResponse();
        result.setStatus(status);
    }


}
