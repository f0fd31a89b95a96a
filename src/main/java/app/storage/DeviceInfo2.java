/*
 * Static wrappers over android.os.Build report the device's board, brand, build ID, manufacturer
 * and OS version. getSdkVersion parses the string SDK field, and isIcsOrLater compares that parsed
 * value with Ice Cream Sandwich.
 */
package app.storage;

import android.os.Build;

/**
 * 获取设备信息
 */
public class DeviceInfo2 {

	/**
	 * Build.VERSION.SDK_INT
	 */
	public static int getSdkInt() {

		return Build.VERSION.SDK_INT;
	}

	public static String getBoard() {

		return Build.BOARD;
	}

	public static String getBrand() {

		return Build.BRAND;
	}

	public static String getDeviceId() {
		return Build.ID;
	}

	public static String getManufacturer() {

		String manufacturer = Build.MANUFACTURER;

		// A null manufacturer becomes an empty string, so callers need no null check.
		return null == manufacturer ? "" : manufacturer;
	}

	public static String getReleaseVersion() {
		return Build.VERSION.RELEASE;
	}

	public static int getSdkVersion() {
		// Parses the legacy string field Build.VERSION.SDK; Integer.valueOf throws
		// NumberFormatException if the text is not numeric.
		return Integer.valueOf(Build.VERSION.SDK);
	}

	public static String getOsRelease() {
		return Build.VERSION.RELEASE;
	}

	public static boolean isIcsOrLater() {
		if (getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			return true;
		return false;
	}
}
