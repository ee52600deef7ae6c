/*
 * Writes init outcomes to Logger under the event init, each tagged with CommonVars.GAME_ID. start
 * first logs a failure when a non-empty pending record is passed in. It then stores the current
 * time in the SDK prefs under the key CommonVars.SDK_VERSION.
 */
package cn.uc.paysdk;

import android.content.Intent;
import android.text.TextUtils;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.SharePreferenceCustom;
import cn.uc.paysdk.log.Logger;

/**
 * 初始化日志；未完成的初始化记录保存在 SDK_VERSION 键下，初始化成功后清除
 */
class InitLog {
    private static final String EVENT = "init";

    static void start(String pendingRecord, Intent intent) {
        if (!TextUtils.isEmpty(pendingRecord)) {
            // 上次初始化没有结束
            Logger.markFail(EVENT, "unfinished since " + pendingRecord, CommonVars.GAME_ID);
        }
        SharePreferenceCustom.saveUserdata(CommonVars.context, CommonVars.SDK_VERSION,
                String.valueOf(System.currentTimeMillis()));
    }

    static void suc(String record) {
        Logger.markSuccess(EVENT, CommonVars.GAME_ID);
    }

    static void fail(String record, int code, String msg) {
        // The failure line carries the code, the message and the record; for example, fail("123",
        // 3, "x") logs "fail 3 x since 123".
        Logger.markFail(EVENT, code + " " + msg + " since " + record, CommonVars.GAME_ID);
    }
}
