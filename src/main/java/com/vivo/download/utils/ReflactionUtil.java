/*
 * Runtime lookups by name: resource ids, declared methods, public static fields and Android system
 * properties read through the platform's SystemProperties class. Every lookup catches its own
 * failures and returns a default instead of throwing, apart from getObjectMethod, which lets
 * NoSuchMethodException through.
 */
package com.vivo.download.utils;

import android.content.Context;

import com.vivo.libs.utils.DebugLog;

import java.lang.reflect.Method;

public class ReflactionUtil {
    private static final String TAG = ".ReflactionUtil";
    private static final String ROM20 = "rom_2.0";

    /**
     * The name argument is the resource type (such as "plurals") and currentStr is the entry name;
     * returns 0 when the entry is missing or the lookup throws.
     */
    public static int getIdByName(Context context, String name, String currentStr) {
        int id = 0;
        try {
            id = context.getResources().getIdentifier(currentStr, name, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * getDeclaredMethod finds only methods declared on demo itself, not inherited ones;
     * setAccessible makes non-public ones callable.
     */
    public static Method getObjectMethod(Class<?> demo, String method_Str, Class<?>... classTypes) throws NoSuchMethodException {
        Method method = null;
        method = demo.getDeclaredMethod(method_Str, classTypes);
        method.setAccessible(true);
        return method;
    }

    /**
     * A null instance is passed to Field.get, which works only for static fields. Any caught
     * failure or a null value yields DownloadConfig.TEST_AUTHOR, so callers never receive null.
     */
    public static Object getStaticField(String className, String field) {
        Object value = null;
        Object instance = null;
        try {
            instance = Class.forName(className)
                    .getField(field).get(instance);
            value = instance;
        } catch (IllegalArgumentException e) {
            DebugLog.e(TAG, " " + e.getMessage());
        } catch (ClassNotFoundException e) {
            DebugLog.e(TAG, " " + e.getMessage());
        } catch (NoSuchFieldException e) {
            DebugLog.e(TAG, " " + e.getMessage());
        } catch (IllegalAccessException e) {
            DebugLog.e(TAG, " " + e.getMessage());
        }
        if(value == null) {
            value = DownloadConfig.TEST_AUTHOR;
        }
        return value;
    }

    public static String getSystemProperties(String key, String defaultValue) {
        String value;
        try {
            // Uses the one-argument get, whose result is checked below.
            value = (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", new Class[]{String.class}).invoke(null, new Object[]{key});
        } catch (Exception e) {
            value = defaultValue;
            e.printStackTrace();
        }
        // Null or empty values are also replaced by the default.
        if (value == null || value.length() == 0) {
            value = defaultValue;
        }
        return value;
    }

    public static boolean isDebug() {
        // True only when the property equals exactly "yes"; an unset property gives the default
        // "no", so the result is false.
        return getSystemProperties("persist.sys.log.ctrl", "no").equals("yes");
    }

    public static boolean isRom20() {
        String str = null;
        String str2 = null;
        try {
            Method method = ReflactionUtil.getObjectMethod(Class.forName("android.os.SystemProperties"), "get", String.class, String.class);
            // The second argument is the value returned when the property is unset; it never
            // equals ROM20.
            str = (String) method.invoke(null, "ro.vivo.rom", "@><@");
            str2 = (String) method.invoke(null, "ro.vivo.rom.version", "@><@");
        } catch (Exception e) {
        }
        // Either property matching is enough.
        if (ROM20.equals(str) || ROM20.equals(str2)) {
            return true;
        }
        return false;
    }

}
