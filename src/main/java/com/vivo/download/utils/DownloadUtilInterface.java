/*
 * Callback contract that DownloadUtil forwards to: notification clicks, pausing and resuming
 * downloads, service lifecycle, download parsing, progress updates and string computations.
 */
package com.vivo.download.utils;

import android.app.Service;
import android.content.Context;
import android.net.Uri;

import com.vivo.download.DownloadInfo;

import java.util.HashMap;

public interface DownloadUtilInterface {
    public void onSendNotificationClickedIntent(Context context, Uri uri);

    public void onPauseAllDownload(Context context);
    public void onPauseSilentDownload(Context context);
    public void onStartPausedDownload(Context context);

    /**
     * Its result decides whether DownloadUtil.onPrepareDownload lets a download go ahead.
     */
    public boolean onPrepareDownload(Context context, String packageName);
    public void onDownloadParser(DownloadInfo downloadInfo);
    public void onHitService(Service service);
    public void onStopService(Service service, boolean b);

    /**
     * Both getM2 forms and getM2Key return strings that DownloadUtil hands back to callers
     * unchanged.
     */
    public String getM2(String r);
    public String getM2(String r, HashMap<String, String> paramsMap);
    public String getM2Key(String m2);

    /**
     * Receives the progress and sizes exactly as passed to DownloadUtil.setDownloadProgress.
     */
    public void onDownloadProgress(String packageName, int progress, long currentSize, long totalSize);
}
