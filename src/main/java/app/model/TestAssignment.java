/*
 * Extends TestItem with the state of one assigned test: attempt records, solution, feedback and
 * view permissions, subject and chapter, assignment ids, timing and status. The fields are plain
 * values behind accessors, with no logic, checks or derived values, so a getter returns what its
 * setter last stored, or null, false or 0 if it was never set. There are two parallel sets of view
 * permissions, boolean flags and String values. They are stored independently, so a caller that
 * updates one set must update the other itself.
 */
package app.model;

public class TestAssignment extends TestItem {

	/**
	 * First, best and last attempt are Strings with no format enforced; they are independent of
	 * the numeric attempt count and the last attempt number below.
	 */
	private String mLastAttempt;
	private String mBestAttempt;
	private String mFirstAttempt;
	/**
	 * The attempt count is an int set directly; nothing here increments it or ties it to
	 * mLastAttemptNumber.
	 */
	private int mNoofAttempts;
	private boolean mIsSolutionActive;
	private boolean mIsShowFeedback;
	private boolean mIsShowSolutionAfterTest;
	private boolean mIsShowSolutionImmediate;
	/**
	 * Boolean view flags, read by the isView methods and written by the setIsView methods; they
	 * are separate from the String view fields of the same names declared further down.
	 */
	private boolean mIsViewDiagnostic;
	private boolean mIsViewDownload;
	private boolean mIsViewEmail;
	private boolean mIsViewReport;
	private boolean mIsViewSolution;
	private boolean mIsRightAnswerCount;
	private String mSubjectName;
	private String mSubjectCode;
	private String mCategoryName;
    private String mChapterCode;
    private String mTestStatus;
    /**
     * End, start, completion and assignment dates are all kept as Strings, so comparing them is
     * textual unless the caller parses them.
     */
    private String mEndTime;
    private boolean mIsActive;
    /**
     * The test id is a String, while the test paper id and student assignment id below are ints
     * and the online paper id is a String, so mixing these ids needs conversion.
     */
    private String mTestID;
    private String mOnlineAssignedTestId;
	private String mOnlineStudentAssignmentPaperId;
    private boolean mIsRandom;
    private boolean mIsShowEOMR;
    private int mLastAttemptNumber;
    private boolean mIsDeleted;
    private boolean mIsDownloadQuestions;
    private boolean mIsDemo;
    private boolean mIsTestResume;
    private boolean mIsDownloadOmrPdf;
    private boolean mIsShowQuestionInSinglePage;
    private String mStartTime;
    private String mTestCompletedDate;
    private String mTestAssignStartDate;
    private String mTestAssignSEndDate;
	/**
	 * The applied template is a bare int; nothing here checks what values it may take.
	 */
	private int mAppliedTemplate;
	private int mTestPaperID;
	private int mOnlineStudentAssignmentID;

	public boolean isRandom() {
		return mIsRandom;
	}
	public void setIsViewEmail(boolean isViewEmail) {
		this.mIsViewEmail = isViewEmail;
	}
	public boolean isShowFeedback() {
		return mIsShowFeedback;
	}
	public void setIsViewReport(boolean isViewReport) {
		this.mIsViewReport = isViewReport;
	}
	public boolean isShowSolutionAfterTest() {
		return mIsShowSolutionAfterTest;
	}
	public void setIsViewSolution(boolean isViewSolution) {
		this.mIsViewSolution = isViewSolution;
	}
	public boolean isShowSolutionImmediate() {
		return mIsShowSolutionImmediate;
	}
	/**
	 * The parameter shares the field's name, so the this. prefix is what makes the assignment
	 * reach the field; without it the value would be written back to the parameter and lost.
	 */
	public void setLastAttempt(String mLastAttempt) {
	this.mLastAttempt = mLastAttempt;
	}
	public boolean isSolutionActive() {
		return mIsSolutionActive;
	}
	/**
	 * Stores the count as given, including zero or negative values.
	 */
	public void setNoofAttempts(int mNoofAttempt) {
		this.mNoofAttempts = mNoofAttempt;
	}
	public boolean isTestResume() {
        return mIsTestResume;
    }
	public void setIsShowFeedback(boolean isShowFeedback) {
		this.mIsShowFeedback = isShowFeedback;
	}
	public String getBestAttempt() {
		return mBestAttempt;
	}
	public void setIsShowSolutionAfterTest(boolean isShowSolutionAfterTest) {
		this.mIsShowSolutionAfterTest = isShowSolutionAfterTest;
	}
	public String getFirstAttempt() {
		return mFirstAttempt;
	}
	public void setIsShowSolutionImmediate(boolean isShowSolutionImmediate) {
		this.mIsShowSolutionImmediate = isShowSolutionImmediate;
	}
	public String getLastAttempt() {
		return mLastAttempt;
	}
	public void setIsSolutionActive(boolean isSolutionActive) {
		this.mIsSolutionActive = isSolutionActive;
	}
	public int getNoofAttempts() {
		return mNoofAttempts;
	}
	/**
	 * Writes only the String diagnostic value; the boolean returned by isViewDiagnostic stays
	 * unchanged.
	 */
	public void setViewDiagnostic(String viewDiagnostic) {
	this.mViewDiagnostic = viewDiagnostic;
	}
	public String getViewDiagnostic() {
		return mViewDiagnostic;
	}
	public void setViewDownload(String viewDownload) {
		this.mViewDownload = viewDownload;
	}
	public String getViewDownload() {
		return mViewDownload;
	}
	public void setViewEmail(String viewEmail) {
		this.mViewEmail = viewEmail;
	}
	public String getViewEmail() {
		return mViewEmail;
	}
	/**
	 * The String view values are declared here, after their accessors, which Java allows; they
	 * default to null.
	 */
	private String mViewDiagnostic;
	private String mViewDownload;
	private String mViewEmail;
	private String mViewReport;
	public void setViewReport(String viewReport) {
		this.mViewReport = viewReport;
	}
	public String getViewReport() {
		return mViewReport;
	}
	private String mViewSolution;
	public void setViewSolution(String viewSolution) {
		this.mViewSolution = viewSolution;
	}
	public String getViewSolution() {
		return mViewSolution;
	}
	/**
	 * The same shadowing as in setLastAttempt applies: the parameter is named like the field, so
	 * this. is required.
	 */
	public void setAppliedTemplate(int mAppliedTemplate) {
		this.mAppliedTemplate = mAppliedTemplate;
	}
	public int getAppliedTemplate() {
		return mAppliedTemplate;
	}
	public void setCategoryName(String categoryName) {
	this.mCategoryName = categoryName;
	}
	public String getCategoryName() {
		return mCategoryName;
	}
	public void setChapterCode(String chapterCode) {
		this.mChapterCode = chapterCode;
	}
	public String getChapterCode() {
		return mChapterCode;
	}
	public void setEndTime(String endTime) {
		this.mEndTime = endTime;
	}
	public String getEndTime() {
		return mEndTime;
	}
	public void setIsActive(boolean isActive) {
		this.mIsActive = isActive;
	}
	public int getLastAttemptNumber() {
		return mLastAttemptNumber;
	}
	/**
	 * The last attempt number is held apart from the last attempt String; setting one does not
	 * update the other.
	 */
	public void setLastAttemptNumber(int lastAttemptNum) {
		this.mLastAttemptNumber = lastAttemptNum;
	}
    public String getOnlineAssignedTestId() {
        return mOnlineAssignedTestId;
    }
    public void setOnlineAssignedTestId(String onlineAssignedTestId) {
        this.mOnlineAssignedTestId = onlineAssignedTestId;
    }
	public int getOnlineStudentAssignmentID() {
		return mOnlineStudentAssignmentID;
	}
	/**
	 * The assignment id is an int here, unlike the String online assignment paper id kept next to
	 * it.
	 */
	public void setOnlineStudentAssignmentID(int onlineStudentAssignmentID) {
		this.mOnlineStudentAssignmentID = onlineStudentAssignmentID;
	}
	public String getOnlineStudentAssignmentPaperId() {
        return mOnlineStudentAssignmentPaperId;
    }
    public void setOnlineStudentAssignmentPaperId(String onlineStudentAssignmentPaperId) {
        this.mOnlineStudentAssignmentPaperId = onlineStudentAssignmentPaperId;
    }
    public String getStartTime() {
		return mStartTime;
	}
	public void setStartTime(String startTime) {
		this.mStartTime = startTime;
	}
	public String getSubjectCode() {
		return mSubjectCode;
	}
	public void setSubjectCode(String subjectCode) {
		this.mSubjectCode = subjectCode;
	}
	public String getSubjectName() {
		return mSubjectName;
	}
	public void setSubjectName(String subjectName) {
		this.mSubjectName = subjectName;
	}
	public String getTestAssignSEndDate() {
		return mTestAssignSEndDate;
	}
	/**
	 * Stores the assignment end date String as given, without checking it against the start date.
	 */
	public void setTestAssignSEndDate(String testAssignSEndDate) {
		this.mTestAssignSEndDate = testAssignSEndDate;
	}
	public String getTestAssignStartDate() {
		return mTestAssignStartDate;
	}
	public void setTestAssignStartDate(String testAssignStartDate) {
		this.mTestAssignStartDate = testAssignStartDate;
	}
	public String getTestCompletedDate() {
		return mTestCompletedDate;
	}
	public void setTestCompletedDate(String testCompletedDate) {
		this.mTestCompletedDate = testCompletedDate;
	}
	public String getTestID() {
		return mTestID;
	}
	public void setTestID(String testID) {
		this.mTestID = testID;
	}
	public int getTestPaperID() {
		return mTestPaperID;
	}
	public void setTestPaperID(int testPaperID) {
		this.mTestPaperID = testPaperID;
	}
	public String getTestStatus() {
		return mTestStatus;
	}
	public void setTestStatus(String testStatus) {
		this.mTestStatus = testStatus;
	}
	public boolean isDownloadQuestions() {
		return mIsDownloadQuestions;
	}
	public boolean isShowEOMR() {
		return mIsShowEOMR;
	}
	public boolean isShowQuestionInSinglePage() {
		return mIsShowQuestionInSinglePage;
	}
	public boolean isViewDiagnostic() {
		return mIsViewDiagnostic;
	}
	public boolean isViewDownload() {
		return mIsViewDownload;
	}
	public boolean isViewEmail() {
		return mIsViewEmail;
	}
	public boolean isViewReport() {
		return mIsViewReport;
	}
	public boolean isViewSolution() {
		return mIsViewSolution;
	}
	public void setBestAttempt(String bestAttempt) {
		this.mBestAttempt = bestAttempt;
	}
	public void setIsDemo(boolean isDemo) {
		this.mIsDemo = isDemo;
	}
	public void setFirstAttempt(String firstAttempt) {
		this.mFirstAttempt = firstAttempt;
	}
	/**
	 * The parameter shadows the field, so this. is needed for the flag to change.
	 */
	public void setIsDeleted(boolean mIsDeleted) {
        this.mIsDeleted = mIsDeleted;
    }
    public void setIsDownloadOmrPdf(boolean isDownloadOmrPdf) {
        this.mIsDownloadOmrPdf = isDownloadOmrPdf;
    }
    public void setIsDownloadQuestions(boolean isDownloadQuestions) {
        this.mIsDownloadQuestions = isDownloadQuestions;
    }
    public void setIsRandom(boolean isRandom) {
        this.mIsRandom = isRandom;
    }
    public void setIsShowEOMR(boolean isShowEOMR) {
        this.mIsShowEOMR = isShowEOMR;
    }

	public void setIsShowQuestionInSinglePage(boolean isShowQuestionInSinglePage) {
		this.mIsShowQuestionInSinglePage = isShowQuestionInSinglePage;
	}

	public boolean isActive() {
        return mIsActive;
    }

    /**
     * Here too the parameter shadows the field, and this. carries the value across.
     */
    public void setIsTestResume(boolean mIsTestResume) {
        this.mIsTestResume = mIsTestResume;
    }

    public boolean isDeleted() {
        return mIsDeleted;
    }

    /**
     * Sets only the boolean diagnostic flag; setViewDiagnostic handles the String value
     * separately.
     */
    public void setIsViewDiagnostic(boolean isViewDiagnostic) {
		this.mIsViewDiagnostic = isViewDiagnostic;
	}

	public boolean isDemo() {
        return mIsDemo;
    }

	/**
	 * Like the other boolean view setters, this leaves the matching String value, read by
	 * getViewDownload, untouched.
	 */
	public void setIsViewDownload(boolean isViewDownload) {
		this.mIsViewDownload = isViewDownload;
	}

}
