/*
 * Starts external hardware test screens for a diagnostic flow and turns each launch into a
 * filled-in DiagnosticResult. Every run method follows the same order: post handler message 2,
 * reset PcCheckActivity's check state to 0, post messages 3 and 4, set the shared static result to
 * 1, try one or more intents in turn, call reportResult, and finally post message 5. Most run
 * methods also bring PcCheckActivity to the front before the test launch when it is not already
 * the top activity. reportResult polls PcCheckActivity once a second for up to 180 seconds until
 * its check state becomes 1. It then maps the launch code and PcCheckActivity's verdict to content
 * and suggestion strings. The static result field is the only state the methods share: each run
 * overwrites it, and getResult reads whatever the last run left.
 */
package com.vivo.uplog;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemClock;
import android.os.SystemProperties;

import com.vivo.doctors.R;
import com.vivo.doctors.diagnose.PcCheckActivity;
import com.vivo.uplog.DiagnosticManager.DiagnosticResult;

import java.util.List;

/**
 * All members are static, so callers never build an instance and the whole process shares one
 * result slot. Every run method overwrites that slot at its start and may lower it while
 * launching, so after a run it holds that run's final code. The field comment lists the meaning of
 * each code.
 */
public class EngineerTestLauncher {
    // 1: launched, -1: not supported or launch failed, -2: no wired headset, -3: SIM detect alert
    public static int result = 1;

    /**
     * Returns the code left by the most recent run: 1 when its last launch attempt worked,
     * otherwise the failure code that run set. Before any run it returns the initial 1.
     */
    public static int getResult() {
        return result;
    }

    /**
     * Launches the engineer-mode motor screen by explicit component with no fallback, so the only
     * failure code it can produce is -1, when startActivity throws. It then blocks inside
     * reportResult until the check finishes or 180 seconds pass, so the whole call can take
     * minutes.
     */
    public static void runMotorTest(Context context, Handler mainHandler, DiagnosticResult detectResult,
            String testid) {
        Resources res = context.getResources();
        // Message 2 is sent before the check-state reset, 3 and 4 right after it, and 5 only once
        // reportResult has filled detectResult. Every run method posts them in this same order, so
        // a handler that reacts to 5 can read a complete result.
        mainHandler.sendEmptyMessage(2);
        // Setting the check state to 0 before any activity starts means reportResult's poll waits
        // for a fresh 1 from this run. Without the reset, a 1 left by the previous test would end
        // the wait at once.
        PcCheckActivity.setCheckState(0);
        mainHandler.sendEmptyMessage(3);
        mainHandler.sendEmptyMessage(4);
        // The shared code starts at 1 on every run so a failure from an earlier test does not
        // carry over. From here on only failure paths lower it.
        result = 1;
        // PcCheckActivity is started only when it is not already the top activity, so an instance
        // in front is not launched again. A failure here is printed and leaves result unchanged,
        // because only the test launch below decides the code.
        if (!isTopActivity(context, "com.vivo.doctors.diagnose.PcCheckActivity")) {
            Intent AlertIntent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK is needed because the context passed in may not be an
            // Activity; starting an activity from a non-activity context without this flag throws.
            AlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AlertIntent.setComponent(new ComponentName("com.vivo.doctors", "com.vivo.doctors.diagnose.PcCheckActivity"));
            try {
                context.startActivity(AlertIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.iqoo.engineermode",
                "com.iqoo.engineermode.MotorTestScreen"));
        try {
            // Any exception from startActivity turns the code into -1, for example
            // ActivityNotFoundException when the component is not installed, or SecurityException
            // when it cannot be started from this app.
            context.startActivity(intent);
        } catch (Exception e) {
            result = -1;
            e.printStackTrace();
        }
        // reportResult receives the code as a parameter that shadows the static field, so it uses
        // the value computed just above.
        reportResult(context, detectResult, testid, result);
        mainHandler.sendEmptyMessage(5);
    }

    /**
     * Blocks the calling thread, then writes type, done, content and suggestion into detectResult.
     * Launch codes take priority over everything else: -3, -2 and -1 are tested before the timeout
     * and before PcCheckActivity's verdict, so a failed launch is reported as such even if the
     * check later completed. Because it sleeps for up to 180 seconds, it has to run off the main
     * thread, which is also why the run methods talk to the UI through a Handler.
     */
    public static void reportResult(Context context, DiagnosticResult detectResult, String testid, int result) {
        Resources res = context.getResources();
        // wait up to 180 seconds for the check to finish
        int i = 0;
        // Each pass sleeps one second before checking, so the shortest wait is one second and the
        // longest is 180 seconds. If the state turns 1 during the third sleep, the loop breaks
        // with i = 2; if it never does, the loop ends with i = 180, which the timeout branch below
        // tests. The wait runs for every code, including -1, -2 and -3.
        for(; i < 180; i ++) {
            SystemClock.sleep(1000);
            if(1 == PcCheckActivity.getCheckState()) {
                break;
            }
        }
        // done starts true and only the -3 and -2 branches clear it, so a -1 or a timeout is still
        // reported as a finished item.
        detectResult.type = testid;
        detectResult.done = true;
        // -3 comes from runSimDetectTest when the card slot check file reads "OK"; no test screen
        // was started in that case.
        if (result == -3) {
            detectResult.done = false;
            detectResult.content = res.getString(R.string.sim_detect_alert);
        } else if (result == -2) {
            detectResult.done = false;
            detectResult.content = res.getString(R.string.hifi_plug_headset);
        } else if (result == -1) {
            detectResult.content = res
                    .getString(R.string.cloud_inspcet_touchscreen_nosupport);
        } else if (i == 180) {
            detectResult.content = res.getString(R.string.test_timeout);
            detectResult.suggestion = res.getString(R.string.test_abnormal);
        } else if(true == PcCheckActivity.getTestNormal()) {
            detectResult.content = res.getString(R.string.normal);
        } else if(false == PcCheckActivity.getTestNormal()) {
            detectResult.content = res.getString(R.string.wrong);
        }

        // The suggestion is chosen by test id alone and is set on every path, whatever run method
        // called this. Id "711" gets the button suggestion; any other id, null included since
        // equals is called on the literal, gets the generic engineer suggestion.
        if ("711".equals(testid)) {
            detectResult.suggestion = res.getString(R.string.button_check_suggest);
        } else {
            detectResult.suggestion = res.getString(R.string.engineer_suggest);
        }
    }

    /**
     * Scans every installed package for an exact, case-sensitive name match and stops at the first
     * hit. A null name returns false because the null test sits inside the loop, and an empty
     * package list also returns false. Only the packageName of each entry is compared.
     */
    private static boolean isPackageInstalled(Context context, String packageName){
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        boolean isInstalled = false;
        for (PackageInfo info: packageInfos){
            if (packageName != null && packageName.equals(info.packageName)){
                isInstalled = true;
                break;
            }
        }
        return isInstalled;
    }

    /**
     * Picks a touch-screen test by device probes in fixed priority: a config file, then a raw-data
     * APK, then the model string. The first probe that matches decides the target; when none does,
     * the code becomes -1.
     */
    public static void runMultipleTest(Context context, Handler mainHandler, DiagnosticResult detectResult,
            String testid) {
        Resources res = context.getResources();
        mainHandler.sendEmptyMessage(2);
        PcCheckActivity.setCheckState(0);
        mainHandler.sendEmptyMessage(3);
        mainHandler.sendEmptyMessage(4);
        result = 1;
        if (!isTopActivity(context, "com.vivo.doctors.diagnose.PcCheckActivity")) {
            Intent AlertIntent = new Intent();
            AlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AlertIntent.setComponent(new ComponentName("com.vivo.doctors", "com.vivo.doctors.diagnose.PcCheckActivity"));
            try {
                context.startActivity(AlertIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String model = AppFeature.getProductModel();
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The extras command, view, autoFinish, delay and reTry are put on the intent together
        // with the explicit component, and the receiving activity reads them under these exact key
        // names.
        if (AppFeature.fileExists("system/etc/Conf_MultipleTest.ini")) {
            ComponentName comp = new ComponentName("com.focaltech.ft_terminal_test",
                    "com.focaltech.ft_terminal_test.MainActivity");
            intent.putExtra("command", 1);
            intent.putExtra("view", 1);
            intent.putExtra("autoFinish", 2);
            intent.putExtra("delay", 0);
            intent.putExtra("reTry", 0);
            intent.setComponent(comp);
        } else if (AppFeature.fileExists("/system/app/RawDataTest/RawDataTest.apk")) {

            // Within the raw-data branch one model is sent to the engineer-mode touch screen
            // instead of the raw-data app. The model is read again here, and equals on the literal
            // sends a null model to the else path.
            if ("PD1602".equals(AppFeature.getProductModel())) {
                intent.setComponent(new ComponentName(
                        "com.iqoo.engineermode", "com.iqoo.engineermode.BadTouchScreenDetect"));
            } else {
                // Action MAIN is set alongside the explicit component; the component alone decides
                // which activity starts, and the action and extras are delivered with it.
                ComponentName comp = new ComponentName("com.goodix.rawdata",
                        "com.goodix.rawdata.RawDataTest");
                intent.setComponent(comp);
                intent.setAction("android.intent.action.MAIN");
                intent.putExtra("command", 1);
                intent.putExtra("frequences", 1);
                intent.putExtra("autofinish", false);
                intent.putExtra("successfinish", true);
            }
        } else if (model != null && (model.startsWith("PD1415") || model.startsWith("PD1421") ||
                model.compareTo("PD1500") > 0)) {
            intent.setComponent(new ComponentName(
                    "com.iqoo.engineermode", "com.iqoo.engineermode.BadTouchScreenDetect"));
        } else {
            // No component is set on this path, yet the launch below is still attempted; the code
            // stays -1 because the catch only ever sets -1 and nothing afterwards raises it.
            result = -1;
        }

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            result = -1;
            e.printStackTrace();
        }

        reportResult(context, detectResult, testid, result);
        mainHandler.sendEmptyMessage(5);
    }

    /**
     * Compares the class name of the top activity of the front task with a fully qualified class
     * name and returns false for a null context or an empty task list. getRunningTasks(1) asks for
     * at most one task, the one in front; since API 21 the platform limits this list to the
     * caller's own tasks.
     */
    private static boolean isTopActivity(Context context, String activityinfo) {
        boolean isTopActivity = false;
        if (context == null) {
            return isTopActivity;
        }

        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        if (tasks != null && tasks.size() > 0) {
            String currentClassName = tasks.get(0).topActivity.getClassName();
            // equals is called on the argument, so a null current class name yields false; the
            // match is exact and case-sensitive.
            if (activityinfo.equals(currentClassName)) {
                isTopActivity = true;
            }
        }
        return isTopActivity;
    }

    /**
     * Launches the virtual key screen only when the sysfs node exists. Without it the code is -1
     * and nothing starts, but reportResult still polls the check state for up to 180 seconds
     * before reporting.
     */
    public static void runVirtualKeyTest(Context context, Handler mainHandler, DiagnosticResult detectResult,
                                          String testid) {
        Resources res = context.getResources();
        mainHandler.sendEmptyMessage(2);
        PcCheckActivity.setCheckState(0);
        mainHandler.sendEmptyMessage(3);
        mainHandler.sendEmptyMessage(4);
        result = 1;
        if (!isTopActivity(context, "com.vivo.doctors.diagnose.PcCheckActivity")) {
            Intent AlertIntent = new Intent();
            AlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AlertIntent.setComponent(new ComponentName("com.vivo.doctors", "com.vivo.doctors.diagnose.PcCheckActivity"));
            try {
                context.startActivity(AlertIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (AppFeature.fileExists("/sys/touchscreen/virtual_key/key_sensor_test")) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.iqoo.engineermode",
                    "com.iqoo.engineermode.VirtualKeyDetect");
            intent.setComponent(comp);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                result = -1;
                e.printStackTrace();
            }
        } else {
            result = -1;
        }
        reportResult(context, detectResult, testid, result);
        mainHandler.sendEmptyMessage(5);
    }

    /**
     * Unlike most run methods it does not bring PcCheckActivity forward first. It tries the
     * calibration activity in the sensor subpackage and falls back to the older screen name in the
     * package root.
     */
    public static void runLightSensorCalibration(Context context, Handler mainHandler,
            DiagnosticResult detectResult, String testid) {
        Resources res = context.getResources();
        mainHandler.sendEmptyMessage(2);
        PcCheckActivity.setCheckState(0);
        mainHandler.sendEmptyMessage(3);
        mainHandler.sendEmptyMessage(4);
        result = 1;

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.iqoo.engineermode",
                "com.iqoo.engineermode.sensor.LightSensorCalibration"));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            result = -1;
            e.printStackTrace();
        }

        // The fallback runs only when the first start threw. Its success sets the code back to 1
        // and its failure leaves -1. The same intent is reused: setComponent replaces the previous
        // target while the NEW_TASK flag stays.
        if (result == -1) {
            intent.setComponent(new ComponentName("com.iqoo.engineermode",
                    "com.iqoo.engineermode.LightSensorCalibrationScreen"));
            try {
                context.startActivity(intent);
                result = 1;
            } catch (Exception e) {
                result = -1;
                e.printStackTrace();
            }
        }

        reportResult(context, detectResult, testid, result);
        mainHandler.sendEmptyMessage(5);
    }

    /**
     * Chooses the first activity name from the versionName of the installed engineer-mode app and
     * falls back to the sensor subpackage class when that launch fails. It also skips the
     * PcCheckActivity step.
     */
    public static void runLightSensorTest(Context context, Handler mainHandler,
            DiagnosticResult detectResult, String testid) {
        Resources res = context.getResources();
        mainHandler.sendEmptyMessage(2);
        PcCheckActivity.setCheckState(0);
        mainHandler.sendEmptyMessage(3);
        mainHandler.sendEmptyMessage(4);
        result = 1;
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager()
                    .getPackageInfo("com.iqoo.engineermode", 0);
            String versionname = packageInfo.versionName;
            // The comparison is on strings, not numbers: "2.9" sorts below "3.0" and picks the
            // older screen, "3.1" sorts above and picks the newer one, and "10.0" also sorts below
            // "3.0" because '1' < '3', so it picks the older screen too.
            if (versionname.compareTo("3.0") < 0) {
                intent.setComponent(new ComponentName("com.iqoo.engineermode",
                        "com.iqoo.engineermode.LightSensorTestScreen"));
            } else {
                intent.setComponent(new ComponentName("com.iqoo.engineermode",
                    "com.iqoo.engineermode.LightSensorTest"));
            }

        } catch (PackageManager.NameNotFoundException e1) {
        }

        // When the package lookup threw NameNotFoundException, the intent carries only the flag,
        // with no component or action; a throw here sets -1 and hands over to the fallback below.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            result = -1;
            e.printStackTrace();
        }

        // Fallback for either cause above, a failed start of the chosen class or a missing
        // package; success resets the code to 1.
        if (result == -1) {
            intent.setComponent(new ComponentName("com.iqoo.engineermode",
                    "com.iqoo.engineermode.sensor.LightSensorTest"));
            try {
                context.startActivity(intent);
                result = 1;
            } catch (Exception e) {
                result = -1;
                e.printStackTrace();
            }
        }
        reportResult(context, detectResult, testid, result);
        mainHandler.sendEmptyMessage(5);
    }

    /**
     * Uses an implicit intent by action, so the system picks the camera app that handles it; the
     * code becomes -1 only if startActivity throws, for example when no activity handles the
     * action. The extras go to whichever app receives the intent.
     */
    public static void runBackCameraTest(Context context, Handler mainHandler,
            DiagnosticResult detectResult, String testid) {
        Resources res = context.getResources();
        mainHandler.sendEmptyMessage(2);
        PcCheckActivity.setCheckState(0);
        mainHandler.sendEmptyMessage(3);
        mainHandler.sendEmptyMessage(4);
        result = 1;
        if (!isTopActivity(context, "com.vivo.doctors.diagnose.PcCheckActivity")) {
            Intent AlertIntent = new Intent();
            AlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AlertIntent.setComponent(new ComponentName("com.vivo.doctors", "com.vivo.doctors.diagnose.PcCheckActivity"));
            try {
                context.startActivity(AlertIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.media.action.STILL_IMAGE_CAMERA");
        intent.putExtra("bbkem", "emPhotoMode");
        intent.putExtra("cameraId", "back");
        intent.putExtra("ENGINEER_CAMERA_MODE", true);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            result = -1;
            e.printStackTrace();
        }
        reportResult(context, detectResult, testid, result);
        mainHandler.sendEmptyMessage(5);
    }

    /**
     * Runs only on models whose product string starts with one fixed prefix; any other model gets
     * -1 with no launch. Its cameraId extra and single-camera flag differ from the back and front
     * camera tests.
     */
    public static void runSubCameraTest(Context context, Handler mainHandler,
            DiagnosticResult detectResult, String testid) {
        Resources res = context.getResources();
        mainHandler.sendEmptyMessage(2);
        PcCheckActivity.setCheckState(0);
        mainHandler.sendEmptyMessage(3);
        mainHandler.sendEmptyMessage(4);
        result = 1;

        if (!isTopActivity(context, "com.vivo.doctors.diagnose.PcCheckActivity")) {
            Intent AlertIntent = new Intent();
            AlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AlertIntent.setComponent(new ComponentName("com.vivo.doctors", "com.vivo.doctors.diagnose.PcCheckActivity"));
            try {
                context.startActivity(AlertIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // getProductModel is used directly without a null test, unlike runMultipleTest; startsWith
        // is called on its return value.
        if (AppFeature.getProductModel().startsWith("PD1610")) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.media.action.STILL_IMAGE_CAMERA");
            intent.putExtra("ENGINEER_CAMERA_MODE", true);
            intent.putExtra("cameraId", "back_sub");
            intent.putExtra("eng_single_camera_test", true);

            try {
                context.startActivity(intent);
            } catch (Exception e) {
                result = -1;
                e.printStackTrace();
            }
        } else {
            result = -1;
        }
        reportResult(context, detectResult, testid, result);
        mainHandler.sendEmptyMessage(5);
    }

    /**
     * Uses the same implicit still-image camera intent as the back camera test; only the cameraId
     * extra value differs.
     */
    public static void runFrontCameraTest(Context context, Handler mainHandler,
            DiagnosticResult detectResult, String testid) {
        Resources res = context.getResources();
        mainHandler.sendEmptyMessage(2);
        PcCheckActivity.setCheckState(0);
        mainHandler.sendEmptyMessage(3);
        mainHandler.sendEmptyMessage(4);
        result = 1;

        if (!isTopActivity(context, "com.vivo.doctors.diagnose.PcCheckActivity")) {
            Intent AlertIntent = new Intent();
            AlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AlertIntent.setComponent(new ComponentName("com.vivo.doctors", "com.vivo.doctors.diagnose.PcCheckActivity"));
            try {
                context.startActivity(AlertIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.media.action.STILL_IMAGE_CAMERA");
        intent.putExtra("bbkem", "emPhotoMode");
        intent.putExtra("cameraId", "front");
        intent.putExtra("ENGINEER_CAMERA_MODE", true);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            result = -1;
            e.printStackTrace();
        }
        reportResult(context, detectResult, testid, result);
        mainHandler.sendEmptyMessage(5);
    }

    /**
     * A single explicit launch with no fallback; -1 only if startActivity throws.
     */
    public static void runDualChargingLightsTest(Context context, Handler mainHandler,
            DiagnosticResult detectResult, String testid) {
        Resources res = context.getResources();
        mainHandler.sendEmptyMessage(2);
        PcCheckActivity.setCheckState(0);
        mainHandler.sendEmptyMessage(3);
        mainHandler.sendEmptyMessage(4);
        result = 1;

        if (!isTopActivity(context, "com.vivo.doctors.diagnose.PcCheckActivity")) {
            Intent AlertIntent = new Intent();
            AlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AlertIntent.setComponent(new ComponentName("com.vivo.doctors", "com.vivo.doctors.diagnose.PcCheckActivity"));
            try {
                context.startActivity(AlertIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.iqoo.engineermode",
                "com.iqoo.engineermode.DualChargingLightsTest"));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            result = -1;
            e.printStackTrace();
        }
        reportResult(context, detectResult, testid, result);
        mainHandler.sendEmptyMessage(5);
    }

    /**
     * The model decides the extra: one model is refused with -1 and no launch, two models get the
     * screen-flash extra, and every other model, including a null one since equals is called on
     * the literals, gets the front-flash extra.
     */
    public static void runFrontFlashTest(Context context, Handler mainHandler,
            DiagnosticResult detectResult, String testid) {
        Resources res = context.getResources();
        mainHandler.sendEmptyMessage(2);
        PcCheckActivity.setCheckState(0);
        mainHandler.sendEmptyMessage(3);
        mainHandler.sendEmptyMessage(4);
        result = 1;

        if (!isTopActivity(context, "com.vivo.doctors.diagnose.PcCheckActivity")) {
            Intent AlertIntent = new Intent();
            AlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AlertIntent.setComponent(new ComponentName("com.vivo.doctors", "com.vivo.doctors.diagnose.PcCheckActivity"));
            try {
                context.startActivity(AlertIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.media.action.STILL_IMAGE_CAMERA");
        intent.putExtra("ENGINEER_CAMERA_MODE", true);
        // The intent is built with its action and mode extra before the model check, so the
        // refused model simply never starts it.
        String model = AppFeature.getProductModel();
        if ("PD1524B".equals(model)) {
            result = -1;
        } else {
            if ("PD1523".equals(model) || "PD1524".equals(model)) {
                intent.putExtra("eng_screen_front_flash", true);
            } else {
                intent.putExtra("eng_front_flash_test", true);
            }

            try {
                context.startActivity(intent);
            } catch (Exception e) {
                result = -1;
                e.printStackTrace();
            }
        }
        reportResult(context, detectResult, testid, result);
        mainHandler.sendEmptyMessage(5);
    }

    /**
     * A single explicit launch with no fallback; -1 only if startActivity throws.
     */
    public static void runBackLightTest(Context context, Handler mainHandler,
            DiagnosticResult detectResult, String testid) {
        Resources res = context.getResources();
        mainHandler.sendEmptyMessage(2);
        PcCheckActivity.setCheckState(0);
        mainHandler.sendEmptyMessage(3);
        mainHandler.sendEmptyMessage(4);
        result = 1;

        if (!isTopActivity(context, "com.vivo.doctors.diagnose.PcCheckActivity")) {
            Intent AlertIntent = new Intent();
            AlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AlertIntent.setComponent(new ComponentName("com.vivo.doctors", "com.vivo.doctors.diagnose.PcCheckActivity"));
            try {
                context.startActivity(AlertIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.iqoo.engineermode",
                "com.iqoo.engineermode.BackLightSettingActivity"));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            result = -1;
            e.printStackTrace();
        }
        reportResult(context, detectResult, testid, result);
        mainHandler.sendEmptyMessage(5);
    }

    /**
     * Tries three activity names in order. A later attempt runs only when every earlier one threw;
     * the first success sets the code back to 1, which makes the later result == -1 checks false
     * and ends the chain.
     */
    public static void runSimulateCallTest(Context context, Handler mainHandler,
            DiagnosticResult detectResult, String testid) {
        Resources res = context.getResources();
        mainHandler.sendEmptyMessage(2);
        PcCheckActivity.setCheckState(0);
        mainHandler.sendEmptyMessage(3);
        mainHandler.sendEmptyMessage(4);
        result = 1;

        if (!isTopActivity(context, "com.vivo.doctors.diagnose.PcCheckActivity")) {
            Intent AlertIntent = new Intent();
            AlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AlertIntent.setComponent(new ComponentName("com.vivo.doctors", "com.vivo.doctors.diagnose.PcCheckActivity"));
            try {
                context.startActivity(AlertIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.iqoo.engineermode",
                "com.iqoo.engineermode.SimulateCallTest"));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            result = -1;
            e.printStackTrace();
        }

        if (result == -1) {
            intent.setComponent(new ComponentName("com.iqoo.engineermode",
                    "com.iqoo.engineermode.SimulateCallTestScreen"));
            try {
                context.startActivity(intent);
                result = 1;
            } catch (Exception e) {
                result = -1;
                e.printStackTrace();
            }
        }

        // Last candidate in the audio subpackage; if it also fails the code stays -1 and
        // reportResult shows the not-supported text.
        if (result == -1) {
            intent.setComponent(new ComponentName("com.iqoo.engineermode",
                    "com.iqoo.engineermode.audio.SimulateCallTest"));
            try {
                context.startActivity(intent);
                result = 1;
            } catch (Exception e) {
                result = -1;
                e.printStackTrace();
            }
        }

        reportResult(context, detectResult, testid, result);
        mainHandler.sendEmptyMessage(5);
    }

    /**
     * Tries the sensor tab in the package root, then the same name in the sensor subpackage; the
     * second attempt runs only if the first threw.
     */
    public static void runGSensorTest(Context context, Handler mainHandler,
            DiagnosticResult detectResult, String testid) {
        Resources res = context.getResources();
        mainHandler.sendEmptyMessage(2);
        PcCheckActivity.setCheckState(0);
        mainHandler.sendEmptyMessage(3);
        mainHandler.sendEmptyMessage(4);
        result = 1;

        if (!isTopActivity(context, "com.vivo.doctors.diagnose.PcCheckActivity")) {
            Intent AlertIntent = new Intent();
            AlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AlertIntent.setComponent(new ComponentName("com.vivo.doctors", "com.vivo.doctors.diagnose.PcCheckActivity"));
            try {
                context.startActivity(AlertIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.iqoo.engineermode",
                "com.iqoo.engineermode.GSensorTestTab"));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            result = -1;
            e.printStackTrace();
        }
        if (result == -1) {
            intent.setComponent(new ComponentName("com.iqoo.engineermode",
                    "com.iqoo.engineermode.sensor.GSensorTestTab"));
            try {
                context.startActivity(intent);
                result = 1;
            } catch (Exception e) {
                result = -1;
                e.printStackTrace();
            }
        }

        reportResult(context, detectResult, testid, result);
        mainHandler.sendEmptyMessage(5);
    }

    /**
     * Same two-step order as the G-sensor test: package root first, sensor subpackage second, with
     * success on either ending at 1.
     */
    public static void runGyroscopeTest(Context context, Handler mainHandler,
            DiagnosticResult detectResult, String testid) {
        Resources res = context.getResources();
        mainHandler.sendEmptyMessage(2);
        PcCheckActivity.setCheckState(0);
        mainHandler.sendEmptyMessage(3);
        mainHandler.sendEmptyMessage(4);
        result = 1;

        if (!isTopActivity(context, "com.vivo.doctors.diagnose.PcCheckActivity")) {
            Intent AlertIntent = new Intent();
            AlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AlertIntent.setComponent(new ComponentName("com.vivo.doctors", "com.vivo.doctors.diagnose.PcCheckActivity"));
            try {
                context.startActivity(AlertIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.iqoo.engineermode",
                "com.iqoo.engineermode.GyroscopeTestTab"));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            result = -1;
            e.printStackTrace();
        }
        if (result == -1) {
            intent.setComponent(new ComponentName("com.iqoo.engineermode",
                    "com.iqoo.engineermode.sensor.GyroscopeTestTab"));
            try {
                context.startActivity(intent);
                result = 1;
            } catch (Exception e) {
                result = -1;
                e.printStackTrace();
            }
        }
        reportResult(context, detectResult, testid, result);
        mainHandler.sendEmptyMessage(5);
    }

    /**
     * A single launch of the sensor subpackage calibration class with no fallback; -1 only if
     * startActivity throws.
     */
    public static void runInfraredCalibrationTest(Context context, Handler mainHandler,
            DiagnosticResult detectResult, String testid) {
        Resources res = context.getResources();
        mainHandler.sendEmptyMessage(2);
        PcCheckActivity.setCheckState(0);
        mainHandler.sendEmptyMessage(3);
        mainHandler.sendEmptyMessage(4);
        result = 1;

        if (!isTopActivity(context, "com.vivo.doctors.diagnose.PcCheckActivity")) {
            Intent AlertIntent = new Intent();
            AlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AlertIntent.setComponent(new ComponentName("com.vivo.doctors", "com.vivo.doctors.diagnose.PcCheckActivity"));
            try {
                context.startActivity(AlertIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.iqoo.engineermode",
                "com.iqoo.engineermode.sensor.InfraredCalibration"));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            result = -1;
            e.printStackTrace();
        }
        reportResult(context, detectResult, testid, result);
        mainHandler.sendEmptyMessage(5);
    }

    /**
     * The two candidates differ in both location and class name: a tab class in the package root
     * first, then a test class in the sensor subpackage.
     */
    public static void runInfraredTest(Context context, Handler mainHandler,
            DiagnosticResult detectResult, String testid) {
        Resources res = context.getResources();
        mainHandler.sendEmptyMessage(2);
        PcCheckActivity.setCheckState(0);
        mainHandler.sendEmptyMessage(3);
        mainHandler.sendEmptyMessage(4);
        result = 1;

        if (!isTopActivity(context, "com.vivo.doctors.diagnose.PcCheckActivity")) {
            Intent AlertIntent = new Intent();
            AlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AlertIntent.setComponent(new ComponentName("com.vivo.doctors", "com.vivo.doctors.diagnose.PcCheckActivity"));
            try {
                context.startActivity(AlertIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.iqoo.engineermode",
                "com.iqoo.engineermode.InfraredTestTab"));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            result = -1;
            e.printStackTrace();
        }
        if (result == -1) {
            intent.setComponent(new ComponentName("com.iqoo.engineermode",
                    "com.iqoo.engineermode.sensor.InfraredTest"));
            try {
                context.startActivity(intent);
                result = 1;
            } catch (Exception e) {
                result = -1;
                e.printStackTrace();
            }
        }
        reportResult(context, detectResult, testid, result);
        mainHandler.sendEmptyMessage(5);
    }

    /**
     * Package root first, sensor subpackage second; the fallback reuses the same intent and flag.
     */
    public static void runElectronicCompassTest(Context context, Handler mainHandler,
            DiagnosticResult detectResult, String testid) {
        Resources res = context.getResources();
        mainHandler.sendEmptyMessage(2);
        PcCheckActivity.setCheckState(0);
        mainHandler.sendEmptyMessage(3);
        mainHandler.sendEmptyMessage(4);
        result = 1;

        if (!isTopActivity(context, "com.vivo.doctors.diagnose.PcCheckActivity")) {
            Intent AlertIntent = new Intent();
            AlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AlertIntent.setComponent(new ComponentName("com.vivo.doctors", "com.vivo.doctors.diagnose.PcCheckActivity"));
            try {
                context.startActivity(AlertIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.iqoo.engineermode",
                "com.iqoo.engineermode.ElectronicCompassTest"));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            result = -1;
            e.printStackTrace();
        }
        if (result == -1) {
            intent.setComponent(new ComponentName("com.iqoo.engineermode",
                    "com.iqoo.engineermode.sensor.ElectronicCompassTest"));
            try {
                context.startActivity(intent);
                result = 1;
            } catch (Exception e) {
                result = -1;
                e.printStackTrace();
            }
        }
        reportResult(context, detectResult, testid, result);
        mainHandler.sendEmptyMessage(5);
    }

    /**
     * Three candidates in order: package root, audio subpackage, then the sound picker in the
     * system settings package. The first success sets the code to 1 and skips the rest.
     */
    public static void runSoundPickerTest(Context context, Handler mainHandler,
            DiagnosticResult detectResult, String testid) {
        Resources res = context.getResources();
        mainHandler.sendEmptyMessage(2);
        PcCheckActivity.setCheckState(0);
        mainHandler.sendEmptyMessage(3);
        mainHandler.sendEmptyMessage(4);
        result = 1;

        if (!isTopActivity(context, "com.vivo.doctors.diagnose.PcCheckActivity")) {
            Intent AlertIntent = new Intent();
            AlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AlertIntent.setComponent(new ComponentName("com.vivo.doctors", "com.vivo.doctors.diagnose.PcCheckActivity"));
            try {
                context.startActivity(AlertIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.iqoo.engineermode",
                "com.iqoo.engineermode.SoundPicker"));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            result = -1;
            e.printStackTrace();
        }
        if (result == -1) {
            intent.setComponent(new ComponentName("com.iqoo.engineermode",
                    "com.iqoo.engineermode.audio.SoundPicker"));
            try {
                context.startActivity(intent);
                result = 1;
            } catch (Exception e) {
                result = -1;
                e.printStackTrace();
            }
        }
        if (result == -1) {
            intent.setComponent(new ComponentName("com.android.settings",
                    "com.android.settings.SoundPicker"));
            try {
                context.startActivity(intent);
                result = 1;
            } catch (Exception e) {
                result = -1;
                e.printStackTrace();
            }
        }

        reportResult(context, detectResult, testid, result);
        mainHandler.sendEmptyMessage(5);
    }

    /**
     * A single explicit launch with no fallback. The button-specific suggestion text depends on
     * the test id passed to reportResult, not on calling this method.
     */
    public static void runButtonTest(Context context, Handler mainHandler,
            DiagnosticResult detectResult, String testid) {
        Resources res = context.getResources();
        mainHandler.sendEmptyMessage(2);
        PcCheckActivity.setCheckState(0);
        mainHandler.sendEmptyMessage(3);
        mainHandler.sendEmptyMessage(4);
        result = 1;

        if (!isTopActivity(context, "com.vivo.doctors.diagnose.PcCheckActivity")) {
            Intent AlertIntent = new Intent();
            AlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AlertIntent.setComponent(new ComponentName("com.vivo.doctors", "com.vivo.doctors.diagnose.PcCheckActivity"));
            try {
                context.startActivity(AlertIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.iqoo.engineermode",
                "com.iqoo.engineermode.ButtonTestScreen"));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            result = -1;
            e.printStackTrace();
        }
        reportResult(context, detectResult, testid, result);
        mainHandler.sendEmptyMessage(5);
    }

    /**
     * Decides from a sysfs file before launching: content "OK" gives -3 with no launch, a missing
     * file gives -1, and otherwise the detect activity starts. reportResult turns -3 into done =
     * false with the SIM alert text.
     */
    public static void runSimDetectTest(Context context, Handler mainHandler,
            DiagnosticResult detectResult, String testid) {
        Resources res = context.getResources();
        mainHandler.sendEmptyMessage(2);
        PcCheckActivity.setCheckState(0);
        mainHandler.sendEmptyMessage(3);
        mainHandler.sendEmptyMessage(4);
        result = 1;

        if (!isTopActivity(context, "com.vivo.doctors.diagnose.PcCheckActivity")) {
            Intent AlertIntent = new Intent();
            AlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AlertIntent.setComponent(new ComponentName("com.vivo.doctors", "com.vivo.doctors.diagnose.PcCheckActivity"));
            try {
                context.startActivity(AlertIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read comes before the existence test, so the content is examined first;
        // "OK".equals(...) is false for a null or any other return, which lets the next branch
        // check whether the file exists at all.
        if ("OK".equals(AppFeature.readFile("/sys/devs_list/card_slot_inserted_check"))) {
            result = -3;
        } else if (!AppFeature.fileExists("/sys/devs_list/card_slot_inserted_check")) {
            result = -1;
        } else {
            intent.setComponent(new ComponentName(
                    "com.iqoo.engineermode", "com.iqoo.engineermode.SimDetectActivity"));

            try {
                context.startActivity(intent);
            } catch (Exception e) {
                result = -1;
                e.printStackTrace();
            }
        }

        reportResult(context, detectResult, testid, result);
        mainHandler.sendEmptyMessage(5);
    }

    /**
     * Requires a wired headset: without one the code is -2, nothing starts, and reportResult
     * reports done = false with the plug-headset text.
     */
    public static void runHeadsetAudioTest(Context context, Handler mainHandler,
            DiagnosticResult detectResult, String testid) {
        Resources res = context.getResources();
        mainHandler.sendEmptyMessage(2);
        PcCheckActivity.setCheckState(0);
        mainHandler.sendEmptyMessage(3);
        mainHandler.sendEmptyMessage(4);
        result = 1;

        if (!isTopActivity(context, "com.vivo.doctors.diagnose.PcCheckActivity")) {
            Intent AlertIntent = new Intent();
            AlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AlertIntent.setComponent(new ComponentName("com.vivo.doctors", "com.vivo.doctors.diagnose.PcCheckActivity"));
            try {
                context.startActivity(AlertIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        boolean isHeadsetPlugIn = audioManager.isWiredHeadsetOn();
        if (!isHeadsetPlugIn) {
            result = -2;
        } else if (isHeadsetPlugIn) {
            intent.setComponent(new ComponentName("com.iqoo.engineermode",
                    "com.iqoo.engineermode.AudioPlayerActivity"));
            // The hifi extra is set before the first attempt and stays on the reused intent, so
            // the fallback also receives it.
            intent.putExtra("hifi", 1);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                result = -1;
                e.printStackTrace();
            }
        }

        // Runs only for -1, which can come only from a failed start in the headset branch; a -2
        // keeps its value and skips the fallback.
        if (result == -1) {
            intent.setComponent(new ComponentName("com.iqoo.engineermode",
                    "com.iqoo.engineermode.audio.AudioPlayerActivity"));
            try {
                context.startActivity(intent);
                result = 1;
            } catch (Exception e) {
                result = -1;
                e.printStackTrace();
            }
        }
        reportResult(context, detectResult, testid, result);
        mainHandler.sendEmptyMessage(5);
    }

    /**
     * Tries four names in order: two in the package root, then the same two in the audio
     * subpackage. Each step runs only when every earlier one threw, and the first success sets the
     * code to 1.
     */
    public static void runEchoTest(Context context, Handler mainHandler,
            DiagnosticResult detectResult, String testid) {
        Resources res = context.getResources();
        mainHandler.sendEmptyMessage(2);
        PcCheckActivity.setCheckState(0);
        mainHandler.sendEmptyMessage(3);
        mainHandler.sendEmptyMessage(4);
        result = 1;

        if (!isTopActivity(context, "com.vivo.doctors.diagnose.PcCheckActivity")) {
            Intent AlertIntent = new Intent();
            AlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AlertIntent.setComponent(new ComponentName("com.vivo.doctors", "com.vivo.doctors.diagnose.PcCheckActivity"));
            try {
                context.startActivity(AlertIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.iqoo.engineermode",
                "com.iqoo.engineermode.MainEchoTestScreen"));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            result = -1;
            e.printStackTrace();
        }
        if (result == -1) {
            intent.setComponent(new ComponentName("com.iqoo.engineermode",
                    "com.iqoo.engineermode.MainEchoTest"));
            try {
                context.startActivity(intent);
                result = 1;
            } catch (Exception e) {
                result = -1;
                e.printStackTrace();
            }
        }

        if (result == -1) {
            intent.setComponent(new ComponentName("com.iqoo.engineermode",
                    "com.iqoo.engineermode.audio.MainEchoTest"));
            try {
                context.startActivity(intent);
                result = 1;
            } catch (Exception e) {
                result = -1;
                e.printStackTrace();
            }
        }
        if (result == -1) {
            intent.setComponent(new ComponentName("com.iqoo.engineermode",
                    "com.iqoo.engineermode.audio.MainEchoTestScreen"));
            try {
                context.startActivity(intent);
                result = 1;
            } catch (Exception e) {
                result = -1;
                e.printStackTrace();
            }
        }

        reportResult(context, detectResult, testid, result);
        mainHandler.sendEmptyMessage(5);
    }

    /**
     * A single explicit launch with no fallback; -1 only if startActivity throws.
     */
    public static void runButtonLightTest(Context context, Handler mainHandler,
            DiagnosticResult detectResult, String testid) {
        Resources res = context.getResources();
        mainHandler.sendEmptyMessage(2);
        PcCheckActivity.setCheckState(0);
        mainHandler.sendEmptyMessage(3);
        mainHandler.sendEmptyMessage(4);
        result = 1;

        if (!isTopActivity(context, "com.vivo.doctors.diagnose.PcCheckActivity")) {
            Intent AlertIntent = new Intent();
            AlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AlertIntent.setComponent(new ComponentName("com.vivo.doctors", "com.vivo.doctors.diagnose.PcCheckActivity"));
            try {
                context.startActivity(AlertIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.iqoo.engineermode",
                "com.iqoo.engineermode.ButtonLightTestScreen"));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            result = -1;
            e.printStackTrace();
        }
        reportResult(context, detectResult, testid, result);
        mainHandler.sendEmptyMessage(5);
    }

    /**
     * Requires the fingerprint package; without it the code is -1 and neither PcCheckActivity nor
     * any test starts, though reportResult still waits. The sensor type from persist.sys.fptype
     * and the Android version pick the first class name, and two fixed class names serve as
     * fallbacks.
     */
    public static void runFingerprintSelfCheckTest(Context context, Handler mainHandler,
            DiagnosticResult detectResult, String testid) {
        Resources res = context.getResources();
        mainHandler.sendEmptyMessage(2);
        PcCheckActivity.setCheckState(0);
        mainHandler.sendEmptyMessage(3);
        mainHandler.sendEmptyMessage(4);
        // The property is read with "0" as its default; "0" matches neither the "1"/"fpc" nor the
        // "2"/"goodix" test, so on the 5.1 path it ends in the -1 branch.
        String fptype = SystemProperties.get("persist.sys.fptype", "0");
        result = 1;

        // The install check runs before PcCheckActivity is brought forward, so nothing is shown on
        // devices without the package.
        if (isPackageInstalled(context, "com.vivo.fingerprint")) {
            if (!isTopActivity(context, "com.vivo.doctors.diagnose.PcCheckActivity")) {
                Intent AlertIntent = new Intent();
                AlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AlertIntent.setComponent(new ComponentName("com.vivo.doctors", "com.vivo.doctors.diagnose.PcCheckActivity"));
                try {
                    context.startActivity(AlertIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // contains("5.1") matches both "5.1" and "5.1.1". "7.0", "8.1", "9", "10" and "11"
            // take the standard class, while "6.0" falls to the common class.
            if (AppFeature.androidVersion.contains("5.1")) {
                if (fptype.equals("1") || fptype.startsWith("fpc")) {
                    intent.setClassName("com.iqoo.engineermode",
                            "com.iqoo.engineermode.fpc.FpcFingerPrintSelfCheckTest");
                } else if (fptype.equals("2") || fptype.startsWith("goodix")) {
                    intent.setClassName("com.iqoo.engineermode",
                            "com.iqoo.engineermode.goodix.GoodixFingerPrintSelftCheckTest");
                } else {
                    // No class is set here, but the start below is still attempted; when it throws
                    // the code stays -1 and the two fallbacks get a chance, so a type such as "0"
                    // can still end at 1 if one of them starts.
                    result = -1;
                }
            } else if (AppFeature.fromVersionSeven(AppFeature.androidVersion)) {
                // setClassName sets the component just as setComponent does, so each later
                // fallback replaces it on the same intent.
                intent.setClassName("com.iqoo.engineermode",
                        "com.iqoo.engineermode.standard.FingerPrintSelfCheckActivity");
            } else {
                intent.setClassName("com.iqoo.engineermode",
                        "com.iqoo.engineermode.common.FingerPrintSelfCheckTest");
            }
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                result = -1;
                e.printStackTrace();
            }

            // Fallbacks run for any -1, whichever branch produced it; the second fallback runs
            // only when the first also threw.
            if (result == -1) {
                intent.setComponent(new ComponentName("com.iqoo.engineermode",
                        "com.iqoo.engineermode.FpcFingerPrintTest"));
                try {
                    context.startActivity(intent);
                    result = 1;
                } catch (Exception e) {
                    result = -1;
                    e.printStackTrace();
                }
            }

            if (result == -1) {
                intent.setComponent(new ComponentName("com.iqoo.engineermode",
                        "com.iqoo.engineermode.FpcFingerPrintTest2"));
                try {
                    context.startActivity(intent);
                    result = 1;
                } catch (Exception e) {
                    result = -1;
                    e.printStackTrace();
                }
            }
        } else {
            result = -1;
        }

        reportResult(context, detectResult, testid, result);
        mainHandler.sendEmptyMessage(5);
    }

    /**
     * Uses the same package gate and first-choice logic as the self-check, plus a model check on
     * the 5.1 path and an extra on the version-seven path. Its fallbacks depend on the sensor
     * type.
     */
    public static void runFingerprintCoverageTest(Context context, Handler mainHandler,
            DiagnosticResult detectResult, String testid) {
        Resources res = context.getResources();
        mainHandler.sendEmptyMessage(2);
        PcCheckActivity.setCheckState(0);
        mainHandler.sendEmptyMessage(3);
        mainHandler.sendEmptyMessage(4);
        String fptype = SystemProperties.get("persist.sys.fptype", "0");
        String model = AppFeature.getProductModel();
        result = 1;

        if (isPackageInstalled(context, "com.vivo.fingerprint")) {
            if (!isTopActivity(context, "com.vivo.doctors.diagnose.PcCheckActivity")) {
                Intent AlertIntent = new Intent();
                AlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AlertIntent.setComponent(new ComponentName("com.vivo.doctors", "com.vivo.doctors.diagnose.PcCheckActivity"));
                try {
                    context.startActivity(AlertIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (AppFeature.androidVersion.contains("5.1")) {
                // When fptype is null on this path no class is set and the code stays 1 until the
                // start below decides it.
                if (fptype != null) {
                    if (fptype.equals("1") || fptype.startsWith("fpc")) {
                        // On the "1"/"fpc" sensor type, one model uses a coverage class in the
                        // package root while other models use the class in the fpc subpackage.
                        if ("PD1523B".equals(model)) {
                            intent.setClassName("com.iqoo.engineermode",
                                "com.iqoo.engineermode.FpcFingerCoverage");
                        } else {
                            intent.setClassName("com.iqoo.engineermode",
                                "com.iqoo.engineermode.fpc.FpcFingerPrintCoverageTest");
                        }
                    } else if (fptype.equals("2") || fptype.startsWith("goodix")) {
                        intent.setClassName("com.iqoo.engineermode",
                                "com.iqoo.engineermode.goodix.GoodixFingerPrintCoverageTest");
                    } else {
                        result = -1;
                    }
                }
            } else if (AppFeature.fromVersionSeven(AppFeature.androidVersion)) {
                // The standard activity receives a test_item extra; since the intent is reused,
                // the extra also travels with every fallback below.
                intent.putExtra("test_item", "fingercoverage_test");
                intent.setClassName("com.iqoo.engineermode",
                        "com.iqoo.engineermode.standard.FingerPrintTestActivity");
            } else {
                intent.setClassName("com.iqoo.engineermode",
                        "com.iqoo.engineermode.common.FingerPrintCoverageTest");
            }
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                result = -1;
                e.printStackTrace();
            }

            // The first fallback runs only for the "2"/"goodix" sensor type; the next only when
            // fptype is exactly "1", not any string starting with "fpc"; the last runs for any
            // failure still left. Example: a type starting with "fpc" whose first start threw
            // skips the first two and lands on the last, while "1" tries the second and then the
            // last.
            if (result == -1 && (fptype.equals("2") || fptype.startsWith("goodix"))) {
                intent.setComponent(new ComponentName("com.iqoo.engineermode",
                        "com.iqoo.engineermode.GoodixFingerCoverage"));
                try {
                    context.startActivity(intent);
                    result = 1;
                } catch (Exception e) {
                    result = -1;
                    e.printStackTrace();
                }
            }

            // equals is called on fptype directly here, so this step, like the one above, assumes
            // fptype is not null.
            if (result == -1 && fptype.equals("1")) {
                intent.setComponent(new ComponentName("com.iqoo.engineermode",
                        "com.iqoo.engineermode.FingerCoverageTest"));
                try {
                    context.startActivity(intent);
                    result = 1;
                } catch (Exception e) {
                    result = -1;
                    e.printStackTrace();
                }
            }

            // Final attempt for every sensor type, including unknown ones; if it throws, -1
            // reaches reportResult.
            if (result == -1) {
                intent.setComponent(new ComponentName("com.iqoo.engineermode",
                        "com.iqoo.engineermode.FpcFingerCoverage"));
                try {
                    context.startActivity(intent);
                    result = 1;
                } catch (Exception e) {
                    result = -1;
                    e.printStackTrace();
                }
            }
        } else {
            result = -1;
        }

        reportResult(context, detectResult, testid, result);
        mainHandler.sendEmptyMessage(5);
    }

    /**
     * A single explicit launch with no fallback; -1 only if startActivity throws, and reportResult
     * still waits on the check state.
     */
    public static void runLcmTest(Context context, Handler mainHandler,
            DiagnosticResult detectResult, String testid) {
        Resources res = context.getResources();
        mainHandler.sendEmptyMessage(2);
        PcCheckActivity.setCheckState(0);
        mainHandler.sendEmptyMessage(3);
        mainHandler.sendEmptyMessage(4);
        result = 1;

        if (!isTopActivity(context, "com.vivo.doctors.diagnose.PcCheckActivity")) {
            Intent AlertIntent = new Intent();
            AlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AlertIntent.setComponent(new ComponentName("com.vivo.doctors", "com.vivo.doctors.diagnose.PcCheckActivity"));
            try {
                context.startActivity(AlertIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.iqoo.engineermode",
                "com.iqoo.engineermode.LcmTestScreen"));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            result = -1;
            e.printStackTrace();
        }
        reportResult(context, detectResult, testid, result);
        mainHandler.sendEmptyMessage(5);
    }

}
