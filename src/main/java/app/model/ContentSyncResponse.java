/*
 * Gson target for a content sync reply: the add, upd and del keys fill the added, updated and
 * deleted structures, next to a version, a last-updated stamp and a message. The fields are
 * private and have getters only, so Gson reflection fills them, and a key absent from the JSON
 * leaves its field null.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response POJO holding added, updated and deleted content structures.
 *
 */
public class ContentSyncResponse {

    @SerializedName("CourseVersion")
    @Expose
    private String mDatabaseVersion;

    @SerializedName("add")
    @Expose
    private ProductContent mAddContentStructure;

    @SerializedName("del")
    @Expose
    private ContentStructure mDeleteContentStruture;

    @SerializedName("ludt")
    @Expose
    private String mLastUpdatedTime;

    @Expose
    private TestContainer mTestDetailVo;

    @SerializedName("upd")
    @Expose
    private ProductContent mUpdateContentStruture;

    @SerializedName("Message")
    @Expose
    private String mMessage;

    public String getDatabaseVersion () {
        return mDatabaseVersion;
    }

    public ProductContent getAddContentStructure () {
        return mAddContentStructure;
    }

    public ContentStructure getDeleteContentStructure () {
        return mDeleteContentStruture;
    }
    public String getLastUpdatedTime() {
        return mLastUpdatedTime;
    }

    public ProductContent getUpdateContentStructure () {
        return mUpdateContentStruture;
    }

    public String getMessage() {
        return mMessage;
    }

}
