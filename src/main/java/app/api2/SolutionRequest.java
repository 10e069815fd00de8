/*
 * Requests the solution for one question and reports the reply to a JobListener. onResult must be
 * called before run, since it creates the NotificationResponse whose source run uses for the
 * request and queue tag. run fills the solution path from the question id, title and two flags,
 * adds token, device and IsSolution headers, and queues the request. onSuccess or onError then
 * fill the response and notify the listener.
 */
package app.api2;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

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

public class SolutionRequest implements Task, ResultCallback {
    private static final String TAG = "h";
    JobListener callback;
    NotificationResponse result;
    String itemId;
    Context context;
    boolean flagA;
    boolean flagB;
    String title;
    int solutionId;

    /**
     * The isSolution int is only sent as a header, never placed in the URL.
     */
    public SolutionRequest(String quesId, String quesName, boolean flgA, boolean flgb, int isSolution, Context context) {
        flagA = flgA;
        flagB = flgb;
        itemId = quesId;
        this.context = context;
        title = quesName;
        solutionId = isSolution;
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
        // Placeholders are filled with id, title, then the two flags as "true" or "false". The
        // title is percent-encoded before it is inserted.
        String url = PrefsUtils.getString2("pref_api_root_url", context.getResources().getString(StringRes.ROOT_URL), context)
                + String.format(context.getResources().getString(StringRes.solution_url), itemId, Uri.encode(title), String.valueOf(flagA), String.valueOf(flagB));
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("appversion", AppUtils.getAppVersionName(context));
        headers.put("AppId", context.getResources().getString(StringRes.APP_ID));
        headers.put("DeviceCode", PrefsUtils.getString2("pref_key_device_code", "", context));


        // Token defaults to an empty string when no token is stored.
        headers.put("Token", PrefsUtils.getString2("pref_key_user_token", "",context));
        // IsSolution carries the int as decimal text, so 1 becomes "1".
        headers.put("IsSolution", String.valueOf(solutionId));
        headers.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(context)));

        HttpRequest request = HttpClient.createRequest(false, isDownloadList, context, 0, url, headers, result.getSource(), "", this,
                300000);
        RequestQueue.getInstance(context).add(request, result.getSource().toString());
        result.setRequest(this);

    }

    @Override
    public void onResult(ApiEndpoint status) {
        result = new NotificationResponse();
        result.setStatus(status);
    }


}
