/*
 * Path checks where a null or empty path, a missing file or a directory all count as absent;
 * deleteFile returns false in those cases without touching anything.
 */
package com.vivo.upgradelibrary.utils;

import android.text.TextUtils;

import java.io.File;

public class FileHelperUtils {
    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public static boolean deleteFile(String path) {
        return isFileExists(path) && new File(path).delete();
    }
}
