/*
 * Asks an update server whether a newer build exists and returns its JSON answer as a
 * ServerResponse. query is the entry point: createUrl builds a GET URL from the package name,
 * version code, device ID, product model, a fixed flag of 1 and time since boot; the request runs
 * on Apache HttpClient with 20-second connect and read timeouts; parseResult turns the joined body
 * lines into the response object with Gson. Encoding failures, a non-200 status, network or read
 * errors and JSON syntax errors are logged and give null, so callers must check for null. The call
 * blocks while the request runs.
 */
package com.vivo.doctors.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class HttpUpdater {

    private static final String TAG = "HttpUpdater";

    /**
     * Gates only LOGD. The direct Log.d calls elsewhere log regardless.
     */
    private static final boolean DBG = true;

    private static void LOGD(String msg) {
        if (DBG) Log.d(TAG, msg);
    }

    /**
     * Gson fills these fields by matching JSON keys to field names, and every field is a String. A
     * key missing from the reply leaves its field null.
     */
    public class ServerResponse {
        public String filename;
        public String size;
        public String version;
        public String vercode;
        public String stat;
        public String msg;
        public String durl;
        public String description;
        public String md5;
        public String sendTitle;
        public String sendContent;
        public String addTime;
        public String level;
        public String mode;
        public String patchSize;
        public String patchFilename;
        public String patchUrl;
        public String lowMd5;
        public String patchMd5;
    }

    /**
     * The trailing question mark lets UPDATE_ARGS be appended directly as the query string.
     */
    public static String CONTENT_URL = "https://updates.example/upapk/apk/query?";

    private static final String UPDATE_ARGS = "appName={1}&verCode={2}&imei={3}&model={4}&flag={5}&elapsedtime={6}";

    /**
     * TextUtils.replace swaps each tag for the replacement at the same index, so this order must
     * match the replacements array in createUrl.
     */
    private static final String[] UPDATE_TAGS = { "{1}", "{2}", "{3}", "{4}", "{5}", "{6}" };

    private static final String METHOD_ENCODE = "UTF-8";

    /**
     * In milliseconds. The same value is used for both the connection timeout and the socket read
     * timeout.
     */
    private final static int TIMEOUT = 20000;

    private static String createUrl(Context context) throws UnsupportedEncodingException {

        int appVersionCode;
        try {
            // Falls back to a version code of 0 if the package lookup fails, so the request is
            // still sent.
            appVersionCode = context.getApplicationContext()
                .getPackageManager()
                .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            appVersionCode = 0;
            e.printStackTrace();
        }

        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        // A null or empty device ID is replaced with a fixed string, so the imei parameter always
        // has a value.
        if (TextUtils.isEmpty(imei)) {
            imei = "1234567890";
        }

        // Milliseconds since boot, including deep sleep. For example, one hour after boot this
        // gives 3600000.
        long bootTimeLong = SystemClock.elapsedRealtime ();

        String bootTime = Long.toString (bootTimeLong);

        String model = SystemProperties.get ("ro.product.model", "unknown");

        // Each value is URL-encoded before substitution so that spaces and symbols cannot break
        // the query string. For example, a model of "Model X 1" becomes "Model+X+1".
        String[] replacements = new String[] {
            URLEncoder.encode(context.getPackageName (), METHOD_ENCODE),
            URLEncoder.encode(String.valueOf(appVersionCode), METHOD_ENCODE),
            URLEncoder.encode(imei, METHOD_ENCODE),
            URLEncoder.encode(model, METHOD_ENCODE),
            URLEncoder.encode(String.valueOf(1), METHOD_ENCODE),
            URLEncoder.encode(bootTime, METHOD_ENCODE), };

        // For example, "...query?appName={1}&verCode={2}..." becomes "...query?appName=<encoded
        // package>&verCode=<code>...". toString is needed because replace returns a CharSequence.
        String url = TextUtils.replace(CONTENT_URL + UPDATE_ARGS, UPDATE_TAGS, replacements).toString();

        LOGD("url = " + url);

        return url;
    }

    /**
     * Returns null when the body is not valid JSON. Gson also returns null for empty input.
     */
    private static ServerResponse parseResult(String buffer) {

        Gson gson = new Gson();
        Log.d ("111111", "buffer is " + buffer);
        ServerResponse resp = null;
        try {
            resp = gson.fromJson (buffer, ServerResponse.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return resp;
    }

    public static ServerResponse query(Context context) {

        Log.d ("UpdateActivity", "HttpUpdater query");

        ServerResponse resp = null;
        // A new client is created on every call, so no connection state is shared between queries.
        HttpClient httpClient = new DefaultHttpClient();
        String query_url = null;
        try {
            query_url = createUrl(context);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            Log.d (TAG, "UnsupportedEncodingException");
            return resp;
        }

        URI uri = URI.create(query_url);
        HttpGet method = new HttpGet(uri);

        // Asks any caches along the way not to serve a stored reply, so the update state is
        // current.
        method.addHeader("Cache-Control", "no-cache");

        httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, TIMEOUT);
        httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, TIMEOUT);

        HttpEntity entity = null;
        try {
            HttpResponse response = httpClient.execute(method);
            int statusCode = response.getStatusLine().getStatusCode();

            // Returns null before the body is read, so the entity is never consumed on error
            // statuses.
            if (statusCode != HttpStatus.SC_OK) {
                Log.d(TAG, "response error");
                return resp;
            }
            LOGD("statusCode = " + statusCode);
            entity = response.getEntity();
        } catch (ClientProtocolException e) {
            LOGD("ClientProtocolException");
            e.printStackTrace();
        } catch (IOException e) {
            LOGD("IOException");
            e.printStackTrace();
        }

        if (entity != null) {
            BufferedReader br = null;
            try {
                // The reader uses the platform default charset and a 2048-character buffer.
                br = new BufferedReader(
                        new InputStreamReader(entity.getContent()), 2048);
                StringBuilder buffer = new StringBuilder();
                String rl = null;

                // readLine strips line terminators, so the lines are joined with nothing between
                // them. This is harmless for JSON, because line breaks between tokens are only
                // whitespace.
                while ((rl = br.readLine()) != null) {
                    buffer.append(rl);
                }

                String buff = buffer.toString();
                Log.d (TAG, "response: " + buff);
                Log.d ("111111", "buffer is 000000000000000 " + buff);
                resp = parseResult(buff);
                Log.d ("111111", "resp is 000000000000000 " + resp);

            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Log.d(TAG, "entity = null");
        }

        return resp;
    }
}
