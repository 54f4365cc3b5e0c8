/*
 * Runs the network checks against a local server that serves the config and the URLs it lists. It
 * then reads the integer states and the text each check leaves in the "cpuramstab" preferences.
 * startChecks is expected to finish its work before it returns, since the asserts follow it
 * directly.
 */
package com.vivo.doctors.network;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;

import com.vivo.testing.LocalHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetCheckUtilTest {
    private static final String OK = "{\"value\":\"c299c42708e1badb\"}";
    private LocalHttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new LocalHttpServer();
        // Points the config fetch at the local server; each test sets it again in setUp.
        ServerUrls.networkCheckUrl = server.url("/network/check");
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void checksWriteTheirStates() {
        // The config maps each check key to a URL on this same server.
        server.route("/network/check", 200, "{\"url\":\"" + server.url("/url") + "\",\"img_connect_check\":\""
                + server.url("/img") + "\",\"apk_download_check\":\"" + server.url("/apk") + "\"}");
        server.route("/url", 200, OK);
        server.route("/img", 200, "{\"value\":\"other\"}");
        server.route("/apk", 200, "not the checked apk");
        new NetCheckUtil(app).startChecks();

        SharedPreferences prefs = app.getSharedPreferences("cpuramstab", 0);
        // As asserted, a matching body gives 2, a JSON body with a different value gives 3, and an
        // apk body that does not match gives 4 with empty download text. Four requests means the
        // config plus one request per listed URL.
        assertEquals(2, prefs.getInt("ip", 0));
        assertEquals(2, prefs.getInt("url", 0));
        assertEquals(3, prefs.getInt("img_connect_check", 0));
        assertEquals(4, prefs.getInt("apk_connect_check", 0));
        assertEquals("", prefs.getString("apk_download_check", null));
        assertEquals(4, server.requests.size());
    }

    @Test
    public void noConfigServerFallsBackAndStillWritesTheDownloadText() {
        // With the server closed the config fetch fails, and the checks fall back, still writing
        // the states and the empty download text asserted below.
        server.close();
        new NetCheckUtil(app).startChecks();

        SharedPreferences prefs = app.getSharedPreferences("cpuramstab", 0);
        assertEquals(3, prefs.getInt("ip", 0));
        assertEquals(4, prefs.getInt("url", 0));
        assertEquals(4, prefs.getInt("apk_connect_check", 0));
        assertEquals("", prefs.getString("apk_download_check", null));
    }
}
