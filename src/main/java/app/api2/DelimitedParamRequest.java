/*
 * Sends one request to an address made of the stored API root, or the resource root when none is
 * stored, plus a format filled with the single parameter. The request carries the app version, app
 * id, device code, token, institution id and database delimiter as headers. onResult creates the
 * response object, and run builds the request with this task as callback and queues it. onSuccess
 * or onError then fill in the code and message on that same object and pass it to the listener
 * that run stored.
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
 * Task for the delimited-parameter endpoint. onResult must be called before run, because run reads
 * request.getSource() and only onResult creates request.
 */
public class DelimitedParamRequest implements Task, ResultCallback {

    /**
     * Stays null until onResult, which replaces it on every call; run and both reply paths use
     * whichever object is current.
     */
    NotificationResponse request;
    JobListener callback;
    String param;
    private final Context mContext;

    public DelimitedParamRequest(final Context context, String param){
        this.mContext = context;
        this.param = param;
    }

    @Override
    public void onSuccess(Object obj) {
        // obj must not be null, since its string form becomes the message; this path always sets
        // code 200.
        request.setCode(HttpURLConnection.HTTP_OK);
        request.setMessage(obj.toString());
        callback.onJobFinished(request);
    }

    @Override
    public void onError(RequestError error) {
        // The code comes from a no-argument call, not from error itself, and is read after
        // getErrorMessage has been given this error.
        request.setMessage(ErrorHelper.getErrorMessage(error, mContext));
        request.setCode(ErrorHelper.getErrorCode());
        callback.onJobFailed(request);
    }

    @Override
    public void run(boolean enableCache, JobListener callBack) {
        this.callback = callBack;
        String URI_ROOT_URL = PrefsUtils.getString2("pref_api_root_url", mContext.getResources().getString(StringRes.ROOT_URL), mContext)
                + String.format(mContext.getResources().getString(StringRes.URL_DEL_PARAM_FORMAT),param);
        HttpRequest mRequest;
        final HashMap<String, String> headers = new HashMap<>();
        headers.put("appversion", AppUtils.getAppVersionName(mContext));
        headers.put("AppId", mContext.getResources().getString(StringRes.APP_ID));
        headers.put("DeviceCode", PrefsUtils.getString2("pref_key_device_code","",mContext));
        headers.put("Token", PrefsUtils.getString2("pref_key_user_token","",mContext));
        headers.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(mContext)));
        // The delimiter falls back to a resource default when the preference is unset, while
        // device code and token fall back to empty strings.
        headers.put("DBDelimeter", PrefsUtils.getString2("pref_product_delimeter",mContext.getResources().getString(StringRes.DELIMETER),mContext));
        mRequest = HttpClient.createRequest(false,enableCache, mContext, 0, URI_ROOT_URL, headers, request.getSource(), "" , this,60000);
        RequestQueue.getInstance(mContext).add(mRequest, request.getSource().toString());
        request.setRequest(this);
    }

    @Override
    public void onResult(ApiEndpoint data) {
        request = new NotificationResponse();
        request.setStatus(data);
    }
}
