/*
 * Sends a device-code request for firstParam, using a device code supplied by the caller instead
 * of the stored one. The headers include an AppCode chosen from the package name, and no database
 * delimiter header is sent. onResult must come first to create the response, and run queues the
 * request. The reply methods then complete that response for the listener that run stored.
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
 * Task for the device-code endpoint. onResult must be called before run, because run reads
 * request.getSource() and only onResult creates request.
 */
public class DeviceCodeRequest implements Task, ResultCallback {

    NotificationResponse request;
    JobListener callback;
    /**
     * firstParam goes into the URL, and deviceCode goes only into the DeviceCode header.
     */
    String firstParam,deviceCode;
    Context context;

    public DeviceCodeRequest(final String firstParam, String deviceCode, final Context context){
        this.firstParam = firstParam;
        this.deviceCode = deviceCode;
        this.context = context;
    }

    @Override
    public void onSuccess(Object obj) {
        request.setCode(HttpURLConnection.HTTP_OK);
        request.setMessage(obj.toString());
        callback.onJobFinished(request);
    }

    @Override
    public void onError(RequestError error) {
        request.setMessage(ErrorHelper.getErrorMessage(error, context));
        request.setCode(ErrorHelper.getErrorCode());
        callback.onJobFailed(request);
    }

    @Override
    public void run(boolean enableCache, JobListener callBack) {
        this.callback = callBack;
        String URI_ROOT_URL = PrefsUtils.getString2("pref_api_root_url", context.getResources().getString(StringRes.ROOT_URL), context)
                + String.format(context.getResources().getString(StringRes.URL_DEVICE_CODE),firstParam);

        HttpRequest mRequest;
        final HashMap<String, String> headers = new HashMap<>();
        headers.put("appversion", AppUtils.getAppVersionName(context));
        headers.put("AppId", context.getResources().getString(StringRes.APP_ID));
        // Any package name containing the fixed marker gets the first code; every other package
        // gets the second.
        headers.put("AppCode", context.getPackageName().contains("roboconnect") ? "RCONNECT" : "LMS");
        // The header takes the constructor value directly, not the stored preference.
        headers.put("DeviceCode",  deviceCode);
        headers.put("Token", PrefsUtils.getString2("pref_key_user_token","",context));
        headers.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(context)));
        // The fourth argument is 1 here, where the tasks that read the device code from
        // preferences pass 0.
        mRequest = HttpClient.createRequest(false,enableCache, context, 1, URI_ROOT_URL, headers,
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
