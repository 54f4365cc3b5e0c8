/*
 * Responds to one broadcast action by starting a helper package's service with an activation
 * extra, then cancelling any alarm whose PendingIntent matches that same broadcast.
 */
package com.vivo.doctors;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class ActiveHelperReceiver extends BroadcastReceiver {
	
	/**
	 * A null or empty name counts as not installed; otherwise the package is installed exactly
	 * when getApplicationInfo returns without throwing NameNotFoundException.
	 */
	public boolean isPackageInstalled(Context context, String packageName) {
		boolean hasInstalled = false;
		if (packageName != null && !"".equals(packageName)) {
			try {
				PackageManager pm = context.getPackageManager();
				pm.getApplicationInfo(packageName, 0);
				hasInstalled = true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return hasInstalled;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("ActiveHelperReceiver", "receive Intent:"+intent.getAction());
		if (intent.getAction().equals("vivo.intent.action.ACTIVEORSTARTHELPER")) {
			if (isPackageInstalled(context, "com.vivo.doctorshelper")) {
				Intent serviceIntent = new Intent();
				serviceIntent.setComponent(new ComponentName("com.vivo.doctorshelper", "com.vivo.doctorshelper.DoctorsHelperService"));
				serviceIntent.putExtra("toActive", true);
				context.startService(serviceIntent);
				Intent cancelIntent = new Intent("vivo.intent.action.ACTIVEORSTARTHELPER");
				cancelIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				// AlarmManager.cancel only removes alarms whose PendingIntent matches this one, so
				// the action and request code 0 must equal those used when the alarm was set.
				PendingIntent cancelPi = PendingIntent.getBroadcast(context, 0, cancelIntent, 0);
				android.app.AlarmManager am = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				am.cancel(cancelPi);

			}
		}
	}
}
