/*
 * Fetches product information for two path values, optionally narrowed by an encoded filter. The
 * result comes back on a response that also carries a push notification supplied by the caller.
 * The headers add a product code taken from the app to the usual app, device, token and
 * institution set. onResult prepares the response, run builds and queues the request with this
 * task as callback, and the reply methods complete the response for the stored listener.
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
import app.model.PushNotification;
import res.StringRes;
import app.response.NotificationResponse;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

/**
 * Task for product info. onResult must be called before run, because run reads request.getSource()
 * and request exists only after onResult. The productInfo given to the constructor rides along on
 * that response, so the listener gets it back with the reply.
 */
public class ProductRequest implements Task, ResultCallback {

    NotificationResponse request;
    JobListener callback;
    String firstParam,secondParam,filter;
    /**
     * This is never sent to the server; it is only attached to the response in onResult.
     */
    PushNotification productInfo;
    Context context;

    public ProductRequest(final String firstParam,String secondParam, String filter, PushNotification productInfo,final Context context){
        this.firstParam = firstParam;
        this.secondParam = secondParam;
        this.context = context;
        this.filter = filter;
        this.productInfo = productInfo;
    }

    @Override
    public void onSuccess(Object obj) {
        // Success always reports code 200 and the body's string form, so obj must be non-null.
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
                + String.format(context.getResources().getString(StringRes.URL_GET_PRODUCT_INFO),firstParam,secondParam);

        // A null or empty filter keeps the two-value URL; a non-empty one uses the three-value
        // format with the filter encoded.
        if(!TextUtils.isEmpty(filter)){
            // the filtered URL is built on the stored root, as the unfiltered one is
            URI_ROOT_URL = PrefsUtils.getString2("pref_api_root_url", context.getResources().getString(StringRes.ROOT_URL), context)
                    + String.format(context.getResources().getString(StringRes.URL_GET_PRODUCT_INFO_FILTERED),firstParam,secondParam,HttpClient.encode(filter));
        }

        HttpRequest mRequest;
        final HashMap<String, String> headers = new HashMap<>();
        headers.put("appversion", AppUtils.getAppVersionName(context));
        headers.put("AppId", context.getResources().getString(StringRes.APP_ID));
        headers.put("DeviceCode", PrefsUtils.getString2("pref_key_device_code","",context));
        headers.put("Token", PrefsUtils.getString2("pref_key_user_token","",context));
        headers.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(context)));
        // The product code header is read from the app itself, independent of the constructor
        // values.
        headers.put("productCode", AppUtils.getProductName(context));
        mRequest = HttpClient.createRequest(false,enableCache, context, 0, URI_ROOT_URL, headers,
                request.getSource(), "" , this,300000);
        RequestQueue.getInstance(context).add(mRequest, request.getSource().toString());
        request.setRequest(this);
    }

    @Override
    public void onResult(ApiEndpoint data) {
        request = new NotificationResponse();
        request.setStatus(data);
        // The push object is attached before run, so it is on the response in both the success and
        // the error callback.
        request.setNotificationVO(productInfo);
    }
}
