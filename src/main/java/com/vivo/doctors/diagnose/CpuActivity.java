/*
 * Runs a one-time hardware stability check of CPU, RAM and GPU and shows live results on screen. A
 * worker thread started in onResume runs runTests, which goes through the phases in order: CPU
 * timing rounds, a RAM test that runs a copied memtest binary, then GPU benchmarks launched as
 * Kubench activities for a result. The worker and the result callbacks share counters and status
 * fields with uiHandler and post numbered messages to it; the handler rewrites the matching
 * TextViews on the thread that built the activity. The back button, Back key or Home key set
 * exitFlag and stopped, which every loop checks so the phases end early.
 */
package com.vivo.doctors.diagnose;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vivo.doctors.R;
import com.vivo.doctors.datareport.AppLifecycleReporter;
import com.vivo.doctors.detect.DeviceInfo;
import com.vivo.doctors.kubench.BenchTest;
import com.vivo.doctors.kubench.CpuBenchTest;
import com.vivo.doctors.kubench.Kubench;
import com.vivo.doctors.ui.titlebar.CommonTitle;
import com.vivo.doctors.util.ShellUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;

public class CpuActivity extends Activity {

    final String tag = "CpuActivity";
    /**
     * Runs runTests once; a Thread can be started only once, which onResume relies on.
     */
    private Thread worker;
    private Handler uiHandler;
    private String cpuFreq;
    private String temperature;
    private String cpuCores;
    private ProgressBar pb;
    private ProgressBar ramPb;
    /**
     * Counts finished CPU rounds and also serves as the index into durations, starting at 1.
     */
    int cpuRuns = 0;
    int ramRuns = 0;
    /**
     * Set to 1 on exit, together with stopped; the CPU loop checks both between calls.
     */
    int exitFlag = 0;
    long startTime = 0;
    long endTime = 0;
    final int loopCount = CpuBenchTest.RUN_COUNT;
    /**
     * One slot larger than loopCount because runs are stored from index 1, so index 0 is never
     * written.
     */
    long durations[] = new long[loopCount + 1];
    long averageDuration = 0;
    /**
     * Status fields hold 1 for normal and are set to -1 when a check fails; the handler then shows
     * the unusual text.
     */
    int cpuStatus = 1;
    int gpuStatus = 1;
    /**
     * Cleared by a RAM failure; message 5 then also marks the CPU stability label unusual.
     */
    Boolean cpuNormal = true;
    TextView memView = null;
    String totalMem = null;
    String unusedMem = null;
    int ramStatus = 1;
    public LinkedList<BenchTest> tests;
    public BenchTest defaultTest;
    /**
     * Frame-rate samples, one per GPU run, filled in runTestList.
     */
    float fpsSamples[] = new float[CpuBenchTest.RUN_COUNT];
    float gpuFps = 0;
    int gpuRuns = 0;

    private boolean stopped = false;

    // Recursive busy work used as the CPU load.
    private int countWays(int n, int m) {
        int ways = 1;
        if (n == 1) {
            return ways;
        }
        else if (n == 2) {
            if (m >= 2)
                return 2;
            else
                return 1;
        }
        else {
            // m only matters in the n == 2 base case; for larger n every split into step and n -
            // step is multiplied and summed, so n = 3 gives 2*1 + 1*2 = 4, and the number of
            // recursive calls grows steeply with n, which makes n = 13 a measurable load.
            ways = 0;
            for (int step = 1; step < n; step++) {
                ways += countWays(n - step, m) * countWays(step, m);
            }
        }
        return ways;
    }

    /**
     * Fixed phase order: message 0 fills every label, the CPU test runs, memtest is copied, the
     * RAM test runs, and after a pause the GPU phase starts. Messages 3, 6 and 1 are posted only
     * when the user has not exited.
     */
    private void runTests() {
        readCpuInfo();
        totalMem = readTotalMem();
        unusedMem = readUnusedMem();
        uiHandler.sendEmptyMessage(0);
        runCpuTest();
        if (exitFlag == 0) {
            uiHandler.sendEmptyMessage(3);
        }
        // The RAM test executes /data/memtest/memtest, so this copy must come before runRamTest.
        copyAsset("memtest");
        SystemClock.sleep(1000);
        if (exitFlag == 0) {
            uiHandler.sendEmptyMessage(6);
        }
        runRamTest();
        if (exitFlag == 0) {
            uiHandler.sendEmptyMessage(1);
        }
        SystemClock.sleep(2000);
        runGpuTest();
    }

    // Copies an asset file or folder to the same path under /data/.
    private void copyAsset(String path) {
        try {
            // AssetManager.list returns an empty array for a plain file, so a non-empty result is
            // treated as a directory and recursed into.
            String[] filenames = getAssets().list(path);
            if(filenames.length > 0){
                File file = new File("/data/" + path);
                file.mkdirs();
                for(String filename : filenames) {
                    copyAsset(path + "/" + filename);
                    // Recomputes the parent of the child path, which equals the directory path
                    // itself, so the next child is built from the same directory.
                    path = (path + "/" + filename).substring(0, (path + "/" + filename).lastIndexOf('/'));
                }
            } else {
                InputStream myInput = getAssets().open(path);
                // Any IOException is printed and the copy of that entry is abandoned.
                FileOutputStream myOutput = new FileOutputStream(new File("/data/" + path));

                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) != -1) {
                    myOutput.write(buffer, 0, length);
                }

                myInput.close();
                myOutput.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of loopCount rounds calls countWays 100 times, and each call moves pb forward one step.
     * The bar is reset at 100 in every round but the last, so it ends full. The round time is then
     * compared with the running average.
     */
    private void runCpuTest() {
        for (int i = 0; i < loopCount && !stopped; i++) {
            startTime = System.currentTimeMillis();
            for (int t = 0; t < 100 && !stopped; t++) {
                countWays(13, 10);
                if (pb.getProgress() < 100) {
                    pb.setProgress(pb.getProgress() + 1);
                }
                if (pb.getProgress() == 100 && (i != (loopCount - 1))) {
                    pb.setProgress(0);
                }
                if (exitFlag == 1) {
                    break;
                }
            }
            if (exitFlag == 1) {
                break;
            }
            endTime = System.currentTimeMillis();
            if (exitFlag != 1) {
                cpuRuns++;
                // Stores the round time in milliseconds at index cpuRuns, which has already been
                // incremented.
                durations[cpuRuns] = endTime - startTime;
                if (cpuRuns == 1) {
                    averageDuration = durations[1];
                }
                else {
                    // Adds the earlier rounds' times to the current averageDuration, then divides
                    // by cpuRuns.
                    for (int j = 1; j < cpuRuns; j++) {
                        averageDuration += durations[j];
                    }
                    averageDuration /= (cpuRuns);
                }
                if (averageDuration != 0) {
                    // The quotient is long division: a 1200 ms round over a 500 ms average gives
                    // 2, and 2 - 1 = 1 is not above 1. A quotient of 0 also gives 1, so a round is
                    // flagged only when it takes at least three times the average, and that ends
                    // the CPU test.
                    if (Math.abs(durations[cpuRuns] / averageDuration - 1.0F) > 1.0F) {
                        cpuStatus = -1;
                        break;
                    }
                }
            }
            // Refreshes frequency and temperature every round; message 5 updates the run count and
            // the stability label.
            readCpuInfo();
            uiHandler.sendEmptyMessage(5);
        }
        // After a failure break, posts once more so the label switches to unusual.
        if (cpuStatus < 0) {
            readCpuInfo();
            uiHandler.sendEmptyMessage(5);
        }
    }

    private void readCpuInfo() {
        try {
            DeviceInfo deviceInfo = new DeviceInfo();
            // The value is divided by 1000 and shown with an mhz suffix by message 0.
            cpuFreq = String.valueOf(deviceInfo.readMaxCpuFreq() / 1000);
            String lines[];
            String line;
            String info[];
            // The present file holds a CPU range such as "0-7", which gives 7 + 1 = 8 cores.
            String cpus = ShellUtils.exec2("cat /sys/devices/system/cpu/present");
            lines = cpus.split("\r\n");
            if (lines[0].contains("-")) {
                cpuCores = lines[0].split("-")[1];
                cpuCores = String.valueOf(Integer.parseInt(cpuCores) + 1);
            } else {
                cpuFreq = "2";
            }
            // dumpsys battery prints "key: value" lines; the temperature value is kept as a raw
            // string, and the handler reads it as tenths, so "285" shows as 28.5.
            String batteryInfo = ShellUtils.exec2("dumpsys battery");
            lines = batteryInfo.split("\r\n");
            for (String s : lines) {
                line = s;
                info = line.split(":");
                if (info.length < 2)
                    continue;
                info[0] = info[0].trim();
                info[1] = info[1].trim();
                if (info[0].startsWith("temperature")) {
                    temperature = info[1];
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void runRamTest() {
        try {
            ArrayList<String> cmd = new ArrayList<String>();
            // Makes the copied binary executable; waitFor blocks until chmod ends.
            cmd.add("chmod");
            cmd.add("755");
            cmd.add("/data/memtest/memtest");
            String[] tmpCmd = new String[cmd.size()];
            Runtime.getRuntime().exec(cmd.toArray(tmpCmd)).waitFor();
            // Each round runs the binary 100 times, advancing ramPb one step per run in the same
            // way as the CPU bar.
            for (int i = 0; i < loopCount && !stopped; i++) {
                boolean testSuccess = true;
                for (int t = 0; t < 100 && !stopped; t++) {
                    cmd.clear();
                    cmd.add("/data/memtest/memtest");
                    cmd.add("15K");
                    cmd.add("1");
                    tmpCmd = new String[cmd.size()];
                    Process process = Runtime.getRuntime().exec(cmd.toArray(tmpCmd));
                    BufferedReader reader = null;
                    try {
                        reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                        String inline;
                        while ((inline = reader.readLine()) != null) {
                            // Any output line containing FAILURE marks the RAM as unusual and also
                            // clears cpuNormal.
                            if (inline.contains("FAILURE")) {
                                cpuNormal = false;
                                ramStatus = -1;
                                testSuccess = false;
                                break;
                            }
                        }
                        if (ramPb.getProgress() < 100) {
                            ramPb.setProgress(ramPb.getProgress() + 1);
                        }
                        if (ramPb.getProgress() == 100 && (i != (loopCount - 1))) {
                            ramPb.setProgress(0);
                        }
                        // Memory figures are refreshed after each run and pushed to the screen
                        // with message 4.
                        totalMem = readTotalMem();
                        unusedMem = readUnusedMem();
                        uiHandler.sendEmptyMessage(4);
                    } catch (Exception e) {
                        e.printStackTrace();
                        testSuccess = false;
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // A failure ends the current round early, and testSuccess stays false, so
                    // ramRuns is not raised. Later rounds still run, because the outer loop checks
                    // only stopped.
                    if (!cpuNormal) {
                        break;
                    }
                }
                if (testSuccess) {
                    ramRuns++;
                    uiHandler.sendEmptyMessage(4);
                }
            }
        } catch (Exception e) {
            // Message 8 carries the error text in msg.obj.
            Message msg = uiHandler.obtainMessage(8, getString(R.string.self_diagnose_hardware_ram_exception));
            uiHandler.sendMessage(msg);
            e.printStackTrace();
        }
    }

    private void runGpuTest() {
        if (stopped == true) {
            return;
        }
        runTestList(tests);
    }

    private String readTotalMem() {
        long mTotal = 0;
        try {
            FileReader fstream = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(fstream, 8192);
            // The first meminfo line looks like "MemTotal: 3882124 kB", and its second field is
            // the kB count. If an IOException occurs, mTotal stays 0 and the result is "0.00 GB".
            mTotal = Integer.valueOf(localBufferedReader.readLine().split("\\s+")[1]).intValue();
            localBufferedReader.close();
        } catch (IOException e) {
        }
        // meminfo reports kB
        double total = mTotal / (1024.0 * 1024.0);
        // For example, 3882124 / 1048576 is about 3.70, shown as "3.70 GB".
        return (String.format("%.2f", (total * 1))) + " GB";
    }

    private String readUnusedMem() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // availMem is in bytes; formatFileSize turns it into a readable size string.
        return Formatter.formatFileSize(getBaseContext(), info.availMem);
    }

    /**
     * Builds the worker and the handler in the constructor. The no-argument Handler binds to the
     * Looper of the constructing thread, so the messages posted by the worker run there.
     */
    public CpuActivity() {
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                runTests();
            }
        });
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message codes: 0 fills every label, 3 and 6 change the RAM status text, 4
                // updates RAM figures, 5 updates CPU figures, 1 marks the RAM test done and the
                // GPU test started, 2 shows the final GPU result, 7 handles a GPU run that
                // returned no data, and 8 carries an error text.
                switch (msg.what) {
                    case 0:
                        String temp = null;
                        TextView t = (TextView) findViewById(R.id.cpufreq);
                        t.setText(cpuFreq + " mhz");
                        try {
                            t = (TextView) findViewById(R.id.temperature);
                            // A null or non-numeric temperature makes parseInt throw
                            // NumberFormatException; it is caught so the remaining labels are
                            // still filled.
                            temp = String.format("%.1f", Float.valueOf(0.1f * Integer.parseInt(temperature))) +
                                    getResources().getString(R.string.self_diagnose_hardware_battery_celsius);
                            t.setText(temp);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        t = (TextView) findViewById(R.id.cpucores);
                        t.setText(cpuCores);
                        t = (TextView) findViewById(R.id.cpuruntime);
                        t.setText(String.valueOf(loopCount));
                        t = (TextView) findViewById(R.id.cpuruns);
                        t.setText(String.valueOf(cpuRuns));
                        t = (TextView) findViewById(R.id.cpustab);
                        if (cpuNormal) {
                            t.setText(R.string.appstore_network_normal);
                        } else {
                            t.setText(R.string.appstore_network_unusual);
                        }
                        t = (TextView) findViewById(R.id.totalmem);
                        t.setText(totalMem);
                        t = (TextView) findViewById(R.id.unusedmem);
                        t.setText(unusedMem);
                        t = (TextView) findViewById(R.id.ramruntime);
                        t.setText(String.valueOf(loopCount));
                        t = (TextView) findViewById(R.id.ramruns);
                        t.setText(String.valueOf(ramRuns));
                        t = (TextView) findViewById(R.id.ramstab);
                        t.setText(R.string.self_diagnose_hardware_cpu_waittest);
                        t = (TextView) findViewById(R.id.gpustab);
                        t.setText(R.string.self_diagnose_hardware_cpu_waittest);
                        t = (TextView) findViewById(R.id.gpuruntime);
                        t.setText(String.valueOf(loopCount));
                        t = (TextView) findViewById(R.id.gpuruns);
                        t.setText(String.valueOf(gpuRuns));
                        t = (TextView) findViewById(R.id.gpufps);
                        t.setText(String.valueOf("0.0"));
                        break;
                    case 1:
                        TextView ramTest = (TextView) findViewById(R.id.ramtest);
                        ramTest.setText(R.string.self_diagnose_hardware_ram_result);
                        TextView gpuTest = (TextView) findViewById(R.id.gputest);
                        gpuTest.setText(getResources().getString(R.string.self_diagnose_hardware_gpu_teststart) + "...");
                        break;
                    case 2:
                        TextView tv = (TextView) findViewById(R.id.gputest);
                        // The finished GPU text appears only when exactly 5 GPU runs came back;
                        // any other count shows the screen-off text.
                        if (gpuRuns == 5) {
                            tv.setText(R.string.self_diagnose_hardware_gpu_result);
                        } else {
                            tv.setText(R.string.self_diagnose_hardware_gpu_screenoff);
                        }
                        tv = (TextView) findViewById(R.id.gpuruntime);
                        tv.setText(String.valueOf(loopCount));
                        tv = (TextView) findViewById(R.id.gpuruns);
                        tv.setText(String.valueOf(gpuRuns));
                        tv = (TextView) findViewById(R.id.gpufps);
                        tv.setText(String.valueOf(gpuFps));
                        tv = (TextView) findViewById(R.id.gpustab);
                        if (gpuStatus > 0) {
                            tv.setText(R.string.appstore_network_normal);
                        } else {
                            tv.setText(R.string.appstore_network_unusual);
                        }
                        break;
                    case 3:
                        TextView t3 = (TextView) findViewById(R.id.ramtest);
                        t3.setText(getResources().getString(R.string.self_diagnose_hardware_ram_testautostart) + "...");
                        break;
                    case 4:
                        TextView t2 = (TextView) findViewById(R.id.totalmem);
                        t2.setText(totalMem);
                        t2 = (TextView) findViewById(R.id.unusedmem);
                        t2.setText(unusedMem);
                        t2 = (TextView) findViewById(R.id.ramstab);
                        if (ramStatus > 0) {
                            t2.setText(R.string.appstore_network_normal);
                        } else {
                            t2.setText(R.string.appstore_network_unusual);
                        }
                        t2 = (TextView) findViewById(R.id.ramruns);
                        t2.setText(String.valueOf(ramRuns));
                        break;
                    case 5:
                        t3 = null;
                        try {
                            t3 = (TextView) findViewById(R.id.temperature);
                            temp = String.format("%.1f", Float.valueOf(0.1f * Integer.parseInt(temperature)))
                                    + getResources().getString(R.string.self_diagnose_hardware_battery_celsius);
                            t3.setText(temp);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        t3 = (TextView) findViewById(R.id.cpuruns);
                        t3.setText(String.valueOf(cpuRuns));
                        t3 = (TextView) findViewById(R.id.cpustab);
                        if (cpuNormal && cpuStatus > 0) {
                            t3.setText(R.string.appstore_network_normal);
                        } else {
                            t3.setText(R.string.appstore_network_unusual);
                        }
                        break;
                    case 6:
                        t3 = (TextView) findViewById(R.id.ramtest);
                        t3.setText(getResources().getString(R.string.self_diagnose_hardware_ram_teststart) + "...");
                        break;
                    case 7:
                        TextView t4 = (TextView) findViewById(R.id.gputest);
                        t4.setText(R.string.self_diagnose_hardware_gpu_screenoff);
                        t4 = (TextView) findViewById(R.id.gpuruns);
                        t4.setText(String.valueOf(gpuRuns));
                        t4 = (TextView) findViewById(R.id.gpufps);
                        t4.setText(String.valueOf(gpuFps));
                        t4 = (TextView) findViewById(R.id.gpustab);
                        // When no GPU run returned, stability is shown as unknown rather than
                        // normal or unusual.
                        if (gpuRuns == 0) {
                            t4.setText(R.string.cloud_inspect_battery_unknown);
                        } else if (gpuStatus > 0) {
                            t4.setText(R.string.appstore_network_normal);
                        } else {
                            t4.setText(R.string.appstore_network_unusual);
                        }
                        break;
                    case 8:
                        // Reads the text passed in msg.obj.
                        final String info = (String) msg.obj;
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Finds the first BenchTest that is not done, leaving t on that test, or on the last test when
     * all are done. With gpuRuns above 0, fps is averaged over the durations received so far. A
     * pending test is launched through Kubench, and onActivityResult calls back here, so the loop
     * repeats until every test is done and message 2 is posted.
     */
    public void runTestList(LinkedList<BenchTest> tests) {
        boolean hasAllTest = true;
        int i;
        BenchTest t = null;
        float ftotal = 0;
        gpuFps = 0;
        for(i = 0; tests != null && i < tests.size(); i++) {
            t = tests.get(i);
            if(t.isDone() == false) {
                hasAllTest = false;
                break;
            }
        }
        if (gpuRuns > 0) {
            for (i = 0; i < gpuRuns; i++) {
                if (t.durations[i] != 0) {
                    // Each sample is 200 divided by the run time in seconds, so 4000 ms gives 50.
                    fpsSamples[i] = 200.0f / (t.durations[i] / 1000.0f);
                    gpuFps += fpsSamples[i];
                }
            }
            gpuFps /= gpuRuns;
            ftotal = 0;
            for (i = 0; i < gpuRuns; i++) {
                ftotal += fpsSamples[i];
                // Flags instability when a sample is less than half the running mean up to that
                // point: a mean of 60 with a sample of 25 gives 60 / 25 - 1 = 1.4.
                if (Math.abs((ftotal / (i + 1)) / fpsSamples[i] - 1) > 1) {
                    gpuStatus = -1;
                    break;
                }
            }
        }
        if(hasAllTest == false) {
            // Sends the pending test's intent to the Kubench activity for a result;
            // onActivityResult continues the loop.
            Intent intent = t.getTestIntent();
            if (intent != null) {
                intent.setClass(this, Kubench.class);
                startActivityForResult(intent, 0);
            }
        } else {
            // Once all tests are done, fps and stability are computed again over the test's whole
            // durations array.
            if (t != null && t.durations != null) {
                gpuFps = 0;
                for (i = 0; i < t.durations.length; i++) {
                    fpsSamples[i] = 200.0f / (t.durations[i] / 1000.0f);
                    gpuFps += fpsSamples[i];
                }
                gpuFps /= t.durations.length;
                ftotal = 0;
                for (i = 0; i < t.durations.length; i++) {
                    ftotal += fpsSamples[i];
                    if (Math.abs((ftotal / (i + 1)) / fpsSamples[i] - 1) > 1) {
                        gpuStatus = -1;
                        break;
                    }
                }
            }
            uiHandler.sendEmptyMessage(2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(data != null) {
            gpuRuns++;
            for (int i = 0; tests != null && i < tests.size(); i++) {
                BenchTest t = tests.get(i);
                if(t.matchesResult(data) == true) {
                    t.readResult(data);
                    break;
                }
            }
            if (stopped != true && tests != null) {
                runTestList(tests);
            }
        } else {
            Log.i(tag, "oooops....Intent is null");
            // With no result data, the GPU phase stops, and message 7 shows the runs gathered so
            // far.
            uiHandler.sendEmptyMessage(7);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cpu_activity);
        CommonTitle title = (CommonTitle) findViewById(R.id.cpu_title);
        pb = (ProgressBar) findViewById(R.id.progress_horizontal);
        ramPb = (ProgressBar) findViewById(R.id.progress_ram);
        title.setTitleText(R.string.ui_hardwarestability);
        title.setLeftButtonBackground(R.drawable.ic_btn_back);
        title.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitFlag = 1;
                stopped = true;
                finish();
            }
        });
        // The GPU phase works through this list, which holds a single CpuBenchTest.
        tests = new LinkedList<BenchTest>();
        defaultTest = new CpuBenchTest();
        tests.add(defaultTest);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back or Home sets both stop flags so the worker loops end, then finishes; the event is
        // still passed to super.
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            exitFlag = 1;
            stopped = true;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLifecycleReporter.getInstance(getApplicationContext()).onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Only the first resume starts the thread; later resumes throw
            // IllegalThreadStateException, which is caught, so the tests run once per activity
            // instance.
            worker.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLifecycleReporter.getInstance(getApplicationContext()).onResume();
    }

}
