package cn.alletia.nga.shell.request;

public final class ApiUrls {
    /**
     * Base of every request; a debug NGLog.conf may point it elsewhere (ServerHttpUrl)
     */
    public static volatile String BASE_URL = "https://nga.alletia.cn/api/";

    public static volatile String sdkFlavor = "";
}
