package com.vivo.uplog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class DiagnosticManager {
    private final String tag = "PcDiagnosis";
    List<Object> items;
    Resources resources;
    private static DiagnosticManager instance = null;
    public DiagnosticResult result = new DiagnosticResult();

    public DiagnosticManager() {
        items = new ArrayList<>();
    }

    public static DiagnosticManager getInstance() {
        if (instance == null) {
            instance = new DiagnosticManager();
        }
        return instance;
    }

    public synchronized void handleRequest(Context context, Handler handler, com.b.a.c.c.b request) {
        resources = context.getResources();
        String type = null;
        String line = ((com.b.a.c.c.c) request).c();
        String[] buff = line.split(" ");
        String path = buff[1];

        if (path != null) {
            if (path.contains("?")) {
                String subpath = path.substring(path.lastIndexOf("?") + 1);
                if (subpath != null) {
                    if (subpath.contains("=")) {
                        type = subpath.substring(subpath.lastIndexOf("=") + 1);
                    }
                }
            }
        }

        if (type != null) {
            switch (Integer.parseInt(type)) {
                case 101:
                    InspectionItems.checkAllItems(context,handler,result,type);
                    break;
                case 102:
                    InspectionItems.checkOpenEnv(context,handler,result,type);
                    break;
                case 103:
                    InspectionItems.checkRoot(context,handler,result,type);
                    break;
                case 104:
                    InspectionItems.checkStorage(context,handler,result,type);
                    break;
                case 105:
                    InspectionItems.checkExtSdcard(context,handler,result,type);
                    break;
                case 106:
                    InspectionItems.checkRam(context,handler,result,type);
                    break;
                case 107:
                    InspectionItems.checkLauncher(context,handler,result,type);
                    break;
                case 108:
                    InspectionItems.checkThirdPartyApps(context,handler,result,type);
                    break;
                case 109:
                    InspectionItems.checkBuiltInApps(context,handler,result,type);
                    break;
                case 110:
                    InspectionItems.checkHelpFile(context,handler,result,type);
                    break;
                case 111:
                    InspectionItems.checkIdleApps(context,handler,result,type);
                    break;
                case 112:
                    InspectionItems.checkWhiteApps(context,handler,result,type);
                    break;
                case 301:
                    ThermalInspector.checkTemperature(context,handler,result,type);
                    break;
                case 302:
                    ThermalInspector.checkCurrent(context,handler,result,type);
                    break;
                case 303:
                    ThermalInspector.checkShutdown(context,handler,result,type);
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
                    DataUsageChecker.checkIdleTraffic(context,handler,result,type);
                    break;
                case 502:
                    DataUsageChecker.checkSim(context,handler,result,type);
                    break;
                case 601:
                    DiagnoseChecks.checkSystem(context,handler,result,type);
                    break;
                case 602:
                    DiagnoseChecks.checkTotalListMem(context,handler,result,type);
                    break;
                case 603:
                    DiagnoseChecks.checkModel(context,handler,result,type);
                    break;
                case 604:
                    DiagnoseChecks.checkBattery(context, handler, result, type);
                    break;
                case 701:
                    EngineerTestLauncher.testRunningService(context,handler,result,type);
                    break;
                case 702:
                    EngineerTestLauncher.testEmmc(context,handler,result,type);
                    break;
                case 703:
                    EngineerTestLauncher.testTdr(context,handler,result,type);
                    break;
                case 704:
                    EngineerTestLauncher.testAudio(context,handler,result,type);
                    break;
                case 705:
                    EngineerTestLauncher.testBreathLight(context,handler,result,type);
                    break;
                case 706:
                    EngineerTestLauncher.testCsc(context,handler,result,type);
                    break;
                case 707:
                    EngineerTestLauncher.testFlashlight(context,handler,result,type);
                    break;
                case 708:
                    EngineerTestLauncher.testNfc(context,handler,result,type);
                    break;
                case 709:
                    EngineerTestLauncher.testSensor(context,handler,result,type);
                    break;
                case 710:
                    EngineerTestLauncher.testElf(context,handler,result,type);
                    break;
                case 711:
                    EngineerTestLauncher.testLcdCount(context,handler,result,type);
                    break;
                case 712:
                    EngineerTestLauncher.testSimModem(context,handler,result,type);
                    break;
                case 713:
                    EngineerTestLauncher.testVibrator(context,handler,result,type);
                    break;
                case 714:
                    EngineerTestLauncher.testVd(context,handler,result,type);
                    break;
                case 715:
                    EngineerTestLauncher.testKeySensitivity(context,handler,result,type);
                    break;
                case 716:
                    EngineerTestLauncher.testLcd(context,handler,result,type);
                    break;
                case 717:
                    EngineerTestLauncher.testCamera(context,handler,result,type);
                    break;
                case 718:
                    EngineerTestLauncher.testCCamera(context,handler,result,type);
                    break;
                case 719:
                    EngineerTestLauncher.test10dRatio(context,handler,result,type);
                    break;
                case 720:
                    EngineerTestLauncher.test10Index(context,handler,result,type);
                    break;
                case 721:
                    EngineerTestLauncher.testUfs(context,handler,result,type);
                    break;
                case 722:
                    EngineerTestLauncher.checkLog(context,handler,result,type);
                    break;
                case 723:
                    EngineerTestLauncher.calibrateAcc(context,handler,result,type);
                    break;
                case 724:
                    EngineerTestLauncher.calibrateGyro(context,handler,result,type);
                    break;
                case 725:
                    EngineerTestLauncher.launchOtherApp(context,handler,result,type);
                    break;
                case 726:
                    EngineerTestLauncher.testVbWatchdog(context,handler,result,type);
                    break;
            }
        }
    }

    public DiagnosticResult getResult() {
        return result;
    }

    public class DiagnosticResult {
        String type;
        String content = "";
        String suggestion = "";
        boolean done;
    }

}
