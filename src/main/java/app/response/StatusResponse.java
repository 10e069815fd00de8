package app.response;

import app.api.Job;
import app.api.Task;
import app.ui.ApiEndpoint;

/**
 * Job result for a status request. getCount returns the code, which is 0 until set, and getTitle
 * returns the message.
 */
public class StatusResponse implements Job {
	
	 private int mCode;
	    private String mMessage;
	    private String mRequestId;
	    private Task mRequest;
	    ApiEndpoint status;

	    
	    @Override
		public Task getCallback() {
			return mRequest;
		}

		@Override
		public String getTitle() {
			return mMessage;
		}

		@Override
		public ApiEndpoint getSource() {
			return status;
		}

		@Override
		public int getCount() {
			return mCode;
		}

		@Override
		public String getPath() {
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
