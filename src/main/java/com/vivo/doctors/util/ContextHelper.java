/*
 * Wraps a Context and offers static helpers for the external storage path and a non-empty string
 * check.
 */
package com.vivo.doctors.util;

import android.content.Context;
import android.os.Environment;

public class ContextHelper {

	public Context context = null;

	public ContextHelper(Context context) {
		this.context = context;
	}
	
	/**
	 * 获取外部存储路径
	 */
	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().toString();
	}
	
	
	/**
	 * Null input throws NullPointerException instead of returning false.
	 */
	public static boolean isNotEmpty(String str) {
		return str.length() > 0;
	}
}
