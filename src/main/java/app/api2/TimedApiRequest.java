/*
 * Sends one request to a fixed path under the bundled root and returns the reply in a response
 * that also echoes the two codes given at construction. onResult must run before run, because run
 * reads the response's source. run sets the listener, adds the shared headers and queues the
 * request with a smaller final argument than its siblings. The completion handlers fill the same
 * response and notify the listener.
 */
package app.api2;

import android.content.Context;

import java.util.HashMap;

import app.api.JobListener;
import app.api.ResultCallback;
import app.api.Task;
import app.course.RequestQueue;
import app.error.ErrorHelper;
import app.http.HttpClient;
import app.network.RequestError;
import app.request.HttpRequest;
import res.StringRes;
import app.response.NotificationResponse;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

public class TimedApiRequest implements Task, ResultCallback {

	NotificationResponse result;
	JobListener callback;
	Context context;
	/**
	 * Holds the constructor's userCode2 argument.
	 */
	String courseCode;
	String userCode;

	/**
	 * Neither code is used in the URL; both are only copied into the response by onResult.
	 */
	public TimedApiRequest(String userCode, String userCode2, Context context) {
		this.context = context;
		this.userCode = userCode;
		this.courseCode = userCode2;
	}

	@Override
	public void onSuccess(Object data) {

		result.setCode(200);
		result.setMessage(data.toString());
		callback.onJobFinished(result);
	}

	@Override
	public void onError(RequestError e) {
		result.setMessage(ErrorHelper.getErrorMessage(e, context));
		result.setCode(ErrorHelper.getErrorCode());
		callback.onJobFailed(result);
	}

	@Override
	public void run(boolean forceRefresh, JobListener callback) {
		this.callback = callback;
		// Uses the built-in root URL, not the stored preference
		String apiRootUrl = context.getResources().getString(
				StringRes.ROOT_URL);

		// The path string is appended as is, with no formatting.
		String url = apiRootUrl
				+ context.getResources().getString(StringRes.TIMED_PATH);

		HashMap<String, String> headers1 = new HashMap<String, String>();

		headers1.put("appversion", AppUtils.getAppVersionName(context));
		headers1.put("AppId",
				context.getResources().getString(StringRes.APP_ID));
		headers1.put("DeviceCode", PrefsUtils.getString2(
				"pref_key_device_code", "", context));
		headers1.put("Token", PrefsUtils.getString2(
				"pref_key_user_token", "", context));
			headers1.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(context)));
			// The last argument, 60*1000, evaluates to 60000, a fifth of the 300000 passed by the
			// other requests here.
			HttpRequest req = HttpClient.createRequest(false, forceRefresh, context,
				0, url, headers1, result.getSource(), "", this ,60*1000);
		RequestQueue.getInstance(context).add(req,
				result.getSource().toString());
		result.setRequest(this);
	}

	@Override
	public void onResult(ApiEndpoint result) {

		this.result = new NotificationResponse();
		this.result.setStatus(result);
		// The first constructor argument goes into message type one and the second into message
		// type two.
		this.result.setResponseMessageTypeOne(userCode);
		this.result.setResponseMessageTypeTwo(courseCode);
	}

}
