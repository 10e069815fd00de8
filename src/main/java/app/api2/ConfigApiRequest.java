/*
 * Sends one request to the config path and returns the result through a response that also carries
 * the notification given at construction. onResult must be called before run: it creates the
 * response, and run reads that response's source. run saves the listener, adds the shared headers
 * (app version, app id, stored device code and token, institution id) and queues the request. The
 * handlers write a code and message into the same response and report it to the listener.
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
import app.model.PushNotification;
import app.network.RequestError;
import app.request.HttpRequest;
import res.StringRes;
import app.response.NotificationResponse;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

public class ConfigApiRequest implements Task, ResultCallback {

	NotificationResponse result;
	JobListener callback;
	Context context;
	/**
	 * Kept only so that onResult can attach it to each new response.
	 */
	PushNotification courseInfo;
	String path;

	public ConfigApiRequest(String path,
			PushNotification responsemessagetypeone, Context context) {
		this.path = path;
		this.context = context;
		this.courseInfo = responsemessagetypeone;
	}

	@Override
	public void onSuccess(Object data) {

		// Any success is reported as code 200, with the payload's text as the message.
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
		// The stored preference supplies the root, and the bundled ROOT_URL is given as its
		// fallback.
		String apiRootUrl = PrefsUtils
				.getString2(
						"pref_api_root_url",
						context.getResources().getString(StringRes.ROOT_URL),
						context);

		String url = apiRootUrl
				+ String.format(context.getResources().getString(
						StringRes.CONFIG_PATH));

		HashMap<String, String> headers1 = new HashMap<String, String>();

		headers1.put("appversion", AppUtils.getAppVersionName(context));
		headers1.put("AppId",
				context.getResources().getString(StringRes.APP_ID));
		headers1.put("DeviceCode", PrefsUtils.getString2(
				"pref_key_device_code", "", context));
		headers1.put("Token", PrefsUtils.getString2(
				"pref_key_user_token", "", context));
			headers1.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(context)));

			// The last argument, 60000*5, evaluates to 300000, the same value the sibling requests
			// write as 300*1000.
			HttpRequest req = HttpClient.createRequest(false, forceRefresh, context,
				0, url, headers1, result.getSource(), "", this , 60000*5);
		RequestQueue.getInstance(context).add(req,
				result.getSource().toString());
		// After queuing, the response keeps a reference back to this task.
		result.setRequest(this);
	}

	@Override
	public void onResult(ApiEndpoint result) {

		// A new response is created on each call, so any earlier response object is no longer the
		// one that later completion handlers fill.
		this.result = new NotificationResponse();
		this.result.setStatus(result);
		this.result.setNotificationVO(courseInfo);
	}

}
