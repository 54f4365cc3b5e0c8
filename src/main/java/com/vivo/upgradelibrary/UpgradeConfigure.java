/*
 * Carries the flag bits of one upgrade request, built through getConfigure.
 */
package com.vivo.upgradelibrary;

/**
 * The flags (UpgrageModleHelper.FLAG_*) of one query or update request; the helper's default flags
 * are added unless mUseDefultFlags is cleared.
 */
public class UpgradeConfigure {
    public int mFlags;
    /**
     * Starts true, so a configure from getConfigure keeps the helper's default flags unless the
     * caller clears this.
     */
    public boolean mUseDefultFlags = true;

    public static UpgradeConfigure getConfigure(int flags) {
        UpgradeConfigure configure = new UpgradeConfigure();
        configure.mFlags = flags;
        return configure;
    }
}
