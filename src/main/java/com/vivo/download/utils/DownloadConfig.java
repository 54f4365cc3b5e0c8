/*
 * Holds download-wide constants; several are computed once, when the class loads, by reading
 * system properties and another class's static field through ReflactionUtil.
 */
package com.vivo.download.utils;

public class DownloadConfig {
    /**
     * 当前使用的数据库表
     * 默认使用测试数据库表
     * */
    private final static String CLASS_NAME = "com.evmerel.appstore.download.DownloadConfigImpl";
    /**
     * Name of the public static field read from the class named by CLASS_NAME.
     */
    private final static String AUTHOR = "DOWNLOAD_AUTHOR";
    /**
     * Protected so ReflactionUtil, in the same package, can fall back to it.
     */
    protected final static String TEST_AUTHOR = "com.evmerel.appstore1.download.DownloadProvider.vivoAppStore.downloads";
    protected final static String DEFAULT_AUTHOR = "com.vivo.download.DownloadProvider.vivoAppStore.downloads";

    public final static boolean IS_ROM_20 = ReflactionUtil.isRom20();
    public final static boolean IS_DEBUG = ReflactionUtil.isDebug();
    /**
     * If the class or field cannot be read, or the field is null, ReflactionUtil returns
     * TEST_AUTHOR instead.
     */
    public final static String DOWNLOAD_AUTHOR =
            (String) ReflactionUtil.getStaticField(CLASS_NAME, AUTHOR);
    public static final String DOWNLOAD_DIR = "vivoDownload";
    private static final int DOWNLOAD_FLAG = 1;
    private static final int ID_RADIX = 10;
    public static final int WARNING_NOTI_ID = 100010;

    /**
     * The low decimal digit carries the flag, e.g. id 7 gives 7 * 10 + 1 = 71; ids above about
     * 214,748,364 overflow int.
     */
    public static int getDownloadId(int id) {
        return id * ID_RADIX + DOWNLOAD_FLAG;
    }
}
