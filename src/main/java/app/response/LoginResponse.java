package app.response;

import app.api.Job;
import app.api.Task;
import app.ui.ApiEndpoint;

/**
 * Job result for a login request. getCode maps to the code, getMessage to the message and getRequestId
 * to the request id. The code is 0 until setCode is called.
 */
public class LoginResponse implements Job {
	
	 private int mCode;
	    private String mMessage;
	    private String mPassword;
	    private String mRequestId;
	    private Task mRequest;
	    private String mUserName;
	    ApiEndpoint status;
	    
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

		public String getPassword() {
			return mPassword;
		}

		public String getUserName() {
			return mUserName;
		}

		public void setCode(int mCode) {
			this.mCode = mCode;
		}

		public void setMessage(String mMessage) {
			this.mMessage = mMessage;
		}

		public void setPassword(String mPassword) {
			this.mPassword = mPassword;
		}

		public void setStatus(ApiEndpoint status) {
			this.status = status;
		}

		public void setRequest(Task mRequest) {
			this.mRequest = mRequest;
		}

		public void setUserName(String mUserName) {
			this.mUserName = mUserName;
		}



	

}
