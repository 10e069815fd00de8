/*
 * Requests a filtered endpoint addressed by three path values and an optional fourth filter value.
 * It sends the usual app, device, token and institution headers but no delimiter header. run
 * chooses between two URL formats according to whether the fourth value is empty, then hands the
 * request to the shared queue. The reply lands in onSuccess or onError, which write into the
 * response made by onResult.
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
 * Task for the filtered endpoint. The order of calls matters. onResult must come first, because
 * run reads request.getSource() and only onResult creates request. run must come before any reply,
 * since onSuccess and onError use the callback that run stores.
 */
public class FilteredRequest implements Task, ResultCallback {

    NotificationResponse request;
    JobListener callback;
    /**
     * The first three values always fill the URL; fourthParam decides which format is used.
     */
    String firstParam,secondParam, thirdParam, fourthParam;
    private final Context mContext;

    public FilteredRequest(final Context context, String firstParam,String secondParam, String thirdParam,String fourthParam){
        this.mContext = context;
        this.firstParam = firstParam;
        this.secondParam = secondParam;
        this.thirdParam = thirdParam;
        this.fourthParam = fourthParam;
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
        // This is the default address: the root plus the three-value format.
        String URI_ROOT_URL = PrefsUtils.getString2("pref_api_root_url", mContext.getResources().getString(StringRes.ROOT_URL), mContext)
                + String.format(mContext.getResources().getString(StringRes.URL_FILTERED_FORMAT),firstParam,secondParam,thirdParam);

        // TextUtils.isEmpty is true for both null and "", so either keeps the three-value URL. A
        // value such as "a b" switches to the four-value format, with that value passed through
        // HttpClient.encode.
        if(!TextUtils.isEmpty(fourthParam)){
            // Only the fourth value is encoded; the first three are inserted as given in both
            // formats.
            URI_ROOT_URL = PrefsUtils.getString2("pref_api_root_url", mContext.getResources().getString(StringRes.ROOT_URL), mContext)
                    + String.format(mContext.getResources().getString(StringRes.URL_FILTERED_FORMAT_PARAM),firstParam,secondParam,thirdParam,HttpClient.encode(fourthParam));
        }

        HttpRequest mRequest;
        final HashMap<String, String> headers = new HashMap<>();
        headers.put("appversion", AppUtils.getAppVersionName(mContext));
        headers.put("AppId", mContext.getResources().getString(StringRes.APP_ID));
        headers.put("DeviceCode", PrefsUtils.getString2("pref_key_device_code","",mContext));
        headers.put("Token", PrefsUtils.getString2("pref_key_user_token","",mContext));
        headers.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(mContext)));
        // Five headers go out here, since this task adds no delimiter header.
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
