package app.model;

import na.a_2;
import na.c_2;

/**
 * Response POJO holding added, updated and deleted content structures.
 *
 */
public class ContentSyncResponse {

    @c_2("CourseVersion")
    @a_2
    private String mDatabaseVersion;

    /**
     * The add and upd parts share the ProductContent type, but del uses ContentStructure. Code
     * that handles all three can't treat them alike.
     */
    @c_2("add")
    @a_2
    private ProductContent mAddContentStructure;

    @c_2("del")
    @a_2
    private ContentStructure mDeleteContentStruture;

    @c_2("ludt")
    @a_2
    private String mLastUpdatedTime;

    @a_2
    private TestContainer mTestDetailVo;

    @c_2("upd")
    @a_2
    private ProductContent mUpdateContentStruture;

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

}
