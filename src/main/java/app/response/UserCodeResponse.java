package app.response;

import app.api.Job;
import app.api.Task;
import app.ui.ApiEndpoint;

/**
 * Job result carrying a user code and a product code. getCode maps to the code, getMessage to the
 * message and getRequestId to the request id. Both codes are null until set. It is a
 * NotificationResponse, so a push listener reads the notification it was fetched for.
 */
public class UserCodeResponse extends NotificationResponse {
	ApiEndpoint status;
    private int mCode;
    private String mMessage;
    private String mProductCode;
    private String mRequestId;
    private Task mRequest;
    private String mUserCode;
    
    
    @Override
   	public Task getRequest() {
   		return mRequest;
   	}

   	@Override
   	public String getMessage() {
   		return mMessage;
   	}

   	@Override
   	public ApiEndpoint getSource() {
   		return status;
   	}

   	@Override
   	public int getCode() {
   		return mCode;
   	}

   	@Override
   	public String getRequestId() {
   		return mRequestId;
   	}

	public String getProductCode() {
		return mProductCode;
	}

	public String getUserCode() {
		return mUserCode;
	}

	public void setCode(int mCode) {
		this.mCode = mCode;
	}

	public void setMessage(String mMessage) {
		this.mMessage = mMessage;
	}

	@Override
	public void setRequestId(String mRequestId) {
		this.mRequestId = mRequestId;
	}

	public void setProductCode(String mProductCode) {
		this.mProductCode = mProductCode;
	}

	public void setStatus(ApiEndpoint status) {
		this.status = status;
	}

	public void setRequest(Task mRequest) {
		this.mRequest = mRequest;
	}

	public void setUserCode(String mUserCode) {
		this.mUserCode = mUserCode;
	}

	
}
