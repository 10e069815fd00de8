/*
 * A plain holder for a role's code, name and role name, each read and written through its own
 * accessor pair; name and role name are separate fields.
 */
package app.model;

public class RoleInfo {
    private String mCode;
    private String mName;
    private String mRoleName;


    public String getCode() {
        return mCode;
    }

    public String getName() {
        return mName;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public void setCode(String code) {
        this.mCode = code;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setRoleName(String roleName) {
        this.mRoleName = roleName;
    }
}
