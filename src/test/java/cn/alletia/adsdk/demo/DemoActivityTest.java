/*
 * Launches DemoActivity against a local stat server and checks the banner, the single open stat
 * with app id demo, and the two logged SDK answers in order.
 */
package cn.alletia.adsdk.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import cn.alletia.nga.shell.stub.StatLogServer;
import cn.uc.paysdk.stub.CoreModule;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {

    @Test
    public void showsTheBannerReportsOpenAndInitsThenPays() throws Exception {
        StatLogServer server = new StatLogServer();
        try {
            DemoActivity activity = DemoHost.launch(server);
            TextView name = activity.findViewById(R.id.iax_demo_app_banner_name_view);
            assertEquals("Alletia Ad Demo", name.getText().toString());
            // Waits up to 10 seconds; a stat line wraps each key=value pair in backticks.
            StatLogServer.Received received = server.poll(10000);
            assertEquals(Collections.singletonList("`action=open`"), received.lines);
            assertEquals("demo", received.appId);

            List<String> answers = DemoHost.answers(2);
            assertTrue(answers.get(0), answers.get(0).startsWith("init succeeded"));
            // The second answer must come from pay, which DemoActivity only requests after init
            // succeeds.
            assertTrue(answers.get(1), answers.get(1).startsWith("pay failed: " + CoreModule.CODE_UNPAID + " unpaid"));
        } finally {
            // Stopping the server in finally frees it even when an assertion fails.
            server.stop();
        }
    }
}
