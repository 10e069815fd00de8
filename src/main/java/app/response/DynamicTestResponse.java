/*
 * Holds the outcome of a dynamic test request. The setters store the code, message, originating
 * Task, endpoint, a StudentTestAttempt and a list of QuestionAnswer, and the Job getters and
 * getDynamicTestIndividualVo read them back.
 */
package app.response;

import java.util.ArrayList;

import app.api.Job;
import app.api.Task;
import app.model.QuestionAnswer;
import app.model.StudentTestAttempt;
import app.ui.ApiEndpoint;

/**
 * Job result for a dynamic test request. getCode maps to the code, getMessage to the message,
 * getRequestId to the request id and getSource to the endpoint.
 */
public class DynamicTestResponse implements Job {
	private int mCode;
	/**
	 * Null until setDynamicTestIndividualVo is called; the setter stores the reference it is
	 * given.
	 */
	private StudentTestAttempt mDynamicTestIndividualVo;
    private String mMessage;
    private ArrayList<QuestionAnswer> mQuestionList;
    private String mRequestId;
    private Task mRequest;
    /**
     * Package-private; setStatus writes it and getSource returns it.
     */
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

	public StudentTestAttempt getDynamicTestIndividualVo() {
		return mDynamicTestIndividualVo;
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

	public void setDynamicTestIndividualVo(StudentTestAttempt mDynamicTestIndividualVo) {
		this.mDynamicTestIndividualVo = mDynamicTestIndividualVo;
	}

	public void setQuestionList(ArrayList<QuestionAnswer> mQuestionList)
	{
		this.mQuestionList=mQuestionList;
	}

	

}
