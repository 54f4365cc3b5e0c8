/*
 * On SDK 26 and later, gives the activity a white status bar with dark status and navigation
 * icons; earlier releases are left as they are.
 */
package com.vivo.doctors.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

public class StatusBarUtils {

	public static void applyStatusBarStyle(Activity activity){
        if (Build.VERSION.SDK_INT >= 26) {
            // Without this flag the window ignores setStatusBarColor.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            activity.getWindow().setStatusBarColor(Color.WHITE);
        }
	}
}
