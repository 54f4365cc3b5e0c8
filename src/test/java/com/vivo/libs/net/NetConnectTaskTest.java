/*
 * Tests the task wrapper around the HTTP client, whose connect returns only after it has finished.
 * Results are read back with getters: connection status, HTTP code and parsed object. An
 * AppendInfo hook can add fields to the request map before it is sent. setConnectTimes limits how
 * many attempts the task makes in total.
 */
package com.vivo.libs.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.vivo.testing.LocalHttpServer;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetConnectTaskTest {
    private LocalHttpServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalHttpServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void connectAppendsInfoAndHandsTheBodyOn() {
        server.route("/config", 200, "{\"ip\":\"1\"}");
        NetConnectTask task = new NetConnectTask(RuntimeEnvironment.getApplication(),
                server.url("/config"), new HashMap<String, String>(), 0);
        // The parameter map starts empty, so the query holds only the field the hook adds: "cs=0".
        task.setAppendInfo(new NetConnectClient.AppendInfo() {
            @Override
            public void onAppendRequestInfo(HashMap<String, String> requestInfo) {
                requestInfo.put("cs", "0");
            }
        });
        task.connect();

        assertEquals(300, task.getConnectStatus());
        // With 0 passed as the last constructor argument, the parsed object equals the raw body
        // string.
        assertEquals("{\"ip\":\"1\"}", task.getParsedObj());
        assertEquals("cs=0", server.requests.get(0).query);
    }

    @Test
    public void connectTimesBoundTheAttempts() {
        server.route("/config", 500, "err");
        NetConnectTask task = new NetConnectTask(RuntimeEnvironment.getApplication(),
                server.url("/config"), new HashMap<String, String>(), 0);
        // Two connect times give exactly 2 requests, so this count is the total number of
        // attempts, not the number of retries.
        task.setConnectTimes(2);
        task.connect();

        assertEquals(205, task.getConnectStatus());
        assertEquals(500, task.getHttpCode());
        // After the attempts run out the task reports 205 with the last HTTP code, 500, and no
        // parsed object.
        assertNull(task.getParsedObj());
        assertEquals(2, server.requests.size());
    }
}
