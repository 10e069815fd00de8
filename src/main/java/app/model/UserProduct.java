/*
 * Holds one product entry for a user as mutable fields with setters and getters and no logic.
 * mSubscriptionType is the only field with an initializer, so a fresh object reports
 * UserPlan.PRIMIUM.toString() instead of null. That value lasts until setSubscriptionType replaces
 * it, possibly with null. Codes, names, versions and dates are all Strings stored exactly as
 * passed, and the boolean flags start false.
 */
package app.model;

import app.ui.ChangeAction;
import app.ui.UserPlan;
import java.util.ArrayList;

public class UserProduct {

  private String mAssignedProductVersionId;
  private String mClassProductCode;

  private String mClassProductName;

  private String mCourseCode;
  private String mCourseDisplayName;
  private String mCourseName;
  private String mCustomerCode;
  /**
   * Kept as a String, so comparing versions needs parsing by the caller; "10" sorts before "9" as
   * text.
   */
  private String mDatabaseVersion;
  private String mInstallationMedia;
  /**
   * The three boolean flags start false and change only through their own setters.
   */
  private boolean mIsAssessment;
  private boolean mIsMonthlySubscription;
  private boolean mIsOnline;
  private ChangeAction mMode;
  private String mProductCode;
  private String mProductName;
  private String mProductPlatformCode;
  private String mSubjectLists;
  /**
   * Set from UserPlan.PRIMIUM.toString() at construction, so getSubscriptionType returns that text
   * for any object never passed to setSubscriptionType.
   */
  private String mSubscriptionType = UserPlan.PRIMIUM.toString();
  private ArrayList< BatchInfo > mUserBatchDetailList;
  private String mUserCode;
  private String mUserProductCode;
  /**
   * Start and end dates are Strings that are never compared. mValidityEndDateInitial is a separate
   * field, so setValidityEndDate leaves it unchanged.
   */
  private String mValidityEndDate;
  private String mValidityEndDateInitial;
  private String mValidityStartDate;


  public void setCourseName( String courseName ) {
    mCourseName = courseName;
  }

  public void setCustomerCode( String customerCode ) {
    mCustomerCode = customerCode;
  }

  public void setDatabaseVersion( String databaseVersion ) {
    mDatabaseVersion = databaseVersion;
  }

  public void setInstallationMedia( String installationMedia ) {
    mInstallationMedia = installationMedia;
  }

  public void setAssessment( boolean assessment ) {
    mIsAssessment = assessment;
  }

  public void setOnline( boolean online ) {
    mIsOnline = online;
  }

  public void setMode( ChangeAction mode ) {
    mMode = mode;
  }

  public void setProductCode( String productCode ) {
    mProductCode = productCode;
  }

  public void setProductName( String productName ) {
    mProductName = productName;
  }

  public void setProductPlatformCode( String productPlatformCode ) {
    mProductPlatformCode = productPlatformCode;
  }

  public void setSubjectLists( String subjectLists ) {
    mSubjectLists = subjectLists;
  }

  /**
   * Accepts any String, including one not produced from a UserPlan value, and null overwrites the
   * default.
   */
  public void setSubscriptionType( String subscriptionType ) {
    mSubscriptionType = subscriptionType;
  }

  /**
   * Keeps the caller's ArrayList itself rather than a copy, so later edits to that list change
   * this object's field too.
   */
  public void setUserBatchDetailList( ArrayList< BatchInfo > userBatchDetailList ) {
    mUserBatchDetailList = userBatchDetailList;
  }

  public void setUserCode( String userCode ) {
    mUserCode = userCode;
  }

  public void setValidityEndDate( String validityEndDate ) {
    mValidityEndDate = validityEndDate;
  }

  public void setValidityEndDateInitial( String validityEndDateInitial ) {
    mValidityEndDateInitial = validityEndDateInitial;
  }

  public void setValidityStartDate( String validityStartDate ) {
    mValidityStartDate = validityStartDate;
  }

  public void setAssignedProductVersionId( String assignedProductVersionId ) {
    mAssignedProductVersionId = assignedProductVersionId;
  }

  public void setMonthlySubscription( boolean monthlySubscription ) {
    mIsMonthlySubscription = monthlySubscription;
  }

  public void setUserProductCode( String userProductCode ) {
    mUserProductCode = userProductCode;
  }

  public boolean isAssessment() {
    return mIsAssessment;
  }

  public boolean isOnline() {
    return mIsOnline;
  }

  public String getAssignedProductVersionId() {
    return mAssignedProductVersionId;
  }

  public String getClassProductCode() {
    return mClassProductCode;
  }

  public String getClassProductName() {
    return mClassProductName;
  }

  public String getCourseCode() {
    return mCourseCode;
  }

  public String getCourseDisplayName() {
    return mCourseDisplayName;
  }

  public String getCourseName() {
    return mCourseName;
  }

  public String getCustomerCode() {
    return mCustomerCode;
  }

  public String getDatabaseVersion() {
    return mDatabaseVersion;
  }

  public String getInstallationMedia() {
    return mInstallationMedia;
  }

  public String getProductCode() {
    return mProductCode;
  }

  public String getProductName() {
    return mProductName;
  }

  public String getProductPlatformCode() {
    return mProductPlatformCode;
  }

  public String getSubjectLists() {
    return mSubjectLists;
  }

  public String getSubscriptionType() {
    return mSubscriptionType;
  }

  public String getUserCode() {
    return mUserCode;
  }

  public String getValidityEndDate() {
    return mValidityEndDate;
  }

  public String getValidityEndDateInitial() {
    return mValidityEndDateInitial;
  }

  public String getValidityStartDate() {
    return mValidityStartDate;
  }

  public String getUserProductCode() {
    return mUserProductCode;
  }

  public boolean isMonthlySubscription() {
    return mIsMonthlySubscription;
  }

  public void setClassProductCode( String classProductCode ) {
    mClassProductCode = classProductCode;
  }

  public void setClassProductName( String classProductName ) {
    mClassProductName = classProductName;
  }

  public void setCourseCode( String courseCode ) {
    mCourseCode = courseCode;
  }

  public void setCourseDisplayName( String courseDisplayName ) {
    mCourseDisplayName = courseDisplayName;
  }
}
