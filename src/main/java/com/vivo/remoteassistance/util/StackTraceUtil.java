/*
 * Turns an exception's printed stack trace into a String by printing it into a StringWriter.
 */
package com.vivo.remoteassistance.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常处理类
 *
 */

public class StackTraceUtil {

    /**
     * 得到异常的Trace信息
     *
     * @param e Exception
     * @return   String
     */
    public static String getStackTrace(Exception e) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        e.printStackTrace(printWriter);
        // Closing the writers does not clear the buffer, so toString still returns the full trace.
        printWriter.close();
        try {
            stringWriter.close();
        } catch (IOException ignored) {
        }
        return stringWriter.toString();
    }
}
