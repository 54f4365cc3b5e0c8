// Stand-in for android.net.http.AndroidHttpClient, which Android has removed (absent from SDK 35).
// NetConnectClient only tests for it and closes it in a branch it never takes (it builds a
// DefaultHttpClient), so the type and its close() are all that is here.
package android.net.http;

import org.apache.http.client.HttpClient;

/**
 * Abstract and without the newInstance factory, unlike Android's final class, so nothing can
 * create one here.
 */
public abstract class AndroidHttpClient implements HttpClient {
    /** Releases the client's connections. */
    public void close() {
        getConnectionManager().shutdown();
    }
}
