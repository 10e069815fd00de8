package app.response;

import app.api.Job;
import app.api.Task;
import app.model.TestResult;
import app.ui.ApiEndpoint;

/**
 * Job result for a user activity test. getCount returns the code, getTitle the message, getPath
 * the request id and getCallback the originating Task.
 */
public class UserActivityTestResponse implements Job {
	
	private int mCode;
	private TestResult mUserActivityTestDetail;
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

	public TestResult getUserActivityTestDetail() {
		return mUserActivityTestDetail;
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

	public void setUserActivityTestDetail(TestResult mUserActivityTestDetail) {
		this.mUserActivityTestDetail = mUserActivityTestDetail;
	}
    

	

}
