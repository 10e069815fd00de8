/*
 * Fetches a product resource from a path and a code, optionally with an encoded extra segment, and
 * reports the reply in a response that carries the given notification. onResult must precede run,
 * because run reads the response's source. run records the listener, picks one of two URL formats,
 * adds the shared headers plus a productCode header, and queues the request. onSuccess and onError
 * fill that response and notify the listener.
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

public class ProductApiRequest implements Task, ResultCallback {

	JobListener callback;
	Context context;
	/**
	 * Holds the constructor's userCode argument and fills the second slot of both formats.
	 */
	String courseCode;
	String path;
	NotificationResponse result;
	String optionalPath;
	PushNotification courseInfo;

	/**
	 * The arguments come in the order optionalPath, path, userCode, which differs from the order
	 * the URL formats use.
	 */
	public ProductApiRequest(String optionalPath, String path,
			String userCode, PushNotification courseInfo, Context context) {
		this.path = path;
		this.courseCode = userCode;
		this.context = context;
		this.optionalPath = optionalPath;
		this.courseInfo = courseInfo;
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

		// This URL stands unless optionalPath has text; a null or empty value keeps it.
		String url = apiRootUrl
				+ String.format(context.getResources().getString(
						StringRes.PRODUCT_PATH_FORMAT), path, courseCode);

		// With an optional path, the encoded value is appended to the URL
		if (!TextUtils.isEmpty(optionalPath)) {
			// Example: with path "p", code "c" and optionalPath "x", the alternate format receives
			// "p", "c" and the encoded "x", in that order.
			String encodedPath = HttpClient.encode(optionalPath);
			url = apiRootUrl
					+ String.format(context.getResources().getString(
							StringRes.PRODUCT_OPTIONAL_PATH_FORMAT), path,
							courseCode, encodedPath);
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
		// This header appears only in this request, and its value comes from AppUtils.
		headers1.put("productCode",
				AppUtils.getProductCode(context));
		// The last argument evaluates to 300000, and the body is empty.
		HttpRequest req = HttpClient.createRequest(false, forceRefresh, context,
				0, url, headers1, result.getSource(), "", this,300*1000);
		RequestQueue.getInstance(context).add(req, result.getSource().toString());
		result.setRequest(this);
	}

	@Override
	public void onResult(ApiEndpoint result) {

		// Each call creates a new response carrying the status and the stored notification.
		this.result = new NotificationResponse();
		this.result.setStatus(result);
		this.result.setNotificationVO(courseInfo);
	}
}
