/*
 * Requests one course's content of a given type for a user, optionally narrowed by an extra path
 * segment, and reports the reply through a response object. onResult must precede run, because run
 * reads the response's source for the request and its queue tag. run chooses between two URL
 * formats, adds the standard headers and queues the request. The completion handlers fill the same
 * response and pass it to the listener.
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
import app.network.RequestError;
import app.request.HttpRequest;
import res.StringRes;
import app.response.NotificationResponse;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

public class CourseTypeRequest implements Task, ResultCallback {

	JobListener callback;
	Context context;
	/**
	 * mCourseID, mUserCode and mType fill the path format in the order user code, course id, type.
	 */
	private String mCourseID;
	private String mUserCode;
	private String mType;
	NotificationResponse result;
	String optionalPath;

	/**
	 * The arguments arrive as user code, then id, then type, which differs from the order the
	 * format uses.
	 */
	public CourseTypeRequest(String userCode, String id, String type,
			String optionalPath, Context context) {
		this.context = context;
		this.mCourseID = id;
		this.mUserCode = userCode;
		this.mType = type;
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

		// This URL is always built first and is kept only when optionalPath is null or empty;
		// TextUtils.isEmpty treats both the same way.
		String url = apiRootUrl
				+ String.format(context.getResources().getString(
						StringRes.COURSE_TYPE_PATH), mUserCode, mCourseID,
						mType);

		// With an optional path, the encoded value is appended to the URL
		if (!TextUtils.isEmpty(optionalPath)) {
			// Example: with optionalPath "a b", the alternate format gets the same three values
			// plus the result of HttpClient.encode("a b") as its fourth argument.
			url = apiRootUrl
					+ String.format(
							context.getResources().getString(
									StringRes.COURSE_TYPE_OPTIONAL_PATH_FORMAT),
							mUserCode, mCourseID, mType, HttpClient.encode(optionalPath));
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

			// The last argument evaluates to 300000.
			HttpRequest req = HttpClient.createRequest(false, forceRefresh, context,
				0, url, headers1, result.getSource(), "", this,300*1000);
		// The queue tag is the text of the response's source.
		RequestQueue.getInstance(context).add(req, result.getSource().toString());
		result.setRequest(this);
	}

	@Override
	public void onResult(ApiEndpoint result) {
		// Each call replaces the response, and it sets only the status, with no notification
		// attached.
		this.result = new NotificationResponse();
		this.result.setStatus(result);
	}
}
