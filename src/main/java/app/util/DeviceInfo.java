package app.util;

/**
 * The device and product the licence manager checks, kept in static fields: set when a
 * LicenseManager is made and read by its checks.
 */
public class DeviceInfo {
	public static String upcCode;
	public static String productCode;
	public static String macId;
	public static String packageName;
	public static String deviceId;
	public static String serialHash;
	public static int text1Length;
	public static int text2Length;
}
