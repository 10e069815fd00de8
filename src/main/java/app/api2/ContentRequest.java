package app.api2;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.api.JobListener;
import app.api.ResultCallback;
import app.api.Task;
import app.course.RequestQueue;
import app.response.NotificationResponse;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;
import res.StringRes;
import network.RequestError;
import request.HttpRequest;
import error.ErrorHelper;
import http.HttpClient;

/**
 * Fetches content for a course. onResult must be called before run, because run, onSuccess and
 * onError read the result it makes.
 */
public class ContentRequest implements Task, ResultCallback {
    private static final String TAG = "g";
    JobListener callback;
    NotificationResponse result;
    String itemId;
    Context context;
    String code;


    /**
     * courseId is kept in code and fills the second URL placeholder, after contentId.
     */
    public ContentRequest(String contentId, String courseId, Context context) {
        itemId = contentId;
        this.context = context;
        code = courseId;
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
        callback.onJobStarted(result);
    }

    @Override
    public void run(boolean isDownloadList, JobListener callback) {
        this.callback = callback;
        // contentId then courseId must match the placeholder order in content_url. The root comes
        // from the preference, else the resource default.
        String url = PrefsUtils.getString("pref_api_root_url", context.getResources().getString(StringRes.api_root_url), context)
                + String.format(context.getResources().getString(StringRes.content_url),
                itemId,code);


        Map<String, String> headers = new HashMap<String, String>();
        headers.put("appversion", AppUtils.getAppVersionName(context));
        headers.put("AppId", context.getResources().getString(StringRes.app_id));
        // A missing device code or token is sent as an empty header value.
        headers.put("DeviceCode", PrefsUtils.getString("pref_key_device_code", "", context));

        headers.put("Token", PrefsUtils.getString("pref_key_user_token", "",context));
        headers.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(context)));


        HttpRequest request = HttpClient.buildRequest(false, isDownloadList, context, 1, url, headers, result.getRequestTag(), "", this,
                300000);
        RequestQueue.getInstance(context).add(request, result.getRequestTag().toString());
        result.setRequest(this);
    }

    @Override
    public void onResult(ApiEndpoint status) {
        result = new NotificationResponse();
        result.setStatus(status);
    }
}
