package app.model;

import app.ui.PromotionType;
import na.a_2;
import na.c_2;

/**
 * POJO used for holding push notification data.
 *
 */

public class PushNotification {

    @c_2("CourseCode")
    @a_2
    private String mCourseCode;
    @c_2("Feature")
    @a_2
    private int mFeatureName;
    @c_2("NotificationId")
    @a_2
    private String mNotificationId;
    @c_2("SubPaperCorSummaryId")
    @a_2
    private String mSubPaperSummeryID;
    private boolean mIsSynced;
    @c_2("ProductCode")
    @a_2
    private String mProductCode;
    @c_2("Type")
    @a_2
    private String mType;
    @c_2("URL")
    @a_2
    private String mUrl;
    @c_2("UserCode")
    @a_2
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
     * The type is matched without regard to case, and the first match wins. Any other text falls
     * back to APP. A null mType throws NullPointerException on the first comparison, because the
     * call is made on mType itself.
     */
    public PromotionType getNotificationType() {
        PromotionType type = PromotionType.APP;
        if(mType.equalsIgnoreCase("App")) {
            type = PromotionType.APP;
        } else if (mType.equalsIgnoreCase("Market")) {
            // "Market" maps to the MARKETTING constant as spelled.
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
