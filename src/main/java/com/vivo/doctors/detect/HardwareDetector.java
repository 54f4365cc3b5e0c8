/*
 * Runs the hardware part of a scan. It gathers crash and ANR counts, times a recursive CPU
 * workload, unpacks a memtest binary from the app assets into /data and runs it many times. It
 * then stores pass/fail codes under "cpu" and "ram" in the "cpuramstab" preferences. detect()
 * drives the full sequence and reports progress through the Handler, while runCpuOnly() and
 * runRamOnly() each run one half. Both tests write into cpuResult and ramResult, which start at 1
 * and are only ever set to -1, so a failure persists for the object's lifetime. copyAssets must
 * run before runMemtest, because the test executes the copied file.
 */
package com.vivo.doctors.detect;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.vivo.doctors.crashlog.CrashAnrCollector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class HardwareDetector implements Detectable {
    private final String TAG = "HardwareDetect";
    public boolean enabled = true;
    public Context context;
    public boolean running = true;
    /**
     * Replaced by the collector's results each time detect() runs.
     */
    public HashMap<String, Integer> crashCounts;
    public HashMap<String, Integer> anrCounts;
    private Handler handler;
    private final int maxDepth = 2;
    long startTime = 0;
    long endTime = 0;
    int runCount = 0;
    /**
     * Indexed by runCount, so the two benchmark runs fill slots 1 and 2 and slot 0 stays zero.
     */
    long[] timings = new long[3];
    long averageTime = 0;
    /**
     * 1 means pass and -1 means fail; nothing here sets a result back to 1.
     */
    int cpuResult = 1;
    int ramResult = 1;

    public HardwareDetector() {
        this.context = SystemServices.getInstance().getContext();
        crashCounts = new HashMap<>();
        anrCounts = new HashMap<>();
    }

    /**
     * detect() sends messages through handler, so only objects built with this constructor can run
     * detect(); the no-arg constructor leaves handler null.
     */
    public HardwareDetector(Handler handler) {
        this();
        this.handler = handler;
    }

    /**
     * Recursive workload used as the CPU benchmark: each num above 2 sums the products over every
     * split into depth and num - depth. With maxDepth of at least 2 this gives f(1)=1, f(2)=2,
     * f(3)=1*2+2*1=4 and f(4)=4+4+4=12. maxDepth only matters at num 2.
     */
    private int countPartitions(int num, int maxDepth) {
        switch (num) {
            case 2:
                return maxDepth >= 2 ? 2 : 1;
            case 1:
                return 1;
            default:
                int totalSum = 0;
                for (int depth = 1; depth < num; depth++) {
                    totalSum += countPartitions(depth, maxDepth) * countPartitions(num - depth, maxDepth);
                }
                return totalSum;
        }
    }

    /**
     * Mirrors an asset path into /data/<path> recursively: a path that lists children is treated
     * as a directory and recreated, and anything else is opened and copied byte for byte. An
     * IOException is printed and ends that branch.
     */
    private void copyAssets(Context context, String path) {
        File saveDir;
        try {
            String[] files = context.getAssets().list(path);
            if (files.length > 0) {
                saveDir = new File("/data/" + path);
                saveDir.mkdirs();
                for (String file : files) {
                    String fileName = path + "/" + file;
                    copyAssets(this.context, fileName);
                    // 47 is the '/' character, so this sets path to the directory part of
                    // fileName, which is the same directory, and the next child is built from it.
                    path = fileName.substring(0, fileName.lastIndexOf(47));
                }
                return;
            }
            // AssetManager.list returns an empty array for a plain file, which is how leaves reach
            // this copy.
            InputStream input = context.getAssets().open(path);
            saveDir = new File("/data/" + path);
            FileOutputStream stream = new FileOutputStream(saveDir);
            byte[] buffer = new byte[1024];
            while (true) {
                int size = input.read(buffer);
                if (size != -1) {
                    stream.write(buffer, 0, size);
                } else {
                    input.close();
                    stream.close();
                    return;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Times two batches of 100 countPartitions(9, 7) calls. After each batch it compares that
     * batch's time with the running average and sets cpuResult to -1 on a large slowdown, stopping
     * early.
     */
    private void runCpuBenchmark() {
        int cpuTestLoopCount = 0;
        int i;
        while (true) {
            if (cpuTestLoopCount < 2) {
                this.startTime = System.currentTimeMillis();
                for (i = 0; i < 100; i++) {
                    countPartitions(9, 7);
                }
                this.endTime = System.currentTimeMillis();
                this.runCount++;
                this.timings[this.runCount] = this.endTime - this.startTime;
                if (this.runCount == 1) {
                    this.averageTime = this.timings[1];
                } else {
                    // On the second run this adds timings[1] to the average already holding it, so
                    // with a first run of t the average becomes (t + t) / 2 = t.
                    for (i = 1; i < this.runCount; i++) {
                        this.averageTime += this.timings[i];
                    }
                    this.averageTime /= this.runCount;
                }
                // The CPU counts as unstable when the last run deviates too far from the average
                if (this.averageTime != 0 && Math.abs(this.timings[this.runCount] / this.averageTime - 1.0f) > 1.0f) {
                    // The long division truncates, so only a slowdown trips this. With an average
                    // of 10 ms, a 30 ms run gives 3 - 1 = 2 > 1 and fails. A 29 ms run gives 2 - 1
                    // = 1, and a 5 ms run gives |0 - 1| = 1, so both pass. A zero average (first
                    // run under 1 ms) skips the check.
                    this.cpuResult = -1;
                    break;
                }
                cpuTestLoopCount++;
            } else {
                break;
            }
        }
    }

    /**
     * Runs the copied memtest binary with arguments "3K" and "1" up to 2 × 100 times. It scans
     * each run's standard output and sets ramResult to -1 on the first line containing "FAILURE",
     * then leaves both loops.
     */
    private void runMemtest() {
        Process process1 = null;
        Process process2 = null;
        try {
            ArrayList<String> cmdLine = new ArrayList<>();
            cmdLine.add("chmod");
            cmdLine.add("755");
            cmdLine.add("/data/memtest/memtest");
            // Makes the file written by copyAssets executable before it is launched; waitFor keeps
            // the test from starting before chmod finishes.
            process1 = Runtime.getRuntime().exec(cmdLine.toArray(new String[cmdLine.size()]));
            process1.waitFor();
            Log.i(TAG, "ram diagnose");
            ArrayList<String> arguments = new ArrayList<>();
            arguments.add("/data/memtest/memtest");
            arguments.add("3K");
            arguments.add("1");
            BufferedReader reader = null;
            int i = 0;
            while (i < 2) {
                int j = 0;
                while (j < 100) {
                    process2 = Runtime.getRuntime().exec(arguments.toArray(new String[arguments.size()]));
                    reader = new BufferedReader(new InputStreamReader(process2.getInputStream()));
                    while (true) {
                        String result = reader.readLine();
                        if (result == null) {
                            break;
                        } else if (result.contains("FAILURE")) {
                            this.ramResult = -1;
                            break;
                        }
                    }
                    if (this.ramResult == -1) {
                        break;
                    }
                    j++;
                }
                if (this.ramResult == -1) {
                    break;
                }
                i++;
            }
            if (reader != null) {
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as a failed exec or read, is recorded as a RAM failure rather
            // than a pass.
            this.ramResult = -1;
        } finally {
            if (process1 != null) {
                process1.destroy();
            }
            if (process2 != null) {
                process2.destroy();
            }
        }
    }

    /**
     * Sends what-code 24, then 37 with a ScanProgress from 55 to 40, runs the crash/ANR
     * collection, CPU and RAM tests in order, and saves both results. It then sends 38 and stores
     * a new time estimate.
     */
    @Override
    public void detect() {
        handler.sendEmptyMessage(24);
        SharedPreferences prefs = SystemServices.getInstance().getContext().getSharedPreferences("scan", 0);
        SharedPreferences.Editor editor = prefs.edit();
        long estimatedMillis = prefs.getLong("hardware_time", 0);
        ScanProgress info = new ScanProgress();
        info.progressStart = 55;
        info.progressEnd = 40;
        // With no stored estimate, or a non-positive one, the progress step assumes 500 ms.
        info.estimatedMillis = estimatedMillis > 0 ? estimatedMillis : 500L;
        Log.d("Hardware", "time is " + estimatedMillis);
        Message msg = handler.obtainMessage(37, info);
        handler.sendMessage(msg);
        long startTime = System.currentTimeMillis();
        CrashAnrCollector mQuery = new CrashAnrCollector(context);
        crashCounts = mQuery.collectCrashes();
        anrCounts = mQuery.collectAnrs();
        runCpuBenchmark();
        copyAssets(SystemServices.getInstance().getContext(), "memtest");
        runMemtest();
        SharedPreferences.Editor hardwareResultEditor = context.getSharedPreferences("cpuramstab", 0)
                .edit();
        hardwareResultEditor.putInt("cpu", cpuResult);
        hardwareResultEditor.putInt("ram", ramResult);
        hardwareResultEditor.commit();
        handler.sendEmptyMessage(38);
        // The stored value is the elapsed time divided by 15, so a 3000 ms run saves 200 for the
        // next scan's estimate.
        editor.putLong("hardware_time",
                (System.currentTimeMillis() - startTime) / 15L);
        editor.commit();
    }

    /**
     * Writes only the "cpu" key, leaving any stored "ram" value as it was.
     */
    public void runCpuOnly() {
        runCpuBenchmark();
        SharedPreferences.Editor cpuOnlyEditor = this.context.getSharedPreferences("cpuramstab", 0)
                .edit();
        cpuOnlyEditor.putInt("cpu", cpuResult);
        cpuOnlyEditor.commit();
    }

    /**
     * Copies the assets first because runMemtest executes /data/memtest/memtest; only the "ram"
     * key is written.
     */
    public void runRamOnly() {
        copyAssets(SystemServices.getInstance().getContext(), "memtest");
        runMemtest();

        SharedPreferences.Editor ramOnlyEditor = this.context.getSharedPreferences("cpuramstab", Context.MODE_PRIVATE)
                .edit();
        ramOnlyEditor.putInt("ram", ramResult);
        ramOnlyEditor.commit();
    }
}
