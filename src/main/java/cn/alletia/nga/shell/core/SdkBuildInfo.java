/*
 * Holds compile-time build constants for the SDK: a debug switch, the stats package name, build
 * type, flavor, version code, version name and a build timestamp.
 */
package cn.alletia.nga.shell.core;

public final class SdkBuildInfo {
    /**
     * These static final primitives and strings are compile-time constants that get inlined into
     * callers, so callers must be rebuilt to see a changed value.
     */
    public static final boolean debug = false;

    public static final String statPackageName = "cn.alletia.nga.shell.stat";

    @Deprecated
    public static final String statPackageNameLegacy = "cn.alletia.nga.shell.stat";

    public static final String buildType = "release";
    public static final String flavor = "";

    public static final int versionCode = 3;
    public static final String versionName = "2.0.2.1";
    public static final long buildTime = 210513155338L;
}
