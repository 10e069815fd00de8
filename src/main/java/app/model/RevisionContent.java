/*
 * Extends ContentItem with a revision name and a thumbnail path. Its own fields lack @Expose, so a
 * Gson that requires the annotation maps only the inherited fields.
 */
package app.model;

public class RevisionContent extends ContentItem {
    private String mRevisionName;
    private String mThumbPath;
    private int mSequence;
    private boolean mIsLocked;

    public String getRevisionName() {
        return mRevisionName;
    }

    public String getThumbPath() {
        return mThumbPath;
    }

    public void setRevisionName(String revisionName) {
        this.mRevisionName = revisionName;
    }

    public void setThumbPath(String thumnPath) {
        this.mThumbPath = thumnPath;
    }
}
