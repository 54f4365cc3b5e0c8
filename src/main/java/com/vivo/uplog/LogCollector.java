/*
 * Serves device logs over HTTP as one zip archive. Each request first copies several crash and
 * diagnostic directories from the data partition into the log directory on external storage. It
 * then renames that directory to the upload directory and merges each remaining module's files
 * into a single .log file. onRequest zips the upload directory recursively through addToZip, adds
 * a config.json when at least one file was written, and sends the zip. Afterwards it deletes the
 * upload directory. Both directories are shared state on external storage, so these steps must run
 * in this order within one request.
 */
package com.vivo.uplog;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogCollector implements HttpServerRequestCallback {

    private final Context context;
    /**
     * Relative path that collectLogs appends to Environment.getDataDirectory().
     */
    private static final String DROPBOX_PATH = "system" + File.separator + "dropbox";
    private Handler handler;

    public LogCollector(Context context, Handler handler){
        this.context = context;
        this.handler = handler;
    }

    /**
     * Recursively writes a file or a directory tree into the open zip stream and returns count
     * plus the number of regular files written. Each entry name is root, a separator and the
     * file's name; a blank root adds no separator. So zipping directory "upload" with root ""
     * names its child "a.log" as "upload/a.log".
     */
    private static int addToZip(final File file, final ZipOutputStream out, final String root, int count)
            throws IOException {
        final String actualRoot = root + ((root.trim().length() == 0) ? "" : File.separator) + file.getName();
        if (!file.isDirectory()) {
            final int bufferSize = 4096;
            final byte[] data = new byte[bufferSize];
            final BufferedInputStream bInFile = new BufferedInputStream(new FileInputStream(file), bufferSize);
            // Each regular file becomes one entry, copied in 4096-byte chunks until read returns
            // -1.
            out.putNextEntry(new ZipEntry(actualRoot));
            while (true) {
                int bytesRead = bInFile.read(data);
                if (bytesRead == -1)
                    break;
                out.write(data, 0, bytesRead);
            }
            bInFile.close();
            out.flush();
            out.closeEntry();
            // Only regular files increase the count; directories add no entry of their own.
            return count+1;

        }
        else
            for (final File child : file.listFiles()) {
                // The running count is passed down and back up the recursion, so a tree with no
                // files returns the count it was given.
                count = addToZip(child, out, actualRoot, count);
            }
        return count;
    }

    public static String getLogDir() {
        // Ends with a slash so callers can append a name directly; java.io.File collapses the
        // doubled separator that collectLogs adds.
        return Environment.getExternalStorageDirectory()+"/bbk_log/log/";
    }

    /**
     * Copies source's tree into dest, creating dest first. Regular files go through copyFile and
     * subdirectories recurse. A source that cannot be listed gives null, so only the empty dest is
     * created. An IOException from any file stops the rest of the copy and propagates.
     */
    public static void copyDirectory(File source, File dest) throws IOException {

        if (!dest.exists()) {
            dest.mkdirs();
        }

        File[] files = source.listFiles();
        if(files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {

            File destFile = new File(dest.getAbsolutePath() + File.separator + files[i].getName());

            if (files[i].isFile()) {
                copyFile(files[i], destFile);
            }

            if (files[i].isDirectory()) {
                copyDirectory(files[i], destFile);
            }
        }
    }

    /**
     * Get upload directory
     * @return upload directory string
     */
    public static String getUploadDir() {
        return Environment.getExternalStorageDirectory()+"/bbk_log/upload/";
    }

    /**
     * Merges the files of a log directory into one .log file in the upload directory
     * and deletes the merged files and the directory.
     * @param file the directory will be scan for log files
     */
    private void mergeLogFiles(File file) {
        if (!file.isDirectory()) {
            return;
        }
        File files[] = file.listFiles();
        // Named after the module directory and placed in the upload directory beside it; for
        // example, module "vlog" becomes "vlog.log".
        File outFile = new File(getUploadDir()+file.getName()+".log");
        FileOutputStream fos = null;
        try {
            if (!outFile.exists()) {
                outFile.createNewFile();
            }
            // Append mode, so an existing file of that name keeps its bytes and the module's files
            // are added after them in listFiles order.
            fos = new FileOutputStream(outFile, true);
            for (int i = 0; i < files.length; i++) {
                FileInputStream fis = null;
                try {
                    // A file that fails to open or read is logged and skipped, but it is still
                    // deleted below once the loop moves on.
                    fis = new FileInputStream(files[i]);
                    byte[] buf = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = fis.read(buf)) > 0) {
                        fos.write(buf, 0, bytesRead);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fis!=null) {
                            fis.close();
                            fis = null;
                        }
                    } catch (IOException e) {
                        // ignored
                    }
                }
                fos.flush();
                files[i].delete();
            }
            // Runs only after every file was handled; File.delete on a directory that still holds
            // something returns false and leaves it in place.
            file.delete();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // If the output cannot be created or written, the partial .log is removed.
            outFile.delete();
        } catch (IOException e) {
            e.printStackTrace();
            outFile.delete();
        } finally {
            try {
                if (fos!=null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Copies source bytes into dest in 1024-byte chunks, overwriting dest. The finally block
     * closes input, then output, even when the copy throws.
     */
    public static void copyFile(File source, File dest) throws IOException {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(source));
            bos = new BufferedOutputStream(new FileOutputStream(dest));
            byte[] buf = new byte[1024];
            int i;
            while ((i=bis.read(buf))!=-1) {
                bos.write(buf, 0, i);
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

    private void collectLogs(){

        File aee_exp = new File(Environment.getDataDirectory()+File.separator+"aee_exp");
        // aee_exp is the only source deleted after a successful copy; anr, dropbox, bbkpanic and
        // vlog stay in place and are copied again on every request.
        if(aee_exp.exists()){
            File destAee_expPath = new File(getLogDir() + File.separator + "aee_exp");
            try {
                LogCollector.copyDirectory(aee_exp,
                        destAee_expPath);
                deleteRecursively(aee_exp);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File anr = new File(Environment.getDataDirectory()+ File.separator + "anr");
        if(anr.exists()){
            File destAnrPath = new File(getLogDir() + File.separator + "anr");
            try {
                LogCollector.copyDirectory(anr, destAnrPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // copy /data/system/dropbox/
        File dropbox = new File(Environment.getDataDirectory()+ File.separator + DROPBOX_PATH);
        if(dropbox.exists()){
            File destDropboxPath = new File(getLogDir() + File.separator + "dropbox");
            try {
                LogCollector.copyDirectory(dropbox, destDropboxPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // copy /data/bbkpanic/
        File bbkpanic = new File(Environment.getDataDirectory()+ File.separator + "bbkpanic");
        if(bbkpanic.exists()){
            File destBbkpanicPath = new File(getLogDir() + File.separator + "bbkpanic");
            try {
                LogCollector.copyDirectory(bbkpanic, destBbkpanicPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // copy /data/vlog/
        File vlog = new File(Environment.getDataDirectory()+ File.separator + "vlog");
        if(vlog.exists()){
            File destVlogPath = new File(getLogDir() + File.separator + "vlog");
            try {
                LogCollector.copyDirectory(vlog, destVlogPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File logFileDir = new File(getLogDir());
        File uploadFileDir = new File(getUploadDir());
        // The old upload directory is cleared so renameTo can move the log directory into its
        // place. After the rename the log directory no longer exists until something writes to it
        // again.
        if (uploadFileDir.exists())
            deleteRecursively(uploadFileDir);
        logFileDir.renameTo(uploadFileDir);

        //loop every module, merge log files
        File[] logModules = uploadFileDir.listFiles();
        if(logModules == null) return;
        for (int i = 0; i < logModules.length; i++) {
            File file = logModules[i];

            // Lower-cased substring match: directories named "aee_exp", "anr", "dropbox" or
            // "bbkpanic" stay as trees and are zipped with their structure. "vlog" does not match,
            // so it is merged into "vlog.log".
            if(file.getName().toLowerCase().contains("aee_exp") || file.getName().toLowerCase().contains("anr") ||
                    file.getName().toLowerCase().contains("dropbox") ||
                    file.getName().toLowerCase().contains("bbk_panic") || file.getName().toLowerCase().contains("bbkpanic")) continue;

            if (file.isDirectory()) {
                mergeLogFiles(file);
            }
        }
    }

    @Override
    public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response2) {
        // Collection runs synchronously inside the request callback, before any response is
        // written.
        collectLogs();

        File uploadFileDir = new File(getUploadDir());
        File tmpLogDir = context.getCacheDir();
        boolean result = true;
        // The name is built from the current time with hyphen-separated fields plus ".zip", and
        // the file is placed in the app cache directory.
        String zipFileName = String.format("%s.zip",
                new SimpleDateFormat("yyyy-MM-dd hh-mm-ss").format(new Date()));
        File zipFile = new File(tmpLogDir, zipFileName);
        ZipOutputStream out = null;

        try {
            out = new ZipOutputStream(new FileOutputStream(zipFile));
            // config.json is added only when addToZip wrote at least one file.
            if (addToZip(uploadFileDir, out, "", 0) > 0) {
                final String deviceInfo = DeviceInfoHandler.buildDeviceInfo(context).toString();
                String entry = "config.json";
                out.putNextEntry(new ZipEntry(entry));
                out.write(deviceInfo.getBytes("utf8"));
                out.flush();
                out.closeEntry();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = false;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            try {
                if (out!=null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // result is false only when creating or writing the zip threw; that request ends with no
        // body.
        if (result) {
            response2.setContentType("application/x-zip-compressed");
            response2.sendFile(zipFile);
        } else {
            response2.end();
        }

        File uploadDir = new File(getUploadDir());
        // Removed after the response call; the zip in the cache directory is not deleted here.
        deleteRecursively(uploadDir);
    }

    /**
     * Deletes depth-first, so each directory is already emptied when its own delete runs.
     */
    public void deleteRecursively(File des){
        if(des.isDirectory()){
            File[] files = des.listFiles();
            for (int i = 0; i < files.length; ++i) {
                deleteRecursively(files[i]);
            }
        }
        des.delete();
    }
}
