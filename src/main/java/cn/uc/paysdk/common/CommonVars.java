/*
 * Holds mutable SDK-wide state that other classes read: the context, the game id and the debug
 * flag.
 */
package cn.uc.paysdk.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

public class CommonVars {
    public static final String SDK_VERSION = "1.0.0";

    public static Context context;
    public static String GAME_ID = "";
    public static boolean debugMode = false;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * 从初始化参数中取值
     */
    public static void initVars(Context ctx, Bundle bundle) {
        setContext(ctx);
        // bundle must be non-null. An absent or empty game_id keeps the previous GAME_ID, which
        // starts as the empty string.
        String gameId = bundle.getString("game_id");
        if (!TextUtils.isEmpty(gameId)) {
            GAME_ID = gameId;
        }
    }
}
