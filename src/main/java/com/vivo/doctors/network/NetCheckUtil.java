/*
 * Runs a fixed chain of connectivity checks and records each result in the private preferences
 * file "cpuramstab". startChecks fetches a configuration synchronously, and its listener stores
 * the outcome under "ip" and calls advanceCheck. advanceCheck saves a status for the current
 * checkKeys entry, moves checkIndex forward and starts the next check through checkUrl. Each
 * check's listener calls advanceCheck again, so "url", "img_connect_check" and "apk_connect_check"
 * run one after another on the same thread, each nested in the previous callback. The chain ends
 * at "apk_download_check", which stores a speed string instead of a status and starts no further
 * check.
 */
package com.vivo.doctors.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.libs.utils.MdFive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Int values written are 2 (config parsed or response matched), 3 (defaults used or check failed)
 * and 4 (no address for that key), so the first four keys are read with getInt and
 * apk_download_check with getString.
 */
public class NetCheckUtil {
    private Context context;
    SharedPreferences prefs = null;
    private ExecutorService executor = null;
    private ConnectTask connectTask;

    /**
     * Set by configListener from the parsed config or the default addresses; checkUrl and
     * checkListener read it, so it must be set before the first check.
     */
    private HashMap<String, String> urlMap = null;

    /**
     * Order matters: advanceCheck writes index i and then checks index i+1, so "ip" only records
     * the config result and is never fetched itself.
     */
    public static final String[] checkKeys = {"ip", "url", "img_connect_check", "apk_connect_check", "apk_download_check"};
    private int checkIndex = 0;
    private long lastCheckTime = 0;

    public NetCheckUtil(Context context) {
        this.context = context;
    }

    private ConnectTask.ConnectListener configListener = new ConnectTask.ConnectListener() {
        @Override
        public void onConnectResult(String data, int connectStatus, int httpCode) {
            AppLog.debug("AppStore.NetCheckUtil", "mParserListener:data " +
                data + " connStatus " + connectStatus + " httpCode " + httpCode);
            int status = 0;
            boolean hasUrlMap = false;
            // An empty body leaves hasUrlMap false; a non-empty body always yields a map, because
            // the parser never returns null, so status becomes 2.
            if (!TextUtils.isEmpty(data)) {
                NetCheckConfigParser parser = new NetCheckConfigParser();
                urlMap = (HashMap<String, String>) parser.parseData(data);
                if (urlMap != null) {
                    hasUrlMap = true;
                    status = 2;
                }
            }

            // 配置获取失败时使用默认检测地址
            if (!hasUrlMap) {
                // The defaults hold only four address keys, so url, img_connect_check and
                // apk_connect_check find no address and are recorded as 4, and apk_download_check
                // is stored as an empty string.
                urlMap = new HashMap<>();
                urlMap.put("src_url", ServerUrls.networkMainUrl);
                urlMap.put("search_url", ServerUrls.searchNetworkMainUrl);
                urlMap.put("update_url", ServerUrls.updateNetworkMainUrl);
                urlMap.put("info_url", ServerUrls.infoNetworkMainUrl);
                status = 3;
            }
            advanceCheck(status);
        }
    };

    private void advanceCheck(int status){
        // 两次检测之间至少间隔3秒
        if(lastCheckTime == 0){
            lastCheckTime = System.currentTimeMillis();
        }else{
            long offset = System.currentTimeMillis() - lastCheckTime;
            // Sleeps a full 3000 ms, not the remainder: a call 1000 ms after the previous one
            // still waits 3 s. A clock moved backwards gives a negative offset and no wait.
            if(offset > 0 && offset < 3000){
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            lastCheckTime = System.currentTimeMillis();
        }
        prefs = context.getSharedPreferences("cpuramstab", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = prefs.edit();
        // Post-increment: the status lands on the current key, then checkIndex points at the next
        // one, and commit writes before that check starts.
        spEditor.putInt(checkKeys[checkIndex++], status);
        spEditor.commit();

        Log.i("AppStore.NetCheckUtil", "mCheckIndex " + checkIndex);
        checkUrl(checkKeys[checkIndex]);
    }

    private ConnectTask.ConnectListener checkListener = new ConnectTask.ConnectListener() {
        @Override
        public void onConnectResult(String data, int connectStatus, int httpCode) {
            AppLog.debug("AppStore.NetCheckUtil", "data " + data +
                " connStatus " + connectStatus + " httpCode " + httpCode);
            String checkKey = checkKeys[checkIndex];
            String checkUrl = urlMap.get(checkKey);
            // Failure is the default; only connect status 300 with a JSON body whose value field
            // equals the expected constant gives 2, and unparseable JSON keeps 3.
            int status = 3;
            if (connectStatus == 300) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        String value = JsonHelper.getJsonString("value", json);
                        if ("c299c42708e1badb".equals(value)) {
                            status = 2;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            advanceCheck(status);
        }
    };

    private void checkUrl(String key) {
        String url = urlMap.get(key);
        AppLog.debug("AppStore.NetCheckUtil", "checkUrl " + url);
        boolean isCheckDownloadSpeed = "apk_download_check".equals(key);
        AppLog.debug("AppStore.NetCheckUtil", "isCheckDownloadSpeed " + isCheckDownloadSpeed);
        if (!TextUtils.isEmpty(url)) {
            if (isCheckDownloadSpeed) {
                //check apk download speed
                downloadSpeedTest(url);
            } else {
                connectTask = new ConnectTask(context, url, new HashMap<String, String>(), 0);
                connectTask.setListener(checkListener);
                connectTask.setConnectTimes(2);
                connectTask.setTimeout(15*1000);
                connectTask.connect();
            }
        } else {
            // With no address, the download check stores an empty string and the chain ends; any
            // other key records 4 and moves on.
            if (isCheckDownloadSpeed) {
                prefs = context.getSharedPreferences("cpuramstab", Context.MODE_PRIVATE);
                SharedPreferences.Editor spEditor = prefs.edit();
                spEditor.putString(checkKeys[checkIndex], "");
                spEditor.commit();
            } else {
                advanceCheck(4);
            }
        }
    }

    private void downloadSpeedTest(String urlStr) {
        long successBytes = 0;
        URL url;
        InputStream inputStream = null;
        OutputStream output = null;
        long startTime = 0;
        long endTime = 0;
        String filePath = String.valueOf(context.getFilesDir().getAbsolutePath());
        // Fixed file name, deleted first so that a file left from an earlier run is not hashed if
        // this download fails.
        String filePathString = filePath + "/" + "md5_file.apk";
        File downloadFile = new File(filePathString);
        if (downloadFile.exists()) {
            downloadFile.delete();
        }
        try {
            startTime = System.currentTimeMillis();
            //下载文件，用来检测下载速度
            url = new URL(urlStr);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(30 * 1000);
            urlConnection.setConnectTimeout(30 * 1000);
            // On a non-200 response nothing is written and endTime stays 0, so the time difference
            // is negative and no speed is recorded.
            int responsedCode = urlConnection.getResponseCode();
            AppLog.debug("AppStore.NetCheckUtil", "responsedCode " + responsedCode);
            if(responsedCode == 200){
                inputStream = urlConnection.getInputStream();
                // The byte count comes from the Content-Length header, which HttpURLConnection
                // reports as -1 when unknown, and then no positive speed results.
                successBytes = urlConnection.getContentLength();
                byte data[] = new byte[2048];
                output = new FileOutputStream(downloadFile.getAbsolutePath());
                int count = 0;
                while ((count = inputStream.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                endTime = System.currentTimeMillis();
                output.close();
                inputStream.close();
            }else{
                successBytes = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //检测md5值
        String fullPath = downloadFile.getAbsolutePath();
        String fileMd5 = MdFive.calculateMdFive(downloadFile);
        AppLog.debug("AppStore.NetCheckUtil", "fullPath " + fullPath + " md5 " + fileMd5);
        String regulateSpeed = "";
        boolean isValidFile = false;
        // Speed counts only when the file's MD5 equals the expected constant, so a truncated or
        // replaced download gives an empty result.
        if (!TextUtils.isEmpty(fileMd5) && "800fc849f995a33ac8b257256a068a90".equals(fileMd5)) {
            long downloadTime = endTime - startTime;
            //计算下载速度
            if (downloadTime > 0) {
                // Both operands are long, so this is whole bytes per millisecond: 5,000,000 bytes
                // in 2,000 ms gives 2500.0, stored as "2.5Mb/s"; 800,000 bytes in 1,000 ms gives
                // "800.0Kb/s".
                double speed = successBytes / downloadTime;
                if (speed > 0) {
                    isValidFile = true;
                    if (speed > 1000) {
                        regulateSpeed = String.valueOf(String.valueOf(speed / 1000)) + "Mb/s";
                    } else {
                        regulateSpeed = String.valueOf(String.valueOf(speed)) + "Kb/s";
                    }
                }
            }
        }
        if (downloadFile.exists()) {
            //删除文件
            downloadFile.delete();
        }

        prefs = context.getSharedPreferences("cpuramstab", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = prefs.edit();
        // checkIndex points at apk_download_check here, and an empty string means no valid
        // measurement.
        spEditor.putString(checkKeys[checkIndex], regulateSpeed);
        spEditor.commit();
    }

    /**
     * Entry point: the config request runs synchronously, so the whole chain, including any 3 s
     * waits, finishes on the caller's thread before startChecks returns.
     */
    public void startChecks(){
        executor = Executors.newSingleThreadExecutor();
        connectTask = new ConnectTask(context, ServerUrls.networkCheckUrl, new HashMap<String, String>(), 0);
        connectTask.setConnectTimes(2);
        connectTask.setTimeout(15*1000);
        connectTask.setListener(configListener);
        connectTask.connect();
    }
}
