/*
 * Computes the flag once, when the class is first initialised, from a prefix test on the system
 * property with an empty default.
 */
package com.vivo.upgradelibrary.utils;

import com.vivo.download.utils.ReflactionUtil;

/**
 * The phone's own ROM version, read from its system property ("rom_3.0" on ROM 3); empty off such phones.
 */
public class RomVersionUtils {
    public static final boolean IS_REAL_ROM_3 =
            ReflactionUtil.getSystemProperties("ro.vivo.rom.version", "").startsWith("rom_3");
}
