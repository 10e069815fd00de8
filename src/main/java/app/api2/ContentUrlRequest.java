/*
 * Requests the content URL for one access path, optionally scoped to a user code. onResult must be
 * called before run, because run reads contentModel, which only onResult creates. run builds the
 * URL, adds the common headers and queues the request with an empty body. onSuccess turns a reply
 * holding ContentUrl into a finished job, copying token and subtitle fields when present; any
 * other reply fails the job.
 */
package app.api2;

import android.content.Context;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

import com.quanenia.mtroboassessment.R;
import app.api.JobListener;
import app.api.ResultCallback;
import app.api.Task;
import app.course.RequestQueue;
import app.error.ErrorHelper;
import app.network.RequestError;
import app.http.HttpClient;
import app.request.HttpRequest;
import app.response.TokenResponse;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

public class ContentUrlRequest implements Task , ResultCallback {

    public ContentUrlRequest(String accessPath,String userCode,Context context) {
        // The path is encoded once here with URLEncoder, so "a b/c" is stored as "a+b%2Fc", and
        // run inserts it into the URL without encoding it again.
        this.mAccessPath = URLEncoder.encode(accessPath);
        mContext         = context;
        mUserCode        =userCode;
    }

    @Override
    public void onSuccess(Object obj) {
        // The reply must be a JSONObject; any other type throws ClassCastException here.
        JSONObject data=(JSONObject) obj;

        // A reply without ContentUrl fails the job with only the endpoint status set. Once
        // ContentUrl is found, the code is 200 and each optional field is copied only when its key
        // exists.
        if (data.has("ContentUrl")){
            contentModel.setCode(200);
            try {
                contentModel.setMessage(data.getString("ContentUrl"));

                if (data.has("hasToken")){
                    contentModel.setIsHasToken(data.getBoolean("hasToken"));
                }

                if (data.has("Token")){
                    contentModel.setToken(data.getString("Token"));
                }

                if (data.has("SubtitleUrl")){
                    contentModel.setSubTitlePath(data.getString("SubtitleUrl"));
                }
                listener.onJobFinished(contentModel);
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            listener.onJobFailed(contentModel);
        }
    }

    @Override
    public void onError(RequestError error) {
          contentModel.setMessage(ErrorHelper.getErrorMessage(error, mContext));
          contentModel.setCode(ErrorHelper.getErrorCode());
          listener.onJobFailed(contentModel);
    }


    JobListener listener;

    @Override
    public void run(boolean showCache, JobListener callback) {
        listener=callback;
        String url = PrefsUtils.getString2("pref_api_root_url", mContext
                                 .getResources().getString
                                 (R.string.api_base_url_dev), mContext)
                                 + String.format(mContext.getResources().getString
                                 (R.string.api_content_url),mAccessPath);

        // A non-empty user code switches to the second format, which takes the access path and
        // then the user code; the user code is not encoded.
        if (!TextUtils.isEmpty(mUserCode)){
            url=PrefsUtils.getString2("pref_api_root_url", mContext
                            .getResources().getString
                            (R.string.api_base_url_dev), mContext)
                            + String.format(mContext.getResources().getString
                            (R.string.api_content_url_with_usercode),mAccessPath,mUserCode);
        }

        // The body is empty; every parameter travels in the URL.
        String json="";

        HashMap<String,String> headers=new HashMap<>();
        headers.put("appversion", AppUtils.getAppVersionName(mContext));
        headers.put("AppId", mContext.getResources().getString(R.string.app_id));
        headers.put("DeviceCode", PrefsUtils.getString2("pref_key_device_code","", mContext));
        headers.put("Token", PrefsUtils.getString2("pref_key_user_token","", mContext));
        headers.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(mContext)));

        HttpRequest request= HttpClient.createRequest(false,showCache,mContext, 0,url,
            headers,contentModel.getSource(),json  , ContentUrlRequest.this,300000);
        RequestQueue.getInstance(mContext).add(request,contentModel.getSource().toString());
        contentModel.setRequest(ContentUrlRequest.this);
    }




    private Context   mContext;
    /**
     * Created by onResult; it carries the status, result and token data that the listener
     * receives.
     */
    TokenResponse     contentModel;


    @Override
    public void onResult(ApiEndpoint endpoint) {
        contentModel=new TokenResponse();
        contentModel.setStatus(endpoint);
    }

    private String mUserCode;
    private String mAccessPath;
}
