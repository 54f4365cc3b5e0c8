/*
 * Collects a storage and memory report for the device and, when an external SD card is supported,
 * times a write and a read of a test file on it. `detect()` is the main entry point. It posts
 * progress messages to the handler, fills the public string fields and the two static percentages,
 * runs the SD card speed check, and stores a timing estimate for the next scan in shared
 * preferences. The string fields hold sizes formatted with two decimals. The public getters
 * recompute the same values on demand without touching those fields.
 */
package com.vivo.doctors.detect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemProperties;
import android.os.storage.StorageManager;
import android.util.Log;

import com.vivo.doctors.util.LogHelper;
import com.vivo.doctors.util.ShellUtils;
import com.vivo.doctors.util.SystemUtils2;
import com.vivo.oem.os.SecondaryStorage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class StorageDetector implements Detectable  {
    private final String tag = LogHelper.getTag(StorageDetector.class);
    private Context context;
    private StorageManager storageManager;
    static String hardwareName = SystemProperties.get("ro.hardware.bbk");
    /**
     * Totals (RAM, ROM, system ROM, internal SD, external SD, data) are in GB, while the matching
     * free values are in MB, as the labels in `logResults` show.
     */
    public String ramTotal; // ram
    public String ramFree;
    public String romTotal; // rom
    public String systemRom;
    public String systemFreeRom;
    public String internalSd; // inter sd 卡
    public String internalFreeSd;
    public String externalSd; // extra sd 卡
    public String externalFreeSd;
    /**
     * Holds the "YES" or "NO" result of `detectSlowSdCard`, and stays "NO" until `detect` runs.
     */
    public String storageWarning;
    /**
     * These are static, so every instance shares them, and each `detect` run overwrites them.
     */
    public static int dataFreePercent = 0;
    public static int internalSdFreePercent = 0;
    public String dataTotal; // data
    public String dataFree;

    public String writeSpeed;
    public String readSpeed;

    /**
     * Set by `detect`; when false, `logResults` leaves out the external card lines.
     */
    private boolean externalPresent = false;

    private final boolean enabled;
    /**
     * Size of the buffer used for both the read and the write timing.
     */
    private int blockSizeMb;
    private final String sdcardPath;
    private final String testFilePath;
    /**
     * Amount written by `getWriteSpeed`; `detectSlowSdCard` may lower it to fit the card's free
     * space, and nothing raises it again.
     */
    private int testSizeMb;
    private Handler handler;

    public StorageDetector() {
        this.enabled = true;
        this.blockSizeMb = 2;
        this.testSizeMb = 200;
        // The test file sits at a fixed path under `/storage/sdcard1`, not under the directory
        // that `SecondaryStorage` reports.
        this.sdcardPath = "/storage/sdcard" + 1;
        this.testFilePath = this.sdcardPath + "/" + ".speed.test";
        // `SystemServices.init` must have run first, otherwise `getInstance()` returns null and
        // this line throws.
        context = SystemServices.getInstance().getContext();
        storageManager = null;

        storageWarning = "NO";
    }
    /**
     * Use this constructor for `detect()`, which posts to the handler without checking it for
     * null.
     */
    public StorageDetector(Handler mhandler) {
        this();
        handler = mhandler;
    }

    /**
     * Returns the total capacity, not the free space, of the filesystem under
     * `Environment.getDataDirectory()`, computed as block count times block size divided by 1024.
     */
    private long getRomSpaceKb()
    {
        File diskPath = Environment.getDataDirectory();
        Log.d(tag, "ROM path is " + diskPath.getPath());
        StatFs stat = new StatFs(diskPath.getPath());
        long blockSize = stat.getBlockSizeLong();
        long blockCount = stat.getBlockCountLong();
        long blocks = stat.getAvailableBlocks();
        Log.d(tag, "Rom space is " + (blockCount * blockSize));
        return (blockCount * blockSize) / 1024;
    }

    /**
     * Times a full read of the file that `getWriteSpeed` left behind and returns MB/s. It returns
     * 0 when the file is missing or an exception is thrown, so it must run after the write.
     */
    private float getReadSpeed() {
        FileInputStream isFis = null;
        byte[] buff = null;
        int len = 0;
        int time = 0;
        float rate = 0;
        File file = new File(testFilePath);
        try {
            if(!file.exists()) {
                return rate;
            }

            isFis = new FileInputStream(file);

            int total = (int) file.length();
            buff = new byte[blockSizeMb * 1024 * 1024];
            time = (int) System.currentTimeMillis();
            // The bytes read are discarded; only the elapsed time matters.
            while ((len = isFis.read(buff, 0, buff.length)) >= 0) {

            }
            time = (int) (System.currentTimeMillis() - time);
            // Bytes divided by seconds divided by 1048576 gives MB/s; for example, 209715200 bytes
            // in 4000 ms gives 209715200 / 4 / 1048576 = 50.
            rate = ((float) total) / ((float) time / 1000) / 1048576; // MB/s

        } catch (Exception e) {
            Log.w(tag, "getReadSpeed error = " + e.toString());
        }finally{
            if(isFis!= null){
                try {
                    isFis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return rate;
    }

    // Measures the external SD card; returns "YES" when its write or read speed is below 2 MB/s.
    public String detectSlowSdCard(Context context) {

        String warning = "NO";
        if (SystemUtils2.isSdCardSupported(context)) {
            externalSd = String.format(Locale.US, "%.2f", new Object[]{
                    Float.valueOf((float) getExternalSdBytes() / 1024.0F / 1024.0F / 1024.0F)});
            externalFreeSd = String.format(Locale.US, "%.2f", new Object[]{
                    Float.valueOf((float) getExternalSdFreeBytes() / 1024.0F / 1024.0F)});
            if (getExternalSdBytes() > 0L) {
                float f = (float) getExternalSdFreeBytes() / 1024.0F / 1024.0F;
                // Caps the test at the whole MB of free space; for example, 150.7 MB free lowers
                // `testSizeMb` from 200 to 150.
                if (f < testSizeMb) {
                    testSizeMb = (int) Math.floor(f);
                }
                // The write runs before the read because the read times the file the write
                // creates.
                writeSpeed = String.format(Locale.US, "%.2f", new Object[]{Float.valueOf(getWriteSpeed())});
                readSpeed = String.format(Locale.US, "%.2f", new Object[]{Float.valueOf(getReadSpeed())});

                // The comparison uses the speeds parsed back from their two-decimal strings; if
                // either is below 2 MB/s the card is flagged.
                if (Float.parseFloat(writeSpeed) < 2 || Float.parseFloat(readSpeed) < 2)
                    warning = "YES";
            }
            // Removes the test file whenever the card is supported, even if no test ran because
            // the size was 0.
            File file = new File(testFilePath);
            if (file.exists())
                file.delete();

        }

        return warning;
    }

    /**
     * Runs the whole scan on the calling thread. It posts message 21, then 37 with a
     * `ScanProgress` (start 90, end 85, estimated time), gathers every figure, runs the SD card
     * check and posts 38. It then saves a new estimate and logs the results.
     */
    @Override
    @SuppressLint({"NewApi"})
    public void detect()
    {
        // storage scan started
        handler.sendEmptyMessage(21);

        SharedPreferences sharedPreferences = SystemServices.getInstance().getContext().getSharedPreferences("scan", Context.MODE_PRIVATE);
        SharedPreferences.Editor local_editor = sharedPreferences.edit();
        long currentTime;
        // The estimate comes from the previous scan; when the key is absent or holds 0 or less,
        // 500 ms is used.
        long estimatedMillis = sharedPreferences.getLong("storage_time", 0);
        long progressPercent = 90;
        long progressEndPercent = 85;
        if ((estimatedMillis <= 0)) {
            estimatedMillis = 500;
        }
        ScanProgress scanProgress =  new ScanProgress();
        scanProgress.progressStart = (int)progressPercent;
        scanProgress.progressEnd = (int)progressEndPercent;
        scanProgress.estimatedMillis = estimatedMillis;
        // scan progress
        Message msg = handler.obtainMessage(37, scanProgress);
        handler.sendMessage(msg);
        currentTime = System.currentTimeMillis();
        Log.d(tag, "Constant.SCAN_STORAGE");
        long[] ram = readMemInfo(); // ram
        externalPresent = SystemUtils2.isSdCardSupported(context);
        // Meminfo values are in kB, so dividing total by 1024² gives GB and dividing free by 1024
        // gives MB.
        ramTotal = String.format(Locale.US, "%.2f", Float.valueOf(ram[0] / 1024.0F / 1024.0F));
        ramFree = String.format(Locale.US, "%.2f", Float.valueOf(ram[1] / 1024.0F));
        romTotal = String.format(Locale.US, "%.2f", Float.valueOf(getDiskSizeKb() / 1024.0F / 1024.0F));
        systemRom = String.format(Locale.US, "%.2f", Float.valueOf(getSystemRomBytes() / 1024.0F / 1024.0F));
        systemFreeRom = String.format(Locale.US, "%.2f", Float.valueOf(getSystemFreeBytes() / 1024.0F / 1024.0F));
        internalSd = String.format(Locale.US, "%.2f", new Object[]{Float.valueOf((float) getInternalSdBytes() / 1024.0F / 1024.0F / 1024.0F)});
        internalFreeSd = String.format(Locale.US, "%.2f", new Object[]{Float.valueOf((float) getInternalSdFreeBytes() / 1024.0F / 1024.0F)});
        dataTotal = String.format(Locale.US, "%.2f", new Object[]{Float.valueOf((float) getDataBytes() / 1024.0F / 1024.0F / 1024.0F)});
        dataFree = String.format(Locale.US, "%.2f", new Object[]{Float.valueOf((float) getDataFreeBytes() / 1024.0F / 1024.0F)});
        // Free is in MB and total in GB, so the extra division by 1024 aligns the units; for
        // example, 5120 MB free of 64 GB gives 5120 / 64 / 1024 × 100 = 7.8, rounded to 8.
        dataFreePercent = Math.round( Float.valueOf(dataFree).floatValue() / Float.valueOf(dataTotal).floatValue() / 1024.0F * 100);
        internalSdFreePercent = Math.round( Float.valueOf(internalFreeSd).floatValue() / Float.valueOf(internalSd).floatValue() / 1024.0F * 100);

        storageWarning = detectSlowSdCard(context);
        // storage scan finished
        handler.sendEmptyMessage(38);
        // Stores one fifth of this scan's duration as the next estimate; for example, a 2500 ms
        // scan stores 500.
        local_editor.putLong("storage_time", (System.currentTimeMillis() - currentTime) / 5);
        local_editor.commit();
        logResults();
    }

    /**
     * These getters read the filesystems afresh on each call and use the same units as the
     * matching fields.
     */
    public String getExternalTotal() {
        return String.format(Locale.US, "%.2f", new Object[]{Float.valueOf((float) getExternalSdBytes() / 1024.0F / 1024.0F / 1024.0F)});
    }
    public String getExternalFree() {
        return String.format(Locale.US, "%.2f", new Object[]{Float.valueOf((float) getExternalSdFreeBytes() / 1024.0F / 1024.0F)});
    }
    public String getSystemRom() {
        return String.format(Locale.US, "%.2f", new Object[]{Float.valueOf((float) getSystemRomBytes() / 1024.0F / 1024.0F)});
    }
    public String getSystemFreeRom() {
        return String.format(Locale.US, "%.2f", new Object[]{Float.valueOf((float) getSystemFreeBytes() / 1024.0F / 1024.0F)});
    }
    public String getInternalSdTotal() {
        return String.format(Locale.US, "%.2f", new Object[]{Float.valueOf((float) getInternalSdBytes() / 1024.0F / 1024.0F / 1024.0F)});
    }
    public String getInternalSdFree() {
        return String.format(Locale.US, "%.2f", new Object[]{Float.valueOf((float) getInternalSdFreeBytes() / 1024.0F / 1024.0F)});
    }

    /**
     * Each call runs the shell command again.
     */
    public String getRamTotal() {
        long[] ram = readMemInfo(); // ram
        return String.format(Locale.US, "%.2f", Float.valueOf(ram[0] / 1024.0F / 1024.0F));
    }
    public String getRamFree() {
        long[] ram = readMemInfo(); // ram
        return String.format(Locale.US, "%.2f", Float.valueOf(ram[1] / 1024.0F));
    }

    /**
     * Reads `/proc/meminfo` through a shell command and returns {MemTotal, MemFree + Buffers +
     * Cached}, both in kB as the file reports them. The output is split on "\r\n", and the second
     * space-separated token of each matching line is taken as the number.
     */
    public long[] readMemInfo() {
        String memInfo = ShellUtils.exec2("cat /proc/meminfo");

        String[] arr = memInfo.split("\r\n");
        int i, len = arr.length;
        long total = 0, free = 0;
        String line;
        String[] temp;
        for (i=0; i<len; i++) {
            line = arr[i];
            if (line.startsWith("MemTotal:")){
                total = Long.parseLong(line.split(" +")[1]);
            }
            if (line.startsWith("MemFree:") || line.startsWith("Buffers:") || line.startsWith("Cached:")){
                temp = line.split(" +");
                free += Integer.parseInt(temp[1]);
            }
        }
        return new long[]{total, free};
    }

    /**
     * Block device size files count 512-byte sectors. The method reads the eMMC device size when
     * that file exists and the sda size otherwise. If reading fails, `inputline` keeps "0" and the
     * result is 0.
     */
    public long getDiskSizeKb() {
        long disksize = 0;
        FileReader fr = null;
        BufferedReader br = null;
        String inputline = "0";
        try{
            if (new File("sys/class/block/mmcblk0/size").exists()) {
                fr = new FileReader("sys/class/block/mmcblk0/size");
            } else {
                fr = new FileReader("/sys/block/sda/size");
            }
            br = new BufferedReader(fr, 4096);
            inputline = br.readLine();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            try {
                if(fr != null)
                    fr.close();
                if(br != null)
                    br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Two 512-byte sectors make one KB; for example, 122142720 sectors gives 61071360 KB.
        disksize = Long.parseLong(inputline) / 2L;
        return disksize;
    }
    /**
     * Despite the name, this returns KB. With emulated external storage the whole data filesystem
     * is counted; otherwise the internal SD size, converted from bytes to KB, is subtracted.
     */
    @SuppressLint({"NewApi"})
    public long getSystemRomBytes()
    {
        Log.d(tag, "go to getSystemRom");
        long l2;
        if (Environment.isExternalStorageEmulated())
            l2 = getRomSpaceKb();
        else
            l2 = getRomSpaceKb() - getInternalSdBytes()/1024;
        return l2;
    }

    /**
     * Available bytes, meaning blocks usable by the app, on the data directory's filesystem.
     */
    @SuppressLint({"NewApi"})
    public long getSystemFreeBytes()
    {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blocks = stat.getAvailableBlocks();
        return stat.getBlockSize() * blocks;
    }

    /**
     * Capacity of the filesystem mounted at "/sdcard".
     */
    public long getInternalSdBytes() {
        Log.d(tag, "getInterSDStorage");
        StatFs stat = new StatFs("/sdcard");
        Log.d(tag, "stat is " + stat);
        long blockCount = stat.getBlockCount();
        return stat.getBlockSize() * blockCount;
    }

    @SuppressLint({"NewApi"})
    public long getInternalSdFreeBytes() {
        Log.d(tag, "getInterSDFreeStorage");
        StatFs stat = new StatFs("/sdcard");
        Log.d(tag, "getInterSDFreeStorage stat is " + stat);
        long blocks = stat.getAvailableBlocks();
        return stat.getBlockSize() * blocks;

    }

    /**
     * Returns 0 unless the secondary storage state is mounted or mounted read-only; otherwise
     * returns the capacity of the directory that `SecondaryStorage` reports.
     */
    @SuppressLint({"NewApi"})
    public long getExternalSdBytes() {
        long blockCount = 0;
        boolean sdCardExist = android.os.Environment.MEDIA_MOUNTED.equals(
                SecondaryStorage.getSecondaryStorageState())
                || "mounted_ro".equals(
                SecondaryStorage.getSecondaryStorageState());

        if (sdCardExist) {
            StatFs stat = new StatFs(SecondaryStorage.getSecondaryStorageDirectory()
                    .getAbsolutePath());
            blockCount = stat.getBlockCount();
            return stat.getBlockSize() * blockCount;
        }
        return 0;
    }

    @SuppressLint({"NewApi"})
    public long getExternalSdFreeBytes() {
        long blocks = 0;
        boolean sdCardExist = android.os.Environment.MEDIA_MOUNTED.equals(
                SecondaryStorage.getSecondaryStorageState())
                || "mounted_ro".equals(
                SecondaryStorage.getSecondaryStorageState());

        if (sdCardExist) {
            StatFs stat = new StatFs(SecondaryStorage.getSecondaryStorageDirectory()
                    .getAbsolutePath());
            blocks = stat.getAvailableBlocks();
            return stat.getBlockSize() * blocks;
        }
        return 0;
    }
    /**
     * Reads the literal "/data" path, whereas `getRomSpaceKb` uses
     * `Environment.getDataDirectory()`.
     */
    public long getDataBytes() {

        StatFs stat = new StatFs("/data");
        long blockCount = stat.getBlockCount();
        return stat.getBlockSize() * blockCount;
    }

    public long getDataFreeBytes() {

        StatFs stat = new StatFs("/data");
        long blocks = stat.getAvailableBlocks();
        return stat.getBlockSize() * blocks;
    }
    /**
     * Prints the fields as they stand; any value not yet computed prints as null.
     */
    public void logResults() {
        Log.v(this.tag, "RAM total: " + this.ramTotal + " GB");
        Log.v(this.tag, "RAM free: " + this.ramFree + " MB");
        Log.v(this.tag, "Total rom: " + this.romTotal + " GB");
        Log.v(this.tag, "System rom: " + this.systemRom + " GB");
        Log.v(this.tag, "System free rom: " + this.systemFreeRom + " MB");
        Log.v(this.tag, "Internal SD: " + this.internalSd + " GB");
        Log.v(this.tag, "Internal free SD: " + this.internalFreeSd + " MB");
        if (this.externalPresent) {
            Log.v(this.tag, "Extrnal SD: " + this.externalSd + " GB");
            Log.v(this.tag, "Extrnal free SD: " + this.externalFreeSd + " MB");
        }
        Log.v(this.tag, "data: " + this.dataTotal + " GB");
        Log.v(this.tag, "data free : " + this.dataFree + " MB");
        Log.v(this.tag, "data: " + this.writeSpeed + " M/S");
        Log.v(this.tag, "data free : " + this.readSpeed + "  M/S");
    }
    /**
     * Writes `testSizeMb` worth of zero-filled buffers to the test file, flushing after each one,
     * and returns MB/s. It returns 0 if any exception is thrown.
     */
    public float getWriteSpeed() {

        FileOutputStream fos = null;
        long time = 0;
        float rate = 0;
        File file = new File(testFilePath);
        byte[] buff = new byte[blockSizeMb * 1024 * 1024];
        // The number of whole buffers to write; for example, 200 MB with a 2 MB buffer gives 100
        // writes.
        int n = testSizeMb * 1024 * 1024 / buff.length;

        try {

            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);

            time = System.currentTimeMillis();
            for (int i = 0; i < n; i++) {
                fos.write(buff);
                fos.flush();
            }
            time = System.currentTimeMillis() - time;
            // MB/S
            rate = (float) testSizeMb / ((float) time / 1000);
            Log.i(tag, "rate = " + rate);
        } catch (Exception e) {
            Log.w(tag, "getWriteSpeed error = " + e.toString());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return rate;
    }
}
