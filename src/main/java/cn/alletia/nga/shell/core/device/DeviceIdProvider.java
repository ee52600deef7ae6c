/*
 * Looks up device identifiers and network details by type and caches each value at two levels. The
 * first level is static fields in DeviceCache for the life of the process. The second is a JSON
 * entry in PrefsCache under "PCache" plus the type's number. Every getter follows the same path:
 * use the in-memory value if it is non-empty, else load the stored entry, ask needsRefresh whether
 * to fetch again, check the required runtime permissions, fetch through DeviceInfo and write back
 * with saveCache. needsRefresh and saveCache together allow one retry of an empty result, after
 * which the value waits out a 30-minute expiry.
 */
package cn.alletia.nga.shell.core.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import cn.alletia.nga.shell.cache.config.AdConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client device information collected.
 */
public final class DeviceIdProvider {
    private static final String CACHE_PREFIX = "PCache";
    /**
     * 1,800,000 ms is 30 minutes, measured from an entry's cacheTime. saveCache never moves
     * cacheTime; only createCacheEntry and resetCache set it.
     */
    private static final long CACHE_EXPIRY_MS = 1800000;// 30M
    /**
     * An empty value is fetched again while its retry count is at most 1. A new entry starts at 1
     * and each save adds 1, so an empty result is retried once and then kept until expiry.
     */
    private static final int RETRY_LIMIT = 1;

    /**
     * Device info type.
     */
    public enum DeviceIdType {
        BSSID(1000),
        SSID(1001),
        MAC_ADDRESS(1002),
        WIFI_LIST(1003),
        IMEI(1004),
        IMSI(1005),
        IP_ADDR(1006),
        SIM_SERIAL_NUMBER(1008),
        ANDROID_ID(1009),
        INSTALL_ID(1010),
        IP_ADDR_V4(1011),
        UTDID(1012);


        /**
         * Forms the persistence key, e.g. IMEI gives "PCache1004", so changing a number orphans
         * the entry already stored for that type.
         */
        public int tid;

        DeviceIdType(int id) {
            this.tid = id;
        }
    }

    /**
     * Holder idiom: the instance is created when InstanceHolder is first loaded, which the JVM
     * does once and thread-safely.
     */
    public static DeviceIdProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Device information cache.
     */
    public static class DeviceCache {
        /**
         * Once a field here is non-empty, its getter returns it directly from then on. Nothing
         * here expires these fields, so the 30-minute rule applies only to stored entries.
         */
        public static String imei = "";
        public static String imsi = "";
        public static String androidId = "";
        public static String installId = "";
        public static String simSerialNumber = "";
        public static String ssid = "";
        public static String bssid = "";
        public static String macAddress = "";
        public static String ipAddr = "";
        public static String ipAddrV4 = "";
        public static String wifiList = "";

        public static String utdid = "";

        /**
         * Null until getLocation obtains a location; a null result is retried on the next call.
         */
        public static Location location;
    }

    /**
     * No permission check is made. A value served from the stored entry is not copied into
     * DeviceCache, so such calls read PrefsCache again each time.
     */
    private String getAndroidId(Context context) {
        String cache;
        if (TextUtils.isEmpty(DeviceCache.androidId)) {
            AdConfig adConfig = loadCache(DeviceIdType.ANDROID_ID);
            cache = "";
            try {
                if (needsRefresh(adConfig)) {
                    cache = DeviceInfo.getAndroidId(context);
                    saveCache(adConfig, DeviceIdType.ANDROID_ID, cache);
                    DeviceCache.androidId = cache;
                } else {
                    cache = adConfig != null ? adConfig.getPermissionValue() : "";
                }
            } catch (Exception e) {
                // On an exception the method returns whatever cache held at that point, normally
                // "", and nothing is saved if DeviceInfo threw.
                e.printStackTrace();
            }
        } else {
            cache = DeviceCache.androidId;
        }
        // Callers never get null: a null from DeviceInfo or from the stored entry comes back as
        // "".
        return cache == null ? "" : cache;
    }

    private String getBssid(Context context) {
        String cache;
        if (TextUtils.isEmpty(DeviceCache.bssid)) {
            AdConfig adConfig = loadCache(DeviceIdType.BSSID);
            cache = "";
            try {
                if (needsRefresh(adConfig)) {
                    // Requires both the Wi-Fi state and network state permissions. Without them ""
                    // is returned and neither cache is written, so the check repeats on the next
                    // call.
                    if (hasPermission(context, "android.permission.ACCESS_WIFI_STATE")
                            && hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
                        cache = DeviceInfo.getBssid(context);
                        saveCache(adConfig, DeviceIdType.BSSID, cache);
                        DeviceCache.bssid = cache;
                    } else {
                        cache = "";
                    }
                } else {
                    cache = adConfig != null ? adConfig.getPermissionValue() : "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            cache = DeviceCache.bssid;
        }
        return cache == null ? "" : cache;
    }

    private String getImei(Context context) {
        String cache;
        if (TextUtils.isEmpty(DeviceCache.imei)) {
            AdConfig adConfig = loadCache(DeviceIdType.IMEI);
            cache = "";
            try {
                if (needsRefresh(adConfig)) {
                    // READ_PHONE_STATE gates the IMEI lookup; the same permission guards IMSI, SIM
                    // serial and UTDID below.
                    if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                        cache = DeviceInfo.getImei(context);
                        saveCache(adConfig, DeviceIdType.IMEI, cache);
                        DeviceCache.imei = cache;
                    } else {
                        cache = "";
                    }
                } else {
                    cache = adConfig != null ? adConfig.getPermissionValue() : "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            cache = DeviceCache.imei;
        }
        return cache == null ? "" : cache;
    }

    private String getImsi(Context context) {
        String cache;
        if (TextUtils.isEmpty(DeviceCache.imsi)) {
            AdConfig adConfig = loadCache(DeviceIdType.IMSI);
            cache = "";
            try {
                if (needsRefresh(adConfig)) {
                    if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                        cache = DeviceInfo.getImsi(context);
                        saveCache(adConfig, DeviceIdType.IMSI, cache);
                        DeviceCache.imsi = cache;
                    } else {
                        cache = "";
                    }
                } else {
                    cache = adConfig != null ? adConfig.getPermissionValue() : "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            cache = DeviceCache.imsi;
        }
        return cache == null ? "" : cache;
    }

    private String getInstallId(Context context) {
        String cache;
        if (TextUtils.isEmpty(DeviceCache.installId)) {
            AdConfig adConfig = loadCache(DeviceIdType.INSTALL_ID);
            cache = "";
            try {
                if (needsRefresh(adConfig)) {
                    // The value comes from DeviceInfo.getInstallTime, and, like Android ID, it is
                    // fetched without any permission check.
                    cache = DeviceInfo.getInstallTime(context);
                    saveCache(adConfig, DeviceIdType.INSTALL_ID, cache);
                    DeviceCache.installId = cache;
                } else {
                    cache = adConfig != null ? adConfig.getPermissionValue() : "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            cache = DeviceCache.installId;
        }
        return cache == null ? "" : cache;
    }

    private String getIpAddr(Context context) {
        String cache;
        if (TextUtils.isEmpty(DeviceCache.ipAddr)) {
            AdConfig adConfig = loadCache(DeviceIdType.IP_ADDR);
            cache = "";
            try {
                if (needsRefresh(adConfig)) {
                    // Only ACCESS_WIFI_STATE is checked here, while SSID and BSSID also require
                    // ACCESS_NETWORK_STATE.
                    if (hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                        cache = DeviceInfo.getLocalIp(context);
                        saveCache(adConfig, DeviceIdType.IP_ADDR, cache);
                        DeviceCache.ipAddr = cache;
                    } else {
                        cache = "";
                    }
                } else {
                    cache = adConfig != null ? adConfig.getPermissionValue() : "";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            cache = DeviceCache.ipAddr;
        }
        return cache == null ? "" : cache;
    }

    private String getIpAddrV4(Context context) {
        String cache;
        if (TextUtils.isEmpty(DeviceCache.ipAddrV4)) {
            AdConfig adConfig = loadCache(DeviceIdType.IP_ADDR_V4);
            cache = "";
            try {
                if (needsRefresh(adConfig)) {
                    if (hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                        cache = DeviceInfo.getLocalIpv4(context);
                        saveCache(adConfig, DeviceIdType.IP_ADDR_V4, cache);
                    } else {
                        cache = "";
                    }
                } else {
                    cache = adConfig != null ? adConfig.getPermissionValue() : "";
                }
                // Unlike most getters, this one copies the result into DeviceCache on every path,
                // including a value served from the stored entry. The "" of a denied permission is
                // copied too, but an empty field still sends the next call through the full path.
                DeviceCache.ipAddrV4 = cache;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            cache = DeviceCache.ipAddrV4;
        }
        return cache == null ? "" : cache;
    }

    private String getMacAddress(Context context) {
        String cache;
        if (TextUtils.isEmpty(DeviceCache.macAddress)) {
            AdConfig adConfig = loadCache(DeviceIdType.MAC_ADDRESS);
            cache = "";
            try {
                if (needsRefresh(adConfig)) {
                    if (hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                        cache = DeviceInfo.getMacAddress(context);
                        saveCache(adConfig, DeviceIdType.MAC_ADDRESS, cache);
                        DeviceCache.macAddress = cache;
                    } else {
                        cache = "";
                    }
                } else {
                    cache = adConfig != null ? adConfig.getPermissionValue() : "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            cache = DeviceCache.macAddress;
        }
        return cache == null ? "" : cache;
    }

    private String getSsid(Context context) {
        String cache;
        if (TextUtils.isEmpty(DeviceCache.ssid)) {
            AdConfig adConfig = loadCache(DeviceIdType.SSID);
            cache = "";
            try {
                if (needsRefresh(adConfig)) {
                    if (hasPermission(context, "android.permission.ACCESS_WIFI_STATE")
                            && hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
                        cache = DeviceInfo.getSsid(context);
                        saveCache(adConfig, DeviceIdType.SSID, cache);
                        DeviceCache.ssid = cache;
                    } else {
                        cache = "";
                    }
                } else {
                    cache = adConfig != null ? adConfig.getPermissionValue() : "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            cache = DeviceCache.ssid;
        }
        return cache == null ? "" : cache;
    }

    private String getSimSerialNumber(Context context) {
        String cache;
        if (TextUtils.isEmpty(DeviceCache.simSerialNumber)) {
            AdConfig adConfig = loadCache(DeviceIdType.SIM_SERIAL_NUMBER);
            cache = "";
            try {
                if (needsRefresh(adConfig)) {
                    if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                        cache = DeviceInfo.getSimSerial(context);
                        saveCache(adConfig, DeviceIdType.SIM_SERIAL_NUMBER, cache);
                        DeviceCache.simSerialNumber = cache;
                    } else {
                        cache = "";
                    }
                } else {
                    cache = adConfig != null ? adConfig.getPermissionValue() : "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            cache = DeviceCache.simSerialNumber;
        }
        return cache == null ? "" : cache;
    }

    private String getUtdid(Context context) {
        String cache;
        if (TextUtils.isEmpty(DeviceCache.utdid)) {
            AdConfig adConfig = loadCache(DeviceIdType.UTDID);
            cache = "";
            try {
                if (needsRefresh(adConfig)) {
                    if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                        cache = DeviceInfo.getUtdid(context);
                        saveCache(adConfig, DeviceIdType.UTDID, cache);
                    } else {
                        cache = "";
                    }
                } else {
                    cache = adConfig != null ? adConfig.getPermissionValue() : "";
                }
                // As in getIpAddrV4, DeviceCache is assigned on every path, so once a stored value
                // is read it is served from memory afterwards.
                DeviceCache.utdid = cache;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            cache = DeviceCache.utdid;
        }
        return cache == null ? "" : cache;
    }

    private String getWifiList(Context context) {
        String cache;
        if (TextUtils.isEmpty(DeviceCache.wifiList)) {
            AdConfig adConfig = loadCache(DeviceIdType.WIFI_LIST);
            cache = "";
            try {
                if (needsRefresh(adConfig)) {
                    if (hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                        // The scan results arrive as one JSON string, and that whole string is
                        // stored and cached like any other value.
                        cache = DeviceInfo.getScanResultsJson(context);
                        saveCache(adConfig, DeviceIdType.WIFI_LIST, cache);
                        DeviceCache.wifiList = cache;
                    } else {
                        cache = "";
                    }
                } else {
                    cache = adConfig != null ? adConfig.getPermissionValue() : "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            cache = DeviceCache.wifiList;
        }
        return cache == null ? "" : cache;
    }

    /**
     * Private, so InstanceHolder's instance is the only one.
     */
    private DeviceIdProvider() {
    }

    /**
     * Each constant has its own case, so no current constant reaches the default branch. A null
     * typeId throws NullPointerException from the switch.
     */
    public String getDeviceId(Context context, DeviceIdType typeId) {
        String id;
        switch (typeId) {
            case IMEI:
                id = getImei(context);
                break;
            case IMSI:
                id = getImsi(context);
                break;
            case IP_ADDR:
                id = getIpAddr(context);
                break;
            case SSID:
                id = getSsid(context);
                break;
            case BSSID:
                id = getBssid(context);
                break;
            case WIFI_LIST:
                id = getWifiList(context);
                break;
            case MAC_ADDRESS:
                id = getMacAddress(context);
                break;
            case ANDROID_ID:
                id = getAndroidId(context);
                break;
            case INSTALL_ID:
                id = getInstallId(context);
                break;
            case SIM_SERIAL_NUMBER:
                id = getSimSerialNumber(context);
                break;
            case IP_ADDR_V4:
                id = getIpAddrV4(context);
                break;
            case UTDID:
                id = getUtdid(context);
                break;
            default:
                id = "";
                break;
        }
        return id;
    }

    /**
     * Restarts an expired entry's window at the current time with retry count 0, so the following
     * saveCache raises it to 1. The change reaches PrefsCache only through that saveCache; if the
     * permission check then fails, the stored entry stays expired and is reset again next time.
     */
    private void resetCache(AdConfig adConfig) {
        if (adConfig != null) {
            adConfig.setCacheTime(System.currentTimeMillis());
            adConfig.setRetryCount(0);
        }
    }

    /**
     * Either fine or coarse location permission is enough. No expiry applies: once a location is
     * cached, later calls return it unchanged.
     */
    public Location getLocation(Context context) {
        if (DeviceCache.location == null) {
            if (hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")
                    || hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
                DeviceCache.location = DeviceInfo.getLastLocation(context);
            }
        }
        return DeviceCache.location;
    }

    /**
     * Trace for an empty value: the entry is created with retry 1, so it is empty, not expired and
     * 1 ≤ 1, and needsRefresh returns true. saveCache then makes the count 2, so the next call
     * returns false and the stored "" is served until 30 minutes after cacheTime. A non-empty
     * value is served until expiry.
     */
    private boolean needsRefresh(AdConfig config) {
        if (config == null) {
            return true;
        }

        long currentTime = System.currentTimeMillis();
        long cacheTime = config.getCacheTime();
        // A cacheTime later than the current time gives a negative difference and counts as not
        // expired.
        boolean expired = currentTime - cacheTime > CACHE_EXPIRY_MS;

        if (TextUtils.isEmpty(config.getPermissionValue())
                && !expired
                && config.getRetryCount() <= RETRY_LIMIT) {
            return true;
        }

        // Expiry forces a refresh whatever the stored value or count is, after resetCache restamps
        // the entry.
        if (expired) {
            resetCache(config);
            return true;
        }

        return false;
    }

    /**
     * New entries start with the current time and a retry count of 1, which counts the fetch that
     * produced them.
     */
    private AdConfig createCacheEntry(DeviceIdType type, String value) {
        AdConfig config = new AdConfig();
        config.setCacheTime(System.currentTimeMillis());
        config.setTypeId(type.tid);
        config.setPermissionValue(value);
        config.setRetryCount(1);
        return config;
    }

    /**
     * For an existing entry, raises the retry count and replaces the value but keeps cacheTime.
     * All four fields are then serialised, overwriting the "PCache"+typeId key. The count rises on
     * every save, but it only matters while the value is empty.
     */
    private void saveCache(AdConfig config, DeviceIdType type, String value) {
        if (config == null) {
            config = createCacheEntry(type, value);
        } else {
            config.setRetryCount(config.getRetryCount() + 1);
            config.setPermissionValue(value);
        }

        try {
            JSONObject json = new JSONObject();
            json.put(AdConfig.CACHE_TIME_KEY, config.getCacheTime());
            json.put(AdConfig.PERMISSION_VALUE_KEY, config.getPermissionValue());
            json.put(AdConfig.TYPE_ID_KEY, config.getTypeId());
            json.put(AdConfig.RETRY_COUNT_KEY, config.getRetryCount());
            PrefsCache.putString(CACHE_PREFIX + config.getTypeId(), json.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a missing, empty or unparsable entry, and needsRefresh treats that as a
     * first fetch.
     */
    private AdConfig loadCache(DeviceIdType type) {
        String key = CACHE_PREFIX + type.tid;
        String cached = PrefsCache.getString(key, "");

        if (!TextUtils.isEmpty(cached)) {
            try {
                JSONObject json = new JSONObject(cached);
                return new AdConfig(json);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private boolean hasPermission(Context context, String permission) {
        // Below Android 6.0 (API 23) permissions are granted at install time, so this returns true
        // without checking. From API 23 on, it checks whether this process or its caller holds the
        // grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static class InstanceHolder {
        private static DeviceIdProvider INSTANCE = new DeviceIdProvider();
    }
}
