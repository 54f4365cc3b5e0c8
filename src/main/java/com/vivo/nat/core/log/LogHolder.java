/*
 * Shares one SLF4J logger, named after LogHolder, and one empty instance as interface constants,
 * which are implicitly public static final.
 */
package com.vivo.nat.core.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface LogHolder {
    Logger logger = LoggerFactory.getLogger(LogHolder.class);
    LogHolder instance = new LogHolder() {
    };
}
