/*
 * Holds the upgrade library's settings as one lazily created instance: server URLs, download paths
 * and suffixes, fixed flags, preference keys and result codes, plus static state shared across the
 * library. Construction picks the server URLs from the static DEBUG and IS_EX flags and the jar
 * version. It then builds the code and key holders and bumps the progress counter that
 * isUpgradeStarted reads. The URLs are fixed when the instance is built, so DEBUG and IS_EX must
 * be set before the first getInstance call, or before a later call that builds a new instance
 * after releaseInstance.
 */
package com.vivo.upgradelibrary;

import android.os.Environment;

import com.vivo.upgradelibrary.log.LogPrinter;
import com.vivo.upgradelibrary.utils.Singleton;

public class UpgradeModleConfig {
    private static final String TAG = "UpgradeModleConfig";
    public static final int VIVO_UPGRADE_JAR_VERSION_1 = 1;
    public static final int VIVO_UPGRADE_JAR_VERSION_2 = 2;
    public static final int VIVO_UPGRADE_JAR_VERSION_400 = 404;
    static boolean DEBUG = false;
    static boolean IS_EX = false;

    /**
     * Fixed at the VERSION_400 constant, so setServerUrl's switch always takes the VERSION_2/400
     * branch and the VERSION_1 branches never run.
     */
    public static final int VIVO_UPGRADE_JAR_VERSION = VIVO_UPGRADE_JAR_VERSION_400;


    /**
     * Computed in the constructor from SELF_UPDATE, so it reflects whichever base URL the flags
     * selected.
     */
    public String CHECK_APP_UPDATE_URL;
    public String SELF_UPDATE = "https://app.upgrade.example/";
    public String SYSTEM_UPDATE = "https://sys.upgrade.example/api5";

    public String SYSTEM_UPDATE_OLD = "https://sys.upgrade.example/checkapp/query";


    /**
     * Computed once when the class loads, from the external storage directory with
     * /Download/upgrade/ appended.
     */
    public static final String DOWNLOAD_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Download/upgrade/";
    public final String DOWNLOAD_PACKAGE_SUFFIX = ".apk";
    public final String DOWNLOAD_PACKAGE_PATCH_SUFFIX = ".patch";
    public final String PREFERENCES_FILE_NAME = "vivo_upgrade_prefs";
    public final String EMMCID_FILE_PATH = "/sys/block/mmcblk0/device/cid";
    public final String UFSID_FILE_PATH = "/sys/ufs/ufsid";
    public final boolean SUPPORT_BACK = true;
    public final boolean DIALOG_VIEW_DEBUG = true;
    public final boolean BURIED_POINT_ENABLED = true;
    public final int IGNORE_DAYS = 7;// day
    public final StateCode STATE;
    public final PreferencesProperity PREFERENCES_PROPERITIES;


    /**
     * Counts constructions of the config. Nothing in this class decrements it, so once the first
     * instance is built, isUpgradeStarted stays true even after releaseInstance.
     */
    public static int UPGRADE_PROGRESS_STATE = 0;

    /**
     * Milliseconds in one minute: 60 * 1000 = 60000.
     */
    public static final int MINUTE = 60 * 1000;

    public static final String BURIED_DATA_URL = "https://stats.upgrade.example/userOperationLog";

    private static long sDownloadStartTime;

    public static boolean USE_DYNATIC_IGNORE_DAYS = true;

    public static int NOTIFICATION_SERVICE_INTERVAL_MS = 0x320;

    private static final Singleton<UpgradeModleConfig> sSingleton;


    static {
        sSingleton = new Singleton<UpgradeModleConfig>() {
            @Override
            protected UpgradeModleConfig newInstance() {
                return new UpgradeModleConfig();
            }
        };
    }

    private UpgradeModleConfig() {
        // Field initializers have already set the default SELF_UPDATE and SYSTEM_UPDATE bases, so
        // setServerUrl can append paths to them or replace them. In the release case with IS_EX
        // false, CHECK_APP_UPDATE_URL is the default SELF_UPDATE followed by appSelfUpgrade.
        setServerUrl();
        STATE = new StateCode();
        PREFERENCES_PROPERITIES = new PreferencesProperity();
        setUpgradeStarted();
        // These lines go through LogPrinter's varargs print, so they appear in the log only when
        // its system-property switch is on.
        LogPrinter.print(TAG, "***************************pay special attention to the config below***************************");
        LogPrinter.print(TAG, "CHECK_APP_UPDATE_URL:", CHECK_APP_UPDATE_URL, "DEBUG:", DEBUG, "be careful to check the config");
        LogPrinter.print(TAG, "***************************pay special attention to the config above***************************");
    }

    public static long getDownloadStartTime() {
        return sDownloadStartTime;
    }

    public static UpgradeModleConfig getInstance() {
        return sSingleton.getInstance();
    }

    public static boolean isUpgradeStarted() {
        return UPGRADE_PROGRESS_STATE != 0;
    }

    public static void releaseInstance() {
        sSingleton.releaseInstance();
    }

    public static void setDownloadStartTime(long sDownloadStartTime) {
        UpgradeModleConfig.sDownloadStartTime = sDownloadStartTime;
    }

    private void setServerUrl() {
        if (DEBUG) {
            switch (VIVO_UPGRADE_JAR_VERSION) {
                case VIVO_UPGRADE_JAR_VERSION_1:
                    SELF_UPDATE = "http://127.0.0.1:2111/";
                    CHECK_APP_UPDATE_URL = SELF_UPDATE + "upapk/apk/query";
                    break;
                case VIVO_UPGRADE_JAR_VERSION_2:
                case VIVO_UPGRADE_JAR_VERSION_400:
                    // In debug builds both SELF_UPDATE and SYSTEM_UPDATE are replaced. IS_EX only
                    // chooses the self-update base; the system update target is the same either
                    // way.
                    if (IS_EX) {
                        SELF_UPDATE = "http://exapp.test.upgrade.example/";
                        SYSTEM_UPDATE = "http://127.0.0.1:7080/api5";
                    } else {
                        SELF_UPDATE = "http://127.0.0.1:2559/";
                        SYSTEM_UPDATE = "http://127.0.0.1:7080/api5";
                    }
                    CHECK_APP_UPDATE_URL = SELF_UPDATE + "appSelfUpgrade";
                    break;
            }
        } else {
            switch (VIVO_UPGRADE_JAR_VERSION) {
                case VIVO_UPGRADE_JAR_VERSION_1:
                    CHECK_APP_UPDATE_URL = SELF_UPDATE + "upapk/apk/query";
                    break;
                case VIVO_UPGRADE_JAR_VERSION_2:
                case VIVO_UPGRADE_JAR_VERSION_400:
                    // The release build changes only SELF_UPDATE for IS_EX, and SYSTEM_UPDATE
                    // keeps its default.
                    if (IS_EX) {
                        SELF_UPDATE = "http://exapp.global.upgrade.example/";
                    }
                    CHECK_APP_UPDATE_URL = SELF_UPDATE + "appSelfUpgrade";
                    break;
            }
        }
    }

    private void setUpgradeStarted() {
        UPGRADE_PROGRESS_STATE++;
    }

    /**
     * shared preference property keys
     */
    public static class PreferencesProperity {
        public final String EMMC_ID_CACHE = "vivo_upgrade_pref_emmc_id";
        public final String APK_SIGNATURE_MD5 = "vivo_upgrade_pref_apk_signature_md5";
        public final String MODEL_IMEI = "vivo_upgrade_pref_model_imei";
        public final String APP_SELF_MD5 = "vivo_upgrade_pref_app_self_md5";
        public final String NORMAL_MODE_IGNORE_DAYS = "vivo_upgrade_pref_normal_mode_ignore_days";
        public final String NORMAL_MODE_IGNORE_BY_DAYS = "vivo_upgrade_pref_normal_mode_ignore_by_days";
        public final String NORMAL_MODE_LATEST_USED_TIME = "vivo_upgrade_pref_normal_mode_lastest_used_time";
        public final String NORMAL_MODE_IGNORE_START_TIME = "vivo_upgrade_pref_normal_mode_ignore_start_time";
        public final String UPDATE_SETUP_VERDION_CODE = "vivo_upgrade_pref_version_code";
        public final String UPDATE_INSTALL_START_FLAG = "vivo_upgrade_install_start_flag";
    }

    /**
     * return state code
     */
    public static class StateCode {
        public final int LATEAST_VERSION = 200;
        public final int NEED_UPDATE = 210;
        public final int SERVER_FAILED = 300;
        public final int PATCH_FAILED = 301;
        public final int NONE_NETWORK = 302;
        public final int QUERY_FAILED = 303;
        public final int NOTIFICATION_DOWNLOADING = 400;
    }

}
