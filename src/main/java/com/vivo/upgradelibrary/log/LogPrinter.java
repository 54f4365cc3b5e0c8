/*
 * Prints debug output only when the persist.sys.log.ctrl system property, read once at class load,
 * equals yes. A later change to the property is not seen.
 */
package com.vivo.upgradelibrary.log;

import android.util.Log;

import com.vivo.download.utils.ReflactionUtil;

public class LogPrinter {
    public static boolean sLog = ReflactionUtil.getSystemProperties("persist.sys.log.ctrl", "no").equals("yes");
    private static final String PROJRCT_TAG = "icupgrade";
    public static int RESERVED_CHAR_NUM = 20;

    /**
     * Single values go to standard output, while the varargs overload writes to the Android log
     * under the icupgrade tag.
     */
    public static void print(Object paramObject) {
        if (sLog) {
            if (paramObject == null) {
                System.out.println("----null---");
                return;
            }
            System.out.println(paramObject);
        }
    }

    public static void print(Object... paramArrayOfObject) {
        if (sLog) {
            if (paramArrayOfObject == null) {
                System.out.println("----null[]---");
                return;
            }
            // Capacity assumes about 20 characters per item, so 3 items reserve 60. Longer text
            // just grows the builder, and null items are appended as null.
            StringBuilder localStringBuilder = new StringBuilder(paramArrayOfObject.length * RESERVED_CHAR_NUM);
            int j = paramArrayOfObject.length;
            int i = 0;
            while (i < j) {
                Object localObject = paramArrayOfObject[i];
                localStringBuilder.append(localObject).append(" ");
                i += 1;
            }
            Log.i("icupgrade", localStringBuilder.toString());
        }
    }

    public static void printStack() {
        if (sLog) {
            StackTraceElement[] localObject = Thread.currentThread().getStackTrace();
            int j = localObject.length;
            int i = 0;
            while (i < j) {
                // Each frame resolves to the single-object overload, so the stack goes to standard
                // output, one frame per line.
                print(localObject[i]);
                i += 1;
            }
        }
    }
}
