/*
 * Static wrapper over android.util.Log that prefixes every tag with LIB- and drops messages whose
 * level flag is off.
 */
package com.vivo.security.log;

import android.util.Log;

public class LibLogger{
  /**
   * Debug output is on only when the persist.sys.log.ctrl property reads exactly yes; it is read
   * once at class initialisation, so a later change needs a new process.
   */
  static boolean debugEnabled = SystemPropertiesHelper.get("persist.sys.log.ctrl", "no").equals("yes");
  static boolean infoEnabled = true;
  static boolean traceEnabled = true;
  static String tagPrefix = "LIB-";
  static boolean warnEnabled = true;
  static boolean errorEnabled = true;

  public static void logDebug(String tag, String message) {
    if (debugEnabled)
      Log.d(tagPrefix + tag, message);
  }

  public static void logException(String tag, String message, Throwable throwable) {
    if (errorEnabled)
      Log.e(tagPrefix + tag, message, throwable);
  }

  public static void logWarn(String tag, String message) {
    if (warnEnabled)
      Log.w(tagPrefix + tag, message);
  }

  public static void logError(String tag, String message) {
    if (errorEnabled)
      Log.e(tagPrefix + tag, message);
  }
}
