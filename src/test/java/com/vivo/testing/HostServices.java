package com.vivo.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.INetworkStatsService;
import android.net.NetworkStatsService;
import android.os.BatteryStats;
import android.util.Xml;

import com.android.internal.app.BatteryStatsService;
import com.android.internal.app.IBatteryStats;
import com.android.internal.os.PowerProfile;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * The one way to give the host what a device has and Robolectric lacks: the stand-in
 * "batterystats" and "netstats" services (stubs/) in the service manager, under the device's
 * names, and the phone's power profile (power_profile.xml beside this class). The tests and the
 * start call register() before the app asks for them; the statistics the services then hold are
 * the input of the run.
 */
public final class HostServices {
    public static BatteryStatsService batteryStats;
    public static NetworkStatsService netStats;

    private HostServices() {
    }

    /**
     * Loads the power profile and registers new, empty services; Robolectric forgets them after
     * each test.
     */
    public static void register() throws Exception {
        try (InputStream in = HostServices.class.getResourceAsStream("power_profile.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            new PowerProfile().initForTesting(parser);
        }
        batteryStats = new BatteryStatsService();
        netStats = new NetworkStatsService();
        ShadowServiceManager.addBinderService(BatteryStats.SERVICE_NAME, IBatteryStats.class, batteryStats);
        ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, INetworkStatsService.class, netStats);
    }

    /** Installs an app on the host phone under the given uid. */
    public static void installApp(String packageName, String label, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
