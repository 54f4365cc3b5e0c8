/*
 * Sends one HTTP POST with an optional text body and returns the whole response body as a single
 * string. The connection is set up and opened, and the body is written only when there is one. The
 * status code then picks which stream is read. Every failure is logged and swallowed, so callers
 * always get a string back, which may be empty or partial when something went wrong. The finally
 * block releases whatever the try block left open.
 */
package com.vivo.net;

import android.util.Log;

import com.vivo.doctors.util.LogHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpPostClient {

    /**
     * Tag for every log line in this class, computed once from the class.
     */
    private static final String logTag;


    static {
        logTag = LogHelper.getTag(HttpPostClient.class);
    }

    public static String post(String str, String str2) {
        StringBuilder stringBuilder = new StringBuilder();
        HttpURLConnection httpURLConnection = null;
        BufferedReader bufferedReader = null;
        DataOutputStream dataOutputStream = null;
        Log.d(logTag, "responseJson urlStr is " + str);
        try {
            URL url = new URL(str);
            Log.d(logTag, "url is " + url);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // setDoOutput must be set before connect(), or getOutputStream cannot be used later.
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setRequestMethod("POST");
            // Both timeouts are in milliseconds, so 20 seconds each.
            httpURLConnection.setReadTimeout(20000);
            httpURLConnection.setConnectTimeout(20000);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setInstanceFollowRedirects(true);
            httpURLConnection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            httpURLConnection.connect();
            // A null or empty body means nothing is written, and the POST goes out with no
            // payload.
            if (!(str2 == null || "".equals(str2))) {
                dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                // The body is URL-encoded before writing, so "a b" goes out as "a+b". writeBytes
                // keeps only the low byte of each char, which covers URLEncoder's ASCII output.
                dataOutputStream.writeBytes(URLEncoder.encode(str2, "UTF-8"));
                dataOutputStream.flush();
                dataOutputStream.close();
            }
            int responseCode = httpURLConnection.getResponseCode();
            Log.d(logTag, "status is " + responseCode);
            // Statuses of 400 and above are read from the error stream, so an error page is
            // returned like a normal body instead of raising an exception.
            if (responseCode >= 400) {
                bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getErrorStream()));
            } else {
                bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            }
            // readLine strips line terminators, so lines are joined with no separator: "a\nb"
            // comes back as "ab".
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                Log.d(logTag, "lines = reader.readLine() is " + readLine);
                str2 = new String(readLine.getBytes(), "utf-8");
                Log.d(logTag, "lines = new String is " + str2);
                stringBuilder.append(str2);
            }
            bufferedReader.close();
            httpURLConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, "send url request error -1, url = " + str + ", error: " + e.getMessage());
        } finally {
            // Each resource is checked for null because the try block may have failed before
            // creating it. An IOException here is logged and not rethrown.
            try {
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e2) {
                Log.e(logTag, "send url request error -2, url = " + str + ", error:" + e2.getMessage());
            }
        }
        Log.d(logTag, "responseXml is " + stringBuilder.toString());
        return stringBuilder.toString();
    }
}
