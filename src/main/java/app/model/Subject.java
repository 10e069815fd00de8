/*
 * Maps a subject record from JSON keys named after each field, and adds setters so code can also
 * build or adjust a Subject by hand. It implements Serializable, so like ContentItem it can travel
 * through Java object serialization.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Bean Class for Subject
 */
public class Subject implements Serializable {

    @Expose
    @SerializedName("SubjectId")
    private String mSubjectID;

    @Expose
    @SerializedName("SubjectCode")
    private String mSubjectCode;

    @Expose
    @SerializedName("SubjectDisplayName")
    private String mSubjectDisplayName;

    @Expose
    @SerializedName("SubjectName")
    private String mSubjectName;

    /**
     * The JSON key "SubjectIconColor" feeds mSubjectTextColor and "SubjectIcon" feeds
     * mSubjectIconText, so these Java names do not match their keys.
     */
    @Expose
    @SerializedName("SubjectIconColor")
    private String mSubjectTextColor;

    @Expose
    @SerializedName("SubjectIcon")
    private String mSubjectIconText;

    @Expose
    @SerializedName("SubjectSequenceNo")
    private String mSubjectSeqNumber;

    private String mIsNew;
    private float mPercentage;
    private ArrayList<Chapter> mChapterVo;

    public Subject(){

    }


    public String getSubjectCode(){
        return mSubjectCode;
    }

    public String getSubjectDisplayName(){
        return mSubjectDisplayName;
    }

    public String getSubjectName(){
        return mSubjectName;
    }

    public String getSubjectTextColor(){
        return mSubjectTextColor;
    }

    public String getSubjectIconText(){
        return mSubjectIconText;
    }

    /**
     * The parameter shares the field's name, so the this prefix is what sends the value to the
     * field. Without it, the parameter would be assigned to itself.
     */
    public void setIsNew(String mIsNew) {
        this.mIsNew = mIsNew;
    }
    public void setPercentage(float mPercentage) {
        this.mPercentage = mPercentage;
    }

    public void setSubjectTextColor(String subjectTextColor) {
        this.mSubjectTextColor = subjectTextColor;
    }
    public void setSubjectCode(String subjectCode) {
        this.mSubjectCode = subjectCode;
    }

    public void setSubjectDisplayName(String subjectDisplayName) {
        this.mSubjectDisplayName = subjectDisplayName;
    }

    public void setSubjectName(String subjectName) {
        this.mSubjectName = subjectName;
    }

    public void setSubjectSeqNumber(String subjectSeqNumber) {
        this.mSubjectSeqNumber = subjectSeqNumber;
    }

    public void setSubjectIconText(String subjectIconText) {
        this.mSubjectIconText = subjectIconText;
    }
}
