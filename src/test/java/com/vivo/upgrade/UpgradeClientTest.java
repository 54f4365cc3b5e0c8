/*
 * Runs the update library's check, download and dialog flows against a LocalHttpServer on
 * loopback, waiting with Waits.waitFor for work the library does on its own threads. setUp points
 * the library's check and system-update URLs at the server, and the volatile answer field is the
 * JSON the check path returns, replaced by each test before it queries. Download tests take the
 * dialog intent the library started from the shadow Application, build that Activity and press its
 * buttons by resource name. /slow.apk holds its answer until apkGate opens, so a test can act
 * mid-download.
 */
package com.vivo.upgrade;

import static com.vivo.testing.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.vivo.testing.LocalHttpServer;
import com.vivo.upgradelibrary.UpgradeConfigure;
import com.vivo.upgradelibrary.UpgradeModleConfig;
import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.network.JsonPraserManager.AppUpdateInfo;
import com.vivo.upgradelibrary.sharedpreferences.ModifySharedPreferencesManager;
import com.vivo.upgradelibrary.upmode.UpgradeWorkingBack;
import com.vivo.upgradelibrary.upmode.VivoUpgradeActivityDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The update client's jobs, from the update app's screens and the helper's public API, against a local update server. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeClientTest {
    /**
     * Served at /app.apk and /slow.apk; its length is the size advertised in update answers and
     * the size the downloaded file must have.
     */
    private static final byte[] APK = "PK-upgrade-apk".getBytes(StandardCharsets.UTF_8);
    /**
     * The digest the library accepts for APK; downloadWithWrongMd5IsNotInstalled passes another
     * value to make the check fail.
     */
    private static final String APK_MD5 = "c58b31941fc33b95f909182a971b529a";

    private Application app;
    private LocalHttpServer server;
    /**
     * Read by server threads when answering /appSelfUpgrade and written by the test thread;
     * volatile makes each new answer visible to the next request.
     */
    private volatile String answer;
    /**
     * Holds /slow.apk's answer; with a count of 1, one countDown releases every waiting request.
     */
    private final CountDownLatch apkGate = new CountDownLatch(1);

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // The helper keeps the first Application it sees; each test has a new one.
        UpgrageModleHelper.sContext = null;
        ModifySharedPreferencesManager.getInstance().init(app);
        // DOWNLOAD_FILE_PATH was fixed in the first test's external storage; the install's FileProvider reads the current one.
        ShadowEnvironment.setExternalStorageDirectory(new File(UpgradeModleConfig.DOWNLOAD_FILE_PATH).getParentFile().getParentFile().toPath());
        // The check route reads the answer field at request time, /api5 always answers stat 200,
        // /fail answers 500, and both APK paths serve the same bytes.
        server = new LocalHttpServer()
                .route("/appSelfUpgrade", request -> new LocalHttpServer.Answer(200, answer))
                .route("/api5", 200, "{\"stat\":200}")
                .route("/fail", 500, "down")
                .route("/app.apk", request -> new LocalHttpServer.Answer(200, "application/octet-stream", APK))
                .route("/slow.apk", request -> {
                    // Blocks the server thread for up to 10 seconds, then answers anyway, so a
                    // gate never opened still ends in a finished download.
                    await(apkGate);
                    return new LocalHttpServer.Answer(200, "application/octet-stream", APK);
                });
        UpgradeModleConfig.getInstance().CHECK_APP_UPDATE_URL = server.url("/appSelfUpgrade");
        UpgradeModleConfig.getInstance().SYSTEM_UPDATE = server.url("/api5");
        // Stat 200 means no update, as the first query in queryAnswersLatestOrUpdate shows.
        answer = "{\"stat\":200}";
    }

    @After
    public void tearDown() {
        // Opened before stopping, so a download still waiting on /slow.apk finishes instead of
        // holding a server thread when the server closes.
        apkGate.countDown();
        // Stops any running query and idles the looper so its posted work ends before the server
        // goes away.
        UpgrageModleHelper.getInstance().doStopQuery();
        ShadowLooper.idleMainLooper();
        server.close();
    }

    private static void await(CountDownLatch latch) {
        try {
            // The await result is ignored: a timeout just lets the answer go out.
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it.
            Thread.currentThread().interrupt();
        }
    }

    private String update(int level, String apkPath, String md5) {
        // Builds a stat 210 answer with version 101, the given level, APK's size and a URL on this
        // server; update(3, "/slow.apk", APK_MD5) gives level 3, which the force-mode tests use.
        return "{\"stat\":210,\"vercode\":101,\"vername\":\"1.0.1\",\"level\":" + level + ",\"size\":" + APK.length
                + ",\"description\":\"Faster scans\",\"url\":\"" + server.url(apkPath) + "\",\"md5\":\"" + md5 + "\"}";
    }

    /** A user's check, as the callers start it; the answer as the listener gets it. */
    private AppUpdateInfo query() throws Exception {
        final AtomicReference<AppUpdateInfo> result = new AtomicReference<>();
        // The listener is result::set, so the answer lands in the reference whichever thread the
        // library calls it from.
        UpgrageModleHelper.getInstance().doQueryProgress(app,
                UpgradeConfigure.getConfigure(UpgrageModleHelper.FLAG_CHECK_BY_USER), result::set, null);
        // Each poll idles the main looper, to which the listener may be posted.
        waitFor("the query result", () -> result.get() != null);
        return result.get();
    }

    /** The dialog Activity that the library asked for, as Android would start it. */
    private ActivityController<VivoUpgradeActivityDialog> nextDialog() throws Exception {
        // Only peeks, so the intent stays queued for getNextStartedActivity below, which builds
        // the dialog from the same intent the library sent.
        waitFor("the download", () -> {
            Intent intent = shadowOf(app).peekNextStartedActivity();
            return intent != null && VivoUpgradeActivityDialog.class.getName().equals(intent.getComponent().getClassName());
        });
        // The controller is returned after setup so tests can drive the rest of the lifecycle, as
        // dialogLeftWithHomeKeyComesBack pauses it.
        return Robolectric.buildActivity(VivoUpgradeActivityDialog.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private static TextView view(VivoUpgradeActivityDialog dialog, String name) {
        // Ids are looked up by name through the dialog's own getIdByName, so these tests need no R
        // class from the library.
        return dialog.findViewById(VivoUpgradeActivityDialog.getIdByName(dialog, "id", name));
    }

    @Test
    public void queryAnswersLatestOrUpdate() throws Exception {
        AppUpdateInfo latest = query();
        assertEquals(200, latest.stat);
        assertFalse(latest.needUpdate);
        // A user-started check carries userMode=1 in its query string.
        assertTrue(server.requests.get(0).query.contains("userMode=1"));

        answer = update(1, "/app.apk", APK_MD5);
        // The route reads the answer field on every request, so this query gets the update JSON.
        AppUpdateInfo info = query();
        assertEquals(210, info.stat);
        assertTrue(info.needUpdate && info.willShowDialog);
        assertEquals(101, info.vercode);
        assertEquals(APK.length, info.size);
        assertEquals("Faster scans", info.description);
    }

    @Test
    public void queryWithoutNetworkAnswers302() throws Exception {
        // With no active network the library answers 302 and shows a toast without contacting the
        // server, as the empty request list confirms.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(302, query().stat);
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void serverFailureAnswers300AndBadAnswer303() throws Exception {
        // The 500 from /fail becomes stat 300; the unparseable body below becomes 303.
        UpgradeModleConfig.getInstance().CHECK_APP_UPDATE_URL = server.url("/fail");
        assertEquals(300, query().stat);
        assertEquals("Checking for updates failed", ShadowToast.getTextOfLatestToast());

        UpgradeModleConfig.getInstance().CHECK_APP_UPDATE_URL = server.url("/appSelfUpgrade");
        answer = "not json";
        assertEquals(303, query().stat);
    }

    /**
     * Native graphics mode makes text layout measure real glyphs, which the button-height check
     * needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadChecksMd5AndSendsInstallIntent() throws Exception {
        answer = update(1, "/app.apk", APK_MD5);
        UpgrageModleHelper.getInstance().doDownloadProgress(query());
        VivoUpgradeActivityDialog dialog = nextDialog().get();
        assertEquals("Faster scans", view(dialog, "vivo_upgrade_message").getText().toString());
        // each button shows its whole text
        for (String button : new String[] {"vivo_upgrade_cancel", "vivo_upgrade_ok"}) {
            TextView shown = view(dialog, button);
            // The laid-out text must fit in the view's height minus top and bottom padding, or
            // part of the label is cut off.
            assertTrue(button, shown.getLayout().getHeight() <= shown.getHeight() - shown.getPaddingTop() - shown.getPaddingBottom());
        }

        view(dialog, "vivo_upgrade_ok").performClick();
        // The click starts the download; the install intent is the next started Activity once it
        // finishes.
        waitFor("the install screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is named after the host package plus .apk, under the library's download path.
        File apk = new File(UpgradeModleConfig.DOWNLOAD_FILE_PATH + app.getPackageName() + ".apk");
        assertEquals(APK.length, apk.length());
        // The dialog finishes itself once the install intent is sent.
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void downloadWithWrongMd5IsNotInstalled() throws Exception {
        // Any digest other than APK_MD5 fails the check after the download.
        answer = update(1, "/app.apk", "00000000000000000000000000000000");
        UpgrageModleHelper.getInstance().doDownloadProgress(query());
        view(nextDialog().get(), "vivo_upgrade_ok").performClick();
        waitFor("the damaged-file toast", () -> "The downloaded file is damaged".equals(ShadowToast.getTextOfLatestToast()));
        // The damaged file is removed, not left at the install path.
        assertFalse(new File(UpgradeModleConfig.DOWNLOAD_FILE_PATH + app.getPackageName() + ".apk").exists());
        // The retry dialog comes instead of an install.
        VivoUpgradeActivityDialog retry = nextDialog().get();
        assertTrue(view(retry, "vivo_upgrade_ok").getText().toString().startsWith("Download again"));
    }

    @Test
    public void stopDropsRunningQuery() throws Exception {
        answer = update(1, "/app.apk", APK_MD5);
        final AtomicReference<AppUpdateInfo> result = new AtomicReference<>();
        UpgrageModleHelper.getInstance().doQueryProgress(app,
                UpgradeConfigure.getConfigure(UpgrageModleHelper.FLAG_CHECK_BY_USER), result::set, null);
        UpgrageModleHelper.getInstance().doStopQuery();
        // The request still reaches the server; stopping only drops its result.
        waitFor("the first query", () -> server.requests.size() == 1);
        // Gives the server's answer time to return and any posted result time to run before
        // checking that none arrived.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertNull(result.get());
    }

    @Test
    public void mainActivityQueriesOnItsButton() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Its start checks the system and the app automatically.
        waitFor("the second query", () -> server.requests.size() == 2);
        // This button's check is the third request; answer still holds stat 200, hence the
        // latest-version toast.
        activity.findViewById(com.vivo.remoteassistance.R.id.text).performClick();
        waitFor("the latest-version toast", () -> "This is the latest version".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forceModeDialogButtons() throws Exception {
        // Level 3 with the slow APK: the download stays open until apkGate is counted down, so the
        // cancel button can be pressed mid-download.
        answer = update(3, "/slow.apk", APK_MD5);
        // Starting this Activity runs a check by itself; no query() is called here.
        SingleTaskActivity activity = Robolectric.buildActivity(SingleTaskActivity.class).setup().get();
        VivoUpgradeActivityDialog dialog = nextDialog().get();
        assertEquals("Exit", view(dialog, "vivo_upgrade_cancel").getText().toString());

        // During the download the dialog swaps its two buttons for one cancel button, waited for
        // because the swap follows the download's start.
        view(dialog, "vivo_upgrade_ok").performClick();
        TextView cancel = view(dialog, "vivo_upgrade_singlebtn");
        waitFor("the cancel button", () -> cancel.isShown());
        assertEquals("Cancel download", cancel.getText().toString());
        assertFalse(view(dialog, "vivo_upgrade_ok").isShown());
        cancel.performClick();
        // Released after cancelling so the held server thread answers and the download
        // notification can go.
        apkGate.countDown();
        waitFor("the notification to go", () -> !UpgradeWorkingBack.isNotificationShowing());
        assertTrue(dialog.isFinishing());
        // In this mode, cancelling the download also finishes the host Activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forceModeExitLeavesApp() throws Exception {
        answer = update(3, "/app.apk", APK_MD5);
        SingleTaskActivity activity = Robolectric.buildActivity(SingleTaskActivity.class).setup().get();
        view(nextDialog().get(), "vivo_upgrade_cancel").performClick();
        // Exit finishes the host Activity as well as the dialog.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dialogLeftWithHomeKeyComesBack() throws Exception {
        answer = update(3, "/app.apk", APK_MD5);
        ActivityController<SingleTaskActivity> host = Robolectric.buildActivity(SingleTaskActivity.class).setup();
        ActivityController<VivoUpgradeActivityDialog> dialog = nextDialog();
        // Paused first, as when the home key leaves a dialog, before the close-system-dialogs
        // broadcast with reason homekey arrives.
        dialog.pause();
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();

        // A new intent to the single-task host brings the dialog back: the old dialog is finishing
        // and a new dialog start is queued.
        host.newIntent(new Intent());
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.get().isFinishing());
        VivoUpgradeActivityDialog again = nextDialog().get();
        // The new dialog shows the same update description.
        assertEquals("Faster scans", view(again, "vivo_upgrade_message").getText().toString());
    }
}
