/*
 * Tests the callback HTTP client against a local server. Each connect call reports its outcome
 * through the callback, which stores a connection status, the HTTP code and the body in fields.
 * The tests read those fields right after connect returns, so the callback has already run by
 * then. Statuses: 300 is success, 205 is a non-200 reply after retries, 202 is an unreachable
 * host, and 207 is a client that was disconnected before connect.
 */
package com.vivo.libs.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vivo.testing.LocalHttpServer;

import java.net.ServerSocket;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetConnectClientTest {
    private LocalHttpServer server;
    private int status;
    private int httpCode;
    private String content;
    /**
     * Every callback overwrites all three fields, so each test reads only the result of its own
     * last connect.
     */
    private final NetConnectResponse callback = new NetConnectResponse() {
        @Override
        public void response(NetConnectClient client, int connStatus, int code, String body) {
            status = connStatus;
            httpCode = code;
            content = body;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new LocalHttpServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private NetConnectClient client() {
        return new NetConnectClient(RuntimeEnvironment.getApplication(), callback);
    }

    @Test
    public void getSendsEncodedParamsAndHandsBodyOn() {
        server.route("/check", 200, "{\"value\":1}");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("model", "x y");
        client().connect(server.url("/check"), params, NetConnectClient.CONNECT_TYPE_HTTPCLIENT_GET);

        assertEquals(300, status);
        assertEquals("{\"value\":1}", content);
        assertEquals("GET", server.requests.get(0).method);
        // For GET the parameters go into the query string, form-encoded, so the space in "x y"
        // becomes "+".
        assertEquals("model=x+y", server.requests.get(0).query);
    }

    @Test
    public void postSendsParamsAsForm() {
        server.route("/report", 200, "done");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", "7");
        client().connect(server.url("/report"), params, NetConnectClient.CONNECT_TYPE_HTTPCLIENT_POST);

        assertEquals(300, status);
        assertEquals("done", content);
        assertEquals("POST", server.requests.get(0).method);
        // For POST the same parameters become the form body instead of a query string.
        assertEquals("id=7", server.requests.get(0).bodyText());
    }

    @Test
    public void non200RetriesThenGives205WithTheHttpCode() {
        server.route("/missing", 404, "no");
        NetConnectClient client = client();
        // One retry on top of the first attempt gives exactly 2 requests before the client gives
        // up with 205.
        client.setTryNum(1);
        client.connect(server.url("/missing"), null, NetConnectClient.CONNECT_TYPE_HTTPCLIENT_GET);

        assertEquals(205, status);
        assertEquals(404, httpCode);
        // On failure the body is null, while the HTTP code still carries the server's 404.
        assertNull(content);
        assertEquals(2, server.requests.size());
    }

    @Test
    public void unreachableHostGives202() throws Exception {
        // Binding port 0 gets a free port and closing it at once leaves a port where nothing
        // listens, so the connection is refused.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        NetConnectClient client = client();
        // With zero retries the refused connection is reported once as 202.
        client.setTryNum(0);
        client.connect("http://127.0.0.1:" + closedPort + "/x", null, NetConnectClient.CONNECT_TYPE_HTTPCLIENT_GET);

        assertEquals(202, status);
    }

    @Test
    public void disconnectedClientGives207WithoutRequest() {
        server.route("/check", 200, "ok");
        NetConnectClient client = client();
        client.disconnect();
        client.connect(server.url("/check"), null, NetConnectClient.CONNECT_TYPE_HTTPCLIENT_GET);

        assertEquals(207, status);
        // After disconnect, connect reports 207 without sending anything to the server.
        assertTrue(server.requests.isEmpty());
    }
}
