/*
 * Gathers device, screen, locale, network and identifier data from a Context given at
 * construction. Many getters compute a value once and keep it in a field, using null, an empty
 * string or a non-positive number to mean not yet loaded, so a failed or zero result is retried on
 * the next call. DeviceIdProvider supplies identifiers such as the IMEI, IMSI, Android ID, IP and
 * MAC address. The constructor requests the user agent at once, through a callback that may run
 * later on the main thread. Many failures are caught and logged, giving empty strings, zeros or
 * UNKNOWN instead of exceptions.
 */
package cn.alletia.nga.shell.core.info;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.alletia.nga.shell.core.app.AppIdHelper;
import cn.alletia.nga.shell.core.device.DeviceIdProvider;
import cn.alletia.nga.shell.log.ErrorLogger;
import cn.alletia.nga.shell.util.StringHelper;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Device Information
 *
 */
public class DeviceInfo {

    private Context context;

    private String uniqueId;


    private String androidId;

    /**
     * Zero means not yet computed; getScreenDiagonal tests it with a small tolerance.
     */
    private double screenDiagonal;

    private int densityDpi;

    /**
     * Only stored and returned here; it is set from outside through setStartTime.
     */
    private long startTime;

    /**
     * Written by the callback started in the constructor, possibly later on the main thread. A
     * call made soon after construction can therefore still see null.
     */
    private String userAgent;

    private String imei;

    private String imsi;

    /**
     * Kept between calls. When the configuration is neither landscape nor portrait, getOrientation
     * returns the previously stored code, or null if none was ever set.
     */
    private String orientationCode;

    /**
     * Cached after the first positive read, so a later rotation does not change these values.
     */
    private int screenWidthPx;
    private int screenHeightPx;

    private int screenHeightDp;

    private int screenWidthDp;

    private String networkOperator;

    public DeviceInfo(Context context) {
        this.context = context;

        // Starts the user-agent lookup at once, so the value is usually present by the time
        // getUserAgent is called. On older SDK levels the result may arrive asynchronously.
        initUserAgent();
    }

    /**
     * Network types
     * "ed"    -> Cellular data (2G/3G/4G/5G)
     * "wi"    -> Wi-Fi
     * "unknown" -> Unknown network type
     */
    private String getNetworkState() {
        // Any exception, including a null ConnectivityManager, leaves info null and yields an
        // empty string. That differs from the "unknown" returned for an active type other than
        // mobile or Wi-Fi.
        NetworkInfo info = null;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = connectivity.getActiveNetworkInfo();
        } catch (Exception e) {
        }
        if (info == null) {
            return "";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return "ed";
            case ConnectivityManager.TYPE_WIFI:
                return "wi";
            default:
                return "unknown";
        }
    }

    /**
     * Get density
     */
    private int getDensityDpi() {
        // A value of zero or less means unloaded. SDK levels at or below CUPCAKE get DENSITY_LOW
        // instead of the real densityDpi.
        if (densityDpi <= 0) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            densityDpi = (getSdkInt() > Build.VERSION_CODES.CUPCAKE) ? displayMetrics.densityDpi : DisplayMetrics.DENSITY_LOW;
        }
        return densityDpi;
    }


    /**
     * Get Locale information
     */
    private Locale getLocale() {
        Locale locale = null;
        try {
            // From N onward the configuration holds a locale list, and its first entry is the
            // primary locale. Older levels use the single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            // Falls back to the JVM default. If reading the configuration throws, the error is
            // logged and null is returned, which both callers check for.
            if (locale == null) {
                locale = Locale.getDefault();
            }
        } catch (Throwable e) {
            ErrorLogger.error(e);
        }
        return locale;
    }


    /**
     * Get the Android id
     */
    public String getAndroidId() {
        // A null or empty answer from the provider is not remembered, so the provider is asked
        // again on the next call. The method can return null.
        if (TextUtils.isEmpty(androidId)) {
            androidId = DeviceIdProvider.getInstance().getDeviceId(context, DeviceIdProvider.DeviceIdType.ANDROID_ID);
        }
        return androidId;
    }

    /**
     * Get the country where the system is located, such as the United States' US, CN China
     * For details, see [ISO 3166-1]
     */
    public String getCountry() {
        try {
            Locale locale = getLocale();
            if (locale != null) {
                return locale.getCountry();
            }
        } catch (Throwable e) {
            ErrorLogger.error(e);
        }
        return "";
    }

    /**
     * Get the number of viewing area pixels high
     */
    public int getScreenHeightDp() {
        if (screenHeightDp <= 0) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Divides by density only when the app declares FLAG_SUPPORTS_SCREEN_DENSITIES; for
            // example, 1920 px at density 3.0 gives 640.
            screenHeightDp = getSdkInt() > Build.VERSION_CODES.CUPCAKE ? toDisplayPixels(displayMetrics.density, displayMetrics.heightPixels) : displayMetrics.heightPixels;
        }
        return screenHeightDp;
    }

    /**
     * The number of pixels high in the display area
     */
    public int getScreenHeightPx() {
        if (screenHeightPx <= 0) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Refreshes densityDpi as a side effect. The height stored is that of the current
            // orientation at the first call.
            densityDpi = getDensityDpi();
            screenHeightPx = displayMetrics.heightPixels;
        }
        return screenHeightPx;
    }

    /**
     * Determine if the device is a tablet
     * 1 : Tablet device
     * 0 : Not a tablet device
     */
    public int getTabletFlag() {
        try {
            // Both LARGE and XLARGE count as tablets, because the masked size constants increase
            // with screen size.
            boolean isTablet = ((context.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
            return isTablet ? 1 : 0;
        } catch (Exception e) {
            ErrorLogger.error(e);
            return 0;
        }
    }

    /**
     * Get the number of pixels wide in the screen area
     */
    public int getScreenWidthDp() {
        if (screenWidthDp <= 0) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            screenWidthDp = getSdkInt() > Build.VERSION_CODES.CUPCAKE ? toDisplayPixels(displayMetrics.density, displayMetrics.widthPixels) : displayMetrics.widthPixels;
        }
        return screenWidthDp;
    }

    public int getScreenWidthPx() {
        if (screenWidthPx <= 0) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            densityDpi = getDensityDpi();
            screenWidthPx = displayMetrics.widthPixels;
        }
        return screenWidthPx;
    }


    /**
     * Gets the user's IMEI
     */
    public String getImei() {
        if (TextUtils.isEmpty(imei)) {
            // The IMEI is lowercased with the default locale, while the IMSI below uses Locale.US.
            // Both methods return "" rather than null when nothing is available.
            imei = DeviceIdProvider.getInstance().getDeviceId(context, DeviceIdProvider.DeviceIdType.IMEI);
            if (!TextUtils.isEmpty(imei)) {
                imei = imei.toLowerCase();
            }
        }
        return imei == null ? "" : imei;
    }

    /**
     * Gets the user's imsi
     */
    public String getImsi() {
        if (TextUtils.isEmpty(imsi)) {
            imsi = DeviceIdProvider.getInstance().getDeviceId(context, DeviceIdProvider.DeviceIdType.IMSI);
            if (!TextUtils.isEmpty(imsi)) {
                imsi = imsi.toLowerCase(Locale.US);
            }
        }
        return imsi == null ? "" : imsi;
    }

    /**
     * Get the local IP
     */
    public String getIpAddress() {
        // Not cached; the provider is queried on every call.
        String address = DeviceIdProvider.getInstance().getDeviceId(context, DeviceIdProvider.DeviceIdType.IP_ADDR);
        return address == null ? "" : address;
    }

    /**
     * Get the current CellInfo
     */
    public Map<String, String> getCellInfo() {
        String networkOperator = getNetworkOperator();
        Map<String, String> cellMap = new HashMap<String, String>(2);
        // The literal "null" in any letter case is treated as no operator, and the map is then
        // returned empty.
        if (!TextUtils.isEmpty(networkOperator) && !"null".equalsIgnoreCase(networkOperator)) {
            int cellid = 0;
            int lac = 0;
            try {
                int permission = ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_FINE_LOCATION);
                boolean canGrant = permission == PackageManager.PERMISSION_GRANTED;
                // Cell data is read only when both fine and coarse location are granted. Without
                // them, lac and cellid are still stored, as "0".
                if (canGrant && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager telephonyManager =
                            (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    CellLocation location = null;
                    if (telephonyManager != null) {
                        // From JELLY_BEAN_MR1 onward the first reported cell is used and location
                        // stays null, so the legacy branch below is skipped. Earlier levels read
                        // the CellLocation instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            List<CellInfo> cells = telephonyManager.getAllCellInfo();
                            CellInfo cell = cells == null || cells.isEmpty() ? null : cells.get(0);
                            if (cell instanceof CellInfoGsm) {
                                lac = ((CellInfoGsm) cell).getCellIdentity().getLac();
                                cellid = ((CellInfoGsm) cell).getCellIdentity().getCid();
                            } else if (cell instanceof CellInfoCdma) {
                                // For CDMA cells, the network ID fills lac and the base-station ID
                                // fills cellid.
                                lac = ((CellInfoCdma) cell).getCellIdentity().getNetworkId();
                                cellid = ((CellInfoCdma) cell).getCellIdentity().getBasestationId();
                            }
                        } else {
                            location = telephonyManager.getCellLocation();
                        }
                    }
                    if (location instanceof GsmCellLocation) {
                        lac = ((GsmCellLocation) location).getLac();
                        cellid = ((GsmCellLocation) location).getCid();
                    } else if (location instanceof CdmaCellLocation) {
                        lac = ((CdmaCellLocation) location).getNetworkId();
                        cellid = ((CdmaCellLocation) location).getBaseStationId();
                    }
                }
                // Stores the ints as strings. A cell of any other type, such as LTE, leaves both
                // at "0".
                cellMap.put("lac", "" + lac);
                cellMap.put("cellid", "" + cellid);
            } catch (Throwable e) {
                // A throw before the puts returns the map empty.
                ErrorLogger.error(e);
            }
        }
        return cellMap;
    }

    /**
     * Get the system language
     */
    public String getLanguage() {
        try {
            Locale locale = getLocale();
            if (locale != null) {
                return locale.getLanguage();
            }
        } catch (Throwable e) {
            ErrorLogger.error(e);
        }
        return "";
    }

    /**
     * Get the MAC address
     */
    public String getMacAddress() {
        String mac = DeviceIdProvider.getInstance().getDeviceId(context, DeviceIdProvider.DeviceIdType.MAC_ADDRESS);
        return mac == null ? "" : mac;
    }

    /**
     * Gets the type of network to which the device is connected
     *
     * @return NetworkClass
     */
    public NetworkClass getNetworkClass() {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return NetworkClass.UNKNOWN;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // there are no active connections
        if (info == null || !info.isConnected()) {
            return NetworkClass.UNKNOWN;
        }

        // Wi-Fi is checked before mobile. Connection types other than these two fall through to
        // UNKNOWN.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkClass.WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            String sub = info.getSubtypeName();
            switch (info.getSubtype()) {
                // Known subtypes are grouped by generation; only LTE maps to NET_4G.
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return NetworkClass.NET_2G;

                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return NetworkClass.NET_3G;

                case TelephonyManager.NETWORK_TYPE_LTE:
                    return NetworkClass.NET_4G;
                default:
                    // Unlisted subtypes, NR among them, fall back to the subtype name. It is
                    // uppercased and compared against three names, so for example "wcdma" matches
                    // WCDMA and gives NET_3G.
                    if (TextUtils.isEmpty(sub)) {
                        return NetworkClass.UNKNOWN;
                    }
                    sub = sub.toUpperCase();
                    if ("TD-SCDMA".equals(sub))
                        return NetworkClass.NET_3G;
                    if ("WCDMA".equals(sub))
                        return NetworkClass.NET_3G;
                    if ("CDMA2000".equals(sub))
                        return NetworkClass.NET_3G;
                    return NetworkClass.UNKNOWN;
            }
        }
        return NetworkClass.UNKNOWN;
    }

    /**
     * Get network operator
     */
    public String getNetworkOperator() {
        try {
            // A null or empty operator is fetched again on each call; the value returned is never
            // null.
            if (TextUtils.isEmpty(networkOperator)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    networkOperator = tm.getNetworkOperator();
                }
            }
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
        return networkOperator == null ? "" : networkOperator;
    }


    /**
     * Get the screen diagonal length
     */
    public double getScreenDiagonal() {
        // The result is in inches: each pixel dimension is divided by that axis's dpi, then
        // combined by Pythagoras. For example, 1080x1920 at 400 dpi gives sqrt(2.7² + 4.8²) ≈
        // 5.51.
        if (Math.abs(screenDiagonal - 0) < 0.00001) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenDiagonal = Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2.0) + Math.pow(dm.heightPixels
                    / dm.ydpi, 2.0));
        }
        return screenDiagonal;
    }

    /**
     * Get the network type of the device, such as 2G, 3G, 4G
     */
    public String getNetworkTypeCode() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Returns the raw TelephonyManager network-type constant as a decimal string,
                // without the grouping that getNetworkClass applies.
                return tm.getNetworkType() + "";
            }
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
        return "";
    }

    /**
     * Screen orientation
     * l -- The screen horizontally
     * p -- The screen is vertical
     */
    public String getOrientation() {
        try {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                orientationCode = "l";
            } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                orientationCode = "p";
            }
        } catch (Exception e) {
            ErrorLogger.error(e);
            return "";
        }
        return orientationCode;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Gets the unique identifier of the device
     */
    public String getUniqueId() {
        try {
            if (TextUtils.isEmpty(uniqueId)) {
                // Hashes the Android ID, or a fixed word when none is available, so every device
                // without an ID gets the same value. The result is cached; an exception returns ""
                // and caches nothing.
                String androidId = getAndroidId();
                String id = "";
                if (!TextUtils.isEmpty(androidId)) {
                    id = StringHelper.hash(androidId);
                } else {
                    id = StringHelper.hash("emulator");
                }
                uniqueId = id;
            }
        } catch (Exception e) {
            ErrorLogger.error(e);
            return "";
        }

        return uniqueId;
    }

    /**
     * Get the user agent
     */
    public String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            // On JELLY_BEAN_MR1 and later the agent is read synchronously. On older levels the
            // callback may run later on the main thread, so this call can still return null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                userAgent = UserAgentHelper.getDefaultUserAgent(context);
            } else {
                requestUserAgent(context, new UserAgentCallback() {
                    @Override
                    public void onResult(String result) {
                        userAgent = result;
                    }
                });
            }
        }
        return userAgent;
    }

    /**
     * 获取sdk API版本
     */
    public int getSdkInt() {
        try {
            // If reading SDK_INT throws, CUPCAKE is returned, which the dp and density getters
            // treat as the oldest-device case.
            return Build.VERSION.SDK_INT;
        } catch (Exception e) {
            return Build.VERSION_CODES.CUPCAKE;
        }
    }

    private void initUserAgent() {
        try {
            requestUserAgent(context, new UserAgentCallback() {
                @Override
                public void onResult(String ua) {
                    userAgent = ua;
                }
            });
        } catch (Throwable e) {
            ErrorLogger.error(e);
        }
    }


    /**
     * 获取UA
     */
    private void requestUserAgent(final Context context, final UserAgentCallback callback) {
        if (callback == null) {
            return;
        }
        String ua = null;
        // The public default-agent API is tried first. When it gives a non-empty value, it is
        // called a second time and that second result is delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ua = UserAgentHelper.getDefaultUserAgent(context);
        }
        if (!TextUtils.isEmpty(ua)) {
            callback.onResult(UserAgentHelper.getDefaultUserAgent(context));
            return;
        }
        try {
            // Otherwise a WebSettings instance is built by reflection through its hidden (Context,
            // WebView) constructor, and accessibility is reset in finally.
            final Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
            constructor.setAccessible(true);
            try {
                WebSettings settings = constructor.newInstance(context, null);
                callback.onResult(settings.getUserAgentString());
            } finally {
                constructor.setAccessible(false);
            }
        } catch (Exception e) {
            // If reflection fails, a WebView is created on the main looper, because WebView must
            // be created on that thread. The callback then runs there later and gets null if this
            // attempt fails too.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        WebView webView = new WebView(context);
                        callback.onResult(webView.getSettings().getUserAgentString());
                    } catch (Exception e) {
                        ErrorLogger.error(e);
                        callback.onResult(null);
                    }
                }
            });
        }
    }

    /**
     * Px is converted to dp when the app flags ask for it
     */
    private int toDisplayPixels(float density, int pxLength) {
        // The int cast truncates; for example, 1080 px at density 2.625 is 411.43, which becomes
        // 411.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_SCREEN_DENSITIES) != 0
                ? (int) (pxLength / density)
                : pxLength;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Get the device id
     */
    public String getDeviceId() {
        try {
            // Delegates to AppIdHelper; any exception is logged and "" is returned.
            return AppIdHelper.getId(context);
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
        return "";
    }


    /**
     * The result may be delivered on the main thread rather than on the caller's thread.
     */
    public interface UserAgentCallback {
        /**
         * Get the callback after the user agent
         *
         * @param userAgent the user agent, or null when it could not be read
         */
        void onResult(String userAgent);
    }


    /**
     * UserAgent 相关的help
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static class UserAgentHelper {
        /**
         * Both callers check for JELLY_BEAN_MR1 before calling. Any exception is logged and
         * becomes null.
         */
        static String getDefaultUserAgent(Context context) {
            try {
                return WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                ErrorLogger.error(e);
                return null;
            }
        }
    }

}
