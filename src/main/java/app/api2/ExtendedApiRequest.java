/*
 * Fetches the resource named by a path, with an optional encoded extra segment, and returns the
 * reply in a response that carries the given notification. onResult must come before run, because
 * run reads the response's source. run saves the listener, chooses a URL format, adds the shared
 * headers and queues the request with this object as its callback. onSuccess and onError fill the
 * same response and notify the listener.
 */
package app.api2;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import app.api.JobListener;
import app.api.ResultCallback;
import app.api.Task;
import app.course.RequestQueue;
import app.error.ErrorHelper;
import app.http.HttpClient;
import app.model.PushNotification;
import app.network.RequestError;
import app.request.HttpRequest;
import res.StringRes;
import app.response.NotificationResponse;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

public class ExtendedApiRequest implements Task, ResultCallback {

	JobListener callback;
	Context context;
	String path;
	NotificationResponse result;
	/**
	 * Attached to every response that onResult creates.
	 */
	PushNotification courseInfo;
	String optionalPath;

	public ExtendedApiRequest(String path, String optionalPath,
			PushNotification responsemessagetypeone, Context context) {
		this.path = path;
		this.context = context;
		this.courseInfo = responsemessagetypeone;
		this.optionalPath = optionalPath;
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
		String apiRootUrl = PrefsUtils
				.getString2(
						"pref_api_root_url",
						context.getResources().getString(StringRes.ROOT_URL),
						context);

		// The plain format takes path as its only argument and is used unless optionalPath has
		// text.
		String url = apiRootUrl
				+ String.format(context.getResources().getString(
						StringRes.EXTENDED_PATH_FORMAT), path);

		// With an optional path, the encoded value is appended to the URL
		if (!TextUtils.isEmpty(optionalPath)) {
			// Example: with path "p" and optionalPath "x y", the alternate format receives "p" and
			// the result of HttpClient.encode("x y").
			url = apiRootUrl
					+ String.format(context.getResources().getString(
							StringRes.OPTIONAL_PATH_FORMAT), path,
							HttpClient.encode(optionalPath));
		}

		HashMap<String, String> headers1 = new HashMap<String, String>();

		headers1.put("appversion", AppUtils.getAppVersionName(context));
		headers1.put("AppId",
				context.getResources().getString(StringRes.APP_ID));
		headers1.put("DeviceCode", PrefsUtils.getString2(
				"pref_key_device_code", "", context));
		headers1.put("Token", PrefsUtils.getString2(
				"pref_key_user_token", "", context));
			headers1.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(context)));

			// The last argument evaluates to 300000, and the body is empty.
			HttpRequest req = HttpClient.createRequest(false, forceRefresh, context,
				0, url, headers1, result.getSource(), "", this,300*1000);
		RequestQueue.getInstance(context).add(req,
				result.getSource().toString());
		// The response keeps a reference to this task after queuing.
		result.setRequest(this);
	}

	@Override
	public void onResult(ApiEndpoint result) {

		// A fresh response is created on each call, with the status and the stored notification.
		this.result = new NotificationResponse();
		this.result.setStatus(result);
		this.result.setNotificationVO(courseInfo);
	}

}
