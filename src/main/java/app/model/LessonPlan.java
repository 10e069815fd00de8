/*
 * Serializable lesson plan read from JSON through Gson, which maps the EOC, code, description,
 * display name and name keys onto its fields; an extra note is held alongside them. The
 * end-of-course flag has only a getter, so only Gson or Java deserialization sets it, and it reads
 * false otherwise.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Entity class for a lesson plan.
 *
 */
public class LessonPlan implements Serializable {

    @SerializedName("EOC")
    @Expose
    private boolean mIsEoc;

    @SerializedName("LessonPlanCode")
    @Expose
    private String mLessonPlanCode;

    @SerializedName("LessonPlanDescription")
    @Expose
    private String mLessonPlanDesc;

    @SerializedName("LessonPlanDisplayName")
    @Expose
    private String mLessonPlanDisplayName;

    @SerializedName("LessonPlanName")
    @Expose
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
