/*
 * Asks a root-check service through RootCheckClient to start a system file integrity check, then
 * waits for a report file and turns its content into a localized pass or fail string. sendRequest
 * wraps the client call and returns "error" when sending fails; checkFileIntegrity polls only
 * after the reply "ok". The result field holds the last verdict and is returned unchanged on every
 * path that reaches no verdict, so a later call on the same instance can return an earlier answer.
 */
package com.vivo.doctors.crashlog;

import android.content.Context;
import android.util.Log;

import com.vivo.doctors.R;
import com.vivo.doctors.detect.SystemServices;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class RootIntegrityCheck {
    private final String tag = "RootIntegrityCheck";
    private String result = "";
    private Context context;
    /**
     * The context comes from the SystemServices singleton and is used only to look up the result
     * strings.
     */
    public RootIntegrityCheck(){
        context = SystemServices.getInstance().getContext();
    }

    /**
     * Builds a new client for each request and returns its reply, or "error" if send throws an
     * IOException.
     */
    private String sendRequest(String msg) {
        RootCheckClient rcc = new RootCheckClient();
        Log.d(tag , "=====SendMsg:" + msg);
        String rsp = "error";
        try {
            rsp = rcc.send(msg);
            Log.d(tag , "=====rsp:" + rsp);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(tag , "====Send Message fail");
        }
        return rsp;
    }

    public String checkFileIntegrity() {
        String rootIntegrityStart = "RootIntegrityCheck";
        // The two report locations are checked in this order on each pass: the engineermode file
        // first, then the other.
        String rootIntegrityAddFile = "data/engineermode/rooIntegityCheck.txt";
        String rootIntegrityErrorFile = "data/rooIntegityCheck.txt";

        String rsp = "";
        try {
                Log.d(tag, "checking...." );
                rsp = sendRequest(rootIntegrityStart);
                // Any reply other than "ok", including "error" from a failed send, skips polling
                // entirely.
                if (rsp.equalsIgnoreCase("ok")) {
                    // count starts at 60 and each miss adds one, returning at 120, so the wait is
                    // at most 60 sleeps of 500 ms, about 30 seconds.
                    int count = 60;
                    String str = "checking...";
                    // Poll for the report file until one appears or the wait runs out
                    while (count > 0) {
                        File f = new File(rootIntegrityAddFile);
                        File fErr = new File(rootIntegrityErrorFile);
                        if (f.exists()) {
                            BufferedReader reader = new BufferedReader(new FileReader(f));
                            String line = "", allString = "";
                            while ((line = reader.readLine()) != null) {
                                // The whole report is joined with newlines so the markers below
                                // can be searched in a single string.
                                allString += line + "\n";
                            }
                            // A fail verdict comes from the check's own failure marker or from any
                            // listed system directory path appearing in the report; any other
                            // content, including an empty file, counts as a pass.
                            if (allString.contains("ADVANCE check Fail")
                                    || allString.contains("system/app/")
                                    || allString.contains("system/data/")
                                    || allString.contains("system/fonts")
                                    || allString.contains("system/framework")
                                    || allString.contains("system/lib/")
                                    || allString.contains("system/lib64")
                                    || allString.contains("system/media")
                                    || allString.contains("system/res/")
                                    || allString.contains("system/tts")
                                    || allString.contains("system/usr")
                                    || allString.contains("system/vendor/")) {
                                result = context.getResources().getString(R.string.cloud_inspect_fileintegrity_fail);
                                reader.close();
                                return result;
                            } else {
                                result = context.getResources().getString(R.string.cloud_inspect_fileintegrity_ok);
                                reader.close();
                                return result;
                            }
                        } else if (fErr.exists()) {
                            // This second file is read only when the first report is absent, and
                            // it is judged by the same markers.
                            BufferedReader reader = new BufferedReader(new FileReader(fErr));
                            String line = "", allString = "";
                            while ((line = reader.readLine()) != null) {
                                allString += line + "\n";
                            }
                            if (allString.contains("ADVANCE check Fail")
                                    || allString.contains("system/app/")
                                    || allString.contains("system/data/")
                                    || allString.contains("system/fonts")
                                    || allString.contains("system/framework")
                                    || allString.contains("system/lib/")
                                    || allString.contains("system/lib64")
                                    || allString.contains("system/media")
                                    || allString.contains("system/res/")
                                    || allString.contains("system/tts")
                                    || allString.contains("system/usr")
                                    || allString.contains("system/vendor/")) {
                                result = context.getResources().getString(R.string.cloud_inspect_fileintegrity_fail);
                                reader.close();
                                return result;
                            } else {
                                result = context.getResources().getString(R.string.cloud_inspect_fileintegrity_ok);
                                reader.close();
                                return result;
                            }
                        } else {
                            count++;
                            str += ".";
                            Thread.sleep(500);
                            // After the 60th miss, the method returns result without reaching a
                            // new verdict.
                            if (count == 120) {
                                return result;
                            }
                            Log.d(tag, "=====end");
                        }
                    }
                } else {
                    Log.d(tag, "start error!");
                    // the stored result is left untouched here
                    return result;
                }

        } catch (Exception e) {
            // An IOException while reading a report, or an interrupted sleep, ends the wait here,
            // and result is returned as last set.
            e.printStackTrace();
        }
        return result;
    }
}
