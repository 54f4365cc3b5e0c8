/*
 * Starts the system package installer for an APK on disk. It chooses between a FileProvider
 * content URI and a raw file URI by API level or a static override.
 */
package com.vivo.upgradelibrary.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.log.LogPrinter;

import java.io.File;

public class PackageUtils {
    private static final String TAG = "PackageUtils";

    /**
     * Hands the APK to the system installer. From Android 7 on (or when forced) the file goes through
     * the app's FileProvider, authority "<package>.upgrade.fileprovider".
     */
    public static void installNormal(Context context, String filePath) {
        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context, such as the application, start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (AndroidSdkVersion.isUpAndroid7() || UpgrageModleHelper.sForceUseFileAuthority) {
            // getUriForFile needs a provider with this exact authority declared in the manifest,
            // with paths covering the file; otherwise it throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".upgrade.fileprovider", file);
            // Grants the installer temporary read access to the content URI; without it the
            // installer cannot open the file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        LogPrinter.print(TAG, "installNormal", uri);
        context.startActivity(intent);
    }
}
