/*
 * Asks the update server about this device's latest release and reads its reply. fetchResponse
 * builds the query URL through buildUpdateUrl, sends an uncached GET and collects the body as
 * text. fetchVersion then passes that text through parseUpdateInfo and keeps only the version.
 * Failures never reach the caller as exceptions. They become null when there is no usable
 * response, or an empty string when the body was unreadable or not valid JSON.
 */
package com.vivo.net;

import android.util.Log;

import com.evmerel.updater.HttpUtils;
import com.evmerel.updater.UpdateInfo;
import com.vivo.doctors.detect.SystemServices;
import com.vivo.doctors.update.UpdateHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionChecker {

    /**
     * Copies the known keys into a new UpdateInfo. Keys are case-sensitive, and each setter runs
     * only when its key exists and is not JSON null, so absent fields keep UpdateInfo's own
     * values. Throws JSONException when the text is not a JSON object or a value has the wrong
     * type, such as a non-numeric Filelength.
     */
    public static UpdateInfo parseUpdateInfo(String str) throws JSONException {
        JSONObject jSONObject = new JSONObject(str);
        UpdateInfo updateInfo = new UpdateInfo();
        if (!jSONObject.isNull("Version")) {
            updateInfo.setVersion(jSONObject.getString("Version"));
        }
        if (!jSONObject.isNull("Type")) {
            updateInfo.setUpdateType(jSONObject.getString("Type"));
        }
        if (!jSONObject.isNull("Filelength")) {
            updateInfo.setFileLength(jSONObject.getLong("Filelength"));
        }
        if (!jSONObject.isNull("Md5")) {
            updateInfo.setMd5(jSONObject.getString("Md5"));
        }
        if (!jSONObject.isNull("FileName")) {
            updateInfo.setFileName(jSONObject.getString("FileName"));
        }
        if (!jSONObject.isNull("DownloadURL")) {
            updateInfo.setDownloadUrl(jSONObject.getString("DownloadURL"));
        }
        // autodl is the last optional field, so when it is missing the method returns early.
        if (jSONObject.isNull("autodl")) {
            return updateInfo;
        }
        updateInfo.setAutoDownloadFlag(jSONObject.getString("autodl"));
        return updateInfo;
    }

    /**
     * A null from fetchResponse passes straight through. Any other text goes to parseVersion,
     * including the empty string returned after a read failure; "" fails JSON parsing there and
     * yields "".
     */
    public static String fetchVersion() {
        String response = fetchResponse();
        return response == null ? null : parseVersion(response);
    }

    /** The update server's answer for this phone, or null when it gives none. */
    public static String fetchResponse() {
        String str = "";
        HttpClient defaultHttpClient = new DefaultHttpClient();
        URI create = URI.create(buildUpdateUrl());
        HttpGet httpGet = new HttpGet(create);
        httpGet.addHeader("Cache-Control", "no-cache");
        // Both limits are 30000 ms and are set through the HTTP client's string parameter names.
        defaultHttpClient.getParams().setParameter("http.connection.timeout", Integer.valueOf(30000));
        defaultHttpClient.getParams().setParameter("http.socket.timeout", Integer.valueOf(30000));
        HttpEntity httpEntity = null;
        try {
            HttpResponse execute = defaultHttpClient.execute(httpGet);
            // Only status 200 counts as success; any other code, including other 2xx codes,
            // returns null.
            if (execute.getStatusLine().getStatusCode() != 200) {
                Log.d("HttpGetVersion", "response error");
                return null;
            }
            httpEntity = execute.getEntity();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            httpEntity = null;
        } catch (IOException e2) {
            e2.printStackTrace();
            httpEntity = null;
        }
        if (httpEntity == null) {
            Log.d("HttpGetVersion", "entity = null");
            return null;
        }
        BufferedReader bufferedReader = null;
        try {
            // Lines are appended without separators, so line breaks are lost, but a multi-line
            // JSON body still parses.
            bufferedReader = new BufferedReader(new InputStreamReader(httpEntity.getContent()), 2048);
            StringBuilder stringBuilder = new StringBuilder();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                stringBuilder.append(readLine);
            }
            String response = stringBuilder.toString();
            Log.d("HttpGetVersion", "response: " + response);
            // str changes only after the whole body has been read, so a read failure returns the
            // initial empty string rather than partial text.
            str = response;
        } catch (IllegalStateException e4) {
            e4.printStackTrace();
        } catch (IOException e5) {
            e5.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
        return str;
    }

    /**
     * Builds the URL through HttpUtils from the app context and the update parameters. On
     * UnsupportedEncodingException it logs and returns null.
     */
    private static String buildUpdateUrl() {
        String str = null;
        try {
            str = HttpUtils.getUpdateUrl(SystemServices.getInstance().getContext(), UpdateHelper.getUpdateParameter(), 1, 0);
        } catch (UnsupportedEncodingException e) {
            Log.d("HttpGetVersion", "createUrl fail");
        }
        Log.d("HttpGetVersion", "url = " + str);
        return str;
    }

    /**
     * Returns "" when the JSON cannot be parsed; otherwise returns whatever getVersion holds.
     */
    private static String parseVersion(String str) {
        String str2 = "";
        try {
            str2 = parseUpdateInfo(str).getVersion();
        } catch (JSONException e) {
            Log.d("HttpGetVersion", "parse json fail");
        }
        return str2;
    }
}
