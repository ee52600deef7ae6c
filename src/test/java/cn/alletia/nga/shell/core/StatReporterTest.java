/*
 * Tests StatReporter against a local StatLogServer. It covers what init sets up, how a log config
 * file changes the log level, the shape of single, batch and crash reports, and how actions become
 * forbidden through prefs or through the server's reply. Each received request exposes its path,
 * its stat lines, the app id and the client JSON.
 */
package cn.alletia.nga.shell.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import cn.alletia.nga.shell.core.runtime.SdkRuntime;
import cn.alletia.nga.shell.log.ErrorLogger;
import cn.alletia.nga.shell.request.ApiManager;
import cn.alletia.nga.shell.request.ApiUrls;
import cn.alletia.nga.shell.storage.SharedPrefs;
import cn.alletia.nga.shell.stub.StatLogServer;

@RunWith(RobolectricTestRunner.class)
public class StatReporterTest {
    private StatLogServer server;
    private StatReporter reporter;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The server is built with ad_click, which forbiddenActionsFromReplyStopLaterReports
        // expects to become forbidden once the server has answered. BASE_URL is pointed at this
        // server so that reports reach it.
        server = new StatLogServer("ad_click");
        ApiUrls.BASE_URL = server.getBaseUrl();
        context = RuntimeEnvironment.getApplication();
        // Resets the shared log level before each test, so a level set by an earlier test doesn't
        // carry over.
        ErrorLogger.setLevel(255);
        reporter = new StatReporter();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Map<String, String> stat(String action) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("action", action);
        data.put("k", "v");
        return data;
    }

    private StatLogServer.Received next() throws InterruptedException {
        StatLogServer.Received received = server.poll(10000);
        // A null here means nothing arrived within 10 seconds.
        assertNotNull("the server received nothing", received);
        return received;
    }

    @Test
    public void initSetsInfoPrefsAndDebugLogging() {
        // Init with debug true stores the app id and device info in ApiManager, passes the context
        // to SharedPrefs and SdkRuntime, and sets the TRACE level.
        reporter.init(context, "app-1", true);
        assertEquals("app-1", ApiManager.getInstance().getAppInfo().getAppId());
        assertNotNull(ApiManager.getInstance().getDeviceInfo());
        assertEquals(context, SharedPrefs.context);
        assertEquals(context, SdkRuntime.appContext);
        assertEquals("TRACE", ErrorLogger.currentLevelName());
    }

    @Test
    public void logConfigFileLoadsCommentsAndRefusesUnsignedLines() throws Exception {
        File conf = new File(context.getFilesDir(), "NGLog.conf");
        // A config holding an unsigned ServerHttpUrl line leaves the level at NO_LOG.
        write(conf, "ServerHttpUrl=http://example.invalid/\n");
        reporter.init(context, "app-1", false);
        assertEquals("NO_LOG", ErrorLogger.currentLevelName());

        // A config with only comments, read by a fresh reporter, gives TRACE even with debug
        // false.
        write(conf, "# comments only\n");
        new StatReporter().init(context, "app-1", false);
        assertEquals("TRACE", ErrorLogger.currentLevelName());
    }

    private static void write(File file, String text) throws Exception {
        // Overwrites the file; try-with-resources closes the writer.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    @Test
    public void reportSendsOneLineWithAppIdAndClient() throws Exception {
        reporter.init(context, "app-1", false);
        // The empty map is sent first, and the test expects it to produce no line ahead of the
        // open stat.
        reporter.report(Collections.<String, String>emptyMap());
        reporter.report(stat("open"));
        StatLogServer.Received received = next();
        assertEquals("/sdk.shell.log", received.path);
        // The line starts with a backtick and each key=value pair ends with one, in the insertion
        // order of the LinkedHashMap.
        assertEquals(Collections.singletonList("`action=open`k=v`"), received.lines);
        assertEquals("app-1", received.appId);
        // The client JSON carries the shell version, the package name and a non-empty did.
        assertEquals("2.0.2.1", received.client.getString("shellVer"));
        assertEquals(context.getPackageName(), received.client.getString("pkgName"));
        assertTrue(received.client.getString("did").length() > 0);
    }

    @Test
    public void reportsInARowAllReachTheServer() throws Exception {
        reporter.init(context, "app-1", false);
        for (int i = 0; i < 8; i++) {
            reporter.report(stat("r" + i));
        }
        // A set is used because arrival order isn't asserted; eight distinct lines show that none
        // was lost.
        Set<String> lines = new HashSet<>();
        for (int i = 0; i < 8; i++) {
            lines.add(next().lines.get(0));
        }
        assertTrue(lines.toString(), lines.contains("`action=r7`k=v`"));
        assertEquals(8, lines.size());
    }

    @Test
    public void reportBatchSkipsEmptyAndForbiddenEntries() throws Exception {
        reporter.init(context, "app-1", false);
        // shellLogConfig holds comma-separated forbidden actions; although it is set after init,
        // it still applies.
        SharedPrefs.putString("shellLogConfig", "banned,other");
        reporter.reportBatch(Arrays.asList(stat("a"), Collections.<String, String>emptyMap(), stat("banned"), stat("b")));
        // Of the four entries only a and b arrive, together in one request and in their original
        // order.
        assertEquals(Arrays.asList("`action=a`k=v`", "`action=b`k=v`"), next().lines);
    }

    @Test
    public void reportCrashEscapesNewlinesAndCommas() throws Exception {
        reporter.init(context, "app-1", false);
        reporter.reportCrash("Error: x,y\n\tat A.b");
        String line = next().lines.get(0);
        // Commas become apostrophes and newlines become <br>, while tabs stay and a ts field
        // follows, so x,y plus a newline becomes x'y<br>.
        assertTrue(line, line.contains("`action=catchCrash`content=Error: x'y<br>\tat A.b`ts="));
    }

    @Test
    public void forbiddenActionsFromReplyStopLaterReports() throws Exception {
        reporter.init(context, "app-1", false);
        reporter.report(stat("ad_click"));
        assertEquals("`action=ad_click`k=v`", next().lines.get(0));
        // Reads the private static forbiddenActions set by reflection, to wait until the server's
        // reply has been applied.
        Field field = StatReporter.class.getDeclaredField("forbiddenActions");
        field.setAccessible(true);
        Set<?> forbidden = (Set<?>) field.get(null);
        // Polls up to 100 times at 50 ms, about 5 seconds; on timeout the test continues and the
        // assertion below decides.
        for (int i = 0; i < 100 && !forbidden.contains("ad_click"); i++) {
            Thread.sleep(50);
        }
        reporter.report(stat("ad_click"));
        reporter.report(stat("after"));
        // The second ad_click is dropped, so the first line to arrive is the one for after.
        assertEquals("`action=after`k=v`", next().lines.get(0));
    }

    @Test
    public void forbiddenActionsFromPrefsStopReports() throws Exception {
        reporter.init(context, "app-1", false);
        // Although it is set after init, the pref still mutes the action when the report is made.
        SharedPrefs.putString("shellLogConfig", "x,muted");
        reporter.report(stat("muted"));
        reporter.report(stat("heard"));
        assertEquals("`action=heard`k=v`", next().lines.get(0));
    }
}
