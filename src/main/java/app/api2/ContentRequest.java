/*
 * Requests content for one item within a course and reports the outcome to a JobListener. onResult
 * has to be called before run, because it creates the NotificationResponse whose source run reads
 * for the request and its queue tag. run saves the listener, builds the URL and headers, and
 * queues an HttpRequest with this object as its callback. The queue then calls onSuccess or
 * onError, which fill that same response with a code and message and pass it to the listener saved
 * by run.
 */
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
import app.network.RequestError;
import app.request.HttpRequest;
import app.error.ErrorHelper;
import app.http.HttpClient;

public class ContentRequest implements Task, ResultCallback {
    private static final String TAG = "g";
    JobListener callback;
    NotificationResponse result;
    String itemId;
    Context context;
    String code;


    public ContentRequest(String contentId, String courseId, Context context) {
        itemId = contentId;
        this.context = context;
        code = courseId;
    }

    @Override
    public void onSuccess(Object object) {
        // The code is set to 200 on this path whatever the reply holds, and the message is the
        // reply object's string form.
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
        // The root is the saved API root preference, or the bundled ROOT_URL string when none is
        // saved; the content path's placeholders take the item id first and the course code
        // second.
        String url = PrefsUtils.getString2("pref_api_root_url", context.getResources().getString(StringRes.ROOT_URL), context)
                + String.format(context.getResources().getString(StringRes.content_url),
                itemId,code);


        Map<String, String> headers = new HashMap<String, String>();
        headers.put("appversion", AppUtils.getAppVersionName(context));
        headers.put("AppId", context.getResources().getString(StringRes.APP_ID));
        // DeviceCode and Token fall back to an empty string when no preference is stored, so both
        // headers are always sent, possibly empty.
        headers.put("DeviceCode", PrefsUtils.getString2("pref_key_device_code", "", context));

        headers.put("Token", PrefsUtils.getString2("pref_key_user_token", "",context));
        headers.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(context)));


        HttpRequest request = HttpClient.createRequest(false, isDownloadList, context, 1, url, headers, result.getSource(), "", this,
                300000);
        // The source's string form tags the request in the shared queue.
        RequestQueue.getInstance(context).add(request, result.getSource().toString());
        result.setRequest(this);
    }

    @Override
    public void onResult(ApiEndpoint status) {
        result = new NotificationResponse();
        result.setStatus(status);
    }
}
