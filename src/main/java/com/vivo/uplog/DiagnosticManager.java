/*
 * Routes a diagnostic request received by an embedded HTTP server to one check routine, chosen by
 * a numeric code taken from the request's query string. One shared manager, obtained through
 * getInstance, owns a single DiagnosticResult that every check receives and fills in, and
 * getResult hands back that same object. handleRequest is synchronized on the manager, so requests
 * through one instance run their checks one after another, each overwriting what the previous
 * check stored. Codes are grouped by hundreds, each hundred going to one helper class, and every
 * helper takes the same four arguments: context, handler, shared result and the code string.
 */
package com.vivo.uplog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerRequestImpl;

import java.util.ArrayList;
import java.util.List;

public class DiagnosticManager {
    private final String tag = "PcDiagnosis";
    List<Object> items;
    Resources resources;
    /**
     * Created lazily by getInstance; the public constructor can still make further managers, each
     * with its own result object.
     */
    private static DiagnosticManager instance = null;
    /**
     * One result object reused for every request: checks write type, content, suggestion and done
     * into it instead of returning a new one, so a reader of getResult sees whatever the most
     * recent check stored.
     */
    public DiagnosticResult result = new DiagnosticResult();

    public DiagnosticManager() {
        items = new ArrayList<>();
    }

    /**
     * Synchronized on the class, so two threads calling at once cannot both see null and each
     * create a manager.
     */
    public static synchronized DiagnosticManager getInstance() {
        if (instance == null) {
            instance = new DiagnosticManager();
        }
        return instance;
    }

    public synchronized void handleRequest(Context context, Handler handler, AsyncHttpServerRequest request) {
        // Refreshed from the caller's context on every request.
        resources = context.getResources();
        String type = null;
        // The cast ties this method to AsyncHttpServerRequestImpl, and any other request
        // implementation raises ClassCastException; a typical status line is "GET /diag?type=101
        // HTTP/1.1".
        String line = ((AsyncHttpServerRequestImpl) request).getStatusLine();
        String[] buff = line.split(" ");
        // Splitting on single spaces puts the request target in the second element, for example
        // "/diag?type=101"; a status line with no space yields one element, and this index throws
        // ArrayIndexOutOfBoundsException.
        String path = buff[1];

        if (path != null) {
            if (path.contains("?")) {
                // Takes the text after the last "?" and then after the last "=", so only the final
                // parameter's value counts and parameter names are ignored: "/d?a=1&type=102"
                // gives "a=1&type=102", then "102".
                String subpath = path.substring(path.lastIndexOf("?") + 1);
                if (subpath != null) {
                    if (subpath.contains("=")) {
                        type = subpath.substring(subpath.lastIndexOf("=") + 1);
                    }
                }
            }
        }

        // With no "?" or no "=" in the target, type stays null, nothing runs and the shared result
        // keeps what the previous request left in it.
        if (type != null) {
            // parseInt throws NumberFormatException for a value such as "abc", or for the empty
            // string left by a trailing "=", and that exception propagates out of handleRequest. A
            // code with no matching case leaves the switch without doing anything. The original
            // string rather than the int is passed on, so checks can store it in result.type.
            switch (Integer.parseInt(type)) {
                case 101:
                    InspectionItems.checkAppAnrRecords(context,handler,result,type);
                    break;
                case 102:
                    InspectionItems.checkAppCrashRecords(context,handler,result,type);
                    break;
                case 103:
                    InspectionItems.checkRoot(context,handler,result,type);
                    break;
                case 104:
                    InspectionItems.checkCpu(context,handler,result,type);
                    break;
                case 105:
                    InspectionItems.checkRam(context,handler,result,type);
                    break;
                case 106:
                    InspectionItems.checkFileSystem(context,handler,result,type);
                    break;
                case 107:
                    InspectionItems.checkSystemSpace(context,handler,result,type);
                    break;
                case 108:
                    InspectionItems.checkStorageUsage(context,handler,result,type);
                    break;
                case 109:
                    InspectionItems.checkMemory(context,handler,result,type);
                    break;
                case 110:
                    InspectionItems.checkAutoBoot(context,handler,result,type);
                    break;
                case 111:
                    InspectionItems.checkThirdPartySecurity(context,handler,result,type);
                    break;
                case 112:
                    InspectionItems.checkSystemUpdate(context,handler,result,type);
                    break;
                // Codes in the 300s go to ThermalInspector; no case handles a 200s code.
                case 301:
                    ThermalInspector.checkCpuTemperature(context,handler,result,type);
                    break;
                case 302:
                    ThermalInspector.checkNormalStatus(context,handler,result,type);
                    break;
                case 303:
                    ThermalInspector.checkBoardTemperature(context,handler,result,type);
                    break;
                case 401:
                    PowerDiagnostic.checkPowerRank(context,handler,result,type);
                    break;
                case 402:
                    PowerDiagnostic.checkPowerUsageInfo(context,handler,result,type);
                    break;
                case 403:
                    PowerDiagnostic.checkPowerUsageTitle(context,handler,result,type);
                    break;
                case 404:
                    PowerDiagnostic.checkPowerSave(context,handler,result,type);
                    break;
                case 501:
                    DataUsageChecker.checkPowerUsage(context,handler,result,type);
                    break;
                case 502:
                    DataUsageChecker.checkDataReject(context,handler,result,type);
                    break;
                case 601:
                    DiagnoseChecks.checkStorage(context,handler,result,type);
                    break;
                case 602:
                    DiagnoseChecks.checkEmmc(context,handler,result,type);
                    break;
                case 603:
                    DiagnoseChecks.checkImei(context,handler,result,type);
                    break;
                case 604:
                    DiagnoseChecks.checkRadio(context, handler, result, type);
                    break;
                // Codes 701 through 726 each start one EngineerTestLauncher routine, one code per
                // routine in consecutive order.
                case 701:
                    EngineerTestLauncher.runMotorTest(context,handler,result,type);
                    break;
                case 702:
                    EngineerTestLauncher.runMultipleTest(context,handler,result,type);
                    break;
                case 703:
                    EngineerTestLauncher.runVirtualKeyTest(context,handler,result,type);
                    break;
                case 704:
                    EngineerTestLauncher.runBackCameraTest(context,handler,result,type);
                    break;
                case 705:
                    EngineerTestLauncher.runSubCameraTest(context,handler,result,type);
                    break;
                case 706:
                    EngineerTestLauncher.runFrontCameraTest(context,handler,result,type);
                    break;
                case 707:
                    EngineerTestLauncher.runDualChargingLightsTest(context,handler,result,type);
                    break;
                case 708:
                    EngineerTestLauncher.runFrontFlashTest(context,handler,result,type);
                    break;
                case 709:
                    EngineerTestLauncher.runSimulateCallTest(context,handler,result,type);
                    break;
                case 710:
                    EngineerTestLauncher.runSoundPickerTest(context,handler,result,type);
                    break;
                case 711:
                    EngineerTestLauncher.runButtonTest(context,handler,result,type);
                    break;
                case 712:
                    EngineerTestLauncher.runEchoTest(context,handler,result,type);
                    break;
                case 713:
                    EngineerTestLauncher.runFingerprintCoverageTest(context,handler,result,type);
                    break;
                case 714:
                    EngineerTestLauncher.runFingerprintSelfCheckTest(context,handler,result,type);
                    break;
                case 715:
                    EngineerTestLauncher.runSimDetectTest(context,handler,result,type);
                    break;
                case 716:
                    EngineerTestLauncher.runHeadsetAudioTest(context,handler,result,type);
                    break;
                case 717:
                    EngineerTestLauncher.runInfraredCalibrationTest(context,handler,result,type);
                    break;
                case 718:
                    EngineerTestLauncher.runInfraredTest(context,handler,result,type);
                    break;
                case 719:
                    EngineerTestLauncher.runLightSensorCalibration(context,handler,result,type);
                    break;
                case 720:
                    EngineerTestLauncher.runLightSensorTest(context,handler,result,type);
                    break;
                case 721:
                    EngineerTestLauncher.runBackLightTest(context,handler,result,type);
                    break;
                case 722:
                    EngineerTestLauncher.runElectronicCompassTest(context,handler,result,type);
                    break;
                case 723:
                    EngineerTestLauncher.runGSensorTest(context,handler,result,type);
                    break;
                case 724:
                    EngineerTestLauncher.runGyroscopeTest(context,handler,result,type);
                    break;
                case 725:
                    EngineerTestLauncher.runButtonLightTest(context,handler,result,type);
                    break;
                case 726:
                    EngineerTestLauncher.runLcmTest(context,handler,result,type);
                    break;
            }
        }
    }

    /**
     * Returns the live shared object, not a copy, so its fields change if another request runs
     * after the caller obtains it.
     */
    public DiagnosticResult getResult() {
        return result;
    }

    /**
     * Inner non-static class, so each instance belongs to a manager; content and suggestion start
     * as empty strings and done as false until a check sets them.
     */
    public class DiagnosticResult {
        String type;
        String content = "";
        String suggestion = "";
        boolean done;
    }

}
