/*
 * Uploads collected log text for a device and user to the log upload endpoint and reports the
 * result to a JobListener. onResult must come before run, since it creates the
 * NotificationResponse that run reads for the request source and queue tag. run builds the JSON
 * body, sends only an AppId header, and queues the request. onSuccess or onError then fill the
 * response and notify the listener.
 */
package app.api2;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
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

public class LogUploadRequest implements Task, ResultCallback {
    JobListener callback;
    NotificationResponse result;
    Context context;
    String userCode;
    String logDetails;
    String deviceCode;


    /**
     * Arguments come in the order log details, device code, user code, which differs from the
     * field order.
     */
    public LogUploadRequest(Context context, String logDetails, String DeviceCode, String UserCode) {
        this.context = context;
        this.userCode = UserCode;
        this.logDetails = logDetails;
        this.deviceCode = DeviceCode;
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
        // No format arguments are passed, so the upload path must contain no placeholders.
        String url = PrefsUtils.getString2("pref_api_root_url", context.getResources().getString(StringRes.ROOT_URL), context)
                + String.format(context.getResources().getString(StringRes.log_upload_url));


        String params = "";
        try {
            JSONObject jsonObject = new JSONObject();
            // These fields are put without empty checks; with org.json a null value removes the
            // key, so a null device code, user code or log text is simply absent from the body.
            jsonObject.put("DeviceCode", this.deviceCode);
            jsonObject.put("UserCode", userCode);
            // AppVersion joins the version name and version code with a dot, so name "2.1" and
            // code 45 give "2.1.45".
            String appVersionName = AppUtils.getAppVersionName(context) + "." + AppUtils.getAppVersionCode(context);
            jsonObject.put("AppVersion", appVersionName);
            jsonObject.put("LogDetails", logDetails);

            params = jsonObject.toString().trim();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> headers = new HashMap<String, String>();

        // Unlike most requests here, no token, device or institution header is sent.
        headers.put("AppId", context.getResources().getString(StringRes.APP_ID));

        HttpRequest request = HttpClient.createRequest(false, isDownloadList, context, 1, url, headers, result.getSource(), params, this,
                60000);
        RequestQueue.getInstance(context).add(request, result.getSource().toString());
        result.setRequest(this);

    }

    @Override
    public void onResult(ApiEndpoint status) {
        result = new NotificationResponse();
        result.setStatus(status);
    }


}
