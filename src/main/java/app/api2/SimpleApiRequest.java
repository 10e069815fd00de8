/*
 * Sends one request to a path format filled with a caller-given path and reports the reply to a
 * job listener through a response object. onResult must come before run, because run reads the
 * response's source to build the request and its queue tag. run stores the listener, composes the
 * URL from the stored or bundled root, adds the shared headers and queues the request. onSuccess
 * writes code 200 and the payload text, and onError writes the helper's message and code, before
 * the listener is told.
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

public class SimpleApiRequest implements Task, ResultCallback {

	private static final String TAG = "n";
	NotificationResponse result;
	JobListener callback;
	Context context;
	/**
	 * The single value passed to the path format.
	 */
	String path;

	public SimpleApiRequest(String path, Context context) {
		this.path = path;
		this.context = context;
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
		// The stored root preference is used, with the bundled ROOT_URL as its fallback.
		String apiRootUrl = PrefsUtils
				.getString2(
						"pref_api_root_url",
						context.getResources().getString(StringRes.ROOT_URL),
						context);

		String url = apiRootUrl
				+ String.format(context.getResources().getString(
						StringRes.PATH_FORMAT), path);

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
		RequestQueue.getInstance(context).add(req, result.getSource().toString());
		// The response keeps a reference to this task.
		result.setRequest(this);
	}

	@Override
	public void onResult(ApiEndpoint result) {
		// Each call replaces the response, and it sets only the status.
		this.result = new NotificationResponse();
		this.result.setStatus(result);
	}
}
