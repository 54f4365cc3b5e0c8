/*
 * Runs a command as a local process and collects its standard output as text, one newline per line
 * read, waiting for the process to exit before returning.
 */
package com.vivo.remoteassistance.daemon;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ProcessExecutor {

    public static String execAndRead(String cmd) throws IOException{

        // The command string is split on whitespace by Runtime.exec, so shell syntax such as pipes
        // or redirection is passed through as literal arguments.
        Process process = Runtime.getRuntime().exec(cmd);
        InputStream is = process.getInputStream();
        InputStreamReader reader = new InputStreamReader(is);
        BufferedReader buf = new BufferedReader( reader );

        StringBuilder sb = new StringBuilder("");
        String currentLine = null;
        // Reads until end of stream, so this blocks until the process closes its standard output.
        while((currentLine = buf.readLine()) !=null){
            sb.append(currentLine);
            sb.append('\n');
        }

        try
        {
            process.waitFor();
        }
        catch (InterruptedException e)
        {
        }
        finally
        {
            if(is != null){
                is.close();
            }
        }
        // Empty output becomes the four-letter string "null", not a null reference, so callers
        // must compare against that text.
        return TextUtils.isEmpty(sb.toString()) ? "null" : sb.toString() ;
    }
}
