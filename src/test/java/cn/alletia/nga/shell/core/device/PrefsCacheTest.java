/*
 * Tests for PrefsCache, a static preference store with typed put and get, counters, remove and
 * clear. On first use it copies values from the legacy file cn.uc.gamesdk.pref into
 * cn.alletia.adpsdk.pref. setUp uses reflection to reset the private static migrated flag, so the
 * migration runs again against each test's fresh application.
 */
package cn.alletia.nga.shell.core.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import cn.alletia.nga.shell.core.runtime.SdkRuntime;

@RunWith(RobolectricTestRunner.class)
public class PrefsCacheTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SdkRuntime.appContext = context;
        // The flag is static and private, so it is cleared by reflection; otherwise only the first
        // test in the JVM would migrate.
        Field migrated = PrefsCache.class.getDeclaredField("migrated");
        migrated.setAccessible(true);
        migrated.set(null, false);
    }

    @Test
    public void typedValuesAndCounters() {
        PrefsCache.putString("s", "v");
        PrefsCache.putLong("l", 7L);
        PrefsCache.putBoolean("b", true);
        PrefsCache.putFloat("f", 1.5f);
        assertEquals("v", PrefsCache.getString("s", ""));
        assertEquals(7L, PrefsCache.getLong("l", 0));
        assertTrue(PrefsCache.getBoolean("b", false));
        assertEquals(1.5f, PrefsCache.getFloat("f", 0), 0);

        // incrementIfPresent leaves a missing key missing. increment creates it at 1 and the next
        // incrementIfPresent makes it 2.
        PrefsCache.incrementIfPresent("n");
        assertFalse(PrefsCache.contains("n"));
        PrefsCache.increment("n");
        PrefsCache.incrementIfPresent("n");
        assertEquals(2, PrefsCache.getInt("n", 0));

        PrefsCache.remove("s");
        assertFalse(PrefsCache.contains("s"));
        // clear drops every key, not just the one removed above.
        PrefsCache.clear();
        assertFalse(PrefsCache.contains("l"));
    }

    @Test
    public void legacyValuesAreCopiedOnceWithoutOverwriting() {
        // The legacy file holds old, count and both, while the new file already holds both = new.
        SharedPreferences legacy = context.getSharedPreferences("cn.uc.gamesdk.pref", Context.MODE_PRIVATE);
        legacy.edit().putString("old", "legacy").putInt("count", 3).putString("both", "legacy").commit();
        context.getSharedPreferences("cn.alletia.adpsdk.pref", Context.MODE_PRIVATE).edit()
                .putString("both", "new").commit();

        // The first read triggers the copy. Missing keys arrive with their type, so count stays an
        // int, the existing both keeps new, and is_v1_migrated_to_v2 is set.
        assertEquals("legacy", PrefsCache.getString("old", ""));
        assertEquals(3, PrefsCache.getInt("count", 0));
        assertEquals("new", PrefsCache.getString("both", ""));
        assertTrue(PrefsCache.getBoolean("is_v1_migrated_to_v2", false));

        // A key added to the legacy file after the copy is not picked up, so the migration runs
        // once per flag reset.
        legacy.edit().putString("later", "x").commit();
        assertFalse(PrefsCache.contains("later"));
    }
}
