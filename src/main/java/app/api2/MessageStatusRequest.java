/*
 * Reports a new status for one message to the server and passes the outcome to a JobListener.
 * onResult must be called before run, because it creates the NotificationResponse whose source run
 * uses for the request and its queue tag. run fills the status path, adds token and device headers
 * and queues a request with an empty body. onSuccess or onError then fill that response and notify
 * the listener saved by run.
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

public class MessageStatusRequest implements Task, ResultCallback {
    private String mStatus;
    JobListener callback;
    NotificationResponse result;

    private Context mContext;
    private String mMessageId;

    /**
     * The status comes first and the message id second here, but the URL takes them the other way
     * round.
     */
    public MessageStatusRequest(String status, String uuid, Context context) {

        mStatus = status;
        mMessageId = uuid;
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
        // The message id fills the first placeholder and the status the second.
        String url = PrefsUtils.getString2("pref_api_root_url", mContext.getResources().getString(StringRes.ROOT_URL), mContext)
                + String.format(mContext.getResources().getString(StringRes.message_status_url), mMessageId, mStatus);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("appversion", AppUtils.getAppVersionName(mContext));
        headers.put("AppId", mContext.getResources().getString(StringRes.APP_ID));
        headers.put("DeviceCode", PrefsUtils.getString2("pref_key_device_code", "", mContext));


        // Token and DeviceCode default to an empty string when unset, so they are always sent.
        headers.put("Token", PrefsUtils.getString2("pref_key_user_token", "",mContext));
        headers.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(mContext)));

        HttpRequest request = HttpClient.createRequest(false, isDownloadList, mContext, 1, url, headers, result.getSource(), "", this,
                300000);
        RequestQueue.getInstance(mContext).add(request, result.getSource().toString());
        result.setRequest(this);

    }

    @Override
    public void onResult(ApiEndpoint status) {
        result = new NotificationResponse();
        result.setStatus(status);
    }


}
