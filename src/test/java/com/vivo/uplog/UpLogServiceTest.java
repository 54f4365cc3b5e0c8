package com.vivo.uplog;

import static com.vivo.testing.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.internal.os.BatteryStatsImpl;
import com.vivo.datausage.FirewallApi;
import com.vivo.doctors.R;
import com.vivo.doctors.detect.DoctorReport;
import com.vivo.doctors.detect.SystemServices;
import com.vivo.doctors.diagnose.PcCheckActivity;
import com.vivo.testing.HostServices;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The PC tool's requests to the running UpLogService on 127.0.0.1:8881. */
@RunWith(RobolectricTestRunner.class)
public class UpLogServiceTest {
    private Application app;
    private ServiceController<UpLogService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears the cached singletons through reflection, so values built in an earlier test are
        // not reused.
        ReflectionHelpers.setStaticField(SystemServices.class, "instance", null);
        ReflectionHelpers.setStaticField(DoctorReport.class, "instance", null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Starts the service with flags 0 and start id 1, which opens its listening port.
        service = Robolectric.buildService(UpLogService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        // service is null when a test has already destroyed the service itself.
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * One GET on a connection of its own (a kept-alive one would still reach the server of an
     * earlier test); returns the body of the 200 answer.
     */
    private static byte[] fetch(String path) throws IOException {
        try (Socket socket = new Socket("127.0.0.1", 8881)) {
            // A 20 s read timeout makes a hung server fail the test instead of blocking it.
            socket.setSoTimeout(20000);
            // A minimal HTTP/1.1 request. HTTP/1.1 requires the Host header.
            socket.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n").getBytes("UTF-8"));
            DataInputStream in = new DataInputStream(socket.getInputStream());
            StringBuilder head = new StringBuilder();
            // The header is read one byte at a time until the blank line, so no body bytes are
            // consumed. Each byte is cast straight to a char.
            while (head.indexOf("\r\n\r\n") < 0) {
                head.append((char) in.readUnsignedByte());
            }
            assertTrue(head.toString(), head.toString().startsWith("HTTP/1.1 200 "));
            // The header name is matched case-insensitively. Its value sizes the body array, and
            // readFully blocks until that many bytes arrive.
            Matcher length = Pattern.compile("(?i)Content-Length: (\\d+)").matcher(head);
            assertTrue(head.toString(), length.find());
            byte[] body = new byte[Integer.parseInt(length.group(1))];
            in.readFully(body);
            return body;
        }
    }

    private List<String> startedActivities() {
        List<String> started = new ArrayList<>();
        // Drains every activity start queued on the application and collects each one's class
        // name.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }

    private static JSONObject get(String path) throws Exception {
        return new JSONObject(new String(fetch(path), "UTF-8"));
    }

    /** Asks for check id, then for its result once the dispatcher has finished it. */
    private static JSONObject check(int id) throws Exception {
        // /check answers 0 when it accepts an id. Unknown or non-numeric ids answer 2.
        assertEquals(0, get("/check?x=" + id).getInt("check"));
        // Up to 1000 polls, 20 ms apart, give the check about 20 s before the AssertionError.
        for (int i = 0; i < 1000; i++) {
            // The result carries this id only once the check has finished. Until then the id field
            // holds something else or is missing.
            if (String.valueOf(id).equals(get("/check_result?x=" + id).optString("id"))) {
                // The answer returned is a second fetch, made while this thread holds the
                // DiagnosticManager singleton's monitor.
                synchronized (DiagnosticManager.getInstance()) {
                    return get("/check_result?x=" + id);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no result for " + id);
    }

    @Test
    public void answersStatusAndVersion() throws Exception {
        JSONObject answer = get("/");
        assertEquals(0, answer.getInt("status"));
        assertEquals(1, answer.getInt("version"));
        // Bound to 127.0.0.1 alone: another address of this host is not served.
        try (Socket other = new Socket("127.0.0.2", 8881)) {
            fail("served on " + other.getInetAddress());
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void checkEndUnlocksBackOnThePcCheckScreen() throws Exception {
        // The lock is set to 0 first, so a 1 afterwards can only come from the /checkend request.
        PcCheckActivity.setKeyLock(0);
        assertEquals(0, get("/checkend").getInt("checkbegin"));
        assertEquals(1, PcCheckActivity.keyLock);
    }

    @Test
    public void myPhoneDescribesTheDevice() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
        JSONObject phone = get("/myPhone");
        assertEquals("861234567890123", phone.getString("imei"));
        assertEquals(android.os.Build.MODEL, phone.getString("model"));
        assertEquals(35, phone.getInt("sdk_int"));
        // screenwidth is the pixel width divided by 4 with integer division; for example, 1080
        // gives 270.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels / 4, phone.getInt("screenwidth"));
    }

    @Test
    public void thirdAppInfoListsEachAppOnce() throws Exception {
        HostServices.installApp("com.example.notes", "Notes", 10001);
        HostServices.installApp("com.vivo.weather", "Weather", 10002);
        get("/thirdappinfo");
        JSONArray apps = get("/thirdappinfo").getJSONArray("thirdappinfo");
        // Two apps are installed, but only the notes app appears in the list.
        assertEquals(1, apps.length());
        assertEquals("com.example.notes", apps.getJSONObject(0).getString("c"));
        assertEquals("Notes", apps.getJSONObject(0).getString("b"));
        assertEquals("N/A", apps.getJSONObject(0).getString("a"));
    }

    @Test
    public void inspectResultSendsTheSavedReport() throws Exception {
        DoctorReport.getInstance().saveReport(app.getString(R.string.cloud_inspect_txtreport), "Report\r\nRooted\r\n");
        // The saved report's CRLF line ends come back as plain LF.
        assertEquals("Report\nRooted\n", get("/inspectresult").getString("inspectresult"));
    }

    @Test
    public void inspectionChecksAnswerByTheirIds() throws Exception {
        // Setting this property to "1" makes check 103 report state true with the root text.
        SystemProperties.set("persist.sys.is_root", "1");
        JSONObject root = check(103);
        assertTrue(root.getBoolean("state"));
        assertEquals(app.getString(R.string.is_root), root.getString("content"));
        assertEquals(app.getString(R.string.pc_inspect_root), root.getString("suggest"));
        // The check broadcasts SHOW_STEP with its id, which is the intent the step screen listens
        // for.
        Intent step = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.vivo.uplog.SHOW_STEP", step.getAction());
        assertEquals(103, step.getIntExtra("checkid", 0));

        // 106 is the file-integrity item; without the checker binary it suggests restoring.
        JSONObject files = check(106);
        assertEquals("", files.getString("content"));
        assertEquals(app.getString(R.string.pc_inspect_filesystem), files.getString("suggest"));

        // Both the unlisted id 727 and the non-numeric "abc" are rejected with 2.
        assertEquals(2, get("/check?x=727").getInt("check"));
        assertEquals(2, get("/check?x=abc").getInt("check"));
    }

    @Test
    public void batteryTemperatureIsReadFromItsThermalZone() throws Exception {
        File zones = new File(app.getCacheDir(), "thermal");
        // Zone 0 is typed cpu and zone 1 is typed battery. The check must pick the zone by type,
        // and 45000 over 1000 gives "45.0".
        String[][] zoneFiles = {{"cpu", "61000"}, {"battery", "45000"}};
        for (int i = 0; i < zoneFiles.length; i++) {
            File zone = new File(zones, "thermal_zone" + i);
            zone.mkdirs();
            Files.write(new File(zone, "type").toPath(), zoneFiles[i][0].getBytes("UTF-8"));
            Files.write(new File(zone, "temp").toPath(), zoneFiles[i][1].getBytes("UTF-8"));
        }
        // Points the inspector's static directory at these zones. The trailing slash is kept
        // because zone names are appended to it.
        ThermalInspector.thermalDir = zones.getPath() + "/";
        JSONObject battery = check(301);
        assertTrue(battery.getBoolean("state"));
        assertEquals("45.0", battery.getString("content"));
    }

    @Test
    public void batteryTemperatureSkipsAZoneWithoutTypeAndKeepsItsPointInAGermanLocale() throws Exception {
        File zones = new File(app.getCacheDir(), "thermal");
        // Zone 0 has no type file and must be skipped rather than stopping the scan.
        new File(zones, "thermal_zone0").mkdirs();
        File battery = new File(zones, "thermal_zone1");
        battery.mkdirs();
        Files.write(new File(battery, "type").toPath(), "battery".getBytes("UTF-8"));
        Files.write(new File(battery, "temp").toPath(), "45000".getBytes("UTF-8"));
        ThermalInspector.thermalDir = zones.getPath() + "/";
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, yet the content must keep "45.0" with a
        // point.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("45.0", check(301).getString("content"));
        } finally {
            // Restores the JVM-wide default locale so later tests are not affected.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void dataUsageRankingAnswersOnThePlainPhone() throws Exception {
        HostServices.register();
        JSONObject usage = check(501);
        assertEquals(app.getString(R.string.powerusage_suggest), usage.getString("suggest"));
    }

    @Test
    public void hardwarePowerRankingShowsPercents() throws Exception {
        HostServices.register();
        // Percents show after OS 2.4, by number: 10.0 too.
        SystemProperties.set("ro.vivo.os.version", "10.0");
        BatteryStatsImpl stats = HostServices.batteryStats.stats;
        // One hour in microseconds, 3,600,000,000. The stats below give 5 h realtime, 2 h uptime
        // and 1 h with the screen on.
        long hourUs = 3600L * 1000 * 1000;
        stats.realtime = 5 * hourUs;
        stats.uptime = 2 * hourUs;
        stats.screenOnTime = hourUs;
        BatteryStatsImpl.Uid uid = new BatteryStatsImpl.Uid(10001);
        uid.userCpuTime = 1800L * 1000 * 1000;
        uid.timeAtCpuSpeed = new long[][] {{1800, 1800}};
        uid.processStats.put("com.example.maps", new BatteryStatsImpl.Uid.Proc(1800L * 1000, 0, 0));
        stats.uidStats.put(10001, uid);
        JSONObject power = check(402);
        // The two shares, 86.2 and 13.8, add up to 100.
        assertEquals(" " + app.getString(R.string.power_cpu) + "(86.2%) " + app.getString(R.string.power_idle) + "(13.8%)",
                power.getString("content"));
        assertEquals(app.getString(R.string.powerusage_suggest), power.getString("suggest"));
    }

    @Test
    public void dataRejectNamesTheBarredApps() throws Exception {
        // Clears FirewallApi's static app cache so apps from an earlier test are not reused.
        FirewallApi.cachedApps = null;
        HostServices.installApp("com.example.mail", "Mail", 10001);
        HostServices.installApp("com.example.maps", "Maps", 10002);
        // Uids are separated by "|". The content names their apps in that order, joined by commas.
        Settings.System.putString(app.getContentResolver(), "firewall_reject_3g_uids", "10001|10002");
        JSONObject data = check(502);
        assertEquals("Mail,Maps", data.getString("content"));
        assertEquals(app.getString(R.string.datareject_suggest), data.getString("suggest"));
    }

    @Test
    public void reservedImeiIsWrong() throws Exception {
        // This device id is one that check 603 reports as wrong, with state false.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("865407010000009");
        JSONObject imei = check(603);
        assertFalse(imei.getBoolean("state"));
        assertEquals(app.getString(R.string.wrong), imei.getString("content"));
        assertEquals(app.getString(R.string.imei_suggest), imei.getString("suggest"));
    }

    @Test
    public void motorTestStartsItsScreenAndTimesOutUnanswered() throws Exception {
        // Nothing answers the motor test screen, so the check ends with the timeout text.
        JSONObject motor = check(701);
        assertEquals(app.getString(R.string.test_timeout), motor.getString("content"));
        assertEquals(app.getString(R.string.engineer_suggest), motor.getString("suggest"));
        List<String> started = startedActivities();
        assertTrue(started.toString(), started.contains("com.iqoo.engineermode.MotorTestScreen"));
    }

    @Test
    public void fingerprintSelfCheckStartsTheStandardScreenFromAndroidTen() throws Exception {
        // The fingerprint package is installed so that check 714 opens the self-check screen.
        HostServices.installApp("com.vivo.fingerprint", "Fingerprint", 10003);
        check(714);
        List<String> started = startedActivities();
        assertTrue(started.toString(), started.contains("com.iqoo.engineermode.standard.FingerPrintSelfCheckActivity"));
    }

    @Test
    public void crashCheckReadsPastATombstoneWithoutItsMarker() throws Exception {
        HostServices.installApp("com.example.mail", "Mail", 10001);
        File dropboxCrash = new File(Environment.getDataDirectory(), "system/dropbox/data_app_crash@1700000000000.txt");
        File tombstone = new File(Environment.getDataDirectory(), "tombstones/tombstone_00");
        dropboxCrash.getParentFile().mkdirs();
        tombstone.getParentFile().mkdirs();
        Files.write(dropboxCrash.toPath(), "Process: com.example.mail\nFlags: 0x0\n".getBytes("UTF-8"));
        // The tombstone lacks the marker the check looks for, yet the dropbox crash must still be
        // counted.
        Files.write(tombstone.toPath(), "***\nBuild fingerprint: x\nRevision: 0\nABI: arm64\nTimestamp: 2026\n".getBytes("UTF-8"));
        try {
            String content = check(102).getString("content");
            assertTrue(content, content.contains("Mail(1"));
        } finally {
            // The files sit in the shared data directory, so they are deleted even when the
            // assertion fails.
            dropboxCrash.delete();
            tombstone.delete();
        }
    }

    @Test
    public void anrCheckNamesTheDropboxAndTracesApps() throws Exception {
        HostServices.installApp("com.example.mail", "Mail", 10001);
        HostServices.installApp("com.example.maps", "Maps", 10002);
        File dropboxAnr = new File(Environment.getDataDirectory(), "system/dropbox/data_app_anr@1700000000000.txt");
        File traces = new File(Environment.getDataDirectory(), "anr/traces_com.example.maps.txt");
        dropboxAnr.getParentFile().mkdirs();
        traces.getParentFile().mkdirs();
        Files.write(dropboxAnr.toPath(), "Process: com.example.mail\nFlags: 0x0\n".getBytes("UTF-8"));
        Files.write(traces.toPath(), "----- pid 2345 -----\n".getBytes("UTF-8"));
        try {
            String content = check(101).getString("content");
            // Mail is named by the dropbox entry and Maps by the traces file name, so both sources
            // are read.
            assertTrue(content, content.contains("Mail(1") && content.contains("Maps(1"));
        } finally {
            dropboxAnr.delete();
            traces.delete();
        }
    }

    @Test
    public void logZipsTheLogFolders() throws Exception {
        File anr = new File(Environment.getDataDirectory(), "anr");
        File vlog = new File(Environment.getDataDirectory(), "vlog");
        anr.mkdirs();
        vlog.mkdirs();
        try (FileWriter w = new FileWriter(new File(anr, "traces.txt"))) {
            w.write("anr trace");
        }
        try (FileWriter w = new FileWriter(new File(vlog, "main.txt"))) {
            w.write("main log");
        }
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(fetch("/log")))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                entries.add(e.getName());
            }
        }
        // Files under the anr folder keep their own names under upload/anr. The vlog folder
        // becomes the single entry upload/vlog.log, and config.json is added.
        assertTrue(entries.toString(), entries.contains("upload/anr/traces.txt"));
        assertTrue(entries.toString(), entries.contains("upload/vlog.log"));
        assertTrue(entries.toString(), entries.contains("config.json"));
    }

    @Test
    public void stoppingTheServiceClosesThePort() throws Exception {
        service.destroy();
        // Setting service to null stops tearDown from destroying the service a second time.
        service = null;
        // Polls until a connection to the port is refused, which shows the listener has closed.
        waitFor("port 8881 to close", () -> {
            try (Socket socket = new Socket("127.0.0.1", 8881)) {
                return false;
            } catch (ConnectException closed) {
                return true;
            }
        });
    }
}
