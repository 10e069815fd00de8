package app.response;

import app.api.Job;
import app.api.Task;
import app.ui.ApiEndpoint;

/**
 * Job result for a status request. getCode returns the code, which is 0 until set, and getMessage
 * returns the message.
 */
public class StatusResponse implements Job {
	
	 private int mCode;
	    private String mMessage;
	    private String mRequestId;
	    private Task mRequest;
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

		

}
