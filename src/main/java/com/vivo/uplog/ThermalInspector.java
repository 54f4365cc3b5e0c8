/*
 * Reports temperatures read from kernel thermal zone directories under thermalDir, plus a fixed
 * normal status. Each temperature check lists the zone subdirectories and reads each zone's type
 * file through readFirstLine to find the wanted zone. It then reads that zone's temp file and
 * turns the raw integer into a one-decimal string. On the normal path it sends handler messages 2,
 * then 3 and 4, then 5 around filling type, done, content and suggestion of the caller's
 * DiagnosticResult. Both temperature checks read the mutable static thermalDir, so changing it
 * redirects both.
 */
package com.vivo.uplog;

import android.content.Context;
import android.os.Handler;
import android.os.SystemProperties;

import com.vivo.doctors.R;
import com.vivo.uplog.DiagnosticManager.DiagnosticResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;

public class ThermalInspector {

    /** The phone's thermal zones; a setting, so that a run can give its own. */
    public static String thermalDir = "/sys/class/thermal/";

    /**
     * Returns the file's first line, or null if the file is missing, unreadable or empty. Any
     * exception is printed and swallowed.
     */
    private static String readFirstLine(String path) {
        String line = null;
        try {
            File file = new File(path);

            BufferedReader reader = new BufferedReader(new FileReader(file));
            line = reader.readLine();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            line = null;
        }

        {
            return line;
        }
    }

    /**
     * Uses the zone whose type file reads exactly "battery". When several zones match, the last
     * one in listing order wins, because the index is overwritten.
     */
    public static void checkCpuTemperature(Context context, Handler inspectingHandle, DiagnosticResult info, String key) {

        inspectingHandle.sendEmptyMessage(2);

        String strCpu = null;

        do {
            String cpuTabString = null;
            String platform = SystemProperties.get("ro.vivo.product.platform");
            File f = null;
            String cputab_path_temp = thermalDir;
            String cputab_temp[] = null;
            String cpuTabType = "";
            int cpu_tempnode_path = -1;
            f = new File(cputab_path_temp);
            strCpu = context.getResources().getString(R.string.normal);
            // If the directory is absent, no zone is chosen and the reported value falls to
            // "32.6".
            if (f.exists() && f.isDirectory()) {

                File[] fl = f.listFiles();
                // An empty or unlistable directory returns at once. Messages 3, 4 and 5 are never
                // sent and info is left untouched.
                if (fl == null || fl.length == 0) {
                    return;
                }
                // The array runs parallel to the listing. Slots for non-directories stay null, but
                // the chosen index always points at a directory slot.
                cputab_temp = new String[fl.length];
                int iIndex = cputab_path_temp.length();
                for (int i = 0; i < fl.length; i++) {
                    if (fl[i].isDirectory()) {
                        String name = fl[i].getAbsolutePath();
                        cputab_temp[i] = name + "/temp";
                        String nameType = name + "/type";
                        cpuTabType = readFirstLine(nameType);
                        if ("battery".equals(cpuTabType)) {
                            cpu_tempnode_path = i;
                        }
                    }

                }
            }
            // A missing or unreadable temp file becomes "-99". That parses as -99.0 below and is
            // then replaced by "32.6" because it is negative.
            try {
                if (cpu_tempnode_path >= 0) {
                    cpuTabString = readFirstLine(cputab_temp[cpu_tempnode_path]);
                }
                if (cpuTabString == null) {
                    cpuTabString = "-99";
                }
                int cpuTabValue = Integer.parseInt(cpuTabString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cpuTabString == null || cpu_tempnode_path < 0) {
                strCpu = "32.6";
            } else {
                // Raw values under 1000 are taken as degrees and larger ones as millidegrees. For
                // example, 38 gives "38.0", and 38500 × 0.001 gives "38.5". Both platform branches
                // scale the same way. Locale.US keeps a dot as the decimal separator so
                // Float.parseFloat can read the result back.
                if (platform.startsWith("MTK")) {
                    if (Integer.parseInt(cpuTabString) < 1000) {
                        strCpu = String.format(Locale.US, "%.1f", Integer.parseInt(cpuTabString) * 1.0f);
                    } else {
                        strCpu = String.format(Locale.US, "%.1f", Integer.parseInt(cpuTabString) * 0.001f);
                    }
                    if (Float.parseFloat(strCpu) < 0) {
                        strCpu = "32.6";
                    }
                } else {
                    if (Integer.parseInt(cpuTabString) < 1000) {
                        strCpu = String.format(Locale.US, "%.1f", Integer.parseInt(cpuTabString) * 1.0f);
                    } else {
                        strCpu = String.format(Locale.US, "%.1f", Integer.parseInt(cpuTabString) * 0.001f);
                    }
                    if (Float.parseFloat(strCpu) < 0) {
                        strCpu = "32.6";
                    }
                }
            }

            inspectingHandle.sendEmptyMessage(3);
            inspectingHandle.sendEmptyMessage(4);

            info.type = key;
            info.done = true;
            info.content = strCpu;

            info.suggestion = "";
        } while (false);

        inspectingHandle.sendEmptyMessage(5);
    }

    /**
     * Selects the last zone in listing order whose type is one of case_therm, board_therm,
     * quiet_therm or mtktsAP. Everything else follows checkCpuTemperature: the same early return
     * on an empty listing, "-99" for an unreadable file, the 1000 split between degrees and
     * millidegrees, and "32.6" when no zone is found or the reading is negative.
     */
    public static void checkBoardTemperature(Context context, Handler inspectingHandle, DiagnosticResult info, String key) {

        inspectingHandle.sendEmptyMessage(2);

        String strBoard = null;

        do {
            String boardTabString = null;
            String boardTabType = "";
            String platform = SystemProperties.get("ro.vivo.product.platform");
            File f = null;
            String boardpath = thermalDir;
            String boardTabPath[] = null;
            int boardTabPathNum = -1;
            f = new File(boardpath);
            strBoard = context.getResources().getString(R.string.normal);
            if (f.exists() && f.isDirectory()) {

                File[] fl = f.listFiles();
                if (fl == null || fl.length == 0) {
                    return;
                }
                boardTabPath = new String[fl.length];
                int iIndex = boardpath.length();
                for (int i = 0; i < fl.length; i++) {
                    if (fl[i].isDirectory()) {
                        String name = fl[i].getAbsolutePath();
                        boardTabPath[i] = name + "/temp";
                        String nameType = name + "/type";
                        boardTabType = readFirstLine(nameType);
                        // The null check covers readFirstLine failures. String.matches must match
                        // the whole line, so a type that only contains one of these names is not
                        // selected.
                        if (boardTabType != null && boardTabType.matches("case_therm|board_therm|quiet_therm|mtktsAP")) {
                            boardTabPathNum = i;
                        }
                    }

                }
            }
            try {
                if (boardTabPathNum >= 0) {
                    boardTabString = readFirstLine(boardTabPath[boardTabPathNum]);
                }
                if (boardTabString == null) {
                    boardTabString = "-99";
                }
                int boardTabValue = Integer.parseInt(boardTabString);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (boardTabString == null || boardTabPathNum < 0) {
                strBoard = "32.6";
            } else {
                if (platform.startsWith("MTK")) {
                    if (Integer.parseInt(boardTabString) < 1000) {
                        strBoard = String.format(Locale.US, "%.1f", Integer.parseInt(boardTabString) * 1.0f);
                    } else {
                        strBoard = String.format(Locale.US, "%.1f", Integer.parseInt(boardTabString) * 0.001f);
                    }
                    if (Float.parseFloat(strBoard) < 0) {
                        strBoard = "32.6";
                    }
                } else {
                    if (Integer.parseInt(boardTabString) < 1000) {
                        strBoard = String.format(Locale.US, "%.1f", Integer.parseInt(boardTabString) * 1.0f);
                    } else {
                        strBoard = String.format(Locale.US, "%.1f", Integer.parseInt(boardTabString) * 0.001f);
                    }
                    if (Float.parseFloat(strBoard) < 0) {
                        strBoard = "32.6";
                    }
                }
            }

            inspectingHandle.sendEmptyMessage(3);
            inspectingHandle.sendEmptyMessage(4);

            info.type = key;
            info.done = true;
            info.content = strBoard;

            info.suggestion = "";
        } while (false);

        inspectingHandle.sendEmptyMessage(5);
    }

    /**
     * Always reports the normal resource string with an empty suggestion and reads no sensor.
     */
    public static void checkNormalStatus(Context context, Handler inspectingHandle, DiagnosticResult info, String key) {

        inspectingHandle.sendEmptyMessage(2);

        do {
            String strTemp = context.getResources().getString(R.string.normal);

            inspectingHandle.sendEmptyMessage(3);
            inspectingHandle.sendEmptyMessage(4);

            info.type = key;
            info.done = true;
            info.content = strTemp;

            info.suggestion = "";
        } while (false);

        inspectingHandle.sendEmptyMessage(5);
    }
}
