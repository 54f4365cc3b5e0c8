package com.vivo.nat.core.log;

import org.apache.event.log.b;

public interface LogHolder {
    b logger = org.apache.a.a.a.a(LogHolder.class);
    LogHolder instance = new LogHolder() {
    };
}
