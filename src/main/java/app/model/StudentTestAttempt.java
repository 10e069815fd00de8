/*
 * Holds the state of one attempt at a test paper as mutable fields with setters and getters and no
 * logic between them. Three flags are boxed Boolean starting at false, while the other flags are
 * primitive. The boxed ones accept null through their setters, and their getters then return null.
 * Counts, marks and times are stored as given. Right, wrong and skipped counts are therefore never
 * checked to add up to mTotalQuestion, nor mMarksObtained against mTotalMarks.
 */
package app.model;

public class StudentTestAttempt {

  private int mAttemptNumber;
  /**
   * Both dates are plain Strings with no parsing or format check, so any text, empty or null is
   * accepted and returned unchanged.
   */
  private String mAttemptedDate;
  private String mCompletedDate;
  private String mDeviceUniqueID;
  /**
   * Boxed Boolean initialised to false so a fresh object never returns null from its getter unless
   * a caller later passes null to the setter.
   */
  private Boolean mIsAutoSubmitted = false;
  private Boolean mIsForcefulSubmit = false;
  private boolean mIsSolutionViewed;
  private boolean mIsTestSubmitted;
  private float mMarksObtained;
  private int mOnlineStudentAssignmentID;
  /**
   * Stored as an opaque String; this class neither generates nor parses the sequence.
   */
  private String mRandomSequence;
  private int mRightAnswerCount;
  private int mSkipQuestionCount;
  private int mTestPaperId;
  /**
   * mTestTime and mTotalTimeConsume are separate ints that are never compared, so the consumed
   * value may exceed the test time.
   */
  private int mTestTime;
  private float mTotalMarks;
  private int mTotalQuestion;
  private int mTotalTimeConsume;
  private int mWrongAnswerCount;
  private boolean mIsStartedByUser = false;
  /**
   * The explicit false matches the primitive default; only setSynced changes this flag.
   */
  private boolean mIsSynced = false;
  private Boolean mIsShowQuestionInSinglePage = false;
  private String mOnlineStudentAssignmentPaperID;

  /**
   * Accepts null. A caller that then writes if (attempt.getAutoSubmitted()) unboxes null and gets
   * a NullPointerException, so checks should compare with Boolean.TRUE.
   */
  public void setAutoSubmitted(Boolean isAutoSubmitted) {
    mIsAutoSubmitted = isAutoSubmitted;
  }

  public void setForcefulSubmit(Boolean isForcefulSubmit) {
    mIsForcefulSubmit = isForcefulSubmit;
  }

  public void setShowQuestionInSinglePage(Boolean isShowQuestionInSinglePage) {
    mIsShowQuestionInSinglePage = isShowQuestionInSinglePage;
  }

  public void setSolutionViewed(boolean solutionViewed) {
    mIsSolutionViewed = solutionViewed;
  }


  public void setStartedByUser( boolean startedByUser ) {
    mIsStartedByUser = startedByUser;
  }

  public void setSynced( boolean synced ) {
    mIsSynced = synced;
  }

  public void setTestSubmitted( boolean testSubmitted ) {
    mIsTestSubmitted = testSubmitted;
  }

  public void setMarksObtained( float marksObtained ) {
    mMarksObtained = marksObtained;
  }

  /**
   * The int id here and the String paper id set by setOnlineStudentAssignmentPaperID are
   * independent, with no conversion between them.
   */
  public void setOnlineStudentAssignmentID( int onlineStudentAssignmentID ) {
    mOnlineStudentAssignmentID = onlineStudentAssignmentID;
  }

  public void setRandomSequence( String randomSequence ) {
    mRandomSequence = randomSequence;
  }

  public void setRightAnswerCount( int rightAnswerCount ) {
    mRightAnswerCount = rightAnswerCount;
  }

  public void setSkipQuestionCount( int skipQuestionCount ) {
    mSkipQuestionCount = skipQuestionCount;
  }

  public void setTestPaperId( int testPaperId ) {
    mTestPaperId = testPaperId;
  }

  public void setTestTime( int testTime ) {
    mTestTime = testTime;
  }

  public void setTotalMarks( float totalMarks ) {
    mTotalMarks = totalMarks;
  }

  public void setTotalQuestion( int totalQuestion ) {
    mTotalQuestion = totalQuestion;
  }

  public void setTotalTimeConsume( int totalTimeConsume ) {
    mTotalTimeConsume = totalTimeConsume;
  }

  public void setWrongAnswerCount( int wrongAnswerCount ) {
    mWrongAnswerCount = wrongAnswerCount;
  }

  public void setOnlineStudentAssignmentPaperID( String onlineStudentAssignmentPaperID ) {
    mOnlineStudentAssignmentPaperID = onlineStudentAssignmentPaperID;
  }

  public boolean isSynced() {
    return mIsSynced;
  }

  public int getAttemptNumber() {
    return mAttemptNumber;
  }

  public String getAttemptedDate() {
    return mAttemptedDate;
  }

  public String getCompletedDate() {
    return mCompletedDate;
  }

  public String getDeviceUniqueID() {
    return mDeviceUniqueID;
  }

  /**
   * Returns the Boolean object itself, which is null only if null was passed to setAutoSubmitted.
   */
  public Boolean getAutoSubmitted() {
    return mIsAutoSubmitted;
  }

  public Boolean getForcefulSubmit() {
    return mIsForcefulSubmit;
  }

  public Boolean getShowQuestionInSinglePage() {
    return mIsShowQuestionInSinglePage;
  }

  public boolean isSolutionViewed() {
    return mIsSolutionViewed;
  }

  public boolean isTestSubmitted() {
    return mIsTestSubmitted;
  }

  public float getMarksObtained() {
    return mMarksObtained;
  }

  public int getOnlineStudentAssignmentID() {
    return mOnlineStudentAssignmentID;
  }

  public String getRandomSequence() {
    return mRandomSequence;
  }

  public int getRightAnswerCount() {
    return mRightAnswerCount;
  }

  public int getSkipQuestionCount() {
    return mSkipQuestionCount;
  }

  public int getTestPaperId() {
    return mTestPaperId;
  }

  public int getTestTime() {
    return mTestTime;
  }

  public float getTotalMarks() {
    return mTotalMarks;
  }

  public int getTotalQuestion() {
    return mTotalQuestion;
  }

  public int getTotalTimeConsume() {
    return mTotalTimeConsume;
  }

  public int getWrongAnswerCount() {
    return mWrongAnswerCount;
  }

  public String getOnlineStudentAssignmentPaperID() {
    return mOnlineStudentAssignmentPaperID;
  }

  /**
   * No range check: the default is 0 until this is called, and negative numbers are stored as
   * given.
   */
  public void setAttemptNumber( int attemptNumber ) {
    mAttemptNumber = attemptNumber;
  }

  public void setAttemptedDate( String sAttemptedDate ) {
    mAttemptedDate = sAttemptedDate;
  }

  public void setCompletedDate( String completedDate ) {
    mCompletedDate = completedDate;
  }

  public void setDeviceUniqueID( String deviceUniqueID ) {
    mDeviceUniqueID = deviceUniqueID;
  }
}
