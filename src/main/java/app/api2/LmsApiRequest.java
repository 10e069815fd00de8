/*
 * Sends one request identified by a user code and a course code and reports the reply through an
 * AckResponse rather than a notification response. onResult must run before run, because run reads
 * the response's source for the request and its queue tag. run sets the listener, formats the URL,
 * adds the shared headers plus a fixed AppCode header, and queues the request. onSuccess and
 * onError write a code and message into the response before notifying the listener.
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
import app.response.AckResponse;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

public class LmsApiRequest implements Task, ResultCallback {

	/**
	 * An AckResponse, unlike the NotificationResponse used by the sibling requests.
	 */
	AckResponse result;
	JobListener callback;
	Context context;
	String courseCode;
	String userCode;

	public LmsApiRequest(String userCode, String courseCode, Context context) {
		this.userCode = userCode;
		this.courseCode = courseCode;
		this.context = context;
	}

	@Override
	public void onSuccess(Object data) {
		// Success always yields code 200, with the payload text as the message.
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
		String apiRootUrl = PrefsUtils
				.getString2(
						"pref_api_root_url",
						context.getResources().getString(StringRes.ROOT_URL),
						context);

		// The format receives the user code first and the course code second.
		String url = apiRootUrl
				+ String.format(context.getResources().getString(
						StringRes.LMS_PATH_FORMAT), userCode, courseCode);

		HashMap<String, String> headers1 = new HashMap<String, String>();

		headers1.put("appversion", AppUtils.getAppVersionName(context));
		headers1.put("AppId",
				context.getResources().getString(StringRes.APP_ID));
		headers1.put("DeviceCode", PrefsUtils.getString2(
				"pref_key_device_code", "", context));
		// This header is sent only by this request among those in this package, and its value is
		// fixed.
		headers1.put("AppCode", "LMS");
		headers1.put("Token", PrefsUtils.getString2(
				"pref_key_user_token", "", context));
			headers1.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(context)));
		// The fourth argument is 1 here, and the last evaluates to 300000.
		HttpRequest req = HttpClient.createRequest(false, forceRefresh, context,
				1, url, headers1, result.getSource(), "", this,300*1000);
		RequestQueue.getInstance(context).add(req, result.getSource().toString());
		// The response keeps a reference back to this task.
		result.setRequest(this);
	}

	@Override
	public void onResult(ApiEndpoint result) {
		this.result = new AckResponse();
		this.result.setStatus(result);
	}
}
