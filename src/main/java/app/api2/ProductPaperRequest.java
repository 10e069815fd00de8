/*
 * Fetches a product paper for one user and product, optionally for a given question sequence.
 * onResult creates the shared NotificationResponse and attaches the PushNotification passed in, so
 * the listener gets it back with the result. run, which needs that response, builds the URL, adds
 * the common headers and queues a request with an empty body. onSuccess and onError fill the same
 * response.
 */
package app.api2;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import com.quanenia.mtroboassessment.R;
import app.api.JobListener;
import app.api.ResultCallback;
import app.api.Task;
import app.course.RequestQueue;
import app.error.ErrorHelper;
import app.network.RequestError;
import app.model.PushNotification;
import app.http.HttpClient;
import app.request.HttpRequest;
import app.response.NotificationResponse;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

public class ProductPaperRequest implements Task,ResultCallback {


    /**
     * Only stores the values; nothing is built until run, and the paper object is kept by
     * reference.
     */
    public ProductPaperRequest(String userCode,String productCode,String questionSequence,PushNotification paper,Context context) {
        this.context     = context;
        this.mProductCode= productCode;
        this.mUserCode   = userCode;
        this.questionSequence=questionSequence;
        this.paper=paper;
    }

    @Override
    public void onSuccess(Object data) {
        request.setCode(200);
        request.setMessage(data.toString());
        listener.onJobFinished(request);
    }

    @Override
    public void onError(RequestError error) {
        request.setMessage(ErrorHelper.getErrorMessage(error, context));
        request.setCode(ErrorHelper.getErrorCode());
        listener.onJobFailed(request);
    }

    JobListener listener;

    @Override
    public void run(boolean showCache, JobListener callback) {
        listener=callback;
        // The default URL fills the product paper format with the user code and then the product
        // code, neither encoded here.
        String url = PrefsUtils.getString2("pref_api_root_url", context
                                                   .getResources().getString
                                                   (R.string.api_base_url_dev), context)
                                                    + String.format(context.getResources().getString
                                                   (R.string.api_product_paper),mUserCode,mProductCode);


        // A non-empty sequence is URL-encoded and added as a third format argument. The field
        // keeps the unencoded form.
        if (!TextUtils.isEmpty(questionSequence)){
            String encodedSequence=HttpClient.encode(questionSequence);
            url =PrefsUtils.getString2("pref_api_root_url", context
                    .getResources().getString
                    (R.string.api_base_url_dev), context)
                    + String.format(context.getResources().getString
                    (R.string.api_product_paper_seq),mUserCode,mProductCode,encodedSequence);

        }


        HashMap<String,String> headers=new HashMap<>();
        headers.put("appversion", AppUtils.getAppVersionName(context));
        headers.put("AppId", context.getResources().getString(R.string.app_id));
        headers.put("DeviceCode", PrefsUtils.getString2("pref_key_device_code","", context));
        headers.put("Token", PrefsUtils.getString2("pref_key_user_token","", context));
        headers.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(context)));
        // The body is empty; every parameter travels in the URL.
        String json="";

        HttpRequest promotionNtReq= HttpClient.createRequest(false,showCache,context, 0,url,
                headers,this.request.getSource(),json  ,ProductPaperRequest.this,60000);
        RequestQueue.getInstance(context).add(promotionNtReq,this.request.getSource().toString());
        this.request.setRequest(ProductPaperRequest.this);

    }




    Context   context;

    /**
     * Holds the response, not an HTTP request; it is created in onResult and read by run,
     * onSuccess and onError.
     */
    NotificationResponse request;
    PushNotification paper;
    private String mUserCode;

    private String mProductCode;
    String questionSequence;

    @Override
    public void onResult(ApiEndpoint endpoint) {
        request=new NotificationResponse();
        request.setStatus(endpoint);
        // The paper is attached each time onResult runs, so a fresh response still carries it.
        request.setNotificationVO(paper);
    }
}
