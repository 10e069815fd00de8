/*
 * Holds a notification request's outcome: the Job fields, a PushNotification and response message
 * strings, all written by setters and read by getters. Unlike several sibling responses, it has a
 * public setRequestId. UserCodeResponse extends it and redeclares the Job fields, overriding their
 * getters and setters, so for that subclass those values live in its own fields while the
 * notification and message fields stay here.
 */
package app.response;

import app.api.Job;
import app.api.Task;
import app.model.PushNotification;
import app.ui.ApiEndpoint;

/**
 * Job result for a notification request. getCode returns the code, getMessage the message, getRequestId
 * the request id, getSource the endpoint and getRequest the originating Task.
 */
public class NotificationResponse implements Job {
	
	
    private int mCode;
    private String mMessage;
    private String mRequestId;
    private Task mRequest;
    ApiEndpoint status;
    /**
     * Null until setNotificationVO is called.
     */
    private PushNotification mNotificationVO;
    private String mResponseMessageTypeOne;
    private String mResponseMessageTypeTwo;
	private String mResponseMessageTypeThree;
	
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
	
	
    public String getResponseMessageTypeTwo() {
		return mResponseMessageTypeTwo;
	}

	public PushNotification getNotificationVO() {
		return mNotificationVO;
	}

	public String getResponseMessageTypeOne() {
		return mResponseMessageTypeOne;
	}

	
	public void setCode(int mCode) {
		this.mCode = mCode;
	}

	public void setMessage(String mMessage) {
		this.mMessage = mMessage;
	}

	public void setNotificationVO(PushNotification mNotificationVO) {
		this.mNotificationVO = mNotificationVO;
	}

	/**
	 * UserCodeResponse overrides this and stores the id in its own field, so this field stays null
	 * for instances of that subclass.
	 */
	public void setRequestId(String mRequestId) {
		this.mRequestId = mRequestId;
	}

	public void setStatus(ApiEndpoint status) {
		this.status = status;
	}

	
	public void setResponseMessageTypeOne(String mResponseMessageTypeOne) {
		this.mResponseMessageTypeOne = mResponseMessageTypeOne;
	}

	public void setResponseMessageTypeTwo(String mResponseMessageTypeTwo) {
		this.mResponseMessageTypeTwo = mResponseMessageTypeTwo;
	}

	public void setRequest(Task mRequest) {
		this.mRequest = mRequest;
	}
	
	
	

	

}
