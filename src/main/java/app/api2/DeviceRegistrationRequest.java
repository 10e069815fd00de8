/*
 * Registers the device with the server by posting a JSON body built from a DeviceInfo, and passes
 * the device code from the reply back in a LoginResponse. onResult has to run before run: it
 * creates that response, stores the user name and password on it, and supplies the source that run
 * uses for the request and its queue tag. run saves the listener and queues the request with this
 * object as callback. onSuccess or onError then complete the same response and notify the
 * listener.
 */
package app.api2;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.JobListener;
import app.api.ResultCallback;
import app.api.Task;
import app.course.RequestQueue;
import app.model.DeviceInfo;
import app.response.LoginResponse;
import app.ui.ApiEndpoint;
import app.ui.PrefsUtils;
import res.StringRes;
import app.network.RequestError;
import app.request.HttpRequest;
import app.error.ErrorHelper;
import app.http.HttpClient;

public class DeviceRegistrationRequest implements Task, ResultCallback {
    JobListener callback;
    LoginResponse result;
    private Context mContext;
    private DeviceInfo mDeviceInfo;
    private String mUserName;
    private String mPassword;


    public DeviceRegistrationRequest(String userName, String password, DeviceInfo deviceInfo, Context context) {

        mDeviceInfo = deviceInfo;
        mContext = context;
        mUserName = userName;
        mPassword = password;
    }

    @Override
    public void onSuccess(Object object) {
        result.setCode(200);
        // The reply must be a JSONObject here. When it has no DeviceCode key, or reading that key
        // throws, the message stays unset, yet the code is still 200 and onJobFinished is still
        // called.
        JSONObject jsonObject = (JSONObject) object;
        if (jsonObject.has("DeviceCode"))
            try {
                result.setMessage(jsonObject.getString("DeviceCode"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        callback.onJobFinished(result);
    }

    @Override
    public void onError(RequestError error) {
        String errorMessage = ErrorHelper.getErrorMessage(error, mContext);
        result.setMessage(errorMessage);
        result.setCode(ErrorHelper.getErrorCode());
        callback.onJobFailed(result);
    }

    @Override
    public void run(boolean isDownloadList, JobListener callback) {
        this.callback = callback;
        // No format arguments are passed, so the registration path string is used as written and
        // must contain no placeholders.
        String url = PrefsUtils.getString2("pref_api_root_url", mContext.getResources().getString(StringRes.ROOT_URL), mContext)
                + String.format(mContext.getResources().getString(StringRes.device_registration_url));


        // If building the JSON below throws, params stays empty and the request goes out with an
        // empty body.
        String params = "";
        Map<String, String> headers = new HashMap<String, String>();


        // Only AppId and AppCode are sent here, none of the Token, DeviceCode or InstitutionId
        // headers that the other requests add.
        headers.put("AppId", mContext.getResources().getString(StringRes.APP_ID));
        // AppCode is chosen from the package name: a package name containing the checked substring
        // gives RCONNECT, and any other gives LMS.
        headers.put("AppCode", mContext.getPackageName().contains("roboconnect") ? "RCONNECT" : "LMS");
        try {
            JSONObject jsonObject = new JSONObject();
            // Prefer the IMEI, fall back to the device id
            if (TextUtils.isEmpty(mDeviceInfo.getDeviceImeiNo())) {
                // With both the IMEI and the device id empty, DeviceMacId is left out of the body.
                if (!TextUtils.isEmpty(mDeviceInfo.getDeviceID()))
                    jsonObject.put("DeviceMacId", mDeviceInfo.getDeviceID());
            } else
                jsonObject.put("DeviceMacId", mDeviceInfo.getDeviceImeiNo());
            // Each remaining field is added only when non-empty, so missing values are omitted
            // rather than sent as empty strings.
            if (!TextUtils.isEmpty(mDeviceInfo.getDeviceOS()))
                jsonObject.put("DeviceOS", mDeviceInfo.getDeviceOS());
            // The IMEI fills DeviceName as well as DeviceMacId.
            if (!TextUtils.isEmpty(mDeviceInfo.getDeviceImeiNo()))
                jsonObject.put("DeviceName", mDeviceInfo.getDeviceImeiNo());
            if (!TextUtils.isEmpty(mDeviceInfo.getManufaturer()))
                jsonObject.put("DevicePlatform", mDeviceInfo.getManufaturer());
            if (!TextUtils.isEmpty(mDeviceInfo.getModel()))
                jsonObject.put("DeviceModel", mDeviceInfo.getModel());
            if (!TextUtils.isEmpty(mDeviceInfo.getDeviceSerialNo()))
                jsonObject.put("DeviceSerialNo", mDeviceInfo.getDeviceSerialNo());
            // The model string supplies DeviceVersion as well as DeviceModel.
            if (!TextUtils.isEmpty(mDeviceInfo.getModel()))
                jsonObject.put("DeviceVersion", mDeviceInfo.getModel());
            if (!TextUtils.isEmpty(mDeviceInfo.getWifiMacID()))
                jsonObject.put("DeviceWifiMac", mDeviceInfo.getWifiMacID());
            if (!TextUtils.isEmpty(mDeviceInfo.getGcmID()))
                jsonObject.put("GCMRegistrationId", mDeviceInfo.getGcmID());
            if (!TextUtils.isEmpty(mDeviceInfo.getVersion()))
                jsonObject.put("AppVersion", mDeviceInfo.getVersion());
            if (!TextUtils.isEmpty(mDeviceInfo.getGoogleAdvertisingID()))
                jsonObject.put("AdvRegID", mDeviceInfo.getGoogleAdvertisingID());
            params = jsonObject.toString().trim();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest request = HttpClient.createRequest(false, isDownloadList, mContext, 1, url, headers, result.getSource(), params, this,
                300000);
        RequestQueue.getInstance(mContext).add(request, result.getSource().toString());
        result.setRequest(this);

    }

    @Override
    public void onResult(ApiEndpoint status) {
        // Each call creates a new LoginResponse and copies the credentials onto it, so the
        // listener receives them together with the device code.
        result = new LoginResponse();
        result.setStatus(status);
        result.setUserName(mUserName);
        result.setPassword(mPassword);
    }


}
