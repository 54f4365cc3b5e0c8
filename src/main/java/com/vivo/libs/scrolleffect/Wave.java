/*
 * Builds a signature string for request parameters. Values come from a URL query string, a
 * post-parameter map or a cookie map. The values are sorted, joined with ":" prefixes and stripped
 * of four-byte UTF-8 characters. The native waveStringNet then turns this string into a long, and
 * the result is returned URL-encoded as "2|<long>". The native library is loaded in the static
 * initializer, so every native method here depends on that load having succeeded when the class
 * was first initialized.
 */
package com.vivo.libs.scrolleffect;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.libs.utils.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class Wave {

    private static final String TAG = "AppStore.Wave";

    /**
     * Written before the native result as the "2|" prefix of each signature.
     */
    private static final int VERSION = 2;

    static {
        // Runs once, when the class is first initialized; if the library cannot be loaded, an
        // UnsatisfiedLinkError is thrown at that point.
        System.loadLibrary("vivo_store_wave");
    }

    public static native String arg0(Context ctx);

    public static native String arg1(Context ctx);

    public static native String arg2(Context ctx);

    /**
     * check the list, make sure that for each value, it is not null
     *
     * @param list
     * @return new list
     */
    private static ArrayList<String> checkList(ArrayList<String> list,
                                               boolean isDecode) {
        // Null or empty entries become "". If decoding throws UnsupportedEncodingException, that
        // entry is left out, so the result can be shorter than the input.
        ArrayList<String> res = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            try {
                String value = list.get(i);
                if (TextUtils.isEmpty(value)) {
                    res.add("");
                } else {
                    if (isDecode) {
                        res.add(URLDecoder.decode(value, "UTF-8"));
                    } else {
                        res.add(value);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                DebugLog.e(TAG,
                        "UnsupportedEncodingException while getM2");
            }
        }
        return res;
    }

    /**
     * Returns "" for a null or empty list; otherwise the signature of all values in sorted order.
     */
    private static String getMValue(Context ctx, ArrayList<String> list) {
        String result = "";
        if (list != null && list.size() > 0) {
            // Sorts the caller's list in place, so the signature does not depend on parameter or
            // map iteration order.
            Collections.sort(list);
            String[] strS = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                strS[i] = list.get(i);
            }
            result = getSign(ctx, (Object[]) strS);
        }
        return result;
    }

    /**
     *
     * @param cookiesParams
     * @return m values without sorted
     */
    private static ArrayList<String> getPValue(HashMap<String, String> cookiesParams, boolean isDecode) {
        // Only the map values are collected and the keys are dropped; a null value counts as "".
        // If decoding fails, the raw value is kept.
        ArrayList<String> m = new ArrayList<String>();
        if (cookiesParams == null || cookiesParams.isEmpty()) {
            return m;
        } else {
            Iterator entries = cookiesParams.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                String value = (String) entry.getValue();
                if (null == value) {
                    value = "";
                }

                if (isDecode) {
                    try {
                        value = URLDecoder.decode(value, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                m.add(value);
            }
        }
        return m;
    }

    /**
     * sign, get p
     *
     * @param ctx
     * @param objs
     * @return
     */
    private static String getSign(Context ctx, Object... objs) {
        // Returns "" if ctx or objs is null, or if any step throws, because p is only assigned
        // after encoding succeeds.
        String p = "";
        try {
            if (ctx == null || objs == null) {
                DebugLog.e(TAG, "getSign  params contains null!");
                return p;
            }
            StringBuffer sb = new StringBuffer();
            if (objs != null) {
                for (Object obj : objs) {
                    if (obj == null) {
                        obj = "";
                    }
                    // Each value, including the first, is preceded by ":", so ["a", "b"] becomes
                    // ":a:b".
                    sb.append(":").append(obj.toString());
                }
            }
            String infoStr = VERSION + "|";
            long sign = waveStringNet(ctx, getUtf8StringOnly(sb.toString()));
            infoStr += sign;
            // Example: a native result of 12345 gives "2|12345", which URL-encodes to "2%7C12345".
            p = URLEncoder.encode(infoStr, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return p;
    }

    /**
     * @param s
     * @return remove x010000~x10ffff
     */
    public static String getUtf8StringOnly(String s) {
        // Returns "" if conversion throws. Example: "a", then one four-byte character, then "b"
        // becomes "ab".
        try {
            List<Byte> lb = new ArrayList<Byte>();
            byte[] bs = s.getBytes(("utf-8"));
            int len = bs.length;
            for (int i = 0; i < len; i++) {
                /*
                 * the primary basis for judging emoticons is 0x10000~0x10ffff and
                 * utf-8 unicode mapping
                 */
                if (((int) bs[i] & 0xf8) == 0xf0 && len - i >= 4) {
                    // Adding 3 here plus the loop increment skips the lead byte and its three
                    // continuation bytes. A lead byte with fewer than 4 bytes remaining is kept as
                    // it is.
                    i = i + 3;
                } else {
                    lb.add(bs[i]);
                }
            }
            // Copies the kept bytes out of the boxed list so they can be decoded back to a String.
            byte[] temp = new byte[lb.size()];
            for (int i = 0; i < temp.length; i++) {
                temp[i] = lb.get(i);
            }
            return new String(temp, "utf-8");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), new Throwable());
            return "";
        }
    }

    /**
     * Cookie values are URL-decoded before signing; a null map yields "".
     */
    public static String getValueForCookies(Context ctx,
                                            HashMap<String, String> cookiesParams) {
        if (cookiesParams == null) {
            DebugLog.e(TAG, "cookiesParams is null", new Throwable());
            return "";
        }
        return getMValue(ctx, getPValue(cookiesParams, true));
    }

    /**
     * get request m
     *
     * @param ctx
     * @param basePath for example:http://api.store.example/api/updateApp?
     *                 packageName=com.test.demo&versionCode= 1181&versionName=1.3.1&firmwareVersion=56156&type=android&m2=fasdi
     *                 The value of keyUrl is packageName=com.test.demo&versionCode
     *                 =1181&versionName=1.3.1&firmwareVersion =56156&type=android
     * @return m
     */
    public static String getValueForGetRequest(Context ctx, String basePath) {
        // Signs only the decoded query values of the URL; an empty path or a null context yields
        // "".
        String result = "";
        if (!TextUtils.isEmpty(basePath) && ctx != null) {
            ArrayList<String> bValues = parseUrl(basePath);
            result = getMValue(ctx, bValues);
        } else {
            DebugLog.e(TAG, "url is empty ", new Throwable());
        }
        return result;
    }

    /**
     * get m with post method.
     *
     * mm =2|m  //2,means the version of the organization m parameters.
     *
     * @param ctx
     * @param basePath
     * @param postParams
     * @return
     */
    public static String getValueForPostRequest(Context ctx, String basePath,
                                                HashMap<String, String> postParams) {
        // Post values are signed as given, while URL query values come back decoded from parseUrl;
        // both sets are merged and then sorted together by getMValue.
        String result = "";
        if (TextUtils.isEmpty(basePath) || ctx == null) {
            DebugLog.e(TAG, "url or context is empty ", new Throwable());
            return result;
        }

        if (postParams == null) {
            DebugLog.e(TAG, "postParams is null", new Throwable());
            return result;
        }

        ArrayList<String> urlValues = parseUrl(basePath);
        ArrayList<String> pParams = getPValue(postParams, false);
        if (urlValues != null && !urlValues.isEmpty()) {
            pParams.addAll(urlValues);
        }

        result = getMValue(ctx, pParams);
        return result;
    }

    public static native long waveStringNet(Context ctx, String str);

    /**
     * @param clientPkg
     * @return wave
     */
    public native static String waveString(String clientPkg);

    /**
     * @param filename
     * @return wavefile
     */
    public native static String waveFile(String filename);

    /**
     * @param clientPkg
     * @return wave end
     */
    public native static String waveStringEnd(String clientPkg);

    /**
     * get wave
     *
     * @param URLstr
     * @return wave m2
     */
    public static String getWaveEnd(String URLstr) {
        // Passes the URL-encoded input to the native waveStringEnd. The returned text is converted
        // to bytes with the platform default charset and read back as UTF-8. If the first encode
        // throws, "" is returned.
        String urlEncode = "";
        try {
            urlEncode = URLEncoder.encode(URLstr, "UTF-8");

            urlEncode = EncodingUtils.getString(waveStringEnd(urlEncode)
                    .getBytes(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urlEncode;
    }

    /**
     * Parse the url to obtain the effective value
     *
     * @param keyUrl
     * @return
     */
    private static ArrayList<String> parseUrl(String keyUrl) {
        // Only the segment after the first "?" is parsed. "a?b?c" yields "b", and "a?" has no
        // second element, so it throws and is caught, leaving "".
        ArrayList<String> urlParams = new ArrayList<String>();
        if (keyUrl.contains("?")) {
            try {
                keyUrl = keyUrl.split("\\?")[1];
            } catch (Exception e) {
                e.printStackTrace();
                keyUrl = "";
            }
        }

        // No "=" anywhere in the query returns an empty list.
        if (TextUtils.isEmpty(keyUrl) || !keyUrl.contains("=")) {
            DebugLog.e(TAG, "keyUrl is empty");
            return urlParams;
        }

        String[] bUrlArray = keyUrl.split("&");
        HashMap<String, String> urlMap = new HashMap<String, String>();

        // value judgment of equal signs
        for (int i = 0; i < bUrlArray.length; i++) {
            String params = bUrlArray[i];
            // For "k=v=w" only "v" is used. Because split drops trailing empty strings, "k=" gives
            // length 1 and is handled like a bare key.
            String[] keyParams = params.split("=");

            // key has a value
            if (keyParams.length > 1) {
                if(TextUtils.isEmpty(keyParams[1])){
                    keyParams[1] = "";
                }
                // The value is URL-decoded before it is stored, so getValueForGetRequest signs
                // decoded text.
                String parmStr = keyParams[1];
                try {
                    parmStr = URLDecoder.decode(parmStr, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // process repeat key value
                if (urlMap.containsKey(keyParams[0])) {
                    urlParams.remove(urlMap.get(keyParams[0]));
                } else {
                    urlParams.add(parmStr);
                }
                urlMap.put(keyParams[0], parmStr);
            } else if (keyParams.length == 1) {
                // there is no "=" sign, the value of the left key
                // is ""
                if (urlMap.containsKey(keyParams[0])) {
                    urlParams.remove(urlMap.get(keyParams[0]));
                } else {
                    urlParams.add("");
                }
                urlMap.put(keyParams[0], "");
            }
        }
        urlMap.clear();
        return urlParams;
    }
}
