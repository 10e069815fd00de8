/*
 * Registers a user by sending a JSON body built from a profile, and on success returns the
 * profile's email and password alongside the server's message. onResult must be called before run,
 * because it creates the response that run reads for its source. run adds headers that include the
 * profile's one-time code, builds the body from the profile's non-empty fields and queues the
 * request with this object as its callback. onSuccess reads the reply as a JSON object, while
 * onError copies the helper's message and code.
 */
package app.api2;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.JobListener;
import app.api.ResultCallback;
import app.api.Task;
import app.course.RequestQueue;
import app.error.ErrorHelper;
import app.http.HttpClient;
import app.model.UserProfile;
import app.network.RequestError;
import app.request.HttpRequest;
import res.StringRes;
import app.response.ResetPasswordResponse;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

public class UserRegistrationRequest implements Task, ResultCallback {

	JobListener callback;
	private Context mContext;
	/**
	 * The profile supplies both the request body and the values that onSuccess copies into the
	 * response.
	 */
	private UserProfile mUSerVo;

	ResetPasswordResponse result;

	public UserRegistrationRequest(UserProfile mUSerVo, Context mContext) {
		this.mUSerVo = mUSerVo;
		this.mContext = mContext;
	}

	@Override
	public void onSuccess(Object data) {
		// Code 200 is set before the reply is inspected, so it stays 200 even when no Success key
		// is present.
		result.setCode(200);
		JSONObject jobj = (JSONObject) data;

		// Without a Success key, no message, user name or password is set, but the listener is
		// still told that the job finished.
		if (jobj.has("Success")) {
			try {
				result.setUserName(mUSerVo.getEmailId());
				result.setPassword(mUSerVo.getPassword());
				// If reading the string fails, the user name and password already set remain and
				// the message stays unset; the exception is only printed.
				result.setMessage(jobj.getString("Success"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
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
		String apiRootUrl = PrefsUtils
				.getString2(
						"pref_api_root_url",
						mContext.getResources().getString(StringRes.ROOT_URL),
						mContext);

		String url = apiRootUrl
				+ String.format(mContext.getResources().getString(
						StringRes.USER_REGISTRATION_PATH));

		HashMap<String, String> headers1 = new HashMap<String, String>();

		headers1.put("appversion", AppUtils.getAppVersionName(mContext));
		headers1.put("AppId",
				mContext.getResources().getString(StringRes.APP_ID));
		// Unlike the other requests here, no Token or InstitutionId header is added; the otp
		// header is added instead.
		headers1.put("DeviceCode",
				PrefsUtils.getString2("pref_key_device_code", "", mContext));
		headers1.put("otp", mUSerVo.getStrOTP());

		String s;

		// Request body holds only the fields that are set
		try {
			JSONObject rawJsonBody = new JSONObject();

			// Each field is included only when TextUtils.isEmpty is false, so a profile with only
			// an email and password yields just UserName, EmailId and Password.
			if (!TextUtils.isEmpty(mUSerVo.getFName()))
				rawJsonBody.put("FirstName", mUSerVo.getFName());

			if (!TextUtils.isEmpty(mUSerVo.getLName()))
				rawJsonBody.put("LastName", mUSerVo.getLName());

			// The email fills both UserName and EmailId, so both keys are either present or absent
			// together.
			if (!TextUtils.isEmpty(mUSerVo.getEmailId()))
				rawJsonBody.put("UserName", mUSerVo.getEmailId());

			if (!TextUtils.isEmpty(mUSerVo.getEmailId()))
				rawJsonBody.put("EmailId", mUSerVo.getEmailId());

			if (!TextUtils.isEmpty(mUSerVo.getContactNo1()))
				rawJsonBody.put("ContactNo1", mUSerVo.getContactNo1());
			if (!TextUtils.isEmpty(mUSerVo.getPassword()))
				rawJsonBody.put("Password", mUSerVo.getPassword());
			if (!TextUtils.isEmpty(mUSerVo.getSchoolName()))
				rawJsonBody.put("SchoolName", mUSerVo.getSchoolName());
			if (!TextUtils.isEmpty(mUSerVo.getPromoCode()))
				rawJsonBody.put("PromoCode", mUSerVo.getPromoCode());
			s = rawJsonBody.toString().trim();
		} catch (JSONException e) {
			e.printStackTrace();
			// If building the JSON fails, an empty body is sent rather than the request being
			// dropped.
			s = "";
		}
		// The fourth argument is 1, the body is the JSON text and the last argument evaluates to
		// 300000.
		HttpRequest req = HttpClient.createRequest(false, forceRefresh, mContext,
				1, url, headers1, result.getSource(), s,
				this ,300*1000);
		RequestQueue.getInstance(mContext).add(req,
				result.getSource().toString());
		result.setRequest(this);
	}

	@Override
	public void onResult(ApiEndpoint result) {
		// Each call creates a new response of the reset-password type, and it sets only the
		// status.
		this.result = new ResetPasswordResponse();
		this.result.setStatus(result);
	}
}
