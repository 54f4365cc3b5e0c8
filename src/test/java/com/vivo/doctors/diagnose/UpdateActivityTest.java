/*
 * Tests the update screen against a local HTTP server. Before each test the static
 * HttpUpdater.CONTENT_URL is pointed at that server, and after each test it is restored. The query
 * route answers stat 200 for "already latest" or stat 210 with a version, description, size and
 * download URL. Pressing the dialog's negative button then downloads the archive, compares its
 * signature with the installed app's and either starts an install intent or deletes the file. The
 * update work finishes off the main thread, so the tests poll with waitFor and idle the main
 * looper.
 */
package com.vivo.doctors.diagnose;

import static com.vivo.testing.Waits.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.vivo.doctors.R;
import com.vivo.doctors.update.HttpUpdater;
import com.vivo.testing.LocalHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    private LocalHttpServer server;
    /**
     * Holds the production URL, read when the test instance is built, so that stopServer can put
     * it back. Because the field is static, leaving it redirected would affect every later test.
     */
    private final String contentUrl = HttpUpdater.CONTENT_URL;

    @Before
    public void startServer() throws Exception {
        server = new LocalHttpServer();
        // The URL keeps its trailing "?" so the updater can append its query string straight after
        // it. The first test checks that this query starts with appName.
        HttpUpdater.CONTENT_URL = server.url("/upapk/apk/query?");
    }

    @After
    public void stopServer() {
        HttpUpdater.CONTENT_URL = contentUrl;
        server.close();
    }

    /**
     * Polls until any alert dialog exists. It then drains the main looper so that main-thread work
     * queued alongside the dialog has also run before the dialog is returned.
     */
    private static AlertDialog awaitDialog() throws Exception {
        waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void latestVersionIsReportedAndItsCheckTimeSaved() throws Exception {
        server.route("/upapk/apk/query", 200, "{\"stat\":\"200\"}");
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        AlertDialog dialog = awaitDialog();
        // The message is checked with endsWith because the text before the "latest version" string
        // is not pinned down.
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith(activity.getString(R.string.current_is_latest_version)));
        assertEquals(activity.getString(R.string.checking_completed), ((TextView) activity.findViewById(R.id.update_msg)).getText().toString());
        // A finished check stores a positive update_time in the "system" preferences. The default
        // value of 0 would fail this assertion.
        assertTrue(activity.getSharedPreferences("system", 0).getLong("update_time", 0) > 0);
        assertTrue(server.requests.get(0).query.startsWith("appName=com.vivo.doctors&"));
    }

    /** The server offers version 2.0 of the given size, downloadable from /doctors.apk. */
    private void offerVersionTwo(int size) {
        // Size is sent as a JSON string. The durl field points back at the same local server, so
        // the download is served by the /doctors.apk route.
        server.route("/upapk/apk/query", 200, "{\"stat\":\"210\",\"version\":\"2.0\",\"description\":\"Faster scan\","
                + "\"size\":\"" + size + "\",\"durl\":\"" + server.url("/doctors.apk") + "\"}");
    }

    @Test
    public void newVersionIsOfferedThenDownloadedAndInstalled() throws Exception {
        final byte[] apk = "new apk".getBytes(StandardCharsets.UTF_8);
        // The offered size equals the real byte count, which is 7 for "new apk".
        offerVersionTwo(apk.length);
        server.route("/doctors.apk", request -> new LocalHttpServer.Answer(200, "application/octet-stream", apk));
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        File file = new File(Environment.getExternalStorageDirectory(), "doctors.apk");
        // The signatures are registered before the dialog is awaited, so they are already in place
        // when the download finishes and its archive is inspected. Matching signatures let the
        // install go ahead.
        signApks(activity, file, "0102", "0102");
        AlertDialog dialog = awaitDialog();
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.contains("2.0") && message.contains("Faster scan"));

        // The negative button accepts the update and starts the download.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The install intent comes from background work, so the test waits until one is queued.
        waitFor("the install intent", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data path must be the downloaded file in external storage. The next line
        // checks that the file holds exactly the served bytes.
        assertEquals(file.getAbsolutePath(), install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    /** The installed app and the downloaded archive each signed with the given signature. */
    private static void signApks(UpdateActivity activity, File file, String installed, String downloaded) {
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // Sets the signatures that the package manager reports for the installed app itself.
        packages.getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[] {new Signature(installed)};
        PackageInfo archive = new PackageInfo();
        archive.packageName = activity.getPackageName();
        archive.signatures = new Signature[] {new Signature(downloaded)};
        // Registers archive info under the file's path, so a package-archive lookup on the
        // downloaded file returns this package with the given signature.
        packages.setPackageArchiveInfo(file.getAbsolutePath(), archive);
    }

    @Test
    public void apkOfAnotherSignerIsDeletedNotInstalled() throws Exception {
        offerVersionTwo(7);
        server.route("/doctors.apk", 200, "new apk");
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        File file = new File(Environment.getExternalStorageDirectory(), "doctors.apk");
        // "0102" against "0304" makes the two signatures differ, so the archive must be dropped.
        signApks(activity, file, "0102", "0304");
        awaitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The download has ended once the latest dialog, which is the progress dialog, is no
        // longer showing and the file has been removed.
        waitFor("the download to end and its apk to be dropped", () -> !ShadowDialog.getLatestDialog().isShowing() && !file.exists());
        // No activity was started, so no install was attempted.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedDownloadClosesItsProgressAndSaysSo() throws Exception {
        offerVersionTwo(7);
        // A 404 on the archive makes the download fail.
        server.route("/doctors.apk", 404, "gone");
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        awaitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TextView text = (TextView) activity.findViewById(R.id.update_msg);
        waitFor("the error", () -> activity.getString(R.string.maintenance_update_infoerror).equals(text.getText().toString()));
        // The progress dialog is closed on failure as well as on success.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
