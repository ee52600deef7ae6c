/*
 * Tests ApiManager's post calls and ApiResponse.parse against a local StatLogServer stub. The stub
 * is given "gone", ApiUrls.BASE_URL is pointed at it, and StatReporter is initialised before
 * posting. The calls cover a synchronous success and failure and an asynchronous reply delivered
 * through a callback and a latch. parse is also checked on bad JSON, a missing state and a
 * non-success code. The finally block stops the server even when an assertion fails.
 */
package cn.alletia.nga.shell.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import cn.alletia.nga.shell.core.StatReporter;
import cn.alletia.nga.shell.net.NetworkClient;
import cn.alletia.nga.shell.net.Request;
import cn.alletia.nga.shell.net.Response;
import cn.alletia.nga.shell.stub.StatLogServer;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    @Test
    public void postSyncAndAsyncParseTheServerReply() throws Exception {
        StatLogServer server = new StatLogServer("gone");
        // BASE_URL is a static field, so every request in this test goes to the stub.
        ApiUrls.BASE_URL = server.getBaseUrl();
        try {
            new StatReporter().init(RuntimeEnvironment.getApplication(), "app-2", false);
            JSONObject logs = new JSONObject().put("logs", new JSONArray().put("`action=open`"));
            // A body with a logs array is accepted with state code 2000000.
            ApiResponse ok = (ApiResponse) ApiManager.getInstance().postSync("sdk.shell.log", logs);
            assertTrue(ok.isSuccess());
            assertEquals(2000000, ok.getState().getCode());

            // An empty body comes back as response code 400 with the state message "connection
            // error".
            ApiResponse refused = (ApiResponse) ApiManager.getInstance().postSync("sdk.shell.log", new JSONObject());
            assertEquals(400, refused.getResponseCode());
            assertEquals("connection error", refused.getState().msg);

            // Either callback releases the latch. After onError the reply stays null, so the
            // checks below fail.
            final CountDownLatch done = new CountDownLatch(1);
            final AtomicReference<Response> reply = new AtomicReference<>();
            ApiManager.getInstance().postAsync("sdk.shell.log",
                    new JSONObject().put("logs", new JSONArray().put("`action=gone`")),
                    new NetworkClient.ResponseCallback() {
                        @Override
                        public void onResponse(Request request, Response response) {
                            reply.set(response);
                            done.countDown();
                        }

                        @Override
                        public void onError(Exception e) {
                            done.countDown();
                        }
                    });
            assertTrue(done.await(10, TimeUnit.SECONDS));
            ApiResponse forbidden = (ApiResponse) reply.get();
            assertFalse(forbidden.isSuccess());
            // A log with action=gone is refused with code 50000012, and the data lists "gone"
            // under forbiddenActions.
            assertEquals(50000012, forbidden.getState().getCode());
            assertEquals("gone", forbidden.getData().getJSONArray("forbiddenActions").getString(0));
        } finally {
            server.stop();
        }
    }

    @Test
    public void parseRules() throws Exception {
        // A body that is not JSON fails with a message starting "wrong data format".
        ApiResponse badJson = ApiResponse.parse(200, "not json".getBytes());
        assertFalse(badJson.isSuccess());
        assertTrue(badJson.getState().msg.startsWith("wrong data format"));

        // JSON without a state object counts as success and is returned whole as data.
        ApiResponse noState = ApiResponse.parse(200, "{\"x\":1}".getBytes());
        assertTrue(noState.isSuccess());
        assertEquals(1, noState.getData().getInt("x"));

        // Any code other than 2000000, here 2000001, is a failure, and toString writes the state
        // code back out.
        ApiResponse otherCode = ApiResponse.parse(200, "{\"state\":{\"code\":2000001,\"msg\":\"no\"}}".getBytes());
        assertFalse(otherCode.isSuccess());
        assertEquals(2000001, new JSONObject(otherCode.toString()).getJSONObject("state").getInt("code"));
    }
}
