/*
 * Tests ErrorLogger, a static logger whose level and tag are global. setUp restores level 255 and
 * the tag ShellLogger so each test starts alike. configure takes a map from class or package names
 * to level names and answers true for a non-empty map and false for an empty one. Calls below the
 * current level are dropped, and output is captured through ShadowLog.
 */
package cn.alletia.nga.shell.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ErrorLoggerTest {

    @Before
    public void setUp() {
        ErrorLogger.setLevel(255);
        ErrorLogger.setTag("ShellLogger");
    }

    @Test
    public void configureSetsLevelsPerClassName() {
        Map<String, String> config = new HashMap<>();
        config.put("cn.alletia.nga.shell.log", "WARN");
        config.put("cn.alletia.nga.shell.net.RequestHandler", "DEBUG");
        // A blank-key entry sits in the map, and configure still returns true.
        config.put(" ", "INFO");
        assertTrue(ErrorLogger.configure(config));
        assertFalse(ErrorLogger.configure(new HashMap<String, String>()));

        // The entry for this logger's own package, cn.alletia.nga.shell.log, sets the current
        // level to WARN, so debug is off.
        assertEquals("WARN", ErrorLogger.currentLevelName());
        assertFalse(ErrorLogger.isDebugEnabled());
        assertEquals("DEBUG", ErrorLogger.findLevel("cn.alletia.nga.shell.net.RequestHandler"));
        // A queried name that is a prefix of a configured name gets that entry's level. A name
        // with no matching entry yields null.
        assertEquals("DEBUG", ErrorLogger.findLevel("cn.alletia.nga.shell.net"));
        assertNull(ErrorLogger.findLevel("cn.alletia.other"));
    }

    @Test
    public void callsBelowTheLevelAreNotLogged() {
        // At INFO the debug call is dropped and four entries are logged; entry 1 is left
        // unchecked.
        ErrorLogger.setLevelName("INFO");
        ShadowLog.clear();
        ErrorLogger.debug("hidden %d", 1);
        ErrorLogger.info("shown %d", 2);
        // A format string whose argument does not fit is logged raw as "bad format %d" instead of
        // failing the call.
        ErrorLogger.warn("bad format %d", "x");
        ErrorLogger.error(new IllegalStateException("boom"));

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShellLogger");
        assertEquals(Log.INFO, logs.get(0).type);
        assertTrue(logs.get(0).msg.endsWith("shown 2"));
        assertEquals(Log.WARN, logs.get(2).type);
        assertTrue(logs.get(2).msg.endsWith("bad format %d"));
        assertEquals(Log.ERROR, logs.get(3).type);
        assertTrue(logs.get(3).msg.contains("boom"));
        assertEquals(4, logs.size());

        // At ERROR, even a warn carrying a throwable logs nothing.
        ErrorLogger.setLevelName("ERROR");
        ShadowLog.clear();
        ErrorLogger.warn(new IllegalStateException("quiet"), "warned %d", 3);
        assertTrue(ShadowLog.getLogsForTag("ShellLogger").isEmpty());
    }
}
