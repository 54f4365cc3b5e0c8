/*
 * Turns the update servers' JSON text into AppUpdateInfo and SystemUpdateInfo holders. The query
 * threads call the two parsers and pass the holders on to their listeners.
 */
package com.vivo.upgradelibrary.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the update servers' JSON answers.
 */
public class JsonPraserManager {

    /**
     * What the app update server offers. stat: 200 latest, 210 new version, 300 server failed; the
     * client adds 301 patch failed, 302 no network, 303 query failed, 400 already downloading.
     */
    public static class AppUpdateInfo {
        /**
         * Either the server's code or one the client makes through the constructor.
         */
        public int stat;
        public int vercode;
        public String vername;
        public int level;
        public int modeFlag;
        public String description;
        public String filename;
        public String url;
        public String md5;
        public long size;
        public String patch;
        public String patchMd5;
        public long patchSize;
        public PatchProperties patchProperties;
        /**
         * The parser leaves needUpdate, willShowDialog, userMode and haveToasted false. The query
         * thread then sets userMode from its request flags.
         */
        public boolean needUpdate;
        public boolean willShowDialog;
        public boolean userMode;
        public boolean haveToasted;

        public AppUpdateInfo(int stat) {
            this.stat = stat;
        }

        @Override
        public String toString() {
            return "AppUpdateInfo{stat=" + stat + ", vercode=" + vercode + ", level=" + level + ", size=" + size
                    + ", url=" + url + ", patch=" + patch + "}";
        }
    }

    /**
     * The installed and offered versions a patch was built for, with the hashes (Md5Utils.hashMd5) of
     * the patch's and the installed APK's MD5.
     */
    public static class PatchProperties {
        public int oldVersionCode;
        public int newVersionCode;
        public long patchSize;
        public long patchMd5Hash;
        public long oldMd5Hash;
    }

    public static class SystemUpdateInfo {
        public int stat;
        public String instruction;

        @Override
        public String toString() {
            return "SystemUpdateInfo{stat=" + stat + ", instruction=" + instruction + "}";
        }
    }

    static AppUpdateInfo parseAppUpdateInfo(String content) throws JSONException {
        JSONObject json = new JSONObject(content);
        // Only stat is required: a missing or non-numeric stat throws JSONException, which the
        // query thread turns into a failed query. The other fields fall back to defaults: numbers
        // to 0, strings to the empty string, level to 1 and filename to the package name. For
        // {"stat":210,"vercode":5}, the result has vercode 5, level 1, size 0, the package name as
        // filename and no patch.
        AppUpdateInfo info = new AppUpdateInfo(json.getInt("stat"));
        info.vercode = json.optInt("vercode");
        info.vername = json.optString("vername");
        info.level = json.optInt("level", 1);
        info.modeFlag = json.optInt("modeFlag");
        info.description = json.optString("description");
        info.filename = json.optString("filename", CollectNetRequestParamsManager.getPackageName());
        info.url = json.optString("url");
        info.md5 = json.optString("md5");
        info.size = json.optLong("size");
        JSONObject patch = json.optJSONObject("patchProperties");
        // Patch fields are filled only when the reply has both a patchProperties object and a
        // patch entry; otherwise patch and patchProperties stay null. patchMd5 and patchSize come
        // from the top level, while the properties' own values come from inside the object.
        if (null != patch && json.has("patch")) {
            info.patch = json.getString("patch");
            info.patchMd5 = json.optString("patchMd5");
            info.patchSize = json.optLong("patchSize");
            info.patchProperties = new PatchProperties();
            info.patchProperties.oldVersionCode = patch.optInt("oldVersionCode");
            info.patchProperties.newVersionCode = patch.optInt("newVersionCode");
            info.patchProperties.patchSize = patch.optLong("patchSize");
            info.patchProperties.patchMd5Hash = patch.optLong("patchMd5Hash");
            info.patchProperties.oldMd5Hash = patch.optLong("oldMd5Hash");
        }
        return info;
    }

    static SystemUpdateInfo parseSystemUpdateInfo(String content) throws JSONException {
        JSONObject json = new JSONObject(content);
        SystemUpdateInfo info = new SystemUpdateInfo();
        info.stat = json.getInt("stat");
        // instruction is empty when absent; stat is required, as for app answers.
        info.instruction = json.optString("instruction");
        return info;
    }
}
