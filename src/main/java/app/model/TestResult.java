/*
 * Holds the result of one test attempt. It records who took it (user, centre, batch, product and
 * content codes), which test and its type, marks and percentage, answer counts, durations and the
 * per-question list. Every count, mark, duration and percentage is a String, so callers parse
 * before doing arithmetic. Nothing here checks that the values agree with each other. Each field
 * has one getter and one setter with no side effects.
 */
package app.model;

import java.util.ArrayList;

/**
 * @description This DTO class use for to store test result
 */
public class TestResult {
	private String mAttemptedTestDate;
	private String mBatchCode;
	private String mCenterCode;
	/**
	 * Marks obtained and total marks are separate strings, and the class never computes
	 * mPercentage from them. For marks "30" out of "40", a caller must work out 75 itself and set
	 * it.
	 */
	private String mMarksObtained;
	private String mPercentage;
	private String mProductCode;
	/**
	 * Null until setQuestionList is called. The getter returns that same list.
	 */
	private ArrayList<QuestionDetail> mQuestionList;
	/**
	 * The right, wrong and skipped counts are independent. With 10 questions, 6 right and 3 wrong,
	 * a skipped count of 1 exists only if a caller sets it, because no field is derived.
	 */
	private String mRightAnswerCount;
	private String mSkipQuestionCount;
	/**
	 * Actual and attempted durations are kept exactly as given. This class fixes no unit or format
	 * for them.
	 */
	private String mTestActualDuration;
	private String mTestAttemptedDuration;
	private String mTestCode;
	/**
	 * Two separate ids for the attempt record, each only stored and returned.
	 */
	private String mTestScoreIndividualID;
	private String mTestSummeryDetailID;
	private String mTestTotalMarks;
	private String mTestType;
	private String mTotalQuestion;
	private String mUserCode;
	private String mWrongAnswerCount;
	private String mProductContentCode;

	/**
	 * Leaves every field null, so a result built up field by field can be read at any point, with
	 * null for any part not yet set.
	 */
	public TestResult() {
	}

	public void setProductContentCode(String mProductContentCode) {
		this.mProductContentCode = mProductContentCode;
	}

	public void setQuestionList(ArrayList<QuestionDetail> mQuestionList) {
		this.mQuestionList = mQuestionList;
	}

	public void setRightAnswerCount(String mRightAnswerCount) {
		this.mRightAnswerCount = mRightAnswerCount;
	}

	public void setSkipQuestionCount(String mSkipQuestionCount) {
		this.mSkipQuestionCount = mSkipQuestionCount;
	}

	public void setTestActualDuration(String mTestActualDuration) {
		this.mTestActualDuration = mTestActualDuration;
	}

	public void setTestAttemptedDuration(String mTestAttemptedDuration) {
		this.mTestAttemptedDuration = mTestAttemptedDuration;
	}

	public void setTestCode(String mTestCode) {
		this.mTestCode = mTestCode;
	}

	public void setTestScoreIndividualID(String mTestScoreIndividualID) {
		this.mTestScoreIndividualID = mTestScoreIndividualID;
	}

	public void setTestSummeryDetailID(String mTestSummeryDetailID) {
		this.mTestSummeryDetailID = mTestSummeryDetailID;
	}

	public void setTestTotalMarks(String mTestTotalMarks) {
		this.mTestTotalMarks = mTestTotalMarks;
	}

	public void setTestType(String mTestType) {
		this.mTestType = mTestType;
	}

	public void setTotalQuestion(String mTotalQuestion) {
		this.mTotalQuestion = mTotalQuestion;
	}

	public void setUserCode(String mUserCode) {
		this.mUserCode = mUserCode;
	}

	public void setWrongAnswerCount(String mWrongAnswerCount) {
		this.mWrongAnswerCount = mWrongAnswerCount;
	}

	public String getAttemptedTestDate() {
		return mAttemptedTestDate;
	}

	public String getBatchCode() {
		return mBatchCode;
	}

	public String getCenterCode() {
		return mCenterCode;
	}

	public String getMarksObtained() {
		return mMarksObtained;
	}

	public String getPercentage() {
		return mPercentage;
	}

	public String getProductCode() {
		return mProductCode;
	}

	public ArrayList<QuestionDetail> getQuestionList() {
		return mQuestionList;
	}

	public String getRightAnswerCount() {
		return mRightAnswerCount;
	}

	public String getSkipQuestionCount() {
		return mSkipQuestionCount;
	}

	public String getTestActualDuration() {
		return mTestActualDuration;
	}

	public String getTestAttemptedDuration() {
		return mTestAttemptedDuration;
	}

	public String getTestCode() {
		return mTestCode;
	}

	public String getTestScoreIndividualID() {
		return mTestScoreIndividualID;
	}

	public String getTestSummeryDetailID() {
		return mTestSummeryDetailID;
	}

	public String getTestTotalMarks() {
		return mTestTotalMarks;
	}

	public String getTestType() {
		return mTestType;
	}

	public String getTotalQuestion() {
		return mTotalQuestion;
	}

	public String getUserCode() {
		return mUserCode;
	}

	public String getWrongAnswerCount() {
		return mWrongAnswerCount;
	}

	/**
	 * @return the mProductContentCode
	 */
	public String getProductContentCode() {
		return mProductContentCode;
	}

	public void setAttemptedTestDate(String mAttemptedTestDate) {
		this.mAttemptedTestDate = mAttemptedTestDate;
	}

	public void setBatchCode(String mBatchCode) {
		this.mBatchCode = mBatchCode;
	}

	public void setCenterCode(String mCenterCode) {
		this.mCenterCode = mCenterCode;
	}

	public void setMarksObtained(String mMarksObtained) {
		this.mMarksObtained = mMarksObtained;
	}

	public void setPercentage(String mPercentage) {
		this.mPercentage = mPercentage;
	}

	public void setProductCode(String mProductCode) {
		this.mProductCode = mProductCode;
	}

}
