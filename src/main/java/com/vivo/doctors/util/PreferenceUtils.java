/*
 * Keeps launch state in one private SharedPreferences file: a start time, a first-start flag and a
 * started flag. Each setter opens the file, writes one key and commits synchronously; each getter
 * reads one key with a fixed default.
 */
package com.vivo.doctors.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferenceUtils {

	public static void setAppStartingTime(Context context, long time) {
		SharedPreferences share = context.getSharedPreferences("vivodoctors" +
				"_share_preference_data_file", Context.MODE_PRIVATE);
		Editor editor = share.edit();
		// The key joins to "vivodoctors_data_collects_app_starting"; getAppStartingTime must read
		// the same string.
		editor.putLong("vivodoctors_data_collects" + "_app_starting", time);
		editor.commit();
	}

	public static void setFirstStart(Context context, boolean state) {
		SharedPreferences share = context.getSharedPreferences("vivodoctors" +
				"_share_preference_data_file", Context.MODE_PRIVATE);
		Editor editor = share.edit();
		editor.putBoolean("vivodoctors_data_collects" + "_data_first_start", state);
		editor.commit();
	}

	public static boolean isFirstStart(Context context) {
		SharedPreferences share = context.getSharedPreferences("vivodoctors" +
				"_share_preference_data_file", Context.MODE_PRIVATE);
		// Defaults to true, so a device where setFirstStart was never called counts as a first
		// start.
		return share.getBoolean("vivodoctors_data_collects" + "_data_first_start", true);
	}

	public static long getAppStartingTime(Context context) {
		long time = 0l;
		SharedPreferences share = context.getSharedPreferences("vivodoctors" +
				"_share_preference_data_file", Context.MODE_PRIVATE);
		// Gives 0 if no start time was ever stored.
		time = share.getLong("vivodoctors_data_collects" + "_app_starting", 0l);
		return time;
	}
	
	public static void setAppStarted(Context context, boolean started) {
		SharedPreferences share = context.getSharedPreferences("vivodoctors" +
				"_share_preference_data_file", Context.MODE_PRIVATE);
		Editor editor = share.edit();
		editor.putBoolean("vivodoctors_data_collects" + "_app_started", started);
		editor.commit();
	}

	public static boolean isAppStarted(Context context) {
		SharedPreferences share = context.getSharedPreferences("vivodoctors" +
				"_share_preference_data_file", Context.MODE_PRIVATE);
		// Also defaults to true when unset, so a missing value reads as already started.
		return share.getBoolean("vivodoctors_data_collects" + "_app_started", true);
	}

}
