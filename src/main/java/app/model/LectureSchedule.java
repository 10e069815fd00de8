/*
 * Serializable record of one scheduled lecture or test slot: dates, times, subject, chapter,
 * topic, teacher, batch and room, plus cancellation, deletion and reschedule flags, an attached
 * lesson plan and a change mode. Each value is stored as handed in, with no parsing, checks or
 * copying, and no constructor sets defaults, so strings start null and flags false. Only some
 * fields have accessors. The cancelled flag and the chapter, lecture, lesson plan, start and stop
 * time, subject, sub-topic, teacher and topic values can be read back. The deleted and reschedule
 * flags and the mode can only be written.
 */
package app.model;

import app.ui.ChangeAction;
import java.io.Serializable;

/**
 * Entity class for a scheduled lecture.
 *
 */
public class LectureSchedule implements Serializable {

    private String mAcademicYear;
    private String mAttendanceStatus;
    private String mBatchCode;
    private String mCancelledDate;
    private String mCenterCode;
    private String mChapterCode;
    private String mChapterName;
    private String mClassRoomNo;
    private String mCreatedOn;
    private String mDuration;
    private String mFeedback;
    /**
     * In, out, start and stop times and all dates are Strings; no format is enforced here.
     */
    private String mInTime;
    private boolean mIsCancelled;
    private boolean mIsDeleted;
    private boolean mIsReschedule;
    private boolean mIsTest;
    private String mLectureCode;
    /**
     * Held by reference: setLessonPlanVo stores the object it is given, so later changes to that
     * LessonPlan show through getLessonPlanVo.
     */
    private LessonPlan mLessonPlanVo;
    private String mMaxMarks;
    /**
     * The change mode is typed by ChangeAction. Java serialization of this object includes this
     * field, so any value set here must itself be serializable.
     */
    private ChangeAction mMode;
    private String mModuleCode;
    private String mOnlineAssignTestId;
    private String mOnlineStudentAssignmentId;
    private String mOutTime;
    private String mReason;
    private String mRescheduleDate;
    private String mScheduleDate;
    private String mScheduleId;
    private String mScheduleStatus;
    private String mSlotNo;
    private String mStartTime;
    private String mStatusCode;
    private String mStopTime;
    private String mSubTopicCode;
    private String mSubjectCode;
    private String mSubjectDisplayName;
    private String mSubjectName;
    private String mTeacherCode;
    private String mTeacherName;
    private String mTestCategory;
    private String mTestID;
    private String mTestName;
    private String mTimeTableId;
    private String mTopicCode;
    private boolean selected;

    public boolean isCancelled() {
        return mIsCancelled;
    }

    public String getChapterCode() {
        return mChapterCode;
    }

    public String getLectureCode() {
        return mLectureCode;
    }

    public LessonPlan getLessonPlanVo() {
        return mLessonPlanVo;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public String getStopTime() {
        return mStopTime;
    }

    public String getSubTopicCode() {
        return mSubTopicCode;
    }

    public String getSubjectCode() {
        return mSubjectCode;
    }

    public String getTeacherCode() {
        return mTeacherCode;
    }
    public String getTeacherName() {
        return mTeacherName;
    }

    public String getTopicCode() {
        return mTopicCode;
    }

    public void setChapterCode(String chapterCode) {
        this.mChapterCode = chapterCode;
    }

    /**
     * isCancelled reads the same flag this setter writes; with the false default, a fresh schedule
     * reads as not cancelled.
     */
    public void setIsCancelled(boolean isCancelled) {
        this.mIsCancelled = isCancelled;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.mIsDeleted = isDeleted;
    }

    public void setIsReschedule(boolean isReschedule) {
        this.mIsReschedule = isReschedule;
    }

    public void setLectureCode(String lectureCode) {
        this.mLectureCode = lectureCode;
    }

    public void setLessonPlanVo(LessonPlan lessonPlanVo) {
        this.mLessonPlanVo = lessonPlanVo;
    }

    public void setMode(ChangeAction mode) {
        this.mMode = mode;
    }

    public void setStartTime(String startTime) {
        this.mStartTime = startTime;
    }

    public void setStopTime(String stopTime) {
        this.mStopTime = stopTime;
    }

    public void setSubTopicCode(String subTopicCode) {
        this.mSubTopicCode = subTopicCode;
    }

    public void setSubjectCode(String subjectCode) {
        this.mSubjectCode = subjectCode;
    }

    public void setTeacherCode(String teacherCode) {
        this.mTeacherCode = teacherCode;
    }
    public void setTeacherName(String teacherName) {
        this.mTeacherName = teacherName;
    }

    public void setTopicCode(String topicCode) {
        this.mTopicCode = topicCode;
    }
}
