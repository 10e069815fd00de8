/*
 * Holds the record of one question within a paper attempt as plain mutable state. Each private
 * field has one setter that stores its argument as given and one getter or is-accessor that
 * returns it, with no validation or derivation between fields. Four int ids and one String id sit
 * side by side, and the class never checks that they agree. Marks, correctness flags and the
 * counters must all be set by whoever fills the object. Fields left unset read as 0, 0.0f, false
 * or null.
 */
package app.model;

public class QuestionAnswer {

  /**
   * mAnswerSelected and mStudentAnswer are separate Strings that nothing links, so setting one
   * leaves the other unchanged.
   */
  private String mAnswerSelected;
  /**
   * mAnsweredMarkedforReview and mMarkforReview are independent flags that neither setter touches
   * together, so a caller needing both to agree must set both.
   */
  private boolean mAnsweredMarkedforReview;
  private boolean mAttemptedAnswer;

  private float mBonusMark;
  /**
   * The five int fields named in the X-To-Y form have no increment method: the caller sets each
   * total directly, and negative values are stored unchecked.
   */
  private int mCorrectToIncorrect;
  private int mCorrectToUnanswered;
  private String mDeviceUniqueID;
  private int mInCorrectToUnanswered;
  private int mIncorrectToCorrect;
  private int mIncorrectToIncorrect;
  private boolean mIsAVSolnViewed;
  /**
   * Stored rather than computed, so it is not derived from mStudentAnswer or from the marks fields
   * and can disagree with them.
   */
  private boolean mIsAnsweredCorrect;

  /**
   * mIsQuestionSkipped and mAttemptedAnswer are set separately, so both can be true at once unless
   * the caller prevents it.
   */
  private boolean mIsQuestionSkipped;
  private boolean mIsQuestonSubmitted;
  private boolean mIsTATSolnViewed;
  private boolean mIsTextualSolnViewed;
  private boolean mMarkforReview;
  private String mOnlineStudentAssignmentPaperID;
  private int mPaperId;
  private int mPaperQuestionId;
  private int mPaperSectionId;
  private int mQuestionId;
  /**
   * Both marks fields are floats with no relation enforced: setting mQuestionMarks to 4.0f and
   * mQuestionMarksObtained to 5.0f, or to -1.0f, stores both values unchanged.
   */
  private float mQuestionMarks;
  private float mQuestionMarksObtained;

  private String mStudentAnswer;
  /**
   * Plain int with no unit fixed here; callers writing and reading it must agree on one.
   */
  private int mTimeSpent;

  public void setAnswerSelected( String answerSelected ) {
    mAnswerSelected = answerSelected;
  }

  public void setAnsweredMarkedforReview( boolean answeredMarkedforReview ) {
    mAnsweredMarkedforReview = answeredMarkedforReview;
  }

  public void setAttemptedAnswer( boolean attemptedAnswer ) {
    mAttemptedAnswer = attemptedAnswer;
  }

  public void setBonusMark( float bonusMark ) {
    mBonusMark = bonusMark;
  }

  public void setCorrectToIncorrect( int correctToIncorrect ) {
    mCorrectToIncorrect = correctToIncorrect;
  }

  public void setCorrectToUnanswered( int correctToUnanswered ) {
    mCorrectToUnanswered = correctToUnanswered;
  }

  public void setDeviceUniqueID( String deviceUniqueID ) {
    mDeviceUniqueID = deviceUniqueID;
  }

  public void setInCorrectToUnanswered( int inCorrectToUnanswered ) {
    mInCorrectToUnanswered = inCorrectToUnanswered;
  }

  public void setIncorrectToCorrect( int incorrectToCorrect ) {
    mIncorrectToCorrect = incorrectToCorrect;
  }

  public void setIncorrectToIncorrect( int incorrectToIncorrect ) {
    mIncorrectToIncorrect = incorrectToIncorrect;
  }

  public void setAVSolnViewed( boolean AVSolnViewed ) {
    mIsAVSolnViewed = AVSolnViewed;
  }

  public void setAnsweredCorrect( boolean answeredCorrect ) {
    mIsAnsweredCorrect = answeredCorrect;
  }

  public void setQuestionSkipped( boolean questionSkipped ) {
    mIsQuestionSkipped = questionSkipped;
  }

  /**
   * Accessor names differ from the field name, but setQuestionSubmitted and isQuestionSubmitted
   * both use mIsQuestonSubmitted, so the pair round-trips.
   */
  public void setQuestionSubmitted( boolean questonSubmitted ) {
    mIsQuestonSubmitted = questonSubmitted;
  }

  public void setTATSolnViewed( boolean TATSolnViewed ) {
    mIsTATSolnViewed = TATSolnViewed;
  }

  public void setTextualSolnViewed( boolean textualSolnViewed ) {
    mIsTextualSolnViewed = textualSolnViewed;
  }

  public void setMarkforReview( boolean markforReview ) {
    mMarkforReview = markforReview;
  }

  public void setPaperId( int paperId ) {
    mPaperId = paperId;
  }

  public void setPaperQuestionId( int paperQuestionId ) {
    mPaperQuestionId = paperQuestionId;
  }

  public void setPaperSectionId( int paperSectionId ) {
    mPaperSectionId = paperSectionId;
  }

  public void setQuestionId( int questionId ) {
    mQuestionId = questionId;
  }

  public void setQuestionMarks( float questionMarks ) {
    mQuestionMarks = questionMarks;
  }

  public void setQuestionMarksObtained( float questionMarksObtained ) {
    mQuestionMarksObtained = questionMarksObtained;
  }

  public void setStudentAnswer( String studentAnswer ) {
    mStudentAnswer = studentAnswer;
  }

  public void setTimeSpent( int timeSpent ) {
    mTimeSpent = timeSpent;
  }

  /**
   * Kept as a String beside the int mPaperId, with no conversion or cross-check between them.
   */
  public void setOnlineStudentAssignmentPaperID( String onlineStudentAssignmentPaperID ) {
    mOnlineStudentAssignmentPaperID = onlineStudentAssignmentPaperID;
  }

  public String getAnswerSelected() {
    return mAnswerSelected;
  }

  public boolean isAnsweredMarkedforReview() {
    return mAnsweredMarkedforReview;
  }

  public boolean isAttemptedAnswer() {
    return mAttemptedAnswer;
  }

  public float getBonusMark() {
    return mBonusMark;
  }

  public int getCorrectToIncorrect() {
    return mCorrectToIncorrect;
  }

  public int getCorrectToUnanswered() {
    return mCorrectToUnanswered;
  }

  public String getDeviceUniqueID() {
    return mDeviceUniqueID;
  }

  public int getInCorrectToUnanswered() {
    return mInCorrectToUnanswered;
  }

  public int getIncorrectToCorrect() {
    return mIncorrectToCorrect;
  }

  public int getIncorrectToIncorrect() {
    return mIncorrectToIncorrect;
  }

  public boolean isAVSolnViewed() {
    return mIsAVSolnViewed;
  }

  public boolean isAnsweredCorrect() {
    return mIsAnsweredCorrect;
  }

  public boolean isQuestionSkipped() {
    return mIsQuestionSkipped;
  }

  public boolean isQuestionSubmitted() {
    return mIsQuestonSubmitted;
  }

  public boolean isTATSolnViewed() {
    return mIsTATSolnViewed;
  }

  public boolean isTextualSolnViewed() {
    return mIsTextualSolnViewed;
  }

  public boolean isMarkforReview() {
    return mMarkforReview;
  }

  public int getPaperId() {
    return mPaperId;
  }

  public int getPaperQuestionId() {
    return mPaperQuestionId;
  }

  public int getPaperSectionId() {
    return mPaperSectionId;
  }

  public int getQuestionId() {
    return mQuestionId;
  }

  public float getQuestionMarks() {
    return mQuestionMarks;
  }

  public float getQuestionMarksObtained() {
    return mQuestionMarksObtained;
  }

  public String getStudentAnswer() {
    return mStudentAnswer;
  }

  public int getTimeSpent() {
    return mTimeSpent;
  }

  public String getOnlineStudentAssignmentPaperID() {
    return mOnlineStudentAssignmentPaperID;
  }
}
