/*
 * Plain settings holder with public mutable fields; toString prints them as key=value pairs joined
 * by semicolons, with keys such as isUploadInfo that differ from the field names.
 */
package com.vivo.security;

public final class SecurityConfig {

    public boolean uploadInfo;
    public boolean saveSdCard;
    public boolean writeLogs;
    public int dayUploadMaxCount;
    public long checkIdentityMilliseconds;
    public boolean changeImei;

    public String toString() {
        return "isUploadInfo=" + this.uploadInfo + ";checkIdentityInfoMilliseconds="
                + this.checkIdentityMilliseconds + ";dayUploadMaxCount=" + this.dayUploadMaxCount
                + ";writeLogs=" + this.writeLogs + ";isChangeImei=" + this.changeImei
                + ";isSaveSDCard=" + this.saveSdCard;
    }
}
