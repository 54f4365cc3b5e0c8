/*
 * Holds the label that UidDetailProvider resolves for a UID.
 */
package com.vivo.datausage;

public class UidDetail {
    public CharSequence appName;
}
