package app.model;

/**
 * @description Model class used to keep device information as a single object.
 */
public class DeviceInfo {
    /**
     * Most fields start null, but email and mobile number start as empty strings. A null check
     * alone cannot tell whether those two were supplied, so check for empty as well.
     */
    private String mDeviceID = null;
    private String mDeviceImeiNo = null;
    private String mGcmID = null;
    private String mEmailID = "";
    private String mMobileNo = "";
    private String mVersion = null;
    private String mManufaturer = null;
    private String mModel = null;
    private String mWifiMacID = null;
    private String mDeviceSerialNo = null;
    private String mDeviceOS = null;
    /**
     * Has no initializer, so it is null until setGoogleAdvertisingID runs.
     */
    private String mGoogleAdvertisingID;

    /**
     * Returns the unique device Id.
     *
     * @return
     */
    public String getDeviceID() {
        return mDeviceID;
    }

    /**
     * Returns the International Mobile Equipment Identity number (IMEINO).
     *
     * @return
     */
    public String getDeviceImeiNo() {
        return mDeviceImeiNo;
    }


    /**
     * Returns the Device OS name.
     *
     * @return
     */
    public String getDeviceOS() {
        return mDeviceOS;
    }

    /**
     * Returns the serial number of the phone.
     *
     * @return
     */
    public String getDeviceSerialNo() {
        return mDeviceSerialNo;
    }

    /**
     * Returns the GCM registered Id of the application.
     *
     * @return
     */
    public String getGcmID() {
        return mGcmID;
    }

    /**
     * Returns the manufacturer of the product/hardware.
     *
     * @return
     */
    public String getManufaturer() {
        return mManufaturer;
    }

    /**
     * Returns the model of the device.
     *
     * @return
     */
    public String getModel() {
        return mModel;
    }

    /**
     * Returns the version.
     *
     * @return
     */
    public String getVersion() {
        return mVersion;
    }

    /**
     * Returns the wifi mac id of the mobile
     *
     * @return
     */
    public String getWifiMacID() {
        return mWifiMacID;
    }

    /**
     * @return ADID Unique ID For advertising.
     */
    public String getGoogleAdvertisingID() {
        return mGoogleAdvertisingID;
    }

    /**
     * To set the unique device id.
     *
     * @param deviceID
     */
    public void setDeviceID(String deviceID) {
        // Stores the argument as given, including null or empty. No setter in this class validates
        // its input.
        this.mDeviceID = deviceID;
    }

    /**
     * To set the IMEI number.
     *
     * @param deviceImeiNo
     */
    public void setDeviceImeiNo(String deviceImeiNo) {
        this.mDeviceImeiNo = deviceImeiNo;
    }

    /**
     * To set the Device OS
     *
     * @param deviceOS
     */
    public void setDeviceOS(String deviceOS) {
        this.mDeviceOS = deviceOS;
    }

    /**
     * To set the device serial number.
     *
     * @param deviceSerialNo
     */
    public void setDeviceSerialNo(String deviceSerialNo) {
        this.mDeviceSerialNo = deviceSerialNo;
    }

    /**
     * Passing null replaces the empty-string default. This class has no getter for the email.
     */
    public void setEmailID(String emailID) {
        this.mEmailID = emailID;
    }

    /**
     * Sets GCM Id.
     *
     * @param gcmID
     */
    public void setGcmID(String gcmID) {
        this.mGcmID = gcmID;
    }

    /**
     * To set the manufacturer of the mobile device.
     *
     * @param manufaturer
     */
    public void setManufaturer(String manufaturer) {
        this.mManufaturer = manufaturer;
    }

    /**
     * Passing null replaces the empty-string default. This class has no getter for the mobile
     * number.
     */
    public void setMobileNo(String mobileNo) {
        this.mMobileNo = mobileNo;
    }

    /**
     * To set the model of the device.
     *
     * @param model
     */
    public void setModel(String model) {
        this.mModel = model;
    }

    /**
     * To set a version
     *
     * @param version
     */
    public void setVersion(String version) {
        this.mVersion = version;
    }

    /**
     * To set a mac id of the device.
     *
     * @param macId
     */
    public void setWifiMacID(String macId) {
        // Stores any string without checking that it has a MAC address format.
        this.mWifiMacID = macId;
    }

    /**
     * @param googleAdvertisingID ADID Unique ID For advertising.
     */
    public void setGoogleAdvertisingID(String googleAdvertisingID) {
        this.mGoogleAdvertisingID = googleAdvertisingID;
    }

    /** Phone or tablet, app version code and SDK level: the launcher fills them; registration sends none of them. */
    private String mDeviceType;
    private int mAppVersionCode;
    private int mSdkVersion;

    public void setDeviceType(String deviceType) {
        this.mDeviceType = deviceType;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.mAppVersionCode = appVersionCode;
    }

    public void setSdkVersion(int sdkVersion) {
        this.mSdkVersion = sdkVersion;
    }

}
