package com.vivo.analysis;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for the OEM analytics SDK's event collector. Collection is never switched on here, so
 * writeData is not reached and nothing is sent anywhere.
 */
public class VivoCollectData {

    public VivoCollectData(Context context) {
    }

    public boolean getControlInfo(String eventId) {
        return false;
    }

    public void writeData(String eventId, String subEventId, long startTime, long endTime,
            long runtime, int strategy, HashMap<String, String> params) {
    }
}
