/*
 * Runs the one-key scan through DoctorReport against a local HTTP server and Robolectric's package
 * manager, content resolver and system properties. setUp resets the singletons, registers the host
 * services and routes the update and report requests. It also installs two packages and seeds the
 * barred-apps cursor, the root flag, the model and one stored step time. scan runs the checks into
 * a handler that records every message code and progress payload; a test then calls startDetect to
 * send the report and reads the Response and Result. The last two tests cover the text report's
 * save-and-read round trip and a scan under a comma-decimal locale.
 */
package com.vivo.doctors.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;

import com.evmerel.updater.HttpUtils;
import com.vivo.doctors.R;
import com.vivo.doctors.network.ServerUrls;
import com.vivo.net.XorCipher;
import com.vivo.result.Response;
import com.vivo.result.Result;
import com.vivo.testing.HostServices;
import com.vivo.testing.LocalHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The one-key scan as CloudInspectLayout's worker runs it. */
@RunWith(RobolectricTestRunner.class)
public class DoctorReportTest {
    private LocalHttpServer server;
    private Application app;
    /**
     * Every message code the scan sends, in order.
     */
    private final List<Integer> codes = new ArrayList<>();
    /**
     * The payload of each code-37 message, in order.
     */
    private final List<ScanProgress> progress = new ArrayList<>();

    /** A fresh scan whose servers are the given local one; the home and report screens' tests start theirs so too. */
    public static void pointScanAt(LocalHttpServer server) throws Exception {
        // Both singletons are cleared so each test's scan starts with no state left by another
        // test.
        ReflectionHelpers.setStaticField(SystemServices.class, "instance", null);
        ReflectionHelpers.setStaticField(DoctorReport.class, "instance", null);
        HostServices.register();
        // These URLs are static fields, so they stay pointed at this server until the next call
        // changes them.
        HttpUtils.CONTENT_URL = server.url("/update/query?");
        ServerUrls.networkCheckUrl = server.url("/network/check");
        DoctorReport.reportUrl = server.url("/phonetest/app/test?model=1");
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new LocalHttpServer();
        pointScanAt(server);
        // init runs after pointScanAt, because that call cleared its instance.
        SystemServices.init(app);
        server.route("/update/query", 200, "{\"Version\":\"2.0.1\"}");
        server.route("/phonetest/app/test", new LocalHttpServer.Handler() {
            @Override
            public LocalHttpServer.Answer handle(LocalHttpServer.Request request) throws java.io.IOException {
                // The report arrives XOR-hex encoded; the reply goes back the same way.
                String json = new XorCipher().decrypt(request.bodyText());
                // The reply id depends on the notes package appearing in the sent report, so the
                // asserted 42 shows the installed-app list reached the server; otherwise the id is
                // 0.
                String id = json.contains("com.example.notes") ? "42" : "0";
                return new LocalHttpServer.Answer(200, new XorCipher().encrypt("{\"id\":\"" + id + "\"}"));
            }
        });

        // Notes has a boot receiver and the security package has none, which decides which of them
        // counts as self-starting.
        installApp("com.example.notes", "Notes", true);
        installApp("com.lbe.security", "Guard", false);
        // the platform's storage statistics: 1 MB of app and 512 KB of data
        HostServices.appStorage("com.example.notes", 1024 * 1024, 512 * 1024, 0);
        // the security app's list bars every app from starting in the background; from OS 2.5 on,
        // the scan's self-starting apps are the barred ones that have receivers
        shadowOf(app.getContentResolver()).setCursor(
                Uri.parse("content://com.iqoo.secure.provider.secureprovider/forbidbgstartappslist"), new BaseCursor() {
                    @Override
                    public int getCount() {
                        return 1;
                    }

                    @Override
                    public void close() {
                    }
                });
        SystemProperties.set("persist.sys.is_root", "1");
        SystemProperties.set("ro.product.model", "Model-X9");
        // A stored software-step time of 400 ms, which the first progress estimate is expected to
        // carry.
        app.getSharedPreferences("scan", 0).edit().putLong("soft_time", 400).commit();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void installApp(String pkg, String label, boolean withReceiver) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        if (withReceiver) {
            ActivityInfo receiver = new ActivityInfo();
            receiver.packageName = pkg;
            receiver.name = pkg + ".BootReceiver";
            receiver.applicationInfo = info.applicationInfo;
            info.receivers = new ActivityInfo[]{receiver};
        }
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void scan() {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                codes.add(msg.what);
                // Only code 37 carries a ScanProgress in obj; the cast would fail for the others.
                if (msg.what == 37) {
                    progress.add((ScanProgress) msg.obj);
                }
            }
        };
        DoctorReport.getInstance().runChecks(handler);
        // Messages sent to the handler wait on the main looper until it is idled, so without this,
        // codes and progress would still be empty at the asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void scanPostsProgressAndSendsItsResult() {
        scan();
        // Seven steps, each posting its own code and then 37 with progress and 38: 20, 21, 23, 27,
        // 22, 24, 25.
        assertEquals(Arrays.asList(20, 37, 38, 21, 37, 38, 23, 37, 38, 27, 37, 38, 22, 37, 38, 24, 37, 38, 25, 37, 38), codes);
        // The first estimate is the stored 400, and the scan writes net_time as it runs.
        assertEquals(400, progress.get(0).estimatedMillis);
        assertEquals(500, progress.get(2).estimatedMillis);
        assertTrue(app.getSharedPreferences("scan", 0).contains("net_time"));

        // startDetect sends the report to the local server and keeps the decoded Response, which
        // it also sets on the application.
        DoctorReport.getInstance().startDetect();
        Response response = DoctorReport.getInstance().getResponse();
        assertEquals("42", response.id);
        assertSame(response, ((MainApplication) app).getResponse());

        Result result = DoctorReport.getInstance().getResult();
        assertEquals("1", result.isRoot);
        // the host phone's plain battery, as dumpsys reports it
        assertEquals("80", result.battery.level);
        assertEquals(app.getString(R.string.cloud_inspect_battery_good), result.battery.health);
        assertEquals("2.0.1", result.deviceInfo.latestVersion);
        assertEquals("2.0.1", result.updateVersion);
        Result.AppInfo notes = null;
        for (Result.AppInfo info : result.installedPkg) {
            if (info.pkgName.equals("com.example.notes")) {
                notes = info;
            }
        }
        assertEquals("Notes", notes.label);
        // 1 MB of app plus 512 KB of data, in megabytes: 1 + 0.5 = 1.5.
        assertEquals(1.5f, notes.size, 0.001f);
        // Notes counts as self-starting because it has a receiver; the security package has none
        // but is reported as the third-party security app.
        assertTrue(result.autoBootApps.contains("com.example.notes"));
        assertFalse(result.autoBootApps.contains("com.lbe.security"));
        assertEquals("com.lbe.security", result.thirdSecureSoft);
        assertEquals("", result.runningProcess);
        assertTrue(DoctorReport.getInstance().getSimInspector().passed);
    }

    @Test
    public void textReportIsWrittenAndReadBack() {
        scan();
        DoctorReport report = DoctorReport.getInstance();
        report.startDetect();
        String text = report.getReportText();
        assertTrue(text.contains(app.getString(R.string.vivo_doctor_report)));
        assertTrue(text.contains("Model-X9"));
        assertTrue(text.contains(app.getString(R.string.is_root)));
        assertTrue(text.contains(app.getString(R.string.cloud_inspect_device_check)));

        // The text is saved under the text-report name; reading it back yields the same text with
        // each CRLF turned into a bare LF.
        assertTrue(report.saveReport(app.getString(R.string.cloud_inspect_txtreport), text));
        assertEquals(text.replace("\r\n", "\n"), report.readReportFile());
    }

    @Test
    public void scanAndTextReportRunWhereDecimalsHaveACommaPoint() {
        Locale locale = Locale.getDefault();
        // German formatting uses a comma as the decimal point, and the scan and text report must
        // still complete. The finally block restores the old default so later tests run under it.
        Locale.setDefault(Locale.GERMANY);
        try {
            scan();
            DoctorReport.getInstance().startDetect();
            assertTrue(DoctorReport.getInstance().getReportText().contains("Model-X9"));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
