/*
 * Robolectric tests for how DeviceIdProvider reads device identifiers and caches them in
 * PrefsCache. Each cached record is a JSON string under a per-type key, holding cacheTime,
 * permissionValue, typeId and retryCount. The cache helper writes such a record with a chosen age
 * and retry count, and cached() reads it back, so tests can make the provider reuse, refresh or
 * retry a value. setUp clears the provider's static DeviceCache fields and sets a known
 * ANDROID_ID, so no test sees a value left by another. Permission-gated ids, location and the
 * Wi-Fi scan list are checked against Robolectric shadows.
 */
package cn.alletia.nga.shell.core.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.alletia.nga.shell.core.runtime.SdkRuntime;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdProviderTest {
    /**
     * Preference key of the android-id record; the typeId 1009 that cache() writes matches its
     * suffix.
     */
    private static final String KEY = "PCache1009";
    private Application context;
    /**
     * A singleton, so its in-memory state outlives each test unless setUp clears it.
     */
    private final DeviceIdProvider provider = DeviceIdProvider.getInstance();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The static SdkRuntime.appContext is pointed at this test's application before any
        // provider call.
        SdkRuntime.appContext = context;
        // Blanking the static cache fields forces the next call to go past memory to the persisted
        // record or the system.
        DeviceIdProvider.DeviceCache.androidId = "";
        DeviceIdProvider.DeviceCache.imei = "";
        DeviceIdProvider.DeviceCache.location = null;
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "fresh-id");
    }

    /**
     * Writes a record whose cacheTime is now minus age in ms; for example, 31 * 60 * 1000 makes it
     * 31 minutes old.
     */
    private static void cache(String value, long age, int retries) throws Exception {
        PrefsCache.putString(KEY, new JSONObject().put("cacheTime", System.currentTimeMillis() - age)
                .put("permissionValue", value).put("typeId", 1009).put("retryCount", retries).toString());
    }

    private static JSONObject cached() throws Exception {
        return new JSONObject(PrefsCache.getString(KEY, ""));
    }

    /**
     * Blanks only the in-memory androidId, so each call is answered from the PrefsCache record or
     * from Settings.
     */
    private String androidId() {
        DeviceIdProvider.DeviceCache.androidId = "";
        return provider.getDeviceId(context, DeviceIdProvider.DeviceIdType.ANDROID_ID);
    }

    @Test
    public void readsAndCachesTheId() throws Exception {
        // The first read comes from Settings and is persisted. Once the setting changes, the call
        // still returns the cached fresh-id.
        assertEquals("fresh-id", androidId());
        assertEquals("fresh-id", cached().getString("permissionValue"));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "changed");
        assertEquals("fresh-id", androidId());
    }

    @Test
    public void anExpiredValueIsReadAgain() throws Exception {
        // A 31-minute-old record is treated as expired and replaced by the fresh value. A
        // 29-minute-old one is reused, so the lifetime lies between those two ages.
        cache("stale-id", 31 * 60 * 1000L, 1);
        assertEquals("fresh-id", androidId());
        assertEquals("fresh-id", cached().getString("permissionValue"));
        cache("kept-id", 29 * 60 * 1000L, 1);
        assertEquals("kept-id", androidId());
    }

    @Test
    public void anEmptyValueIsRetriedOnce() throws Exception {
        // An empty value with retryCount 1 is read again and its count becomes 2. At count 2 the
        // empty value is returned as is.
        cache("", 0, 1);
        assertEquals("fresh-id", androidId());
        assertEquals(2, cached().getInt("retryCount"));
        cache("", 0, 2);
        assertEquals("", androidId());
    }

    @Test
    public void idsBehindPermissionsAreReadOnlyWhenGranted() {
        // With phone-state and both location permissions denied, IMEI comes back empty, nothing is
        // stored under PCache1004, and location is null.
        shadowOf(context).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals("", provider.getDeviceId(context, DeviceIdProvider.DeviceIdType.IMEI));
        assertEquals("", PrefsCache.getString("PCache1004", ""));
        assertNull(provider.getLocation(context));

        // Granting fine location alone is enough for the last known GPS fix to be returned as the
        // same object.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        assertSame(location, provider.getLocation(context));
    }

    @Test
    public void theWifiListHoldsEveryScannedNetwork() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        // The two scan results' SSIDs come back in a JSON array string, in scan order.
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : new String[] {"home", "office"}) {
            ScanResult result = new ScanResult();
            result.SSID = ssid;
            results.add(result);
        }
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
        JSONArray list = new JSONArray(provider.getDeviceId(context, DeviceIdProvider.DeviceIdType.WIFI_LIST));
        assertEquals("home", list.getJSONObject(0).getString("SSID"));
        assertEquals("office", list.getJSONObject(1).getString("SSID"));
    }
}
