/*
 * Holds a token request's outcome. A flag saying whether a token is present and the token string
 * are set independently, so setToken does not change getIsHasToken and both must be set. The Job
 * getters return the code, message, endpoint and Task stored by the setters.
 */
package app.response;

import app.api.Job;
import app.api.Task;
import app.ui.ApiEndpoint;

/**
 * Job result for a token request. getCode maps to the code, getMessage to the message, getRequestId to
 * the request id and getRequest to the originating Task.
 */
public class TokenResponse implements Job {
	 private int mCode;
	 /**
	  * False until setIsHasToken(true) is called, even after a token string has been stored.
	  */
	 private boolean mIsHasToken;
	    private String mMessage;
	    private String mToken;
	    private String mRequestId;
	    private Task mRequest;
	    private String mSubTitlePath;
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

		public boolean getIsHasToken() {
			return mIsHasToken;
		}

		/**
		 * Null until setToken is called.
		 */
		public String getToken() {
			return mToken;
		}

		public void setCode(int mCode) {
			this.mCode = mCode;
		}

		public void setIsHasToken(boolean mIsHasToken) {
			this.mIsHasToken = mIsHasToken;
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

		public void setSubTitlePath(String mSubTitlePath) {
			this.mSubTitlePath = mSubTitlePath;
		}

		public void setToken(String mToken) {
			this.mToken = mToken;
		}

}
