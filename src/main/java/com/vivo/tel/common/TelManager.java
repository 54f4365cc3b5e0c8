/*
 * Reads the chipset solution and ROM version from system properties once at class load, then on
 * first construction chooses the SimInfoProvider implementation matching the SDK level and
 * chipset. Every SimInfoProvider method forwards to that shared static implementation and logs its
 * result when debug logging is enabled for the TelManager tag. getBatteryStatsDescriptor
 * separately wraps reflected battery statistics in a file descriptor.
 */
package com.vivo.tel.common;

import android.content.Context;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.app.IBatteryStats;
import com.vivo.tel.common.sim.DefaultSimInfo;
import com.vivo.tel.common.sim.DefaultSimDelegate;
import com.vivo.tel.common.sim.MSimDelegate;
import com.vivo.tel.common.sim.ReflectiveSimService;
import com.vivo.tel.common.sim.ReflectiveSimServiceAlt;
import com.vivo.tel.common.sim.SimServiceDelegate;
import com.vivo.tel.common.sim.SimServiceDelegateAlt;
import com.vivo.tel.common.sim.SubscriptionInfoProvider;

import java.io.IOException;

public class TelManager implements SimInfoProvider {

  /**
   * Level 3 is Log.DEBUG; checked once at class load and used only by log(), not by the direct
   * logger calls.
   */
  private static boolean loggable = Log.isLoggable(TelManager.class
      .getSimpleName(), 3);

  private static final TelLogger logger = new TelLogger(
      TelManager.class.getSimpleName());
  private static String productSolution = null;
  private static String qcomSolution = "QCOM";
  private static String mtkSolution = "MTK";
  private static String solutionPropertyKey = "ro.vivo.product.solution";
  public static float romVersion;
  private static String romVersionPropertyKey = "ro.vivo.rom.version";
  public static boolean isMtk = false;
  public static boolean isQcom = false;
  private static SimInfoProvider implementation = null;
  private static TelManager instance = null;
  public static int androidVersion = Build.VERSION.SDK_INT;

  static {
    // Runs after the static fields above it are set, since static initialisers run in textual
    // order; moving it higher would leave logger and the property keys null.
    init();
  }

  /**
   * Covers every SDK level, so implementation is never null afterwards; being static and set only
   * when null, it is chosen once per process. For example SDK 22 on MTK gets
   * SubscriptionInfoProvider, SDK 23 with neither chipset gets DefaultSimInfo, and SDK 24 or later
   * always gets ReflectiveSimServiceAlt.
   */
  private TelManager() {
    if (implementation == null) {
      if (androidVersion < 21) {
        if (isMtk) {
          implementation = new SimServiceDelegate();
        } else if (isQcom) {
          implementation = new MSimDelegate();
        } else {
          implementation = new DefaultSimInfo();
        }
      } else if (androidVersion < 22) {
        if (isMtk) {
          implementation = new SimServiceDelegateAlt();
        } else if (isQcom) {
          implementation = new DefaultSimDelegate();
        } else {
          implementation = new DefaultSimInfo();
        }
      } else if (androidVersion < 23) {
        if ((isMtk) || (isQcom)) {
          implementation = new SubscriptionInfoProvider();
        } else {
          implementation = new DefaultSimInfo();
        }
      } else if (androidVersion < 24) {
        if ((isMtk) || (isQcom)) {
          implementation = new ReflectiveSimService();
        } else {
          implementation = new DefaultSimInfo();
        }
      } else if (androidVersion >= 24) {
        implementation = new ReflectiveSimServiceAlt();
      }
    }
  }

  /**
   * Returns 1.0 unless the property has at least four characters, then parses what follows them,
   * so abcd2.5 gives 2.5; an empty or non-numeric remainder makes parseFloat throw
   * NumberFormatException.
   */
  public static float getRomVersion() {
    String vstr = SystemProperties.get(romVersionPropertyKey);
    float f = 1.0F;
    if ((!TextUtils.isEmpty(vstr)) && (vstr.length() >= 4)) {
      f = Float.parseFloat(vstr.substring(4));
    }
    Log.d("TelManager", "getRomVersion version: " + f);
    return f;
  }

  private static void log(String message) {
    if (loggable) {
      logger.logDebug(message);
    }
  }

  public static TelManager getInstance() {
    if (instance == null) {
      instance = new TelManager();
    }
    return instance;
  }

  /**
   * Matching is exact and case-sensitive against QCOM and MTK, so any other value leaves both
   * flags false.
   */
  private static void init() {
    romVersion = getRomVersion();
    productSolution = SystemProperties.get(solutionPropertyKey);
    isQcom = qcomSolution.equals(productSolution);
    isMtk = mtkSolution.equals(productSolution);
    logger.logDebug("isQcom == " + isQcom + ";isMtk == " + isMtk
        + ";ANDROID_VERSION == " + androidVersion);
  }

  /**
   * Like the other interface methods below, forwards to implementation and logs the result only
   * when loggable.
   */
  public long getSimIdBySlot(Context context, int slot) {
    long id = implementation.getSimIdBySlot(context, slot);
    log("getSimIdBySlot ==>" + id);
    return id;
  }

  /**
   * batteryStats must be non-null because getClass is called on it; if getStatistics cannot be
   * found or invoked, data is null. An IOException is logged and null returned.
   */
  public ParcelFileDescriptor getBatteryStatsDescriptor(IBatteryStats batteryStats) {
    byte[] data = (byte[]) ReflectUtils.invokeMethod(batteryStats, ReflectUtils.findMethod(batteryStats.getClass(), "getStatistics", new Class[0]));
    ParcelFileDescriptor descriptor = null;
    try {
      descriptor = ParcelFileDescriptor.fromData(
          data, "battery-stats");
    } catch (IOException e) {
      logger.logDebug("Unable to create shared memory"
          + e.toString());
    }
    return descriptor;

  }

  public String getSubscriberId3(Context context, long SimId) {
    String imsi = implementation.getSubscriberId3(context, SimId);
    log("getSubscriberId==>" + imsi);
    return imsi;
  }

  public boolean isMultiSimCard(Context context) {
    boolean mulSim = implementation.isMultiSimCard(context);
    log("isMulSimCard ==>" + mulSim);
    return mulSim;
  }

  public boolean isSimInserted(Context context, int slot) {
    boolean isInsert = implementation.isSimInserted(context, slot);
    log("isSimInserted==>" + isInsert);
    return isInsert;
  }

  public boolean isRadioOn(Context context, int slot) {
    boolean isRadio = implementation.isRadioOn(context, slot);
    log("isRadioOn==>" + isRadio);
    return isRadio;
  }

  public SimInfo2 getSimInfoBySlot(Context context, int slot) {
    SimInfo2 info = implementation.getSimInfoBySlot(context, slot);
    // The null check keeps toString from being called on a missing result.
    if (info != null) {
      log("getSIMInfoBySlot==>" + info.toString());
    } else {
      log("getSIMInfoBySlot==>null");
    }
    return info;
  }
}
