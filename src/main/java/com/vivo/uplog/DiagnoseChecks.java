/*
 * Runs hardware checks for external storage, the device IMEI, the radio power amplifier bands and
 * eMMC wear, and writes each verdict into a DiagnosticResult supplied by the caller. Every check
 * posts progress codes 2, 3, 4 and 5 to the Handler, and 5 goes out only after type, done, content
 * and the suggestion are settled. done is false when a fault is found, and true when the device is
 * normal or the test cannot run. The radio check also drives a ModemClient after it reports. The
 * storage check initialises SystemServices before it creates and queries StorageDetector.
 */
package com.vivo.uplog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import com.vivo.doctors.R;
import com.vivo.doctors.cloud.ReportActivity;
import com.vivo.doctors.detect.StorageDetector;
import com.vivo.doctors.detect.SystemServices;
import com.vivo.doctors.util.SystemUtils2;
import com.vivo.oem.os.SecondaryStorage;

public class DiagnoseChecks {

    public static void checkStorage(Context context, Handler handler,
            DiagnosticManager.DiagnosticResult deResult, String category) {
        Resources r = context.getResources();
        handler.sendEmptyMessage(2);
        String isLowSpeed = "";
        boolean hasStorageProblem = false;
        boolean storageLow = false;
        String normalstr = context.getString(R.string.normal);
        String exceptionstr = context.getString(R.string.abnormal);
        SystemServices.init(context);
        StorageDetector mStorageDetector = new StorageDetector();
        // The slow-card probe runs before the support check, so it runs even on devices without an
        // SD card. Its "YES" result feeds both the content and the suggestion below.
        isLowSpeed = mStorageDetector.detectSlowSdCard(context);
        handler.sendEmptyMessage(3);
        handler.sendEmptyMessage(4);
        deResult.type = category;
        deResult.done = true;
        if (SystemUtils2.isSdCardSupported(context)) {
            // A total of zero or less means there is no usable card. Unmountable secondary storage
            // is reported as a broken card, and any other state as no card. getExternalTotal must
            // return a number string, or parseFloat throws.
            if (Float.parseFloat(mStorageDetector.getExternalTotal()) <= 0.0) {
                hasStorageProblem = true;
                if (Environment.MEDIA_UNMOUNTABLE.equals(SecondaryStorage.getSecondaryStorageState())) {
                    deResult.content = r.getString(R.string.broken_card);
                } else {
                    deResult.content = r.getString(R.string.no_card);
                }
            } else if (Float.valueOf(mStorageDetector.getExternalFree())
                    / Float.valueOf(mStorageDetector.getExternalTotal()) / 1024.0f < 0.05) {
                storageLow = true;
                deResult.content = r.getString(R.string.sd_card_free_small) + ","
                        + normalstr;
            } else if ("YES".equals(isLowSpeed)) {
                deResult.content = r.getString(R.string.sd_card_speed_low) + ","
                        + exceptionstr;
            } else{
                // The free value is divided by 1024 and printed with two decimals next to the raw
                // total. For example, free "2048" and total "16" give "2.00 / 16 GB," followed by
                // the normal label.
                deResult.content = String.format("%.2f", Float.parseFloat(
                        mStorageDetector.getExternalFree()) / 1024.0f)
                        + " / "
                        + mStorageDetector.getExternalTotal()
                        + " GB,"
                        + normalstr;           	
            }
        } else {
            deResult.content = r.getString(R.string.cloud_inspcet_touchscreen_nosupport);
            deResult.suggestion = "";
        }
        // The suggestion checks run in rising priority: a broken or missing card overrides a slow
        // card, which overrides low space. If the card is supported and none of them applies, the
        // suggestion keeps whatever value the caller gave it.
        if (storageLow) {
            deResult.suggestion = r.getString(R.string.sd_card_free_small_suggest);
        }
        if ("YES".equals(isLowSpeed)) {
            deResult.suggestion = r.getString(R.string.sd_card_speed_low_suggest);
        }
        if (hasStorageProblem) {
            deResult.suggestion = r.getString(R.string.sd_card_broken_suggest);
        }
        handler.sendEmptyMessage(5);
    }

    public static void checkImei(Context context, Handler handler,
            DiagnosticManager.DiagnosticResult deResult, String category) {
        Resources r = context.getResources();
        handler.sendEmptyMessage(2);
        TelephonyManager telephone = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        // done starts true and is cleared only when the device id matches the reserved value
        // below. Calling equals on the literal means a null id simply takes the normal branch.
        deResult.done = true;
        String content = "";
        imei = telephone.getDeviceId();
        String reserved_imei="865407010000009";
        if (reserved_imei.equals(imei)) {//reserved  emei
            content = r.getString(R.string.wrong);
            deResult.done = false;
            deResult.suggestion = r.getString(R.string.imei_suggest);
        } else {
            content = r.getString(R.string.normal);
            deResult.suggestion = "";
        }
        handler.sendEmptyMessage(3);
        handler.sendEmptyMessage(4);
        deResult.type = category;
        deResult.content = content;
        handler.sendEmptyMessage(5);
    }

    public static void checkRadio(Context context, Handler handler,
            DiagnosticManager.DiagnosticResult deResult, String category) {
        Resources r = context.getResources();
        int mAndroidSdkVersion = Build.VERSION.SDK_INT;
        handler.sendEmptyMessage(2);
        String B1res = "nonsupport";
        String B8res = "nonsupport";
        String LTEres = "nonsupport";
        PaStateChecker paStateChecker = new PaStateChecker();

        // The queries run only when the platform property is not QCOM8996, the solution property
        // is not MTK and the SDK is below 24. Otherwise all three results stay "nonsupport" and
        // the test is reported as unsupported.
        if (!"QCOM8996".equals(SystemProperties.get("ro.vivo.product.platform", "unknown")) &&
                !"MTK".equals(SystemProperties.get("ro.vivo.product.solution", "unknown")) &&
                (mAndroidSdkVersion < 24)) {
        	// The PA state property is read up to three times with the same default. Any other
        	// value, including the default "unknown", queries both bands.
        	if(!SystemProperties.get("persist.sys.pastate", "unknown").equals("CMCC") && 
                    !SystemProperties.get("persist.sys.pastate", "unknown").equals("CTCC") && 
                    !SystemProperties.get("persist.sys.pastate", "unknown").equals("CTCC_CMCC")){
                B1res = paStateChecker.queryBand1State();
                B8res = paStateChecker.queryBand8State();
            } else {
                // B1 and B8 are not used by this PA state, only LTE decides the result
                B1res = "wcdmapass";
                B8res = "wcdmapass";
            }
            LTEres = paStateChecker.queryLteState();
        }

        handler.sendEmptyMessage(3);
        handler.sendEmptyMessage(4);

        // If either band is still "nonsupport", the check goes straight to the unsupported message
        // and the LTE value is ignored.
        if ("nonsupport".equals(B1res)
                || "nonsupport".equals(B8res)) {
            deResult.content = r.getString(R.string.pa_test_not_support);
            deResult.done = true;
        } else {
            // Each branch below tests all three results, so every pass/fail mix has its own
            // message. For example, B1 "wcdmafail", B8 passing and LTE "ltefail" skip the earlier
            // branches and select the B1 plus B41 message with done false.
            if ("wcdmapass".equals(B1res)
                    && "wcdmapass".equals(B8res)
                    && "ltepass".equals(LTEres)) {
                deResult.content = r.getString(R.string.pa_diagnose_normal);
                deResult.done = true;
            } else if ("ltefail".equals(LTEres) &&
                    !"wcdmafail".equals(B1res) &&
                    !"wcdmafail".equals(B8res)) {
                deResult.content = r.getString(R.string.pa_B41_unnormal);
                deResult.done = false;
            } else if (!"ltefail".equals(LTEres) &&
                    "wcdmafail".equals(B1res) &&
                    !"wcdmafail".equals(B8res)) {
                deResult.content = r.getString(R.string.pa_B1_unnormal);
                deResult.done = false;
            } else if (!"ltefail".equals(LTEres) &&
                    !"wcdmafail".equals(B1res) &&
                    "wcdmafail".equals(B8res)) {
                deResult.content = r.getString(R.string.pa_B8_unnormal);
                deResult.done = false;
            } else if ("ltefail".equals(LTEres) &&
                    "wcdmafail".equals(B1res) &&
                    !"wcdmafail".equals(B8res)) {
                deResult.content = r.getString(R.string.pa_B1_B41_unnormal);
                deResult.done = false;
            } else if ("ltefail".equals(LTEres) &&
                    !"wcdmafail".equals(B1res) &&
                    "wcdmafail".equals(B8res)) {
                deResult.content = r.getString(R.string.pa_B8_B41_unnormal);
                deResult.done = false;
            } else if (!"ltefail".equals(LTEres) &&
                    "wcdmafail".equals(B1res) &&
                    "wcdmafail".equals(B8res)) {
                deResult.content = r.getString(R.string.pa_B1_B8_unnormal);
                deResult.done = false;
            } else if ("ltefail".equals(LTEres) &&
                    "wcdmafail".equals(B1res) &&
                    "wcdmafail".equals(B8res)) {
                deResult.content = r.getString(R.string.pa_B1_B8_B41_unnormal);
                deResult.done = false;
            } else if ("cmd_error".equals(LTEres) &&
                    "wcdmapass".equals(B1res) &&
                    "wcdmapass".equals(B8res) ||
                    "wcdmapass".equals(LTEres) &&
                    "cmd_error".equals(B1res) &&
                    "wcdmapass".equals(B8res) ||
                    "wcdmapass".equals(LTEres) &&
                    "wcdmapass".equals(B1res) &&
                    "cmd_error".equals(B8res) ||
                    "cmd_error".equals(LTEres) &&
                    "cmd_error".equals(B1res) &&
                    "cmd_error".equals(B8res) ||
                    "cmd_error".equals(LTEres) &&
                    "cmd_error".equals(B1res) &&
                    "wcdmapass".equals(B8res) ||
                    "cmd_error".equals(LTEres) &&
                    "wcdmapass".equals(B1res) &&
                    "cmd_error".equals(B8res) ||
                    "wcdmapass".equals(LTEres) &&
                    "cmd_error".equals(B1res) &&
                    "cmd_error".equals(B8res)) {
                deResult.content = r.getString(R.string.pa_test_failed);
                deResult.done = true;
            } else if ("unknown".equals(LTEres) &&
                    "unknown".equals(B1res) &&
                    "unknown".equals(B8res)) {
                deResult.content = r.getString(R.string.pa_test_not_support);
                deResult.done = true;
            } else {
                deResult.content = r.getString(R.string.pa_test_not_support);
                deResult.done = true;
            }
        }

        deResult.type = category;
        deResult.suggestion = r.getString(R.string.pa_check_suggest);
        handler.sendEmptyMessage(5);
        // The ModemClient steps run after progress code 5, so the result is already reported. SDK
        // 21 and below use sendEmptyNv and later releases use writeNvItem, both with the same
        // arguments and both wrapped in startDemo(1) and stopDemo(1).
        if (mAndroidSdkVersion <= 21) {
            ModemClient rfClient = new ModemClient();
            rfClient.startDemo(1);
            rfClient.sendEmptyNv(453, 0, 0);
            if (rfClient != null) {
                rfClient.runDemo();
                rfClient.stopDemo(1);
            }
        } else {
            ModemClient rfClient = new ModemClient();
            rfClient.startDemo(1);
            rfClient.writeNvItem(453, 0, 0);
            if (rfClient != null) {
                rfClient.runDemo();
                rfClient.stopDemo(1);
            }
        }
    }
    
    public static void checkEmmc(Context context, Handler handler,
            DiagnosticManager.DiagnosticResult deResult, String category) {
    	// Progress codes 2 to 4 go out before any work, because the wear level is only read
    	// afterwards.
    	handler.sendEmptyMessage(2);
        Resources r = context.getResources();
        handler.sendEmptyMessage(3);
        handler.sendEmptyMessage(4);
        // getEmmcWearLevel is called again for the second test. Only -1 marks the result
        // uncertain, with done false and a suggestion; 0 and every other value are reported as
        // certain.
        if (0 == ReportActivity.getEmmcWearLevel()) {
            deResult.done = true;
            deResult.content = r.getString(R.string.cloud_inspect_emmc_certain);
            deResult.suggestion = "";
        } else if (-1 == ReportActivity.getEmmcWearLevel()) {
            deResult.done = false;
            deResult.content = r.getString(R.string.cloud_inspect_emmc_uncertain);
            deResult.suggestion = r.getString(R.string.cloud_inspect_emmc_suggest);
        } else {
            deResult.done = true;
            deResult.content = r.getString(R.string.cloud_inspect_emmc_certain);
            deResult.suggestion = "";
        }
        deResult.type = category;
        handler.sendEmptyMessage(5);
    }


}
