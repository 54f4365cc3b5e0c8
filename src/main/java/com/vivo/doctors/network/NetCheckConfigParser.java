/*
 * Turns the configuration JSON into a HashMap that holds the nine listed keys, each mapped to its
 * string value, or to null when the key is missing or JSON null. The map is returned even on
 * failure, so callers never receive null.
 */
package com.vivo.doctors.network;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * url监测信息
 */
public class NetCheckConfigParser extends BaseParser {
    @Override
    public Object parseData(String jsonStr) {

        HashMap<String, String> map = new HashMap<String, String>();
        try {

            // An empty or null body skips parsing and yields an empty map.
            if (!TextUtils.isEmpty(jsonStr)) {
                AppLog.debug("AppStore.NetCheckConfigJsonParser", "json " + jsonStr);

                // A malformed body throws here before any put, so the catch below also returns an
                // empty map; absent keys never throw, because JsonHelper returns null for them.
                JSONObject json = new JSONObject(jsonStr);

                String ip = JsonHelper.getJsonString("ip", json);
                String url = JsonHelper.getJsonString("url", json);
                String src_url = JsonHelper.getJsonString("src_url", json);
                String search_url = JsonHelper.getJsonString("search_url", json);
                String update_url = JsonHelper.getJsonString("update_url", json);
                String info_url = JsonHelper.getJsonString("info_url", json);
                String img_connect_check = JsonHelper.getJsonString("img_connect_check", json);
                String apk_connect_check = JsonHelper.getJsonString("apk_connect_check", json);
                String apk_download_check = JsonHelper.getJsonString("apk_download_check", json);

                map.put("ip", ip);
                map.put("url", url);
                map.put("src_url", src_url);
                map.put("search_url", search_url);
                map.put("update_url", update_url);
                map.put("info_url", info_url);
                map.put("img_connect_check", img_connect_check);
                map.put("apk_connect_check", apk_connect_check);
                map.put("apk_download_check", apk_download_check);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // NetCheckUtil treats any returned map, even an empty one, as a fetched config.
        return map;
    }
}
