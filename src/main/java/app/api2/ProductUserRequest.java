/*
 * Fetches product information for a user value, optionally narrowed by an encoded second value.
 * The reply comes back on a UserCodeResponse that also holds caller-supplied user and product
 * codes and a push notification. The headers combine the usual app, device, token and institution
 * values with a product code from the app and the stored database delimiter. onResult builds the
 * response first, run queues the request, and the reply methods complete it for the listener run
 * stored.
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
import app.response.UserCodeResponse;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

/**
 * Task for product info by user. onResult builds a UserCodeResponse that carries the user and
 * product codes and the push given to the constructor, so the listener gets them back with the reply. run must
 * follow onResult, because it reads request.getSource().
 */
public class ProductUserRequest implements Task, ResultCallback {

    /**
     * This is a UserCodeResponse, which, unlike the plain response used elsewhere here, also takes
     * user and product codes in onResult.
     */
    UserCodeResponse request;
    JobListener callback;
    String firstParam, secondParam;
    /**
     * Both codes travel only on the response; neither is sent in a header or the URL.
     */
    private String mUserCode, mProductCode;
    PushNotification productInfo;
    Context context;

    public ProductUserRequest(String firstParam,String secondParam, PushNotification productInfo, String userCode, String productCode, Context context){
        this.firstParam = firstParam;
        this.context = context;
        this.secondParam = secondParam;
        this.mUserCode = userCode;
        this.mProductCode = productCode;
        this.productInfo = productInfo;
    }

    @Override
    public void onSuccess(Object obj) {
        // Code 200 and the body text are written over what onResult left, while the codes and push
        // set there stay in place.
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
                + String.format(context.getResources().getString(StringRes.URL_GET_PRODUCT_INFO_USER),firstParam);

        // An empty or null secondParam keeps the user-only URL. Otherwise secondParam is encoded
        // and becomes the second value of the filtered format.
        if(!TextUtils.isEmpty(secondParam)){
            URI_ROOT_URL = PrefsUtils.getString2("pref_api_root_url", context.getResources().getString(StringRes.ROOT_URL), context)
                    + String.format(context.getResources().getString(StringRes.URL_GET_PRODUCT_INFO_USER_FILTERED),firstParam,HttpClient.encode(secondParam));
        }

        HttpRequest mRequest;
        final HashMap<String, String> headers = new HashMap<>();
        headers.put("appversion", AppUtils.getAppVersionName(context));
        headers.put("AppId", context.getResources().getString(StringRes.APP_ID));
        headers.put("DeviceCode", PrefsUtils.getString2("pref_key_device_code","",context));
        headers.put("Token", PrefsUtils.getString2("pref_key_user_token","",context));
        headers.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(context)));
        // This header comes from the app and can differ from mProductCode, which goes only on the
        // response.
        headers.put("productCode", AppUtils.getProductName(context));
        // When the delimiter preference is unset, the resource default is sent.
        headers.put("DBDelimeter", PrefsUtils.getString2("pref_product_delimeter",context.getResources().getString(StringRes.DELIMETER),context));
        mRequest = HttpClient.createRequest(false,enableCache, context, 0, URI_ROOT_URL, headers,
                request.getSource(), "" , this,300000);
        RequestQueue.getInstance(context).add(mRequest, request.getSource().toString());
        request.setRequest(this);
    }

    @Override
    public void onResult(ApiEndpoint data) {
        request = new UserCodeResponse();
        request.setStatus(data);
        // All three caller values are copied onto the new response here, so both reply paths
        // return them.
        request.setProductCode(mProductCode);
        request.setUserCode(mUserCode);
        request.setNotificationVO(productInfo);
    }
}
