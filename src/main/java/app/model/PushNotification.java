/*
 * Gson target for a push notification payload, mapping the course, feature, notification id,
 * summary id, product, type, URL and user keys onto private fields exposed through getters.
 * getNotificationType turns the raw type string into a PromotionType.
 */
package app.model;

import app.ui.PromotionType;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * POJO used for holding push notification data.
 *
 */

public class PushNotification {

    @SerializedName("CourseCode")
    @Expose
    private String mCourseCode;
    @SerializedName("Feature")
    @Expose
    private int mFeatureName;
    @SerializedName("NotificationId")
    @Expose
    private String mNotificationId;
    @SerializedName("SubPaperCorSummaryId")
    @Expose
    private String mSubPaperSummeryID;
    private boolean mIsSynced;
    @SerializedName("ProductCode")
    @Expose
    private String mProductCode;
    @SerializedName("Type")
    @Expose
    private String mType;
    @SerializedName("URL")
    @Expose
    private String mUrl;
    /**
     * The JSON key UserCode fills the student code that getStudentCode returns.
     */
    @SerializedName("UserCode")
    @Expose
    private String mStudentCode;

    public String getCourseCode() {
        return mCourseCode;
    }
    public int getFeatureName() {
        return mFeatureName;
    }
    public String getNotificationId() {
        return mNotificationId;
    }
    public String getStudentCode() {
        return mStudentCode;
    }
    /**
     * Compares mType case-insensitively against five names, so "BANNER" gives BANNER and "market"
     * gives MARKETTING, while any other text keeps the APP default. mType must be non-null,
     * because equalsIgnoreCase is called on it and a missing Type key would throw
     * NullPointerException.
     */
    public PromotionType getNotificationType() {
        PromotionType type = PromotionType.APP;
        if(mType.equalsIgnoreCase("App")) {
            type = PromotionType.APP;
        } else if (mType.equalsIgnoreCase("Market")) {
            type = PromotionType.MARKETTING;
        } else if (mType.equalsIgnoreCase("banner")) {
            type = PromotionType.BANNER;
        } else if (mType.equalsIgnoreCase("Deeplink")) {
            type = PromotionType.DEEPLINK;
        } else if (mType.equalsIgnoreCase("RoboConnect")) {
            type =PromotionType.ROBOCONNECT;
        }
        return type;
    }
    public String getProductCode() {
        return mProductCode;
    }
    public String getSubPaperSummaryId() {
        return mSubPaperSummeryID;
    }
}
