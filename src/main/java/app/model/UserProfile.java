/*
 * Holds a user's profile, contact, location, payment and login values as Strings, plus a list of
 * UserProduct entries. Setters store their arguments and getters return them unchanged. Nothing is
 * validated or normalised: codes, numbers and fees are kept as text, and empty or null strings are
 * accepted. mIsUAT is the one field with an initializer, starting at true.
 */
package app.model;

import java.util.ArrayList;

public class UserProfile {

  private String mAcademicYear;
  private String mAddress;
  private String mAppVersion;
  private String mCenterCode;
  private String mCityCode;
  private String mCityName;
  private String mCloudDomainName;
  private String mContactNo1;
  private String mContactNo2;
  private String mCountryCode;

  private String mCountryName;
  private String mCurrentCenter;
  /**
   * This customer code is separate from the mCustomerCode held in each UserProduct, and setting
   * one never updates the other.
   */
  private String mCustomerCode;
  private String mDateOfAdmission;
  private String mDeviceMacId;
  private String mDeviceModel;
  private String mDeviceName;
  private String mDeviceOS;
  private String mDevicePlatform;
  private String mDeviceSerialNo;
  private String mDeviceVersion;
  private String mDeviceWifiMac;
  private String mDistributedDomainName;
  private String mDistributedPortNo;

  private String mEmailId;
  private String mFName;
  /**
   * Starts true, so a profile that never passes through setUAT keeps true.
   */
  private boolean mIsUAT = true;
  private String mJoiningCenter;
  private String mLName;
  private String mLastSyncDT;
  private String mLocation;
  private String mLoginId;
  private String mMName;
  /**
   * Stored and returned exactly as given, with no transformation in this class.
   */
  private String mPassword;
  private String mPaymentMade;
  private String mPaymentPending;
  /**
   * Kept as a String, so a value such as "001234" keeps leading zeros that an int would drop.
   */
  private String mPincode;
  private String mProfilePicUrl;
  private String mPromoCode;
  private String mSBEntryCode;
  private String mSchoolName;
  private String mStateCode;
  private String mStateName;
  /**
   * Plain String holder: no expiry, comparison or clearing happens here.
   */
  private String mStrOTP;
  private String mStudentCode;
  /**
   * mTotalFees, mPaymentMade and mPaymentPending are Strings that are never checked to sum up, so
   * callers must parse them before doing arithmetic.
   */
  private String mTotalFees;


  private String mUserCode;
  /**
   * Each UserProduct in this list carries its own mUserCode, which is not kept in step with the
   * profile's mUserCode.
   */
  private ArrayList< UserProduct > mUserProductDetails;

  public String getUserCode() {
    return mUserCode;
  }

  public String getStrOTP() {
    return mStrOTP;
  }

  public void setAddress( String address ) {
    mAddress = address;
  }

  public void setCityCode( String cityCode ) {
    mCityCode = cityCode;
  }

  public void setCityName( String cityName ) {
    mCityName = cityName;
  }

  public void setContactNo1( String contactNo1 ) {
    mContactNo1 = contactNo1;
  }

  public void setContactNo2( String contactNo2 ) { mContactNo2 = contactNo2; }

  public void setCountryCode( String countryCode ) { mCountryCode = countryCode; }

  public void setCountryName( String countryName ) {
    mCountryName = countryName;
  }

  public void setCurrentCenter( String currentCenter ) {
    mCurrentCenter = currentCenter;
  }

  public void setCustomerCode( String customerCode ) {
    mCustomerCode = customerCode;
  }

  public void setDateOfAdmission( String dateOfAdmission ) {
    mDateOfAdmission = dateOfAdmission;
  }

  public void setEmailId( String emailId ) {
    mEmailId = emailId;
  }

  /**
   * First, middle and last names are stored separately, and no combined name is built here.
   */
  public void setFName( String FName ) {
    mFName = FName;
  }

  public void setUAT( boolean UAT ) {
    mIsUAT = UAT;
  }

  public void setLName( String LName ) {
    mLName = LName;
  }

  public void setLoginId( String loginId ) {
    mLoginId = loginId;
  }

  public void setMName( String MName ) {
    mMName = MName;
  }

  public void setPassword( String password ) {
    mPassword = password;
  }

  public void setPaymentMade( String paymentMade ) {
    mPaymentMade = paymentMade;
  }

  public void setPaymentPending( String paymentPending ) {
    mPaymentPending = paymentPending;
  }

  public void setProfilePicUrl( String profilePicUrl ) {
    mProfilePicUrl = profilePicUrl;
  }

  public void setPromoCode( String promoCode ) {
    mPromoCode = promoCode;
  }

  public void setSBEntryCode( String SBEntryCode ) {
    mSBEntryCode = SBEntryCode;
  }

  public void setStateCode( String stateCode ) {
    mStateCode = stateCode;
  }

  public void setStateName( String stateName ) {
    mStateName = stateName;
  }

  public String getAddress() {
    return mAddress;
  }

  public void setStudentCode( String studentCode ) {
    mStudentCode = studentCode;
  }

  public String getCityCode() {
    return mCityCode;
  }

  public void setTotalFees( String totalFees ) {
    mTotalFees = totalFees;
  }

  public String getCityName() {
    return mCityName;
  }

  public void setUserCode( String userCode ) {
    mUserCode = userCode;
  }

  public String getContactNo1() {
    return mContactNo1;
  }

  /**
   * Keeps the caller's ArrayList reference rather than a copy, so adding to or removing from that
   * list afterwards changes what this profile holds.
   */
  public void setUserProductDetails( ArrayList< UserProduct > userProductDetails ) {
    mUserProductDetails = userProductDetails;
  }

  public String getContactNo2() {
    return mContactNo2;
  }

  /**
   * Stores its argument in mCenterCode only.
   */
  public void setCenterCode( String centerCode_OR_JoiningCenter ) {
    mCenterCode = centerCode_OR_JoiningCenter;
  }

  public String getCountryCode() {
    return mCountryCode;
  }

  public void setPincode( String pincode ) {
    mPincode = pincode;
  }

  public String getCountryName() {
    return mCountryName;
  }

  public void setStrOTP( String strOTP ) {
    mStrOTP = strOTP;
  }

  public String getCustomerCode() {
    return mCustomerCode;
  }

  public String getDateOfAdmission() {
    return mDateOfAdmission;
  }

  public String getEmailId() {
    return mEmailId;
  }

  public String getFName() {
    return mFName;
  }

  public String getLName() {
    return mLName;
  }

  public String getLoginId() {
    return mLoginId;
  }

  public String getMName() {
    return mMName;
  }

  public String getPassword() {
    return mPassword;
  }

  public String getPaymentMade() {
    return mPaymentMade;
  }

  public String getPaymentPending() {
    return mPaymentPending;
  }

  public String getPincode() {
    return mPincode;
  }

  public String getProfilePicUrl() {
    return mProfilePicUrl;
  }

  public String getPromoCode() {
    return mPromoCode;
  }

  public String getSBEntryCode() {
    return mSBEntryCode;
  }

  public String getSchoolName() {
    return mSchoolName;
  }

  public String getStateCode() {
    return mStateCode;
  }

  public String getStateName() {
    return mStateName;
  }

  public String getStudentCode() {
    return mStudentCode;
  }

  public String getTotalFees() {
    return mTotalFees;
  }
}
