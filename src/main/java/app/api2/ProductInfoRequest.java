/*
 * Fetches product information identified by five codes and returns the reply text to a JobListener
 * in a NotificationResponse. onResult creates the response and must come before run, which reads
 * its source when queuing. The server's answer or error then completes that response through
 * onSuccess or onError.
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

public class ProductInfoRequest implements Task, ResultCallback {

    /**
     * The five codes are used only to fill the URL format, in order from code1 to code5.
     */
    String code1;
    String code2;
    String code3;
    String code4;
    String code5;
    Context context;
    NotificationResponse request;
    JobListener callback;

    public ProductInfoRequest(String code1, String code2, String code3, String code4, String code5, Context context) {
        this.code1 = code1;
        this.code2 = code2;
        this.code3 = code3;
        this.code4 = code4;
        this.code5 = code5;
        this.context = context;
    }

    @Override
    public void onSuccess(Object result) {
        // Success always reports code 200, with the result's toString as the message.
        request.setCode(200);
        request.setMessage(result.toString());
        callback.onJobFinished(request);
    }

    @Override
    public void onError(RequestError error) {
        request.setMessage(ErrorHelper.getErrorMessage(error, context));
        request.setCode(ErrorHelper.getErrorCode());
        callback.onJobFailed(request);
    }

    @Override
    public void run(boolean invalidateCache, JobListener callback) {
        this.callback = callback;
        // The format receives five string arguments. Extra arguments beyond its specifiers are
        // ignored, but a format needing more than five throws MissingFormatArgumentException.
        String url = PrefsUtils.getString2("pref_api_root_url", context.getResources().getString(StringRes.ROOT_URL), context) +
                String.format(context.getResources().getString(StringRes.productInfoFormat), this.code1, this.code2,
                        this.code3, this.code4, this.code5);
        HashMap<String, String> params = new HashMap<>();
        params.put("appversion", AppUtils.getAppVersionName(context));
        params.put("AppId", context.getResources().getString(StringRes.APP_ID));
        params.put("DeviceCode", PrefsUtils.getString2("pref_key_device_code", "", context));
        params.put("Token", PrefsUtils.getString2("pref_key_user_token", "", context));
        // The institution ID from AppUtils goes through String.valueOf, so it is sent in its text
        // form.
        params.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(context)));

        HttpRequest httpRequest = HttpClient.createRequest(false, invalidateCache, context, 1, url,
                params, request.getSource(), "", this, 60000);
        RequestQueue.getInstance(context).add(httpRequest, request.getSource().toString());
        request.setRequest(this);
    }


    @Override
    public void onResult(ApiEndpoint apiEndpoint) {
        request = new NotificationResponse();
        request.setStatus(apiEndpoint);
    }
}
