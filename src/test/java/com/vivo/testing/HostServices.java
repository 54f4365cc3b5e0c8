/*
 * Prepares a Robolectric host to answer what the app reads from a phone: binder services in the
 * service manager, a power profile, an IMEI, system properties, a battery file, app storage sizes
 * and installed packages. register is the entry point and writes both in-process state and files
 * under the HOST_PHONE directory, which the command-line tools read. battery, appStorage and
 * installApp then change single pieces during a test. The static service fields hold the objects
 * registered last, the same ones the app obtains from the service manager.
 */
package com.vivo.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.INetworkStatsService;
import android.net.NetworkStatsService;
import android.os.BatteryStats;
import android.os.Build;
import android.os.Process;
import android.os.SystemProperties;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;
import android.util.Xml;

import com.android.internal.app.BatteryStatsService;
import com.android.internal.app.IBatteryStats;
import com.android.internal.os.PowerProfile;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The one way to give the host what a device has and Robolectric lacks: the stand-in
 * "batterystats" and "netstats" services (stubs/) in the service manager, under the device's
 * names, the phone's power profile (power_profile.xml beside this class), its IMEI, and the
 * battery and properties that the stand-in tools stubs/bin/dumpsys and getprop report. The tests
 * and the start call register() before the app asks for them; the statistics the services then
 * hold and the battery a test sets are the input of the run.
 */
public final class HostServices {
    /**
     * Replaced by a new, empty service on every register call.
     */
    public static BatteryStatsService batteryStats;
    public static NetworkStatsService netStats;
    /** Where the stand-in tools read the phone's state; the build names it in their environment. */
    private static final File PHONE = new File(System.getenv("HOST_PHONE"));

    private HostServices() {
    }

    /**
     * Loads the power profile, registers new, empty services and gives the phone its IMEI and the
     * properties of a phone of this maker (its OS and ROM versions among them), which Robolectric
     * forgets after each test, and a plain battery, which stays until it is set again. The
     * properties go both to SystemProperties and to stubs/bin/getprop, so the two agree.
     */
    public static void register() throws Exception {
        try (InputStream in = HostServices.class.getResourceAsStream("power_profile.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Parsed while the stream is still open; the try block closes it afterwards.
            new PowerProfile().initForTesting(parser);
        }
        batteryStats = new BatteryStatsService();
        netStats = new NetworkStatsService();
        // Registered under BatteryStats.SERVICE_NAME and Context.NETWORK_STATS_SERVICE, the names
        // the app looks up, so its lookups return these objects.
        ShadowServiceManager.addBinderService(BatteryStats.SERVICE_NAME, IBatteryStats.class, batteryStats);
        ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, INetworkStatsService.class, netStats);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("356938035643809");
        // Every register resets the battery to the plain one, dropping changes a previous test
        // made.
        battery();
        // Build.MODEL and Build.DISPLAY are reused so these properties agree with what the Build
        // fields report.
        List<String> props = Arrays.asList("ro.product.model=" + Build.MODEL, "ro.build.version.bbk=" + Build.DISPLAY,
                "ro.vivo.os.version=3.0", "ro.vivo.rom.version=rom_3.0");
        for (String prop : props) {
            // Each entry is split at its first '=', so an entry "a=b=c" becomes key "a" and value
            // "b=c".
            SystemProperties.set(prop.substring(0, prop.indexOf('=')), prop.substring(prop.indexOf('=') + 1));
        }
        // The same key=value lines go unchanged into the props file, so getprop and
        // SystemProperties report the same values.
        writePhone("props", props);
    }

    /**
     * Gives the phone a plain battery (charging on USB, good, 80%, 4.0 V, 25.0 degrees) with the
     * given name=value fields changed; the names are the variables that stubs/bin/dumpsys reads.
     */
    public static void battery(String... changes) throws IOException {
        // Units as the readers expect them: level 80 of scale 100, voltage in millivolts (4000 is
        // 4.0 V) and temperature in tenths of a degree (250 is 25.0).
        List<String> lines = new ArrayList<>(Arrays.asList("ac=false", "usb=true", "wireless=false", "status=2",
                "health=2", "present=true", "level=80", "scale=100", "voltage=4000", "temperature=250", "technology=Li-ion"));
        // Changes are appended after the defaults rather than replacing them, so a name given in
        // changes appears twice and its later line is the changed one.
        lines.addAll(Arrays.asList(changes));
        writePhone("battery", lines);
    }

    private static void writePhone(String name, List<String> lines) throws IOException {
        // Creates the directory on first use; Files.write truncates an existing file, so each call
        // replaces that file's whole content.
        PHONE.mkdirs();
        Files.write(new File(PHONE, name).toPath(), lines);
    }

    /** Gives an app its sizes in the platform's storage statistics; the data bytes hold the cache's. */
    public static void appStorage(String packageName, long codeBytes, long dataBytes, long cacheBytes) {
        StorageStats stats = new StorageStats();
        stats.codeBytes = codeBytes;
        stats.dataBytes = dataBytes;
        stats.cacheBytes = cacheBytes;
        // Keyed by the default storage volume, the package and the current user, so a lookup for
        // another user or volume finds nothing.
        shadowOf((StorageStatsManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_STATS_SERVICE))
                .addStorageStats(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle(), stats);
    }

    /** Installs an app on the host phone under the given uid. */
    public static void installApp(String packageName, String label, int uid) {
        // Only the package name, uid and label are filled in; the label goes in nonLocalizedLabel,
        // so it is shown as given without a resource lookup.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
