/*
 * Sends either a login request or a device-key password-reset request and reports the outcome to a
 * JobListener through an EmailLoginResponse. onResult must run first because it creates the
 * response. run reads that response's source, and every callback fills it in, so calling run
 * earlier fails with a NullPointerException. run picks one URL and parameter set from the
 * forgotPassword flag and queues the request with this object as its callback. onSuccess or
 * onError later completes the response and hands it to the listener.
 */
package app.api2;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import app.api.JobListener;
import app.api.ResultCallback;
import app.api.Task;
import app.request.HttpRequest;
import app.network.RequestError;
import app.course.RequestQueue;
import app.error.ErrorHelper;
import app.http.HttpClient;
import res.StringRes;
import app.response.EmailLoginResponse;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationRequest implements Task, ResultCallback {

    /**
     * Chooses the branch in run: true sends the device-key reset request, false sends the ordinary
     * login request.
     */
    boolean forgotPassword;
    String username;
    String password;
    String deviceKey;
    EmailLoginResponse request;
    JobListener callback;
    Context context;

    public AuthenticationRequest(boolean forgotPassword, String username, String password, String deviceKey, Context context) {
        this.forgotPassword = forgotPassword;
        this.username = username;
        this.password = password;
        this.deviceKey = deviceKey;
        this.context = context;
    }

    @Override
    public void onSuccess(Object result) {
        // The result is expected to be a JSONObject; any other type throws ClassCastException at
        // this cast.
        JSONObject object = (JSONObject) result;
        // Only a reply carrying a "Success" key gets code 200, the credentials and the message.
        // Without that key the listener still receives the response through onJobFinished, holding
        // only what onResult set.
        if (object.has("Success")) {
            try {
                request.setCode(200);
                request.setUserName(username);
                request.setPassword(password);
                request.setMessage(object.getString("Success"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callback.onJobFinished(request);

    }

    @Override
    public void onError(RequestError error) {
        // Both the message and the code come from ErrorHelper, and the response goes to
        // onJobFailed instead of onJobFinished.
        request.setMessage(ErrorHelper.getErrorMessage(error, context));
        request.setCode(ErrorHelper.getErrorCode());
        callback.onJobFailed(request);
    }

    @Override
    public void run(boolean invalidateCache, JobListener callback) {
        this.callback = callback;
        if (forgotPassword) {
            // The root URL comes from the saved preference, falling back to the bundled resource,
            // and the device key is substituted into the reset path format.
            String url = PrefsUtils.getString2("pref_api_root_url", context.getResources().getString(StringRes.ROOT_URL), context) +
                    String.format(context.getResources().getString(StringRes.deviceKeyFormat), this.deviceKey);
            Log.d("deviceCode", "device " + deviceKey);
            HashMap<String, String> params = new HashMap<>();
            params.put("appversion", AppUtils.getAppVersionName(context));
            params.put("AppId", context.getResources().getString(StringRes.APP_ID));
            // The credentials are sent as "username:password", Base64-encoded with NO_WRAP so no
            // line break ends up in the value. For example "a:b" becomes "Basic YTpi".
            params.put("Authorization", "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP));
            // The app code depends on whether the package name contains a fixed substring; every
            // other package gets the second code.
            if (context.getPackageName().contains("roboconnect")) {
                params.put("AppCode", "RCONNECT");
            } else {
                params.put("AppCode", "LMS");
            }
            // This branch passes 600000 as the final argument, where the login branch passes
            // 60000; apart from that, both branches build the request the same way.
            HttpRequest httpRequest = HttpClient.createRequest(false, invalidateCache, context, 1, url,
                    params, request.getSource(), "", this, 600000);
            // The queue entry is tagged with the response source as text, the same source passed
            // to createRequest.
            RequestQueue.getInstance(context).add(httpRequest, request.getSource().toString());
            request.setRequest(this);
        } else {
            // The auth path is formatted with no arguments, so it is used as stored unless it
            // contains format specifiers.
            String url = PrefsUtils.getString2("pref_api_root_url", context.getResources().getString(StringRes.ROOT_URL), context) +
                    String.format(context.getResources().getString(StringRes.authPath));
            HashMap<String, String> params = new HashMap<>();
            params.put("appversion", AppUtils.getAppVersionName(context));
            params.put("Authorization", "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP));
            if (context.getPackageName().contains("roboconnect")) {
                params.put("AppCode", "RCONNECT");
            } else {
                params.put("AppCode", "LMS");
            }
            params.put("AppId", context.getResources().getString(StringRes.APP_ID));
            // Unlike the reset branch, login also sends the saved device code, which is an empty
            // string when none is stored.
            params.put("DeviceCode", PrefsUtils.getString2("pref_key_device_code", "", context));
            HttpRequest httpRequest = HttpClient.createRequest(false, invalidateCache, context, 1, url,
                    params, request.getSource(), "", this, 60000);
            RequestQueue.getInstance(context).add(httpRequest, request.getSource().toString());
            request.setRequest(this);
        }

    }

    @Override
    public void onResult(ApiEndpoint apiEndpoint) {
        // Each call creates a new response and replaces any earlier one. For the reset endpoint,
        // the username is also recorded as the email ID.
        request = new EmailLoginResponse();
        request.setStatus(apiEndpoint);
        if (apiEndpoint == ApiEndpoint.USER_AUTHENTICATION_UNIQUE_DEVICE_KEY_FORGET_PASSWORD) {
            request.setEmailID(username);
        }
    }
}
