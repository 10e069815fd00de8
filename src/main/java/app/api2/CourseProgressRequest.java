/*
 * Fetches progress for one user and course and passes the server's reply, as text, to a
 * JobListener inside a NotificationResponse. onResult must be called before run, because it
 * creates the response whose source run uses and which the callbacks later fill. run queues the
 * request with this object as the callback, and then onSuccess or onError completes the response
 * and notifies the listener.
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

public class CourseProgressRequest implements Task, ResultCallback {

    private String mUserCode;
    private String mCourseCode;
    private Context mContext;
    NotificationResponse request;
    JobListener callback;
    /**
     * Boxed, but always set from a primitive in the constructor, so it is never null and toString
     * in run yields "true" or "false".
     */
    Boolean forceFlag;

    public CourseProgressRequest(String usercode, String courseCode, boolean forceFlag, Context context) {
        this.mUserCode = usercode;
        this.mCourseCode = courseCode;
        this.mContext = context;
        this.forceFlag = forceFlag;
    }

    @Override
    public void onSuccess(Object result) {
        request.setCode(200);
        // Any result type is accepted; its toString is stored as the message.
        request.setMessage(result.toString());
        callback.onJobFinished(request);
    }

    @Override
    public void onError(RequestError error) {
        request.setMessage(ErrorHelper.getErrorMessage(error, mContext));
        request.setCode(ErrorHelper.getErrorCode());
        callback.onJobFailed(request);
    }

    @Override
    public void run(boolean invalidateCache, JobListener callback) {
        this.callback = callback;
        // User code, course code and the flag fill the format in that order. For example, a format
        // ending "%s/%s/%s" with "U1", "C1" and true ends in "U1/C1/true".
        String url = PrefsUtils.getString2("pref_api_root_url", mContext.getResources().getString(StringRes.ROOT_URL), mContext) +
                String.format(mContext.getResources().getString(StringRes.courseProgressFormat), this.mUserCode, this.mCourseCode, forceFlag.toString());
        HashMap<String, String> params = new HashMap<>();
        params.put("appversion", AppUtils.getAppVersionName(mContext));
        params.put("AppId", mContext.getResources().getString(StringRes.APP_ID));
        // A missing device code or token is sent as an empty string, so both parameters are always
        // present.
        params.put("DeviceCode", PrefsUtils.getString2("pref_key_device_code", "", mContext));
        params.put("Token", PrefsUtils.getString2("pref_key_user_token", "", mContext));
        params.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(mContext)));

        HttpRequest httpRequest = HttpClient.createRequest(false, invalidateCache, mContext, 1, url,
                params, request.getSource(), "", this, 60000);
        RequestQueue.getInstance(mContext).add(httpRequest, request.getSource().toString());
        request.setRequest(this);
    }


    @Override
    public void onResult(ApiEndpoint apiEndpoint) {
        request = new NotificationResponse();
        request.setStatus(apiEndpoint);
    }
}
