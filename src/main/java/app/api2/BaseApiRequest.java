/*
 * Sends one request to the base API path and returns the outcome to a job listener through a
 * shared response object. The caller must call onResult before run, because onResult creates the
 * response that run reads for its source tag and that both handlers later fill. run stores the
 * listener, builds the URL and headers, and queues the request with this object as its callback.
 * onSuccess or onError then writes a code and message into that response and passes it to the
 * listener.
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

public class BaseApiRequest implements Task, ResultCallback {

	private final Context mContext;
	/**
	 * Stays null until onResult runs, so run, onSuccess and onError all depend on that call having
	 * come first.
	 */
	NotificationResponse result;
	JobListener callback;

	public BaseApiRequest(Context context) {
		this.mContext = context;
	}

	@Override
	public void onSuccess(Object data) {

			// Success is reported as code 200, and the whole payload text becomes the message.
			result.setCode(200);
			result.setMessage(data.toString());
			callback.onJobFinished(result);
	}

	@Override
	public void onError(RequestError error) {
		// The message is built from the error and the context before the code is read from
		// ErrorHelper.
		result.setMessage(ErrorHelper.getErrorMessage(error, mContext));
		result.setCode(ErrorHelper.getErrorCode());
		callback.onJobFailed(result);
	}

	@Override
	public void run(boolean forceRefresh, JobListener callback) {
		this.callback = callback;
		// The root URL is read from the stored preference, with the bundled ROOT_URL string passed
		// as the fallback value.
		String apiRootUrl = PrefsUtils
				.getString2(
						"pref_api_root_url",
						mContext.getResources().getString(StringRes.ROOT_URL),
						mContext);

		String url = apiRootUrl
				+ mContext.getResources().getString(
						StringRes.BASE_PATH);

		HashMap<String, String> headers1 = new HashMap<String, String>();

		headers1.put("appversion", AppUtils.getAppVersionName(mContext));
		headers1.put("AppId",
				mContext.getResources().getString(StringRes.APP_ID));
		headers1.put("DeviceCode", PrefsUtils.getString2(
				"pref_key_device_code", "",mContext));
		headers1.put("Token", PrefsUtils.getString2(
				"pref_key_user_token", "", mContext));
			headers1.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(mContext)));
			// The last argument evaluates to 300000.
			HttpRequest req = HttpClient.createRequest(false, forceRefresh, mContext,
				0, url, headers1, result.getSource(), "", this,300*1000);
		// The queue entry is tagged with the text of the response's source.
		RequestQueue.getInstance(mContext).add(req,
				result.getSource().toString());
		result.setRequest(this);
	}

	
	@Override
	public void onResult(ApiEndpoint result) {
		this.result = new NotificationResponse();
		this.result.setStatus(result);
	}
}
