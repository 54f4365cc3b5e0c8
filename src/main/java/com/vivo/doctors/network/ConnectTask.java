/*
 * Wraps the library's NetConnectTask so that both the synchronous and asynchronous paths register
 * this object as the AppendInfo callback, which adds device fields to each request. The
 * synchronous connect() hands data, connect status and HTTP code to one ConnectListener. The
 * asynchronous path instead feeds a failure counter in onPostExecute, and all instances share that
 * counter because it is static.
 */
package com.vivo.doctors.network;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.vivo.libs.net.NetConnectClient;
import com.vivo.libs.net.NetConnectTask;
import com.vivo.libs.net.NetUtils;

import java.util.HashMap;

/**
 * 网络请求任务
 *
 */
public class ConnectTask extends NetConnectTask implements NetConnectClient.AppendInfo {
    /**
     * 结果监听器
     */
    private ConnectListener listener;

    /**
     * 是否检测网络状态
     */
    private boolean enabled = false;

    /**
     * 错误重试次数
     */
    private static int errorCount = 0;

    private static final String TAG = "AppStore.ConnectTask";

    public ConnectTask(Context context, String url, HashMap<String, String> reqParams, int maxConnectRetries) {
        super(context, url, reqParams, maxConnectRetries);
    }

    /**
     * 接口回调
     */
    public interface ConnectListener {
        /**
         * 网络请求结果
         */
        void onConnectResult(String data, int connectStatus, int httpCode);
    }

    /**
     * 检查网络状态是否正常
     */
    private void checkNetworkStatus() {
        // Runs only when enabled is set and the library reports connection type 2; otherwise
        // neither the counter nor the preference changes.
        if (enabled && NetUtils.getConnectionType(mContext) == 2) {
            Object parsedObject = getParsedObj();
            int status = getConnectStatus();
            AppLog.debug(TAG, "mConnectStatus " + status +
                    " mParsedObj " + (parsedObject == null) +
                    " mErrorTimes " + errorCount);
            // Status 300 with a parsed object counts as success: the counter restarts and the
            // preference becomes false.
            if (parsedObject != null && status == 300) {
                errorCount = 0;
                PrefsManager.getInstance().saveBoolean("com.evmerel.appstore.spkey.CHECK_NETWORK_KEY", false);
            } else {
                // A non-null object with another status changes nothing. Only null results count:
                // three of them raise errorCount to 3, and the fourth stores true and resets it to
                // 0.
                if (parsedObject == null) {
                    if (errorCount < 3) {
                        errorCount++;
                    } else {
                        errorCount = 0;
                        PrefsManager.getInstance().saveBoolean("com.evmerel.appstore.spkey.CHECK_NETWORK_KEY", true);
                    }
                }
            }
        }
    }

    /**
     * 设置其他的请求信息
     */
    private void fillRequestParams(HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }

        String model = Build.MODEL;

        // 实时时间
        long elapsedtime = SystemClock.elapsedRealtime();
        // These entries overwrite existing values under the same keys; elapsedtime is milliseconds
        // since boot, stored as text.
        params.put("imei", "012345678987654");
        params.put("model", model);
        params.put("elapsedtime", String.valueOf(elapsedtime));


        params.put("cs", String.valueOf(0));
        params.put("e", "");
        params.put("av", String.valueOf(Build.VERSION.SDK_INT));
    }

    /**
     * 连接状态的接口监听
     */
    public void setListener(ConnectListener listener) {
        this.listener = listener;
    }

    /**
     * 连接网络(同步)
     */
    @Override
    public void connect() {
        // Registered before the inherited connect so that onAppendRequestInfo runs for this
        // request.
        setAppendInfo(this);
        super.connect();
        // Called after the inherited connect returns, on the calling thread, so the getters hold
        // this request's result.
        if (listener != null) {
            listener.onConnectResult(getData(), getConnectStatus(), getHttpCode());
        }
    }

    /**
     * 连接网络(异步)
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        setAppendInfo(this);
        return super.doInBackground(params);
    }


    @Override
    public void onAppendRequestInfo(HashMap<String, String> params) {
        fillRequestParams(params);
    }

    /**
     * 连接完成的后续处理工作
     */
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        checkNetworkStatus();
    }
}
