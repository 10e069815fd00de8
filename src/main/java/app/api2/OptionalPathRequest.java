/*
 * Requests an endpoint addressed by one required value and an optional second path value, and run
 * picks between two URL formats. The headers carry the app version, app id, stored device code,
 * token and institution id. onResult creates the response that run needs for its source. The
 * request, queued with this task as callback, later fills that response through onSuccess or
 * onError for the listener run stored.
 */
package app.api2;

import android.content.Context;
import android.text.TextUtils;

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
 * Task for an endpoint with an optional extra path part. onResult must be called before run,
 * because run reads request.getSource() and only onResult creates request.
 */
public class OptionalPathRequest implements Task, ResultCallback {

    NotificationResponse request;
    JobListener callback;
    /**
     * firstParam appears in both URL forms; secondParam appears only when it is non-empty.
     */
    String firstParam, secondParam;
    private final Context mContext;

    public OptionalPathRequest(final Context context, String firstParam, String secondParam){
        this.mContext = context;
        this.firstParam = firstParam;
        this.secondParam = secondParam;
    }

    @Override
    public void onSuccess(Object obj) {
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
        String URI_ROOT_URL = PrefsUtils.getString2("pref_api_root_url", mContext.getResources().getString(StringRes.ROOT_URL), mContext)
                + String.format(mContext.getResources().getString(StringRes.URL_OPTIONAL_PARAM),firstParam);

        // A null or empty secondParam keeps the one-value URL; any other value, such as "x",
        // switches to the two-value format.
        if(!TextUtils.isEmpty(secondParam)){
            // Neither value is encoded here, so secondParam enters the path exactly as given.
            URI_ROOT_URL = PrefsUtils.getString2("pref_api_root_url", mContext.getResources().getString(StringRes.ROOT_URL), mContext)
                    + String.format(mContext.getResources().getString(StringRes.URL_OPTIONAL_PARAM_EXTRA),firstParam,secondParam);
        }

        HttpRequest mRequest;
        final HashMap<String, String> headers = new HashMap<>();
        headers.put("appversion", AppUtils.getAppVersionName(mContext));
        headers.put("AppId", mContext.getResources().getString(StringRes.APP_ID));
        headers.put("DeviceCode", PrefsUtils.getString2("pref_key_device_code","",mContext));
        headers.put("Token", PrefsUtils.getString2("pref_key_user_token","",mContext));
        headers.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(mContext)));
        // The request uses whichever URL was chosen above; when the branch runs, the first string
        // is discarded.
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
