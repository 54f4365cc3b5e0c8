/*
 * Starts one QueryThread per server query and keeps the running ones in mThreads, guarded by the
 * factory's own monitor. Each thread builds the request URL from CollectNetRequestParamsManager,
 * then fetches and parses the answer. It then posts to the main-thread handler, which removes the
 * thread from the list. The handler calls the listener with the answer or a failure, unless the
 * thread was marked stopped.
 */
package com.vivo.upgradelibrary.network;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.log.LogPrinter;
import com.vivo.upgradelibrary.network.CollectNetRequestParamsManager.RequestType;
import com.vivo.upgradelibrary.utils.NetWorkHelperUtils;
import com.vivo.upgradelibrary.utils.NetworkConnectivityException;
import com.vivo.upgradelibrary.utils.Singleton;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs each server query on a thread of its own and hands the answer to its listener on the main
 * thread, unless the query was stopped first.
 */
public class QueryNetThreadFactory {
    private static final String TAG = "QueryNetThreadFactory";
    /**
     * Applies to connecting and to each read, so a silent server fails the query after about 20
     * seconds at that stage.
     */
    private static final int TIMEOUT_MS = 20 * 1000;

    /**
     * Both callbacks run on the main thread. appVersionCode is the version code held by
     * CollectNetRequestParamsManager at the moment the answer is delivered.
     */
    public interface OnQueryListener {
        void onQueryDoneListener(Object info, int appVersionCode);

        void onQueryFailedListener(int appVersionCode);
    }

    private static final Singleton<QueryNetThreadFactory> sSingleton = new Singleton<QueryNetThreadFactory>() {
        @Override
        protected QueryNetThreadFactory newInstance() {
            return new QueryNetThreadFactory();
        }
    };

    private final List<QueryThread> mThreads = new ArrayList<>();
    /**
     * Bound to the main looper, so listeners run on the UI thread whatever thread started the
     * query.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static QueryNetThreadFactory getFactoryInstance() {
        return sSingleton.getInstance();
    }

    public static void releaseInstance() {
        getFactoryInstance().stopAllQueryThread();
        sSingleton.releaseInstance();
    }

    public static Thread getQueryThreadInstance(Context context, String url, RequestType type, int flag,
            OnQueryListener listener) throws NetworkConnectivityException {
        // Without a network, no thread is created and the caller gets NetworkConnectivityException
        // instead of a failure callback.
        if (!NetWorkHelperUtils.isNetworkOK(context)) {
            throw new NetworkConnectivityException("network unconnected");
        }
        QueryThread thread = getFactoryInstance().new QueryThread(url, type, flag, listener);
        // The list is guarded by the factory instance, the same monitor that stopAllQueryThread
        // and the delivery step hold.
        synchronized (getFactoryInstance()) {
            getFactoryInstance().mThreads.add(thread);
        }
        // The thread is listed before it starts, so a stop issued right away still reaches it.
        thread.start();
        return thread;
    }

    /**
     * The threads run to their end, but their answers are dropped.
     */
    public synchronized void stopAllQueryThread() {
        for (QueryThread thread : mThreads) {
            // The flag is read only when the answer is delivered, so a stop that comes before
            // delivery drops the answer even after the network work is done.
            thread.mStopped = true;
        }
        mThreads.clear();
    }

    private class QueryThread extends Thread {
        private final String mUrl;
        private final RequestType mType;
        private final int mFlag;
        private final OnQueryListener mListener;
        private volatile boolean mStopped = false;

        QueryThread(String url, RequestType type, int flag, OnQueryListener listener) {
            super("upgrade-query");
            mUrl = url;
            mType = type;
            mFlag = flag;
            mListener = listener;
        }

        @Override
        public void run() {
            // Stays null when the request or the parsing throws, which leads to
            // onQueryFailedListener.
            Object info = null;
            try {
                info = query();
            } catch (IOException | JSONException e) {
                LogPrinter.print(TAG, "query failed", mUrl, e);
            }
            final Object result = info;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Removal happens here under the factory monitor, so a finished thread leaves
                    // the list whether it was stopped or not.
                    synchronized (QueryNetThreadFactory.this) {
                        mThreads.remove(QueryThread.this);
                    }
                    // The stop check comes first, so a stopped query gets neither callback, not
                    // even the failure one.
                    if (mStopped) {
                        LogPrinter.print(TAG, "query stopped, answer dropped");
                    } else if (null != result) {
                        mListener.onQueryDoneListener(result, CollectNetRequestParamsManager.getVersionCode());
                    } else {
                        mListener.onQueryFailedListener(CollectNetRequestParamsManager.getVersionCode());
                    }
                }
            });
        }

        /**
         * A server that answers with an HTTP error gives stat 300 (server failed); no answer or one
         * that can't be read gives null (query failed).
         */
        private Object query() throws IOException, JSONException {
            // appendQueryParameter encodes each value, so spaces or symbols in the Build fields
            // stay inside their parameter.
            Uri.Builder builder = Uri.parse(mUrl).buildUpon();
            for (Map.Entry<String, String> param : CollectNetRequestParamsManager
                    .getRequestParams(mType, mFlag).entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try {
                // Any status other than 200 counts as an answer from the server. An app query gets
                // a new AppUpdateInfo with stat 300 and the request's user mode. A system query
                // gets null, and so the failure callback.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    LogPrinter.print(TAG, "http code", connection.getResponseCode());
                    return mType == RequestType.QueryAppUpdateServer ? answered(new JsonPraserManager.AppUpdateInfo(300)) : null;
                }
                String content = read(connection.getInputStream());
                LogPrinter.print(TAG, "answer", content);
                // The body is parsed by request type. A parse error propagates as JSONException
                // and ends as a failed query.
                return mType == RequestType.QueryAppUpdateServer
                        ? answered(JsonPraserManager.parseAppUpdateInfo(content))
                        : JsonPraserManager.parseSystemUpdateInfo(content);
            } finally {
                // disconnect runs on every path, including when an exception is thrown.
                connection.disconnect();
            }
        }

        private JsonPraserManager.AppUpdateInfo answered(JsonPraserManager.AppUpdateInfo info) {
            // Records from the request's flag whether the user started this check.
            info.userMode = UpgrageModleHelper.containsFlag(mFlag, UpgrageModleHelper.FLAG_CHECK_BY_USER);
            return info;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, and with a 4096-byte buffer it never returns
        // 0, so the loop ends only at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The body is decoded as UTF-8 once all of its bytes are collected, so multi-byte
        // characters split across reads stay whole.
        return out.toString("UTF-8");
    }
}
