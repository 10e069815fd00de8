package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import na.Exposed;
import na.SerializedName;
import ye.Note;

/**
 * Bean Class for contents of Course
 */
public class ContentItem implements Serializable {

    /**
     * The class is Serializable with no serialVersionUID, so adding, removing or retyping a field
     * changes the computed id, and items serialized before the change then fail to deserialize.
     */
    @Exposed
    @SerializedName("stpc")
    private String SubTopicCode;

    @Exposed
    @SerializedName("tpcc")
    private String TopicCode;

    @Exposed
    @SerializedName("lpcc")
    private String lpcc;

    @Exposed
    @SerializedName("mdlc")
    private String ModuleCode;

    @Exposed
    @SerializedName("pcfileurl")
    private String mProductContentFileUrl;

    @Exposed
    @SerializedName("pcn")
    private String mProductContentName;

    @Exposed
    @SerializedName("pcc")
    private String mProductConentCode;

    @Exposed
    @SerializedName("phc")
    private String mProductCode;

    @Exposed
    @SerializedName("phn")
    private String mProductName;

    @Exposed
    @SerializedName("pcdesc")
    private String mProductContentDescription;
    @Exposed
    @SerializedName("pcdn")
    private String mProductContentDisplayName;
    @Exposed
    @SerializedName("contst")
    private String mContentStatus;

    /**
     * Assessment, deleted and standard-test flags are kept as strings, not booleans; their getters
     * return the raw text, so callers do their own comparison and must allow for null.
     */
    @Exposed
    @SerializedName("isass")
    private String mIsAssessment;
    @Exposed
    @SerializedName("solst")
    private String mSolutionStatus;
    @Exposed
    @SerializedName("tstmc")
    private String mTestCode;
    @Exposed
    @SerializedName("tstcc")
    private String TestCategoryCode;
    @Exposed
    @SerializedName("tstcn")
    private String TestCategoryName;
    @Exposed
    @SerializedName("clocc")
    private String mContentLocationCode;
    @Exposed
    @SerializedName("clocn")
    private String mContentLocationName;
    @Exposed
    @SerializedName("ctypec")
    private String mContentTypeCode;
    @Exposed
    @SerializedName("ctypen")
    private String mContentTypeName;

    @Exposed
    @SerializedName("subjc")
    private String mSubjectCode;
    @Exposed
    @SerializedName("chpc")
    private String ChapterCode;
    @Exposed
    @SerializedName("coc")
    private String mCourseCode;
    @Exposed
    @SerializedName("con")
    private String mCourseName;
    /**
     * Five name, unit and value triples, all strings; values are never parsed here, so any number
     * format passes through unchanged.
     */
    @Exposed
    @SerializedName("dim1")
    private String mDimension1;
    @Exposed
    @SerializedName("dim1unit")
    private String mDimension1Unit;
    @Exposed
    @SerializedName("dim1val")
    private String mDimension1Value;
    @Exposed
    @SerializedName("dim2")
    private String mDimension2;
    @Exposed
    @SerializedName("dim2unit")
    private String mDimension2Unit;
    @Exposed
    @SerializedName("dim2val")
    private String mDimension2Value;
    @Exposed
    @SerializedName("dim3")
    private String mDimension3;
    @Exposed
    @SerializedName("dim3unit")
    private String mDimension3Unit;
    @Exposed
    @SerializedName("dim3val")
    private String mDimension3Value;
    @Exposed
    @SerializedName("dim4")
    private String mDimension4;
    @Exposed
    @SerializedName("dim4unit")
    private String mDimension4Unit;
    @Exposed
    @SerializedName("dim4val")
    private String mDimension4Value;
    @Exposed
    @SerializedName("dim5")
    private String mDimension5;
    @Exposed
    @SerializedName("dim5unit")
    private String mDimension5Unit;
    @Exposed
    @SerializedName("dim5val")
    private String mDimension5Value;
    @Exposed
    @SerializedName("isdel")
    private String mIsDeleted;
    @Exposed
    @SerializedName("isstdt")
    private String mIsStantdardTest;
    @Exposed
    @SerializedName("verid")
    private String mVersionId;
    /**
     * The only boolean among the keyed fields; it stays false when nothing sets it.
     */
    @Exposed
    @SerializedName("isavchanged")
    private boolean mIsAvChanged;

    /**
     * From here on the fields carry no key annotation.
     */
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
    /**
     * Under Java serialization a non-null list here requires Note to be Serializable, or writing
     * the item throws NotSerializableException.
     */
    private ArrayList<Note> mVNotesList;
    /**
     * Boxed, so it has three states: null until set, then true or false.
     */
    private Boolean mIsQuestionUpdated;
    private String mObtainedMarks;
    private String mTotalMarks;
    private boolean mIsRevisionAdded;
    private boolean selected;

    /**
     * Kept explicit because Java stops supplying the no-arg constructor once any other constructor
     * is declared.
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
     * This and setSubjectCode are the only setters here; every other keyed field can only be read.
     */
    public void setProductContentCode(String productContentCode) {
        this.mProductConentCode = productContentCode;
    }

    public void setSubjectCode(String subjectCode) {
        this.mSubjectCode = subjectCode;
    }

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

    /**
     * Reads mIsStantdardTest, spelled as declared.
     */
    public String getIsStandardTest(){
        return mIsStantdardTest;
    }

    /**
     * Backed by the field keyed "lpcc".
     */
    public String getLearningPathCode(){
        return lpcc;
    }
}
