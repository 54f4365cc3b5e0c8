package com.vivo.remoteassistance;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
}
