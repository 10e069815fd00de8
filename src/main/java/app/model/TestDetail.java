package app.model;

import java.util.ArrayList;

/**
 * @description This DTO class use for to store all information of test
 */
public class TestDetail {
	/**
	 * Both fields start null. The question list is stored and returned by reference, not copied.
	 */
	private StudentTestAttempt mIndividualVO;
	private ArrayList<QuestionAnswer> mQuestionList;

	public TestDetail() {
	}

	public StudentTestAttempt getIndividualVO() {
		return mIndividualVO;
	}

	public ArrayList<QuestionAnswer> getQuestionList() {
		return mQuestionList;
	}

	public void setIndividualVO(StudentTestAttempt mIndividualVO) {
		this.mIndividualVO = mIndividualVO;
	}

	public void setQuestionList(ArrayList<QuestionAnswer> mQuestionList) {
		this.mQuestionList = mQuestionList;
	}
}
