/*
 * Robolectric tests for SDKCore's static entry points initSDK, pay, jsPay and exitSDK, which
 * answer through an SDKCallbackListener, possibly from another thread. Answer turns that reply
 * into something a test can wait on. The core is the stub CoreModule, whose paid flag decides what
 * pay answers. SDKCore keeps state in statics, so reset clears the upgrade controller, CommonVars
 * context, loaded modules and paid flag before and after each test. init() must finish before pay
 * or exit: it waits for a success answer, then joins InitSdkThread so its later logging is done
 * before the log file is read.
 */
package cn.uc.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.SharePreferenceCustom;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.module.ModuleManager;
import cn.uc.paysdk.service.SDKService;
import cn.uc.paysdk.stub.CoreModule;

@RunWith(RobolectricTestRunner.class)
public class SDKCoreTest {
    private Application app;
    private Activity activity;
    private Intent intent;

    /**
     * Records either a success code or an error and releases its latch once. errorCode fails if a
     * success arrived and otherwise returns the error's code.
     */
    static class Answer implements SDKCallbackListener {
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile because the callback can run on a thread other than the test's.
         */
        volatile Integer code;
        volatile SDKError error;

        @Override
        public void onSuccessful(int code, Response response) {
            this.code = code;
            done.countDown();
        }

        @Override
        public void onErrorResponse(SDKError error) {
            this.error = error;
            done.countDown();
        }

        Answer await() throws InterruptedException {
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            return this;
        }

        int errorCode() throws InterruptedException {
            await();
            assertNull(code);
            return error.getCode();
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The game_id extra "g-42" reappears in CommonVars.GAME_ID and in the init log line.
        intent = new Intent().putExtra("game_id", "g-42");
        activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
        reset();
    }

    @After
    public void tearDown() throws Exception {
        // Turned off after each test, since one test enables debug mode.
        SDKCore.setDebugMode(false);
        reset();
    }

    // each test has a new application: drop what one leaves in the SDK's statics
    private static void reset() throws Exception {
        // sUpgradeCtrl is private, so it is set to null by reflection.
        Field upgradeController = SDKCore.class.getDeclaredField("sUpgradeCtrl");
        upgradeController.setAccessible(true);
        upgradeController.set(null, null);
        CommonVars.setContext(null);
        // Reloading modules and clearing the paid flag put the stub core back in its unpaid state.
        ModuleManager.reload();
        CoreModule.setPaid(false);
    }

    private void init() throws Exception {
        Answer answer = new Answer();
        SDKCore.initSDK(activity, intent, answer);
        // The failure message shows the error, if init answered with one instead of CODE_SUCCESS.
        assertEquals(String.valueOf(answer.await().error), Integer.valueOf(CoreModule.CODE_SUCCESS), answer.code);
        // the init thread goes on logging and clearing the pending record after the answer
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("InitSdkThread".equals(thread.getName())) {
                thread.join(10000);
            }
        }
    }

    private String initLog() throws Exception {
        // Reads the whole log file shell_logs/sdk.log from the application's files directory.
        return new String(Files.readAllBytes(new File(app.getFilesDir(), "shell_logs/sdk.log").toPath()));
    }

    @Test
    public void initLoadsTheCoreAndStartsTheService() throws Exception {
        // In debug mode, a successful init logs at INFO under SDKCore_ugpsdk; the failure test
        // checks that no such entry appears.
        SDKCore.setDebugMode(true);
        init();
        assertEquals("g-42", CommonVars.GAME_ID);
        assertEquals(SDKService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(initLog().contains("|init|success|g-42"));
        assertEquals("", SharePreferenceCustom.getUserdata(app, CommonVars.SDK_VERSION));
        assertTrue(ShadowLog.getLogsForTag("SDKCore_ugpsdk").stream().anyMatch(item -> item.type == Log.INFO));
    }

    @Test
    public void initWithoutActivityOrIntentAnswersAnError() throws Exception {
        Answer noActivity = new Answer();
        // A null activity or a null intent is answered with -258, and the log gets a "|init|fail 9
        // " line. No service is started and no INFO entry is logged.
        SDKCore.initSDK(null, intent, noActivity);
        assertEquals(-258, noActivity.errorCode());

        Answer noIntent = new Answer();
        SDKCore.initSDK(activity, null, noIntent);
        assertEquals(-258, noIntent.errorCode());
        assertTrue(initLog().contains("|init|fail 9 "));
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(ShadowLog.getLogsForTag("SDKCore_ugpsdk").stream().noneMatch(item -> item.type == Log.INFO));
    }

    @Test
    public void payAnswersUnpaidUnlessTheCoreIsSetPaid() throws Exception {
        init();
        Answer unpaid = new Answer();
        // After init, the stub answers an unpaid pay with CODE_UNPAID until setPaid(true).
        SDKCore.pay(activity, intent, unpaid);
        assertEquals(CoreModule.CODE_UNPAID, unpaid.errorCode());

        CoreModule.setPaid(true);
        Answer paid = new Answer();
        SDKCore.pay(activity, intent, paid);
        assertEquals(Integer.valueOf(CoreModule.CODE_SUCCESS), paid.await().code);
    }

    @Test
    public void payChecksItsArgumentsAndInit() throws Exception {
        try {
            // A null listener is the only case thrown as SDKError 4100; the other checks answer
            // through the listener.
            SDKCore.pay(activity, intent, null);
            fail();
        } catch (SDKError e) {
            assertEquals(4100, e.getCode());
        }
        Answer answer = new Answer();
        // The listener gets 4101 for a null activity, 4102 for a null intent and 4103 for an empty
        // Intent.
        SDKCore.pay(null, intent, answer);
        assertEquals(4101, answer.errorCode());
        answer = new Answer();
        SDKCore.pay(activity, null, answer);
        assertEquals(4102, answer.errorCode());
        answer = new Answer();
        SDKCore.pay(activity, new Intent(), answer);
        assertEquals(4103, answer.errorCode());
        answer = new Answer();
        // This test never calls init, so valid arguments are answered with 4097.
        SDKCore.pay(activity, intent, answer);
        assertEquals(4097, answer.errorCode());
    }

    @Test
    public void jsPayGoesThroughTheCoreAfterItsChecks() throws Exception {
        Answer answer = new Answer();
        // An empty JSON string or a null intent gets 4096 before the core is reached. Valid input
        // reaches the unpaid core, whose error message contains the JSON.
        SDKCore.jsPay(activity, "", intent, answer);
        assertEquals(4096, answer.errorCode());
        answer = new Answer();
        SDKCore.jsPay(activity, "{\"amount\":1}", null, answer);
        assertEquals(4096, answer.errorCode());

        answer = new Answer();
        SDKCore.jsPay(activity, "{\"amount\":1}", intent, answer);
        assertEquals(CoreModule.CODE_UNPAID, answer.errorCode());
        assertTrue(answer.error.getMessage().contains("{\"amount\":1}"));
    }

    @Test
    public void exitStopsTheCoreAndTheService() throws Exception {
        init();
        // exitSDK marks the stub core exited and stops SDKService.
        SDKCore.exitSDK(activity);
        assertTrue(CoreModule.isExited());
        assertEquals(SDKService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
