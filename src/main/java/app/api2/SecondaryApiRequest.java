/*
 * Sends one request to the secondary path format filled with a caller-given path, and returns the
 * reply in a response that carries the notification passed in. onResult has to be called before
 * run, because run needs the response's source to create and tag the request. run saves the
 * listener, adds the shared headers and queues the request with this object as its callback. The
 * handlers then set a code and message on the same response and report it to the listener.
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

public class SecondaryApiRequest implements Task, ResultCallback {

	NotificationResponse result;
	JobListener callback;
	Context context;
	/**
	 * Attached to every response that onResult builds.
	 */
	PushNotification courseInfo;
	String path;

	public SecondaryApiRequest(String path,
			PushNotification responsemessagetypetwo, Context context) {
		this.path = path;
		this.context = context;
		this.courseInfo = responsemessagetypetwo;
	}

	@Override
	public void onSuccess(Object data) {
		// Any success becomes code 200, with the payload text as the message.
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

		// The format receives path as its only argument.
		String url = apiRootUrl
				+ String.format(context.getResources().getString(
						StringRes.SECONDARY_PATH_FORMAT), path);

		HashMap<String, String> headers1 = new HashMap<String, String>();

		headers1.put("appversion", AppUtils.getAppVersionName(context));
		headers1.put("AppId",
				context.getResources().getString(StringRes.APP_ID));
		headers1.put("DeviceCode", PrefsUtils.getString2(
				"pref_key_device_code", "", context));
		headers1.put("Token", PrefsUtils.getString2(
				"pref_key_user_token", "", context));
			headers1.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(context)));
			// The last argument evaluates to 300000.
			HttpRequest req = HttpClient.createRequest(false, forceRefresh, context,
				0, url, headers1, result.getSource(), "", this,300*1000);
		RequestQueue.getInstance(context).add(req,
				result.getSource().toString());
		// The response keeps a reference back to this task once the request is queued.
		result.setRequest(this);
	}

	@Override
	public void onResult(ApiEndpoint result) {

		// A fresh response replaces any earlier one, carrying the status and the stored
		// notification.
		this.result = new NotificationResponse();
		this.result.setStatus(result);
		this.result.setNotificationVO(courseInfo);
	}

}
