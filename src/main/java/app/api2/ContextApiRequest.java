/*
 * Sends one request to the context path and reports the result to a job listener through a
 * response object. onResult has to run first, because it creates the response that run uses for
 * the request's source and queue tag. run records the listener, composes the URL from the stored
 * or bundled root, attaches the standard headers and queues the request. On completion, onSuccess
 * sets code 200 and the payload text, and onError sets the helper's message and code; either one
 * then notifies the listener.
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

public class ContextApiRequest implements Task, ResultCallback {

	/**
	 * Set by run and used by both completion handlers, so a reply that arrives before run has been
	 * called has no listener to notify.
	 */
	JobListener callback;
	Context context;

	NotificationResponse result;

	public ContextApiRequest(Context context) {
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
		// The stored preference is read first, with the bundled ROOT_URL as its fallback.
		String apiRootUrl = PrefsUtils
				.getString2(
						"pref_api_root_url",
						context.getResources().getString(StringRes.ROOT_URL),
						context);

		String url = apiRootUrl
				+ String.format(context.getResources().getString(
						StringRes.CONTEXT_PATH));

		HashMap<String, String> headers1 = new HashMap<String, String>();

		headers1.put("appversion", AppUtils.getAppVersionName(context));
		headers1.put("AppId",
				context.getResources().getString(StringRes.APP_ID));
		headers1.put("DeviceCode", PrefsUtils.getString2(
				"pref_key_device_code", "", context));
		headers1.put("Token", PrefsUtils.getString2(
				"pref_key_user_token", "", context));
			headers1.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(context)));
		// This call passes 1 as the fourth argument, where most sibling requests pass 0, and it
		// sends an empty body.
		HttpRequest req = HttpClient.createRequest(false, forceRefresh, context,
				1, url, headers1, result.getSource(), "", this,300*1000);
		RequestQueue.getInstance(context).add(req,
				result.getSource().toString());
		// The response points back to this task once the request is queued.
		result.setRequest(this);
	}

	@Override
	public void onResult(ApiEndpoint result) {
		this.result = new NotificationResponse();
		this.result.setStatus(result);
	}
}
