/*
 * Gathers the facts sent in the update query. Build and model strings come from system properties.
 * SIM and network details come from system settings and the connectivity service, along with the
 * time since boot and an eMMC identifier. Most getters turn a missing or unreadable value into a
 * fixed fallback such as "null", "0" or an empty string, so callers can encode results without
 * null checks. The version helpers compare dotted versions, strip leading non-digits and join
 * model, customization, hardware and software parts with underscores.
 */
package com.evmerel.updater;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.FileUtils;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class VersionUtils {
    /**
     * Returned as the literal text null, so the query shows a word rather than an empty field.
     */
    private static final String DEFAULT_VALUE_STRING = "null";
    public static final String PROP_BRANCH_VERSION = "ro.hardware.bbk";
    public static final String PROP_CUSTOMIZE = "persist.vivo.product.cust";
    public static final String PROP_CUSTOMIZE_RO = "ro.product.customize.bbk";
    public static final String PROP_HBOOT_VERSION = "ro.bootloader";
    public static final String PROP_MODEL = "ro.product.model.bbk";
    public static final String PROP_MODEL_NOR = "ro.product.model";
    public static final String PROP_RADIO_VERSION = "gsm.version.baseband";
    public static final String PROP_TEST = "ro.bbk.updater.test";
    public static final String PROP_VERSION = "ro.build.version.bbk";

    /**
     * Compares numerically at the first dot-separated part whose text differs; if one list is a
     * prefix of the other, the longer one wins. compare("1.10", "1.9") gives 10 - 9 = 1,
     * compare("1.2", "1.2.0") gives -1, and compare("1.02", "1.2") gives 0 because both parts
     * parse to 2.
     */
    public static int compare(String from, String to) {
        if (from.equals(to)) {
            return 0;
        }
        String[] f = from.split("\\.");
        String[] t = to.split("\\.");
        int len = Math.min(f.length, t.length);
        for (int i = 0; i < len; i++) {
            if (!f[i].equals(t[i])) {
                return versionPart(f[i]) - versionPart(t[i]);
            }
        }
        return f.length - t.length;
    }

    /** A part that isn't a number, such as an unset property's empty version, counts as 0. */
    private static int versionPart(String part) {
        try {
            return Integer.parseInt(part);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * With model X, default customization and hardware, and soft version 1.2, the result is
     * X_N_A_1.2.
     */
    public static String composeVersionString() {
        StringBuilder builder = new StringBuilder();
        if (!(SystemProperties.get("ro.product.model.bbk").equals("PD1209") || SystemProperties.get("ro.product.model.bbk").equals("PD1124T"))) {
            builder.append(SystemProperties.get("ro.product.model.bbk") + "_");
        } else {
            builder.append(SystemProperties.get("ro.product.model") + "_");
        }
        builder.append(getCustomize() + "_");
        builder.append(getHardwareVersion() + "_");
        builder.append(getSoftVersion());
        return builder.toString();
    }

    /**
     * Linear search; an empty array gives false.
     */
    public static boolean fit(String[] token3rd, String config) {
        boolean fit = false;
        int index = 0;
        while (index < token3rd.length) {
            if (token3rd[index].equals(config)) {
                fit = true;
                break;
            }
            index++;
        }
        return fit;
    }

    /**
     * Drops leading characters outside 0-9 after trimming: "V1.2" becomes "1.2", and a string with
     * no digit becomes empty.
     */
    public static String format(String ver) {
        int start = 0;
        char[] chars = ver.trim().toCharArray();
        int len = chars.length;
        while (start < len && !isDigit(chars[start])) {
            start++;
        }
        return ver.trim().substring(start);
    }

    /**
     * Rewrites the array in place and returns the same array.
     */
    public static String[] format(String[] vers) {
        if (vers == null) {
            return null;
        }
        int len = vers.length;
        for (int i = 0; i < len; i++) {
            vers[i] = format(vers[i]);
        }
        return vers;
    }

    /**
     * Wi-Fi (type 1) reports its type name, and mobile (type 0) reports extra info and subtype
     * joined by an underscore. Anything else, or no connected network, gives "null".
     */
    public static String getConnectionType(Context context) {
        NetworkInfo netInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        if (netInfo == null) {
            return DEFAULT_VALUE_STRING;
        }
        if (netInfo.getState() != NetworkInfo.State.CONNECTED) {
            return DEFAULT_VALUE_STRING;
        }
        if (netInfo.getType() == 1) {
            return netInfo.getTypeName();
        }
        if (netInfo.getType() == 0) {
            return netInfo.getExtraInfo() + "_" + netInfo.getSubtypeName();
        }
        return DEFAULT_VALUE_STRING;
    }

    /**
     * "55" marks an unset property; it falls through to the read-only property, whose own default
     * is N.
     */
    public static String getCustomize() {
        String value = SystemProperties.get(PROP_CUSTOMIZE, "55");
        if (value.equals("55")) {
            return SystemProperties.get(PROP_CUSTOMIZE_RO, "N");
        }
        return value;
    }

    /**
     * Milliseconds since boot, counting deep sleep.
     */
    public static String getElapsedTime() {
        return String.valueOf(SystemClock.elapsedRealtime());
    }

    /**
     * On IOException the trace is printed and an empty string returned.
     */
    public static String getEmmcId() {
        String cid = "";
        try {
            return FileUtils.readTextFile(new File("/sys/block/mmcblk0/device/cid"), 0, null).trim();
        } catch (IOException e) {
            e.printStackTrace();
            return cid;
        }
    }

    /**
     * A non-empty PROP_TEST value overrides PROP_BRANCH_VERSION, which defaults to A.
     */
    public static String getHardwareVersion() {
        String result = SystemProperties.get(PROP_TEST, "");
        if (TextUtils.isEmpty(result)) {
            return SystemProperties.get(PROP_BRANCH_VERSION, "A");
        }
        return result;
    }

    public static String getHbootVersion() {
        String hboot_version = SystemProperties.get(PROP_HBOOT_VERSION);
        if (hboot_version == null || hboot_version.equals("unkown")) {
            return "1.1.0";
        }
        return hboot_version;
    }

    /**
     * Treats setting st1 as an elapsedRealtime mark: with the clock at 500000 and st1 at 120000
     * the result is 380000. A zero or absent setting gives 0, since getLong throws on a missing
     * key.
     */
    public static String getSim1InsertTime(Context context) {
        long st1_value = 0;
        try {
            long st1 = Settings.System.getLong(context.getContentResolver(), "st1");
            if (st1 != 0) {
                st1_value = SystemClock.elapsedRealtime() - st1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(st1_value);
    }

    public static String getSim1NetState(Context context) {
        int sim_net_state = 0;
        try {
            sim_net_state = Settings.System.getInt(context.getContentResolver(), "net_state_class_1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(sim_net_state);
    }

    /**
     * An absent key yields null from getString and is mapped to "null".
     */
    public static String getSim1OperatorName(Context context) {
        String sim1_operatorName = DEFAULT_VALUE_STRING;
        try {
            sim1_operatorName = Settings.System.getString(context.getContentResolver(), "sn1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sim1_operatorName == null) {
            return DEFAULT_VALUE_STRING;
        }
        return sim1_operatorName;
    }

    public static String getSim1Type(Context context) {
        String sim1_type = DEFAULT_VALUE_STRING;
        try {
            sim1_type = Settings.System.getString(context.getContentResolver(), "sim_type_1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sim1_type == null) {
            return DEFAULT_VALUE_STRING;
        }
        return sim1_type;
    }

    /**
     * Same computation as getSim1InsertTime, using setting st2.
     */
    public static String getSim2InsertTime(Context context) {
        long st2_value = 0;
        try {
            long st2 = Settings.System.getLong(context.getContentResolver(), "st2");
            if (st2 != 0) {
                st2_value = SystemClock.elapsedRealtime() - st2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(st2_value);
    }

    public static String getSim2NetState(Context context) {
        int sim_net_state = 0;
        try {
            sim_net_state = Settings.System.getInt(context.getContentResolver(), "net_state_class_2");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(sim_net_state);
    }

    public static String getSim2OperatorName(Context context) {
        String sim2_operatorName = DEFAULT_VALUE_STRING;
        try {
            sim2_operatorName = Settings.System.getString(context.getContentResolver(), "sn2");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sim2_operatorName == null) {
            return DEFAULT_VALUE_STRING;
        }
        return sim2_operatorName;
    }

    public static String getSim2Type(Context context) {
        String sim2_type = DEFAULT_VALUE_STRING;
        try {
            sim2_type = Settings.System.getString(context.getContentResolver(), "sim_type_2");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sim2_type == null) {
            return DEFAULT_VALUE_STRING;
        }
        return sim2_type;
    }

    public static String getSimInsertNum(Context context) {
        int sim_insert_num = 0;
        try {
            sim_insert_num = Settings.System.getInt(context.getContentResolver(), "sf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(sim_insert_num);
    }

    /**
     * Keeps the last underscore-separated token and strips its leading non-digits, so "A_B_V1.2"
     * gives "1.2". An unset property yields an empty string.
     */
    public static String getSoftVersion() {
        String softVersion = SystemProperties.get("ro.build.version.bbk");
        String[] token3rd = softVersion.split("\\_");
        return format(token3rd[token3rd.length - 1]);
    }

    /**
     * ASCII 0-9 only, unlike Character.isDigit.
     */
    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }
}
