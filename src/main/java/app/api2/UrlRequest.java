/*
 * Requests an address supplied whole by the caller, rather than one built from the stored API
 * root. The headers carry the app version, app id, stored device code, token, institution id and
 * database delimiter. onResult creates the response whose source run needs, and run queues the
 * request with this task as callback. The reply methods set the code and message on that response
 * before notifying the listener that run stored.
 */
package app.api2;

import android.content.Context;

import java.net.HttpURLConnection;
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
 * Task that fetches a caller-supplied URL. onResult must be called before run, because run reads
 * request.getSource() and only onResult creates request.
 */
public class UrlRequest implements Task, ResultCallback {

    NotificationResponse request;
    JobListener callback;
    /**
     * The URL is used exactly as given: no root is prepended and nothing is encoded.
     */
    private final String mUrl;
    private final Context mContext;

    public UrlRequest(final String url, final Context context){
        this.mUrl = url;
        this.mContext = context;
    }

    @Override
    public void onSuccess(Object obj) {
        // A null obj would throw here, since its string form becomes the message.
        request.setCode(HttpURLConnection.HTTP_OK);
        request.setMessage(obj.toString());
        callback.onJobFinished(request);
    }

    @Override
    public void onError(RequestError error) {
        request.setMessage(ErrorHelper.getErrorMessage(error, mContext));
        request.setCode(ErrorHelper.getErrorCode());
        callback.onJobFailed(request);
    }

    @Override
    public void run(boolean enableCache, JobListener callBack) {
        this.callback = callBack;
        HttpRequest mRequest;
        final HashMap<String, String> headers = new HashMap<>();
        headers.put("appversion", AppUtils.getAppVersionName(mContext));
        headers.put("AppId", mContext.getResources().getString(StringRes.APP_ID));
        headers.put("DeviceCode", PrefsUtils.getString2("pref_key_device_code","",mContext));
        headers.put("Token", PrefsUtils.getString2("pref_key_user_token","",mContext));
        headers.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(mContext)));
        // When the delimiter preference is unset, the resource default is sent.
        headers.put("DBDelimeter", PrefsUtils.getString2("pref_product_delimeter",mContext.getResources().getString(StringRes.DELIMETER),mContext));
        mRequest = HttpClient.createRequest(false,enableCache, mContext, 0, mUrl, headers, request.getSource(), "" , this,60000);
        RequestQueue.getInstance(mContext).add(mRequest, request.getSource().toString());
        // Links the response back to this task once the request is queued.
        request.setRequest(this);
    }

    @Override
    public void onResult(ApiEndpoint data) {
        request = new NotificationResponse();
        request.setStatus(data);
    }
}
