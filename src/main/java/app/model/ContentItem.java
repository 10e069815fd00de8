/*
 * Holds one course content entry as a flat bean. Gson fills the annotated fields from short JSON
 * keys, and the rest of the program reads them back through getters. The class implements
 * Serializable, so Java object serialization carries every non-transient field, whether annotated
 * or not. Fields without @Expose hold further state, such as ratings, attempt counts and resume
 * positions, that a Gson built to require @Expose does not map. Only two setters exist, so the
 * content code and subject code are the only values a caller can change through a method.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import app.notes.Note;

/**
 * Bean Class for contents of Course
 */
public class ContentItem implements Serializable {

    @Expose
    @SerializedName("stpc")
    private String SubTopicCode;

    @Expose
    @SerializedName("tpcc")
    private String TopicCode;

    @Expose
    @SerializedName("lpcc")
    private String lpcc;

    @Expose
    @SerializedName("mdlc")
    private String ModuleCode;

    @Expose
    @SerializedName("pcfileurl")
    private String mProductContentFileUrl;

    @Expose
    @SerializedName("pcn")
    private String mProductContentName;

    /**
     * getProductContentCode and setProductContentCode both use this spelling, so a rename has to
     * change both accessors. The "pcc" key keeps the JSON side unchanged.
     */
    @Expose
    @SerializedName("pcc")
    private String mProductConentCode;

    @Expose
    @SerializedName("phc")
    private String mProductCode;

    @Expose
    @SerializedName("phn")
    private String mProductName;

    @Expose
    @SerializedName("pcdesc")
    private String mProductContentDescription;
    @Expose
    @SerializedName("pcdn")
    private String mProductContentDisplayName;
    @Expose
    @SerializedName("contst")
    private String mContentStatus;

    /**
     * Flags such as "isass", "isdel" and "isstdt" arrive as text rather than booleans. Their
     * getters return the string untouched, so callers decide what counts as true and must handle
     * null when the key was absent.
     */
    @Expose
    @SerializedName("isass")
    private String mIsAssessment;
    @Expose
    @SerializedName("solst")
    private String mSolutionStatus;
    @Expose
    @SerializedName("tstmc")
    private String mTestCode;
    @Expose
    @SerializedName("tstcc")
    private String TestCategoryCode;
    @Expose
    @SerializedName("tstcn")
    private String TestCategoryName;
    @Expose
    @SerializedName("clocc")
    private String mContentLocationCode;
    @Expose
    @SerializedName("clocn")
    private String mContentLocationName;
    @Expose
    @SerializedName("ctypec")
    private String mContentTypeCode;
    @Expose
    @SerializedName("ctypen")
    private String mContentTypeName;

    @Expose
    @SerializedName("subjc")
    private String mSubjectCode;
    @Expose
    @SerializedName("chpc")
    private String ChapterCode;
    @Expose
    @SerializedName("coc")
    private String mCourseCode;
    @Expose
    @SerializedName("con")
    private String mCourseName;
    /**
     * Five dimension slots follow, each with a name, a unit and a value, all kept as strings.
     * Nothing here parses the value, so any numeric use needs its own parsing and a null check.
     */
    @Expose
    @SerializedName("dim1")
    private String mDimension1;
    @Expose
    @SerializedName("dim1unit")
    private String mDimension1Unit;
    @Expose
    @SerializedName("dim1val")
    private String mDimension1Value;
    @Expose
    @SerializedName("dim2")
    private String mDimension2;
    @Expose
    @SerializedName("dim2unit")
    private String mDimension2Unit;
    @Expose
    @SerializedName("dim2val")
    private String mDimension2Value;
    @Expose
    @SerializedName("dim3")
    private String mDimension3;
    @Expose
    @SerializedName("dim3unit")
    private String mDimension3Unit;
    @Expose
    @SerializedName("dim3val")
    private String mDimension3Value;
    @Expose
    @SerializedName("dim4")
    private String mDimension4;
    @Expose
    @SerializedName("dim4unit")
    private String mDimension4Unit;
    @Expose
    @SerializedName("dim4val")
    private String mDimension4Value;
    @Expose
    @SerializedName("dim5")
    private String mDimension5;
    @Expose
    @SerializedName("dim5unit")
    private String mDimension5Unit;
    @Expose
    @SerializedName("dim5val")
    private String mDimension5Value;
    @Expose
    @SerializedName("isdel")
    private String mIsDeleted;
    @Expose
    @SerializedName("isstdt")
    private String mIsStantdardTest;
    @Expose
    @SerializedName("verid")
    private String mVersionId;
    /**
     * This is the one exposed boolean. As a primitive it reads false when "isavchanged" is
     * missing, where the string fields read null.
     */
    @Expose
    @SerializedName("isavchanged")
    private boolean mIsAvChanged;

    private String mTotalRating;
    private String mRating;
    private String mAccessCount;
    private int mVidDownloadStatus;
    private String mQuestionPaperCode;
    private long mVideoPlayedResumeposition;
    private int mVideoPlayedResumeWindow;
    private String mTestAttemptCount;
    private String mFirstAttempt;
    private String mLastAttempt;
    private String mBestAttempt;
    private ArrayList<Note> mVNotesList;
    private Boolean mIsQuestionUpdated;
    private String mObtainedMarks;
    private String mTotalMarks;
    private boolean mIsRevisionAdded;
    private boolean selected;

    /**
     * The empty constructor leaves every field at its default, and Gson can use it to create the
     * object before copying the JSON values in.
     */
    public ContentItem(){
    }

    public String getModuleCode(){
        return ModuleCode;
    }
    public String getProductCode(){
        return mProductCode;
    }
    public String getProductContentCode(){
        return mProductConentCode;
    }

    public String getProductContentDescription(){
        return mProductContentDescription;
    }

    public String getProductContentDisplayName(){
        return mProductContentDisplayName;
    }

    public String getProductContentFileUrl(){
        return mProductContentFileUrl;
    }

    public String getProductContentName(){
        return mProductContentName;
    }
    public String getProductName(){
        return mProductName;
    }
    public String getSubTopicCode(){
        return SubTopicCode;
    }

    public String getTestCategoryName(){
        return TestCategoryName;
    }

    public String getTestCode(){
        return mTestCode;
    }

    public String getTopicCode(){
        return TopicCode;
    }
    public String getSubjectCode(){
        return mSubjectCode;
    }


    /**
     * Together with setSubjectCode below, this is one of only two setters in the class, so these
     * two codes are the only values a caller can overwrite after the object is built.
     */
    public void setProductContentCode(String productContentCode) {
        this.mProductConentCode = productContentCode;
    }

    public void setSubjectCode(String subjectCode) {
        this.mSubjectCode = subjectCode;
    }

    /**
     * Returns the primitive flag, so it never yields null. False covers both an explicit false and
     * a missing key.
     */
    public boolean isAvChanged(){
        return mIsAvChanged;
    }
    public String getChapterCode(){
        return ChapterCode;
    }

    public String getContentLocationCode(){
        return mContentLocationCode;
    }
    public String getContentLocationName(){
        return mContentLocationName;
    }

    public String getContentTypeCode(){
        return mContentTypeCode;
    }
    public String getContentTypeName(){
        return mContentTypeName;
    }

    public String getCourseCode(){
        return mCourseCode;
    }

    public String getDimension1(){
        return mDimension1;
    }

    public String getDimension1Unit(){
        return mDimension1Unit;
    }

    public String getDimension1Value(){
        return mDimension1Value;
    }

    public String getDimension2(){
        return mDimension2;
    }

    public String getDimension2Unit(){
        return mDimension2Unit;
    }

    public String getDimension2Value(){
        return mDimension2Value;
    }

    public String getDimension3(){
        return mDimension3;
    }

    public String getDimension3Unit(){
        return mDimension3Unit;
    }

    public String getDimension3Value(){
        return mDimension3Value;
    }



    public String getDimension4(){
        return mDimension4;
    }

    public String getDimension4Unit(){
        return mDimension4Unit;
    }

    public String getDimension4Value(){
        return mDimension4Value;
    }

    public String getDimension5(){
        return mDimension5;
    }

    public String getDimension5Unit(){
        return mDimension5Unit;
    }

    public String getDimension5Value(){
        return mDimension5Value;
    }

    public String getIsAssessment(){
        return mIsAssessment;
    }


    public String getIsDeleted(){
        return mIsDeleted;
    }

    public String getIsStandardTest(){
        return mIsStantdardTest;
    }

    /**
     * Returns lpcc as mapped from the "lpcc" key. The getter name and the field name differ, so
     * search by either when tracing uses.
     */
    public String getLearningPathCode(){
        return lpcc;
    }
}
