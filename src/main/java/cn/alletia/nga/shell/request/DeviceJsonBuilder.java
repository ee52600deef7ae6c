/*
 * Gathers app and device identity into the JSON object that each request body carries as its
 * client block. Top-level keys carry IDs, versions, OS and package details, and a nested "ex"
 * object carries screen, network, hardware and locale details. An exception stops filling at that
 * point and is logged, and the object is returned with whatever was already put, so callers get a
 * non-null but possibly partial object.
 */
package cn.alletia.nga.shell.request;

import android.os.Build;

import org.json.JSONObject;

import cn.alletia.nga.shell.core.SdkBuildInfo;
import cn.alletia.nga.shell.core.info.AppInfo;
import cn.alletia.nga.shell.core.info.DeviceInfo;
import cn.alletia.nga.shell.log.ErrorLogger;

class DeviceJsonBuilder {

    private final static String EXTRA_KEY = "ex";


    static JSONObject buildJson(AppInfo appInfo, DeviceInfo deviceInfo) {
        JSONObject object = new JSONObject();
        JSONObject extra = new JSONObject();
        try {
            // putOpt skips any key whose value is null, so absent device fields leave the key out
            // instead of storing JSON null.
            object.putOpt("did", deviceInfo.getDeviceId());
            object.putOpt("shellVer", SdkVersion.getBuildVersionName());
            object.putOpt("shellBaseVer", SdkVersion.readSdkVersion(appInfo.getContext()));
            object.putOpt("sdkVer", "unknown");
            object.putOpt("pkgName", appInfo.getPackageName());
            object.putOpt("apiVer", "V2");
            object.putOpt("caller", "android_sdk");
            object.putOpt("os", appInfo.getOsName());
            object.putOpt("sid", deviceInfo.getUniqueId());
            object.putOpt("osVer", appInfo.getOsVersion());
            // Sent as the sum of the current epoch milliseconds and getStartTime(), not the raw
            // clock value.
            object.putOpt("t", System.currentTimeMillis() + deviceInfo.getStartTime());
            object.putOpt("ch", "unknown");
            object.putOpt("appId", appInfo.getAppId());
            object.putOpt("cpVC", appInfo.getCachedVersionCode());
            object.putOpt("cpVN", appInfo.getCachedVersionName());

            // For example, a 1080 by 1920 screen gives "1080*1920".
            extra.putOpt("res", deviceInfo.getScreenWidthPx() + "*" + deviceInfo.getScreenHeightPx());
            // "l" maps to 1, and every other value, including null, maps to 2.
            extra.putOpt("orientation", "l".equals(deviceInfo.getOrientation()) ? 1 : 2);
            extra.putOpt("ip", deviceInfo.getIpAddress());
            extra.putOpt("imei", deviceInfo.getImei());
            extra.putOpt("imsi", deviceInfo.getImsi());
            extra.putOpt("mac", deviceInfo.getMacAddress());
            // A null network class throws here, ending the fill before "ex" is attached.
            extra.putOpt("network", deviceInfo.getNetworkClass().toString());
            extra.putOpt("model", Build.MODEL);
            extra.putOpt("brand", Build.MANUFACTURER);
            extra.putOpt("ppi", deviceInfo.getScreenDiagonal());
            extra.putOpt("apiLevel", Build.VERSION.SDK_INT);
            extra.putOpt("build", SdkBuildInfo.buildTime);
            extra.putOpt("deviceType", deviceInfo.getTabletFlag());
            extra.putOpt("androidId", deviceInfo.getAndroidId());
            extra.putOpt("operator", deviceInfo.getNetworkOperator());
            extra.putOpt("ua", deviceInfo.getUserAgent());
            extra.putOpt("language", deviceInfo.getLanguage());
            extra.putOpt("country", deviceInfo.getCountry());

            // "ex" is attached last, so an exception anywhere above leaves the result without it.
            object.put(EXTRA_KEY, extra);
        } catch (Exception e) {
            ErrorLogger.error(e);
        }

        return object;
    }
}
