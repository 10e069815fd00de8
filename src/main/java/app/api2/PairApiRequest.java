/*
 * Sends one request built from a user code and a course code and returns the reply to a job
 * listener through a response object. onResult must be called first, because run reads the
 * response's source when it creates and tags the request. run stores the listener, formats the URL
 * from the stored or bundled root, adds the shared headers and queues the request. The completion
 * handlers fill the same response with a code and message and pass it on.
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

public class PairApiRequest implements Task, ResultCallback {

	JobListener callback;
	/**
	 * Used for resources, preferences and error text, and assigned only once, in the constructor.
	 */
	private final Context mContext;
	NotificationResponse result;
	String userCode;
	String courseCode;


	public PairApiRequest(String userCode, String courseCode, Context context) {
		this.mContext = context;
		this.userCode = userCode;
		this.courseCode = courseCode;
	}

	@Override
	public void onSuccess(Object data) {

		// The code is fixed at 200, and the message is the payload's text.
		result.setCode(200);
		result.setMessage(data.toString());
		callback.onJobFinished(result);
	}

	@Override
	public void onError(RequestError e) {
		result.setMessage(ErrorHelper.getErrorMessage(e, mContext));
		result.setCode(ErrorHelper.getErrorCode());
		callback.onJobFailed(result);
	}

	@Override
	public void run(boolean forceRefresh, JobListener callback) {
		this.callback = callback;
		// The stored root preference is read, with the bundled ROOT_URL passed as its fallback.
		String apiRootUrl = PrefsUtils
				.getString2(
						"pref_api_root_url",
						mContext.getResources().getString(StringRes.ROOT_URL),
						mContext);

		// The format takes userCode first and courseCode second, the same order as the
		// constructor.
		String url = apiRootUrl
				+ String.format(mContext.getResources().getString(
						StringRes.PAIR_PATH_FORMAT),
						userCode, courseCode);

		HashMap<String, String> headers1 = new HashMap<String, String>();

		headers1.put("appversion", AppUtils.getAppVersionName(mContext));
		headers1.put("AppId",
				mContext.getResources().getString(StringRes.APP_ID));
		headers1.put("DeviceCode", PrefsUtils.getString2(
				"pref_key_device_code", "", mContext));
		headers1.put("Token", PrefsUtils.getString2(
				"pref_key_user_token", "", mContext));
			headers1.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(mContext)));
			// The last argument evaluates to 300000.
			HttpRequest req = HttpClient.createRequest(false, forceRefresh, mContext,
				0, url, headers1, result.getSource(), "", this,300*1000);
		RequestQueue.getInstance(mContext).add(req,
				result.getSource().toString());
		// The response keeps a reference to this task after queuing.
		result.setRequest(this);
	}

	@Override
	public void onResult(ApiEndpoint result) {
		this.result = new NotificationResponse();
		this.result.setStatus(result);

	}

}
