/*
 * Requests data for one product name, sending the stored database delimiter with it, and returns
 * the reply text to a JobListener in a NotificationResponse. onResult creates the response and
 * stores the product name and token value on it. It must run before run, which reads the response
 * source to queue the request. On both outcomes the device code is set as the response's request
 * ID before the listener is called.
 */
package app.api2;

import android.content.Context;

import app.api.JobListener;
import app.api.ResultCallback;
import app.api.Task;
import app.request.HttpRequest;
import app.network.RequestError;
import app.course.RequestQueue;
import app.error.ErrorHelper;
import app.http.HttpClient;
import res.StringRes;
import app.response.NotificationResponse;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

import java.util.HashMap;

public class ProductDelimiterRequest implements Task, ResultCallback {

    String productName;
    String tokenValue;
    String deviceCode;
    NotificationResponse request;
    JobListener callback;
    Context context;

    private static final String TAG = "l";

    public ProductDelimiterRequest(String productName, String tokenValue, String deviceCode, Context context) {
        this.productName = productName;
        this.context = context;
        this.deviceCode = deviceCode;
        this.tokenValue = tokenValue;
    }

    @Override
    public void onSuccess(Object result) {
        // No code is set on success; only the request ID and the reply text are added before
        // onJobFinished.
        request.setRequestId(deviceCode);
        request.setMessage(result.toString());
        callback.onJobFinished(request);
    }

    @Override
    public void onError(RequestError error) {
        request.setMessage(ErrorHelper.getErrorMessage(error, context));
        request.setRequestId(deviceCode);
        request.setCode(ErrorHelper.getErrorCode());
        callback.onJobFailed(request);
    }

    @Override
    public void run(boolean invalidateCache, JobListener callback) {
        this.callback = callback;
        String url = PrefsUtils.getString2("pref_api_root_url", context.getResources().getString(StringRes.ROOT_URL), context) +
                String.format(context.getResources().getString(StringRes.productDelimiterFormat), this.productName);
        HashMap<String, String> params = new HashMap<>();
        params.put("appversion", AppUtils.getAppVersionName(context));
        params.put("AppId", context.getResources().getString(StringRes.APP_ID));
        params.put("DeviceCode", PrefsUtils.getString2("pref_key_device_code", "", context));
        // The token sent here comes from preferences, not from the tokenValue field.
        params.put("Token", PrefsUtils.getString2("pref_key_user_token", "", context));
        params.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(context)));
        // The delimiter comes from the saved preference, with the bundled resource as the fallback
        // value.
        params.put("DBDelimeter", PrefsUtils.getString2("pref_product_delimeter", context.getResources().getString(StringRes.DELIMETER), context));


        // This request passes 0 as the fifth argument and 300000 as the last one.
        HttpRequest httpRequest = HttpClient.createRequest(false, invalidateCache, context, 0, url,
                params, request.getSource(), "", this, 300000);
        RequestQueue.getInstance(context).add(httpRequest, request.getSource().toString());
        request.setRequest(this);
    }

    @Override
    public void onResult(ApiEndpoint apiEndpoint) {
        request = new NotificationResponse();
        request.setStatus(apiEndpoint);
        // productName and tokenValue are carried on the response so the listener gets them back
        // with the reply.
        request.setResponseMessageTypeOne(productName);
        request.setResponseMessageTypeTwo(tokenValue);
    }
}
