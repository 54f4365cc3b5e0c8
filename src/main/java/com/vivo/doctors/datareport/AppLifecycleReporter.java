/*
 * Reports app starts to a remote endpoint with Volley, posting a first-start flag, the model, the
 * value from SystemUtils2.getDeviceId2, the app version and the system version as form parameters.
 * One lazily created instance owns the request queue. onPause stores the current time and sets a
 * started mark. onResume sends a report only when that mark is set and at least 20 seconds have
 * passed since the stored time, then stores a new time and clears the mark. A response whose
 * respCode is 200 clears the first-start flag, so later reports send "0".
 */
package com.vivo.doctors.datareport;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.vivo.doctors.util.LogHelper;
import com.vivo.doctors.util.PreferenceUtils;
import com.vivo.doctors.util.SystemUtils2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLifecycleReporter {

    private static final String TAG = "DataCollect";
    public static String STARTUP_URL = "https://startup.example/phonetest/app/startup";
    private static final String VIVO_SYS_VERSION_PROP_NAME = "ro.build.version.bbk";

    private Context context;
    private RequestQueue requestQueue;
    /**
     * Created by the first getInstance call; the Context from that call is the one kept, and
     * contexts passed later are ignored.
     */
    private static AppLifecycleReporter instance = null;

    /**
     * Minimum gap of 20 000 ms between the time stored on pause and a resume that triggers a
     * report.
     */
    private static long resumeIntervalMillis = 20 * 1000;

    private String version = "";
    private String imei = "";
    private String model = "";
    private String sysVersion = "";

    private AppLifecycleReporter(final Context context) {
        this.context = context;
        // Read once here and sent unchanged with every report made by this instance.
        version = SystemUtils2.getVersionName(context);
        imei = SystemUtils2.getDeviceId2(context);
        model = Build.MODEL;
        sysVersion = SystemProperties.get(VIVO_SYS_VERSION_PROP_NAME, "");

        requestQueue = Volley.newRequestQueue(this.context);


        requestQueue.start();
    }

    public static AppLifecycleReporter getInstance(final Context context) {
        if (instance == null) {
            instance = new AppLifecycleReporter(context);
        }

        return instance;
    }

    public void reportStartup() {
        LogHelper.log("DataCollect", "firstStart = " + PreferenceUtils.isFirstStart(context));
        StringRequest request = new StringRequest(StringRequest.Method.POST, STARTUP_URL,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {

                                try {
                                    final JSONObject jsonObject = new JSONObject(response);

                                    // A body that is not JSON, or one without respCode, throws
                                    // JSONException, which is only printed, so the first-start
                                    // flag stays set.
                                    if (200 == jsonObject.getInt("respCode")
                                            && PreferenceUtils.isFirstStart(context)) {
                                        PreferenceUtils.setFirstStart(context, false);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                Log.d(TAG, "response -> " + response);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e(TAG, error.getMessage(), error);
                            }
                        }
                ) {

                    // Volley calls this when it builds the request body, so isfirst reflects the
                    // flag at send time rather than at the reportStartup call.
                    @Override
                    public Map<String, String> getParams() {
                        Map<String,String> map =new HashMap<String,String>();
                        map.put("isfirst", PreferenceUtils.isFirstStart(context) ? "1" : "0");
                        map.put("model", model);
                        map.put("imei", imei);
                        map.put("version", version);
                        map.put("sysver", sysVersion);

                        return map;
                    }
                };

        requestQueue.add(request);
    }

    public void onResume(){
        long nowTime = System.currentTimeMillis();
        LogHelper.log(TAG, "AppResume  nowTime = " + nowTime);
        LogHelper.log(TAG,"last time = " + PreferenceUtils.getAppStartingTime(context));
        // For example, a pause at time t followed by a resume at t + 15 000 sends nothing, while a
        // resume at t + 20 000 or later sends a report.
        if (PreferenceUtils.isAppStarted(context)
                && nowTime - PreferenceUtils.getAppStartingTime(context) >= resumeIntervalMillis) {
            reportStartup();

            // The new time and the cleared mark are written on a separate thread after the request
            // is queued; until that thread runs, preferences still hold the previous values.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PreferenceUtils.setAppStartingTime(context, System.currentTimeMillis());
                    PreferenceUtils.setAppStarted(context,false);
                    LogHelper.log(TAG, "app start save start time");
                }
            }).start();
        }
    }


    public void onPause(){
        LogHelper.log(TAG, "AppPause ");
        // Each pause overwrites the stored time, so the interval is always measured from the
        // latest pause.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PreferenceUtils.setAppStartingTime(context, System.currentTimeMillis());
                PreferenceUtils.setAppStarted(context,true);
                LogHelper.log(TAG, "app pause save start time");
            }
        }).start();
    }
}
