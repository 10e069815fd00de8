/*
 * Carries one test question: its text, options and layout counts, its answer-related values and
 * marks, and the response and status flags recorded against it. It is a passive bean in which
 * every getter returns the stored value and every setter overwrites it, with no validation,
 * cross-field checks or derived values. Collections are stored and returned by reference, so a
 * caller that mutates a list or map after setting or getting it changes this object's state
 * directly. Identifiers, counts and sequences are ints, while marks, times and answers are strings
 * left to callers to parse.
 */
package app.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Bean class for Question Details
 */
public class QuestionDetail {

    /**
     * This text key is separate from the int mQuestionId and mPaperQuestionId. Their setters are
     * independent, so nothing keeps the three consistent.
     */
    private String mQuestionCode;
    /**
     * Duration is an int with no unit fixed here, and it stays 0 until setQuestionDuration is
     * called.
     */
    private int mQuestionDuration;


    private String mStudentTestomaniaPropertyId;
    private int mQuestionNo;
    private String mQuestionText;
    /**
     * The six option slots are independent. Slots never set stay null, and nothing ties how many
     * are filled to mOptionCount.
     */
    private String mOption1;
    private String mOption2;
    private String mOption3;
    private String mOption4;
    private String mOption5;
    private String mOption6;
    /**
     * Defaults to 4, so getOptionCount reports four even when more option texts are set. For
     * example, after setOption5("x") alone, getOptionCount still returns 4, and only
     * setOptionCount changes it.
     */
    private int mOptionCount = 4;
    private int mSectionId;
    private String mQuestionType;
    private String mSectionName;
    private int mSectionSequence;
    private String mTestomaniaQuestionDetailsId;
    private String mQuestionTagId;
    /**
     * Marks, the right and wrong answer values and the skip marks are strings. Any arithmetic on
     * them starts with parsing by the caller, which must also allow for null before the setter
     * runs.
     */
    private String mQuestionmarks;
    private String mRightAns;
    private String mWrongAns;
    private String mMatchA;
    private String mMatchB;
    private String mMatchC;
    /**
     * The match-column sizes default to 5 each. Column B's count is read through
     * getMatrixColumnCount, since no getColumnBCount exists, while columns A and C have their own
     * getters.
     */
    private int mColumnACount = 5;
    private int mColumnBCount = 5;
    private int mColumnCCount = 5;
    private String mUserSelectedOption;
    private String mSkipMarks;
    /**
     * Start and end times are stored exactly as given. No format is enforced and no duration is
     * derived from them.
     */
    private String mStartTime;
    private String mEndTime;
    private String mAnswerText;
    private String mAttemptedAns;
    private String mExplanation;
    private String mInstructions;

    private String mProductContentCodeAV;
    private String mProductContentCodeTAT;
    private String mQuestionActivityID;



    /**
     * These status flags all start false, so a fresh question reads as not skipped, not correct,
     * not marked for review and not submitted until the matching setter runs.
     */
    private boolean mIsSkip;
    private boolean mIsAnswerCorrect;
    private boolean mIsEncrypted;
    private boolean mIsMarkForReview;
    /**
     * Read through both isSubmit and isSubmitted, which return this same flag, so the two always
     * agree.
     */
    private boolean mIsSubmit;
    private boolean mIsFIBInteger;


    /**
     * The explanation-kind flags start false. setAvExpl, setTatExpl and setTextualExpl switch them
     * one at a time, and nothing prevents several being true together.
     */
    private boolean mIsAVExpl;
    private boolean mIsTATExpl;
    private boolean mIsTextualExpl;


    private boolean IsAVSolnViewed;
    private boolean IsTATSolnViewed;
    private boolean IsTextualSolnViewed;
    private boolean mIsSync;
    private String mQuestionLevel;

    private String mQuestionMarksObtained;
    private String mUserAnswerOptionOrder;

    private ArrayList<String> mQuestionImageList;

    /**
     * This is an int rather than a boolean and starts at 0. setHasOptionalQuestion stores any
     * value it is given.
     */
    private int mHasOptionalQuestion = 0;

    /**
     * Defaults to 0 until setMaxAnswers is called, and no check ties it to the size of
     * mMultipleSelectedOption.
     */
    private int mMaxAnswers;

    /**
     * Maps integer keys to integer values. It starts null and only ever holds the instance passed
     * to setHashMapFibValues, so getHashMapFibValues returns null before that call.
     */
    private HashMap<Integer, Integer> mHashMapFIBValues;

    /**
     * Maps integer keys to string lists and is null until set. It is written by
     * setMatchColumnValues and read by getHashMapMatchColumnValues; the method names differ, but
     * both use this field.
     */
    private HashMap<Integer, ArrayList<String>> mHashMapMatchColumnValues;

    /**
     * Null until setMultipleSelectedOption runs. The list passed in is kept by reference, so later
     * additions by the caller appear here.
     */
    private ArrayList<String> mMultipleSelectedOption;

    /**
     * Paper id, paper question id and question id are ints that default to 0, so a value of 0
     * cannot be told apart from never set.
     */
    private int mPaperId;

    private int mPaperQuestionId;

    private int mQuestionId;

    /**
     * Paragraph code and text are set separately, and nothing checks that a code has matching
     * text.
     */
    private String mParagraphCode;

    private String mParagraphText;



    public String getOption6() {
        return mOption6;
    }


    public void setSubmit(boolean submit) {
        this.mIsSubmit = submit;
    }

    public int getOptionCount() {
        return mOptionCount;
    }

    public void setMatchA(String matchA) {
        this.mMatchA = matchA;
    }

    public int getPaperId() {
        return mPaperId;
    }

    public void setMatchB(String matchB) {
        this.mMatchB = matchB;
    }

    public int getPaperQuestionId() {
        return mPaperQuestionId;
    }

    public void setMatchC(String matchC) {
        this.mMatchC = matchC;
    }

    public String getParagraphCode() {
        return mParagraphCode;
    }

    public void setMaxAnswers(int maxAnswers) {
        this.mMaxAnswers = maxAnswers;
    }

    public String getParagraphText() {
        return mParagraphText;
    }

    public void setMultipleSelectedOption(ArrayList<String> multipleSelectedOption) {
        this.mMultipleSelectedOption = multipleSelectedOption;
    }


    public String getProductContentCodeAv() {
        return mProductContentCodeAV;
    }

    public void setOption1(String option1) {
        this.mOption1 = option1;
    }

    public String getProductContentCodeTat() {
        return mProductContentCodeTAT;
    }

    public void setOption2(String option2) {
        this.mOption2 = option2;
    }

    public String getQuestionActivityId() {
        return mQuestionActivityID;
    }

    public void setOption3(String option3) {
        this.mOption3 = option3;
    }

    public String getQuestionCode() {
        return mQuestionCode;
    }

    public void setOption4(String option4) {
        this.mOption4 = option4;
    }

    public int getQuestionDuration() {
        return mQuestionDuration;
    }

    public void setOption5(String option5) {
        this.mOption5 = option5;
    }

    public int getQuestionId() {
        return mQuestionId;
    }

    public void setOption6(String option6) {
        this.mOption6 = option6;
    }

    public String getQuestionMarksObtained() {
        return mQuestionMarksObtained;
    }

    /**
     * The value is not checked against the six option slots, so 7 or 0 is stored as is.
     */
    public void setOptionCount(int optionCount) {
        this.mOptionCount = optionCount;
    }

    public int getQuestionNo() {
        return mQuestionNo;
    }

    public void setPaperId(int paperId) {
        this.mPaperId = paperId;
    }

    public String getQuestionTagId() {
        return mQuestionTagId;
    }

    public void setPaperQuestionId(int paperQuestionId) {
        this.mPaperQuestionId = paperQuestionId;
    }

    public String getQuestionText() {
        return mQuestionText;
    }

    public void setParagraphCode(String paragraphCode) {
        this.mParagraphCode = paragraphCode;
    }

    public String getQuestionType() {
        return mQuestionType;
    }


    public void setParagraphText(String paragraphText) {
        this.mParagraphText = paragraphText;
    }

    public String getQuestionMarks() {
        return mQuestionmarks;
    }

    public void setProductContentCodeAv(String productContentCodeAv) {
        this.mProductContentCodeAV = productContentCodeAv;
    }

    public String getRightAns() {
        return mRightAns;
    }

    public void setProductContentCodeTat(String productContentCodeAt) {
        this.mProductContentCodeTAT = productContentCodeAt;
    }

    public int getSectionId() {
        return mSectionId;
    }

    public void setQuestionActivityId(String questionActivityId) {
        this.mQuestionActivityID = questionActivityId;
    }

    public String getSectionName() {
        return mSectionName;
    }

    public void setQuestionCode(String questionCode) {
        this.mQuestionCode = questionCode;
    }

    public int getSectionSequence() {
        return mSectionSequence;
    }

    public void setQuestionDuration(int questionDuration) {
        this.mQuestionDuration = questionDuration;
    }

    public String getUserSelectedOption() {
        return mUserSelectedOption;
    }

    public void setQuestionId(int questionId) {
        this.mQuestionId = questionId;
    }

    public String getSkipMarks() {
        return mSkipMarks;
    }

    public void setQuestionMarksObtained(String questionMarksObtained) {
        this.mQuestionMarksObtained = questionMarksObtained;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setQuestionNo(int questionNo) {
        this.mQuestionNo = questionNo;
    }

    public String getStudentTestomaniaPropertyId() {
        return mStudentTestomaniaPropertyId;
    }

    public void setQuestionTagId(String questionTagId) {
        this.mQuestionTagId = questionTagId;
    }

    public boolean isAvExpl() {
        return mIsAVExpl;
    }

    public String getTestomaniaQuestionDetailsId() {
        return mTestomaniaQuestionDetailsId;
    }

    public void setQuestionText(String questionText) {
        this.mQuestionText = questionText;
    }

    public boolean isFibInteger() {
        return mIsFIBInteger;
    }

    public String getUserAnswerOptionOrder() {
        return mUserAnswerOptionOrder;
    }

    public void setQuestionType(String questionType) {
        this.mQuestionType = questionType;
    }

    public boolean isSkip() {
        return mIsSkip;
    }

    public String getWrongAns() {
        return mWrongAns;
    }

    public void setQuestionMarks(String questionMarks) {
        this.mQuestionmarks = questionMarks;
    }

    public boolean isSubmit() {
        return mIsSubmit;
    }

    public boolean isAvSolutionViewed() {
        return IsAVSolnViewed;
    }

    public void setRightAns(String rightAns) {
        this.mRightAns = rightAns;
    }

    public boolean isTextualExpl() {
        return mIsTextualExpl;
    }

    public boolean isAnswerCorrect() {
        return mIsAnswerCorrect;
    }

    public void setSectionId(int sectionId) {
        this.mSectionId = sectionId;
    }

    public String getAnswerText() {
        return mAnswerText;
    }

    public boolean isMarkForReview() {
        return mIsMarkForReview;
    }

    public void setSectionName(String sectionName) {
        this.mSectionName = sectionName;
    }

    public String getAttemptedAns() {
        return mAttemptedAns;
    }

    /**
     * Gives the same result as isSubmit, and callers may use either name.
     */
    public boolean isSubmitted() {
        return mIsSubmit;
    }

    public void setSectionSequence(int sectionSequence) {
        this.mSectionSequence = sectionSequence;
    }

    public int getColumnACount() {
        return mColumnACount;
    }

    public boolean isTatSolutionViewed() {
        return IsTATSolnViewed;
    }

    public void setUserSelectedOption(String userSelectedOption) {
        this.mUserSelectedOption = userSelectedOption;
    }

    /**
     * Returns the column B count, which is the default 5 when no setColumnBCount call has been
     * made.
     */
    public int getMatrixColumnCount() {
        return mColumnBCount;
    }

    public boolean isTextualSolutionViewed() {
        return IsTextualSolnViewed;
    }

    public void setSkipMarks(String skipMarks) {
        this.mSkipMarks = skipMarks;
    }

    public int getColumnCCount() {
        return mColumnCCount;
    }

    public void setAvExpl(boolean avExpl) {
        this.mIsAVExpl = avExpl;
    }

    public void setStartTime(String startTime) {
        this.mStartTime = startTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setAnswerText(String answerText) {
        this.mAnswerText = answerText;
    }

    public void setStudentTestomaniaPropertyId(String studentTestomaniaPropertyId) {
        this.mStudentTestomaniaPropertyId = studentTestomaniaPropertyId;
    }

    public String getExplanation() {
        return mExplanation;
    }

    public void setAttemptedAns(String attemptedAns) {
        this.mAttemptedAns = attemptedAns;
    }

    public void setTatExpl(boolean tatExpl) {
        this.mIsTATExpl = tatExpl;
    }

    public int getHasOptionalQuestion() {
        return mHasOptionalQuestion;
    }

    public void setColumnACount(int columnACount) {
        this.mColumnACount = columnACount;
    }

    public void setTestomaniaQuestionDetailsId(String testomaniaQuestionDetailsId) {
        this.mTestomaniaQuestionDetailsId = testomaniaQuestionDetailsId;
    }

    /**
     * Returns the live map rather than a copy, so changes by the caller alter this question's
     * state.
     */
    public HashMap<Integer, Integer> getHashMapFibValues() {
        return mHashMapFIBValues;
    }

    public void setColumnBCount(int columnBCount) {
        this.mColumnBCount = columnBCount;
    }

    public void setTextualExpl(boolean textualExpl) {
        this.mIsTextualExpl = textualExpl;
    }

    /**
     * Returns the same map given to setMatchColumnValues, or null if it was never set.
     */
    public HashMap<Integer, ArrayList<String>> getHashMapMatchColumnValues() {
        return mHashMapMatchColumnValues;
    }

    public void setColumnCCount(int columnCCount) {
        this.mColumnCCount = columnCCount;
    }

    public void setUserAnswerOptionOrder(String userAnswerOptionOrder) {
        this.mUserAnswerOptionOrder = userAnswerOptionOrder;
    }

    public String getInstructions() {
        return mInstructions;
    }

    public void setEndTime(String endTime) {
        this.mEndTime = endTime;
    }

    public void setWrongAns(String wrongAns) {
        this.mWrongAns = wrongAns;
    }

    public String getMatchA() {
        return mMatchA;
    }

    public void setExplanation(String explanation) {
        this.mExplanation = explanation;
    }

    public String getMatchB() {
        return mMatchB;
    }

    public void setFibInteger(boolean fibInteger) {
        this.mIsFIBInteger = fibInteger;
    }

    public String getMatchC() {
        return mMatchC;
    }

    /**
     * Stores the map reference itself. Passing one map to several questions makes them share it.
     */
    public void setMatchColumnValues(HashMap<Integer, ArrayList<String>> matchColumnValues) {
        this.mHashMapMatchColumnValues = matchColumnValues;
    }

    public int getMaxAnswers() {
        return mMaxAnswers;
    }

    public void setHasOptionalQuestion(int hasOptionalQuestion) {
        this.mHasOptionalQuestion = hasOptionalQuestion;
    }

    /**
     * Returns the stored list itself, or null before any set, so callers must check for null.
     */
    public ArrayList<String> getMultipleSelectedOption() {
        return mMultipleSelectedOption;
    }

    public void setHashMapFibValues(HashMap<Integer, Integer> hashMapFibValues) {
        this.mHashMapFIBValues = hashMapFibValues;
    }

    public String getOption1() {
        return mOption1;
    }

    public void setInstructions(String instructions) {
        this.mInstructions = instructions;
    }

    public String getOption2() {
        return mOption2;
    }

    public void setAnswerCorrect(boolean answerCorrect) {
        this.mIsAnswerCorrect = answerCorrect;
    }

    public String getOption3() {
        return mOption3;
    }

    public void setEncrypted(boolean encrypted) {
        this.mIsEncrypted = encrypted;
    }

    public String getOption4() {
        return mOption4;
    }

    public void setMarkForReview(boolean markForReview) {
        this.mIsMarkForReview = markForReview;
    }

    public String getOption5() {
        return mOption5;
    }

    public void setSkip(boolean skip) {
        this.mIsSkip = skip;
    }
}
