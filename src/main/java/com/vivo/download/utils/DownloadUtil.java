/*
 * A lazily created singleton forwards download events and signing requests to a single
 * DownloadUtilInterface registered from outside. Every call checks for that delegate first; until
 * setDownloadUtilInterface is called, getters return empty strings, onPrepareDownload returns true
 * and the void calls do nothing. Registering again replaces the previous delegate.
 */
package com.vivo.download.utils;

import android.app.Service;
import android.content.Context;
import android.net.Uri;

import com.vivo.download.DownloadInfo;

import java.util.HashMap;

public class DownloadUtil {
    public static final int WAVE_TYPE_SIGN = 0;
    public static final int WAVE_TYPE_NET = 1;
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static DownloadUtil mUtil = null;
    /**
     * Delegate that receives all forwarded calls; null means none registered.
     */
    private DownloadUtilInterface mDownloadUtilInterface;

    private DownloadUtil() {

    }

    /**
     * The check and creation are not synchronized, so the singleton relies on callers reaching
     * getInstance from one thread at a time.
     */
    public static DownloadUtil getInstance() {
        if (mUtil == null) {
            mUtil = new DownloadUtil();
        }
        return mUtil;
    }

    /**
     * Returns the delegate's value unchanged, or an empty string when no delegate is set.
     */
    public String getM2(String r) {
        String m = "";
        if(mDownloadUtilInterface != null) {
            m = mDownloadUtilInterface.getM2(r);
        }
        return m;
    }

    /**
     * Same as the single-argument form but also hands the parameter map to the delegate.
     */
    public String getM2(String r, HashMap<String, String> paramsMap) {
        String m = "";
        if(mDownloadUtilInterface != null) {
            m = mDownloadUtilInterface.getM2(r, paramsMap);
        }
        return m;
    }

    /**
     * Empty string when no delegate is set.
     */
    public String getM2Key(String apkName) {
        String key = "";
        if(mDownloadUtilInterface != null) {
            key = mDownloadUtilInterface.getM2Key(apkName);
        }
        return key;
    }

    /**
     * Tells the delegate the given service was hit; does nothing without a delegate.
     */
    public void hitService(Service s) {
        if(mDownloadUtilInterface != null) {
            mDownloadUtilInterface.onHitService(s);
        }
    }

    public void onDownloadParser(DownloadInfo downloadInfo) {
        if(mDownloadUtilInterface != null) {
            mDownloadUtilInterface.onDownloadParser(downloadInfo);
        }
    }

    /**
     * Defaults to true, so with no delegate registered a download is allowed to proceed.
     */
    public boolean onPrepareDownload(Context context, String appPackage) {
        boolean result = true;
        if(mDownloadUtilInterface != null) {
            result = mDownloadUtilInterface.onPrepareDownload(context, appPackage);
        }
        return result;
    }

    public void pauseAllDownload(Context context) {
        if(mDownloadUtilInterface != null) {
            mDownloadUtilInterface.onPauseAllDownload(context);
        }
    }

    public void pauseSilentDownload(Context context) {
        if(mDownloadUtilInterface != null) {
            mDownloadUtilInterface.onPauseSilentDownload(context);
        }
    }

    public void sendNotificationClickedIntent(Context context, Uri uri) {
        if(mDownloadUtilInterface != null) {
            mDownloadUtilInterface.onSendNotificationClickedIntent(context, uri);
        }
    }

    /**
     * Progress and sizes are passed through as given, with no checks on range or consistency.
     */
    public void setDownloadProgress(String packageName, int progress, long currentSize, long totalSize) {
        if(mDownloadUtilInterface != null) {
            mDownloadUtilInterface.onDownloadProgress(packageName, progress, currentSize, totalSize);
        }
    }

    /**
     * Passing null turns every forwarding method back to its default behavior.
     */
    public void setDownloadUtilInterface(DownloadUtilInterface downloadUtilInterface) {
        this.mDownloadUtilInterface = downloadUtilInterface;
    }

    public void startPausedDownload(Context context) {
        if(mDownloadUtilInterface != null) {
            mDownloadUtilInterface.onStartPausedDownload(context);
        }
    }

    /**
     * The flag is passed to the delegate unchanged.
     */
    public void stopService(Service service, boolean stopFlag) {
        if(mDownloadUtilInterface != null) {
            mDownloadUtilInterface.onStopService(service, stopFlag);
        }
    }
}
