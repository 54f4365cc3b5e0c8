/*
 * Abstract base type with one private static Boolean, initially null.
 */
package com.vivo.datausage;

public abstract class SimManagerBase {
    private static Boolean cachedFlag = null;
}
