/*
 * Reads the state stored in the persist.sys.pastate system property after asking a daemon service
 * to run a sampling shell command. The service is looked up through ServiceManager, and the
 * command's output is redirected into a per-query log file under /storage/sdcard0. Each query
 * method creates the directory and its file, and runs the command only on API 21 or later when the
 * service is found. It reads the property afterwards even if the command was skipped or threw,
 * stores the value in a public field and returns it.
 */
package com.vivo.uplog;

import android.os.Build;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.Log;

import com.vivo.remoteassistance.daemon.VivoDmServiceProxy2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PaStateChecker {

    private final String TAG = "PACheck";

    /**
     * The public state fields start as "unknown", which is also the fallback value when the
     * property is unset.
     */
    public String band1State = "unknown";

    public String paStateDefault = "unknown";

    public String lteState = "unknown";
    public String band8State = "unknown";

    /**
     * Read once at construction and compared to 21 before each service call.
     */
    final int sdkInt = Build.VERSION.SDK_INT;

    public String queryBand1State() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            StringBuffer buf = new StringBuffer();
            File root = new File("/storage/sdcard0/");
            if (!root.exists()) {
                root.mkdirs();
            }
            File file = new File("/storage/sdcard0/pawcdmaband1.log");
            if (!file.exists()) {
                file.createNewFile();
            }
            String path = file.getAbsolutePath();
            // Below API 21 no command runs; the method only reads the property.
            if (sdkInt >= 21) {
                VivoDmServiceProxy2 dmService = VivoDmServiceProxy2.asInterface(ServiceManager.getService("vivo_daemon.service"));
                if (dmService != null) {
                    StringBuilder expandedCommand = new StringBuilder("diag_dci_sample 4 1 1 22 1 ");
                    // Redirects the command's output into the prepared file, giving a command
                    // string ending in "> /storage/sdcard0/pawcdmaband1.log".
                    expandedCommand.append("> " + path);
                    dmService.runShellWithResult(expandedCommand.toString());
                    Log.d(TAG, "get pa log success");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "get vivo_daemon.service failed");
        }
        band1State = SystemProperties.get("persist.sys.pastate", "unknown");
        return band1State;

    }

    /**
     * Follows the same steps as queryBand1State with its own command arguments and log file, and
     * stores the result in band8State.
     */
    public String queryBand8State() {
        try {
            StringBuffer buf = new StringBuffer();
            File root = new File("/storage/sdcard0/");
            if (!root.exists()) {
                root.mkdirs();
            }
            File file = new File("/storage/sdcard0/pawcdmaband8.log");

            if (!file.exists()) {
                file.createNewFile();
            }
            String path = file.getAbsolutePath();
            if (sdkInt >= 21) {
                VivoDmServiceProxy2 dmService = VivoDmServiceProxy2.asInterface(ServiceManager.getService("vivo_daemon.service"));
                if (dmService != null) {
                    StringBuilder expandedCommand = new StringBuilder("diag_dci_sample 4 8 1 22 1 ");
                    // Concatenating the File uses its path string, which is already absolute
                    // because it was built from an absolute path.
                    expandedCommand.append("> " + file);
                    dmService.runShellWithResult(expandedCommand.toString());
                    Log.d(TAG, "get pa log success");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "get vivo_daemon.service failed");
        }
        band8State = SystemProperties.get("persist.sys.pastate", "unknown");
        return band8State;

    }

    /**
     * Logs a start time, then follows the same steps with the LTE command and palte.log, storing
     * the property value in band1State before returning it.
     */
    public String queryLteState() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Log.d(TAG, "jmk lte time1: " + format.format(new Date()));
        try {
            StringBuffer buf = new StringBuffer();
            File root = new File("/storage/sdcard0/");
            if (!root.exists()) {
                root.mkdirs();
            }
            File file = new File("/storage/sdcard0/palte.log");
            if (!file.exists()) {
                file.createNewFile();
            }
            String path = file.getAbsolutePath();
            if (sdkInt >= 21) {
                VivoDmServiceProxy2 dmService = VivoDmServiceProxy2.asInterface(ServiceManager.getService("vivo_daemon.service"));
                if (dmService != null) {
                    StringBuilder expandedCommand = new StringBuilder("diag_dci_sample 5 41 1 22 1 ");
                    expandedCommand.append("> " + file);
                    dmService.runShellWithResult(expandedCommand.toString());
                    Log.d(TAG, "get pa log success");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "get vivo_daemon.service failed");
        }
        band1State = SystemProperties.get("persist.sys.pastate", "unknown");
        return band1State;

    }
}
