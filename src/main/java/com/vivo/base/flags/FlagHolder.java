/*
 * Holds one boolean flag set at construction; a null argument fails unboxing.
 */
package com.vivo.base.flags;

public class FlagHolder {

    boolean enabled;

    public FlagHolder(Boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
