/*
 * Passes property reads to android.os.SystemProperties, which returns def when the key has no
 * value.
 */
package com.vivo.security.log;

import android.os.SystemProperties;

public class SystemPropertiesHelper {
    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }
}
