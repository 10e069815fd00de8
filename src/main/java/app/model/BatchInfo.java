/*
 * Bundles the codes and names that identify a user's batch: centre code and name, a classroom
 * product code, batch code and name, product and user codes, and a ChangeAction mode. Every field
 * is a plain getter and setter pair with no checks. All fields start null until set, and nothing
 * ties a code to its matching name.
 */
package app.model;

import app.ui.ChangeAction;

public class BatchInfo {

    private String mCenterCode;
    private String mCenterName;

    /**
     * The classroom product code is its own field, and neither it nor mProductCode is derived from
     * the other.
     */
    private String mClassRoomProductCode;
    /**
     * Holds a ChangeAction from the UI package and is null until setMode is called, so readers
     * must handle null.
     */
    private ChangeAction mMode;
    private String mUserBatchCode;
    private String mUserBatchName;

    private String mProductCode;
    private String mUserCode;

    public String getCenterCode() {
        return mCenterCode;
    }

    public String getCenterName() {
        return mCenterName;
    }

    public String getClassRoomProductCode() {
        return mClassRoomProductCode;
    }

    public ChangeAction getMode() {
        return mMode;
    }

    public String getUserBatchCode() {
        return mUserBatchCode;
    }

    public String getUserBatchName() {
        return mUserBatchName;
    }

    public String getProductCode() {
        return mProductCode;
    }

    public String getUserCode() {
        return mUserCode;
    }

    public void setCenterCode(String mCenterCode) {
        this.mCenterCode = mCenterCode;
    }

    public void setCenterName(String mCenterName) {
        this.mCenterName = mCenterName;
    }

    public void setClassRoomProductCode(String mClassRoomProductCode) {
        this.mClassRoomProductCode = mClassRoomProductCode;
    }

    public void setMode(ChangeAction mMode) {
        this.mMode = mMode;
    }

    public void setUserBatchCode(String mUserBatchCode) {
        this.mUserBatchCode = mUserBatchCode;
    }

    public void setUserBatchName(String mUserBatchName) {
        this.mUserBatchName = mUserBatchName;
    }

    public void setProductCode(String mProductCode) {
        this.mProductCode = mProductCode;
    }

    public void setUserCode(String mUserCode) {
        this.mUserCode = mUserCode;
    }
}
