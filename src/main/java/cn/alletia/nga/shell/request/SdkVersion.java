/*
 * Supplies two version strings, each cached in a static field after its first non-empty load.
 * readSdkVersion reads a version property from a properties file among the app's assets, strips
 * line breaks and surrounding whitespace, and falls back to "unknown". getBuildVersionName reads a
 * VERSION_NAME constant by reflection from the first of two BuildConfig classes that exists.
 */
package cn.alletia.nga.shell.request;

import android.content.Context;
import android.text.TextUtils;

import cn.alletia.nga.shell.log.ErrorLogger;
import cn.alletia.nga.shell.util.StreamUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * SDK version
 *
 */
public class SdkVersion {

    private static String cachedVersion;

    private static String buildVersionName;


    /**
     * Read version information
     */
    public static String readSdkVersion(final Context context) {
        if (!TextUtils.isEmpty(cachedVersion)) {
            return cachedVersion;
        }
        // Joins the three path segments with File.separator.
        String configPath = String.format("adpsdk%sconfig%sadp_sdk.dat", File.separator, File.separator);
        InputStream input = null;
        try {
            input = context.getAssets().open(configPath);
            Properties properties = new Properties();
            properties.load(input);
            // An empty file leaves cachedVersion unset, and a missing key sets it to null. Both
            // cases end as "unknown", which is then cached, so the asset is not read again.
            if (properties.size() > 0) {
                cachedVersion = properties.getProperty("version");
                if (!TextUtils.isEmpty(cachedVersion)) {
                    cachedVersion = cachedVersion.replace("\n", "").replace("\r", "").trim();
                }
            }
        } catch (Exception e) {
            ErrorLogger.error(e);
        } finally {
            // Closes the stream on both success and failure.
            StreamUtils.closeQuietly(input);
        }
        if (TextUtils.isEmpty(cachedVersion)) {
            cachedVersion = "unknown";
        }
        return cachedVersion;
    }


    /**
     * 反射获取版本号
     */
    public static final String getBuildVersionName() {
        if (!TextUtils.isEmpty(buildVersionName)) {
            return buildVersionName;
        }
        Class<?> clazz = null;
        try {
            // Tries the first class name, then the second; if neither exists, clazz stays null.
            clazz = Class.forName("cn.alletia.nga.shell.config.BuildConfig");
        } catch (ClassNotFoundException e1) {
            try {
                clazz = Class.forName("cn.alletia.nga.BuildConfig");
            } catch (ClassNotFoundException e2) {
                clazz = null;
            }
        }
        if (clazz != null) {
            try {
                Field field = clazz.getDeclaredField("VERSION_NAME");
                field.setAccessible(true);
                // The constant is static, so get receives null as its instance. On failure, or
                // when no class was found, buildVersionName stays null and the lookup repeats on
                // the next call.
                buildVersionName = (String) field.get(null);
            } catch (Throwable throwable) {
                ErrorLogger.error(throwable);
            }
        }
        return buildVersionName;
    }

}
