package app.response;

import app.api.Job;
import app.api.Task;
import app.ui.ApiEndpoint;

/**
 * Job result for an email login. getCode maps to the code, getMessage to the message and getRequestId to
 * the request id. The code is 0 and the strings are null until their setters are called.
 */
public class EmailLoginResponse implements Job {
	
	    private int mCode;
	    private String mEmailID;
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

		public String getEmailID() {
			return mEmailID;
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

		public void setStatus(ApiEndpoint status) {
			this.status = status;
		}

		public void setRequest(Task mRequest) {
			this.mRequest = mRequest;
		}

		public void setEmailID(String mEmailID) {
			this.mEmailID = mEmailID;
		}

		public void setPassword(String mPassword) {
			this.mPassword = mPassword;
		}

		public void setUserName(String mUserName) {
			this.mUserName = mUserName;
		}


	        
	

}
