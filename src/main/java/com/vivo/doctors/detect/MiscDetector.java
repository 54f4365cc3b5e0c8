/*
 * Collects SIM operator names and a root flag for a scan. detect() reports progress through the
 * Handler, then uses the two-slot lookup getCarrierNames() when isMultiSim() is true, or the
 * single getCarrierName() otherwise. Both pass subscriber IDs to getOperatorName(), which maps
 * known prefixes to localized names and anything else to "N/A". The result is kept in carriers and
 * logged by logCarriers(), and passed is set to true on every completed run.
 */
package com.vivo.doctors.detect;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.mediatek.telephony.TelephonyManagerEx;
import com.vivo.doctors.R;
import com.vivo.tel.common.TelManager;

import java.util.ArrayList;
import java.util.List;

public class MiscDetector implements Detectable {
    /**
     * One entry per SIM slot when multi-SIM, otherwise a single entry; filled by detect().
     */
    public List<String> carriers;
    public boolean passed;
    private Context context;
    private Handler handler;

    private MiscDetector() {
        this.context = SystemServices.getInstance().getContext();
    }

    /**
     * detect() sends messages through handler, so callers must use this constructor; the private
     * one alone leaves handler null.
     */
    public MiscDetector(Handler handler) {
        this();
        this.handler = handler;
    }

    public static boolean isMultiSim() {
        boolean isMulSim = TelManager.getInstance().isMultiSimCard(MainApplication.getApp());
        Log.d("Misc", "isMulSim = " + isMulSim);
        return isMulSim;
    }

    /**
     * A null or blank IMSI returns "N/A" before any prefix check, and an IMSI matching none of the
     * prefixes also yields "N/A".
     */
    public String getOperatorName(String imsi) {
        String carriername = "N/A";
        if (imsi == null || "".equals(imsi.trim())) {
            Log.d("Misc", "imsi is null");
            return carriername;
        }
        // Both 46000 and 46002 resolve to the same cmcc string resource.
        if (imsi.startsWith("46000"))
            carriername = this.context.getResources().getString(R.string.cloud_inspect_misc_cmcc);
        else if (imsi.startsWith("46002"))
            carriername = this.context.getResources().getString(R.string.cloud_inspect_misc_cmcc);
        else if (imsi.startsWith("46001"))
            carriername = this.context.getResources().getString(R.string.cloud_inspect_misc_cucc);
        else if (imsi.startsWith("46003"))
            carriername = this.context.getResources().getString(R.string.cloud_inspect_misc_ctcc);
        return carriername;
    }

    @Override
    public void detect() {
        // Sends what-code 22, then 37 with a progress range from 60 to 55, before the carrier
        // lookup, and 38 once it is done.
        handler.sendEmptyMessage(22);
        SharedPreferences prefs = SystemServices.getInstance().getContext().getSharedPreferences("scan", 0);
        SharedPreferences.Editor editor = prefs.edit();
        long estimatedMillis = prefs.getLong("misc_time", 0);
        ScanProgress info = new ScanProgress();
        info.progressStart = 60;
        info.progressEnd = 55;
        if (estimatedMillis <= 0) {
            estimatedMillis = 500;
        }
        info.estimatedMillis = estimatedMillis;
        Message msg = handler.obtainMessage(37, info);
        handler.sendMessage(msg);
        long startTime = System.currentTimeMillis();
        if (isMultiSim()) {
            this.carriers = getCarrierNames();
        } else {
            this.carriers = new ArrayList();
            this.carriers.add(getCarrierName());
        }
        // The root flag is only logged; it does not affect passed.
        Log.v("Misc", "isRoot = " + isRoot());
        this.passed = true;
        handler.sendEmptyMessage(38);
        // Stores elapsed time divided by 5, so a 1000 ms run saves 200 as the next estimate.
        editor.putLong("misc_time",(System.currentTimeMillis() - startTime) / 5L);
        editor.commit();
        // Runs after commit, so carriers is always set by this point.
        logCarriers();
    }

    /**
     * Any exception from reading the subscriber ID is caught and reported as "N/A".
     */
    public String getCarrierName() {
        try {
            TelephonyManager tm = SystemServices.getInstance().getTelephonyManager();
            String temp = tm.getSubscriberId();
            return getOperatorName(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "N/A";
    }

    /**
     * Always returns exactly two entries, one per loop pass for slots 0 and 1.
     */
    public List<String> getCarrierNames() {
        List<String> carrierNames = new ArrayList();
        String platForm = SystemProperties.get("ro.vivo.product.platform");
        String temp = null;
        Context context = SystemServices.getInstance().getContext();
        int i = 0;
        while (i < 2) {
            // On QCOM platforms no IMSI is read, so getOperatorName gets "N/A" and returns "N/A".
            // A platform matching neither prefix passes null on the first pass and "N/A" on the
            // second, and both give "N/A".
            if (platForm.startsWith("QCOM")) {
                temp = "N/A";
            } else if (platForm.startsWith("MTK")) {
                // From SDK 27 the default TelephonyManager is asked without a slot index, so both
                // passes read the same subscriber ID. Below 27, TelephonyManagerEx is queried per
                // slot i.
                if (Build.VERSION.SDK_INT >= 27) {
                    temp = ((TelephonyManager) context.getSystemService("phone")).getSubscriberId();
                } else {
                    temp = TelephonyManagerEx.getDefault().getSubscriberId(i);
                }
            }
            Log.d("Misc", "imsi = " + temp);
            carrierNames.add(getOperatorName(temp));
            i++;
            // Resetting temp keeps one slot's IMSI from carrying into the next pass when no branch
            // assigns it.
            temp = "N/A";
        }
        return carrierNames;
    }

    /**
     * True only when the property is exactly "1".
     */
    public boolean isRoot() {
        return SystemProperties.get("persist.sys.is_root").equals("1");
    }

    public void logCarriers() {
        for (String s : this.carriers) {
            Log.v("Misc", "carrier = " + s);
        }
    }
}
