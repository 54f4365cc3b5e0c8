/*
 * Reads this app's own version name from its package info.
 */
package com.vivo.doctors.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils2 {
	
	private static final String TAG = LogHelper.getTag("PackageUtil");
	
	
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();  
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),0);  
			versionName = packageInfo.versionName;   //获取到配置文件信息
			// A null or empty name and any lookup failure all give an empty string; failures are
			// logged.
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
        	LogHelper.logError(TAG,"Exception",e);
		}
		return versionName;
	}

}
