package app.model;

import na.a_2;
import na.c_2;
import java.io.Serializable;

/**
 * Entity class for a lesson plan.
 *
 */
public class LessonPlan implements Serializable {

    /**
     * There is no setter for mIsEoc, so it stays false unless it is filled in some way other than
     * these methods.
     */
    @c_2("EOC")
    @a_2
    private boolean mIsEoc;

    @c_2("LessonPlanCode")
    @a_2
    private String mLessonPlanCode;

    @c_2("LessonPlanDescription")
    @a_2
    private String mLessonPlanDesc;

    @c_2("LessonPlanDisplayName")
    @a_2
    private String mLessonPlanDisplayName;

    @c_2("LessonPlanName")
    @a_2
    private String mLessonPlanName;

    String note;

    public boolean isEoc() {
        return mIsEoc;
    }

    public String getLessonPlanCode() {
        return mLessonPlanCode;
    }

    public String getLessonPlanDesc() {
        return mLessonPlanDesc;
    }

    public String getLessonPlanDisplayName() {
        return mLessonPlanDisplayName;
    }

    public String getLessonPlanName() {
        return mLessonPlanName;
    }
    public String getNote() {
        return note;
    }

    public void setLessonPlanCode(String lessonPlanCode) {
        this.mLessonPlanCode = lessonPlanCode;
    }

    public void setLessonPlanDesc(String lessonPlanDesc) {
        this.mLessonPlanDesc = lessonPlanDesc;
    }

    public void setLessonPlanDisplayName(String lessonPlanDisplayName) {
        this.mLessonPlanDisplayName = lessonPlanDisplayName;
    }
    public void setLessonPlanName(String lessonPlanName) {
        this.mLessonPlanName = lessonPlanName;
    }

    public void setNote (String note) {
        this.note = note;
    }
}
