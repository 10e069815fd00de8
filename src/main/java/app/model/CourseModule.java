/*
 * Serializable course module whose code, sequence number, display name and name are read from JSON
 * through Gson. The remaining fields hold local state such as new and completed flags, video
 * download state and the video resume point. The getters expose only the JSON-backed values and
 * the description, while the local state is written through setters. If Gson is built to honour
 * only @Expose, it skips the unannotated fields; otherwise it matches them by field name.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Entity class for a course module.
 *
 */
public class CourseModule implements Serializable {

    @SerializedName("ModuleCode")
    @Expose
    private String mModuleCode;

    private String mModuleDesc;

    /**
     * The sequence number arrives and is kept as a String, so any ordering by it is textual ("10"
     * before "2") unless it is parsed first.
     */
    @SerializedName("ModuleSequenceNo")
    @Expose
    private String mModuleSeqNum;

    @SerializedName("ModuleDisplayName")
    @Expose
    private String mModuleDisplayName;

    @SerializedName("ModuleName")
    @Expose
    private String mModuleName;

    private boolean mIsNew;
    private boolean mIsCompleted;
    private boolean mIsClicked = false;
    private int mVideoDownloadState;
    /**
     * Resume position is a long and the resume window an int; both start at 0 until set.
     */
    private long mVideoPlayedResumeposition;
    private int mVideoPlayedResumeWindow;
    private String mContentCode;

    private ArrayList<ContentItem> mArrContentVO;


    public String getModuleCode() {
        return mModuleCode;
    }

    public String getModuleDesc() {
        return mModuleDesc;
    }

    public String getModuleDisplayName() {
        return mModuleDisplayName;
    }
    public String getModuleName() {
        return mModuleName;
    }

    public String getModuleSeqNum() {
        return mModuleSeqNum;
    }

    public void setContentCode(String contentCode) {
        this.mContentCode = contentCode;
    }

    public void setIsCompleted(boolean isCompleted) {
        this.mIsCompleted = isCompleted;
    }

    public void setIsNew(boolean isNew) {
        this.mIsNew = isNew;
    }

    public void setModuleCode(String moduleCode) {
        this.mModuleCode = moduleCode;
    }
    public void setModuleDisplayName(String moduleDisplayName) {
        this.mModuleDisplayName = moduleDisplayName;
    }

    public void setVideoDownloadState(int videoDownloadState) {
        this.mVideoDownloadState = videoDownloadState;
    }

    public void setVideoPlayedResumeposition(long videoPlayedResumeposition) {
        this.mVideoPlayedResumeposition = videoPlayedResumeposition;
    }

    public void setVideoPlayedResumeWindow(int videoPlayedResumeWindow) {
        this.mVideoPlayedResumeWindow = videoPlayedResumeWindow;
    }
}
