/*
 * Holds one update offer: its version, checksum, download location, size and reminder settings,
 * filled through setters. Two setters normalize their input: the checksum is trimmed and the
 * version loses any leading non-digits. Equality looks only at version, checksum, size, URL and
 * the auto-download flag.
 */
package com.evmerel.updater;

import java.util.ArrayList;
import java.util.Iterator;

public class UpdateInfo {
    private String autoDownloadFlag;
    private String downloadUrl;
    private long fileLength;
    private String fileName;
    /**
     * Starts false and changes only through setIsForced.
     */
    private boolean isForced = false;
    private String md5;
    private int remindInstallFreq;
    private int remindUpdateFreq;
    private String type;
    private String version;

    public int describeContents() {
        return 0;
    }

    /**
     * Null string fields of the other object are overwritten with "" before comparing, so this
     * call changes its argument, while a null field on this object still compares unequal.
     * fileName, type, isForced and the reminder frequencies are ignored, so two offers that differ
     * only in those are equal.
     */
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof UpdateInfo)) {
            return false;
        }
        UpdateInfo pi = (UpdateInfo) object;
        if (pi.version == null) {
            pi.version = "";
        }
        if (pi.md5 == null) {
            pi.md5 = "";
        }
        if (pi.downloadUrl == null) {
            pi.downloadUrl = "";
        }
        if (pi.autoDownloadFlag == null) {
            pi.autoDownloadFlag = "";
        }
        if (pi.version.equals(this.version) && pi.md5.equals(this.md5) && pi.fileLength == this.fileLength && pi.downloadUrl.equals(this.downloadUrl) && pi.autoDownloadFlag.equals(this.autoDownloadFlag)) {
            return true;
        }
        return false;
    }

    /**
     * Copies the list into an array in iteration order, trimming each element; an empty list gives
     * an empty array.
     */
    private String[] getArrayFromList(ArrayList<String> list) {
        String[] array = new String[list.size()];
        int i = 0;
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            array[i] = iterator.next().trim();
            i++;
        }
        return array;
    }

    public String getAutoDownloadFlag() {
        return this.autoDownloadFlag;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public long getFileLength() {
        return this.fileLength;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getMd5() {
        return this.md5;
    }

    public int getRemindInstallFreq() {
        return this.remindInstallFreq;
    }

    public int getRemindUpdateFreq() {
        return this.remindUpdateFreq;
    }

    public String getUpdateType() {
        return this.type;
    }

    public String getVersion() {
        return this.version;
    }

    public boolean isForced() {
        return this.isForced;
    }

    public void setAutoDownloadFlag(String flag) {
        this.autoDownloadFlag = flag;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFileLength(long length) {
        this.fileLength = length;
    }

    public void setFileName(String name) {
        this.fileName = name;
    }

    public void setIsForced(boolean isforce) {
        this.isForced = isforce;
    }

    public void setMd5(String md5) {
        // Stored trimmed; a null argument throws NullPointerException.
        this.md5 = md5.trim();
    }

    public void setRemindInstallFreq(int freq) {
        this.remindInstallFreq = freq;
    }

    public void setRemindUpdateFreq(int freq) {
        this.remindUpdateFreq = freq;
    }

    public void setUpdateType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        // Stored without its leading non-digit characters, so " V1.2.3" becomes "1.2.3"; a null
        // argument throws NullPointerException.
        this.version = VersionUtils.format(version);
    }
}
