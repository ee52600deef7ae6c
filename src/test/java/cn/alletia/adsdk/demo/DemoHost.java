package cn.alletia.adsdk.demo;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import cn.alletia.nga.shell.request.ApiUrls;
import cn.alletia.nga.shell.stub.StatLogServer;

/**
 * Starts the demo under Robolectric, the host here: the stat server stand-in, the launcher Activity with a game id,
 * then prints the banner, what the server received, and the pay SDK's answers.
 * Run it with: mvn -q test -Dtest=DemoHost
 */
@RunWith(RobolectricTestRunner.class)
public class DemoHost {

    static DemoActivity launch(StatLogServer server) {
        ApiUrls.BASE_URL = server.getBaseUrl();
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("game_id", "demo-game");
        return Robolectric.buildActivity(DemoActivity.class, intent).setup().get();
    }

    static List<String> answers(int count) throws InterruptedException {
        List<String> answers = new ArrayList<>();
        for (int i = 0; i < 200 && answers.size() < count; i++) {
            Thread.sleep(50);
            answers.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(DemoActivity.TAG)) {
                answers.add(item.msg);
            }
        }
        return answers;
    }

    @Test
    public void start() throws Exception {
        StatLogServer server = new StatLogServer();
        try {
            DemoActivity activity = launch(server);
            TextView name = activity.findViewById(R.id.iax_demo_app_banner_name_view);
            System.out.println("banner: " + name.getText());
            System.out.println("stat server received: " + server.poll(10000));
            for (String answer : answers(2)) {
                System.out.println(answer);
            }
        } finally {
            server.stop();
        }
    }
}
