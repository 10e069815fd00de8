/*
 * Carries a per-test summary of attempts as mutable fields. Most values, including
 * mBestAttemptMarks, mNoOfAttempt, mTestActualDuration and mTotalQuestion, are Strings; only
 * mTestId and mOnlineStudentAssignmentId are ints. Setters store their argument and getters return
 * it with no parsing. A caller that compares or sums these values must convert them itself, for
 * example with Float.parseFloat("12.5"). Such a call throws NumberFormatException on non-numeric
 * text and NullPointerException on null.
 */
package app.model;

public class TestSummary {

  /**
   * Best, first and last marks are set independently, and nothing here derives the best value from
   * the others or checks that they agree.
   */
  private String mBestAttemptMarks;
  /**
   * Held as a String, while StudentTestAttempt keeps its attempt number as an int, so matching the
   * two needs a conversion.
   */
  private String mBestAttemptNumber;
  private String mFirstAttemptMarks;
  private String mLastAttemptMarks;
  private String mNoOfAttempt;
  /**
   * mOnlineAssignTestId is a String and mOnlineStudentAssignmentId an int, and neither is checked
   * against the other.
   */
  private String mOnlineAssignTestId;
  private int mOnlineStudentAssignmentId;
  private String mProductCode;
  private String mStudentUserCode;
  private String mTestActualDuration;
  private String mTestCode;
  private int mTestId;
  private String mTestName;
  private String mTestTotalMarks;
  private String mTotalQuestion;

  /**
   * No range check: an id of 0 is indistinguishable from an unset id, since 0 is the int default.
   */
  public void setTestId( int testId ) {
    mTestId = testId;
  }

  public void setTestName( String testName ) {
    mTestName = testName;
  }

  public void setTestTotalMarks( String testTotalMarks ) {
    mTestTotalMarks = testTotalMarks;
  }

  public void setTotalQuestion( String totalQuestion ) {
    mTotalQuestion = totalQuestion;
  }

  public String getBestAttemptMarks() {
    return mBestAttemptMarks;
  }

  public String getBestAttemptNumber() {
    return mBestAttemptNumber;
  }

  public String getFirstAttemptMarks() {
    return mFirstAttemptMarks;
  }

  public String getLastAttemptMarks() {
    return mLastAttemptMarks;
  }

  public String getNoOfAttempt() {
    return mNoOfAttempt;
  }

  public String getOnlineAssignTestId() {
    return mOnlineAssignTestId;
  }

  public int getOnlineStudentAssignmentId() {
    return mOnlineStudentAssignmentId;
  }

  public String getProductCode() {
    return mProductCode;
  }

  public String getStudentUserCode() {
    return mStudentUserCode;
  }

  public String getTestActualDuration() {
    return mTestActualDuration;
  }

  public String getTestCode() {
    return mTestCode;
  }

  public int getTestId() {
    return mTestId;
  }

  public String getTestName() {
    return mTestName;
  }

  public String getTestTotalMarks() {
    return mTestTotalMarks;
  }

  public String getTotalQuestion() {
    return mTotalQuestion;
  }

  public void setBestAttemptMarks(String bestAttemptMarks) {
    this.mBestAttemptMarks = bestAttemptMarks;
  }

  public void setBestAttemptNumber(String bestAttemptNumber) {
    this.mBestAttemptNumber = bestAttemptNumber;
  }

  public void setFirstAttemptMarks(String firstAttemptMarks) {
    this.mFirstAttemptMarks = firstAttemptMarks;
  }

  public void setLastAttemptMarks(String lastAttemptMarks) {
    this.mLastAttemptMarks = lastAttemptMarks;
  }

  public void setNoOfAttempt(String noOfAttempt) {
    this.mNoOfAttempt = noOfAttempt;
  }

  public void setOnlineAssignTestId(String onlineAssignTestId) {
    this.mOnlineAssignTestId = onlineAssignTestId;
  }

  public void setOnlineStudentAssignmentId(int onlineStudentAssignmentId) {
    this.mOnlineStudentAssignmentId = onlineStudentAssignmentId;
  }

  public void setProductCode(String productCode) {
    this.mProductCode = productCode;
  }

  public void setStudentUserCode(String studentUserCode) {
    this.mStudentUserCode = studentUserCode;
  }

  public void setTestActualDuration(String testActualDuration) {
    this.mTestActualDuration = testActualDuration;
  }

  public void setTestCode(String testCode) {
    this.mTestCode = testCode;
  }

}
