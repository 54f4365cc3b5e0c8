/*
 * Sends one HTTP GET or POST through the Apache HttpClient and reports the result to a
 * NetConnectResponse callback as a numeric code, plus the body text on success. connect first lets
 * an optional AppendInfo hook add entries to the parameter map. doHttpClient then builds the
 * request, adding the query string or form body and an extra pair from DownloadUtil. It checks for
 * an active network, applies the system proxy on mobile networks, executes the request and reads a
 * body that may be gzip-encoded. Transport failures, bad responses and non-200 statuses retry by
 * recursive calls while the shared mTryNum counter lasts. After disconnect the instance only
 * answers 207.
 */
package com.vivo.libs.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;

import com.vivo.download.utils.DownloadUtil;
import com.vivo.libs.utils.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * <P>
 * def： Network request sent to a HTTP request server.
 * </P>
 */

public class NetConnectClient {
    /**
     * Installed as the User-Agent in the client parameters built by getHttpClient, so every
     * request from this instance sends it.
     */
    private static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";
    private static final String TAG = "AppStore.NetConnectClient";
    /**
     * A request can run at most 1 + mTryNum times, because a retry happens while mTryNum >= 1 and
     * each retry decrements it. With 3 that is up to four attempts.
     */
    private static final int DEFAULT_TRY_NUM = 3;
    /**
     * In milliseconds. getHttpClient uses the same value for both the connect timeout and the
     * socket read timeout.
     */
    private static final int SOCKET_OPERATION_TIMEOUT = 20 * 1000; // 20
    // seconds
    public static final int CONNECT_TYPE_HTTPCLIENT_GET = 0;
    public static final int CONNECT_TYPE_HTTPCLIENT_POST = 1;
    private Context mContext = null;
    private NetConnectResponse mResponedCallback = null;
    private HttpClient mHttpClient = null;
    /**
     * One budget for the whole instance. Retries decrement it and nothing restores it, so a later
     * connect on the same object only gets what is left.
     */
    private int mTryNum = DEFAULT_TRY_NUM;
    /**
     * Set by disconnect. Once true, doHttpClient still builds the request but reports 207 instead
     * of sending it.
     */
    private boolean mDisconnected = false;
    private int mTimeOut = SOCKET_OPERATION_TIMEOUT;
    private AppendInfo mAppendInfo;

    public NetConnectClient(Context context, NetConnectResponse callback) {
        this(context, callback, SOCKET_OPERATION_TIMEOUT);
    }

    public NetConnectClient(Context context, NetConnectResponse callback,
            int timeOut) {
        mContext = context;
        mDisconnected = false;
        mResponedCallback = callback;
        mTimeOut = timeOut;
        // getHttpClient reads mTimeOut, so this call must come after mTimeOut is assigned.
        mHttpClient = getHttpClient();
    }

    /**
     * <P>
     * desc：Do HttpClient connect, include the POST or GET operations.
     * </P>
     *
     * @param connectType connect type: Get or Post
     */
    private void doHttpClient(String url, HashMap<String, String> params,
            int connectType) {
        // Stays null only on paths that return early. Every path that reaches execution has
        // assigned a GET or POST here.
        HttpRequestBase request = null;

        if (CONNECT_TYPE_HTTPCLIENT_GET == connectType) {
            String requestUrl = url;
            // With null or empty params the URL is sent unchanged and no DownloadUtil pair is
            // added.
            if (params != null && !params.isEmpty()) {
                // url encoding
                String paramStr;
                try {
                    paramStr = "";
                    Set<Entry<String, String>> set = params.entrySet();
                    Iterator<Entry<String, String>> it = set.iterator();
                    while (it.hasNext()) {
                        Entry<String, String> e = it.next();
                        String keyNeedEncode = e.getKey();
                        if (keyNeedEncode != null) {
                            // A null key or value is not encoded and ends up in the URL as the
                            // literal text "null".
                            keyNeedEncode = URLEncoder.encode(keyNeedEncode,
                                    "UTF-8");
                        }
                        String valueNeedEncode = e.getValue();
                        if (valueNeedEncode != null) {
                            valueNeedEncode = URLEncoder.encode(
                                    valueNeedEncode, "UTF-8");
                        }
                        // Each pair gets a leading '&', so {a=1, b="x y"} becomes "&a=1&b=x+y"
                        // (URLEncoder turns spaces into '+'). Order follows HashMap iteration, not
                        // insertion order.
                        paramStr += "&" + keyNeedEncode + "="
                                + valueNeedEncode;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    if (mResponedCallback != null) {
                        mResponedCallback.response(this, 201, 0, null);
                    }
                    return;
                }

                if (!TextUtils.isEmpty(paramStr)) {
                    if (!url.contains("?")) {
                        paramStr = paramStr.replaceFirst("&", "?");
                    }
                    DebugLog.d(TAG, "url " + url + " paramStr " + paramStr);
                    requestUrl += paramStr;
                }

                // 编码后 计算M2
                String m2Key = DownloadUtil.getInstance().getM2Key(requestUrl);
                // DownloadUtil receives the fully encoded URL, so this lookup must follow query
                // assembly. The pair is joined with '&' because the URL already carries a query by
                // now. It is added only when both the key and the value are non-empty.
                String m2 = DownloadUtil.getInstance().getM2(requestUrl);

                if (!TextUtils.isEmpty(m2Key) && !TextUtils.isEmpty(m2)) {
                    requestUrl += "&" + m2Key + "=" + m2;
                }
            }
            try {
                // HttpGet rejects a malformed URI with IllegalArgumentException, which is reported
                // as 201 without a retry.
                request = new HttpGet(requestUrl);
                DebugLog.i(TAG, "doGet the url after encode is " + requestUrl);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                if (mResponedCallback != null) {
                    mResponedCallback.response(this, 201, 0, null);
                }
                return;
            }
        } else if (CONNECT_TYPE_HTTPCLIENT_POST == connectType) {
            List<NameValuePair> nameValuePairs = null;

            // Null params means no entity is set at all. An empty map still produces an empty list
            // and still goes through the DownloadUtil lookup.
            if (params != null) {
                nameValuePairs = new ArrayList<NameValuePair>();
                Set<Entry<String, String>> set = params.entrySet();
                Iterator<Entry<String, String>> it = set.iterator();
                while (it.hasNext()) {
                    Entry<String, String> e = it.next();
                    String k = e.getKey();
                    String v = e.getValue();
                    // Null values are sent as empty strings. Keys are used as given.
                    if (v == null) {
                        v = "";
                    }

                    nameValuePairs.add(new BasicNameValuePair(k, v));
                }

                // 计算M2

                String m2Key = DownloadUtil.getInstance().getM2Key(url);
                String m2 = "";
                try {
                    // This overload receives the raw params map rather than the pair list. Its
                    // result is URL-decoded because UrlEncodedFormEntity percent-encodes values
                    // itself. If decoding fails, m2 stays empty and the pair is skipped.
                    m2 = URLDecoder.decode(DownloadUtil.getInstance().getM2(url, params), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(m2Key) && !TextUtils.isEmpty(m2)) {
                    nameValuePairs.add(new BasicNameValuePair(m2Key, m2));
                }
            }

            try {
                // For POST the URL is used unchanged and all parameters travel in the form body.
                request = new HttpPost(url);
                DebugLog.i(TAG, "url = " + url + ", httpParams = " + nameValuePairs);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                if (mResponedCallback != null) {
                    mResponedCallback.response(this, 201, 0, null);
                }
                return;
            }
            if (nameValuePairs != null) {
                // The body is an application/x-www-form-urlencoded entity encoded as UTF-8.
                try {
                    ((HttpPost) request).setEntity(new UrlEncodedFormEntity(
                            nameValuePairs, HTTP.UTF_8));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    if (mResponedCallback != null) {
                        mResponedCallback.response(this, 201, 0, null);
                    }
                    return;
                }
            }
        } else {
            // This path returns without invoking the callback, so a caller waiting for a response
            // gets none.
            DebugLog.e(TAG,
                    "doHttpClient, unspport connect type: " + connectType);
            return;
        }

        // The field is read once. All later steps use this reference, even if disconnect clears
        // the field in the meantime.
        HttpClient httpClient = mHttpClient;
        if (!mDisconnected && httpClient != null) {
            ConnectivityManager manager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null value means no active network. This is reported as 202 straight away, with no
            // retry.
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();
            if (networkinfo == null) {
                if (mResponedCallback != null) {
                    mResponedCallback.response(this, 202, 0, null);
                    DebugLog.i(TAG, "connect failed");
                }
                return;
            }

            // On a mobile network the system default proxy is written into the shared client
            // parameters. Nothing removes it, so later requests on this client keep that proxy.
            if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                String host = Proxy.getDefaultHost();
                int port = Proxy.getDefaultPort();
                if (host != null && port != -1) {
                    DebugLog.d(TAG, "Proxy host: is " + host + " port is: "
                            + port);
                    HttpHost proxy = new HttpHost(host, port, "http");
                    httpClient.getParams().setParameter(
                            ConnRoutePNames.DEFAULT_PROXY, proxy);
                    HttpClientParams.setRedirecting(httpClient.getParams(),
                            true);
                }
            }

            // Requests a compressed body. The reading code below decides whether to decompress
            // from the response's Content-Encoding header, not from this request.
            request.addHeader("accept-encoding", "gzip");
            HttpResponse httpResponse = null;
            try {
                // getHttpClient installs a retry handler with zero retries, so the only retries
                // are the recursive calls driven by mTryNum.
                httpResponse = httpClient.execute(request);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                request.abort();
                DebugLog.e(TAG,
                        "doHttpClientConnect, can't connect because ClientProtocolException");
                if (mResponedCallback != null) {
                    mResponedCallback.response(this, 201, 0, null);
                }
                return;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                request.abort();
                DebugLog.e(TAG,
                        "doHttpClientConnect, can't connect because IllegalArgumentException");
                if (mResponedCallback != null) {
                    mResponedCallback.response(this, 202, 0, null);
                }
                return;
            } catch (IOException e) {
                DebugLog.e(TAG,
                        "doHttpClientConnect, get a IOException when connect to server");
                e.printStackTrace();
                request.abort();
                // try again
                if (mTryNum >= 1) {
                    mTryNum--;
                    doHttpClient(url, params, connectType);
                } else {
                    DebugLog.e(TAG,
                            "doHttpClientConnect, can't connect because IOException");
                    if (mResponedCallback != null) {
                        mResponedCallback.response(this, 202, 0, null);
                    }
                }
                return;
            } catch (IllegalStateException e) {
                DebugLog.e(TAG,
                        "doHttpClientConnect, get a IllegalStateException when connect to server");
                e.printStackTrace();
                request.abort();
                // try again
                if (mTryNum >= 1) {
                    mTryNum--;
                    doHttpClient(url, params, connectType);
                } else {
                    DebugLog.e(TAG,
                            "doHttpClientConnect, can't connect because IllegalStateException");
                    if (mResponedCallback != null) {
                        mResponedCallback.response(this, 202, 0, null);
                    }
                }
                return;
            } catch (NullPointerException e) {
                DebugLog.e(TAG,
                        "doHttpClientConnect, get a NullPointerException when connect to server");
                e.printStackTrace();
                request.abort();
                // try again
                if (mTryNum >= 1) {
                    mTryNum--;
                    doHttpClient(url, params, connectType);
                } else {
                    DebugLog.e(TAG,
                            "doHttpClientConnect, can't connect because NullPointerException");
                    if (mResponedCallback != null) {
                        mResponedCallback.response(this, 202, 0, null);
                    }
                }
                return;
            }

            // When the budget is exhausted this case reports 203, which keeps it apart from the
            // transport failures.
            if (null == httpResponse) {
                request.abort();
                DebugLog.e(TAG,
                        "doHttpClientConnect, got httpRespones is null");
                if (mTryNum >= 1) {
                    mTryNum--;
                    doHttpClient(url, params, connectType);
                } else {
                    DebugLog.e(TAG,
                            "can not connect to server because get HttpRespones always null");
                    if (mResponedCallback != null) {
                        mResponedCallback.response(this, 203, 0, null);
                    }
                }
                return;
            }

            // get the status code and check it

            StatusLine status = httpResponse.getStatusLine();
            // When the budget is exhausted a missing status line reports 204.
            if (null == status) {
                request.abort();
                DebugLog.e(TAG,
                        "doHttpClientConnect, get status line is null");
                if (mTryNum >= 1) {
                    mTryNum--;
                    doHttpClient(url, params, connectType);
                } else {
                    DebugLog.e(TAG, "can not get the status code");
                    if (mResponedCallback != null) {
                        mResponedCallback.response(this, 204, 0, null);
                    }
                }
                return;
            }

            int statusCode = status.getStatusCode();
            // Only 200 counts as success. Any other code, including other 2xx values, goes to the
            // retry branch and ends as 205.
            if (HttpStatus.SC_OK == statusCode) {
                HttpEntity httpEntiry = httpResponse.getEntity();
                String content = null;

                // A response with no entity still reports 300, with null content.
                if (httpEntiry != null) {
                    BufferedReader br = null;
                    InputStreamReader isr = null;
                    InputStream ins = null;
                    GZIPInputStream gins = null;
                    try {
                        Header header = httpResponse
                                .getFirstHeader("Content-Encoding");
                        boolean isGzip = false;
                        if (header != null) {
                            // The header value is lower-cased and must equal "gzip" exactly. Any
                            // other value, such as "x-gzip", is read as plain text.
                            String headerValue = header.getValue()
                                    .toLowerCase();
                            if (headerValue.equals("gzip")) {
                                isGzip = true;
                            }
                        }
                        DebugLog.d(TAG, "isGzip " + isGzip);
                        ins = httpEntiry.getContent();

                        if (isGzip) {
                            gins = new GZIPInputStream(ins);
                            // No charset is given, so the reader decodes with the platform default
                            // charset rather than any charset the response declares.
                            isr = new InputStreamReader(gins);
                        } else {
                            isr = new InputStreamReader(ins);
                        }
                        br = new BufferedReader(isr);
                        StringBuilder sb = new StringBuilder();
                        String readLine = "";
                        // readLine drops line terminators, so a multi-line body is delivered as
                        // one string with its lines run together.
                        while ((readLine = br.readLine()) != null) {
                            sb.append(readLine);
                        }
                        content = sb.toString();

                    } catch (IllegalStateException e) {
                        request.abort();
                        DebugLog.e(TAG, "doHttpClientConnect, get an IllegalStateException when get content from HttpResonse");
                        if (mTryNum >= 1) {
                            mTryNum--;
                            doHttpClient(url, params, connectType);
                        } else {
                            DebugLog.e(TAG, "doHttpClientConnect, can not get content from HttpResponse because IllegalStateException");
                            if (mResponedCallback != null) {
                                mResponedCallback.response(this, 206, 0, null);
                            }
                        }
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        request.abort();
                        DebugLog.e(TAG, "doHttpClientConnect, get an IOException when get content from HttpResponse");
                        if (mTryNum >= 1) {
                            mTryNum--;
                            doHttpClient(url, params, connectType);
                        } else {
                            DebugLog.e(TAG, "doHttpClientConnect, can not get content from HttpResponse because IOException");
                            if (mResponedCallback != null) {
                                mResponedCallback.response(this, 206, 0, null);
                            }
                        }
                        return;
                    } finally {
                        if (ins != null) {
                            try {
                                ins.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (gins != null) {
                            try {
                                gins.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (br != null) {
                            try {
                                br.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (isr != null) {
                            try {
                                isr.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Success passes code 300 and the body text. The third argument is 0 on every path
                // except a bad HTTP status.
                if (mResponedCallback != null) {
                    mResponedCallback.response(this, 300, 0, content);
                }
                // Aborting after the body has been read releases the connection back to the
                // client.
                request.abort();
            } else {
                request.abort();
                DebugLog.e(TAG,
                        "doHttpClientConnect, get wrong status code : "
                                + statusCode);
                // Non-200 responses are retried like transport failures, so a steady 404 is
                // requested up to 1 + mTryNum times.
                if (mTryNum >= 1) {
                    mTryNum--;
                    doHttpClient(url, params, connectType);
                } else {
                    DebugLog.e(TAG,
                            "doHttpClientConnect, status code error, status code is "
                                    + statusCode);
                    if (mResponedCallback != null) {
                        // The only callback that passes the HTTP status code as its third
                        // argument.
                        mResponedCallback.response(this, 205, statusCode, null);
                    }
                }
            }

        } else {
            // Reached after disconnect, or whenever the client reference is null.
            if (mResponedCallback != null) {
                mResponedCallback.response(this, 207, 0, null);
            }
        }
    }

    /**
     * <P>
     * desc：getHttpClient instance
     * </P>
     *
     * @return instance of HttpClient
     */
    private HttpClient getHttpClient() {
        // Called once from the constructor. The resulting client and its parameters are reused for
        // every request until disconnect.
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, mTimeOut);
        HttpConnectionParams.setSoTimeout(httpParams, mTimeOut);
        // Socket buffer of 1024 << 3 = 8192 bytes.
        HttpConnectionParams.setSocketBufferSize(httpParams, (1024 << 3));

        // Redirects are followed automatically, so a 3xx that ends in 200 is reported as success.
        HttpClientParams.setRedirecting(httpParams, true);

        // set User-Agent
        HttpProtocolParams.setUserAgent(httpParams, DEFAULT_USER_AGENT);

        HttpClient httpClient = new DefaultHttpClient(httpParams);
        if (httpClient != null) {
            // Zero automatic retries, and sent requests are never resent, which leaves retry
            // control to mTryNum in doHttpClient.
            HttpRequestRetryHandler handler = new DefaultHttpRequestRetryHandler(
                    0, false);
            DefaultHttpClient saveHttpClient = (DefaultHttpClient) httpClient;
            if (saveHttpClient != null) {
                saveHttpClient.setHttpRequestRetryHandler(handler);
            }
        }

        return httpClient;
    }

    /**
     * <P>
     * desc：used to request server
     * </P>
     *
     * @param url          request url
     * @param params       request parameters
     * @param connType     connect type: GET or POST
     */
    public void connect(String url, HashMap<String, String> params,
            int connType) {
        // Null or empty URLs throw immediately instead of producing a callback.
        if (TextUtils.isEmpty(url)) {
            throw new RuntimeException("connect url can't be url");
        }
        if (mAppendInfo != null) {
            // The hook can add to or change the map before it is encoded. It is called even when
            // params is null, so implementations must handle null.
            mAppendInfo.onAppendRequestInfo(params);
        }

        // Runs synchronously on the calling thread. Except for an unsupported type, exactly one
        // callback fires before this method returns.
        doHttpClient(url, params, connType);
    }

    public void disconnect() {
        if (mHttpClient != null) {
            if (mHttpClient instanceof DefaultHttpClient) {
                // Closes the underlying connections of a DefaultHttpClient, which is the type
                // getHttpClient creates.
                mHttpClient.getConnectionManager().shutdown();
            } else if (mHttpClient instanceof AndroidHttpClient) {
                ((AndroidHttpClient) mHttpClient).close();
            }
        }
        // Nothing recreates the client afterwards, so every later connect on this instance reports
        // 207.
        mDisconnected = true;
        mHttpClient = null;
    }

    /**
     * Hook run by connect before each request so shared entries can be added to the parameter map.
     */
    public interface AppendInfo {
        void onAppendRequestInfo(HashMap<String, String> requestInfo);
    }

    /**
     * Takes effect on the next connect. Passing null disables the hook.
     */
    public void setAppendInfo(AppendInfo appendInfo) {
        mAppendInfo = appendInfo;
    }

    /**
     * <P>
     * desc：设置重试次数,请求之前设置
     * </P>
     *
     * @param tryNum 重试次数
     */
    public void setTryNum(int tryNum) {
        // The value is read at each failure and consumed across calls, so set it before connect.
        // Zero or a negative value disables retries.
        this.mTryNum = tryNum;
    }
}
