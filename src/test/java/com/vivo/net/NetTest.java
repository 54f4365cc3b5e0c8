/*
 * Tests the network helpers. HttpPostClient.post sends a form body and returns the reply, or empty
 * text on failure. VersionChecker.fetchVersion queries HttpUtils.CONTENT_URL and reads the Version
 * field, with a separate request layout for two older models chosen by a system property.
 * XorCipher's encrypt and decrypt are inverses. The SystemServices singleton is reset and inited
 * before each test, and the local server is closed after it.
 */
package com.vivo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;

import com.evmerel.updater.HttpUtils;
import com.vivo.doctors.detect.SystemServices;
import com.vivo.testing.LocalHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class NetTest {
    private LocalHttpServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalHttpServer();
        // Clearing and re-initialising the singleton binds it to this test's application for the
        // device fields that go into requests.
        ReflectionHelpers.setStaticField(SystemServices.class, "instance", null);
        SystemServices.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void postSendsTheBodyAndReturnsTheReply() {
        server.route("/report", 200, "line1\nline2");
        // Reply lines are joined with no separator, "line1\nline2" becomes "line1line2", and the
        // body "a b" is sent form-encoded as "a+b".
        assertEquals("line1line2", HttpPostClient.post(server.url("/report"), "a b"));
        assertEquals("POST", server.requests.get(0).method);
        assertEquals("a+b", server.requests.get(0).bodyText());
    }

    @Test
    public void postGivesEmptyTextWhenNoServerAnswers() {
        // The port is noted before the server closes, so the request goes to a port where nothing
        // answers and post returns "".
        int port = server.port();
        server.close();
        assertEquals("", HttpPostClient.post("http://127.0.0.1:" + port + "/report", "x"));
    }

    @Test
    public void fetchVersionReadsTheServersVersion() {
        server.route("/update/query", 200, "{\"Version\":\"2.0.1\",\"Filelength\":5}");
        // The base URL ends in '?' so fetchVersion can append its parameters directly.
        HttpUtils.CONTENT_URL = server.url("/update/query?");
        assertEquals("2.0.1", VersionChecker.fetchVersion());
        assertTrue(server.requests.get(0).query.contains("flag=1"));

        server.route("/other/query", 500, "");
        HttpUtils.CONTENT_URL = server.url("/other/query?");
        // A 500 reply gives null rather than a version.
        assertNull(VersionChecker.fetchVersion());
    }

    @Test
    public void fetchVersionOnTheTwoOldModelsSendsTheirEightFields() {
        // Setting this model property selects the old-model request, which carries elapsedtime and
        // leaves out the st1 field.
        SystemProperties.set("ro.product.model.bbk", "PD1209");
        server.route("/update/query", 200, "{\"Version\":\"2.0.1\",\"Filelength\":5}");
        HttpUtils.CONTENT_URL = server.url("/update/query?");
        assertEquals("2.0.1", VersionChecker.fetchVersion());
        String query = server.requests.get(0).query;
        assertTrue(query, query.contains("&elapsedtime=") && !query.contains("st1="));
    }

    @Test
    public void xorCipherRoundTrip() throws Exception {
        XorCipher cipher = new XorCipher();
        // The expected hex output pins the cipher: two hex digits per input character, so nine
        // characters give 18 digits.
        assertEquals("404342454447464940", cipher.encrypt("AAAAAAAAA"));
        String json = "{\"model\":\"PD1\",\"ram\":\"3.5\"}";
        // Decrypting the encrypted JSON gives back the exact input text.
        assertEquals(json, cipher.decrypt(cipher.encrypt(json)));
    }
}
