/*
 * Static shortcuts that read drawables, colors and strings from the application's resources,
 * usable without an activity context.
 */
package com.vivo.remoteassistance.util;

import android.graphics.drawable.Drawable;

import com.vivo.remoteassistance.MainApplication;

/**
 * 获取资源
 *
 */

public class ResourceHelper  {

    public static Drawable getDrawable2(int imageId) {
        return MainApplication.getInstance().getResources().getDrawable(imageId);
    }

    public static int getColor2(int colorId) {
        return MainApplication.getInstance().getResources().getColor(colorId);
    }

    public static String getString2(int stringId) {
        return MainApplication.getInstance().getResources().getString(stringId);
    }


}
