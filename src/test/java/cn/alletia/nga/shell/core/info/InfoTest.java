/*
 * Robolectric tests for AppInfo and DeviceInfo, which read package metadata, screen size, locale,
 * telephony and network state through Android services. setUp shares the test application through
 * SdkRuntime.appContext and blanks the cached androidId. That way the unique id DeviceInfo derives
 * comes from the ANDROID_ID each test sets. The network test keeps one DeviceInfo and swaps the
 * active NetworkInfo before each getNetworkClass call, so the class is read at call time, not at
 * construction.
 */
package cn.alletia.nga.shell.core.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Collections;
import java.util.Map;

import cn.alletia.nga.shell.core.device.DeviceIdProvider;
import cn.alletia.nga.shell.core.runtime.SdkRuntime;
import cn.alletia.nga.shell.util.StringHelper;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SdkRuntime.appContext = context;
        DeviceIdProvider.DeviceCache.androidId = "";
    }

    @Test
    public void appInfoReadsThePackage() {
        // Expected values come from the test application's package and build; "app-3" is the id
        // passed in.
        AppInfo info = new AppInfo("app-3", context);
        assertEquals("cn.alletia.adsdk.demo", info.getPackageName());
        assertEquals("2.0.2.1", info.getCachedVersionName());
        assertEquals("3", info.getCachedVersionCode());
        assertEquals("Alletia Ad Demo", info.getAppLabel());
        assertEquals("Android", info.getOsName());
        assertTrue(Long.parseLong(info.getInstallTime()) >= 0);
        // The summary begins with label, package, version code and version name joined by
        // underscores, then further fields.
        assertTrue(info.getInstalledAppsSummary().startsWith("Alletia Ad Demo_cn.alletia.adsdk.demo_3_2.0.2.1_"));
    }

    @Test
    @Config(qualifiers = "fr-rCA-w360dp-h640dp-land-mdpi")
    public void deviceInfoReadsScreenLocaleAndIds() throws Exception {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("46000");
        DeviceInfo info = new DeviceInfo(context);
        assertEquals(640, info.getScreenWidthPx());
        assertEquals(360, info.getScreenHeightPx());
        assertEquals("l", info.getOrientation());
        assertEquals("fr", info.getLanguage());
        assertEquals("CA", info.getCountry());
        assertEquals("46000", info.getNetworkOperator());
        assertFalse(info.getUserAgent().isEmpty());
        // The unique id is StringHelper.hash of the ANDROID_ID "abc".
        assertEquals(StringHelper.hash("abc"), info.getUniqueId());
        // The device id is 32 characters and the same for two DeviceInfo instances on one context.
        assertEquals(32, info.getDeviceId().length());
        assertEquals(info.getDeviceId(), new DeviceInfo(context).getDeviceId());
    }

    @Test
    public void cellInfoReadsTheCellWithLocationPermissions() {
        // Both location permissions are granted so the cell list can be read. The GSM cell's lac
        // 12 and cid 345 come back as strings under "lac" and "cellid".
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setNetworkOperator("46000");
        telephony.setAllCellInfo(Collections.singletonList(CellInfoGsmBuilder.newBuilder()
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setLac(12).setCid(345).build()).build()));
        Map<String, String> cell = new DeviceInfo(context).getCellInfo();
        assertEquals("12", cell.get("lac"));
        assertEquals("345", cell.get("cellid"));
    }

    @Test
    public void networkClassFollowsTheActiveNetwork() {
        DeviceInfo info = new DeviceInfo(context);
        // Wi-Fi maps to WIFI, LTE to 4G, HSPA to 3G and EDGE to 2G. A disconnected network is
        // UNKNOWN even with LTE as its subtype.
        assertEquals(NetworkClass.WIFI, classOf(info, ConnectivityManager.TYPE_WIFI, 0, true));
        assertEquals(NetworkClass.NET_4G, classOf(info, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true));
        assertEquals(NetworkClass.NET_3G, classOf(info, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, true));
        assertEquals(NetworkClass.NET_2G, classOf(info, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true));
        assertEquals(NetworkClass.UNKNOWN, classOf(info, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, false));
    }

    /**
     * Sets a shadow NetworkInfo as the active network, CONNECTED or DISCONNECTED to match the
     * flag, then asks the given info for its class.
     */
    private NetworkClass classOf(DeviceInfo info, int type, int subType, boolean connected) {
        NetworkInfo network = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, subType, true, connected);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        return info.getNetworkClass();
    }
}
