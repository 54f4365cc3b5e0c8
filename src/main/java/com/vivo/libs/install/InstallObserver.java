package com.vivo.libs.install;

import android.content.Context;

/*** install success/failure result interface */
public interface InstallObserver {

    /** call when packge install success/failure */
    void onInstallResult(Context context, String appPackage, int result);


    /** call when packge uninstall success/failure */
    void onUnInstallResult(Context context, String appPackage, int result);

}
