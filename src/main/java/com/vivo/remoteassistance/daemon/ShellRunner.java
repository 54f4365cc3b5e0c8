/*
 * Runs shell commands through a system binder service that is looked up by name, wrapping it in
 * VivoDmServiceProxy2. runShell first asks the service for output directly via runShellViaDaemon.
 * If that output is empty, it falls back to runShellToFile, which redirects the command's output
 * into a file in the app's files directory, makes the file readable, reads it back and deletes it.
 * Every path reports failure as an empty string or 0 rather than throwing.
 */
package com.vivo.remoteassistance.daemon;

import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.remoteassistance.MainApplication;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;

public class ShellRunner {

    /**
     * Log tag shared by all methods here.
     */
    static String TAG="ShellCommand";

    /**
     * 使用daemon运行shell命令，无结果时改为输出到文件再读取
     */
    public static String runShell(String cmd) {

        // Null or empty commands skip the service entirely and yield "".
        if (cmd != null && !cmd.equalsIgnoreCase(""))
        {
            String ret = runShellViaDaemon(cmd);
            // Both null and "" from the service trigger the file fallback, which runs the command
            // a second time.
            if(TextUtils.isEmpty(ret)){
                // The fixed file name means two concurrent fallbacks write, read and delete the
                // same file.
                ret=runShellToFile(cmd, "ShellCommand");
            }
            return ret;
        }

        return "";
    }

    /**
     * Builds "cmd > path 2>&1" so stdout and stderr both land in the file, then reads the whole
     * file as the result; the file is deleted afterwards even if reading fails.
     */
    public static String runShellToFile(String cmd, String file)
    {
        if (cmd != null && !cmd.equals(""))
        {
            String result = "";
            String path = MainApplication.getInstance().getFilesDir().getAbsolutePath() + "/" + file;
            String command = cmd + " > " + path + " 2>&1";
            runShellSync(command);

            // The daemon creates the file, so its mode is widened to 666 before this app tries to
            // open it.
            command = "chmod 666 " + path;
            runShellSync(command);

            try
            {
                FileInputStream is = new FileInputStream(path);
                // Sizes the buffer from available(), which for a local file is its length; an
                // empty file gives an empty result.
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                result = new String(buffer);
                is.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Runs on both success and failure, so no output file is left behind.
                File f = new File(path);
                f.delete();
            }
            return result;
        }
        return "";
    }


    /**
     * Returns the int reply of the service's runShell transaction, or 0 when the service cannot be
     * found or the call throws, so 0 does not tell success from failure.
     */
    public static int runShellSync(String cmd)
    {
        IBinder service;
        try
        {
            // ServiceManager is not public API, so it is reached through reflection; any failure
            // here ends the call with 0.
            Class serviceManager = Class.forName("android.os.ServiceManager");
            Method getService = serviceManager.getMethod("getService", new Class[] { String.class });
            service = (IBinder)getService.invoke(null, new Object[] { "vivo_daemon.service" });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "Cannot connect to the vivo_daemon.service", e);
            return 0;
        }

        // A null binder from getService makes asInterface return null, handled by the else branch.
        VivoDmServiceProxy2 proxy = VivoDmServiceProxy2.asInterface(service);
        int result = 0;
        if (proxy != null)
        {
            try
            {
                result = proxy.runShell(cmd);
                Log.i(TAG, "run shell sync cmd sucess, result " + result);
            }
            catch (Exception e)
            {
                Log.e(TAG, "run shell cmd failed!" + e);
            }
        }
        else
        {
            Log.e(TAG, "Cannot connect to the vivo_daemon.service");
        }
        return result;
    }

    /**
     * Same lookup as runShellSync but uses the transaction that returns the command's output as a
     * string; returns "" on lookup failure or RemoteException.
     */
    private static String runShellViaDaemon(String cmd){
        IBinder service;
        try
        {
            Class serviceManager = Class.forName("android.os.ServiceManager");
            Method getService = serviceManager.getMethod("getService", new Class[] { String.class });
            service = (IBinder)getService.invoke(null, new Object[] { "vivo_daemon.service" });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "Cannot connect to the vivo_daemon.service", e);
            return "";
        }

        VivoDmServiceProxy2 proxy = VivoDmServiceProxy2.asInterface(service);
        String result = "";
        if (proxy != null)
        {
            try
            {
                // May return null if the reply carries a null string; runShell treats that like
                // "".
                result = proxy.runShellWithResult(cmd);
                Log.i(TAG, "run runShellWithResult sync cmd sucess, result " + result);
            }
            catch (RemoteException e)
            {
                Log.e(TAG, "run runShellWithResult cmd failed!" + e);
            }
        }
        else
        {
            Log.e(TAG, "Cannot connect to the vivo_daemon.service");
        }
        return result;
    }
}
