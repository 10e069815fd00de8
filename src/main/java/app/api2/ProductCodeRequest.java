/*
 * Requests a product by the value held in itemId, optionally narrowed by a code, and returns the
 * reply in a NotificationResponse that also carries the PushNotification given at construction.
 * onResult must run before run, since it creates that response and run reads its source for the
 * request and queue tag. run picks the URL, sets a productCode header from the given product code
 * or the app's own, and queues the request. onSuccess or onError then fill the response and notify
 * the listener.
 */
package app.api2;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.api.JobListener;
import app.api.ResultCallback;
import app.api.Task;
import app.course.RequestQueue;
import app.model.PushNotification;
import app.response.NotificationResponse;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;
import res.StringRes;
import app.network.RequestError;
import app.request.HttpRequest;
import app.error.ErrorHelper;
import app.http.HttpClient;

public class ProductCodeRequest implements Task, ResultCallback {
    private String mProductCode;
    JobListener callback;
    NotificationResponse result;
    String itemId;
    Context context;
    PushNotification product;
    String code;


    /**
     * The second argument is kept in itemId and fills the product path; the first argument becomes
     * code.
     */
    public ProductCodeRequest(String code, String isDemo, String productCode, PushNotification product, Context context) {
        itemId = isDemo;
        this.context = context;
        this.code = code;
        this.product = product;
        this.mProductCode = productCode;
    }

    @Override
    public void onSuccess(Object object) {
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
        String url = PrefsUtils.getString2("pref_api_root_url", context.getResources().getString(StringRes.ROOT_URL), context)
                + String.format(context.getResources().getString(StringRes.product_url), itemId);

        // With a code, the coded endpoint on the same root is used instead
        if (!TextUtils.isEmpty(code)) {
            // The encoded value is kept in a local, so the code field stays as it was given.
            String encodedCode = HttpClient.encode(code);
            url = PrefsUtils.getString2("pref_api_root_url", context.getResources().getString(StringRes.ROOT_URL), context)
                    + String.format(context.getResources().getString(StringRes.product_code_url), itemId,encodedCode);
        }


        Map<String, String> headers = new HashMap<String, String>();
        headers.put("appversion", AppUtils.getAppVersionName(context));
        headers.put("AppId", context.getResources().getString(StringRes.APP_ID));
        headers.put("DeviceCode", PrefsUtils.getString2("pref_key_device_code", "", context));

        // Exactly one productCode header is set: the one passed in when it is non-empty, otherwise
        // the check below uses AppUtils.getProductCode.
        if (!TextUtils.isEmpty(mProductCode)) {
            headers.put("productCode", mProductCode);
        }

            headers.put("Token", PrefsUtils.getString2("pref_key_user_token", "",context));
        headers.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(context)));
        if (TextUtils.isEmpty(mProductCode)) {
            headers.put("productCode", AppUtils.getProductCode(context));
        }
        HttpRequest request = HttpClient.createRequest(false, isDownloadList, context, 0, url, headers, result.getSource(), "", this,
                1800000);
        RequestQueue.getInstance(context).add(request, result.getSource().toString());
        result.setRequest(this);

    }

    @Override
    public void onResult(ApiEndpoint status) {
        // The PushNotification passed in is attached, so the listener gets it back with the reply.
        result = new NotificationResponse();
        result.setStatus(status);
        result.setNotificationVO(product);
    }


}
