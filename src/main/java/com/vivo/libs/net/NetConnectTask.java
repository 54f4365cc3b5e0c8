/*
 * Each connect() builds a new NetConnectClient with the retry count, the optional timeout and the
 * append info set on the task, and requests a GET of mUrl with mParams. The client reports back
 * through response(), which stores the status, the HTTP code and the body in the task's fields;
 * getData and getParsedObj read them afterwards. doInBackground runs connect() and succeeds when a
 * body was stored. The setters therefore have to be called before connect() or execute().
 */
package com.vivo.libs.net;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * One GET request through NetConnectClient, run synchronously by connect() or in the background by
 * execute(). The answer's status, HTTP code and body are kept for the subclass.
 */
public class NetConnectTask extends AsyncTask<Void, Void, Boolean> implements NetConnectResponse {
    protected Context mContext;
    private String mUrl;
    private HashMap<String, String> mParams;
    /**
     * Retries after the first attempt: the constructor stores maxConnectRetries as given, while
     * setConnectTimes(3) stores 2.
     */
    private int mTryNum;
    /**
     * 0 selects the client's two-argument constructor and its own timeout; only positive values
     * are passed on.
     */
    private int mTimeout = 0;
    private NetConnectClient.AppendInfo mAppendInfo;
    private String mData;
    private int mConnectStatus;
    private int mHttpCode;

    public NetConnectTask(Context context, String url, HashMap<String, String> params, int maxConnectRetries) {
        mContext = context;
        mUrl = url;
        mParams = params;
        mTryNum = maxConnectRetries;
    }

    public void connect() {
        NetConnectClient client = mTimeout > 0 ? new NetConnectClient(mContext, this, mTimeout)
                : new NetConnectClient(mContext, this);
        client.setTryNum(mTryNum);
        client.setAppendInfo(mAppendInfo);
        client.connect(mUrl, mParams, NetConnectClient.CONNECT_TYPE_HTTPCLIENT_GET);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        connect();
        // Checks right after connect(), so it relies on response() having stored the body by then;
        // with no response, mData stays null and the task reports false.
        return getParsedObj() != null;
    }

    @Override
    public void response(NetConnectClient client, int connStatus, int httpCode, String content) {
        mConnectStatus = connStatus;
        mHttpCode = httpCode;
        mData = content;
    }

    public void setAppendInfo(NetConnectClient.AppendInfo appendInfo) {
        mAppendInfo = appendInfo;
    }

    /** Attempts in all, the first one included. */
    public void setConnectTimes(int times) {
        mTryNum = times - 1;
    }

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    public String getData() {
        return mData;
    }

    public int getConnectStatus() {
        return mConnectStatus;
    }

    public int getHttpCode() {
        return mHttpCode;
    }

    /**
     * No parser is handed to the task: the body of a 300 answer is the object handed on, and the
     * listener parses it (NetCheckUtil with NetCheckConfigParser). Null on any failure.
     */
    public Object getParsedObj() {
        return mData;
    }
}
