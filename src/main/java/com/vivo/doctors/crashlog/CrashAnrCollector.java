/*
 * Counts crashes and ANRs per app by scanning system logs under the data directory: dropbox
 * entries, tombstones and ANR trace files. For each log it reads a few lines until one matches a
 * source-specific marker, takes the process name from that line and drops any ":suffix"
 * sub-process part. Names with platform or vendor prefixes or substrings are skipped.
 * recordPackage raises the count in crashCounts or anrCounts and rebuilds crashSummary or
 * anrSummary, keyed by app label. Compressed ANR dropbox entries are first copied to a staging
 * folder on external storage, unzipped there and parsed, and then the folder is deleted.
 */
package com.vivo.doctors.crashlog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class CrashAnrCollector {
    private final Context context;
    /**
     * A relative path; both collect methods prepend Environment.getDataDirectory() to it.
     */
    private static final String dropboxDir = "system" + File.separator + "dropbox";
    /**
     * Staging folder for copies of ANR dropbox entries; it is computed once at class load from the
     * external storage path and deleted at the end of each collectAnrs call.
     */
    private static final String anrLogDir = getRemoteTmpDir() + "/anrLog/";
    /**
     * Raw counts keyed by package name; collectCrashes clears crashCounts and collectAnrs clears
     * anrCounts at the start of each call.
     */
    public HashMap<String, Integer> crashCounts = new HashMap<String, Integer>();
    public HashMap<String, Integer> anrCounts = new HashMap<String, Integer>();
    /**
     * Counts keyed by app label, or by package name when no label can be resolved; these maps are
     * never cleared, so keys from earlier runs stay and change only when the same key is written
     * again.
     */
    public HashMap<String, Integer> crashSummary = new HashMap<String, Integer>();
    public HashMap<String, Integer> anrSummary = new HashMap<String, Integer>();
    /**
     * Set from the context in the constructor and used by countPackage to turn package names into
     * app labels.
     */
    public PackageManager packageManager = null;

    public CrashAnrCollector(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    /**
     * Unzips beside the original and then deletes the .gz file.
     */
    public static void gunzipFile(File gzipFile) throws IOException {
        gunzipFile(gzipFile, true);
    }

    /**
     * Copies in 1 KB chunks and flushes before closing; both streams are closed in finally, and
     * any exception from reading or writing reaches the caller.
     */
    public static void copyFile(File srcFile, File dstFile) throws IOException {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(srcFile));
            bos = new BufferedOutputStream(new FileOutputStream(dstFile));
            byte[] buffer = new byte[1024];
            int read;
            while ((read = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }
            bos.flush();
        } finally {
            if (bis != null) {
                bis.close();
            }
            if (bos != null) {
                bos.close();
            }
        }
    }

    /**
     * The output path is the input path with ".gz" removed by String.replace, which removes every
     * occurrence; for example "/d/x.txt.gz" becomes "/d/x.txt". The source is deleted only when
     * ungzipSelf is true, after the output has been closed.
     */
    public static void gunzipFile(File gzipFile, boolean ungzipSelf) throws IOException {
        FileInputStream fis = new FileInputStream(gzipFile);
        FileOutputStream fos = new FileOutputStream(gzipFile.getPath().replace(".gz", ""));
        gunzip(fis, fos);
        fis.close();
        fos.flush();
        fos.close();
        if (ungzipSelf) {
            gzipFile.delete();
        }
    }

    /**
     * Streams decompressed bytes into os in 1 KB chunks; closing the GZIPInputStream also closes
     * is, but os is left for the caller to flush and close.
     */
    public static void gunzip(InputStream is, OutputStream os) throws IOException {
        GZIPInputStream gis = new GZIPInputStream(is);
        byte[] buffer = new byte[1024];
        for (int len; (len = gis.read(buffer, 0, 1024)) != -1; ) {
            os.write(buffer, 0, len);
        }
        gis.close();
    }

    /**
     * A hidden folder at the root of external storage, returned with a trailing slash.
     */
    public static String getRemoteTmpDir() {
        return Environment.getExternalStorageDirectory() + "/.remotetmp/";
    }

    /**
     * Reads up to nLines lines and stops at the first one matching srcTag's marker: a "Process:"
     * prefix for the dropbox tags, a line containing both ">>>" and "<<<" for tombstones, and a
     * "Cmd line:" prefix for anr_anr. If nothing matches, the result is line nLines, or null when
     * the file is shorter or cannot be opened, so callers may parse a line that did not match.
     */
    public String readMatchingLine(File srcFile, int nLines, String srcTag) {
        InputStream is = null;
        String line = null;
        try {
            is = new FileInputStream(srcFile);
            // Closing is in the finally block releases the file that this reader wraps.
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            for (int i = 0; i < nLines; i++) {
                line = br.readLine();
                if ("crash_dropbox".equals(srcTag) || "anr_dropbox".equals(srcTag)) {
                    if (line != null && line.startsWith("Process:")) {
                        break;
                    }
                } else if ("crash_tombstones".equals(srcTag)) {
                    if (line != null && line.contains(">>>") && line.contains("<<<")) {
                        break;
                    }
                } else if ("anr_anr".equals(srcTag)) {
                    if (line != null && line.startsWith("Cmd line:")) {
                        break;
                    }
                }
            }
        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    /**
     * Returns crashSummary, which may also hold entries from earlier calls because only
     * crashCounts is reset here.
     */
    public HashMap<String, Integer> collectCrashes() {
        crashCounts.clear();
        File dropboxFile = new File(Environment.getDataDirectory() + File.separator + dropboxDir);
        if (dropboxFile.exists() && dropboxFile.listFiles() != null) {
            File[] files = dropboxFile.listFiles();
            for (int i = 0; i < files.length; i++) {
                // Only app crash entries stored as plain .txt are parsed here; compressed dropbox
                // entries are skipped.
                if (files[i].isFile() && files[i].getName().startsWith("data_app_crash")
                        && files[i].getName().endsWith(".txt")) {
                    // For example, "Process: com.example.app:remote" splits on spaces into
                    // ["Process:", "com.example.app:remote"], and only "com.example.app", the part
                    // before ":", is recorded.
                    String pkg_line = readMatchingLine(files[i], 5, "crash_dropbox");
                    if (pkg_line != null) {
                        String[] matchedStrings = pkg_line.split(" ");
                        if (matchedStrings != null && matchedStrings.length > 1) {
                            if (matchedStrings[1] != null && matchedStrings[1].contains(":")) {
                                String[] first = matchedStrings[1].split(":");
                                if (first != null) {
                                    recordPackage(first[0], "crash");
                                }
                            } else {
                                recordPackage(matchedStrings[1], "crash");
                            }
                        }
                    }
                }
            }
        }
        // Tombstone files are native crash dumps; the process name comes from the line that holds
        // both ">>>" and "<<<".
        File tombFile = new File(Environment.getDataDirectory() + File.separator + "tombstones");
        if (tombFile.exists() && tombFile.listFiles() != null) {
            File[] files = tombFile.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile() && files[i].getName().startsWith("tombstone")) {
                    String pkg_line = readMatchingLine(files[i], 5, "crash_tombstones");
                    // Cutting at the first ">" puts the name second among the space-separated
                    // tokens. For example, "... name: main  >>> com.example.app <<<" becomes ">>>
                    // com.example.app <<<", which splits into [">>>", "com.example.app", "<<<"].
                    if (pkg_line != null && pkg_line.indexOf(">") >= 0) {
                        pkg_line = pkg_line.substring(pkg_line.indexOf(">"));
                        String[] matchedStrings = pkg_line.split(" ");
                        if (matchedStrings != null && matchedStrings.length > 1) {
                            String pkg_name = matchedStrings[1];
                            // Only names starting with "com." or "cn." are counted, minus the
                            // listed platform and vendor prefixes and substrings, so native
                            // binaries named by file path are never recorded.
                            if ((pkg_name.startsWith("com.")
                                    || (pkg_name.startsWith("cn.")))
                                    && !pkg_name.startsWith("com.android")
                                    && !pkg_name.startsWith("com.google")
                                    && !pkg_name.startsWith("com.qualcomm")
                                    && !(pkg_name.startsWith("com.baidu.input_bbk"))
                                    && !pkg_name.contains("com.cutemms.cuteimageanim")
                                    && !(pkg_name.contains("com.baidu.searchbox_bbk"))
                                    && !pkg_name.startsWith("com.vivo")
                                    && !pkg_name.startsWith("com.iqoo")) {
                                if (pkg_name.contains(":")) {
                                    String[] first = pkg_name.split(":");
                                    if (first != null) {
                                        recordPackage(first[0], "crash");
                                    }
                                } else {
                                    recordPackage(pkg_name, "crash");
                                }
                            }
                        }
                    }
                }
            }
        }
        return crashSummary;
    }

    /**
     * Sends pkg to the crash maps or the ANR maps according to the tag; a null pkg or any other
     * tag is ignored.
     */
    public void recordPackage(String pkg, String crashOrAnr) {
        if (pkg != null) {
            if ("crash".equals(crashOrAnr)) {
                countPackage(pkg, this.crashCounts, crashSummary);
            } else if ("anr".equals(crashOrAnr)) {
                countPackage(pkg, this.anrCounts, anrSummary);
            }
        }
    }

    /**
     * Adds one to pkg's count in srcMap, starting at 1 for a new package. It then writes every
     * srcMap entry into dstMap under the package's app label, or under the package name when the
     * lookup throws. Two packages with the same label share one dstMap key, and whichever the
     * iteration visits last sets that value.
     */
    public void countPackage(String pkg, HashMap<String, Integer> srcMap,
                             HashMap<String, Integer> dstMap) {
        if (pkg != null) {
            if (!srcMap.isEmpty()) {
                if (srcMap.get(pkg) != null) {
                    // Only the entry equal to pkg changes; setValue writes through to the map, so
                    // no put is needed.
                    for (Map.Entry<String, Integer> entry : srcMap.entrySet()) {
                        String key = entry.getKey();
                        int value = entry.getValue().intValue();
                        if (pkg != null && pkg.equals(key)) {
                            entry.setValue(value + 1);
                        }
                    }
                } else {
                    srcMap.put(pkg, 1);
                }
            } else {
                srcMap.put(pkg, 1);
            }
            if (!srcMap.isEmpty()) {
                // Every call re-resolves the labels of all packages recorded so far, not only pkg,
                // so the work grows with the map's size.
                for (Map.Entry<String, Integer> entry : srcMap.entrySet()) {
                    String key = entry.getKey();
                    int value = entry.getValue().intValue();
                    ApplicationInfo applicationInfo;
                    try {
                        applicationInfo = packageManager.getApplicationInfo(key, 0);
                        key = applicationInfo.loadLabel(packageManager).toString();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    dstMap.put(key, value);
                }
            }
        }
    }

    /**
     * Three sources feed anrCounts: dropbox ANR entries, which are copied, unzipped and parsed in
     * the staging folder; trace files in the anr directory whose names carry the package; and
     * other trace files in that directory, whose content is read. Returns anrSummary, which keeps
     * entries from earlier calls.
     */
    public HashMap<String, Integer> collectAnrs() {
        anrCounts.clear();
        File dropboxFile = new File(Environment.getDataDirectory() + File.separator + dropboxDir);
        if (dropboxFile.exists() && dropboxFile.listFiles() != null) {
            File[] files = dropboxFile.listFiles();
            // Failures are caught and logged per file, so one failed copy does not stop the rest
            // of the loop.
            for (int i = 0; i < files.length; ) {
                try {
                    if (files[i].isFile()
                            && files[i].getName().startsWith("data_app_anr")) {
                        File saveFile = new File(anrLogDir);
                        if (!saveFile.exists()) {
                            // .remotetmp may not exist yet, so the parents are made too.
                            saveFile.mkdirs();
                        }
                        // The copy is what gets unzipped, because gunzipFile deletes its input;
                        // the files in the system dropbox are only read.
                        copyFile(files[i], new File(anrLogDir + File.separator + files[i].getName()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i++;
            }
        }

        // The unzip pass has to finish first, because the parse pass below reads only .txt files.
        File saveFile = new File(anrLogDir);
        if (saveFile.exists() && saveFile.listFiles() != null) {
            File[] files = saveFile.listFiles();
            for (int i = 0; i < files.length; ) {
                if (files[i].isFile() && files[i].getName().startsWith("data_app_anr")
                        && files[i].getName().endsWith(".gz")) {
                    try {
                        gunzipFile(files[i]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                i++;
            }

            // Listed again because the unzip pass replaced each .gz with a .txt that the earlier
            // listing does not include.
            files = saveFile.listFiles();
            for (int i = 0; i < files.length; ) {
                if (files[i].isFile() && files[i].getName().startsWith("data_app_anr")
                        && files[i].getName().endsWith(".txt")) {
                    // Up to 8 lines are scanned here, against 5 for crash entries. The process
                    // name is the second token of the "Process:" line with any ":suffix" dropped,
                    // and it is skipped if it contains a listed vendor substring or starts with a
                    // listed platform prefix.
                    String pkg_line = readMatchingLine(files[i], 8, "anr_dropbox");
                    if (pkg_line != null) {
                        String[] matchedStrings = pkg_line.split(" ");
                        if (matchedStrings != null && matchedStrings.length > 1) {
                            if (matchedStrings[1] != null && matchedStrings[1].contains(":")) {
                                String[] first = matchedStrings[1].split(":");
                                if (first != null && first[0] != null) {
                                    if (first[0].contains("vivo")
                                            || first[0].contains("iqoo")
                                            || first[0].contains("bbk")
                                            || first[0].startsWith("com.android")
                                            || first[0].startsWith("com.google")
                                            || first[0].startsWith("com.qualcomm")) {
                                        // nothing to do
                                    } else {
                                        recordPackage(first[0], "anr");
                                    }
                                }
                            } else {
                                if (matchedStrings[1] != null
                                        && !matchedStrings[1].contains("vivo")
                                        && !matchedStrings[1].contains("iqoo")
                                        && !matchedStrings[1].contains("bbk")
                                        && !matchedStrings[1].startsWith("com.android")
                                        && !matchedStrings[1].startsWith("com.google")
                                        && !matchedStrings[1].startsWith("com.qualcomm")
                                        ) {
                                    recordPackage(matchedStrings[1], "anr");
                                }
                            }
                        }
                    }
                }
                i++;
            }
        }
        // Removes the staging folder and every copy in it after parsing; a failure is only
        // printed.
        try {
            deleteRecursively(saveFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only traces_*.txt files are read. The name decides the path: with at least three
        // characters between the first "_" and the last ".", the package comes from the file name;
        // otherwise the file content is read.
        File anrFile = new File(Environment.getDataDirectory() + File.separator + "anr");
        if (anrFile.exists() && anrFile.listFiles() != null) {
            File[] files = anrFile.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile() && files[i].getName().startsWith("traces_")
                        && files[i].getName().endsWith(".txt")) {
                    // For example, "traces_abc.txt" gives 10 − 6 = 4 and is parsed by name, while
                    // "traces_ab.txt" gives 9 − 6 = 3 and falls through to reading the content.
                    if (files[i].getName().lastIndexOf(".")
                            - files[i].getName().indexOf("_") > 3) {
                        // For example, "traces_com.example.app.txt" splits into ["traces",
                        // "com.example.app.txt"], and cutting at the last "." leaves
                        // "com.example.app". If the name has a second "_", the second piece has no
                        // ".txt" and is used whole.
                        String splitStrings[] = files[i].getName().split("_");
                        if (splitStrings.length > 1 && splitStrings[1] != null) {
                            String pkg_name = "";
                            if (splitStrings[1].endsWith(".txt")) {
                                int ind = splitStrings[1].lastIndexOf(".");
                                pkg_name = splitStrings[1].substring(0, ind);
                                if (pkg_name.contains(":")) {
                                    String[] second = pkg_name.split(":");
                                    if (second[0] != null) {
                                        if (second[0].contains("vivo")
                                                || second[0].contains("iqoo")
                                                || second[0].contains("bbk")
                                                || second[0].startsWith("com.android")
                                                || second[0].startsWith("com.google")
                                                || second[0].startsWith("com.qualcomm")) {
                                            // Moves on to the next file, which has the same effect
                                            // as the empty branch used for the other filtered
                                            // names.
                                            continue;
                                        } else {
                                            recordPackage(second[0], "anr");
                                        }
                                    }
                                } else {
                                    if (pkg_name != null
                                            && !pkg_name.contains("vivo")
                                            && !pkg_name.contains("iqoo")
                                            && !pkg_name.contains("bbk")
                                            && !pkg_name.startsWith("com.android")
                                            && !pkg_name.startsWith("com.google")
                                            && !pkg_name.startsWith("com.qualcomm")) {
                                        recordPackage(pkg_name, "anr");
                                    }
                                }
                            } else {
                                pkg_name = splitStrings[1];
                                if (pkg_name.contains(":")) {
                                    String[] second = pkg_name.split(":");
                                    if (second[0] != null) {
                                        if (second[0].contains("vivo")
                                                || second[0].contains("iqoo")
                                                || second[0].contains("bbk")
                                                || second[0].startsWith("com.android")
                                                || second[0].startsWith("com.google")
                                                || second[0].startsWith("com.qualcomm")) {
                                            // nothing to do
                                        } else {
                                            recordPackage(second[0], "anr");
                                        }
                                    }
                                } else {
                                    if (pkg_name != null
                                            && !pkg_name.contains("vivo")
                                            && !pkg_name.contains("iqoo")
                                            && !pkg_name.contains("bbk")
                                            && !pkg_name.startsWith("com.android")
                                            && !pkg_name.startsWith("com.google")
                                            && !pkg_name.startsWith("com.qualcomm")) {
                                        recordPackage(pkg_name, "anr");
                                    }
                                }
                            }
                        }
                    } else {
                        // Reads the content: the third space-separated token of the "Cmd line:"
                        // line is the process, so "Cmd line: com.example.app" gives ["Cmd",
                        // "line:", "com.example.app"]. system_server is skipped, and this filter
                        // lists no "com.qualcomm" prefix.
                        String pkg_line = readMatchingLine(files[i], 5, "anr_anr");
                        if (pkg_line != null) {
                            String[] matchedStrings = pkg_line.split(" ");
                            if (matchedStrings != null && matchedStrings.length > 2) {
                                if (matchedStrings[2] != null
                                        && !"system_server".equals(matchedStrings[2])) {
                                    if (matchedStrings[2] != null && matchedStrings[2]
                                            .contains(":")) {
                                        String[] first = matchedStrings[2].split(":");
                                        if (first[0] != null) {
                                            if (first[0].contains("vivo")
                                                    || first[0].contains("iqoo")
                                                    || first[0].contains("bbk")
                                                    || first[0].startsWith("com.android")
                                                    || first[0].startsWith("com.google")) {
                                                // nothing to do
                                            } else {
                                                recordPackage(first[0], "anr");
                                            }
                                        }
                                    } else {
                                        if (matchedStrings[2] != null
                                                && !matchedStrings[2].contains("vivo")
                                                && !matchedStrings[2].contains("iqoo")
                                                && !matchedStrings[2].contains("bbk")
                                                && !matchedStrings[2].startsWith("com.android")
                                                && !matchedStrings[2].startsWith("com.google")) {
                                            recordPackage(matchedStrings[2], "anr");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return anrSummary;
    }

    /**
     * Deletes the children before the directory itself, because File.delete does not remove a
     * directory that still has entries; the results of the deletes are ignored.
     */
    public void deleteRecursively(File fp) {
        if (fp.isDirectory()) {
            File childFile[] = fp.listFiles();
            for (int i = 0; i < childFile.length; i++) {
                deleteRecursively(childFile[i]);
            }
        }
        fp.delete();
    }
}
