package com.vivo.services.security.client;

/**
 * Stand-in for the OEM permission service's record of one app: its package and, per permission
 * type, the user's choice (0 = allowed). The service itself (VivoPermissionManager) is the
 * phone's system service and is absent here, so nothing hands out these records.
 */
public class VivoPermissionInfo {
    private String packageName;
    private int[] permissionResults;

    public String getPackageName() {
        return packageName;
    }

    public int getPermissionResult(int permType) {
        return permissionResults[permType];
    }
}
