package com.vivo.doctors.util;

import android.os.Build;

public class DeviceInfo {

	/**
	  The SDK version of the software currently running on this device.
	 */
	public static final int sdkVersion = Build.VERSION.SDK_INT;

	/**
	 * Null until some caller assigns it. Nothing in this class writes it.
	 */
	public static String cachedString = null;
}
