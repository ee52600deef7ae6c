/*
 * Appends event lines to sdk.log inside a named folder of the app's files directory. init must run
 * after CommonVars.context is set. Until a file has been chosen, every write is silently dropped.
 */
package cn.uc.paysdk.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.security.StreamUtil;

/**
 * 事件日志，每行 "时间|事件|结果|游戏ID"，写在 files/<目录>/sdk.log
 */
public class Logger {
    private static final String TAG = "ugpsdk_logger";
    private static final String FILE_NAME = "sdk.log";

    private static File sLogFile;

    public static synchronized void init(String dirName) {
        if (CommonVars.context == null) {
            return;
        }
        File dir = new File(CommonVars.context.getFilesDir(), dirName);
        // If the folder neither exists nor can be created, sLogFile keeps its previous value.
        if (dir.isDirectory() || dir.mkdirs()) {
            sLogFile = new File(dir, FILE_NAME);
        }
    }

    public static void markSuccess(String event, String gameId) {
        write(event, "success", gameId);
    }

    public static void markFail(String event, String reason, String gameId) {
        write(event, "fail " + reason, gameId);
    }

    private static synchronized void write(String event, String result, String gameId) {
        if (sLogFile == null) {
            return;
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(sLogFile, true);
            // Writes one line per call; for example, markFail("pay", "7 x", "g1") appends
            // millis|pay|fail 7 x|g1.
            writer.write(System.currentTimeMillis() + "|" + event + "|" + result + "|" + gameId + "\n");
        } catch (IOException e) {
            Log.w(TAG, e);
        } finally {
            StreamUtil.close(writer);
        }
    }
}
