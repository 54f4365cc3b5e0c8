/*
 * Drives one offered update from its first dialog to the install. performUpdate shows either the
 * install dialog for a checked local package or the dialog before download. The download button
 * starts an UpgradeWorkingBack thread, which is given this mode, and the onDownloadTask methods
 * react to each stage of the download. Subclasses supply the mode code, which goes with every
 * statistics event and becomes the dialog's level. Dialog texts are resolved through
 * DIALOG_STRINGS, and the install-started flag and the put-off time live in the library's
 * preference file.
 */
package com.vivo.upgradelibrary.upmode;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.View;

import com.vivo.upgradelibrary.UpgradeModleConfig;
import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.log.LogPrinter;
import com.vivo.upgradelibrary.network.JsonPraserManager;
import com.vivo.upgradelibrary.network.VivoUpgradeBuriedPointHandlerThread;
import com.vivo.upgradelibrary.sharedpreferences.ModifySharedPreferencesImpl;
import com.vivo.upgradelibrary.sharedpreferences.ModifySharedPreferencesManager;
import com.vivo.upgradelibrary.utils.ExtendUtils;
import com.vivo.upgradelibrary.utils.NetWorkHelperUtils;
import com.vivo.upgradelibrary.utils.PackageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * One offered update, worked through its dialogs, its download and its install. The defaults here
 * are the normal mode's: the user may put the update off.
 */
public abstract class UpgradeModeBase {
    private static final String TAG = "UpgradeModeBase";

    /** The dialogs' default texts and the string resources that replace them. */
    private static final Map<String, String> DIALOG_STRINGS = new HashMap<>();

    static {
        DIALOG_STRINGS.put("取消下载", "vivo_upgrade_cancel_download");
        DIALOG_STRINGS.put("网络连接失败，请重试", "vivo_upgrade_retry_download");
        DIALOG_STRINGS.put("更新", "vivo_upgrade_update_now");
        DIALOG_STRINGS.put("退出", "vivo_upgrade_exit_app");
        DIALOG_STRINGS.put("本地新版本", "vivo_upgrade_click_install");
        DIALOG_STRINGS.put("本地检测到新版本", "vivo_upgrade_app_local_new_version");
        DIALOG_STRINGS.put("重新下载", "vivo_upgrade_redownload");
        DIALOG_STRINGS.put("取消", "vivo_upgrade_cancel");
        DIALOG_STRINGS.put("下次再说", "vivo_upgrade_next_time");
        DIALOG_STRINGS.put("安装", "vivo_upgrade_install_app");
    }

    protected Context mContext;
    protected JsonPraserManager.AppUpdateInfo mAppUpdateInfo;
    private UpgrageModleHelper.OnUpgradeButtonOnClickListener mButtonListener;
    private UpgrageModleHelper.OnExitApplicationCallback mExitCallback;
    /**
     * Points at the latest download thread; stopUpgradeProgress reaches a running download through
     * it.
     */
    UpgradeWorkingBack mWorkingBack;

    public UpgradeModeBase(Context context, JsonPraserManager.AppUpdateInfo appUpdateInfo, int modeFlag) {
        // modeFlag is not kept; the mode comes from getUpgradeModeCode.
        mContext = context;
        mAppUpdateInfo = appUpdateInfo;
    }

    protected abstract int getUpgradeModeCode();

    String getApkPath() {
        // The file name comes from the offer and defaults to the app's package name. For example,
        // filename "abc" gives DOWNLOAD_FILE_PATH + "abc" + the configured suffix. The same path
        // is used for the check and the install.
        return UpgradeModleConfig.DOWNLOAD_FILE_PATH + mAppUpdateInfo.filename
                + UpgradeModleConfig.getInstance().DOWNLOAD_PACKAGE_SUFFIX;
    }

    static ModifySharedPreferencesImpl getPreferences() {
        // Opens the library's preference file under its configured name on every call.
        return ModifySharedPreferencesManager.getInstance().get(UpgradeModleConfig.getInstance().PREFERENCES_FILE_NAME);
    }

    /**
     * A package downloaded and checked before is offered for install at once; else the dialog before
     * the download shows.
     */
    public void performUpdate(UpgrageModleHelper.OnUpgradeButtonOnClickListener buttonListener,
            UpgrageModleHelper.OnExitApplicationCallback exitCallback) {
        performUpdate(buttonListener, exitCallback, isDownloadedFileRight());
    }

    /** As above, with the check of the downloaded package already made. */
    void performUpdate(UpgrageModleHelper.OnUpgradeButtonOnClickListener buttonListener,
            UpgrageModleHelper.OnExitApplicationCallback exitCallback, boolean downloaded) {
        mButtonListener = buttonListener;
        mExitCallback = exitCallback;
        // Clears the install-started flag before any dialog shows, so an earlier install mark does
        // not carry over to this offer.
        getPreferences().putBoolean(UpgradeModleConfig.getInstance().PREFERENCES_PROPERITIES.UPDATE_INSTALL_START_FLAG, false);
        if (downloaded) {
            showDialogFileAlreadyExistsAfterCheck(getApkPath());
        } else {
            showDialogBeforeDownload(false);
        }
    }

    boolean isDownloadedFileRight() {
        File apk = new File(getApkPath());
        // A path that is missing or is a directory fails at once. Otherwise, the file's MD5 must
        // match the one in the offer.
        return apk.isFile() && UpgradeWorkingBack.isMd5Right(apk, mAppUpdateInfo.md5);
    }

    protected void startDownload(boolean notify) {
        LogPrinter.print(TAG, "startDownload", mAppUpdateInfo);
        // A new thread is made for each download. The field now points at it, so a later stop
        // reaches this one.
        mWorkingBack = new UpgradeWorkingBack(this, notify);
        mWorkingBack.start();
    }

    public void stopUpgradeProgress(UpgrageModleHelper.OnSlientDownloadModeCanceledCallback callback) {
        // Only a live thread is cancelled, and it receives the callback. With no running download
        // the callback runs at once, so a caller that passes one always hears back.
        if (null != mWorkingBack && mWorkingBack.isAlive()) {
            mWorkingBack.cancel(callback);
        } else if (null != callback) {
            callback.onSlientDownloadModeCanceled();
        }
    }

    public void cancleDownload() {
        stopUpgradeProgress(null);
    }

    public void closeDialog() {
        VivoUpgradeActivityDialog.closeDialog();
    }

    /**
     * Closes the dialog and asks the caller to leave the app (after an install started, or when a
     * forced update is refused).
     */
    protected void exitApp(boolean isInstalling) {
        // isInstalling is only logged; both cases take the same path.
        LogPrinter.print(TAG, "exitApp", "isInstalling:", isInstalling);
        closeDialog();
        if (null != mExitCallback) {
            mExitCallback.OnExitApplication();
        }
    }

    protected boolean installApk(String filepath) {
        // Marks and reports the install before handing the file to the system installer, then
        // closes the dialog. It always returns true.
        installApkForce(filepath);
        PackageUtils.installNormal(mContext, filepath);
        closeDialog();
        return true;
    }

    /**
     * Marks the install as started, so that the dialog is not brought back, and reports it.
     */
    protected void installApkForce(String filepath) {
        LogPrinter.print(TAG, "install", filepath);
        // The report carries the offered version, the mode code and whether the user started the
        // check.
        getPreferences().putBoolean(UpgradeModleConfig.getInstance().PREFERENCES_PROPERITIES.UPDATE_INSTALL_START_FLAG, true);
        VivoUpgradeBuriedPointHandlerThread.getHandler().obtainMessage(VivoUpgradeBuriedPointHandlerThread.BURIED_POINT,
                new VivoUpgradeBuriedPointHandlerThread.UpgradeBuriedParams(13, mAppUpdateInfo.vercode,
                        getUpgradeModeCode(), mAppUpdateInfo.userMode)).sendToTarget();
    }

    public void onDownloadTaskPrepare() {
        closeDialog();
    }

    public void onDownloadTaskProgress(int percent) {
        VivoUpgradeActivityDialog.updateProgress(percent);
    }

    public void onDownloadTaskCanceled() {
        closeDialog();
    }

    public void onDownloadTaskLowDisk(long minDownloadIndex) {
        // The index is only logged. The user sees a disk-full toast, and no new dialog is opened.
        LogPrinter.print(TAG, "onDownloadTaskLowDisk", minDownloadIndex);
        VivoUpgradeActivityDialog.showToast(mContext, "vivo_upgrade_download_file_error_disk_not_enough");
    }

    public void onDownloadTaskNetWorkFailed() {
        showDownloadTaskNetWorkFailedDialog(false);
    }

    public void onDownloadTaskCheckFailed() {
        VivoUpgradeActivityDialog.showToast(mContext, "vivo_upgrade_download_file_check_error");
        // A package that failed its check gets a toast, then the same retry dialog as a lost
        // connection.
        onDownloadTaskNetWorkFailed();
    }

    public void onDownloadTaskSucceed(String filepath) {
        // A finished download goes straight to install, with no further dialog.
        installApk(filepath);
    }

    protected void showDialogBeforeDownload(boolean isNetWorkAvaileAbleWhenCreatTask) {
        VivoUpgradeDialogInfo dialogInfo = getDefaultVivoUpgradeDialogInfo();
        // True adds the network-failure text under key 4.
        if (isNetWorkAvaileAbleWhenCreatTask) {
            dialogInfo.addViewInfo(4, willBeReplaceBymDialogStringMap("网络连接失败，请重试"));
        }
        dialogInfo.addViewInfo(5, mAppUpdateInfo.description);
        // On mobile data, the update label also carries the download size.
        dialogInfo.addViewInfo(1, getDownloadTipString(willBeReplaceBymDialogStringMap("更新")));
        dialogInfo.addViewInfo(3, willBeReplaceBymDialogStringMap("下次再说"));
        tryAddVFunGuide(dialogInfo);
        showDialog(dialogInfo);
    }

    protected void showDialogFileAlreadyExistsAfterCheck(final String filepath) {
        VivoUpgradeDialogInfo dialogInfo = getDefaultVivoUpgradeDialogInfo();
        // Builds on the default dialog, so it keeps the version, size and cancel listener. Button
        // 1 also gets a listener that installs the checked file at filepath, reported as button 1.
        dialogInfo.addViewInfo(6, willBeReplaceBymDialogStringMap("本地检测到新版本"));
        dialogInfo.addViewInfo(8, willBeReplaceBymDialogStringMap("本地新版本"));
        dialogInfo.addViewInfo(5, mAppUpdateInfo.description);
        dialogInfo.addViewInfo(1, willBeReplaceBymDialogStringMap("安装"));
        dialogInfo.addViewInfo(3, willBeReplaceBymDialogStringMap("下次再说"));
        dialogInfo.addViewListener(1, new BuriedPointOnClickListenerProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installApk(filepath);
            }
        }, getUpgradeModeCode(), 1));
        showDialog(dialogInfo);
    }

    protected void showDownloadTaskNetWorkFailedDialog(boolean isCanceledOnTouchOutside) {
        // Built without the version and size lines. The retry button keeps the default listener,
        // which starts a new download.
        VivoUpgradeDialogInfo dialogInfo = getDefaultVivoUpgradeDialogInfo(false);
        dialogInfo.addViewInfo(4, willBeReplaceBymDialogStringMap("网络连接失败，请重试"));
        dialogInfo.addViewInfo(5, mAppUpdateInfo.description);
        dialogInfo.addViewInfo(1, getDownloadTipString(willBeReplaceBymDialogStringMap("重新下载")));
        dialogInfo.addViewInfo(3, willBeReplaceBymDialogStringMap("取消"));
        tryAddVFunGuide(dialogInfo);
        // The only dialog whose caller chooses whether an outside touch closes it; the others pass
        // false.
        showDialog(dialogInfo, isCanceledOnTouchOutside);
    }

    protected VivoUpgradeDialogInfo getDefaultVivoUpgradeDialogInfo() {
        return getDefaultVivoUpgradeDialogInfo(true);
    }

    /**
     * Title (with version and size when withVersion), the update button that starts the download and
     * the cancel button that puts the update off.
     */
    protected VivoUpgradeDialogInfo getDefaultVivoUpgradeDialogInfo(boolean withVersion) {
        VivoUpgradeDialogInfo dialogInfo = new VivoUpgradeDialogInfo();
        // Key 6 holds the title. Keys 9 and 11 hold the version name and the formatted size,
        // filled into their format strings.
        dialogInfo.addViewInfo(6, ExtendUtils.getTipString(mContext, "vivo_upgrade_app_new_version", null));
        if (withVersion) {
            dialogInfo.addViewInfo(9, String.format(ExtendUtils.getTipString(mContext,
                    "vivo_upgrade_update_dialog_version_text", null), mAppUpdateInfo.vername));
            dialogInfo.addViewInfo(11, String.format(ExtendUtils.getTipString(mContext,
                    "vivo_upgrade_update_dialog_version_size", null), Formatter.formatFileSize(mContext, mAppUpdateInfo.size)));
        }
        dialogInfo.addViewListener(1, new BuriedPointOnClickListenerProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes true as notify to the new download thread.
                startDownload(true);
            }
        }, getUpgradeModeCode(), 1));
        dialogInfo.addViewListener(3, new BuriedPointOnClickListenerProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Putting the update off stores the click time under
                // NORMAL_MODE_IGNORE_START_TIME, then closes the dialog without starting anything.
                getPreferences().putLong(UpgradeModleConfig.getInstance().PREFERENCES_PROPERITIES.NORMAL_MODE_IGNORE_START_TIME,
                        System.currentTimeMillis());
                closeDialog();
            }
        }, getUpgradeModeCode(), 3));
        return dialogInfo;
    }

    protected String willBeReplaceBymDialogStringMap(String text) {
        // A known default text is swapped for the string resource of its mapped name. Any other
        // text, such as the update description, is returned as is.
        String name = DIALOG_STRINGS.get(text);
        return null == name ? text : ExtendUtils.getTipString(mContext, name, null);
    }

    /**
     * On mobile data the update button tells the download's size.
     */
    protected String getDownloadTipString(String text) {
        // On Wi-Fi, or with size 0, the label stays as given. Otherwise, a space and the formatted
        // size in parentheses are appended.
        if (NetWorkHelperUtils.getConnectionType(mContext) == ConnectivityManager.TYPE_MOBILE && mAppUpdateInfo.size > 0) {
            return text + " (" + Formatter.formatFileSize(mContext, mAppUpdateInfo.size) + ")";
        }
        return text;
    }

    protected void tryAddVFunGuide(VivoUpgradeDialogInfo dialogInfo) {
        final UpgradeVFunConfigure configure = UpgrageModleHelper.getInstance().getVFunConfigure();
        // The guide needs both the configure's show flag and a mobile connection; otherwise the
        // dialog is left unchanged.
        if (!configure.isShowGuide() || NetWorkHelperUtils.getConnectionType(mContext) != ConnectivityManager.TYPE_MOBILE) {
            return;
        }
        dialogInfo.addViewInfo(7, ExtendUtils.getTipString(mContext, "vivo_upgrade_v_fun_download", null));
        dialogInfo.addViewListener(7, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read at click time. A null one falls back to the link in the
                // vivo_upgrade_v_fun_card_url string.
                String url = configure.getVFunGuideUrl();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(null != url ? url
                        : ExtendUtils.getTipString(mContext, "vivo_upgrade_v_fun_card_url", null)));
                // NEW_TASK lets the view be started from a context that is not an Activity.
                mContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    protected void showDialog(VivoUpgradeDialogInfo dialogInfo) {
        showDialog(dialogInfo, false);
    }

    protected void showDialog(VivoUpgradeDialogInfo dialogInfo, boolean isCanceledOnTouchOutside) {
        // Every dialog gets the caller's button listener and the mode code as its level just
        // before it shows. The one-argument form passes false, so an outside touch does not close
        // it.
        dialogInfo.mCanceledOnTouchOutside = isCanceledOnTouchOutside;
        dialogInfo.mButtonListener = mButtonListener;
        dialogInfo.mLevel = getUpgradeModeCode();
        VivoUpgradeActivityDialog.showDialog(mContext, dialogInfo);
    }
}
