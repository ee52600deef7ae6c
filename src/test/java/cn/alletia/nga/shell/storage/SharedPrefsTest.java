/*
 * Tests SharedPrefs, a static facade over three stores: main, red-dot and a file named after the
 * package. setContext must run before any call, so setUp gives it the test application. One key
 * holds an independent value in each store. The counter helpers behave the same in main and
 * red-dot, and clearAll empties both.
 */
package cn.alletia.nga.shell.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SharedPrefs.setContext(context);
    }

    @Test
    public void mainRedDotAndPackagePrefsAreSeparate() {
        SharedPrefs.putString("k", "main");
        SharedPrefs.putRedDotString("k", "dot");
        assertEquals("main", SharedPrefs.getString("k", ""));
        assertEquals("dot", SharedPrefs.getRedDotString("k", ""));
        // The package store is the file named cn.alletia.adsdk.demo. Writing to it leaves the main
        // value unchanged.
        SharedPrefs.getPackagePrefs(context).edit().putString("k", "package").commit();
        assertEquals("package", context.getSharedPreferences("cn.alletia.adsdk.demo", 0).getString("k", ""));
        assertEquals("main", SharedPrefs.getString("k", ""));

        // A missing key stays missing under the IfExists variant. increment starts it at 1, so one
        // more IfExists call gives 2.
        SharedPrefs.incrementIfExists("n");
        assertFalse(SharedPrefs.contains("n"));
        SharedPrefs.increment("n");
        SharedPrefs.incrementIfExists("n");
        assertEquals(2, SharedPrefs.getInt("n", 0));

        SharedPrefs.incrementRedDotIfExists("d");
        assertFalse(SharedPrefs.containsRedDot("d"));
        SharedPrefs.incrementRedDot("d");
        SharedPrefs.incrementRedDotIfExists("d");
        assertEquals(2, SharedPrefs.getRedDotInt("d", 0));

        // After clearAll both main and red-dot keys are gone, and a missing key returns the given
        // default.
        SharedPrefs.clearAll();
        assertFalse(SharedPrefs.contains("k"));
        assertFalse(SharedPrefs.containsRedDot("d"));
        assertTrue(SharedPrefs.getBoolean("none", true));
    }
}
