/*
 * Mutable, Serializable record of one analytics event: who raised it, in which session, product,
 * subject, module and chapter, and how long it ran. Each field has a plain getter and setter pair
 * and nothing else, with no validation, copying or derived values, so each getter returns exactly
 * what its matching setter last stored. There is no constructor, so an unset String reads back as
 * null, an unset int as 0 and the synced flag as false; callers must set each field they rely on
 * before reading it.
 */
package app.model;

import java.io.Serializable;

/**
 * Entity for Analytics Events.
 *
 */
public class AnalyticsEvent implements Serializable {
    /**
     * Creation time is kept as a String; nothing in this class parses it or checks its format.
     */
    private String mCreatedDateTime;
    /**
     * Starts false and changes only through setIsSynced; isSynced reads it back.
     */
    private boolean mIsSynced;
    private String mEventName;
    private String mModuleCode;
    private String mProductContentCode;
    /**
     * The sequence and the two time counters are plain ints with no bounds check, so negative or
     * overflowed values are stored as given.
     */
    private int mEventSeq;
    private int mEventTimeSpent;
    private int mEventTotalTime;
    private String mChapterCode;
    private String mProductCode;
    private int mRating;
    private String mSessionID;
    private int mSessionTimeSpent;
    private String mSubjectCode;
    /**
     * The test score is a String, not a number, so any arithmetic on it needs the caller to parse
     * it first.
     */
    private String mTestScore;
    private String mUserCode;


    public void setRating(int rating) {
        mRating = rating;
    }

    public void setSessionID(String sessionID) {
        mSessionID = sessionID;
    }

    public void setSessionTimeSpent(int sessionTimeSpent) {
        mSessionTimeSpent = sessionTimeSpent;
    }

    public void setSubjectCode(String subjectCode) {
        mSubjectCode = subjectCode;
    }

    public void setTestScore(String testScore) {
        mTestScore = testScore;
    }

    public void setUserCode(String userCode) {
        mUserCode = userCode;
    }

    public String getChapterCode () {
        return mChapterCode;
    }
    public String getCreatedDateTime() {
        return mCreatedDateTime;
    }
    public String getEventName() {
        return mEventName;
    }
    public int getEventSeq() {
        return mEventSeq;
    }
    public int getEventTimeSpent() {
        return mEventTimeSpent;
    }
    public int getEventTotalTime() {
        return mEventTotalTime;
    }
    public boolean isSynced() {
        return mIsSynced;
    }
    public String getModuleCode() {
        return mModuleCode;
    }
    public String getProductCode() {
        return mProductCode;
    }
    public String getProductContentCode() {
        return mProductContentCode;
    }
    public int getRating() {
        return mRating;
    }
    public String getSessionID() {
        return mSessionID;
    }
    public int getSessionTimeSpent() {
        return mSessionTimeSpent;
    }
    public String getSubjectCode() {
        return mSubjectCode;
    }
    public String getTestScore() {
        return mTestScore;
    }
    public String getUserCode() {
        return mUserCode;
    }
    public void setChapterCode (String chapterCode) {
        this.mChapterCode = chapterCode;
    }
    public void setCreatedDateTime(String createdDateTime) {
        this.mCreatedDateTime = createdDateTime;
    }
    public void setEventName(String eventName) {
        this.mEventName = eventName;
    }
    public void setEventSeq(int eventSeq) {
        this.mEventSeq = eventSeq;
    }
    public void setEventTimeSpent(int eventTimeSpent) {
        this.mEventTimeSpent = eventTimeSpent;
    }
    public void setEventTotalTime(int eventTotalTime) {
        this.mEventTotalTime = eventTotalTime;
    }
    public void setIsSynced(boolean isSynced) {
        this.mIsSynced = isSynced;
    }
    public void setModuleCode(String moduleCode) {
        this.mModuleCode = moduleCode;
    }
    public void setProductCode(String productCode) {
        this.mProductCode = productCode;
    }
    public void setProductContentCode(String productContentCode) {
        this.mProductContentCode = productContentCode;
    }
}
