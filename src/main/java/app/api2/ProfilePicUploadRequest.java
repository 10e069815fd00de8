/*
 * Uploads profile picture data for a user as a JSON body and reports the outcome to a JobListener.
 * onResult must be called before run, because it creates the NotificationResponse that run reads
 * for the request source and queue tag. run builds the body with buildProfileJson, adds token and
 * device headers, and queues the request. onSuccess or onError then fill the response and notify
 * the listener saved by run.
 */
package app.api2;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.JobListener;
import app.api.ResultCallback;
import app.api.Task;
import app.course.RequestQueue;
import app.response.NotificationResponse;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;
import res.StringRes;
import app.network.RequestError;
import app.request.HttpRequest;
import app.error.ErrorHelper;
import app.http.HttpClient;

public class ProfilePicUploadRequest implements Task, ResultCallback {

    JobListener callback;
    NotificationResponse result;
    private Context mContext;
    private String mFileData;
    private String mUserId;

    /**
     * fileData goes into the body as given, with no encoding applied here.
     */
    public ProfilePicUploadRequest(String fileData,String userId, Context context) {

      mFileData = fileData;
       mUserId = userId;
        mContext = context;
    }

    /**
     * Both fields are put unconditionally; with org.json a null value removes the key, so a null
     * user id or file data leaves that key out. A JSONException is printed, and whatever was added
     * before it is returned.
     */
    private String buildProfileJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserCode", mUserId);
            jsonObject.put("ProfilePic", mFileData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void onSuccess(Object object) {
        result.setCode(200);
        result.setMessage(object.toString());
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
        // The upload path is appended without formatting.
        String url = PrefsUtils.getString2("pref_api_root_url", mContext.getResources().getString(StringRes.ROOT_URL), mContext)
                + mContext.getResources().getString(StringRes.profile_pic_upload_url);
        String params =buildProfileJson();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("appversion", AppUtils.getAppVersionName(mContext));
        headers.put("AppId", mContext.getResources().getString(StringRes.APP_ID));
        headers.put("DeviceCode", PrefsUtils.getString2("pref_key_device_code", "", mContext));


            // Token and DeviceCode fall back to an empty string when not stored.
            headers.put("Token", PrefsUtils.getString2("pref_key_user_token", "",mContext));
        headers.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(mContext)));

        HttpRequest request = HttpClient.createRequest(false, isDownloadList, mContext, 1, url, headers, result.getSource(), params, this,
                60000);
        RequestQueue.getInstance(mContext).add(request, result.getSource().toString());
        result.setRequest(this);

    }

    @Override
    public void onResult(ApiEndpoint status) {
        result = new NotificationResponse();
        result.setStatus(status);

    }


}
