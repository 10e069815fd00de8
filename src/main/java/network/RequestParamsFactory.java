package network;

import android.content.Context;

import app.model.DeviceInfo;

/**
 * Holds the one DeviceInfo that device registration sends: screens fill its fields through
 * getDeviceInfo() and hand the same object to registerDevice.
 */
public final class RequestParamsFactory {

    private static RequestParamsFactory sInstance;
    private final DeviceInfo deviceInfo = new DeviceInfo();

    private RequestParamsFactory() {
    }

    public static synchronized RequestParamsFactory getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RequestParamsFactory();
        }
        return sInstance;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
