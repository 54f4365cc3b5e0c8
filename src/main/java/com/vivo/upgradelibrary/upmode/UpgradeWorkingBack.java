/*
 * Runs one download on its own thread. It checks free space, streams either the full package or a
 * patch over HTTP to the mode's APK path, and verifies the MD5. For a patch, it rebuilds the APK
 * from the installed one and verifies it again. Every step goes through onStep, which records the
 * step in a static state, posts the matching callback to the mode on the main looper and, when
 * notify is set, updates or removes one fixed notification. cancel sets a flag that the read loop
 * and run check.
 */
package com.vivo.upgradelibrary.upmode;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.evmerel.appstore.download.BspatchApk;
import com.vivo.libs.utils.MdFive;
import com.vivo.upgradelibrary.UpgradeModleConfig;
import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.log.LogPrinter;
import com.vivo.upgradelibrary.network.JsonPraserManager;
import com.vivo.upgradelibrary.utils.AndroidSdkVersion;
import com.vivo.upgradelibrary.utils.ExtendUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the offered package (a patch is applied to the installed APK) into the download folder,
 * checks its MD5 and tells the mode each step on the main thread. With notifications on, its state
 * shows in the notification bar.
 */
public class UpgradeWorkingBack extends Thread {
    private static final String TAG = "UpgradeWorkingBack";
    /**
     * One id is used for every notification from this class, so each step replaces the previous
     * one and isNotificationShowing can find it.
     */
    private static final int NOTIFICATION_ID = 0x7570;
    /**
     * Both the connect and the read time out after 20 seconds. A timeout surfaces as an
     * IOException and is handled as a download failure.
     */
    private static final int TIMEOUT_MS = 20 * 1000;

    public enum NOTIFICATION_STATE {
        DOWNLOADING, CHECKING, INSTALL, DOWNLOAD_FAILED, CHECK_FAILED
    }

    /**
     * The state is static so other code can read the latest step through
     * getCurrentNotificationState. It is null before any download and again after a cancel.
     */
    private static volatile NOTIFICATION_STATE sState = null;
    /**
     * This flag is read only below API 23 or when there is no helper context, where the active
     * notifications cannot be listed.
     */
    private static volatile boolean sNotificationShowing = false;

    private final UpgradeModeBase mMode;
    private final Context mContext;
    private final JsonPraserManager.AppUpdateInfo mInfo;
    private final boolean mNotify;
    /**
     * Callbacks to the mode are posted to this handler, so they run on the main thread whatever
     * thread calls onStep.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The flag is volatile because a caller thread writes it and the download thread reads it
     * between reads.
     */
    private volatile boolean mCanceled = false;
    private volatile UpgrageModleHelper.OnSlientDownloadModeCanceledCallback mCanceledCallback;

    UpgradeWorkingBack(UpgradeModeBase mode, boolean notify) {
        super("upgrade-download");
        mMode = mode;
        mContext = mode.mContext;
        mInfo = mode.mAppUpdateInfo;
        mNotify = notify;
        // From Android 8 a notification needs its channel to exist first. Creating the channel
        // again with the same id does not add a second one.
        if (notify && AndroidSdkVersion.isUpAndroid8()) {
            ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("vivo_upgrade_channel_id",
                            ExtendUtils.getTipString(mContext, "vivo_upgrade_notification_channel_name", null),
                            NotificationManager.IMPORTANCE_LOW));
        }
    }

    public static NOTIFICATION_STATE getCurrentNotificationState() {
        return sState;
    }

    /**
     * Whether the download notification is still in the notification bar (the user may have removed it).
     */
    public static boolean isNotificationShowing() {
        Context context = UpgrageModleHelper.getContext();
        // Without a context, or before API 23, the static flag is the best guess available. It
        // does not notice a notification that the user swiped away.
        if (null == context || Build.VERSION.SDK_INT < 23) {
            return sNotificationShowing;
        }
        for (StatusBarNotification notification : ((NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            if (notification.getId() == NOTIFICATION_ID) {
                return true;
            }
        }
        return false;
    }

    /**
     * The callback is stored before the flag is set. The cancel takes effect at the next buffer
     * read, or at the check after download returns. After that check the file is verified and
     * reported as usual.
     */
    void cancel(UpgrageModleHelper.OnSlientDownloadModeCanceledCallback callback) {
        mCanceledCallback = callback;
        mCanceled = true;
    }

    @Override
    public void run() {
        String apkPath = mMode.getApkPath();
        boolean patch = !TextUtils.isEmpty(mInfo.patch);
        // A patch is saved next to the APK with .patch in place of .apk, so /x/app.apk becomes
        // /x/app.patch.
        File file = new File(patch ? apkPath.replace(".apk", ".patch") : apkPath);
        long size = patch ? mInfo.patchSize : mInfo.size;
        // The folder is created first so that its usable space can be measured.
        file.getParentFile().mkdirs();
        // The size is compared with the server's reported size. Percent -1 marks this failure as
        // low disk, and size is passed along as the number of bytes needed.
        if (size > file.getParentFile().getUsableSpace()) {
            onStep(NOTIFICATION_STATE.DOWNLOAD_FAILED, -1, size);
            return;
        }
        // Percent 0 makes the mode run onDownloadTaskPrepare and starts the notification at 0.
        onStep(NOTIFICATION_STATE.DOWNLOADING, 0, 0);
        try {
            download(patch ? mInfo.patch : mInfo.url, file, size);
        } catch (IOException e) {
            LogPrinter.print(TAG, "download failed", e);
            // The partial file is removed so that a later check cannot find it.
            file.delete();
            onStep(NOTIFICATION_STATE.DOWNLOAD_FAILED, 0, 0);
            return;
        }
        // download returns normally when canceled, so only this flag tells a cancel apart from a
        // finished read.
        if (mCanceled) {
            file.delete();
            onStep(null, 0, 0);
            return;
        }
        // CHECKING has no branch in onStep's runnable, so it posts no mode callback and only the
        // notification changes.
        onStep(NOTIFICATION_STATE.CHECKING, 100, 0);
        boolean right = isMd5Right(file, patch ? mInfo.patchMd5 : mInfo.md5);
        if (right && patch) {
            // An applyPatch result of 0 counts as success, and the rebuilt APK must then match the
            // full package's md5. The patch file is deleted whether the check passes or fails.
            right = 0 == new BspatchApk().applyPatch(mContext.getApplicationInfo().sourceDir, apkPath, file.getPath())
                    && isMd5Right(new File(apkPath), mInfo.md5);
            file.delete();
        }
        // A file that failed a check is deleted, so isDownloadedFileRight will not offer it later.
        if (!right) {
            new File(apkPath).delete();
        }
        onStep(right ? NOTIFICATION_STATE.INSTALL : NOTIFICATION_STATE.CHECK_FAILED, 100, 0);
    }

    /**
     * An empty or null md5 always fails, so a server that sends no hash never produces a kept
     * file.
     */
    static boolean isMd5Right(File file, String md5) {
        return !TextUtils.isEmpty(md5) && md5.equalsIgnoreCase(MdFive.calculateMdFive(file));
    }

    private void download(String url, File file, long size) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http code " + connection.getResponseCode());
            }
            // The Content-Length header is used when it is positive, and the expected size
            // otherwise. If both are 0, no progress percent is ever sent.
            long total = connection.getContentLength() > 0 ? connection.getContentLength() : size;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int percent = 0;
                long shown = 0;
                // The cancel flag is checked before each read, so a cancel stops the download
                // within one 8192-byte buffer.
                for (int n; !mCanceled && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Progress is shown at most every NOTIFICATION_SERVICE_INTERVAL_MS.
                    long now = System.currentTimeMillis();
                    // Progress is sent only when the whole percent rises and the interval has
                    // passed. For example, 2,600,000 of 5,000,000 bytes gives 52, which is sent if
                    // it is above the last sent percent. Percent 0 is never sent from here, and
                    // percent 100 may never be sent.
                    if (total > 0 && done * 100 / total > percent
                            && now - shown >= UpgradeModleConfig.NOTIFICATION_SERVICE_INTERVAL_MS) {
                        percent = (int) (done * 100 / total);
                        shown = now;
                        onStep(NOTIFICATION_STATE.DOWNLOADING, percent, 0);
                    }
                }
            } finally {
                // Both streams are closed even when a write throws. The connection is still
                // disconnected after that.
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Shows the step in the notification bar and hands it to the mode on the main thread. A null state
     * is a cancel; a failure with percent -1 is too little disk space (needed bytes in lowDisk).
     */
    private void onStep(final NOTIFICATION_STATE state, final int percent, final long lowDisk) {
        // The state is set on the calling thread before posting, so getCurrentNotificationState
        // shows the step at once.
        sState = state;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null state means a cancel. The mode is told first, then the caller's callback
                // runs if one was given.
                if (null == state) {
                    mMode.onDownloadTaskCanceled();
                    if (null != mCanceledCallback) {
                        mCanceledCallback.onSlientDownloadModeCanceled();
                    }
                } else if (state == NOTIFICATION_STATE.DOWNLOADING) {
                    if (0 == percent) {
                        mMode.onDownloadTaskPrepare();
                    } else {
                        mMode.onDownloadTaskProgress(percent);
                    }
                } else if (state == NOTIFICATION_STATE.DOWNLOAD_FAILED) {
                    // Percent -1 comes only from the space check in run.
                    if (percent < 0) {
                        mMode.onDownloadTaskLowDisk(lowDisk);
                    } else {
                        mMode.onDownloadTaskNetWorkFailed();
                    }
                } else if (state == NOTIFICATION_STATE.CHECK_FAILED) {
                    mMode.onDownloadTaskCheckFailed();
                } else if (state == NOTIFICATION_STATE.INSTALL) {
                    // For a patch, this path is the rebuilt APK, because the patch file has
                    // already been deleted.
                    mMode.onDownloadTaskSucceed(mMode.getApkPath());
                }
            }
        });
        // The notification is updated directly on the calling thread, not posted to the handler.
        if (mNotify) {
            notifyState(state, percent);
        }
    }

    private void notifyState(NOTIFICATION_STATE state, int percent) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotifyDealer dealer = UpgrageModleHelper.getInstance().getNotifyDealer();
        Notification notification;
        if (state == NOTIFICATION_STATE.DOWNLOADING || state == NOTIFICATION_STATE.CHECKING) {
            // CHECKING arrives with percent 100 and shows as a full progress bar. Only the first
            // downloading step, at 0, uses createNotification.
            notification = 0 == percent ? dealer.createNotification(0) : dealer.createUpdateNotification(percent);
        } else if (state == NOTIFICATION_STATE.DOWNLOAD_FAILED) {
            notification = dealer.createFailedNotification(percent < 0
                    ? "vivo_upgrade_download_file_error_disk_not_enough"
                    : "vivo_upgrade_download_notification_download_failed_text");
        } else if (state == NOTIFICATION_STATE.CHECK_FAILED) {
            notification = dealer.createFailedNotification("vivo_upgrade_download_notification_check_failed_text");
        } else {
            // INSTALL and null (a cancel) both remove the notification instead of showing one.
            manager.cancel(NOTIFICATION_ID);
            sNotificationShowing = false;
            return;
        }
        manager.notify(NOTIFICATION_ID, notification);
        sNotificationShowing = true;
    }
}
