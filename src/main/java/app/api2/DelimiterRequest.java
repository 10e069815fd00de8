/*
 * Asks the server for the delimiter tied to a user name, given as param. The reply comes back on a
 * response object that also carries the caller's delimiter as its request id. onResult creates the
 * response, and run builds the headers and queues the request with this task as callback. The
 * reply methods then fill in the response and pass it to the stored listener.
 */
package app.api2;

import android.content.Context;

import java.util.HashMap;

import app.api.JobListener;
import app.api.ResultCallback;
import app.api.Task;
import app.http.HttpClient;
import app.request.HttpRequest;
import app.network.RequestError;
import app.course.RequestQueue;
import app.error.ErrorHelper;
import res.StringRes;
import app.response.NotificationResponse;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

/**
 * Task for the delimiter lookup by user name. onResult must be called before run, because run
 * reads request.getSource() and only onResult creates request.
 */
public class DelimiterRequest implements Task, ResultCallback {

    private static final String TAG = "w0";

    NotificationResponse request;
    JobListener callback;
    /**
     * param fills the URL format. delimiter never goes into the request and only returns to the
     * listener as the request id.
     */
    String param, delimiter;
    Context context;

    public DelimiterRequest(final String param, String delimiter, final Context context){
        this.param = param;
        this.context = context;
        this.delimiter = delimiter;
    }

    @Override
    public void onSuccess(Object obj) {
        // Both reply paths set the request id to delimiter, so the listener gets it back whether
        // the call succeeds or fails.
        request.setRequestId(delimiter);
        request.setMessage(obj.toString());
        callback.onJobFinished(request);
    }

    @Override
    public void onError(RequestError error) {
        request.setMessage(ErrorHelper.getErrorMessage(error, context));
        request.setRequestId(delimiter);
        request.setCode(ErrorHelper.getErrorCode());
        callback.onJobFailed(request);
    }

    @Override
    public void run(boolean enableCache, JobListener callBack) {
        this.callback = callBack;
        String URI_ROOT_URL = PrefsUtils.getString2("pref_api_root_url", context.getResources().getString(StringRes.ROOT_URL), context)
                + String.format(context.getResources().getString(StringRes.URL_GET_DELIMETER_USERNAME),param);
        HttpRequest mRequest;
        final HashMap<String, String> headers = new HashMap<>();
        headers.put("appversion", AppUtils.getAppVersionName(context));
        headers.put("AppId", context.getResources().getString(StringRes.APP_ID));
        headers.put("DeviceCode", PrefsUtils.getString2("pref_key_device_code","",context));
        headers.put("Token", PrefsUtils.getString2("pref_key_user_token","",context));
        headers.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(context)));
        // This header reads the stored delimiter preference, not the delimiter field passed to the
        // constructor.
        headers.put("DBDelimeter", PrefsUtils.getString2("pref_product_delimeter",context.getResources().getString(StringRes.DELIMETER),context));
        // The last argument here is 300000, five times the 60000 that the two delimited tasks
        // pass.
        mRequest = HttpClient.createRequest(false,enableCache, context, 0, URI_ROOT_URL, headers,
                request.getSource(), "" , this,300000);
        RequestQueue.getInstance(context).add(mRequest, request.getSource().toString());
        request.setRequest(this);
    }

    @Override
    public void onResult(ApiEndpoint data) {
        request = new NotificationResponse();
        request.setStatus(data);
    }
}
