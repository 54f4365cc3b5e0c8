/*
 * Reduces an MD5 string to a long with the multiply-by-31 polynomial over its lowercased
 * characters.
 */
package com.vivo.upgradelibrary.utils;

import android.text.TextUtils;

public class Md5Utils {
    /**
     * Folds an MD5 text (hex, any case) into a long, so that two hashes compare as numbers; 0 for none.
     */
    public static long hashMd5(String md5) {
        long hash = 0;
        if (!TextUtils.isEmpty(md5)) {
            for (char c : md5.toLowerCase().toCharArray()) {
                // Overflow wraps silently, so different texts can land on the same value; for
                // example "ab" gives 31*97+98 = 3105.
                hash = 31 * hash + c;
            }
        }
        return hash;
    }
}
