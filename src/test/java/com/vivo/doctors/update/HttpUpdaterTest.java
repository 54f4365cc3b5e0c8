/*
 * Tests the app self-update query against a local HTTP server. The static CONTENT_URL is repointed
 * in setUp and again within a test, and query builds its request from that URL plus the app's
 * name, version code and device id. The reply is parsed into a ServerResponse. A non-200 status or
 * a body that is not JSON gives null.
 */
package com.vivo.doctors.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.vivo.testing.LocalHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpUpdaterTest {
    private LocalHttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new LocalHttpServer();
        // The base URL ends in '?', so query can append its parameters directly; the route is
        // registered without it.
        HttpUpdater.CONTENT_URL = server.url("/upapk/apk/query?");
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void queryReadsLatestAndNewVersion() {
        server.route("/upapk/apk/query", 200, "{\"stat\":\"200\",\"msg\":\"latest\"}");
        assertEquals("200", HttpUpdater.query(app).stat);
        String query = server.requests.get(0).query;
        // The id is checked with an ampersand on each side, so it must come after the first
        // parameter and before another one.
        assertTrue(query, query.startsWith("appName=com.vivo.doctors&verCode="));
        assertTrue(query, query.contains("&imei=1234567890&"));

        // Stat "210" is the reply for a new version; it brings version, size, description and
        // download URL, and the tests read all of these except size.
        server.route("/new/query", 200, "{\"stat\":\"210\",\"version\":\"2.1\",\"size\":\"1048576\",\n"
                + "\"description\":\"fixes\",\"durl\":\"" + server.url("/doctors.apk") + "\"}");
        // The URL is moved to a new route instead of redefining the old one, so the first reply
        // stays in place and this query reads the new-version reply.
        HttpUpdater.CONTENT_URL = server.url("/new/query?");
        HttpUpdater.ServerResponse resp = HttpUpdater.query(app);
        assertEquals("210", resp.stat);
        assertEquals("2.1", resp.version);
        assertEquals("fixes", resp.description);
        assertEquals(server.url("/doctors.apk"), resp.durl);
    }

    @Test
    public void queryGivesNullOnServerError() {
        server.route("/upapk/apk/query", 503, "busy");
        // A 503 and a 200 with an HTML body both give null, so an error status and an unparsable
        // reply look the same to callers.
        assertNull(HttpUpdater.query(app));
        server.route("/html/query", 200, "<html>busy</html>");
        HttpUpdater.CONTENT_URL = server.url("/html/query?");
        assertNull(HttpUpdater.query(app));
    }
}
