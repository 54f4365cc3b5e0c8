/*
 * Runs the forced-upgrade mode. Every dialog here has a button whose listener ends with
 * exitApp(false), and installing from a local file also exits the app, with true. The dialogs show
 * before the download starts, while it is being prepared, after a network failure, or when a
 * downloaded file is already on disk. A low-disk event shows the pre-download dialog again. Each
 * listener is wrapped in BuriedPointOnClickListenerProxy, together with this mode's code and the
 * button's key.
 */
package com.vivo.upgradelibrary.upmode;

import android.content.Context;
import android.view.View;

import com.vivo.upgradelibrary.log.LogPrinter;
import com.vivo.upgradelibrary.network.JsonPraserManager;
import com.vivo.upgradelibrary.utils.PackageUtils;

/**
 * 强制升级模式
 */
public class UpgradeModeForce extends UpgradeModeBase {

    /**
     * Returned by getUpgradeModeCode and passed into each click proxy, along with the key of the
     * button it wraps.
     */
    public static final int mModeLevel = 3;
    public static final String TAG = "UpgradeModeForce";

    public UpgradeModeForce(Context context, JsonPraserManager.AppUpdateInfo appup, int carrierCheckInt) {
        super(context, appup, carrierCheckInt);
        LogPrinter.print(TAG, "UpgradeModeForce constructor");
    }

    @Override
    protected int getUpgradeModeCode() {
        return UpgradeModeForce.mModeLevel;
    }

    @Override
    protected boolean installApk(final String filepath) {
        // Runs in order: the base installApkForce step, then PackageUtils.installNormal, then
        // exitApp(true). It always returns true, whatever the install does.
        super.installApkForce(filepath);
        PackageUtils.installNormal(mContext, filepath);
        exitApp(true);
        return true;
    }

    @Override
    public void onDownloadTaskCanceled() {
        // A cancelled download ends in exitApp(false) rather than going back to a dialog.
        exitApp(false);
    }

    @Override
    public void onDownloadTaskLowDisk(long minDownloadIndex) {
        super.onDownloadTaskLowDisk(minDownloadIndex);
        // Shows the pre-download dialog again after the base low-disk handling; passing false
        // leaves out the network-failure line.
        showDialogBeforeDownload(false);
    }

    @Override
    public void onDownloadTaskPrepare() {
        LogPrinter.print(TAG, "onDownloadTaskPrepare");
        VivoUpgradeDialogInfo dialogInfo = getDefaultVivoUpgradeDialogInfo();
        // The default info gets only the description, a button at key 2, and an entry at key 10
        // with no text.
        dialogInfo.addViewInfo(5, mAppUpdateInfo.description);
        dialogInfo.addViewInfo(2, willBeReplaceBymDialogStringMap("取消下载"));
        dialogInfo.addViewInfo(10, null);
        dialogInfo.addViewListener(2,
                new BuriedPointOnClickListenerProxy(new View.OnClickListener() {
				    @Override
                    public void onClick(View arg0) {
                        // The download is cancelled before exitApp(false), so one click does both,
                        // in that order.
                        cancleDownload();
                        exitApp(false);
                    }
                }, getUpgradeModeCode(), 2));
        showDialog(dialogInfo);
    }

    @Override
    protected void showDialogBeforeDownload(boolean isNetWorkAvaileAbleWhenCreatTask) {
        LogPrinter.print(TAG, "showDialogBeforeDownload");
        VivoUpgradeDialogInfo dialogInfo = getDefaultVivoUpgradeDialogInfo();
        // When true, a network-failure line is added at key 4, ahead of the description.
        if (isNetWorkAvaileAbleWhenCreatTask) {
            dialogInfo.addViewInfo(4, willBeReplaceBymDialogStringMap
                    ("网络连接失败，请重试"));
        }
        dialogInfo.addViewInfo(5, mAppUpdateInfo.description);
        dialogInfo.addViewInfo(1,
                getDownloadTipString(willBeReplaceBymDialogStringMap("更新")));
        dialogInfo.addViewInfo(3, willBeReplaceBymDialogStringMap("退出"));
        tryAddVFunGuide(dialogInfo);
        dialogInfo.addViewListener(3,
                new BuriedPointOnClickListenerProxy(
                        new View.OnClickListener() {
				            @Override
                            public void onClick(View v) {
							    LogPrinter.print(TAG, "showDialogBeforeDownload TEXTVIEW_BUTTON_RIGHT_CANCEL onClick");
                                exitApp(false);
                            }
                        }, getUpgradeModeCode(), 3));
        showDialog(dialogInfo);
    }

    @Override
    protected void showDialogFileAlreadyExistsAfterCheck(final String filepath) {
       LogPrinter.print(TAG, "showDialogFileAlreadyExistsAfterCheck", filepath);
       VivoUpgradeDialogInfo dialogInfo = getDefaultVivoUpgradeDialogInfo();
       dialogInfo.addViewInfo(8, willBeReplaceBymDialogStringMap("本地新版本"));
       dialogInfo.addViewInfo(6, willBeReplaceBymDialogStringMap("本地检测到新版本"));
       dialogInfo.addViewInfo(5, mAppUpdateInfo.description);
       dialogInfo.addViewInfo(1, willBeReplaceBymDialogStringMap("更新"));
       dialogInfo.addViewInfo(3, willBeReplaceBymDialogStringMap("退出"));
       dialogInfo.addViewListener(1,
               new BuriedPointOnClickListenerProxy(new View.OnClickListener() {
				   @Override
                   public void onClick(View arg0) {
                       installApk(filepath);
                   }
               }, getUpgradeModeCode(), 1));
       dialogInfo.addViewListener(3, new BuriedPointOnClickListenerProxy(
                new View.OnClickListener() {
				    @Override
                    public void onClick(View arg0) {
                        exitApp(false);
                    }
                }, getUpgradeModeCode(), 3));
       showDialog(dialogInfo);
    }

    @Override
    protected void showDownloadTaskNetWorkFailedDialog(boolean isCanceledOnTouchOutside) {
       // Unlike the other dialogs, passes false to getDefaultVivoUpgradeDialogInfo, and forwards
       // isCanceledOnTouchOutside to showDialog.
       VivoUpgradeDialogInfo dialogInfo = getDefaultVivoUpgradeDialogInfo(false);
       dialogInfo.addViewInfo(4,
               willBeReplaceBymDialogStringMap("网络连接失败，请重试"));
       dialogInfo.addViewInfo(5, mAppUpdateInfo.description);
       dialogInfo.addViewInfo(1,
               getDownloadTipString(willBeReplaceBymDialogStringMap("重新下载")));
       dialogInfo.addViewInfo(3, willBeReplaceBymDialogStringMap("取消"));
       tryAddVFunGuide(dialogInfo);
       // The key-3 button carries the cancel label, but like the exit buttons elsewhere it calls
       // exitApp(false).
       dialogInfo.addViewListener(3,
               new BuriedPointOnClickListenerProxy(
                new View.OnClickListener() {
			        @Override
                    public void onClick(View v) {
                        exitApp(false);
                    }
                }, getUpgradeModeCode(), 3));
       showDialog(dialogInfo, isCanceledOnTouchOutside);
    }
}
